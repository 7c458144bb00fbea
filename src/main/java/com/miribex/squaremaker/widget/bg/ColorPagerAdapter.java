/*
 * Pager with a single page holding a colour gallery; each colour the gallery reports is forwarded
 * to an optional OnBgColorChangeListener. The page view is inflated fresh in instantiateItem and
 * removed in destroyItem, and the view itself serves as the page key.
 */
package com.miribex.squaremaker.widget.bg;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miribex.lib.sysutillib.ScreenInfoUtil;
import com.miribex.lib.widget.colorgallery.ColorGalleryView;
import com.miribex.lib.widget.listener.OnColorChangedListener;
import com.miribex.squaremaker.R;

public class ColorPagerAdapter extends PagerAdapter {

	public interface OnBgColorChangeListener {
		public void OnBgColorChange(int color);
	}
	
	private Context mContext;
	private OnBgColorChangeListener mBgColorChangerListener;
	
	public ColorPagerAdapter(Context context) {
		mContext = context;
	}
	
	public void setOnBgColorChangeListener(OnBgColorChangeListener l) {
		mBgColorChangerListener = l;
	}
	
	@Override
	public int getCount() {
		// The pager always holds exactly one page.
		return 1;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view as its key, so an identity check is enough.
		return view == obj;
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		// The container is cast to ViewPager, so this adapter only works inside one.
		View colorView = LayoutInflater.from(mContext)
				.inflate(R.layout.square_color_bg, null);
		ColorGalleryView cgview = (ColorGalleryView)colorView.findViewById(R.id.square_color_gallery_view);
		// The gallery is 80dp tall with a layout weight of 48 inside its LinearLayout.
		int heightPx = ScreenInfoUtil.dip2px(mContext, 80);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPx, 48);
		cgview.setLayoutParams(lp);
		cgview.setGalleryItemSize(20, 60, 0, true);
		cgview.setPointTo(33);
		cgview.setListener(new OnColorChangedListener() {
			
			@Override
			public void onColorChanged(int color) {
				// The listener is read when a colour arrives, so it may be set after the page is
				// built.
				if(null != mBgColorChangerListener) {
					mBgColorChangerListener.OnBgColorChange(color);
				}
			}
		});
		((ViewPager)container).addView(colorView);
		return colorView;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View) object);
	}

}
