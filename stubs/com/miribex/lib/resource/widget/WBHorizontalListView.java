/** Stand-in for the maker's library (not served by any registry): a horizontal list of adapter views. */
package com.miribex.lib.resource.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * An AdapterView that lays its adapter's views out left to right, scrolls and flings
 * horizontally, and reports taps through AdapterView.OnItemClickListener.
 */
public class WBHorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private boolean mDataChanged = true;
	private int mContentWidth;
	private boolean mScrolling;
	private OverScroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WBHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				mScrolling = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mScrolling = true;
				scrollToClamped(getScrollX() + Math.round(dx));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				mScroller.fling(getScrollX(), 0, -Math.round(vx), 0, 0, maxScroll(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				clickAt(e.getX() + getScrollX());
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		removeAllViewsInLayout();
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the view at position is fully shown. */
	@Override
	public void setSelection(int position) {
		View child = getChildAt(position);
		if (child == null) {
			return;
		}
		if (child.getLeft() < getScrollX()) {
			scrollToClamped(child.getLeft());
		} else if (child.getRight() > getScrollX() + getWidth()) {
			scrollToClamped(child.getRight() - getWidth());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int height = bottom - top;
		if (mAdapter == null) {
			removeAllViewsInLayout();
			mContentWidth = 0;
			return;
		}
		if (mDataChanged || getChildCount() != mAdapter.getCount()) {
			// Rebuild every cell, handing the old cell at the same position back as convertView.
			View[] old = new View[getChildCount()];
			for (int i = 0; i < old.length; i++) {
				old[i] = getChildAt(i);
			}
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, lp, true);
			}
			mDataChanged = false;
		}
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int ws = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int hs;
			if (lp.height > 0) {
				hs = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				hs = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			} else {
				hs = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
			}
			child.measure(ws, hs);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			int ct = (height - ch) / 2;
			child.layout(x, ct, x + cw, ct + ch);
			x += cw;
		}
		mContentWidth = x;
		scrollToClamped(getScrollX());
	}

	private int maxScroll() {
		return Math.max(0, mContentWidth - getWidth());
	}

	private void scrollToClamped(int x) {
		scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollToClamped(mScroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	/** Clicks the cell whose column holds x. */
	private void clickAt(float x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight()) {
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGesture.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once the finger scrolls, the row takes the gesture from its cells.
		return mScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}
}
