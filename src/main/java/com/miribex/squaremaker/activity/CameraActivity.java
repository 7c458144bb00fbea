/*
 * Runs a live camera preview and turns single preview frames into photos. The shutter, either
 * directly or after the countdown, arms a one-shot preview callback. onPreviewFrame converts the
 * raw frame to a bitmap, turns, mirrors and filters it, and adds it to mShots. When the chosen
 * frame type needs more shots it waits for further presses; once it has enough, it hands one
 * bitmap to the application and starts the next screen. The camera is held only while the surface
 * exists and the activity is resumed, and choosing or cancelling a frame discards the collected
 * shots.
 */
package com.miribex.squaremaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miribex.instafilter.GPUFilter;
import com.miribex.instafilter.resource.GPUFilterRes;
import com.miribex.lib.filter.gpu.GPUFilterType;
import com.miribex.lib.resource.WBRes;
import com.miribex.squaremaker.Border.BorderInfo;
import com.miribex.squaremaker.Border.FrameBorderLayer;
import com.miribex.squaremaker.Border.Resource.FrameBorderManager;
import com.miribex.squaremaker.Border.Resource.FrameBorderRes;
import com.miribex.squaremaker.R;
import com.miribex.squaremaker.application.SquareMakerApplication;
import com.miribex.squaremaker.colorFilter.view.FilterBarView;
import com.miribex.squaremaker.countdowntimer.view.CountDownTimerView;
import com.miribex.squaremaker.countdowntimer.view.ShowMessage;
import com.miribex.squaremaker.countdowntimer.view.TakePictureLightView;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen, started from the home screen's camera cell. A shot is one preview frame,
 * turned upright and filtered with the chosen filter. Without a frame one shot goes to
 * EffectActivity; with a frame, one shot per cell is laid into a square under the frame's image
 * and the result goes to SaveShareActivity.
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		FrameBorderLayer.OnFrameBorderItemsClickedListener, FilterBarView.OnFilterBarViewListener {
	private Camera mCamera;
	/**
	 * Reused buffer: after openCamera it describes the opened camera, and onPreviewFrame reads its
	 * orientation and facing.
	 */
	private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
	/**
	 * Set only between surfaceCreated and surfaceDestroyed; openCamera needs it for the preview
	 * display.
	 */
	private SurfaceHolder mHolder;
	private CountDownTimerView mCountDownView;
	private TakePictureLightView mLightView;
	private ShowMessage mMessage;
	private View mFrameBar;
	private FrameBorderLayer mFrameLayer;
	private FrameBorderManager mFrameManager = new FrameBorderManager();
	private ViewGroup mFilterBarLayout;
	/**
	 * Built on the first press of the filter button, so it stays null until then.
	 */
	private FilterBarView mFilterBar;
	/** The shots taken so far for the current frame. */
	private List<Bitmap> mShots = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
		mCountDownView = (CountDownTimerView) findViewById(R.id.camera_count_down);
		mLightView = (TakePictureLightView) findViewById(R.id.camera_light);
		mMessage = (ShowMessage) findViewById(R.id.camera_message);
		mFrameBar = findViewById(R.id.camera_frame_bar);
		mFrameLayer = (FrameBorderLayer) findViewById(R.id.camera_frame_layer);
		mFrameLayer.setListAdapter(mFrameManager);
		mFrameLayer.setOnFrameBorderItemsClickedListener(this);
		mFilterBarLayout = (ViewGroup) findViewById(R.id.camera_filter_bar);

		mCountDownView.setFinishListener(new CountDownTimerView.CountDownTimerListener() {
			@Override
			public void onTimerFinish() {
				mCountDownView.setVisibility(View.INVISIBLE);
				takeShot();
			}
		});
		findViewById(R.id.camera_shutter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored delay above zero shows the countdown, whose finish listener hides it
				// and calls takeShot.
				int timer = SquareMakerApplication.getCurTimerSet();
				if (timer > 0) {
					mCountDownView.setVisibility(View.VISIBLE);
					mCountDownView.startCountDownTimer(timer);
				} else {
					takeShot();
				}
			}
		});
		findViewById(R.id.camera_switch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The setting is flipped and the camera released first, because openCamera returns
				// early while a camera is held and reads the facing from the setting.
				SquareMakerApplication.setFrontCamera(!SquareMakerApplication.isFrontCamera());
				releaseCamera();
				openCamera();
			}
		});
		findViewById(R.id.camera_timer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// off, 1, 3, 5, off...
				int timer = SquareMakerApplication.getCurTimerSet();
				// Any value other than 0, 1 and 3 falls back to 0, so a stored 2 becomes off.
				timer = timer == 0 ? 1 : timer == 1 ? 3 : timer == 3 ? 5 : 0;
				SquareMakerApplication.setCurTimerSet(timer);
				showMessage(timer == 0 ? getString(R.string.camera_timer_off) : getString(R.string.camera_timer_on, timer));
			}
		});
		findViewById(R.id.camera_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one bar shows at a time: the frame button hides the filter bar, and the
				// filter button does the reverse.
				mFilterBarLayout.setVisibility(View.GONE);
				mFrameBar.setVisibility(mFrameBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.camera_frame_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFrameBorderBarCancel();
			}
		});
		findViewById(R.id.camera_filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFilterBar == null) {
					mFilterBar = new FilterBarView(CameraActivity.this,
							BitmapFactory.decodeResource(getResources(), R.drawable.camera_filter_sample));
					mFilterBar.setOnFilterBarViewListener(CameraActivity.this);
					mFilterBarLayout.addView(mFilterBar);
				}
				mFrameBar.setVisibility(View.GONE);
				mFilterBarLayout.setVisibility(mFilterBarLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the surface is not ready yet, surfaceCreated opens the camera instead.
		if (mHolder != null) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause; onResume or surfaceCreated opens it again.
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mFrameLayer.dispose();
		if (mFilterBar != null) {
			mFilterBar.dispose();
		}
		// Shots that never reached the next screen are recycled here.
		clearShots();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		releaseCamera();
	}

	/**
	 * Opens the front or back camera, as the setting says (the first camera when there is none
	 * facing that way), and previews it upright on the surface.
	 */
	private void openCamera() {
		// Keeps the two entry points, onResume and surfaceCreated, from opening the camera twice.
		if (mCamera != null) {
			return;
		}
		int facing = SquareMakerApplication.isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		// When no camera faces the wanted way, id stays 0 and the first camera is used.
		int id = 0;
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, mCameraInfo);
			if (mCameraInfo.facing == facing) {
				id = i;
				break;
			}
		}
		try {
			// Read again for id because, when nothing matched, the loop left mCameraInfo
			// describing the last camera it checked.
			Camera.getCameraInfo(id, mCameraInfo);
			mCamera = Camera.open(id);
			// The screen is portrait: the front preview is mirrored, so it turns the other way.
			if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// For a front sensor at 270 this gives (360 - 270) % 360 = 90; at 0 the modulo
				// keeps it 0 instead of 360.
				mCamera.setDisplayOrientation((360 - mCameraInfo.orientation) % 360);
			} else {
				mCamera.setDisplayOrientation(mCameraInfo.orientation);
			}
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			// Releasing on failure leaves mCamera null, so a later call starts over.
			releaseCamera();
			Toast.makeText(this, "Camera: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	private void showMessage(String text) {
		mMessage.makeText(text, 1000, 1000);
		mMessage.show();
	}

	/** Flashes and takes the next preview frame as the shot. */
	private void takeShot() {
		if (mCamera == null) {
			return;
		}
		// The flash starts at once, while the frame itself arrives later through onPreviewFrame.
		mLightView.startCountDownTimer();
		// Only the next preview frame is delivered, so each press yields one shot.
		mCamera.setOneShotPreviewCallback(this);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The buffer is laid out at the current preview size, which is read back from the camera.
		Camera.Size size = camera.getParameters().getPreviewSize();
		Bitmap frame = nv21ToBitmap(data, size.width, size.height);
		// Turned as the sensor is mounted; the front camera is mirrored, as its preview shows it.
		Matrix matrix = new Matrix();
		matrix.postRotate(mCameraInfo.orientation);
		// The mirror comes after the rotation, so it flips the already upright image left to
		// right.
		if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			matrix.postScale(-1, 1);
		}
		Bitmap shot = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
		// The unturned frame is not needed once createBitmap has made the turned copy.
		frame.recycle();
		GPUFilterType filter = SquareMakerApplication.getCurGPUFilterType();
		if (filter != null) {
			Bitmap filtered = GPUFilter.filterForType(this, shot, filter);
			shot.recycle();
			shot = filtered;
		}
		mShots.add(shot);

		BorderInfo.BorderType type = SquareMakerApplication.getCurFrameBorderType();
		// Without a frame, one shot completes the set.
		int count = 1;
		if (type != null) {
			BorderInfo info = new BorderInfo();
			info.setBorderInfo(shot.getWidth(), shot.getHeight(), type);
			count = info.getBorderCount();
		}
		// With fewer shots than cells, the shots are kept and a progress message is shown; for a
		// count of 4, the second shot reports 2 and 4. The next press adds to the same list.
		if (mShots.size() < count) {
			showMessage(getString(R.string.camera_shot_count, mShots.size(), count));
			return;
		}
		Intent intent;
		if (type == null) {
			// The shot itself is handed over, so the list is only emptied, not recycled.
			SquareMakerApplication.setSwapBitmap(shot);
			mShots.clear();
			intent = new Intent(this, EffectActivity.class);
		} else {
			// drawFrame paints into a new bitmap, so all collected shots can be recycled
			// afterwards.
			SquareMakerApplication.setSwapBitmap(drawFrame(type, count));
			clearShots();
			intent = new Intent(this, SaveShareActivity.class);
		}
		SquareMakerApplication.setSaveUri(null);
		startActivity(intent);
	}

	/** A preview frame (NV21: a full Y plane, then V and U bytes for each 2x2 block) as a bitmap. */
	private static Bitmap nv21ToBitmap(byte[] data, int width, int height) {
		int[] argb = new int[width * height];
		for (int j = 0; j < height; j++) {
			// Each chroma row serves two luma rows and starts after the width*height luma bytes;
			// for width 4 and height 2, rows 0 and 1 both start at index 8.
			int uv = width * height + (j >> 1) * width;
			int u = 0, v = 0;
			for (int i = 0; i < width; i++) {
				// Luma below 16 is clamped to 0 before scaling.
				int y = Math.max(0, (data[j * width + i] & 0xff) - 16) * 1192;
				// A V,U pair is read at each even column and reused for the odd column after it.
				if ((i & 1) == 0) {
					v = (data[uv++] & 0xff) - 128;
					u = (data[uv++] & 0xff) - 128;
				}
				// Each channel is clamped to 0 to 262143, an 18-bit range, so the shifts below can
				// take its top eight bits.
				int r = Math.min(262143, Math.max(0, y + 1634 * v));
				int g = Math.min(262143, Math.max(0, y - 833 * v - 400 * u));
				int b = Math.min(262143, Math.max(0, y + 2066 * u));
				// r << 6 moves bits 10 to 17 into the red byte, g >> 2 into the green byte and b
				// >> 10 into the blue byte; the masks drop the rest.
				argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Lays the shots into the frame's cells of a square (one row for the HORIZONTAL types, one
	 * column for the VERTICAL ones, a grid for FOUR and NINE), each cut from the middle of its
	 * shot, and draws the frame's image over them with its light mode and default alpha.
	 */
	private Bitmap drawFrame(BorderInfo.BorderType type, int count) {
		// The square's side is the shorter side of the first shot; for a 480x640 shot it is 480.
		int size = Math.min(mShots.get(0).getWidth(), mShots.get(0).getHeight());
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// By default the cells form one row, count cells wide.
		int cols = count, rows = 1;
		if (type == BorderInfo.BorderType.TWO_VERTICAL || type == BorderInfo.BorderType.THREE_VERTICAL) {
			cols = 1;
			rows = count;
		} else if (type == BorderInfo.BorderType.FOUR_SQUARE || type == BorderInfo.BorderType.NINE_SQUARE) {
			// A square count gives a square grid, so 9 cells become 3 by 3.
			cols = rows = (int) Math.sqrt(count);
		}
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		for (int i = 0; i < count; i++) {
			// Multiplying before dividing keeps neighbouring cells edge to edge; with side 900 in
			// a 3 by 3 grid, cell 4 spans 300,300 to 600,600.
			Rect cell = new Rect(i % cols * size / cols, i / cols * size / rows,
					(i % cols + 1) * size / cols, (i / cols + 1) * size / rows);
			Bitmap shot = mShots.get(i);
			int w = shot.getWidth(), h = shot.getHeight();
			// The shot is cut to the cell's aspect by trimming its longer side; a 480x640 shot for
			// a square cell keeps 480x480, starting 80 pixels down.
			if (w * cell.height() > h * cell.width()) {
				w = h * cell.width() / cell.height();
			} else {
				h = w * cell.height() / cell.width();
			}
			int left = (shot.getWidth() - w) / 2, top = (shot.getHeight() - h) / 2;
			canvas.drawBitmap(shot, new Rect(left, top, left + w, top + h), cell, paint);
		}

		FrameBorderRes res = null;
		// The first frame resource whose type matches is used.
		for (int i = 0; i < mFrameManager.getCount(); i++) {
			if (mFrameManager.getRes(i).getIndexType() == type) {
				res = mFrameManager.getRes(i);
				break;
			}
		}
		res.setContext(this);
		Bitmap frame = res.getLocalImageBitmap();
		if (frame != null) {
			Rect all = new Rect(0, 0, size, size);
			Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			framePaint.setAlpha(res.getDefaultAlpha());
			PorterDuff.Mode mode = null;
			switch (res.getLightMode()) {
				case MULTIPLY:
					// PorterDuff's MULTIPLY multiplies the alpha too: the faded frame is laid
					// over white first, so that the picture stays opaque.
					Bitmap faded = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
					faded.eraseColor(Color.WHITE);
					new Canvas(faded).drawBitmap(frame, null, all, framePaint);
					frame.recycle();
					frame = faded;
					// The alpha was already applied while painting onto white, so it goes back to
					// full and is not applied twice.
					framePaint.setAlpha(255);
					mode = PorterDuff.Mode.MULTIPLY;
					break;
				case SCREEN:
					mode = PorterDuff.Mode.SCREEN;
					break;
				case OVERLAY:
					mode = PorterDuff.Mode.OVERLAY;
					break;
				case LIGHTEN:
					mode = PorterDuff.Mode.LIGHTEN;
					break;
				case DARKEN:
					mode = PorterDuff.Mode.DARKEN;
					break;
				default:
					// PorterDuff has no such mode: the frame is laid plainly at its alpha.
					break;
			}
			if (mode != null) {
				framePaint.setXfermode(new PorterDuffXfermode(mode));
			}
			// The frame image is stretched over the whole square, whatever its own size.
			canvas.drawBitmap(frame, null, all, framePaint);
			// This recycles the loaded image or, for MULTIPLY, its white-backed copy; the loaded
			// image was then recycled earlier.
			frame.recycle();
		}
		return result;
	}

	private void clearShots() {
		for (Bitmap shot : mShots) {
			shot.recycle();
		}
		mShots.clear();
	}

	@Override
	public void onFrameBorderItemClicked(WBRes res) {
		// A new frame may need a different number of shots, so the collected ones are dropped.
		SquareMakerApplication.setCurFrameBorderType(((FrameBorderRes) res).getIndexType());
		clearShots();
		mFrameBar.setVisibility(View.GONE);
	}

	@Override
	public void onFrameBorderBarCancel() {
		SquareMakerApplication.setCurFrameBorderType(null);
		clearShots();
		mFrameBar.setVisibility(View.GONE);
	}

	@Override
	public void onFilterBarDisappear() {
		mFilterBarLayout.setVisibility(View.GONE);
	}

	@Override
	public void resourceFilterChanged(WBRes resource, String category, int count, int position) {
		// The new filter applies to later shots only; shots already taken keep the filter they
		// got.
		SquareMakerApplication.setCurGPUFilterType(((GPUFilterRes) resource).getFilterType());
		mFilterBarLayout.setVisibility(View.GONE);
	}
}
