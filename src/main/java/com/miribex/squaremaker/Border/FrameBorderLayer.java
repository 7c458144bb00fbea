/*
 * A horizontal strip view that lists every frame border from a FrameBorderManager and reports the
 * one the user taps to a listener. The attribute-set constructor inflates the layout and finds
 * itemList. setListAdapter then copies the manager's resources into an adapter and sizes each cell
 * from the screen width in dp. On a tap, a resource whose image is already local goes straight to
 * the listener. An online resource first gets a file name over HTTP, then downloads the image, and
 * only then notifies, while the cell shows downloading, ok or fail. setListAdapter must run before
 * any tap or dispose, because both use scrollBarAdapter and mManager.
 */
package com.miribex.squaremaker.Border;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.miribex.lib.http.AsyncTextHttp;
import com.miribex.lib.resource.WBImageRes;
import com.miribex.lib.resource.WBRes;
import com.miribex.lib.resource.widget.WBHorizontalListView;
import com.miribex.lib.resource.widget.WBScrollBarArrayAdapter;
import com.miribex.squaremaker.Border.Resource.FrameBorderManager;
import com.miribex.squaremaker.Border.Resource.FrameBorderRes;
import com.miribex.squaremaker.R;
import com.miribex.squaremaker.activity.SysConfig;
import com.miribex.lib.sysutillib.ScreenInfoUtil;

import java.util.HashMap;

public class FrameBorderLayer extends FrameLayout implements AdapterView.OnItemClickListener{
    WBScrollBarArrayAdapter scrollBarAdapter;
	private FrameBorderManager mManager;
	private OnFrameBorderItemsClickedListener listener;
	
	public FrameBorderLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public FrameBorderLayer(Context context) 
	{
		super(context);
	}
	
