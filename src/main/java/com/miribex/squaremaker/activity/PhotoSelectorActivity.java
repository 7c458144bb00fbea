/*
 * Plugs into the library's single-photo selector and forwards the Uri of a chosen or
 * camera-captured picture to SquareActivity. Each success callback finishes this activity, so Back
 * does not return to the selector. A null Uri is ignored and the selector stays open. Error
 * callbacks show the supplied message in a long toast.
 */
package com.miribex.squaremaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.miribex.lib.sysphotoselector.SinglePhotoSelectorActivity;

public class PhotoSelectorActivity extends SinglePhotoSelectorActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    static String TAG = "SquareMakerSquare";
    /**
     * Extra key under which the picture Uri goes to SquareActivity; the receiver has to read this
     * same key.
     */
    private static final String SELECTPICTUREPATH = "SelectPicturePath";

    @Override
    public void pictureSelected(Uri srcUri) {
        if (srcUri != null) {
            Intent intent = new Intent(this, SquareActivity.class);
            intent.putExtra(SELECTPICTUREPATH, srcUri);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCameraTakePictureFinish(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(this, SquareActivity.class);
            intent.putExtra(SELECTPICTUREPATH, uri);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCameraTakePictureException(String errStr) {
        Toast.makeText(this, errStr, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSelectPictureFinish(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(this, SquareActivity.class);
            intent.putExtra(SELECTPICTUREPATH, uri);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onSelectPictureException(String errStr) {
        Toast.makeText(this, errStr, Toast.LENGTH_LONG).show();
    }
}
