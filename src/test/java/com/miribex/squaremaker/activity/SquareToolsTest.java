/*
 * Robolectric tests drive SquareActivity's tool buttons on a generated picture that is red on its
 * left half and blue on its right, then check pixels of the rendered 200 px square, the text layer
 * or the share result. Every test starts through start(), which writes the picture, launches the
 * editor with it and waits until the image view holds a bitmap. Taps go through a click helper
 * that idles the main looper, so work posted by a tap has run before pixels are read. Steps that
 * finish later, such as picking a frame, accepting an adjustment or resetting to the original, are
 * awaited with Pictures.waitFor, either on SizeView's dst field changing or on the adjust holder
 * emptying.
 */
package com.miribex.squaremaker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.miribex.squaremaker.Pictures;
import com.miribex.lib.resource.WBImageRes;
import com.miribex.squaremaker.R;
import com.miribex.squaremaker.view.OnFinishedProcessListener;
import com.miribex.squaremaker.view.SizeView;
import com.miribex.squaremaker.widget.SquareAdjustView;
import com.miribex.squaremaker.widget.SquareBorderBarView;
import com.miribex.squaremaker.widget.SquareEditBarView;
import com.miribex.squaremaker.widget.label.OnlineISInstaTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor tools, run from SquareActivity with a real picture loaded. */
@RunWith(RobolectricTestRunner.class)
public class SquareToolsTest {

	private static final int RED = Color.RED;
	private static final int BLUE = Color.BLUE;
	private static final int WHITE = Color.WHITE;

	/** Opens the editor on a w x h picture, red left half, blue right half. */
	private SquareActivity start(int w, int h) throws Exception {
		// The picture is always written to in.png in the app's cache folder, so each start
		// overwrites the previous test's file.
		File png = Pictures.twoHalves(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png"),
				w, h, RED, BLUE);
		// The editor finds its picture in the "SelectPicturePath" extra, passed as a file Uri
		// rather than a plain path.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareActivity.class)
				.putExtra("SelectPicturePath", Uri.fromFile(png));
		// setup() takes the activity through create, start and resume, so its views exist and are
		// laid out before the test reads them.
		SquareActivity a = Robolectric.buildActivity(SquareActivity.class, intent).setup().get();
		final ImageViewTouch pic = (ImageViewTouch) a.findViewById(R.id.img_pic);
		// Without this wait a test could read the views before img_pic has a bitmap, and every
		// pixel check would then see an empty square.
		Pictures.waitFor(() -> pic.getImageBitmap() != null);
		return a;
	}

	/** The rendered square, 200 px a side. */
	private static Bitmap square(SquareActivity a) {
		// Each render is 200 px a side, so every coordinate in the assertions lies in 0..199. For
		// a 200x100 picture the fitted image covers rows 50..150.
		return view(a).getSizeBitmap(200);
	}

	private static SizeView view(SquareActivity a) {
		return (SizeView) a.findViewById(R.id.squareImageView);
	}

	private static FrameLayout toolbar(SquareActivity a) {
		return (FrameLayout) a.findViewById(R.id.square_toolbar);
	}

