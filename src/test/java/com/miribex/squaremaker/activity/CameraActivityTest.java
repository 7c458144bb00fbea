/*
 * Drives the camera screen and the screens after it with Robolectric's shadow camera. setUp
 * registers a back and a front camera and resets the application's static state; open() reaches
 * CameraActivity through the home screen and fires surfaceCreated so a camera opens and previews;
 * frame() builds an NV21 buffer from two colours and hands it to the preview callback. Tests then
 * check SquareMakerApplication's swap bitmap, timer and frame type and the next started activity,
 * and go on into EffectActivity and SaveShareActivity to edit, save, share and delete the result.
 */
package com.miribex.squaremaker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miribex.lib.filter.gpu.GPUFilterType;
import com.miribex.lib.packages.OtherAppPackages;
import com.miribex.lib.resource.widget.WBHorizontalListView;
import com.miribex.squaremaker.Border.BorderInfo;
import com.miribex.squaremaker.Pictures;
import com.miribex.squaremaker.R;
import com.miribex.squaremaker.application.SquareMakerApplication;
import com.miribex.squaremaker.share.ShareDialog;
import com.miribex.squaremaker.view.SizeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera screen, from the home screen's camera cell, fed solid-colour NV21 preview frames. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	/**
	 * YELLOW has both red and green high, and its red (240) beats its green (220), so strongest()
	 * reports RED for yellow pixels.
	 */
	private static final int RED = Color.rgb(230, 30, 40);
	private static final int GREEN = Color.rgb(40, 200, 60);
	private static final int BLUE = Color.rgb(30, 60, 220);
	private static final int YELLOW = Color.rgb(240, 220, 30);

	/**
	 * Set by open(); camera() reads the activity's private camera field, so every helper that
	 * touches the camera needs open() first.
	 */
	private CameraActivity mActivity;

	@Before
	public void setUp() {
		// Camera id 0 faces back with sensor orientation 90 and id 1 faces front with 270; with
		// the front flag set below, the activity is expected to open id 1 first.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		// These settings are static on the application and outlive each test's activities, so
		// every test starts from: front camera, no swap bitmap, swap recycling on.
		SquareMakerApplication.setFrontCamera(true);
		SquareMakerApplication.setSwapBitmap(null);
		SquareMakerApplication.setIsSwapRecycle(true);
	}

	/** Clicks the home screen's camera cell, starts what it asks for and gives it its surface. */
	private CameraActivity open() {
		// Going through HomeActivity checks that the camera cell really starts CameraActivity, and
		// the activity is then built from that same intent.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_r3_c2).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
		mActivity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		SurfaceView preview = mActivity.findViewById(R.id.camera_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The fake holder does not call its callbacks by itself, so surfaceCreated is fired by
		// hand; without it no camera would be opened or previewing. The list is copied so changes
		// made during the calls do not affect the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return mActivity;
	}

	private Camera camera() {
		// Read each time rather than kept, so after a camera switch this returns the newly opened
		// camera.
		return ReflectionHelpers.getField(mActivity, "mCamera");
	}

	private void click(int id) {
		mActivity.findViewById(id).performClick();
		// Runs the work the click posted to the main looper, so its effects can be asserted right
		// away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Hands the camera a preview frame whose top half (as the sensor sees it; the left half when
	 * leftRight) is a, the rest b.
	 */
	private void frame(int a, int b, boolean leftRight) {
		// The size comes from the camera's current parameters, so the frame always matches
		// whatever preview size the activity set.
		Camera.Size size = camera().getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// NV21 layout: a full-size Y plane followed by one interleaved chroma plane of half
		// height. For a 640x480 preview that is 307200 + 153600 = 460800 bytes.
		byte[] data = new byte[w * h * 3 / 2];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				// With leftRight the split is by column (left half a), otherwise by row (top half
				// a), both in sensor coordinates before any rotation.
				int c = (leftRight ? i < w / 2 : j < h / 2) ? a : b;
				int red = Color.red(c), green = Color.green(c), blue = Color.blue(c);
				// Studio-range luma. For RED (230, 30, 40): 16 + 59.11 + 15.12 + 3.92 = 94.15,
				// stored as 94; the byte cast keeps values above 127 as the same unsigned bit
				// pattern.
				data[j * w + i] = (byte) Math.round(16 + 0.257 * red + 0.504 * green + 0.098 * blue);
				// Chroma is written once per 2x2 block, at its top-left pixel: chroma row j/2,
				// column i, V first then U, which is NV21's order; i is even, so i + 1 stays
				// inside the row.
				if ((j & 1) == 0 && (i & 1) == 0) {
					// For RED: V = 128 + 100.97 - 11.04 - 2.84 = 215.09, stored as 215; U on the
					// next line = 128 - 34.04 - 8.73 + 17.56 = 102.79, stored as 103.
					data[w * h + j / 2 * w + i] = (byte) Math.round(128 + 0.439 * red - 0.368 * green - 0.071 * blue);
					data[w * h + j / 2 * w + i + 1] = (byte) Math.round(128 - 0.148 * red - 0.291 * green + 0.439 * blue);
				}
			}
		}
		// Delivers the buffer to the callback the activity registered, as if the camera had
		// produced it; idling then runs anything the callback posted.
		shadowOf(camera()).invokePreviewCallback(data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives a one-step shot only with the timer at 0; with a countdown running, this frame arrives
	 * before the shot is due and is not taken.
	 */
	private void shoot(int top, int bottom) {
		click(R.id.camera_shutter);
		frame(top, bottom, false);
	}

	private String message() {
		ViewGroup message = mActivity.findViewById(R.id.camera_message);
		// The screen's message area holds at most the text view shown as its first child; an empty
		// area means no message.
		return message.getChildCount() == 0 ? null : ((TextView) message.getChildAt(0)).getText().toString();
	}

	private String next() {
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so each started activity is seen once and
		// null means nothing new was started since the last call.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private void chooseFrame(int position) {
		click(R.id.camera_frame);
		// itemList is the frame strip opened by the camera_frame click; the position is passed as
		// both position and id.
		WBHorizontalListView list = mActivity.findViewById(R.id.itemList);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static void assertColor(int expected, int actual) {
		String msg = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
		// A 12-per-channel margin absorbs the rounding of the YUV round trip and of scaling; alpha
		// must be fully opaque.
		assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) <= 12);
		assertTrue(msg, Math.abs(Color.green(expected) - Color.green(actual)) <= 12);
		assertTrue(msg, Math.abs(Color.blue(expected) - Color.blue(actual)) <= 12);
		assertEquals(msg, 255, Color.alpha(actual));
	}

	/** Color.RED, GREEN or BLUE: the strongest channel of p. */
	private static int strongest(int p) {
		int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
		// Ties go away from red: with r == g > b the result is GREEN, and with g == b it is BLUE.
		return r > g && r > b ? Color.RED : g > b ? Color.GREEN : Color.BLUE;
	}

	@Test
	public void opensPreviewsAndSwitchesCameras() {
		open();
		Camera front = camera();
		// The front camera (id 1) opens first because setUp set the front flag.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(front).isPreviewing());
		// Both cameras end up at display orientation 90, although their sensors report 270 and 90.
		assertEquals(90, shadowOf(front).getDisplayOrientation());

		// Switching flips the shared front flag, releases the old camera and opens id 0, which
		// must be previewing again.
		click(R.id.camera_switch);
		assertFalse(SquareMakerApplication.isFrontCamera());
		assertTrue(shadowOf(front).isReleased());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera()).isPreviewing());
		assertEquals(90, shadowOf(camera()).getDisplayOrientation());
	}

	@Test
	public void timerThreeShootsAfterTheCountdownAndOffAtOnce() {
		open();
		// The default timer is 3 s: a frame during the countdown is ignored, nothing is shot at
		// 2.5 s, and at about 3.1 s the light shows and the next frame becomes the shot.
		assertEquals(3, SquareMakerApplication.getCurTimerSet());
		click(R.id.camera_shutter);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.camera_count_down).getVisibility());
		frame(RED, RED, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		frame(RED, RED, false);
		assertNull(SquareMakerApplication.getSwapBitmap());
		View light = mActivity.findViewById(R.id.camera_light);
		assertEquals(View.INVISIBLE, light.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.VISIBLE, light.getVisibility());
		frame(RED, RED, false);
		assertNotNull(SquareMakerApplication.getSwapBitmap());
		assertEquals(EffectActivity.class.getName(), next());

		SquareMakerApplication.setSwapBitmap(null);
		// From 3 the timer goes to 5 and then off, so two clicks turn it off.
		click(R.id.camera_timer);
		click(R.id.camera_timer);
		assertEquals("Timer off", message());
		shoot(RED, RED);
		assertNotNull(SquareMakerApplication.getSwapBitmap());
	}

	@Test
	public void timerCyclesOffOneThreeFive() {
		open();
		// Starting at the default 3, each click moves on and the sequence wraps: 5, off, 1, 3.
		int[] cycle = { 5, 0, 1, 3 };
		String[] shown = { "Timer 5 s", "Timer off", "Timer 1 s", "Timer 3 s" };
		for (int i = 0; i < cycle.length; i++) {
			click(R.id.camera_timer);
			assertEquals(cycle[i], SquareMakerApplication.getCurTimerSet());
			assertEquals(shown[i], message());
		}
	}

	@Test
	public void fourSquareFrameLaysFourShotsUnderTheFrame() throws Exception {
		open();
		// Timer 0 makes each shutter click take the very next frame.
		SquareMakerApplication.setCurTimerSet(0);
		// Position 5 in the frame strip is the four-square frame.
		chooseFrame(5);
		assertEquals(BorderInfo.BorderType.FOUR_SQUARE, SquareMakerApplication.getCurFrameBorderType());
		int[] colors = { RED, GREEN, BLUE, YELLOW };
		for (int i = 0; i < 4; i++) {
			shoot(colors[i], colors[i]);
			if (i < 3) {
				assertEquals("Shot " + (i + 1) + " of 4", message());
				assertNull(next());
			}
		}
		// Only the fourth shot finishes the frame, starts SaveShareActivity and leaves a 480x480
		// square.
		assertEquals(SaveShareActivity.class.getName(), next());
		Bitmap square = SquareMakerApplication.getSwapBitmap();
		assertEquals(480, square.getWidth());
		assertEquals(480, square.getHeight());

		// Expected cell colour: the frame's pixel f is laid over each shot c with opacity a =
		// 220/255, giving c * (1 - a + a * f / 255) per channel; f = 255 leaves c as is, f = 0
		// keeps about 14% of c.
		InputStream in = mActivity.getAssets().open("frame/frame_06.png");
		int frame = BitmapFactory.decodeStream(in).getPixel(32, 32);
		in.close();
		float a = 220 / 255f;
		// Centres of a 2x2 grid of 240 px cells in the 480 square, in shot order: top left, top
		// right, bottom left, bottom right.
		int[][] centres = { { 120, 120 }, { 360, 120 }, { 120, 360 }, { 360, 360 } };
		for (int i = 0; i < 4; i++) {
			int c = colors[i];
			int expected = Color.rgb(
					Math.round(Color.red(c) * (1 - a + a * Color.red(frame) / 255f)),
					Math.round(Color.green(c) * (1 - a + a * Color.green(frame) / 255f)),
					Math.round(Color.blue(c) * (1 - a + a * Color.blue(frame) / 255f)));
			assertColor(expected, square.getPixel(centres[i][0], centres[i][1]));
		}
	}

	@Test
	public void framesTakeTheirShotCountInRowsOrColumnsAndCancelClearsTheFrame() {
		open();
		SquareMakerApplication.setCurTimerSet(0);
		// Position 2, the two-vertical frame, stacks its two shots: the first on top (y 100), the
		// second below (y 380).
		chooseFrame(2);
		assertEquals(BorderInfo.BorderType.TWO_VERTICAL, SquareMakerApplication.getCurFrameBorderType());
		shoot(RED, RED);
		assertEquals("Shot 1 of 2", message());
		shoot(BLUE, BLUE);
		assertEquals(SaveShareActivity.class.getName(), next());
		Bitmap two = SquareMakerApplication.getSwapBitmap();
		assertEquals(Color.RED, strongest(two.getPixel(240, 100)));
		assertEquals(Color.BLUE, strongest(two.getPixel(240, 380)));

		// Position 3, the three-horizontal frame, puts shots side by side in 160 px columns
		// centred at x 80, 240 and 400; no screen starts until the third shot.
		chooseFrame(3);
		assertEquals(BorderInfo.BorderType.THREE_HORIZONTAL, SquareMakerApplication.getCurFrameBorderType());
		shoot(RED, RED);
		shoot(GREEN, GREEN);
		assertNull(next());
		shoot(BLUE, BLUE);
		assertEquals(SaveShareActivity.class.getName(), next());
		Bitmap three = SquareMakerApplication.getSwapBitmap();
		assertEquals(Color.RED, strongest(three.getPixel(80, 240)));
		assertEquals(Color.GREEN, strongest(three.getPixel(240, 240)));
		assertEquals(Color.BLUE, strongest(three.getPixel(400, 240)));

		// Cancelling clears the frame type, so a single shot goes to EffectActivity again.
		click(R.id.camera_frame);
		click(R.id.camera_frame_cancel);
		assertNull(SquareMakerApplication.getCurFrameBorderType());
		shoot(RED, RED);
		assertEquals(EffectActivity.class.getName(), next());
	}

	@Test
	public void chosenFilterChangesTheShot() {
		open();
		SquareMakerApplication.setCurTimerSet(0);
		click(R.id.camera_filter);
		// The filter selector's first row; child 1 must show a grey preview (channels within 1 of
		// each other) and child 3 selects INVERT.
		ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.viewSelectorFilter))
				.getChildAt(0)).getChildAt(0);
		assertEquals(4, row.getChildCount());
		Bitmap gray = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) row.getChildAt(1))
				.getDrawable()).getBitmap();
		int p = gray.getPixel(gray.getWidth() / 4, gray.getHeight() / 4);
		assertEquals(Color.red(p), Color.green(p), 1);
		assertEquals(Color.green(p), Color.blue(p), 1);

		row.getChildAt(3).performClick();
		assertEquals(GPUFilterType.INVERT, SquareMakerApplication.getCurGPUFilterType());
		shoot(RED, RED);
		// Inverted RED is (25, 225, 215); (240, 320) is the middle of the 480x640 shot.
		int expected = Color.rgb(255 - Color.red(RED), 255 - Color.green(RED), 255 - Color.blue(RED));
		assertColor(expected, SquareMakerApplication.getSwapBitmap().getPixel(240, 320));
	}

	@Test
	public void noFrameOneShotTurnedUprightGoesToEffect() {
		open();
		SquareMakerApplication.setCurTimerSet(0);
		// Front camera (270, mirrored) and back camera (90): the sensor's top lands on the right.
		for (int i = 0; i < 2; i++) {
			// Sensor top red and bottom blue; after the activity turns the shot upright to
			// 480x640, red lies at x 400 and blue at x 80. The switch at the end of the first pass
			// makes the second pass use the back camera.
			shoot(RED, BLUE);
			assertEquals(EffectActivity.class.getName(), next());
			Bitmap shot = SquareMakerApplication.getSwapBitmap();
			assertEquals(480, shot.getWidth());
			assertEquals(640, shot.getHeight());
			assertColor(RED, shot.getPixel(400, 320));
			assertColor(BLUE, shot.getPixel(80, 320));
			click(R.id.camera_switch);
		}
	}

	/** The smallest r+g+b on row y between x0 and x1. */
	private static int darkest(Bitmap bmp, int y, int x0, int x1) {
		// 765 is 3 * 255, the largest possible sum, so any pixel on the row lowers it.
		int min = 765;
		for (int x = x0; x < x1; x++) {
			int p = bmp.getPixel(x, y);
			min = Math.min(min, Color.red(p) + Color.green(p) + Color.blue(p));
		}
		return min;
	}

	@Test
	public void effectScreenEditsTheSquareSharesItAndAsksBeforeLeaving() throws Exception {
		open();
		SquareMakerApplication.setCurTimerSet(0);
		click(R.id.camera_shutter);
		// Front camera: the sensor's left (blue) ends at the bottom of the picture.
		frame(BLUE, YELLOW, true);
		// The effect screen is built from the intent the camera screen just started.
		final EffectActivity effect = Robolectric.buildActivity(EffectActivity.class,
				shadowOf(mActivity).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		final SizeView square = effect.findViewById(R.id.effectImageView);
		// The 480x640 shot fitted into a 400 square is 300 wide, spanning x 50 to 350, so x 20 is
		// in the white side area; yellow ends up on top and blue below.
		Bitmap shown = square.getSizeBitmap(400);
		assertColor(YELLOW, shown.getPixel(200, 100));
		assertColor(BLUE, shown.getPixel(200, 300));
		assertColor(Color.WHITE, shown.getPixel(20, 100));

		// Frosted glass fills the side areas from the picture itself: yellow reads as RED by its
		// strongest channel at the top, blue at the bottom.
		effect.findViewById(R.id.effect_frosted_glass_container).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap glass = square.getSizeBitmap(400);
		assertEquals(Color.RED, strongest(glass.getPixel(20, 100)));
		assertEquals(Color.BLUE, strongest(glass.getPixel(20, 300)));
		SeekBar slider = (SeekBar) ((ViewGroup) effect.findViewById(R.id.seekbarlayout)).getChildAt(0);
		// At blur 0 the side area just below the colour change at y 200 stays blue; at 100, once
		// stop-tracking is called by hand, yellow bleeds in and raises red by more than 40.
		slider.setProgress(0);
		assertColor(BLUE, square.getSizeBitmap(400).getPixel(20, 205));
		slider.setProgress(100);
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		int blurred = square.getSizeBitmap(400).getPixel(20, 205);
		assertTrue(Color.red(blurred) > Color.red(BLUE) + 40);

		// x 40 to 70 on row 100 crosses the picture's left edge at x 50; the shadow must darken
		// the darkest pixel there by more than 100.
		int before = darkest(square.getSizeBitmap(400), 100, 40, 70);
		effect.findViewById(R.id.effect_shadown_container).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(darkest(square.getSizeBitmap(400), 100, 40, 70) < before - 100);

		// Touching the straw pointer at half its width and a quarter of its height picks a colour,
		// and the side area at (20, 300) must turn yellow.
		effect.findViewById(R.id.effect_straw_container).performClick();
		View pointer = effect.findViewById(R.id.img_pointer);
		pointer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pointer.getWidth() / 2, pointer.getHeight() / 4, 0));
		pointer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pointer.getWidth() / 2, pointer.getHeight() / 4, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertColor(YELLOW, square.getSizeBitmap(400).getPixel(20, 300));

		// The original view is applied asynchronously, so the test waits for the white sides to
		// return; the picture must be back and the shadow gone (darkest sum above 450).
		effect.findViewById(R.id.effect_src_container).performClick();
		Pictures.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return square.getSizeBitmap(400).getPixel(20, 300) == Color.WHITE;
			}
		});
		assertColor(YELLOW, square.getSizeBitmap(400).getPixel(200, 100));
		assertTrue(darkest(square.getSizeBitmap(400), 100, 40, 70) > 450);

		// The share sheet's Save writes a JPEG into Pictures/SquareMaker in the background; the
		// saved path comes back through the application's save Uri and the toast.
		effect.findViewById(R.id.effect_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareDialog);
		share.findViewById(R.id.btn_share_save).performClick();
		Pictures.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SquareMakerApplication.getSaveUri() != null;
			}
		});
		File saved = new File(SquareMakerApplication.getSaveUri().toString());
		assertTrue(saved.getPath(), saved.getPath().endsWith(".jpg") && saved.getParent().endsWith("Pictures/SquareMaker"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_to) + saved.getPath(), ShadowToast.getTextOfLatestToast());
		Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(640, jpeg.getWidth());
		assertColor(YELLOW, jpeg.getPixel(320, 150));

		// Registering the package named by instagramPackage lets that share button send to it: the
		// intent targets that package and carries the saved file's Uri as EXTRA_STREAM.
		shadowOf(effect.getPackageManager()).installPackage(installed(OtherAppPackages.instagramPackage));
		share.findViewById(R.id.btn_share_instagram).performClick();
		Intent sent = shadowOf(effect).getNextStartedActivity();
		assertEquals(OtherAppPackages.instagramPackage, sent.getPackage());
		assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));

		// Back first asks for confirmation; only the positive button finishes the screen.
		effect.findViewById(R.id.effect_back).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertFalse(effect.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(effect.isFinishing());
	}

	@Test
	@Config(qualifiers = "w360dp-h400dp-xxhdpi")
	public void effectSquareFitsBetweenTheBarsOnAShortDenseScreen() {
		open();
		SquareMakerApplication.setCurTimerSet(0);
		shoot(RED, RED);
		EffectActivity effect = Robolectric.buildActivity(EffectActivity.class,
				shadowOf(mActivity).getNextStartedActivity()).setup().get();
		int space = effect.getResources().getDisplayMetrics().heightPixels;
		for (int bar : new int[] { R.id.effect_topbar, R.id.effects, R.id.ad_banner }) {
			space -= effect.findViewById(bar).getLayoutParams().height;
		}
		ViewGroup.LayoutParams square = effect.findViewById(R.id.effectImageView).getLayoutParams();
		assertTrue(square.height + " > " + space, square.height <= space);
		assertEquals(square.height, square.width);
	}

	@Test
	public void effectScreenKeepsTheSharedPictureWhenSwapRecyclingIsOff() {
		open();
		SquareMakerApplication.setCurTimerSet(0);
		// With swap recycling off, sharing and destroying the effect screen must leave the very
		// same bitmap alive in the application.
		SquareMakerApplication.setIsSwapRecycle(false);
		shoot(RED, RED);
		Bitmap shot = SquareMakerApplication.getSwapBitmap();
		ActivityController<EffectActivity> effect = Robolectric.buildActivity(EffectActivity.class,
				shadowOf(mActivity).getNextStartedActivity()).setup();
		effect.get().findViewById(R.id.effect_share).performClick();
		effect.pause().stop().destroy();
		assertFalse(shot.isRecycled());
		assertSame(shot, SquareMakerApplication.getSwapBitmap());
	}

	@Test
	public void backWhileShareSavesOpensNoShareSheet() throws Exception {
		open();
		SquareMakerApplication.setCurTimerSet(0);
		// Frame position 0 with a single shot leads to SaveShareActivity.
		chooseFrame(0);
		shoot(GREEN, GREEN);
		SquareMakerApplication.setSaveUri(null);
		SaveShareActivity saveShare = Robolectric.buildActivity(SaveShareActivity.class,
				shadowOf(mActivity).getNextStartedActivity()).setup().get();
		saveShare.findViewById(R.id.sharepicbtn).performClick();
		// Back arrives while the share save is still running: the save still completes, the screen
		// finishes and no share sheet is opened.
		saveShare.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Pictures.waitFor(() -> SquareMakerApplication.getSaveUri() != null);
		assertTrue(saveShare.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
	}

	private static PackageInfo installed(String name) {
		// Only the package name is set; that is all the shadow package manager needs to list the
		// package as installed.
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		return info;
	}

	@Test
	public void saveShareScreenSavesSharesDeletesAndReloads() throws Exception {
		open();
		SquareMakerApplication.setCurTimerSet(0);
		chooseFrame(0);
		shoot(GREEN, GREEN);
		ActivityController<SaveShareActivity> first = Robolectric.buildActivity(SaveShareActivity.class,
				shadowOf(mActivity).getNextStartedActivity()).setup();
		final SaveShareActivity saveShare = first.get();
		final ImageView image = saveShare.findViewById(R.id.imageView);
		Bitmap picture = SquareMakerApplication.getSwapBitmap();
		int colour = picture.getPixel(100, 100);
		// The save screen shows the swap bitmap object itself, not a copy.
		assertSame(picture, ((BitmapDrawable) image.getDrawable()).getBitmap());

		saveShare.findViewById(R.id.savepicbtn).performClick();
		Pictures.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SquareMakerApplication.getSaveUri() != null;
			}
		});
		File saved = new File(SquareMakerApplication.getSaveUri().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_to) + saved.getPath(), ShadowToast.getTextOfLatestToast());
		assertTrue(saved.getPath(), saved.getPath().endsWith(".jpg") && saved.getParent().endsWith("Pictures/SquareMaker"));
		FileInputStream in = new FileInputStream(saved);
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the file is a real JPEG.
		assertEquals(0xFF, in.read());
		assertEquals(0xD8, in.read());
		in.close();
		// A second save of the same picture writes nothing and reports the existing path.
		saveShare.findViewById(R.id.savepicbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.warning_has_saved) + " " + saved.getPath(), ShadowToast.getTextOfLatestToast());

		// With the shown bitmap dropped and recycled while paused, resume must reload it from the
		// saved file at 480 px with the same colour.
		first.pause();
		image.setImageBitmap(null);
		picture.recycle();
		first.resume();
		Bitmap reloaded = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(480, reloaded.getWidth());
		assertColor(colour, reloaded.getPixel(100, 100));

		// The camera screen is still alive, so a second shot opens a new save screen with a new
		// picture.
		shoot(BLUE, BLUE);
		SaveShareActivity second = Robolectric.buildActivity(SaveShareActivity.class,
				shadowOf(mActivity).getNextStartedActivity()).setup().get();
		Bitmap other = SquareMakerApplication.getSwapBitmap();
		second.findViewById(R.id.sharepicbtn).performClick();
		Pictures.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof ShareDialog;
			}
		});
		// Share saved the new picture first, to a file different from the earlier one, before
		// opening the sheet.
		File shared = new File(SquareMakerApplication.getSaveUri().toString());
		assertFalse(shared.equals(saved));
		assertTrue(shared.isFile());
		// the sheet's Save on the saved picture reports it and writes nothing more
		int files = shared.getParentFile().list().length;
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(second.getString(R.string.warning_has_saved) + " " + shared.getPath(), ShadowToast.getTextOfLatestToast());
		assertEquals(files, shared.getParentFile().list().length);

		// Delete finishes the screen, recycles the picture and clears the application's swap
		// bitmap.
		second.findViewById(R.id.delpicbtn).performClick();
		assertTrue(second.isFinishing());
		assertTrue(other.isRecycled());
		assertNull(SquareMakerApplication.getSwapBitmap());
	}
}
