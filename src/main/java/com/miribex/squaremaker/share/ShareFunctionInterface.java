/*
 * Contract the host implements for ShareDialog, which calls it for the activity, a Uri or Bitmap
 * of the result, the local save and the back-button view.
 */
package com.miribex.squaremaker.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

public interface ShareFunctionInterface {

    public Activity saveShareGetActivity();

    public void saveShareRecycleBitmap();

    public Bitmap saveShareGetResultBitmap();

    public void saveShareSaveBitmapToLocal();

    public View saveShareGetBackButton();

    public Uri saveShareGetBitmapFilePathUri();
}
