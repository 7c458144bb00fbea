package com.miribex.squaremaker.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The camera screen, started from the home screen's camera cell.
 */
public class CameraActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("Camera: the missing CameraActivity, with its timer, flash, frames and filters, and the two screens it hands its picture to");
	}
}
