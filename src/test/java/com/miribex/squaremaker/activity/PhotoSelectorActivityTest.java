/*
 * Tests the photo selector, which asks for an image as soon as it starts and passes the chosen one
 * on: a returned Uri goes to SquareActivity under the SelectPicturePath extra, a result without
 * data ends in an error toast, and the selector finishes either way.
 */
package com.miribex.squaremaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.miribex.squaremaker.Pictures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorActivityTest {

	@Test
	public void pickedPhotoOpensSquareEditor() throws Exception {
		PhotoSelectorActivity activity = Robolectric.setupActivity(PhotoSelectorActivity.class);
		ShadowActivity shadow = shadowOf(activity);
		Intent ask = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
		assertEquals("image/*", ask.getType());

		// A real 120x80 red and blue PNG, so the returned Uri points at a file that exists.
		File file = Pictures.twoHalves(new File(activity.getCacheDir(), "pick.png"), 120, 80, Color.RED, Color.BLUE);
		shadow.receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		Intent next = shadow.getNextStartedActivity();
		assertEquals(SquareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Uri.fromFile(file), next.getParcelableExtra("SelectPicturePath"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedPickShowsTheErrorAndCloses() {
		PhotoSelectorActivity activity = Robolectric.setupActivity(PhotoSelectorActivity.class);
		ShadowActivity shadow = shadowOf(activity);
		Intent ask = shadow.getNextStartedActivityForResult().intent;
		// RESULT_OK with an intent carrying no data stands for a pick that returned nothing.
		shadow.receiveResult(ask, Activity.RESULT_OK, new Intent());

		assertEquals("No picture was returned", ShadowToast.getTextOfLatestToast());
		// Robolectric records started intents apart from the for-result list, so the picker
		// reappears here; the null after it proves that nothing else, such as the editor, was
		// started.
		assertEquals(Intent.ACTION_GET_CONTENT, shadow.getNextStartedActivity().getAction());
		assertNull(shadow.getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}
}
