/*
 * Shows a background bar with a blur button and a color gallery, and forwards both to an
 * OnVideoBgListener. The first color change reported while a listener is set is dropped, which the
 * isFirstEnter flag tracks.
 */
package com.miribex.squaremaker.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miribex.lib.widget.colorgallery.ColorGalleryView;
import com.miribex.lib.widget.listener.OnColorChangedListener;
import com.miribex.squaremaker.R;

public class VideoBgBarView extends RelativeLayout {

    private OnVideoBgListener mListener;
    private ColorGalleryView color_gallery_view;
    private ImageView btn_blur;
    private boolean isFirstEnter = false;
    private Context mContext;

    public interface OnVideoBgListener {
        public void setBlurBg();

        public void setBgColor(int color);
    }

    /**
     * This is the only constructor, so the view is created in code. Inflating it from XML would
     * need a constructor that also takes an AttributeSet.
     */
    public VideoBgBarView(Context context) {
        super(context);
        this.mContext = context;
        initView(mContext);
    }

    public void setOnVideoBgListener(OnVideoBgListener listener) {
        mListener = listener;
    }

    /**
     * 初始化.
     */
    private void initView(Context context) {

        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_bar_bg, this, true);
        btn_blur = (ImageView) findViewById(R.id.btn_blur);
        btn_blur.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.setBlurBg();
                }
            }
        });

        color_gallery_view = (ColorGalleryView) findViewById(R.id.color_gallery_view);

        color_gallery_view.setFocusable(true);
        color_gallery_view.setGalleryItemSize(10, 40, 0, true);
        color_gallery_view.setListener(new OnColorChangedListener() {

            @Override
            public void onColorChanged(int color) {
                if (mListener != null) {
                    // isFirstEnter is only cleared while a listener is set. Color changes reported
                    // before any listener exists do not use up the skip.
                    if (isFirstEnter) {
                        isFirstEnter = false;
                    } else {
                        mListener.setBgColor(color);
                    }
                }
            }
        });

        // The flag is raised after the gallery is wired, so the next color change seen with a
        // listener set is ignored.
        isFirstEnter = true;

    }

}
