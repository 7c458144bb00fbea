/*
 * Robolectric tests of the square photo editor, each opening it on a picture split into a red left
 * half and a blue right half, then judging every tool by single pixels of the square rendered at
 * 1200 px. A 1200x800 picture fitted into that square leaves white bands of 200 px above and
 * below, so points with y under 200 show the background and lower points show the picture. Clicks
 * and touches are followed by idling the main looper, and waitFor is used where the editor
 * finishes its work later. The share tests read the toast, the saved JPEG or the ACTION_SEND
 * intent the share dialog produces.
 */
package com.miribex.squaremaker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.miribex.squaremaker.Pictures;
import com.miribex.squaremaker.R;
import com.miribex.squaremaker.view.SizeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo square editor's tools, read from the pixels of the rendered square. */
@RunWith(RobolectricTestRunner.class)
public class SquareActivityTest {

	/**
	 * Set anew by open for each test, along with the two views the assertions read.
	 */
	SquareActivity mActivity;
	SizeView mSquare;
	ImageViewTouch mPic;

	/** Opens the editor as the photo picker does, on a w x h red|blue picture, and waits for it to show. */
	void start(int w, int h) throws Exception {
		File file = Pictures.twoHalves(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png"),
				w, h, Color.RED, Color.BLUE);
		open(Uri.fromFile(file));
		// The picture is loaded after setup returns, so the test waits until the zoom view
		// actually holds a bitmap.
		Pictures.waitFor(() -> mPic.getImageBitmap() != null);
	}

