/*
 * Tests the background tools of the square editor: the colour bar with its built-in groups, groups
 * built from material saved under files/material/background, the store screen the bar opens, and
 * the gradient dialog. Before each test the editor opens on a red and blue 1200x800 picture, and
 * the test waits until it shows; every check reads a pixel of the square rendered at 400 px. In
 * that render the fitted picture covers rows of about 67 to 333, so points near the top (y 0.02
 * maps to row 7) show only the background. Items are picked by clicking a group in the horizontal
 * list, then the named item in a grid on the pager.
 */
package com.miribex.squaremaker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.miribex.lib.onlinestore.activity.OnlineBgStoreActivity;
import com.miribex.lib.resource.WBRes;
import com.miribex.lib.widget.colorgallery.ColorGalleryView;
import com.miribex.squaremaker.Pictures;
import com.miribex.squaremaker.R;
import com.miribex.squaremaker.view.SizeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background bar, downloaded groups, the store button and the gradient dialog of the photo editor. */
@RunWith(RobolectricTestRunner.class)
public class SquareBackgroundTest {

	/**
	 * Kept so the store test can pause, stop, restart and resume the same editor.
	 */
	private ActivityController<SquareActivity> mController;
	private SquareActivity mActivity;
	private SizeView mSquare;

	@Before
	public void open() throws Exception {
		File png = Pictures.twoHalves(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png"),
				1200, 800, Color.RED, Color.BLUE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareActivity.class)
				.putExtra("SelectPicturePath", Uri.fromFile(png));
		mController = Robolectric.buildActivity(SquareActivity.class, intent).setup();
		mActivity = mController.get();
		mSquare = (SizeView) mActivity.findViewById(R.id.squareImageView);
		// x 0.25 lies in the red half at mid height, so this waits until the loaded picture is
		// drawn.
		Pictures.waitFor(() -> pixel(0.25f, 0.5f) == Color.RED);
	}

