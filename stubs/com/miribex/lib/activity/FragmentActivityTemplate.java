/** Stand-in for the maker's library (not served by any registry): base activity of the editor screens. */
package com.miribex.lib.activity;

import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

/**
 * A FragmentActivity that owns one modal "processing" dialog, shown and hidden around work that
 * runs in the background.
 */
public class FragmentActivityTemplate extends FragmentActivity {

	private ProgressDialog mProcessDialog;

	/**
	 * Shows the processing dialog, unless it is already showing or the screen is closing.
	 */
	public void showProcessDialog() {
		if (isFinishing() || (mProcessDialog != null && mProcessDialog.isShowing())) {
			return;
		}
		mProcessDialog = new ProgressDialog(this);
		mProcessDialog.setIndeterminate(true);
		mProcessDialog.setCancelable(false);
		mProcessDialog.show();
	}

	/**
	 * Hides the processing dialog; does nothing when none is showing. May be called from any
	 * thread.
	 */
	public void dismissProcessDialog() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProcessDialog();
				}
			});
			return;
		}
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
		mProcessDialog = null;
	}

	@Override
	protected void onDestroy() {
		dismissProcessDialog();
		super.onDestroy();
	}
}