	void open(Uri uri) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareActivity.class)
				.putExtra("SelectPicturePath", uri);
		mActivity = Robolectric.buildActivity(SquareActivity.class, intent).setup().get();
		mSquare = (SizeView) mActivity.findViewById(R.id.squareImageView);
		// The picture view is looked up inside the square view, so it is the one this square
		// draws.
		mPic = (ImageViewTouch) mSquare.findViewById(R.id.img_pic);
	}

	void click(int id) {
		mActivity.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted, so its effect is in place before
		// the next assertion.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A pixel of the square as Share renders it (1200 px for the 1200x800 picture). */
	int px(int x, int y) {
		return mSquare.getSizeBitmap(1200).getPixel(x, y);
	}

	/** Red and blue mixed, as at the blurred or pixelated seam of the two halves. */
	static boolean mixed(int c) {
		// Requiring both channels between 0x30 and 0xd0 rules out pure red, pure blue and white,
		// since white has red 0xff.
		return Color.red(c) > 0x30 && Color.red(c) < 0xd0 && Color.blue(c) > 0x30 && Color.blue(c) < 0xd0;
	}

	/** A finger down and up at (x, y) of view, sent through the window. */
	void touch(View view, float x, float y) {
		int[] loc = new int[2];
		// MotionEvent coordinates are in window space, so the view's offset in the window is added
		// to the local point.
		view.getLocationInWindow(loc);
		long t = SystemClock.uptimeMillis();
		View root = mActivity.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, loc[0] + x, loc[1] + y, 0));
		// The same down time, with the up 50 ms later at the same point, makes a tap rather than a
		// drag.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, loc[0] + x, loc[1] + y, 0));
		idle();
	}

	/** Moves the slider in the toolbar to its left (0) or right (1) end, as a finger would. */
	void slide(int end) {
		FrameLayout toolbar = (FrameLayout) mActivity.findViewById(R.id.square_toolbar);
		SeekBar bar = (SeekBar) toolbar.getChildAt(0);
		// A tap at x 0 or width-1 on the middle line moves the bar to its end; the assertion
		// checks that progress became 0 or max.
		touch(bar, end == 0 ? 0 : bar.getWidth() - 1, bar.getHeight() / 2f);
		assertEquals(end * bar.getMax(), bar.getProgress());
	}

	View slider() {
		FrameLayout toolbar = (FrameLayout) mActivity.findViewById(R.id.square_toolbar);
		// Returns null when the toolbar holds no child, which is how a switched-off tool shows.
		return toolbar.getChildCount() > 0 ? toolbar.getChildAt(0) : null;
	}

	@Test
	public void loadShowsPictureFittedOnWhite() throws Exception {
		start(2400, 1600);
		// A 2400x1600 picture is loaded at half size, 1200x800.
		assertEquals(1200, mPic.getImageBitmap().getWidth());
		assertEquals(800, mPic.getImageBitmap().getHeight());

		// on screen the picture view (320 px, the screen's width) shows it 320x213 in the middle
		Bitmap screen = Bitmap.createBitmap(mPic.getWidth(), mPic.getHeight(), Bitmap.Config.ARGB_8888);
		mPic.draw(new Canvas(screen));
		assertEquals(320, screen.getHeight());
		// 0 is a fully transparent pixel: the view draws nothing above the picture, which starts
		// about 53 px down, since (320 - 213) / 2 = 53.
		assertEquals(0, screen.getPixel(160, 50));
		assertEquals(Color.RED, screen.getPixel(80, 110));
		assertEquals(Color.BLUE, screen.getPixel(240, 210));
		// rendered for Share: the same on white at 1200 px
		assertEquals(Color.WHITE, px(600, 100));
		assertEquals(Color.RED, px(300, 600));
		assertEquals(Color.BLUE, px(900, 600));
	}

	@Test
	public void fillCoversTheSquareAndFitBringsTheMarginsBack() throws Exception {
		start(1200, 800);
		ImageView icon = (ImageView) mActivity.findViewById(R.id.square_fill);
		click(R.id.square_fill_container);
		// getCreatedFromResId tells which drawable the icon holds after each click.
		assertEquals(R.drawable.btn_square_scale, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Filling scales the 800 px height to 1200, so the picture is 1800 wide and cropped at the
		// sides; red and blue then reach up to y 100 and down to the bottom-left corner.
		assertEquals(Color.RED, px(300, 100));
		assertEquals(Color.BLUE, px(900, 100));
		assertEquals(Color.RED, px(10, 1190));

		click(R.id.square_fill_container);
		assertEquals(R.drawable.btn_square_fill, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(Color.WHITE, px(300, 100));
		assertEquals(Color.RED, px(300, 600));
	}

	@Test
	public void frostedGlassBlursTheCentreCropBySlider() throws Exception {
		start(1200, 800);
		click(R.id.square_frosted_glass_container);
		// the 400 px centre crop, blur radius 55 * 20 / 100 = 11, drawn at 1200: a band of about 33 px
		assertEquals(Color.RED, px(100, 50));
		assertEquals(Color.BLUE, px(1100, 50));
		assertTrue(mixed(px(600, 50)));
		// x 540 is 60 px left of the seam, outside the band of about 33 px, so it stays pure red.
		assertEquals(Color.RED, px(540, 50));

		slide(1); // radius 55: the band widens
		// At radius 55, tripled on the 1200 px render, the band is about 165 px wide, so x 540 now
		// falls inside it.
		assertTrue(mixed(px(540, 50)));
		slide(0); // 0: no blur, a sharp seam
		assertEquals(Color.RED, px(590, 50));
		assertEquals(Color.BLUE, px(610, 50));

		click(R.id.square_frosted_glass_container);
		// Switching the tool off removes the slider, and the pixel at 590 keeps the unblurred
		// value from the last setting.
		assertNull(slider());
		assertEquals(Color.RED, px(590, 50));
	}

	@Test
	public void shadowToggles() throws Exception {
		start(1200, 800);
		assertEquals(Color.RED, px(5, 600));
		click(R.id.square_shadown_container);
		int c = px(5, 600);
		// The hex string is the failure message; equal red and blue below 0xf8 means a grey from
		// the shadow rather than the picture's red.
		assertTrue(Integer.toHexString(c), Color.red(c) == Color.blue(c) && Color.red(c) < 0xf8);
		// 30 px in, the picture is still red, so the shadow covers only the edge.
		assertEquals(Color.RED, px(30, 600));

		click(R.id.square_shadown_container);
		// The off state is awaited rather than asserted at once, and it passes only when the edge
		// pixel is plain red again.
		Pictures.waitFor(() -> px(5, 600) == Color.RED);
	}

	@Test
	public void eyedropperTakesTheColourUnderTheFinger() throws Exception {
		start(1200, 800);
		click(R.id.square_straw_container);
		touch(mSquare, 160, 10); // above the picture: nothing to pick
		// x 600, y 100 lies in the white band, so the band's colour shows what the eyedropper
		// picked.
		assertEquals(Color.WHITE, px(600, 100));
		// On the 320 px view the picture lies between y about 53 and 266, red for x under 160 and
		// blue above.
		touch(mSquare, 80, 160);
		assertEquals(Color.RED, px(600, 100));
		touch(mSquare, 240, 160);
		assertEquals(Color.BLUE, px(600, 100));

		click(R.id.square_straw_container);
		// With the tool off again, a touch in the red half leaves the last picked blue.
		touch(mSquare, 80, 160);
		assertEquals(Color.BLUE, px(600, 100));
	}

	@Test
	public void mosaicPixelatesTheCentreCropBySlider() throws Exception {
		start(1200, 800);
		click(R.id.square_mosaic_container);
		// cells of 4 on a 404 px crop: the seam's cell is half red, half blue, flat
		Pictures.waitFor(() -> mixed(px(600, 50)));
		// The 404 px crop makes 101 cells of 4; the middle one spans crop x 200 to 204, about 594
		// to 606 on the render, so 598 and 602 share one flat cell and 575 lies outside it in red.
		assertEquals(px(598, 50), px(602, 50));
		assertEquals(Color.RED, px(575, 50));

		slide(1); // cells of (10 + 1) * 2 = 22 on a 418 px crop
		Pictures.waitFor(() -> mixed(px(575, 50)));
		// 418 px at 22 makes 19 cells; the middle one spans crop x 198 to 220, about 568 to 632 on
		// the render, so 575 and 625 share it and 560 lies in the red cell before.
		assertEquals(px(575, 50), px(625, 50));
		assertEquals(Color.RED, px(560, 50));
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		start(1200, 800);
		// The back key is sent through dispatchKeyEvent as a hardware key would be, and the editor
		// answers with a prompt instead of finishing.
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mActivity.getString(R.string.exit_prompt_new), shadowOf(prompt).getMessage());
		// The negative button cancels, and the editor stays open.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(mActivity.isFinishing());

		// The on-screen back button brings up the same prompt, whose positive button closes the
		// editor.
		click(R.id.square_back);
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void shareAndMosaicWithoutAPicture() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "not-a-picture.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Text bytes under a .png name cannot be decoded, so the editor ends up with no
			// bitmap.
			out.write("text".getBytes());
		}
		open(Uri.fromFile(file));
		// With no bitmap ever appearing to wait for, a fixed pause lets the load attempt end
		// before the looper is idled.
		Thread.sleep(200);
		idle();
		click(R.id.square_share);
		assertEquals("Bitmap is null", ShadowToast.getTextOfLatestToast());

		// no picture to crop: the slider's progress dialog closes again
		click(R.id.square_mosaic_container);
		slide(1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Share: renders the square and opens the share dialog. */
	Dialog share() {
		click(R.id.square_share);
		return ShadowDialog.getLatestDialog();
	}

	void press(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Registering the package with the shadow package manager is what makes the editor treat
		// that app as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The image an ACTION_SEND intent to packageName carries. */
	Bitmap sent(String packageName) {
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals(packageName, intent.getPackage());
		Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream Uri is a file Uri, so its path can be decoded straight from disk.
		return BitmapFactory.decodeFile(uri.getPath());
	}

	static boolean near(int expected, int c) {
		// Allowing each channel to differ by up to 15 absorbs JPEG compression, which does not
		// keep pure red, blue or white exact.
		return Math.abs(Color.red(expected) - Color.red(c)) < 16 && Math.abs(Color.green(expected) - Color.green(c)) < 16
				&& Math.abs(Color.blue(expected) - Color.blue(c)) < 16;
	}

	String savedPath() throws Exception {
		String prefix = mActivity.getString(R.string.share_to);
		Pictures.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith(prefix));
		// The toast reads the share_to text followed by the file path, so everything after the
		// prefix is the path.
		String path = ShadowToast.getTextOfLatestToast().substring(prefix.length());
		// Resetting the toasts makes a later call wait for a new save message rather than match
		// this one.
		ShadowToast.reset();
		return path;
	}

	@Test
	public void saveWritesAJpegOnceUntilSomethingChanges() throws Exception {
		start(1200, 800);
		Dialog dialog = share();
		press(dialog, R.id.btn_share_save);
		File first = new File(savedPath());
		// Saved pictures go to a SquareMaker folder inside the public Pictures directory.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareMaker");
		assertEquals(folder, first.getParentFile());
		Bitmap jpeg = BitmapFactory.decodeFile(first.getPath());
		assertEquals(1200, jpeg.getWidth());
		assertEquals(1200, jpeg.getHeight());
		assertTrue(near(Color.WHITE, jpeg.getPixel(600, 100)));
		assertTrue(near(Color.RED, jpeg.getPixel(300, 600)));
		assertTrue(near(Color.BLUE, jpeg.getPixel(900, 600)));

		// A second save with nothing changed writes no file and names the earlier one instead.
		press(dialog, R.id.btn_share_save);
		assertEquals(mActivity.getString(R.string.warning_has_saved) + " " + first.getPath(),
				ShadowToast.getTextOfLatestToast());
		assertEquals(1, folder.list().length);

		// An edit, here the shadow, makes the next save write a new file, so the folder then holds
		// two.
		click(R.id.square_shadown_container);
		press(share(), R.id.btn_share_save);
		assertNotEquals(first.getPath(), savedPath());
		assertEquals(2, folder.list().length);
	}

	@Test
	public void shareButtonsSendTheSquareToTheirApps() throws Exception {
		// Both target packages are installed first; without them the buttons only warn, as a later
		// test shows.
		install("com.instagram.android");
		install("com.facebook.katana");
		start(1200, 800);
		Dialog dialog = share();
		press(dialog, R.id.btn_share_instagram);
		Bitmap image = sent("com.instagram.android");
		assertEquals(1200, image.getWidth());
		assertTrue(near(Color.RED, image.getPixel(300, 600)));
		press(dialog, R.id.btn_share_facebook);
		assertEquals(1200, sent("com.facebook.katana").getHeight());

		press(dialog, R.id.btn_share_more);
		// With no package set, the send intent is left for the system to offer to any app.
		Intent more = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, more.getAction());
		assertNull(more.getPackage());
		assertEquals("SquareMaker", more.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("#SquareMaker", more.getStringExtra(Intent.EXTRA_TEXT));

		// once saved and unchanged, the saved file itself is shared
		press(dialog, R.id.btn_share_save);
		String path = savedPath();
		press(dialog, R.id.btn_share_instagram);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		// The intent carries the saved file's Uri rather than a new render.
		assertEquals(Uri.fromFile(new File(path)), intent.getParcelableExtra(Intent.EXTRA_STREAM));

		press(dialog, R.id.btn_share_next);
		// The next button closes the share dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void anAppThatIsNotInstalledGetsAWarning() throws Exception {
		start(1200, 800);
		Dialog dialog = share();
		press(dialog, R.id.btn_share_instagram);
		assertEquals(mActivity.getString(R.string.warning_no_installed), ShadowToast.getTextOfLatestToast());
		// Nothing is started when the target package is missing.
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void inChineseTheButtonsGoToWeiboAndQq() throws Exception {
		Locale locale = Locale.getDefault();
		// The default Locale is static and shared by the whole JVM, so it is set back in finally
		// for the tests that follow.
		Locale.setDefault(Locale.CHINA);
		try {
			install("com.sina.weibo");
			install("com.tencent.mobileqq");
			start(1200, 800);
			Dialog dialog = share();
			// In this locale the btn_share_facebook button sends to the first of the two installed
			// packages and btn_share_instagram to the second.
			press(dialog, R.id.btn_share_facebook);
			sent("com.sina.weibo");
			press(dialog, R.id.btn_share_instagram);
			sent("com.tencent.mobileqq");
		} finally {
			Locale.setDefault(locale);
		}
	}
}