	/** A downloaded background material: group icon and numbered pictures (green left, yellow right). */
	static void material(String pack, int pictures) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "material/background/" + pack);
		// The group icon is a plain grey 8x8 picture written as group_icon.pdata.
		Pictures.twoHalves(new File(dir, "group_icon.pdata"), 8, 8, Color.GRAY, Color.GRAY);
		for (int i = 1; i <= pictures; i++) {
			// Pictures are named 1 to n with no extension; the bar lists them as pack_number, as
			// pack1_13 below shows.
			Pictures.twoHalves(new File(dir, "" + i), 40, 40, Color.GREEN, Color.YELLOW);
		}
	}

	/** Pixel of the rendered square: (x, y) as fractions of its side. */
	private int pixel(float x, float y) {
		Bitmap out = mSquare.getSizeBitmap(400);
		// Fractions are scaled by 399, the last index, so 1f reads the bottom or right edge and
		// 0.02 reads row 7.
		return out.getPixel((int) (x * 399), (int) (y * 399));
	}

	private void openBar() throws Exception {
		mActivity.findViewById(R.id.square_colorfulbg_container).performClick();
		Pictures.waitFor(() -> true);
	}

	private AdapterView<?> groups() {
		return (AdapterView<?>) mActivity.findViewById(R.id.horizontalListView1);
	}

	/** Picks a group of the open bar, then its item of that name on a page the pager shows. */
	private void pick(int group, String item) throws Exception {
		// A group click goes through performItemClick with the group's child view and its position
		// as the id.
		groups().performItemClick(groups().getChildAt(group), group, group);
		// The group's items load after the click, so this waits until some page holds the named
		// item.
		Pictures.waitFor(() -> find(item) != null);
		GridView grid = find(item);
		for (int i = 0; i < grid.getCount(); i++) {
			// Every matching position is clicked, not just the first.
			if (((WBRes) grid.getItemAtPosition(i)).getName().equals(item)) {
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
	}

	private GridView find(String item) {
		ViewGroup pager = (ViewGroup) mActivity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.gridView);
			// Grids with no child views yet are skipped, since their items have not been laid out
			// for clicking.
			for (int j = 0; grid != null && grid.getChildCount() > 0 && j < grid.getCount(); j++) {
				if (((WBRes) grid.getItemAtPosition(j)).getName().equals(item)) {
					return grid;
				}
			}
		}
		return null;
	}

	private static boolean near(int a, int b) {
		// Allowing up to 11 per channel absorbs the interpolation at the sampled edge rows of a
		// gradient.
		return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 12;
	}

	@Test
	public void barSetsAColourAGradientAndATiledPicture() throws Exception {
		assertEquals(Color.WHITE, pixel(0.5f, 0.02f));
		openBar();
		// Four built-in groups; the new-material marker is visible while no material is
		// downloaded.
		assertEquals(4, groups().getAdapter().getCount());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.image_new).getVisibility());

		pick(1, "color_4");
		assertEquals(0xFFF44336, pixel(0.5f, 0.02f));
		// The picture itself is untouched by the background.
		assertEquals(Color.RED, pixel(0.25f, 0.5f));

		pick(3, "gradient_0");
		// The top and bottom rows of the square sit at the gradient's two ends.
		assertTrue(near(pixel(0.5f, 0f), 0xFFF44336));
		assertTrue(near(pixel(0.5f, 1f), 0xFFFFEB3B));

		pick(2, "dot_dot_02.png");
		BitmapDrawable tile = (BitmapDrawable) mActivity.findViewById(R.id.img_bg).getBackground();
		assertEquals(Shader.TileMode.REPEAT, tile.getTileModeX());
		// The background pixel is compared with the first pixel of the asset that item names,
		// loaded straight from the assets.
		try (InputStream in = mActivity.getAssets().open("bg/dot/dot_02.png")) {
			assertEquals(BitmapFactory.decodeStream(in).getPixel(0, 0), pixel(0.5f, 0.02f));
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h760dp")
	public void backHidesTheBarAndRestoresThePictureArea() throws Exception {
		View content = mActivity.findViewById(R.id.square_pic_content);
		int height = content.getLayoutParams().height;
		openBar();
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.square_color_bar).getVisibility());
		assertNotEquals(height, content.getLayoutParams().height);
		mActivity.findViewById(R.id.vBack).performClick();
		assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.square_color_bar).getVisibility());
		assertEquals(height, content.getLayoutParams().height);
	}

	@Test
	public void downloadedMaterialIsAGroupWhoseScaledPicturesCanBePicked() throws Exception {
		// pick searches the pages the pager has built for pack1_13.
		material("pack1", 14);
		openBar();
		assertEquals(5, groups().getAdapter().getCount());
		// With a downloaded pack present, the marker is hidden.
		assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.image_new).getVisibility());
		pick(4, "pack1_13");
		// scaled over the square, not tiled: the picture's right half fills the square's right half
		assertEquals(Color.GREEN, pixel(0.25f, 0.02f));
		assertEquals(Color.YELLOW, pixel(0.75f, 0.02f));
	}

	@Test
	public void moreOpensTheStoreAndTheReturnRebuildsTheBar() throws Exception {
		openBar();
		mActivity.findViewById(R.id.image_more).performClick();
		ShadowActivity.IntentForResult sent = shadowOf(mActivity).getNextStartedActivityForResult();
		// 257 is the request code the store button uses, checked along with the two extras handed
		// to the store.
		assertEquals(257, sent.requestCode);
		assertEquals(OnlineBgStoreActivity.class.getName(), sent.intent.getComponent().getClassName());
		assertEquals("squaremaker", sent.intent.getStringExtra("appName"));
		assertEquals("background", sent.intent.getStringExtra("functionName"));

		// The editor is paused and stopped, as when another screen covers it.
		mController.pause().stop();
		Activity store = Robolectric.buildActivity(OnlineBgStoreActivity.class, sent.intent).setup().get();
		ViewGroup screen = (ViewGroup) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) screen.getChildAt(0)).getText().toString().contains("background"));
		// Clicking the store's second child closes it with RESULT_CANCELED.
		screen.getChildAt(1).performClick();
		assertTrue(store.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());

		// Material appears while the store is open, so the returning editor must rebuild the bar
		// to list it.
		material("pack1", 3);
		shadowOf(mActivity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
		// Even a cancelled result leaves the bar open, and after restart it lists the new pack as
		// a fifth group.
		mController.restart().resume();
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.square_color_bar).getVisibility());
		Pictures.waitFor(() -> groups().getChildCount() == 5);
		pick(4, "pack1_2");
		assertEquals(Color.GREEN, pixel(0.25f, 0.02f));
	}

	@Test
	public void gradientDialogSetsTheBackgroundAndKeepsTheUsersColours() throws Exception {
		mActivity.findViewById(R.id.square_gradient_container).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		Pictures.waitFor(() -> true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Closing the dialog is awaited before the square is read.
		Pictures.waitFor(() -> !dialog.isShowing());
		assertTrue(near(pixel(0.5f, 0f), 0xFFFF8A65));
		assertTrue(near(pixel(0.5f, 1f), 0xFF7E57C2));

		mActivity.findViewById(R.id.square_gradient_container).performClick();
		// Reopening shows the same dialog instance, which is how the chosen colours survive
		// between uses.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.custom);
		ColorGalleryView start = null;
		// Walks down through first children until a level holds a ColorGalleryView; the first one
		// found is taken as the start-colour gallery.
		for (View v = content; start == null; v = ((ViewGroup) v).getChildAt(0)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount() && start == null; i++) {
				if (((ViewGroup) v).getChildAt(i) instanceof ColorGalleryView) {
					start = (ColorGalleryView) ((ViewGroup) v).getChildAt(i);
				}
			}
		}
		ViewGroup swatches = (ViewGroup) ((ViewGroup) start.getChildAt(0)).getChildAt(0);
		// Swatch 7 of that gallery changes only the top end; the bottom keeps its earlier colour.
		swatches.getChildAt(7).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Pictures.waitFor(() -> !dialog.isShowing());
		assertTrue(near(pixel(0.5f, 0f), Color.BLACK));
		assertTrue(near(pixel(0.5f, 1f), 0xFF7E57C2));
	}
}
