/*
 * Supplies a grid with up to twelve background entries for one page, taken from a BgManager built
 * by BgSelectOperation. Each entry is drawn by its type: a BgRes shows its icon bitmap, a
 * WBColorRes shows a rounded solid-colour background, and a GradientRes shows a rounded copy of
 * its gradient. setContext must run before initData and before any view is built, because it
 * supplies the context and the row height. Every holder created is kept in holderList so clearAll
 * can recycle the row bitmaps; after clearAll the list field is null and getCount reports 0.
 */
package com.miribex.squaremaker.widget.bg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.miribex.lib.resource.WBColorRes;
import com.miribex.lib.resource.WBRes;
import com.miribex.lib.sysutillib.ScreenInfoUtil;
import com.miribex.lib.view.image.BorderImageView;
import com.miribex.squaremaker.R;

import java.util.ArrayList;
import java.util.List;

public class BgSelectGridAdapter extends BaseAdapter{
	private Context mContext;
	private List<WBRes> list = new ArrayList<WBRes>();
	/**
	 * Page size used by initData to pick the slice of manager items.
	 */
	private int pageItemCount = 12;
	/**
	 * Every holder ever created by getView, so clearAll can reach bitmaps of rows no longer on
	 * screen.
	 */
	private List<SelectViewHolder> holderList = new ArrayList<SelectViewHolder>();
	/**
	 * Row height in pixels for 50dp, set by setContext and reused as the height of each row's
	 * frame.
	 */
	int actualHeight;
	BgSelectOperation selectOperation;
	public void setContext(Context c)
	{
		mContext = c;
		actualHeight = ScreenInfoUtil.dip2px(mContext, 50);
	}
	/**
	 * Appends the items with indices from page*12 up to page*12+11, stopping at the manager's
	 * count. For example, page 2 with 30 items adds indices 24 to 29, six items, and a page past
	 * the end adds nothing. The list is not cleared first, so a second call appends again.
	 */
	public void initData(int page,int mode)
	{

		if (selectOperation == null) {
			selectOperation = new BgSelectOperation(mContext);
		}
		// getManagerByPage builds a new BgManager on each call and takes its mode from the
		// argument.
		BgManager manager = selectOperation.getManagerByPage(-1, mode);
		if(manager != null)
		{
			pageItemCount = 12;
			for(int i = page * pageItemCount; i < pageItemCount + pageItemCount * page && i < manager.getCount(); i++)
			{
				list.add(manager.getRes(i));
			}
		}

	}
	@Override
	public int getCount() {
		return list == null? 0 : list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Recycles bitmaps held by every remembered row and drops the item list, so getView must not
	 * run again on this adapter afterwards.
	 */
	public void clearAll()
	{
		if(list != null)
		{
			list.clear();
			list = null;
		}
		for(int i=0;i<holderList.size();i++)
		{
			SelectViewHolder holder= holderList.get(i);
			BitmapDrawable dr = (BitmapDrawable) holder.img_icon.getDrawable();
			if(dr != null)
			{
				holder.img_icon.setBackgroundResource(0);
				dr.setCallback(null);
				Bitmap bp=  dr.getBitmap();

				if (bp!=null && !bp.isRecycled()) {
					bp.recycle();
				}

			}

			// The image is detached before its bitmap is recycled so the view never draws a
			// recycled bitmap.
			holder.img_icon.setImageBitmap(null);

			if (holder.iconBitmap!=null && !holder.iconBitmap.isRecycled()) {
				holder.iconBitmap.recycle();
			}
			holder.iconBitmap=null;

		}
		holderList.clear();
	}

    @SuppressLint("NewApi")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
        SelectViewHolder holder = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_template_icon_item, parent, false);