	/**
	 * Idling the main looper runs whatever the click posted, so the next render already reflects
	 * the tap.
	 */
	private static void click(SquareActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Both colours are compared as hex strings, so a failure prints readable ARGB values with the
	 * pixel's position.
	 */
	private static void assertPixel(int expected, Bitmap bmp, int x, int y) {
		assertEquals("pixel " + x + "," + y, Integer.toHexString(expected), Integer.toHexString(bmp.getPixel(x, y)));
	}

	// ---- Edit ----

	@Test
	public void editBarZoomsRotatesMirrorsAndResets() throws Exception {
		// 200x100 fits the square as y 50..150 of the 200 px output, white above and below
		SquareActivity a = start(200, 100);
		// The edit button puts a SquareEditBarView as the toolbar's first child. Its item buttons
		// are looked up from the activity below.
		click(a, R.id.square_edit_container);
		assertTrue(toolbar(a).getChildAt(0) instanceof SquareEditBarView);

		// One zoom-in step enlarges the picture enough for red to reach row 47, which is white at
		// the starting scale, where the picture begins at row 50.
		click(a, R.id.item_zoom);
		assertPixel(RED, square(a), 10, 47);
		click(a, R.id.item_narrow);
		click(a, R.id.item_narrow);
		// After one step in and two steps out, the picture is narrower than the square: column 5
		// is white margin and column 15 is already red.
		Bitmap out = square(a);
		assertPixel(WHITE, out, 5, 100);
		assertPixel(RED, out, 15, 100);

		// Each transform is preceded by a reset to the original, so every rotation and mirror is
		// checked from the unturned picture.
		click(a, R.id.item_orignial);
		click(a, R.id.item_right90);
		// After a right turn the red left half is on top and blue is at the bottom. The 200x100
		// picture is now 100 wide, so column 10 is white.
		out = square(a);
		assertPixel(RED, out, 100, 10);
		assertPixel(BLUE, out, 100, 190);
		assertPixel(WHITE, out, 10, 100);
		click(a, R.id.item_mirrorV);
		// A vertical mirror of the turned picture swaps top and bottom.
		out = square(a);
		assertPixel(BLUE, out, 100, 10);
		assertPixel(RED, out, 100, 190);

		click(a, R.id.item_orignial);
		click(a, R.id.item_left90);
		// A left turn puts the blue half on top, the opposite of the right turn.
		out = square(a);
		assertPixel(BLUE, out, 100, 10);
		assertPixel(RED, out, 100, 190);

		click(a, R.id.item_orignial);
		click(a, R.id.item_mirrorH);
		// A horizontal mirror swaps the halves left to right. Row 40 stays white because the
		// picture still spans rows 50..150.
		out = square(a);
		assertPixel(BLUE, out, 10, 100);
		assertPixel(RED, out, 190, 100);
		assertPixel(WHITE, out, 10, 40);

		// Tapping the edit button again closes the bar and leaves the toolbar empty.
		click(a, R.id.square_edit_container);
		assertEquals(0, toolbar(a).getChildCount());
	}

	@Test
	public void zoomStepsRetraceToTheStartingScale() throws Exception {
		SquareActivity a = start(200, 100);
		// This is the reference render at the starting scale, taken before any step.
		Bitmap before = square(a);
		click(a, R.id.square_edit_container);
		// out, out, in, in: 0.81 -> 0.9 -> 1; then in, in, out, out: 1.21 -> 1.1 -> 1
		int[] steps = { R.id.item_narrow, R.id.item_narrow, R.id.item_zoom, R.id.item_zoom,
				R.id.item_zoom, R.id.item_zoom, R.id.item_narrow, R.id.item_narrow };
		for (int id : steps) {
			click(a, id);
		}
		Bitmap after = square(a);
		// Column 3 is sampled on every third row from 40 to 160. This crosses the picture's top
		// and bottom edges at 50 and 150, so any scale left over from the eight steps would move
		// where white turns to red.
		for (int y = 40; y < 160; y += 3) {
			assertEquals("row " + y, before.getPixel(3, y), after.getPixel(3, y));
		}
		// one more step in from the start zooms in again
		click(a, R.id.item_zoom);
		// The same check as in the edit test shows that one step in from the restored scale
		// behaves like a first step.
		assertPixel(RED, square(a), 10, 47);
	}

	// ---- Frame ----

	@Test
	public void frameDrawsTheBorderAtItsOffsetsAndB00LeavesThePicture() throws Exception {
		// A square picture fills the whole output, so any non-picture pixel in the result belongs
		// to the frame.
		SquareActivity a = start(200, 200);
		Bitmap plain = square(a);
		click(a, R.id.square_frame_container);
		SquareBorderBarView bar = (SquareBorderBarView) toolbar(a).getChildAt(0);
		AdapterView<?> list = (AdapterView<?>) bar.findViewById(R.id.horizontalListView22);
		// The frame list holds 11 entries. Position 0 is the one that leaves the picture
		// unchanged, checked at the end.
		assertEquals(11, list.getAdapter().getCount());

		// b08: bands 80 left/right and 70 top/bottom, at the picture's own size (200 px here)
		pick(a, list, 8);
		// With 80 px side bands on a 200 px output, the picture spans columns 80..120 and rows
		// 70..130. Pixels 2 px inside each edge are picture colours, and pixels 2 px outside are
		// frame colours.
		Bitmap out = square(a);
		// The expected band colour is the first pixel of the frame's own left edge image, read
		// from the assets.
		assertPixel(edgeColour("border/border08/l.png"), out, 78, 100);
		assertPixel(RED, out, 82, 100);
		assertPixel(BLUE, out, 118, 100);
		assertPixel(edgeColour("border/border08/r.png"), out, 122, 100);
		assertNotEquals(RED, out.getPixel(90, 68));
		assertPixel(RED, out, 90, 72);
		assertPixel(RED, out, 90, 128);
		assertNotEquals(RED, out.getPixel(90, 132));

		pick(a, list, 0);
		// sameAs compares pixel content, so picking position 0 must reproduce the unframed render
		// exactly.
		assertTrue(plain.sameAs(square(a)));
	}

	@Test
	public void aFrameThatFailsReportsOnTheMainThread() throws Exception {
		SquareActivity a = start(200, 200);
		// This resource has only a name and nothing else set, which makes setBorder fail and call
		// postException.
		WBImageRes notABorder = new WBImageRes();
		notABorder.setName("plain");
		// The one-element array lets the anonymous listener record the thread it ran on.
		final Thread[] reported = new Thread[1];
		view(a).setBorder(notABorder, new OnFinishedProcessListener() {
			@Override
			public void postFinished() {
			}

			@Override
			public void postException(String errStr) {
				reported[0] = Thread.currentThread();
			}
		});
		Pictures.waitFor(() -> reported[0] != null);
		// The failure callback must arrive on the main looper's thread, even though the test only
		// waits for it.
		assertSame(Looper.getMainLooper().getThread(), reported[0]);
	}

	private static void pick(SquareActivity a, AdapterView<?> list, int pos) throws Exception {
		final SizeView v = view(a);
		// The current dst is captured before the click. The framed result arrives later, so the
		// wait ends only once dst is a different, non-null bitmap.
		final Bitmap old = v.dst;
		// The item is clicked with no view, and its position doubles as its id.
		list.performItemClick(null, pos, pos);
		Pictures.waitFor(() -> v.dst != old && v.dst != null);
	}

	private static int edgeColour(String asset) throws Exception {
		// try-with-resources closes the asset stream after its top-left pixel has been decoded.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
			return BitmapFactory.decodeStream(in).getPixel(0, 0);
		}
	}

