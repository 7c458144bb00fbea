/** Stand-in for the maker's text-layer library (not served by any registry): the Android issue 5497 workaround. */
package com.miribex.instatextview.textview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * adjustResize does nothing in a full-screen activity (Android issue 5497). This resizes the
 * activity's content view to the part of the window the soft keyboard leaves visible, and gives
 * it back its own height when the keyboard goes.
 */
public class AndroidBug5497Workaround {

	private View mChild;
	private int mUsableHeightPrevious;
	private int mOriginalHeight;

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		if (content == null || content.getChildCount() == 0) {
			return;
		}
		mChild = content.getChildAt(0);
		mOriginalHeight = mChild.getLayoutParams().height;
		mChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
	}

	private void possiblyResizeChildOfContent() {
		Rect r = new Rect();
		mChild.getWindowVisibleDisplayFrame(r);
		int usableHeightNow = r.bottom - r.top;
		if (usableHeightNow == mUsableHeightPrevious) {
			return;
		}
		int usableHeightSansKeyboard = mChild.getRootView().getHeight();
		int heightDifference = usableHeightSansKeyboard - usableHeightNow;
		ViewGroup.LayoutParams lp = mChild.getLayoutParams();
		int height;
		if (heightDifference > usableHeightSansKeyboard / 4) {
			// the keyboard is probably up
			height = usableHeightNow;
		} else {
			height = mOriginalHeight;
		}
		mUsableHeightPrevious = usableHeightNow;
		if (lp.height != height) {
			lp.height = height;
			mChild.requestLayout();
		}
	}
}
