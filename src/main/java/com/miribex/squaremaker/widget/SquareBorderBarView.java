/*
 * Shows the border choices of a SquareBorderManager as a horizontal thumbnail strip and reacts to
 * taps on them. init inflates the layout, creates a default manager and builds the adapter from
 * it. setManager swaps in another manager and rebuilds the adapter. A tap on a border whose image
 * is not yet on the device starts a download and only updates that cell's state. A tap on a local
 * border is passed to the listener and marked as selected. dispose releases the adapter and sets
 * it to null, which the download callbacks check for.
 */
package com.miribex.squaremaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.miribex.lib.border.res.WBBorderRes;
import com.miribex.lib.resource.WBImageRes;
import com.miribex.lib.resource.WBRes;
import com.miribex.lib.resource.widget.WBHorizontalListView;
import com.miribex.lib.resource.widget.WBScrollBarArrayAdapter;
import com.miribex.squaremaker.R;
import com.miribex.squaremaker.activity.SysConfig;
import com.miribex.squaremaker.application.SquareMakerApplication;
import com.miribex.squaremaker.square.border.SquareBorderManager;
import com.miribex.squaremaker.square.border.TemplateBorderScrollBarAdapter;

public class SquareBorderBarView extends FrameLayout implements
        AdapterView.OnItemClickListener {
    String TAG = "MirrorBorderBarView";
    View vTemplate, bg_function_area;
    Context mContext;
    SquareBorderManager mManager;
    public OnSquareBorderChangedListener mListener;
    View layout_pager, layout_mask;
    private WBScrollBarArrayAdapter scrollBarAdapter;
    private WBHorizontalListView horizontalListView;
    private OnClickLayoutMask onMask;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
        // Positions in the strip match manager positions one to one, because setBorderAdapter
        // fills the adapter array in manager order.
        WBBorderRes res = (WBBorderRes) mManager.getRes(pos);

        // Only borders whose image file is already local are applied; any other border goes down
        // the download path.
        if (res == null || res.isImageResInLocal(SquareMakerApplication.getContext()) == false) {
            // border image is not local yet: download it from the server
            scrollBarAdapter.setViewInDownloading(pos);

            // The material URL index is the strip position minus 20, so a tap on position 25 asks
            // SysConfig for material 5.
            int onlinePicPos = pos - 20;

            String url = SysConfig.getMaterialUrlBase(onlinePicPos);

            // The resource's image file name is replaced by the URL before the download starts.
            res.setImageFileName(url);
            // Both callbacks only change the cell's download state. The listener is not told when
            // a download finishes, so the border is applied on the next tap, once the file is
            // local.
            res.downloadImageOnlineRes(SquareMakerApplication.getContext(), new WBImageRes.OnResImageDownLoadListener() {

                @Override
                public void onImageDownLoadFinish(String filename) {
                    // The adapter may have been disposed and set to null before the download ends.
                    if (scrollBarAdapter != null) {
                        scrollBarAdapter.setViewInDownloadOk(pos);
                    }
                }

                @Override
                public void onImageDownLoadFaile() {
                    if (scrollBarAdapter != null) {
                        scrollBarAdapter.setViewInDownloadFail(pos);
                    }
                }
            });

        } else {
            if (mListener != null) {
                mListener.onBorderChanged(res);
            }
            if (scrollBarAdapter != null) {
                // The cell is only highlighted after the listener has been notified.
                scrollBarAdapter.setSelectPosition(pos);
            }

        }
    }

    public SquareBorderBarView(Context context) {
        super(context);
        init(context);
    }

    public SquareBorderBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(context);
    }

    public void setOnSquareBorderChangedListener(OnSquareBorderChangedListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The layout must be inflated before findViewById runs. The manager must exist before
     * setBorderAdapter, because the adapter is built from it.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_mirror_template, this, true);

        mManager = new SquareBorderManager(context);

        horizontalListView = (WBHorizontalListView) findViewById(R.id.horizontalListView22);
        setBorderAdapter();
        layout_pager = findViewById(R.id.layout_pager);
    }

    public void setManager(SquareBorderManager mManager) {
        this.mManager = mManager;
        // The adapter must be rebuilt here, because it holds a copy of the old manager's
        // resources.
        setBorderAdapter();
    }

    /**
     * Copies every resource of the current manager into a new array. It then creates a fresh
     * TemplateBorderScrollBarAdapter, attaches it to the list and registers this view as the item
     * click handler.
     */
    private void setBorderAdapter() {
        WBRes[] borderRes;
        int count = mManager.getCount();
        borderRes = new WBRes[count];

        for (int i = 0; i < count; i++) {
            borderRes[i] = mManager.getRes(i);
        }

        scrollBarAdapter = new TemplateBorderScrollBarAdapter(getContext(), borderRes);
        scrollBarAdapter.setIsWithHalfShow(true);
        scrollBarAdapter.setImageBorderViewLayout(70, 50, 50);
        horizontalListView.setAdapter(scrollBarAdapter);
        horizontalListView.setOnItemClickListener(this);
    }

    private void clickMask() {
        if (onMask != null) {
            onMask.onClickLayoutMask();
        }
    }

    public interface OnSquareBorderChangedListener {
        public void onBorderChanged(WBRes res);
    }

    public OnClickLayoutMask getOnMask() {
        return onMask;
    }

    public void setOnMask(OnClickLayoutMask onMask) {
        this.onMask = onMask;
    }

    public void dispose() {
        if (scrollBarAdapter != null) {
            scrollBarAdapter.dispose();
        }

        // After this call, onItemClick and the pending download callbacks find no adapter.
        scrollBarAdapter = null;
    }

}