	/**
	 * Only this constructor inflates the layout and looks up itemList, which both setListAdapter
	 * overloads need.
	 */
	public FrameBorderLayer(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		LayoutInflater inflater =(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        inflater.inflate(R.layout.bar_bmenu_layer,this ,true);

		itemList = (WBHorizontalListView)findViewById(R.id.itemList);
	}
	
	public void setOnFrameBorderItemsClickedListener(OnFrameBorderItemsClickedListener listener)
	{
		this.listener = listener; 
	}
	/**
	 * Needs a prior setListAdapter call, since scrollBarAdapter is created there.
	 */
	public void dispose()
	{
		scrollBarAdapter.dispose();
	}
	public void setListAdapter(FrameBorderManager fbManager)
	{
		mManager = fbManager;
		
		
        // Resources are copied in manager order, so a list position is also the manager index that
        // onItemClick passes to getRes.
        int count = fbManager.getCount();
        WBRes[] resArray = new WBRes[count];
        for (int i=0; i<count; i++) {
            resArray[i] = fbManager.getRes(i);
        }
        // Each later threshold overwrites the earlier ones, so the largest threshold passed
        // decides the divisor. At 400dp, 400 > 360 gives (400-60)/5 = 68 and 420 is not passed;
        // subtracting 5 leaves 63. At 360dp or less the width stays 60, so 55 after the
        // subtraction.
        int initWidth=60;
		int screenWidth = ScreenInfoUtil.screenWidthDp(getContext());
        if (screenWidth>360){
            initWidth=(screenWidth-60)/5;
        }
        if (screenWidth>420){
            initWidth=(screenWidth-60)/6;
        }
        if (screenWidth>480){
            initWidth=(screenWidth-60)/7;
        }
        if (screenWidth>540){
            initWidth=(screenWidth-60)/8;
        }
        if (screenWidth>600){
            initWidth=(screenWidth-60)/9;
        }
        if (screenWidth>660){
            initWidth=(screenWidth-60)/10;
        }
        if (screenWidth>720){
            initWidth=(screenWidth-60)/11;
        }

        initWidth=initWidth-5;

        scrollBarAdapter = new WBScrollBarArrayAdapter(getContext(), resArray);
        // Going by the other overload, the arguments are container height 60, cell width and cell
        // height 52.
        scrollBarAdapter.setImageBorderViewLayout(60,initWidth,52);
        itemList.setAdapter(scrollBarAdapter);
        itemList.setOnItemClickListener(this);
	}

    public void setListAdapter(FrameBorderManager fbManager,int containerHeightDp,int widthDp,int heightDp)
    {
        mManager = fbManager;

        int count = fbManager.getCount();
        WBRes[] resArray = new WBRes[count];
        for (int i=0; i<count; i++) {
            resArray[i] = fbManager.getRes(i);
        }


        // For n from 5 to 11, a screen wider than widthDp*(n+1) sets the width to
        // (screen-widthDp)/n, and the last true test wins. With widthDp 60 this gives the same
        // thresholds as the overload above. For example, at 400dp: 340/5 = 68, then 63 after
        // subtracting 5.
        int initWidth=widthDp;
        int screenWidth = ScreenInfoUtil.screenWidthDp(getContext());
        if (screenWidth>widthDp*5+widthDp){
            initWidth=(screenWidth-widthDp)/5;
        }
        if (screenWidth>widthDp*6+widthDp){
            initWidth=(screenWidth-widthDp)/6;
        }
        if (screenWidth>widthDp*7+widthDp){
            initWidth=(screenWidth-widthDp)/7;
        }
        if (screenWidth>widthDp*8+widthDp){
            initWidth=(screenWidth-widthDp)/8;
        }
        if (screenWidth>widthDp*9+widthDp){
            initWidth=(screenWidth-widthDp)/9;
        }
        if (screenWidth>widthDp*10+widthDp){
            initWidth=(screenWidth-widthDp)/10;
        }
        if (screenWidth>widthDp*11+widthDp){
            initWidth=(screenWidth-widthDp)/11;
        }

        initWidth=initWidth-5;

        scrollBarAdapter = new WBScrollBarArrayAdapter(getContext(), resArray);
        scrollBarAdapter.setImageBorderViewLayout(containerHeightDp,initWidth,heightDp);
        itemList.setAdapter(scrollBarAdapter);
        itemList.setOnItemClickListener(this);
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int pos,
			long id)
	{
		// pos indexes the manager directly, because setListAdapter filled the adapter in the same
		// order.
		final FrameBorderRes res = mManager.getRes(pos);

        scrollBarAdapter.setSelectPosition(pos);



        // The resource name is appended to the material base URL. The URL is only used in the
        // online branch.
        String url = SysConfig.getMaterialUrlBase()+"&name="+res.getName();
        if(res.getImageType() == WBRes.LocationType.ONLINE)
        {
            // A resource already downloaded skips the network and is handed on at once.
            boolean isResLocal = res.isImageResInLocal(getContext());
            if(isResLocal)
            {
                listener.onFrameBorderItemClicked(res);
            }
            else
            {
                scrollBarAdapter.setViewInDownloading(pos);

                // The response text is taken as the image file name to download. A null result
                // marks the cell as failed and stops there. pos and res are final so the callbacks
                // can reach them.
                AsyncTextHttp.asyncHttpRequest(url,new AsyncTextHttp.AsyncTextHttpTaskListener() {
                    @Override
                    public void onRequestDidFinishLoad(String result) {
                        if(result==null){
                            scrollBarAdapter.setViewInDownloadFail(pos);
                        }else{
                            res.setImageFileName(result);

                            res.downloadImageOnlineRes(getContext(), new WBImageRes.OnResImageDownLoadListener() {
                                @Override
                                public void onImageDownLoadFinish(String filename) {
                                    // The cell is marked ok only after the listener returns
                                    // normally. Any exception from the listener marks the cell as
                                    // failed instead.
                                    try{
                                        listener.onFrameBorderItemClicked(res);
                                        scrollBarAdapter.setViewInDownloadOk(pos);
                                    }catch (Exception e){
                                        try{
                                            HashMap<String, String> hashMap = new HashMap<String, String>();
                                            hashMap.put(res.getName(),res.getName());
                                        }catch (Exception e1){
                                        }
                                        scrollBarAdapter.setViewInDownloadFail(pos);
                                    }
                                }

                                @Override
                                public void onImageDownLoadFaile() {
                                    scrollBarAdapter.setViewInDownloadFail(pos);
                                }
                            });
                        }
                    }
                    @Override
                    public void onRequestDidFailedStatus(Exception e) {
                        scrollBarAdapter.setViewInDownloadFail(pos);
                    }
                });
            }
        }else{
            // Resources that are not online, such as assets, go to the listener with no download
            // step.
            listener.onFrameBorderItemClicked(res);
        }
	}
	
	private WBHorizontalListView itemList;
	/**
	 * onFrameBorderItemClicked receives the chosen resource once its image is available locally.
	 */
	public interface OnFrameBorderItemsClickedListener 
	{
		public void onFrameBorderItemClicked(WBRes res);
		public void onFrameBorderBarCancel();
	}
}