	// ---- Text ----

	@Test
	public void textIsTypedShownAndDrawnOverTheSharedResult() throws Exception {
		SquareActivity a = start(200, 200);
		OnlineISInstaTextView text = (OnlineISInstaTextView) a.findViewById(R.id.square_instatextview);
		// No text has been entered yet, so there is no text layer.
		assertNull(text.getResultBitmap());

		click(a, R.id.square_text_container);
		// The text tool opens an AlertDialog. findEdit then searches its window's view tree for
		// the input field.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		EditText edit = findEdit(dialog.getWindow().getDecorView());
		edit.setText("HELLO");
		// The positive button confirms the text, and idling the looper lets the layer be drawn
		// before it is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap layer = text.getResultBitmap();
		// The text layer is a square with the same side as the picture view's width.
		int side = a.findViewById(R.id.img_pic).getWidth();
		assertEquals(side, layer.getWidth());
		assertEquals(side, layer.getHeight());
		assertTrue(count(layer, 0, 0, side, side, Color.WHITE) > 0);
		// on screen the text is drawn inside the picture's square
		Bitmap screen = Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888);
		text.draw(new android.graphics.Canvas(screen));
		int[] pic = new int[2];
		int[] at = new int[2];
		a.findViewById(R.id.img_pic).getLocationOnScreen(pic);
		text.getLocationOnScreen(at);
		// top is the picture's row inside the text view, taken from the difference of their screen
		// positions. For example, a picture at screen y 150 and a text view at y 100 give top 50.
		int top = pic[1] - at[1];
		assertTrue(count(screen, 0, top, side, top + side, Color.WHITE) > 0);
		// No white appears in the strip above the picture's square or in the strip below it, so
		// the text stays inside the picture on screen.
		assertEquals(0, count(screen, 0, 0, screen.getWidth(), top, Color.WHITE));
		assertEquals(0, count(screen, 0, top + side, screen.getWidth(), screen.getHeight(), Color.WHITE));

