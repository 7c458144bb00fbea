/*
 * Robolectric tests of the app's start screen and its application object: each test builds
 * HomeActivity through setup(), drives it by clicks or by results fed back to its pickers, and
 * reads what it started, toasted or left on disk. Robolectric creates the application before each
 * test, so its wake lock and memory flags exist before any activity does. The first test clears
 * the flags and calls onCreate again to watch them being set. The video tests share the MediaData
 * provider below, whose static path decides the file that a content Uri resolves to.
 */
package com.miribex.squaremaker.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;

import com.miribex.instatextview.online.OnlineInstaTextView;
import com.miribex.lib.sysutillib.PreferencesUtil;
import com.miribex.squaremaker.R;
import com.miribex.squaremaker.application.SquareMakerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * RuntimeEnvironment hands back the application Robolectric built for this test, the same
	 * object the activities receive as their application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void applicationStartSetsOneMemoryFlagHoldsWakeLockWhileAScreenShowsAndHandsOverFonts() throws Exception {
		assertTrue(app instanceof SquareMakerApplication);
		// The lock is read before any activity exists, so the application itself must have created
		// it; every later isHeld check is against this one instance.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertFalse(wakeLock.isHeld());
		// setup() runs create, start and resume; resume takes the lock and pause gives it back, so
		// it is held only while a screen is in front.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		assertTrue(wakeLock.isHeld());
		home.pause();
		assertFalse(wakeLock.isHeld());
		home.resume();
		assertTrue(wakeLock.isHeld());
		home.pause();
		// With no fonts folder yet, the application hands no typefaces to the text view's static
		// list.
		assertEquals(0, fontList().size());

		File fonts = new File(app.getFilesDir(), "fonts");
		fonts.mkdirs();
		// A TrueType file copied from the host machine, so the second onCreate finds exactly one
		// font in files/fonts.
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), new File(fonts, "DejaVuSans.ttf").toPath());
		// A memory class of 48 is the case this test expects to fall in the middle band.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(48);
		// Clearing all three flags first means the assertions below can only pass if this onCreate
		// sets one of them.
		SquareMakerApplication.isLowMemoryDevice = SquareMakerApplication.isMiddleMemoryDevice = SquareMakerApplication.islargeMemoryDevice = false;
		app.onCreate();

		assertTrue(SquareMakerApplication.isMiddleMemoryDevice);
		assertFalse(SquareMakerApplication.isLowMemoryDevice || SquareMakerApplication.islargeMemoryDevice);
		List<Typeface> tfList = fontList();
		assertEquals(1, tfList.size());
		// Comparing by identity with Typeface.DEFAULT checks that the list holds a typeface made
		// from the file rather than the shared default object.
		assertTrue(tfList.get(0) != Typeface.DEFAULT);
	}

	@Test
	public void homeGridIsSizedFromTheScreenWidth() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		int width = app.getResources().getDisplayMetrics().widthPixels;
		// Odd widths are rounded up before halving: 321 px gives 322 and rows of 161 px, while 320
		// gives 160; the camera cell is one sixth, 53 px at 320.
		int even = width % 2 == 1 ? width + 1 : width;
		assertEquals(even / 2, home.findViewById(R.id.home_line1).getHeight());
		assertEquals(even / 2, home.findViewById(R.id.home_line4).getHeight());
		assertEquals(even / 6, home.findViewById(R.id.home_camera).getLayoutParams().height);
	}

	@Test
	public void materialCleanUpRunsOnTheFirstStartOnly() throws Exception {
		File sdMaterial = new File(app.getExternalFilesDir(null), "material/background/pack");
		sdMaterial.mkdirs();
		// Backdated eight days, this file is old enough for the clean-up to remove; the one below,
		// made now, must survive.
		File oldCache = touch(new File(app.getCacheDir(), "material/old.png"), 8);
		File newCache = touch(new File(app.getCacheDir(), "material/new.png"), 0);

		Robolectric.buildActivity(HomeActivity.class).setup();
		assertFalse(sdMaterial.exists());
		assertFalse(oldCache.exists());
		assertTrue(newCache.exists());
		// The clean-up records itself in the preferences file named temp, and this flag is what
		// keeps the next start from repeating it.
		assertEquals("yes", PreferencesUtil.get(app, "temp", "online_store_sd_material_clear"));

		// Recreating both targets checks that a second start, with the flag already set, leaves
		// the external folder and even an eight-day-old cache file alone.
		sdMaterial.mkdirs();
		touch(oldCache, 8);
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertTrue(sdMaterial.exists());
		assertTrue("cleared again within the week", oldCache.exists());
	}

	@Test
	public void photoAndCameraCellsStartTheirScreens() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Grid cells are addressed by row and column ids: row 1 column 2 opens photo selection,
		// row 3 column 2 the camera.
		home.findViewById(R.id.home_r1_c2).performClick();
		assertEquals(PhotoSelectorActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.home_r3_c2).performClick();
		assertEquals(CameraActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void videoCellPicksAVideoAndItsDurationDecides() throws Exception {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Row 2 column 1 does not open the editor directly; it asks for any video through
		// GET_CONTENT and acts on the result.
		home.findViewById(R.id.home_r2_c1).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());

		File video = new File(app.getFilesDir(), "long.mp4");
		video.createNewFile();
		// The shadow retriever answers only for paths registered here, so the duration the
		// activity reads is exactly this string; 16000 ms makes it start the editor with
		// isNeedClip true.
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "16000");
		Uri uri = Uri.fromFile(video);
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(uri, started.getParcelableExtra("videoUri"));
		assertTrue(started.getBooleanExtra("isNeedClip", false));

		// a content:// Uri goes through MediaStore's data column
		File mid = new File(app.getFilesDir(), "mid.mp4");
		// One millisecond shorter, 15999 starts the editor without the isNeedClip extra at all,
		// which pins the clipping threshold between the two values.
		ShadowMediaMetadataRetriever.addMetadata(mid.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "15999");
		// The static path is set before the provider is registered under the media authority, so
		// the query for the content Uri answers with this file's path.
		MediaData.path = mid.getPath();
		Robolectric.setupContentProvider(MediaData.class, "media");
		Uri content = Uri.parse("content://media/external/video/media/7");
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(content));
		started = shadowOf(home).getNextStartedActivity();
		assertEquals(content, started.getParcelableExtra("videoUri"));
		assertFalse(started.hasExtra("isNeedClip"));
	}

	@Test
	public void shortOrUnreadableVideosAreRefused() throws Exception {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		File shortVideo = new File(app.getFilesDir(), "short.mp4");
		// A duration of 2999 ms, just under three seconds, is refused with the video_great3
		// message.
		ShadowMediaMetadataRetriever.addMetadata(shortVideo.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2999");
		home.findViewById(R.id.home_r2_c1).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shortVideo)));
		assertEquals(app.getString(R.string.video_great3), ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.home_r2_c1).performClick();
		pick = shadowOf(home).getNextStartedActivityForResult().intent;
		// This file was never created and has no registered metadata, so no duration can be read
		// and the wrong-choice message is shown.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getFilesDir(), "none.mp4"))));
		assertEquals(app.getString(R.string.video_choose_wrong), ShadowToast.getTextOfLatestToast());
		// Draining every started activity shows that neither refused video reached VideoActivity;
		// only the two pickers were launched.
		for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
			assertEquals("only the pickers", Intent.ACTION_GET_CONTENT, started.getAction());
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Typeface> fontList() {
		// Reads the private static typeface list of OnlineInstaTextView by reflection; being
		// static, it holds what the application passed in when it started.
		return (List<Typeface>) ReflectionHelpers.getStaticField(OnlineInstaTextView.class, "sTfList");
	}

	private static File touch(File file, int daysAgo) throws Exception {
		file.getParentFile().mkdirs();
		file.createNewFile();
		// The 24L makes the product a long: 25 days is 2,160,000,000 ms, past the int limit, so
		// int arithmetic would wrap to a time in the future.
		file.setLastModified(System.currentTimeMillis() - daysAgo * 24L * 60 * 60 * 1000);
		return file;
	}

	/** MediaStore as the picker's provider: one row whose data column is the video's path. */
	public static class MediaData extends ContentProvider {
		/**
		 * Static so the test can set it before Robolectric builds the provider; query returns it
		 * as the single row's data column.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever its projection or selection, gets the same one-column cursor,
			// so the id at the end of the Uri does not matter.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
