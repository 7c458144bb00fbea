/*
 * Shows the bitmap that another screen left in SquareMakerApplication's swap slot and lets the
 * user save it as a JPEG, share it, or leave. Saving goes through SaveToSD, whose callbacks post
 * codes to mHandler; the handler then records the file path in mSaveFilePath and in the
 * application's save URI and sets isSaved, which later clicks check so the picture is not written
 * twice. The share button saves first when needed and then opens a ShareDialog built with this
 * activity, whose ShareFunctionInterface methods supply the bitmap, its file URI or the activity
 * itself. When the bitmap in memory is missing or recycled, several methods reload it by decoding
 * the file at the saved path. Leaving the screen clears the swap slot and recycles the bitmap only
 * when the application's isSwapRecycle flag is set.
 */
package com.miribex.squaremaker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.miribex.lib.activity.FragmentActivityTemplate;
import com.miribex.squaremaker.bitmap.output.save.SaveDIR;
import com.miribex.squaremaker.bitmap.output.save.SaveDoneListener;
import com.miribex.squaremaker.bitmap.output.save.SaveToSD;
import com.miribex.squaremaker.R;
import com.miribex.squaremaker.application.SquareMakerApplication;
import com.miribex.squaremaker.share.ShareDialog;
import com.miribex.squaremaker.share.ShareDialog.BitmapSaveDoneListener;
import com.miribex.squaremaker.share.ShareFunctionInterface;
import com.flurry.android.FlurryAgent;

import java.io.File;

public class SaveShareActivity extends FragmentActivityTemplate implements ShareFunctionInterface {
	private static final String TAG = "SquareMaker";
	/**
	 * Message codes for mHandler; the save callbacks post them so toasts and state changes run on
	 * the thread that built the activity, the main thread.
	 */
	private final static int SAVESUCCESS = 0x11;
	private final static int SAVESUCCESS_SHARE = 0x12;
	private final static int SAVEFAILURE = 0x13;
	private final static int ISSAVED = 0x14;
	private final static int RESHARE = 0x15;
	private ImageView imageView;
	private Bitmap srcBitmap;
	private boolean fited = false;
	/**
	 * Becomes true after a successful save, so the save and share clicks skip writing the file
	 * again.
	 */
	private boolean isSaved = false;
	private ImageView mShareBtn;
	/**
	 * Path of the saved JPEG, empty before any save; it is also filled from the application's save
	 * URI and used to decode the picture again when srcBitmap is lost.
	 */
	private String mSaveFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView adds content, so these two
		// calls must stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Log.i("SQUAREMAKER", "SaveShareActivity_create");

