/*
 * Background-selection bar: a horizontal list of background groups, a ViewPager of grid pages with
 * a circle indicator, and back and more buttons. The constructor refreshes the on-disk
 * "background" list, builds the group manager, fills the group list and shows group 0. Tapping a
 * group marks it selected and replaces the pager adapter with a new BgPagerAdapter for that index.
 * A tapped background is passed to OnBgChangedListener.resourceChanged with an empty colour
 * string, and dispose releases the adapters and the disk list.
 */
package com.miribex.squaremaker.widget.bg;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.miribex.lib.activity.FragmentActivityTemplate;
import com.miribex.lib.onlinestore.resource.manager.MaterialResDiskManager;
import com.miribex.lib.resource.WBRes;
import com.miribex.lib.resource.manager.WBManager;
import com.miribex.lib.resource.widget.WBHorizontalListView;
import com.miribex.lib.resource.widget.WBScrollBarArrayAdapter;
import com.miribex.squaremaker.R;
import com.miribex.squaremaker.activity.SysConfig;
import com.miribex.viewpagerindicator.CirclePageIndicator;
import com.miribex.viewpagerindicator.PageIndicator;

public class ViewbgBar extends FrameLayout implements AdapterView.OnItemClickListener{
	
	public interface OnBgChangedListener
	{		
		public void resourceChanged(WBRes res,String color);
		public void backOnClick();
		public void moreOnClick();
	}
	
	private OnBgChangedListener mListener;
	
	BgGroupManager bgGroupManager;
	
	WBScrollBarArrayAdapter scrollBarAdapter;

	ViewPager mPager;
	PageIndicator mIndicator;
	boolean isInPadMode = false;
	
	private WBHorizontalListView toolView;
	View vBack;
	View vMore;
    BgPagerAdapter mBgAdapter;
	private Context mContext;
	public ViewbgBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The hosting context must be a FragmentActivityTemplate, because setBgAdapter casts
		// getContext() to it.
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_selector_bg, this, true);
		isInPadMode = SysConfig.isPadScreenMode(getContext());

		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator= (CirclePageIndicator) findViewById(R.id.indicator);
		
		// The disk list is refreshed before getDisRess reads it, so the group manager sees current
		// materials.
		MaterialResDiskManager.UpdateDiskMaterialRes(getContext(), "background");
		bgGroupManager = new BgGroupManager(context,0,MaterialResDiskManager.getDisRess("background"));

		toolView = (WBHorizontalListView)findViewById(R.id.horizontalListView1);
		toolView.setOnItemClickListener(this);

		vBack = findViewById(R.id.vBack);
		// vBack and image_back both lead to backOnClick; clicks before setBgOnClickListener are
		// ignored.
		vBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.backOnClick();
				}
			}
		});

		View imgBackView = findViewById(R.id.image_back);
		imgBackView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.backOnClick();
				}
			}
		});

		vMore = findViewById(R.id.vMore);
		vMore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.moreOnClick();
				}
			}
		});

		View imgMoreView = findViewById(R.id.image_more);
		imgMoreView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.moreOnClick();
				}
			}
		});
		// image_new is shown when isNotDownload reports true for the "background" materials.
		if (MaterialResDiskManager.isNotDownload("background")) {
			findViewById(R.id.image_new).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.image_new).setVisibility(View.INVISIBLE);
		}
		
		// The group list is filled before group 0's pages are shown.
		setBgGroupAdapter(bgGroupManager);			
		setBgAdapter(0);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
		WBScrollBarArrayAdapter adapter = (WBScrollBarArrayAdapter)toolView.getAdapter();
		// Marks the tapped group as selected in the group list before its pages are loaded.
		adapter.setSelectPosition(pos);
		
		//Change Page
		setBgAdapter(pos);
		
	}
	
	private FragmentActivityTemplate getMyContext()
	{
		return (FragmentActivityTemplate)getContext();
	}	
	
	/**
	 * Clears the shared disk material list and releases both adapters; the item listener is
	 * removed before clearAll so teardown sends no clicks to this bar.
	 */
	public void dispose()
	{
		MaterialResDiskManager.clearList();
		if(scrollBarAdapter != null)
		{
			scrollBarAdapter.dispose();
		}
		scrollBarAdapter = null;
		bgGroupManager = null;
		if(mBgAdapter!= null)
		{
			mBgAdapter.setOnBgItemClickListener(null);
			mBgAdapter.clearAll();
			mBgAdapter =null;	
		}
	}
	
	public void withPadScreenAdapter()
	{
	}
	
    private void setBgGroupAdapter(WBManager manager)
    {
    	// Built only once: the manager's items are copied into an array, and later calls keep the
    	// existing adapter.
    	if(scrollBarAdapter == null)
    	{
    		int count = manager.getCount();
    		WBRes[] resArray = new WBRes[count];
    		for(int i = 0 ;i<count;i++)
    		{
    			resArray[i] = manager.getRes(i);
    		}
    		scrollBarAdapter = new WBScrollBarArrayAdapter(getContext(), resArray);
    		scrollBarAdapter.setImageBorderViewLayout(50, 50,42);
    		toolView.setAdapter(scrollBarAdapter);
    		toolView.setOnItemClickListener(this);
    	}
	}
	
	private void setBgAdapter(int index)
	{

		// The previous pager adapter is detached and its fragments' bitmaps cleared before the new
		// one replaces it.
		if(mBgAdapter != null)
		{
			mBgAdapter.setOnBgItemClickListener(null);
			mBgAdapter.clearAll();
			mBgAdapter = null;
		}
		mBgAdapter = new BgPagerAdapter(getMyContext().getSupportFragmentManager(),getMyContext(), index);
		mBgAdapter.setOnBgItemClickListener(new OnBgItemClick());
		mPager.setAdapter(mBgAdapter);
		
        // The indicator is rebound after the adapter changes so it counts the new pages and starts
        // at the first one.
        mIndicator.setViewPager(mPager);
        mIndicator.setCurrentItem(0);
        mIndicator.notifyDataSetChanged();
	}
	
	
	public void setBgOnClickListener(OnBgChangedListener listener) {
		mListener = listener;
	}
	
	
	/**
	 * Forwards a tapped grid item to the bar's listener, dropping the page number and passing an
	 * empty colour string.
	 */
	public class OnBgItemClick implements BgSelectGridFragment.OnBgIconItemClickListener
	{

		@Override
		public void onBgIconItemClick(WBRes iconRes,int page) {
			if(mListener != null)
			{
				mListener.resourceChanged(iconRes,"");
			}
		}
		
	}
	
}
