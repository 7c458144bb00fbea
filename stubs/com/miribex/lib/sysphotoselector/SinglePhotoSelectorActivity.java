/** Stand-in for the maker's library (not served by any registry): single photo picker through the system's picker. */
package com.miribex.lib.sysphotoselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Asks the system for one picture (ACTION_GET_CONTENT, image/*) and hands the result to
 * onSelectPictureFinish, or an error text to onSelectPictureException. Cancelling the picker
 * closes this screen.
 */
public abstract class SinglePhotoSelectorActivity extends Activity {

	private static final int REQUEST_SELECT_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			try {
				startActivityForResult(intent, REQUEST_SELECT_PICTURE);
			} catch (ActivityNotFoundException e) {
				onSelectPictureException("No app can pick a picture: " + e.getMessage());
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_SELECT_PICTURE) {
			return;
		}
		if (resultCode == RESULT_CANCELED) {
			finish();
		} else if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			onSelectPictureException("No picture was returned");
			finish();
		} else {
			onSelectPictureFinish(data.getData());
		}
	}

	/** A picture was chosen in a picture list. */
	public abstract void pictureSelected(Uri srcUri);

	/** The camera took a picture, stored at uri. */
	public abstract void onCameraTakePictureFinish(Uri uri);

	public abstract void onCameraTakePictureException(String errStr);

	/** The system picker returned uri. */
	public abstract void onSelectPictureFinish(Uri uri);

	public abstract void onSelectPictureException(String errStr);
}