		click(a, R.id.square_share);
		Bitmap result = a.saveShareGetResultBitmap();
		// half is half the result's width. The checked box is the left half, between half/2 from
		// the top and half/2 from the bottom, which is over the red half and away from the edges.
		int half = result.getWidth() / 2;
		// white letters over the red half, nowhere near the top edge
		assertTrue(count(result, 0, half / 2, half, result.getHeight() - half / 2, Color.WHITE) > 0);
		assertEquals(0, count(result, 0, 0, result.getWidth(), 10, Color.WHITE));
	}

	/**
	 * Searches depth first in child order and returns the first EditText found, or null when the
	 * tree has none.
	 */
	private static EditText findEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Counts pixels exactly equal to colour, alpha included, in the half-open box [x0,x1) x
	 * [y0,y1). An empty box, where x1 <= x0 or y1 <= y0, gives 0.
	 */
	private static int count(Bitmap bmp, int x0, int y0, int x1, int y1, int colour) {
		int n = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				if (bmp.getPixel(x, y) == colour) {
					n++;
				}
			}
		}
		return n;
	}

	// ---- Original ----

	@Test
	public void originalClearsShadowMosaicStrawMatrixAndBackground() throws Exception {
		SquareActivity a = start(200, 100);
		Bitmap plain = square(a);
		final SizeView v = view(a);

		// Shadow, mosaic, straw mode and a right turn are all applied, so the reset below must
		// undo each one.
		click(a, R.id.square_shadown_container);
		click(a, R.id.square_mosaic_container);
		// The mosaic background is produced later, so the test waits until backgroundDrawable is
		// no longer a plain ColorDrawable.
		Pictures.waitFor(() -> !(v.backgroundDrawable instanceof android.graphics.drawable.ColorDrawable));
		click(a, R.id.square_straw_container);
		assertTrue(a.isStrawing);
		click(a, R.id.square_edit_container);
		click(a, R.id.item_right90);
		assertFalse(plain.sameAs(square(a)));

		// Resetting to the original builds a new dst, so the test waits for it to replace the
		// current one.
		final Bitmap old = v.dst;
		click(a, R.id.square_src_container);
		Pictures.waitFor(() -> v.dst != old);
		assertFalse(a.isStrawing);
		// After the reset, straw mode is off and the render matches the first one pixel for pixel.
		assertTrue(plain.sameAs(square(a)));
	}

	// ---- Basic ----

	@Test
	public void basicSubMenuRunsBlurShadowAndStraw() throws Exception {
		SquareActivity a = start(200, 200);
		// The basic button opens a submenu holding the shadow, straw and frosted glass entries.
		click(a, R.id.square_basic_container);
		View menu = toolbar(a).getChildAt(0);
		assertNotNull(menu.findViewById(R.id.square_shadown));

		menu.findViewById(R.id.square_shadown).performClick();
		// the picture now sits 15 px inside its dark shadow
		Bitmap out = square(a);
		// The pixel at column 10 must be a darker neutral grey, with red equal to green and red
		// below 200. Column 16 is already the picture.
		int shade = out.getPixel(10, 100);
		assertTrue(Color.red(shade) < 200 && Color.red(shade) == Color.green(shade));
		assertPixel(RED, out, 16, 100);

		// The submenu is opened again before each entry is tapped.
		click(a, R.id.square_basic_container);
		toolbar(a).getChildAt(0).findViewById(R.id.square_straw).performClick();
		assertTrue(a.isStrawing);

		click(a, R.id.square_basic_container);
		// Frosted glass replaces the toolbar content with a SeekBar and ends straw mode.
		toolbar(a).getChildAt(0).findViewById(R.id.square_frosted_glass).performClick();
		assertTrue(toolbar(a).getChildAt(0) instanceof SeekBar);
		assertFalse(a.isStrawing);
		// blurred picture as background: the corner shows blurred red, not white
		out = square(a);
		assertNotEquals(WHITE, out.getPixel(0, 0));
	}

	// ---- Adjust ----

	@Test
	public void adjustOkTakesTheFilteredPicture() throws Exception {
		SquareActivity a = start(200, 200);
		click(a, R.id.square_adjust_container);
		// The adjust tool shows the holder with a SquareAdjustView as its child. The preview is an
		// ImageView inside it.
		FrameLayout holder = (FrameLayout) a.findViewById(R.id.square_adjust_view);
		assertEquals(View.VISIBLE, holder.getVisibility());
		SquareAdjustView adjust = (SquareAdjustView) holder.getChildAt(0);
		ImageView preview = (ImageView) adjust.findViewById(R.id.square_adjust_gpuimageview);

		// brightness (the first mode) to 80: +0.3
		((SeekBar) adjust.findViewById(R.id.square_adjust_seekBarAdjust)).setProgress(80);
		Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		// Brightness +0.3 adds 0.3 × 255 = 76.5 to each channel and clamps at 255. So red 255,0,0
		// becomes 255,76,76, with the rounding left to assertNear.
		assertNear(Color.rgb(255, 76, 76), shown.getPixel(10, 10));

		// Accept applies the filter and empties the holder later, so the test waits for that
		// before rendering.
		click(adjust, R.id.square_adjust_Accept);
		Pictures.waitFor(() -> holder.getChildCount() == 0);
		Bitmap out = square(a);
		assertNear(Color.rgb(255, 76, 76), out.getPixel(10, 100));
		// The blue half is lifted the same way, to 76,76,255.
		assertNear(Color.rgb(76, 76, 255), out.getPixel(190, 100));
	}

	@Test
	public void adjustPreviewFollowsTheTemperatureAndVignetteSliders() throws Exception {
		SquareActivity a = start(200, 200);
		FrameLayout holder = (FrameLayout) a.findViewById(R.id.square_adjust_view);
		click(a, R.id.square_adjust_container);
		SquareAdjustView adjust = (SquareAdjustView) holder.getChildAt(0);
		// The mode buttons are the children of the first child of bottomImageLayout. The tests use
		// index 2 for saturation, 4 for temperature and 6 for vignette.
		ViewGroup row = (ViewGroup) ((ViewGroup) adjust.findViewById(R.id.bottomImageLayout)).getChildAt(0);
		SeekBar slider = (SeekBar) adjust.findViewById(R.id.square_adjust_seekBarAdjust);
		ImageView preview = (ImageView) adjust.findViewById(R.id.square_adjust_gpuimageview);

		// saturation to 0, then vignette (also 0): its first change is the move to 100
		row.getChildAt(2).performClick();
		slider.setProgress(0);
		row.getChildAt(6).performClick();
		slider.setProgress(100);
		Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		// With the vignette at 100, the corner pixel's red falls below half of the red near the
		// middle of the red half.
		assertTrue(Color.red(shown.getPixel(5, 5)) < Color.red(shown.getPixel(50, 100)) / 2);
		// Cancelling closes the panel, so it is opened again for the temperature check.
		click(adjust, R.id.square_adjust_Cancel);

		// temperature to 100: the preview shows what OK renders
		click(a, R.id.square_adjust_container);
		adjust = (SquareAdjustView) holder.getChildAt(0);
		row = (ViewGroup) ((ViewGroup) adjust.findViewById(R.id.bottomImageLayout)).getChildAt(0);
		row.getChildAt(4).performClick();
		((SeekBar) adjust.findViewById(R.id.square_adjust_seekBarAdjust)).setProgress(100);
		preview = (ImageView) adjust.findViewById(R.id.square_adjust_gpuimageview);
		int warm = ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(190, 10);
		click(adjust, R.id.square_adjust_Accept);
		Pictures.waitFor(() -> holder.getChildCount() == 0);
		// Each half is a single colour, so the preview's pixel at row 10 can be compared with the
		// output's pixel at row 100 in the same column.
		assertNear(square(a).getPixel(190, 100), warm);
	}

	@Test
	public void adjustCancelAndNeutralOkKeepThePicture() throws Exception {
		SquareActivity a = start(200, 200);
		// assertSame needs the very same result object. Cancel and a neutral OK must keep the
		// bitmap instance, not just equal pixels.
		Bitmap src = a.saveShareGetResultBitmap();
		FrameLayout holder = (FrameLayout) a.findViewById(R.id.square_adjust_view);

		// moved, then cancelled
		click(a, R.id.square_adjust_container);
		SquareAdjustView adjust = (SquareAdjustView) holder.getChildAt(0);
		((SeekBar) adjust.findViewById(R.id.square_adjust_seekBarAdjust)).setProgress(90);
		click(adjust, R.id.square_adjust_Cancel);
		assertEquals(0, holder.getChildCount());
		assertSame(src, a.saveShareGetResultBitmap());

		// saturation moved to 0 (grey preview), then back to its neutral 50: OK changes nothing
		click(a, R.id.square_adjust_container);
		adjust = (SquareAdjustView) holder.getChildAt(0);
		ViewGroup row = (ViewGroup) ((ViewGroup) adjust.findViewById(R.id.bottomImageLayout)).getChildAt(0);
		row.getChildAt(2).performClick();
		SeekBar slider = (SeekBar) adjust.findViewById(R.id.square_adjust_seekBarAdjust);
		slider.setProgress(0);
		ImageView preview = (ImageView) adjust.findViewById(R.id.square_adjust_gpuimageview);
		// With saturation 0 the preview is grey, so all three channels of the sampled pixel are
		// equal.
		int grey = ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(10, 10);
		assertEquals(Color.red(grey), Color.green(grey));
		assertEquals(Color.green(grey), Color.blue(grey));
		// Returning the slider to its neutral 50 must make OK leave the picture untouched.
		slider.setProgress(50);
		click(adjust, R.id.square_adjust_Accept);
		Pictures.waitFor(() -> holder.getChildCount() == 0);
		assertSame(src, a.saveShareGetResultBitmap());
		assertPixel(RED, square(a), 10, 100);
	}

	/** Colour maths may round either way on another CPU. */
	private static void assertNear(int expected, int actual) {
		String msg = Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual);
		// Each channel may differ by at most 2 from the expected value.
		assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) <= 2);
		assertTrue(msg, Math.abs(Color.green(expected) - Color.green(actual)) <= 2);
		assertTrue(msg, Math.abs(Color.blue(expected) - Color.blue(actual)) <= 2);
	}

	/**
	 * Takes a root view so that buttons inside the adjust panel can be clicked. It idles 100 ms of
	 * looper time, so delayed posts due in that window run too.
	 */
	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