		setContentView(R.layout.activity_save_share);
		initView();
		
	}

	private void initView() {

		mShareBtn = findViewById(R.id.sharepicbtn);
		mShareBtn.setOnClickListener(new BtnShareOnClickListener());
		findViewById(R.id.savepicbtn).setOnClickListener(new BtnSaveOnClickListener());
		findViewById(R.id.delpicbtn).setOnClickListener(new BtnBackOnClickListener());


		imageView = (ImageView) findViewById(R.id.imageView);
		isSaved = false;
		mSaveFilePath = "";
		// The field keeps its own reference to the shared bitmap so the release paths below can
		// recycle it and clear the slot.
		srcBitmap = SquareMakerApplication.getSwapBitmap();
		imageView.setImageBitmap(srcBitmap);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "share total1:" + Runtime.getRuntime().totalMemory());
		if (fited == false)
			fitView();
		Log.i(TAG, "share total2:" + Runtime.getRuntime().totalMemory());

		Log.i(TAG, "share total3:" + Runtime.getRuntime().totalMemory());
		// A picture saved earlier can still be reloaded from this path after the bitmap in memory
		// has been recycled.
		if (SquareMakerApplication.getSaveUri() != null) {
			mSaveFilePath = SquareMakerApplication.getSaveUri().toString();
		}
		// Without a usable bitmap the view is cleared and the file is decoded instead; with no
		// saved path the user only gets a toast and the view stays empty.
		if (srcBitmap == null || srcBitmap.isRecycled()) {
			imageView.setImageBitmap(null);
			SquareMakerApplication.setSwapBitmap(null);
			srcBitmap = null;
			if (mSaveFilePath != null && !mSaveFilePath.equals("")) {
				Log.i(TAG, "share total4:" + Runtime.getRuntime().totalMemory());
				srcBitmap = BitmapFactory.decodeFile(mSaveFilePath);
				imageView.setImageBitmap(srcBitmap);
				Log.i(TAG, "share total7:" + Runtime.getRuntime().totalMemory());
			} else {
				Toast.makeText(getApplicationContext(), "Bitmap is null", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void fitView() {
	}

	private void invisibleToolBar() {
	}

	@Override
	public Activity saveShareGetActivity() {
		return this;
	}

	@Override
	public View saveShareGetBackButton() {
		// Rather than handing out a view, this reloads the picture from the saved path when
		// srcBitmap is gone and puts it back into the swap slot; it returns null.
		if (srcBitmap == null || srcBitmap.isRecycled()) {
			imageView.setImageBitmap(null);
			mSaveFilePath = SquareMakerApplication.getSaveUri().toString();
			if (mSaveFilePath != null && !mSaveFilePath.equals("")) {
				srcBitmap = BitmapFactory.decodeFile(mSaveFilePath);
				SquareMakerApplication.setSwapBitmap(srcBitmap);
				if (srcBitmap == null) {
					Toast.makeText(this, "Bitmap Load Failure!", Toast.LENGTH_SHORT).show();
				} else {
					imageView.setImageBitmap(srcBitmap);
				}

			} else {
				Toast.makeText(this, "Load Picture Failure!", Toast.LENGTH_SHORT).show();
			}
		}
		return null;
	}

	@Override
	public Bitmap saveShareGetResultBitmap() {
		Log.i(TAG, "getResultBitmap total1:" + Runtime.getRuntime().totalMemory());
		// Two fallbacks in order: first the swap slot, then decoding the saved file; if both fail
		// the caller gets null and the user a toast.
		if (srcBitmap == null || srcBitmap.isRecycled()) {
			srcBitmap = SquareMakerApplication.getSwapBitmap();
		}
		if (srcBitmap == null || srcBitmap.isRecycled()) {
			mSaveFilePath = SquareMakerApplication.getSaveUri().toString();
			if (mSaveFilePath == null || mSaveFilePath.equals("")) {
				Toast.makeText(this, "Bitmap Load Failure!", Toast.LENGTH_SHORT).show();
				return null;
			} else {
				srcBitmap = BitmapFactory.decodeFile(mSaveFilePath);
				if (srcBitmap == null) {
					Toast.makeText(this, "Bitmap Load Failure!", Toast.LENGTH_SHORT).show();
					return null;
				}
			}
		}
		// Ownership passes to the caller: the field, the swap slot and the view all drop the
		// bitmap, so the release code here will not recycle one the caller still uses.
		Bitmap result = srcBitmap;
		srcBitmap = null;
		SquareMakerApplication.setSwapBitmap(null);
		imageView.setImageBitmap(null);
		Log.i(TAG, "getResultBitmap total2:" + Runtime.getRuntime().totalMemory());
		return result;
	}

	@Override
	public void saveShareRecycleBitmap() {
		// The view and swap slot are cleared first, and the bitmap is recycled only when
		// isSwapRecycle allows; the reference is dropped either way and System.gc is only a hint.
		imageView.setImageBitmap(null);
		SquareMakerApplication.setSwapBitmap(null);
		if (srcBitmap != null) {
			if (!srcBitmap.isRecycled()) {
				if (SquareMakerApplication.isSwapRecycle())
					srcBitmap.recycle();
			}
			srcBitmap = null;
			System.gc();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Same release steps as saveShareRecycleBitmap, done before the activity is torn down.
		imageView.setImageBitmap(null);
		SquareMakerApplication.setSwapBitmap(null);
		if (srcBitmap != null) {
			if (!srcBitmap.isRecycled()) {
				if (SquareMakerApplication.isSwapRecycle())
					srcBitmap.recycle();
			}
			srcBitmap = null;
			System.gc();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("SQUAREMAKER", "Key Press : " + keyCode + " " + event.toString());
		// Back just finishes; the swap slot and bitmap are released later in onDestroy.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public Uri saveShareGetBitmapFilePathUri() {
		if (mSaveFilePath==null||mSaveFilePath.equals(""))
		mSaveFilePath = SquareMakerApplication.getSaveUri().toString();
		if (mSaveFilePath == null)
			return null;
		else {
			return Uri.fromFile(new File(mSaveFilePath));
		}
	}

	public void saveShareSaveBitmapToLocal() {
		// Only shows the "already saved" toast via ISSAVED; nothing is written here.
		mHandler.obtainMessage(ISSAVED, " ").sendToTarget();
	}
	/**
	 * Releases the bitmap the same way as onDestroy, then finishes.
	 */
	class BtnBackOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			imageView.setImageBitmap(null);
			SquareMakerApplication.setSwapBitmap(null);
			if (srcBitmap != null) {
				if (!srcBitmap.isRecycled()) {
					if (SquareMakerApplication.isSwapRecycle())
						srcBitmap.recycle();
				}
				srcBitmap = null;
				System.gc();
			}
			SaveShareActivity.this.finish();
		}
	}

	/**
	 * Offers a list of filter names and toasts the chosen index and name; no filter is applied.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			final String[] mItems = { "NOFILTER", "TEST", "AMARO", "MAYFAIR","RISE"};

			AlertDialog.Builder builder = new AlertDialog.Builder(SaveShareActivity.this);
			builder.setTitle("请选择滤镜");

			builder.setItems(mItems, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(SaveShareActivity.this, "你选择的id为" + which + " , " + mItems[which], Toast.LENGTH_SHORT)
							.show();
				}
			});
			builder.create().show();
		}
	}

	class BtnSaveOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// An already saved picture only gets a toast with its path instead of a second file.
			if (isSaved) {
				mHandler.obtainMessage(ISSAVED, " ").sendToTarget();
			} else {
				
				FlurryAgent.logEvent("ClickSaveLocal");
				if (srcBitmap != null && !srcBitmap.isRecycled()) {
				// The progress dialog stays up until one of the two callbacks dismisses it.
				showProcessDialog();
				// Written as a JPEG into the app's pictures directory; the callbacks only post
				// messages, leaving the UI work to mHandler.
				SaveToSD.saveImage(SaveShareActivity.this, srcBitmap, SaveDIR.PICTURESAPPDIR, CompressFormat.JPEG, new SaveDoneListener() {

					@Override
					public void onSavingException(Exception e) {
						Log.i("SQUAREMAKER", "onSavingException");
						mHandler.obtainMessage(SAVEFAILURE, e.getMessage()).sendToTarget();
						dismissProcessDialog();
					}

					@Override
					public void onSaveDone(String filePath, Uri fileUri) {
						Log.i("SQUAREMAKER", "SAVE SUCCESS");
						mHandler.obtainMessage(SAVESUCCESS, filePath).sendToTarget();
						dismissProcessDialog();
					}
				});

				 } else {
				 Toast.makeText(SaveShareActivity.this, "Bitmap is null!", Toast.LENGTH_SHORT).show();
				 }
				 
			}
		}
	}

	class BtnShareOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			invisibleToolBar();

			// An unsaved image is saved first, and SAVESUCCESS_SHARE then opens the share dialog. An
			// already saved one goes straight to RESHARE.
			if (!isSaved) {
				// Unlike the save button, no progress dialog is shown while this save runs.
				if (srcBitmap != null && !srcBitmap.isRecycled()) {
					SaveToSD.saveImage(SaveShareActivity.this, srcBitmap, SaveDIR.PICTURESAPPDIR, CompressFormat.JPEG,
							new SaveDoneListener() {
								@Override
								public void onSavingException(Exception e) {
									Log.i("SQUAREMAKER", "2onSavingException");
									mHandler.obtainMessage(SAVEFAILURE, e.getMessage()).sendToTarget();
								}

								@Override
								public void onSaveDone(String filePath, Uri fileUri) {
									mHandler.obtainMessage(SAVESUCCESS_SHARE, filePath).sendToTarget();
									Log.i("SQUAREMAKER", "2SAVE SUCCESS");
								}
							});
				} else {
					Toast.makeText(SaveShareActivity.this, "Bitmap is null!", Toast.LENGTH_SHORT).show();
				}
			}else
				mHandler.sendEmptyMessage(RESHARE);
		}
	}

	/**
	 * The ShareDialog reports through this whether its own save worked, keeping isSaved in step
	 * with it.
	 */
	class MyBitmapSaveDoneListener implements BitmapSaveDoneListener {

		@Override
		public void BitmapSaveSuccess() {
			isSaved = true;
		}

		@Override
		public void BitmapSaveFailure() {
			isSaved = false;
		}

	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Stores the path both here and in the application so a later reload or share finds
			// the same file.
			case SAVESUCCESS:
				Toast.makeText(SaveShareActivity.this,
						getResources().getString(R.string.share_to) + (String) msg.obj, Toast.LENGTH_SHORT).show();
				isSaved = true;
				mSaveFilePath = (String) msg.obj;
				// Parsing a plain path gives a URI whose toString is that same path, which
				// saveShareGetBitmapFilePathUri relies on before calling Uri.fromFile.
				SquareMakerApplication.setSaveUri(Uri.parse(mSaveFilePath));
				break;
			case SAVESUCCESS_SHARE:
				isSaved = true;
				mSaveFilePath = (String) msg.obj;
				SquareMakerApplication.setSaveUri(Uri.parse(mSaveFilePath));
				// Back may have closed the screen while the picture was being saved.
				if (isFinishing())
					break;
				ShareDialog dialog = new ShareDialog(SaveShareActivity.this, SaveShareActivity.this);
				dialog.setBitmapSaveDoneListener(new MyBitmapSaveDoneListener());
				dialog.show();
				break;
			case SAVEFAILURE:
				Toast.makeText(SaveShareActivity.this,
						getResources().getString(R.string.warning_failed_save) + " " + (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				// Left false so the next save or share click tries to write the file again.
				isSaved = false;
				break;
			case ISSAVED:
				Toast.makeText(SaveShareActivity.this,
						getResources().getString(R.string.warning_has_saved) + " "+mSaveFilePath,
						Toast.LENGTH_SHORT).show();
				break;
			case RESHARE:
				// The picture is already on disk, so the dialog opens without a new save.
				ShareDialog resharedialog = new ShareDialog(SaveShareActivity.this, SaveShareActivity.this);
				resharedialog.setBitmapSaveDoneListener(new MyBitmapSaveDoneListener());
				resharedialog.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
