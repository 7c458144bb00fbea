/** Stand-in for the maker's page indicator library (not served by any registry): one dot per ViewPager page. */
package com.miribex.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot per page of the bound ViewPager in a centred row: the current page's dot filled,
 * the others as rings.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;
	private int mCurrentPage;
	private float mRadius;
	private Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPaintPage.setStyle(Paint.Style.STROKE);
		mPaintPage.setStrokeWidth(density);
		mPaintPage.setColor(0xFF999999);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFF555555);
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
		}
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// the dots jump on onPageSelected; nothing moves while scrolling
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// the dots do not depend on the scroll state
	}

	private int getPageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float stroke = mPaintPage.getStrokeWidth();
		int count = getPageCount();
		int w = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mRadius * 2 + stroke + 1);
		int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + stroke + 1);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// dots are 2r wide with 2r gaps, so a dot's centre is 4r from the next
		float step = 4 * mRadius;
		float rowWidth = (count - 1) * step;
		int left = getPaddingLeft();
		int top = getPaddingTop();
		float cx0 = left + (getWidth() - left - getPaddingRight() - rowWidth) / 2f;
		float cy = top + (getHeight() - top - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = cx0 + i * step;
			if (i == mCurrentPage) {
				canvas.drawCircle(cx, cy, mRadius, mPaintFill);
			} else {
				canvas.drawCircle(cx, cy, mRadius, mPaintPage);
			}
		}
	}
}
