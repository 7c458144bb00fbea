package com.miribex.squaremaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miribex.lib.filter.gpu.GPUFilterType;
import com.miribex.lib.resource.widget.WBHorizontalListView;
import com.miribex.squaremaker.Border.BorderInfo;
import com.miribex.squaremaker.R;
import com.miribex.squaremaker.application.SquareMakerApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera screen, from the home screen's camera cell, fed solid-colour NV21 preview frames. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	private static final int RED = Color.rgb(230, 30, 40);
	private static final int GREEN = Color.rgb(40, 200, 60);
	private static final int BLUE = Color.rgb(30, 60, 220);
	private static final int YELLOW = Color.rgb(240, 220, 30);

	private CameraActivity mActivity;

	@Before
	public void setUp() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		SquareMakerApplication.setFontCamera(true);
		SquareMakerApplication.setSwapBitmap(null);
	}

	/** Clicks the home screen's camera cell, starts what it asks for and gives it its surface. */
	private CameraActivity open() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_r3_c2).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
		mActivity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		SurfaceView preview = mActivity.findViewById(R.id.camera_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return mActivity;
	}

	private Camera camera() {
		return ReflectionHelpers.getField(mActivity, "mCamera");
	}

	private void click(int id) {
		mActivity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the camera a preview frame whose top half (as the sensor sees it) is top, the rest bottom. */
	private void frame(int top, int bottom) {
		Camera.Size size = camera().getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		byte[] data = new byte[w * h * 3 / 2];
		for (int j = 0; j < h; j++) {
			int c = j < h / 2 ? top : bottom;
			int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
			int y = (int) Math.round(16 + 0.257 * r + 0.504 * g + 0.098 * b);
			int u = (int) Math.round(128 - 0.148 * r - 0.291 * g + 0.439 * b);
			int v = (int) Math.round(128 + 0.439 * r - 0.368 * g - 0.071 * b);
			for (int i = 0; i < w; i++) {
				data[j * w + i] = (byte) y;
				if ((j & 1) == 0 && (i & 1) == 0) {
					data[w * h + j / 2 * w + i] = (byte) v;
					data[w * h + j / 2 * w + i + 1] = (byte) u;
				}
			}
		}
		shadowOf(camera()).invokePreviewCallback(data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void shoot(int top, int bottom) {
		click(R.id.camera_shutter);
		frame(top, bottom);
	}

	private String message() {
		ViewGroup message = mActivity.findViewById(R.id.camera_message);
		return message.getChildCount() == 0 ? null : ((TextView) message.getChildAt(0)).getText().toString();
	}

	private String next() {
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private void chooseFrame(int position) {
		click(R.id.camera_frame);
		WBHorizontalListView list = mActivity.findViewById(R.id.itemList);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static void assertColor(int expected, int actual) {
		String msg = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
		assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) <= 4);
		assertTrue(msg, Math.abs(Color.green(expected) - Color.green(actual)) <= 4);
		assertTrue(msg, Math.abs(Color.blue(expected) - Color.blue(actual)) <= 4);
		assertEquals(msg, 255, Color.alpha(actual));
	}

	/** Color.RED, GREEN or BLUE: the strongest channel of p. */
	private static int strongest(int p) {
		int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
		return r > g && r > b ? Color.RED : g > b ? Color.GREEN : Color.BLUE;
	}

	@Test
	public void opensPreviewsAndSwitchesCameras() {
		open();
		Camera front = camera();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(front).isPreviewing());
		assertEquals(90, shadowOf(front).getDisplayOrientation());

		click(R.id.camera_switch);
		assertFalse(SquareMakerApplication.isFontCamera());
		assertTrue(shadowOf(front).isReleased());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera()).isPreviewing());
		assertEquals(90, shadowOf(camera()).getDisplayOrientation());
	}

	@Test
	public void timerThreeShootsAfterTheCountdownAndOffAtOnce() {
		open();
		assertEquals(3, SquareMakerApplication.getCurTimerSet());
		click(R.id.camera_shutter);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.camera_count_down).getVisibility());
		frame(RED, RED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		frame(RED, RED);
		assertNull(SquareMakerApplication.getSwapBitmap());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		frame(RED, RED);
		assertNotNull(SquareMakerApplication.getSwapBitmap());
		assertEquals(EffectActivity.class.getName(), next());

		SquareMakerApplication.setSwapBitmap(null);
		click(R.id.camera_timer);
		click(R.id.camera_timer);
		assertEquals("Timer off", message());
		shoot(RED, RED);
		assertNotNull(SquareMakerApplication.getSwapBitmap());
	}

	@Test
	public void timerCyclesOffOneThreeFive() {
		open();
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
		SquareMakerApplication.setCurTimerSet(0);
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
		assertEquals(SaveShareActivity.class.getName(), next());
		Bitmap square = SquareMakerApplication.getSwapBitmap();
		assertEquals(480, square.getWidth());
		assertEquals(480, square.getHeight());

		InputStream in = mActivity.getAssets().open("frame/frame_06.png");
		int frame = BitmapFactory.decodeStream(in).getPixel(32, 32);
		in.close();
		float a = 220 / 255f;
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
		chooseFrame(2);
		assertEquals(BorderInfo.BorderType.TWO_VERTICAL, SquareMakerApplication.getCurFrameBorderType());
		shoot(RED, RED);
		assertEquals("Shot 1 of 2", message());
		shoot(BLUE, BLUE);
		assertEquals(SaveShareActivity.class.getName(), next());
		Bitmap two = SquareMakerApplication.getSwapBitmap();
		assertEquals(Color.RED, strongest(two.getPixel(240, 100)));
		assertEquals(Color.BLUE, strongest(two.getPixel(240, 380)));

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
		int expected = Color.rgb(255 - Color.red(RED), 255 - Color.green(RED), 255 - Color.blue(RED));
		assertColor(expected, SquareMakerApplication.getSwapBitmap().getPixel(240, 320));
	}

	@Test
	public void noFrameOneShotTurnedUprightGoesToEffect() {
		open();
		SquareMakerApplication.setCurTimerSet(0);
		// Front camera (270, mirrored) and back camera (90): the sensor's top lands on the right.
		for (int i = 0; i < 2; i++) {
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
}
