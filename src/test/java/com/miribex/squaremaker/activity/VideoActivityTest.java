/*
 * Robolectric tests run the video editor from the home screen's picker to the saved and shared
 * mp4, using real ffmpeg and ffprobe binaries for the media itself. video() generates a
 * red-and-blue clip. media() passes its probed size, duration and rotation tag to the shadow
 * metadata retriever and shadow player, because those shadows cannot read files. open() registers
 * a fake media provider that resolves the picked content Uri to the file, goes through
 * HomeActivity's picker result, starts VideoActivity with the intent home sends and signals its
 * texture surface. save() taps Share, waits for the share dialog and returns the new file in the
 * save folder, and frame() extracts a frame for colour checks. Playback time only advances when
 * idle() runs the main looper's clock forward.
 */
package com.miribex.squaremaker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miribex.squaremaker.Pictures;
import com.miribex.squaremaker.R;
import com.miribex.squaremaker.ffmpeg.VideoInfoGet;
import com.miribex.squaremaker.share.ShareVideoDialog;
import com.miribex.squaremaker.widget.CutBarView;
import com.miribex.squaremaker.widget.VideoBgBarView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video editor, from the home screen's picker result to the saved and shared mp4. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs a program and returns what it printed. */
	private static String run(String... cmd) throws Exception {
		// Error output is merged into standard output, so a failing command's messages become the
		// assertion message. The output is read to the end before waitFor.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	/** "width,height,duration" of a video's first stream, read by ffprobe. */
	private static String probe(File video) throws Exception {
		// csv=p=0 prints the bare values with no section name, for example "640,360,6.000000".
		return run("/usr/bin/ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
				"stream=width,height,duration", "-of", "csv=p=0", video.getPath()).trim();
	}

	/**
	 * A w x h test video of secs seconds, red on its left half and blue on its right; the media
	 * shadows are told what a device would read from it.
	 */
	private File video(int w, int h, int secs, int rate) throws Exception {
		File f = new File(tmp.getRoot(), "in" + w + "x" + h + ".mp4");
		// Each half is w/2 wide, so a 640x360 clip is stacked from two 320x360 colour sources.
		String half = "s=" + (w / 2) + "x" + h + ":d=" + secs + ":r=" + rate;
		run("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
				"color=c=red:" + half + "[l];color=c=blue:" + half + "[r];[l][r]hstack",
				"-pix_fmt", "yuv420p", f.getPath());
		// A generated clip carries no rotation tag, so the shadows are told 0.
		return media(f, "0");
	}

	/** Tells the media shadows the stored size and length that a device would read, and the rotation tag. */
	private static File media(File f, String rotation) throws Exception {
		String[] info = probe(f).split(",");
		// ffprobe's duration in seconds becomes whole milliseconds: "6.000000" gives 6000.
		int ms = Math.round(Float.parseFloat(info[2]) * 1000);
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, info[0]);
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, info[1]);
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
		// The shadow player is given the same duration so that prepare and playback positions
		// match the clip. The second argument, 0, is its preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
		return f;
	}

	/**
	 * Picks the video on the home screen, as the media provider's content Uri, and starts the
	 * editor with the intent the home screen sends.
	 */
	private VideoActivity open(final File video) throws Exception {
		// Every query to the "media" authority returns one row whose DATA column is the file's
		// path, whatever Uri or columns are asked for.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
				c.addRow(new Object[] { video.getPath() });
				return c;
			}

			public String getType(Uri uri) {
				return "video/mp4";
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String where, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String where, String[] args) {
				return 0;
			}
		});
		// Storage is reported as mounted before the home screen is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The home tile starts a picker for a result, and the test checks that it asks for video
		// types.
		home.findViewById(R.id.home_r2_c1).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("video/*", pick.getType());
		// Returning a media content Uri makes home start the editor. That started intent is reused
		// to build VideoActivity.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/1")));
		Intent start = shadowOf(home).getNextStartedActivity();
		shadowOf(home).clearNextStartedActivities();
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class, start).setup().get();
		TextureView texture = a.findViewById(R.id.video_texture);
		// There is no real surface under Robolectric, so the availability callback is fired by
		// hand and idle(0) runs what it posted.
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
		idle(0);
		return a;
	}

	/** The folder the editor saves into. */
	private static File folder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareMaker");
	}

	/** Taps Share, waits for the new share dialog and returns the file it shares. */
	private static File save(VideoActivity a) throws Exception {
		// The latest dialog is remembered so the wait can tell when a new share dialog replaces
		// it.
		final Dialog before = ShadowDialog.getLatestDialog();
		File[] old = folder().listFiles();
		a.findViewById(R.id.btn_share).performClick();
		Pictures.waitFor(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog() instanceof ShareVideoDialog);
		File[] now = folder().listFiles();
		// Exactly one file must be added by this save. An absent folder counts as holding 0 files.
		assertEquals((old == null ? 0 : old.length) + 1, now.length);
		// After sorting, the last entry in path order is returned as the saved file.
		Arrays.sort(now);
		return now[now.length - 1];
	}

	/** The frame at 1 s of a video. */
	private Bitmap frame(File video) throws Exception {
		File png = new File(tmp.getRoot(), "frame.png");
		// -ss before -i seeks the input to 1 s, and a single frame is written as a PNG.
		run("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-ss", "1", "-i", video.getPath(), "-frames:v", "1", png.getPath());
		return BitmapFactory.decodeFile(png.getPath());
	}

	/** Each channel of the pixel is within 60 of the colour's. */
	private static void assertColor(int color, int pixel) {
		String msg = Integer.toHexString(pixel) + " is not near " + Integer.toHexString(color);
		// The wide margin of 60 per channel absorbs the colour shifts of yuv420p encoding.
		assertTrue(msg, Math.abs(Color.red(color) - Color.red(pixel)) < 60);
		assertTrue(msg, Math.abs(Color.green(color) - Color.green(pixel)) < 60);
		assertTrue(msg, Math.abs(Color.blue(color) - Color.blue(pixel)) < 60);
	}

	private static ViewGroup toolbar(VideoActivity a) {
		return a.findViewById(R.id.toolbar);
	}

	@Test
	public void opensThePickedVideoAndFitsThePreview() throws Exception {
		// A 640x360 clip of 6 s at 10 frames per second.
		VideoActivity a = open(video(640, 360, 6, 10));
		View box = a.findViewById(R.id.ly_texture);
		View texture = a.findViewById(R.id.video_texture);
		// The preview box is 300x300. The texture keeps the clip's aspect: 300 × 360 / 640 =
		// 168.75, truncated to 168.
		assertEquals(300, box.getLayoutParams().width);
		assertEquals(300, box.getLayoutParams().height);
		assertEquals(300, texture.getLayoutParams().width);
		assertEquals(168, texture.getLayoutParams().height);
		// The progress bar counts milliseconds of the 6000 ms clip. A clip this short opens no
		// trim bar.
		assertEquals(6000, ((ProgressBar) a.findViewById(R.id.video_progress)).getMax());
		assertEquals(0, toolbar(a).getChildCount());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aVideoItCannotReadShowsFileWrong() throws Exception {
		File bad = tmp.newFile("bad.mp4");
		Files.write(bad.toPath(), "not a video".getBytes());
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("not a video"));
		// Both inputs must fail: a file Uri whose player setup throws IOException, and a content
		// Uri with no registered provider.
		Uri[] uris = { Uri.fromFile(bad), Uri.parse("content://nothing/video/7") };
		for (Uri uri : uris) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("videoUri", uri);
			VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
			assertEquals(a.getString(R.string.file_wrong), ShadowToast.getTextOfLatestToast());
			assertTrue(a.isFinishing());
			// The toast record is reset so the second Uri's toast is checked on its own.
			ShadowToast.reset();
		}
	}

	@Test
	public void aVideoThePlayerCannotPrepareShowsFileWrong() throws Exception {
		File video = video(640, 360, 6, 10);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
				.putExtra("videoUri", Uri.fromFile(video));
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		// The editor's private player field is read so its shadow can be driven.
		MediaPlayer player = ReflectionHelpers.getField(a, "mMediaPlayer");
		// the decoder has refused the video
		shadowOf(player).setState(ShadowMediaPlayer.State.ERROR);
		// EMULATE makes calls made in the ERROR state behave as a device player would, instead of
		// throwing in the test.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		TextureView texture = a.findViewById(R.id.video_texture);
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
		idle(0);
		// The last dialog shown is no longer showing once the error is handled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(a.getString(R.string.file_wrong), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void tappingThePreviewPlaysAndPausesTheWindow() throws Exception {
		VideoActivity a = open(video(640, 360, 6, 10));
		ProgressBar bar = a.findViewById(R.id.video_progress);
		View play = a.findViewById(R.id.btn_start);
		idle(2000);
		// Two seconds of looper time move the bar to 2000 ms.
		assertEquals(2000, bar.getProgress());
		a.findViewById(R.id.ly_texture).performClick();
		// A tap on the preview pauses playback: the play button shows and progress stays at 2000.
		assertEquals(View.VISIBLE, play.getVisibility());
		idle(2000);
		assertEquals(2000, bar.getProgress());
		a.findViewById(R.id.ly_texture).performClick();
		assertEquals(View.GONE, play.getVisibility());
		idle(2000);
		// A second tap resumes, and another 2 s bring the bar to 4000.
		assertEquals(4000, bar.getProgress());
		idle(5000);
		// the window has played to its end: the bar is full and the play button is back
		assertEquals(6000, bar.getProgress());
		assertEquals(View.VISIBLE, play.getVisibility());
	}

	@Test
	public void mirrorAndRotateChangeThePreviewAndTheOutput() throws Exception {
		VideoActivity a = open(video(640, 360, 6, 10));
		View texture = a.findViewById(R.id.video_texture);
		View bg = a.findViewById(R.id.img_bg);
		a.findViewById(R.id.btn_revert).performClick();
		// Mirroring flips both the texture and the background with scaleX -1. The saved output
		// then has blue on the left and red on the right.
		assertEquals(-1f, texture.getScaleX(), 0);
		assertEquals(-1f, bg.getScaleX(), 0);
		Bitmap f = frame(save(a));
		assertColor(Color.BLUE, f.getPixel(150, 320));
		assertColor(Color.RED, f.getPixel(490, 320));

		a.findViewById(R.id.btn_revert).performClick();
		// The second tap on mirror undoes the flip before the turn, so scaleX is back to 1.
		a.findViewById(R.id.btn_rotate).performClick();
		assertEquals(1f, texture.getScaleX(), 0);
		assertEquals(90f, texture.getRotation(), 0);
		assertEquals(90f, bg.getRotation(), 0);
		f = frame(save(a));
		// A 90 degree turn puts the red left half at the top and the blue half at the bottom of
		// the output.
		assertColor(Color.RED, f.getPixel(320, 150));
		assertColor(Color.BLUE, f.getPixel(320, 490));
	}

	@Test
	public void trimPicksTheStartAndKeepsAtMost15s() throws Exception {
		// A 20 s clip is longer than the 15 s limit, so the editor shows the cut prompt and opens
		// CutBarView in the toolbar.
		VideoActivity a = open(video(360, 640, 20, 10));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.cut_prompt)));
		CutBarView cut = (CutBarView) toolbar(a).getChildAt(0);
		SeekBar seek = cut.findViewById(R.id.seekbar);
		TextView desc = cut.findViewById(R.id.txt_desc);
		ProgressBar bar = a.findViewById(R.id.video_progress);
		// at least 3 s stay before the end
		seek.setProgress(19);
		// The start is clamped so at least 3 s remain: 20 - 3 = 17, which leaves a 3000 ms window.
		assertEquals(17, seek.getProgress());
		assertEquals("00:17 —— 00:20", desc.getText().toString().trim());
		assertEquals(3000, bar.getMax());
		// at most 15 s are kept
		seek.setProgress(2);
		// From a start of 2 s the window is capped at 15 s, ending at 17 s.
		assertEquals("00:02 —— 00:17", desc.getText().toString().trim());
		assertEquals(15000, bar.getMax());
		a.findViewById(R.id.btn_cut_ok).performClick();
		assertEquals(0, toolbar(a).getChildCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ly_bottom).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_share).getVisibility());
		// The saved file is a 640x640 square lasting exactly the 15 s window.
		assertEquals("640,640,15.000000", probe(save(a)));
	}

	@Test
	public void aResumedWindowStopsAtItsEndOnAColourBackground() throws Exception {
		VideoActivity a = open(video(360, 640, 20, 10));
		// Accepting the untouched cut keeps the window from 0 to 15 s.
		a.findViewById(R.id.btn_cut_ok).performClick();
		green(a);
		View box = a.findViewById(R.id.ly_texture);
		idle(5000);
		// Two taps pause and resume playback at 5 s.
		box.performClick();
		box.performClick();
		// 10 s are left of the 0..15 s window; then the next frame is drawn
		idle(10000);
		TextureView texture = a.findViewById(R.id.video_texture);
		texture.getSurfaceTextureListener().onSurfaceTextureUpdated(new SurfaceTexture(0));
		MediaPlayer player = ReflectionHelpers.getField(a, "mMediaPlayer");
		// Once the frame past the window's end is handled, the player is stopped and rewound to
		// the window's start.
		assertFalse(player.isPlaying());
		// rewound to the window's start
		assertTrue(player.getCurrentPosition() < 1000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_start).getVisibility());
	}

	/** Opens the background bar and picks its green swatch. */
	private static VideoBgBarView green(VideoActivity a) {
		a.findViewById(R.id.btn_bg).performClick();
		VideoBgBarView bar = (VideoBgBarView) toolbar(a).getChildAt(0);
		// The looper is idled 100 ms before the colour gallery's children are read.
		idle(100);
		ViewGroup swatches = (ViewGroup) ((ViewGroup) ((ViewGroup) bar.findViewById(R.id.color_gallery_view)).getChildAt(0)).getChildAt(0);
		// Swatch 40 in the nested gallery is the one the tests expect to be Color.GREEN.
		swatches.getChildAt(40).performClick();
		return bar;
	}

	@Test
	public void theBackgroundIsAColourOrABlur() throws Exception {
		// A 360x640 portrait clip scaled into the 640 square is 360 wide and centred, so it covers
		// columns 140..500 with green on both sides. Columns 130 and 510 fall on the sides, and
		// 150 and 490 fall on the picture.
		VideoActivity a = open(video(360, 640, 6, 10));
		VideoBgBarView bar = green(a);
		assertEquals(Color.GREEN, ((ColorDrawable) a.findViewById(R.id.img_bg).getBackground()).getColor());
		Bitmap f = frame(save(a));
		assertColor(Color.GREEN, f.getPixel(130, 320));
		assertColor(Color.RED, f.getPixel(150, 320));
		assertColor(Color.BLUE, f.getPixel(490, 320));
		assertColor(Color.GREEN, f.getPixel(510, 320));

		// Switching to blur fills the sides with the clip's halves, enlarged and blurred, so the
		// far columns show red and blue instead of green.
		bar.findViewById(R.id.btn_blur).performClick();
		f = frame(save(a));
		// beside the picture: its halves, enlarged and blurred
		assertColor(Color.RED, f.getPixel(10, 320));
		assertColor(Color.BLUE, f.getPixel(630, 320));
	}

	@Test
	public void aPhonePortraitClipIsSavedUprightAndMirrorsLeftToRight() throws Exception {
		// stored 320x180 in four colours, tagged to turn 90 degrees, as phones store portrait video
		File stored = new File(tmp.getRoot(), "stored.mp4");
		String q = ":s=160x90:d=6:r=10";
		run("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=red" + q + "[a];color=c=blue" + q
				+ "[b];color=c=yellow" + q + "[c];color=c=white" + q + "[d];[a][b]hstack[t];[c][d]hstack[u];[t][u]vstack",
				"-pix_fmt", "yuv420p", stored.getPath());
		File tagged = new File(tmp.getRoot(), "tagged.mp4");
		// -c copy keeps the stream as stored and only adds the rotate=90 tag.
		run("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-i", stored.getPath(), "-c", "copy",
				"-metadata:s:v:0", "rotate=90", tagged.getPath());
		// as it is shown: 180x320, upright
		Bitmap upright = frame(media(tagged, "90"));
		int topLeft = upright.getPixel(10, 10), topRight = upright.getPixel(170, 10), bottomLeft = upright.getPixel(10, 310);
		VideoActivity a = open(tagged);
		green(a);
		// a centred 360x640 column between green sides
		Bitmap f = frame(save(a));
		assertColor(Color.GREEN, f.getPixel(130, 320));
		assertColor(Color.GREEN, f.getPixel(510, 320));
		assertColor(topLeft, f.getPixel(150, 10));
		assertColor(topRight, f.getPixel(490, 10));
		assertColor(bottomLeft, f.getPixel(150, 630));
		// Mirroring swaps the upright picture's left and right, not the stored frame's.
		a.findViewById(R.id.btn_revert).performClick();
		f = frame(save(a));
		assertColor(topRight, f.getPixel(150, 10));
		assertColor(topLeft, f.getPixel(490, 10));
		assertColor(bottomLeft, f.getPixel(490, 630));
	}

	@Test
	public void fillCropsTheVideoToTheSquare() throws Exception {
		VideoActivity a = open(video(640, 360, 6, 10));
		View texture = a.findViewById(R.id.video_texture);
		a.findViewById(R.id.btn_fitfull).performClick();
		// Fill scales the 640x360 clip to the box height: 300 × 640 / 360 = 533.3, truncated to
		// 533 wide.
		assertEquals(533, texture.getLayoutParams().width);
		assertEquals(300, texture.getLayoutParams().height);
		File out = save(a);
		// the scaled sizes are made even, else ffmpeg's filters refuse them
		assertEquals("640,640,6.000000", probe(out));
		Bitmap f = frame(out);
		// After cropping to the square, the top-left corner is red and the bottom-right corner is
		// blue.
		assertColor(Color.RED, f.getPixel(10, 10));
		assertColor(Color.BLUE, f.getPixel(630, 630));
		a.findViewById(R.id.btn_fitfull).performClick();
		// A second tap on fill returns to the fitted preview height of 168.
		assertEquals(168, texture.getLayoutParams().height);
	}

	@Test
	public void saveWritesA640SquareMp4AndOpensSharing() throws Exception {
		VideoActivity a = open(video(640, 360, 6, 10));
		File out = save(a);
		// The file lands in the save folder as a 640x640 mp4 of the clip's full 6 s.
		assertEquals(folder(), out.getParentFile());
		assertEquals("640,640,6.000000", probe(out));
		Bitmap f = frame(out);
		assertColor(Color.RED, f.getPixel(10, 320));
		assertColor(Color.BLUE, f.getPixel(630, 320));
		// above the picture: the blurred background, where red and blue run together
		assertColor(0xFF800080, f.getPixel(320, 10));
		Dialog saving = null;
		// The saving dialog is the shown dialog that has the save progress text view.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.txt_video_save_progress) != null) {
				saving = d;
			}
		}
		// The saving dialog is closed and ended at 100%, and the media scanner was given the new
		// file's path.
		assertFalse(saving.isShowing());
		assertEquals("100%", ((TextView) saving.findViewById(R.id.txt_video_save_progress)).getText().toString());
		assertEquals(100, ((ProgressBar) saving.findViewById(R.id.video_save_progress)).getProgress());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// sharing again with nothing changed reuses the file
		Dialog shared = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.btn_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() != shared);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareVideoDialog);
		// With nothing changed, sharing again opens a new share dialog without writing a second
		// file.
		assertEquals(1, folder().listFiles().length);
	}

	@Test
	public void cancelStopsFfmpegAndDeletesThePartialFile() throws Exception {
		// At 30 frames per second the 20 s clip gives ffmpeg more frames to encode, so the save is
		// still running when cancel is tapped.
		VideoActivity a = open(video(360, 640, 20, 30));
		a.findViewById(R.id.btn_cut_ok).performClick();
		a.findViewById(R.id.btn_share).performClick();
		final Dialog saving = ShadowDialog.getLatestDialog();
		// Cancel is tapped only once the output file exists.
		Pictures.waitFor(() -> folder().listFiles().length == 1);
		saving.findViewById(R.id.btn_save_cancel).performClick();
		assertEquals(a.getString(R.string.cancel_save),
				((TextView) saving.findViewById(R.id.txt_cancel_desc)).getText().toString());
		Pictures.waitFor(() -> !saving.isShowing());
		idle(1500);
		// After cancelling, the partial file is gone and the log ends with the Stopped status.
		assertEquals(0, folder().listFiles().length);
		assertTrue(new String(Files.readAllBytes(new File(a.getFilesDir(), "vk.log").toPath()))
				.endsWith("Transcoding Status: Stopped\n"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ShareVideoDialog);
	}

	@Test
	public void aFailedSaveOpensNoSharing() throws Exception {
		File video = video(640, 360, 6, 10);
		VideoActivity a = open(video);
		// the file is broken after it was picked: ffmpeg cannot read it
		Files.write(video.toPath(), "not a video any more".getBytes());
		a.findViewById(R.id.btn_share).performClick();
		final Dialog saving = ShadowDialog.getLatestDialog();
		Pictures.waitFor(() -> !saving.isShowing());
		idle(1500);
		assertTrue(new String(Files.readAllBytes(new File(a.getFilesDir(), "vk.log").toPath()))
				.endsWith("Transcoding Status: Failed\n"));
		// A failed save opens no share dialog and leaves no file.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ShareVideoDialog);
		assertEquals(0, folder().listFiles().length);
	}

	@Test
	public void anUnsupportedCpuSavesNothing() throws Exception {
		VideoActivity a = open(video(640, 360, 6, 10));
		String abi = Build.CPU_ABI;
		// Build.CPU_ABI is a static shared by later tests, so it is restored in finally.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
		try {
			a.findViewById(R.id.btn_share).performClick();
			idle(1000);
			assertEquals(a.getString(R.string.cpu_unsupport), ShadowToast.getTextOfLatestToast());
			// The folder may not exist at all, which also counts as having saved nothing.
			assertFalse(folder().exists() && folder().listFiles().length > 0);
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
		}
	}

	@Test
	public void shareSendsTheMp4() throws Exception {
		VideoActivity a = open(video(640, 360, 6, 10));
		File out = save(a);
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.btn_share_instagram).performClick();
		// Without Instagram installed, the button only shows a warning toast and starts nothing.
		assertEquals(a.getString(R.string.warning_no_installed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		PackageInfo instagram = new PackageInfo();
		instagram.packageName = "com.instagram.android";
		shadowOf(a.getPackageManager()).installPackage(instagram);
		share.findViewById(R.id.btn_share_instagram).performClick();
		// Once the package is installed, the button sends ACTION_SEND aimed at that package, typed
		// video/mp4, with the saved file's Uri as its stream.
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.instagram.android", sent.getPackage());
		assertEquals("video/mp4", sent.getType());
		assertEquals(Uri.fromFile(out), sent.getParcelableExtra(Intent.EXTRA_STREAM));

		share.findViewById(R.id.btn_share_more).performClick();
		sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The "more" button sends the same file with no target package.
		assertNull(sent.getPackage());
		assertEquals(Uri.fromFile(out), sent.getParcelableExtra(Intent.EXTRA_STREAM));

		share.findViewById(R.id.btn_share_next).performClick();
		// The "next" button closes the share dialog.
		assertFalse(share.isShowing());

		// in zh-CN the second button goes to Instagram
		Locale locale = Locale.getDefault();
		// The locale is switched only while the new share dialog is built, and restored in finally
		// so later tests keep the default.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		try {
			a.findViewById(R.id.btn_share).performClick();
		} finally {
			Locale.setDefault(locale);
		}
		// With that locale, the second button in the dialog sends to the Instagram package.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_facebook).performClick();
		assertEquals("com.instagram.android", shadowOf(a).getNextStartedActivity().getPackage());
	}

	@Test
	public void backClosesTheBarThenAsksToLeave() throws Exception {
		VideoActivity a = open(video(640, 360, 6, 10));
		a.findViewById(R.id.btn_bg).performClick();
		assertEquals(1, toolbar(a).getChildCount());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back with a bar open is consumed and only closes the bar.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(0, toolbar(a).getChildCount());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// A second back asks with the exit prompt, and confirming it finishes the activity.
		assertEquals(a.getString(R.string.exit_prompt_new), shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void readsTheRotationFromFfmpegLog() throws Exception {
		File plain = video(640, 360, 6, 10);
		File turned = new File(tmp.getRoot(), "turned.mp4");
		run("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-i", plain.getPath(), "-c", "copy",
				"-metadata:s:v:0", "rotate=90", turned.getPath());
		// ffprobe gives the display matrix's turn counter-clockwise; the app wants it clockwise
		int ccw = Integer.parseInt(run("/usr/bin/ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
				"stream_side_data=rotation", "-of", "csv=p=0", turned.getPath()).trim());
		// A value that is not a multiple of 180 shows the tag was written as a quarter turn.
		assertTrue(ccw % 180 != 0);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(0, new VideoInfoGet(a, plain.getPath()).getRotationInfo());
		// Counter-clockwise degrees become clockwise: ccw -90 gives 450 % 360 = 90, and ccw 270
		// gives 90.
		assertEquals((360 - ccw) % 360, new VideoInfoGet(a, turned.getPath()).getRotationInfo());
	}

	private static void idle(int ms) {
		// idleFor moves the looper clock forward and runs everything due by then. Playback
		// progress in these tests advances only through this, so idle(2000) shows as 2000 ms on
		// the bar.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
