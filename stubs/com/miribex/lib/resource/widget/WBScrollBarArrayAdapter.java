/** Stand-in for the maker's library (not served by any registry): thumbnail cells of a resource bar. */
package com.miribex.lib.resource.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miribex.lib.resource.WBRes;

import java.util.ArrayList;
import java.util.List;

/**
 * One thumbnail cell per resource: its icon, a highlight on the selected cell, and a spinner or
 * a failure mark while its file is downloading or after the download failed.
 */
public class WBScrollBarArrayAdapter extends BaseAdapter {
	/** Download states of a cell. */
	private static final int STATE_NONE = 0;
	private static final int STATE_DOWNLOADING = 1;
	private static final int STATE_FAILED = 2;

	private Context mContext;
	private WBRes[] mResArray;
	private Bitmap[] mIcons;
	private int[] mStates;
	private List<CellHolder> mHolders = new ArrayList<CellHolder>();
	private int mSelectPosition = -1;
	private int mContainerHeightDp = 60;
	private int mItemWidthDp = 60;
	private int mIconHeightDp = 52;
	private boolean mWithHalfShow = false;

	/** The views of one cell. */
	private static class CellHolder {
		public FrameLayout cell;
		public ImageView icon;
		public ProgressBar progress;
		public TextView failed;
	}

	public WBScrollBarArrayAdapter(Context context, WBRes[] items) {
		mContext = context;
		mResArray = items != null ? items : new WBRes[0];
		mIcons = new Bitmap[mResArray.length];
		mStates = new int[mResArray.length];
	}

	/** Cell height, cell width and icon height, in dp. */
	public void setImageBorderViewLayout(int containerHeightDp, int itemWidthDp, int iconHeightDp) {
		mContainerHeightDp = containerHeightDp;
		mItemWidthDp = itemWidthDp;
		mIconHeightDp = iconHeightDp;
		notifyDataSetChanged();
	}

	/** When true, cells are widened so that the screen shows a whole number of cells and a half. */
	public void setIsWithHalfShow(boolean withHalfShow) {
		mWithHalfShow = withHalfShow;
		notifyDataSetChanged();
	}

	public void setSelectPosition(int pos) {
		mSelectPosition = pos;
		notifyDataSetChanged();
	}

	public void setViewInDownloading(int pos) {
		setState(pos, STATE_DOWNLOADING);
	}

	public void setViewInDownloadOk(int pos) {
		setState(pos, STATE_NONE);
	}

	public void setViewInDownloadFail(int pos) {
		setState(pos, STATE_FAILED);
	}

	private void setState(int pos, int state) {
		if (pos >= 0 && pos < mStates.length) {
			mStates[pos] = state;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mResArray.length;
	}

	@Override
	public Object getItem(int pos) {
		return mResArray[pos];
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	private int dp(float v) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				mContext.getResources().getDisplayMetrics()));
	}

	/** Cell width in px, widened for the half-show mode. */
	private int cellWidth() {
		int w = dp(mItemWidthDp);
		if (mWithHalfShow && w > 0) {
			int screen = mContext.getResources().getDisplayMetrics().widthPixels;
			int n = (int) (screen / (float) w - 0.5f);
			if (n > 0) {
				w = Math.round(screen / (n + 0.5f));
			}
		}
		return w;
	}

	/** The icon of pos, decoded once through the resource's icon loader. */
	private Bitmap getIcon(int pos) {
		Bitmap bmp = mIcons[pos];
		if (bmp == null || bmp.isRecycled()) {
			WBRes res = mResArray[pos];
			if (res == null) {
				return null;
			}
			if (res.getContext() == null) {
				res.setContext(mContext);
			}
			bmp = res.getIconBitmap();
			mIcons[pos] = bmp;
		}
		return bmp;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		CellHolder holder;
		if (convertView != null && convertView.getTag() instanceof CellHolder) {
			holder = (CellHolder) convertView.getTag();
		} else {
			holder = new CellHolder();
			holder.cell = new FrameLayout(mContext);
			holder.icon = new ImageView(mContext);
			holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.cell.addView(holder.icon, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
			holder.progress = new ProgressBar(mContext);
			holder.progress.setIndeterminate(true);
			holder.cell.addView(holder.progress, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
			holder.failed = new TextView(mContext);
			holder.failed.setText("!");
			holder.failed.setTextColor(Color.RED);
			holder.failed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			holder.cell.addView(holder.failed, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.RIGHT | Gravity.TOP));
			holder.cell.setTag(holder);
			mHolders.add(holder);
		}
		int cellWidth = cellWidth();
		holder.cell.setLayoutParams(new ViewGroup.LayoutParams(cellWidth, dp(mContainerHeightDp)));
		FrameLayout.LayoutParams ilp = (FrameLayout.LayoutParams) holder.icon.getLayoutParams();
		ilp.width = Math.max(1, cellWidth - dp(4));
		ilp.height = dp(mIconHeightDp);
		holder.icon.setLayoutParams(ilp);
		holder.icon.setImageBitmap(getIcon(pos));

		boolean selected = pos == mSelectPosition;
		holder.cell.setSelected(selected);
		holder.cell.setBackgroundColor(selected ? 0xFFFFC107 : Color.TRANSPARENT);
		holder.progress.setVisibility(mStates[pos] == STATE_DOWNLOADING ? View.VISIBLE : View.GONE);
		holder.failed.setVisibility(mStates[pos] == STATE_FAILED ? View.VISIBLE : View.GONE);
		return holder.cell;
	}

	/** Recycles the icons; cells built later read them again. */
	public void dispose() {
		for (CellHolder holder : mHolders) {
			holder.icon.setImageBitmap(null);
		}
		for (int i = 0; i < mIcons.length; i++) {
			if (mIcons[i] != null && !mIcons[i].isRecycled()) {
				mIcons[i].recycle();
			}
			mIcons[i] = null;
		}
	}
}