            // A new row gets round corners of radius 20 and is tagged with its holder so later
            // reuse can find it.
            holder = new SelectViewHolder();
            holder.img_icon = (BorderImageView) convertView.findViewById(R.id.img_icon);
			holder.img_icon.setCircleState(true);
			holder.img_icon.setRadius(20);
			holder.frameLayout = convertView.findViewById(R.id.FrameLayout1);
			convertView.setTag(holder);
			holderList.add(holder);

		} else {
			// A reused row first releases the bitmap it showed for its previous position.
			holder =  (SelectViewHolder) convertView.getTag();


			holder.img_icon.setImageBitmap(null);

			if (holder.iconBitmap!=null && !holder.iconBitmap.isRecycled()) {
				holder.iconBitmap.recycle();
			}
			holder.iconBitmap=null;

		}
		WBRes res = list.get(pos);
		if (res instanceof BgRes) {
			holder.frameLayout.getLayoutParams().height = actualHeight;

			BgRes bgRes = (BgRes) res;


			if (holder.iconBitmap!=null && !holder.iconBitmap.isRecycled()) {
				holder.iconBitmap.recycle();
			}
			holder.iconBitmap=null;

			// The row takes ownership of the bitmap from getIconBitmap; it is recycled when the
			// row is reused or cleared.
			holder.iconBitmap = bgRes.getIconBitmap();

			// A reused row may still show a colour or gradient item's background.
			holder.img_icon.setBackgroundResource(0);
			holder.img_icon.setImageBitmap(holder.iconBitmap);


			// Icon side is one sixth of the screen width less 30dp, capped at the row height less
			// an 8dp margin. For example, if 330dp is 660px the side is 110px, and with a 100px
			// row and an 8dp margin of 16px it is capped to 84px.
			int w = ScreenInfoUtil.dip2px(mContext, ScreenInfoUtil.screenWidthDp(mContext)-30)/6;//每一个输出图片的大小
			if(w > (actualHeight - ScreenInfoUtil.dip2px(mContext, 8)))
			{
				w =  actualHeight - ScreenInfoUtil.dip2px(mContext, 8);
			}
			FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) holder.img_icon.getLayoutParams();
			if (lParams == null)
				lParams = new FrameLayout.LayoutParams(w,w);
			else {
				lParams.width = w;
				lParams.height = w;
			}
			holder.img_icon.setLayoutParams(lParams);


		} else if (res instanceof WBColorRes) {
			holder.frameLayout.getLayoutParams().height = actualHeight;
			WBColorRes bgColorRes = (WBColorRes) res;

			// A colour entry shows no bitmap; a two-stop gradient with the same colour at both
			// ends gives a solid fill with rounded corners.
			holder.img_icon.setImageBitmap(null);

			int w = ScreenInfoUtil.dip2px(mContext, ScreenInfoUtil.screenWidthDp(mContext)-30)/6;//每一个输出图片的大小
			if(w > (actualHeight - ScreenInfoUtil.dip2px(mContext, 8)))
			{
				w =  actualHeight - ScreenInfoUtil.dip2px(mContext, 8);
			}
			FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) holder.img_icon.getLayoutParams();
			if (lParams == null)
				lParams = new FrameLayout.LayoutParams(w,w);
			else {
				lParams.width = w;
				lParams.height = w;
			}
			holder.img_icon.setLayoutParams(lParams);

			holder.img_icon.setImageBitmap(null);
			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] { bgColorRes.getColorValue(),
							bgColorRes.getColorValue() });
			gd.setCornerRadius(20);
			// Newer platforms use setBackground; older ones fall back to setBackgroundDrawable.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				holder.img_icon.setBackground(gd);//加载背景
			}
			else
				holder.img_icon.setBackgroundDrawable(gd);
			holder.img_icon.invalidate();
			if (holder.iconBitmap!=null && !holder.iconBitmap.isRecycled()) {
				holder.iconBitmap.recycle();
			}
			holder.iconBitmap=null;
		} else if (res instanceof GradientRes) {
			holder.frameLayout.getLayoutParams().height = actualHeight;
			GradientRes gradientRes = (GradientRes) res;


			if (holder.iconBitmap!=null && !holder.iconBitmap.isRecycled()) {
				holder.iconBitmap.recycle();
			}


			int w = ScreenInfoUtil.dip2px(mContext, ScreenInfoUtil.screenWidthDp(mContext)-30)/6;//每一个输出图片的大小
			if(w > (actualHeight - ScreenInfoUtil.dip2px(mContext, 8)))
			{
				w =  actualHeight - ScreenInfoUtil.dip2px(mContext, 8);
			}
			FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) holder.img_icon.getLayoutParams();
			if (lParams == null)
				lParams = new FrameLayout.LayoutParams(w,w);
			else {
				lParams.width = w;
				lParams.height = w;
			}
			holder.img_icon.setLayoutParams(lParams);

			holder.img_icon.setImageBitmap(null);
			Drawable linearGradient = gradientRes.getGradientDrawable();
			linearGradient.setBounds(0, 0, holder.img_icon.getWidth(),
					holder.img_icon.getHeight());
			// The copy is cast to GradientDrawable, so getGradientDrawable must return one for the
			// corner radius to be set.
			GradientDrawable lineGradientDrawable =  (GradientDrawable) linearGradient.getConstantState().newDrawable();
			lineGradientDrawable.setCornerRadius(20);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				holder.img_icon.setBackground(lineGradientDrawable);//加载背景
			}
			else
				holder.img_icon.setBackgroundDrawable(lineGradientDrawable);
		}
		holder.img_icon.invalidate();
		return convertView;
	}


	/**
	 * Views of one grid row plus the bitmap that row currently owns.
	 */
	public final class SelectViewHolder {
		public BorderImageView img_icon;
		public View frameLayout;
		public Bitmap iconBitmap;
	}

}
