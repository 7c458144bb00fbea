/*
 * Shows the app's home screen and sends the user to one of three flows: picking a photo, picking a
 * video from the device, or opening the camera. onCreate does housekeeping of stored material,
 * sizes the grid from the screen width, and wires each cell's click to a short fade and scale
 * animation followed by the launch. The video flow goes out through openVideoLibrary and comes
 * back in onActivityResult, which reads the clip's duration to reject it, pass it on, or flag it
 * for clipping. onResume restores the camera image's alpha and onDestroy recycles the bitmaps held
 * by the grid's image views.
 */
package com.miribex.squaremaker.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.miribex.lib.onlinestore.resource.manager.ClearCacheMaterial;
import com.miribex.lib.onlinestore.resource.manager.ClearSDMaterialFile;
import com.miribex.lib.sysutillib.PreferencesUtil;
import com.miribex.squaremaker.R;
import com.miribex.lib.sysutillib.ScreenInfoUtil;
import com.miribex.squaremaker.util.VideoUtil;

import java.io.File;

public class HomeActivity extends Activity {
    /**
     * Request code for the video picker; openVideoLibrary is the only place this activity starts
     * something for a result.
     */
    final static int PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Drops the window background so only the layout paints the screen.
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_home);

        // The library decides from stored timing whether the cache is due for clearing.
        if (ClearCacheMaterial.isFitTimeConditon(this)) {
            ClearCacheMaterial.clearCache(this);
        }

        // One-time clear of material on external storage; saving "yes" afterwards makes every
        // later launch skip it, since only a missing value triggers the clear.
        if (PreferencesUtil.get(this, "temp", "online_store_sd_material_clear") == null) {
            ClearSDMaterialFile.clearFile(this);
            PreferencesUtil.save(this, "temp", "online_store_sd_material_clear", "yes");
        }

        // Row sizes come from the screen width. For example, a width of 1081 becomes 1082, giving
        // line rows of 541 and icon heights of 1082 / 6 = 180 after integer division.
        int height = ScreenInfoUtil.screenWidth(this);
        Log.i("SquareMaker", "height:" + height);
        // round up to an even value so the halves split evenly
        if (height % 2 == 1) {
            height = height + 1;
        }
        Log.i("SquareMaker", "height:" + height);

        // Sizes must be set before the first layout pass for the new heights to take effect
        // without a requestLayout call.
        findViewById(R.id.home_line1).getLayoutParams().height = height / 2;
        findViewById(R.id.home_line2).getLayoutParams().height = height / 2;
        findViewById(R.id.home_line3).getLayoutParams().height = height / 2;
        findViewById(R.id.home_line4).getLayoutParams().height = height / 2;

        findViewById(R.id.home_square).getLayoutParams().height = height / 6;
        findViewById(R.id.home_video).getLayoutParams().height = height / 6;
        findViewById(R.id.home_camera).getLayoutParams().height = height / 6;
        // Used only by the video cell's fade; the other cells use their own short durations.
        int duration = 2000;
        {
            ImageView image2 = (ImageView) findViewById(R.id.home_image_r1_c2);
            final ObjectAnimator oa2 = ObjectAnimator.ofFloat(image2,
                    "Alpha", 1.0f, 0.2f, 1.0f);
            oa2.setDuration(10);

            ImageView image2x = (ImageView) findViewById(R.id.home_square);
            final ObjectAnimator oa2x2 = ObjectAnimator.ofFloat(image2x,
                    "scaleX", 1.0f, 2.0f, 1.0f);
            oa2x2.setDuration(20);

            final ObjectAnimator oa2x3 = ObjectAnimator.ofFloat(image2x,
                    "scaleY", 1.0f, 2.0f, 1.0f);
            oa2x3.setDuration(20);
            // The click lands on the whole cell, while the animations target the cell's image and
            // the square icon. The three animators start together and run in parallel. The next
            // activity starts at once, without waiting for them to finish.
            findViewById(R.id.home_r1_c2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oa2.start();
                    oa2x2.start();
                    oa2x3.start();
                    Intent intent = new Intent(HomeActivity.this, PhotoSelectorActivity.class);
                    startActivity(intent);
                }
            });
        }
        {
            ImageView image3 = (ImageView) findViewById(R.id.home_image_r2_c1);
            final ObjectAnimator oa3 = ObjectAnimator.ofFloat(image3,
                    "Alpha", 1.0f, 0.2f, 1.0f);
            oa3.setDuration(duration);

            ImageView image3x = (ImageView) findViewById(R.id.home_video);
            final ObjectAnimator oax2 = ObjectAnimator.ofFloat(image3x,
                    "scaleX", 1.0f, 2.0f, 1.0f);
            oax2.setDuration(1000);

            final ObjectAnimator oax3 = ObjectAnimator.ofFloat(image3x,
                    "scaleY", 1.0f, 2.0f, 1.0f);
            oax3.setDuration(1000);

            findViewById(R.id.home_r2_c1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oa3.start();
                    oax2.start();
                    oax3.start();
                    openVideoLibrary();
                }
            });
        }
        {
            // This fade runs 1.0 to 0.2 and does not return, so the camera image stays dim until
            // onResume resets it.
            ImageView image6 = (ImageView) findViewById(R.id.home_image_r3_c2);
            final ObjectAnimator oa6 = ObjectAnimator.ofFloat(image6,
                    "Alpha", 1.0f, 0.2f);
            oa6.setDuration(10);

            ImageView image6x = (ImageView) findViewById(R.id.home_camera);
            final ObjectAnimator oa6x2 = ObjectAnimator.ofFloat(image6x,
                    "scaleX", 1.0f, 2.0f, 1.0f);
            oa6x2.setDuration(20);
            final ObjectAnimator oa6x3 = ObjectAnimator.ofFloat(image6x,
                    "scaleY", 1.0f, 2.0f, 1.0f);
            oa6x3.setDuration(20);

            findViewById(R.id.home_r3_c2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oa6.start();
                    oa6x2.start();
                    oa6x3.start();
                    Intent intent = new Intent(HomeActivity.this, CameraActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Builds a two-second fade on the square cell's image plus a damped wobble of the square icon
     * (rotation swinging 30, -20, 12, -8 degrees back to 0) with a 1.2x pulse, and plays them when
     * that image is clicked.
     */
    private void visicaAnimation() {
        int duration = 2000;
        {
            ImageView image = (ImageView) findViewById(R.id.home_image_r1_c2);
            final ObjectAnimator oa = ObjectAnimator.ofFloat(image,
                    "Alpha", 1.0f, 0.2f, 1.0f);
            oa.setDuration(duration);

            ImageView imagex = (ImageView) findViewById(R.id.home_square);
            final ObjectAnimator oa1x = ObjectAnimator.ofFloat(imagex,
                    "Alpha", 1.0f, 0.0f);
            oa1x.setDuration(duration);


            final ObjectAnimator oa2x = ObjectAnimator.ofFloat(imagex,
                    "rotation", 0.0f, 30.0f, 0.0f, -20.0f, 0.0f, 12.0f, 0.0f, -8.0f, 0.0f);
            oa2x.setDuration(duration);

            final ObjectAnimator oa3x = ObjectAnimator.ofFloat(imagex,
                    "scaleX", 1.0f, 1.2f, 1.0f);
            oa3x.setDuration(duration);

            final ObjectAnimator oa4x = ObjectAnimator.ofFloat(imagex,
                    "scaleY", 1.0f, 1.2f, 1.0f);
            oa4x.setDuration(duration);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oa.start();
                    oa2x.start();
                    oa3x.start();
                    oa4x.start();
                }
            });
        }
    }

    /**
     * Uses ACTION_GET_CONTENT with a video MIME type, so any app that can supply video content may
     * answer. The result arrives in onActivityResult.
     */
    private void openVideoLibrary() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent is silently ignored.
        if (resultCode == RESULT_OK) {
            if (null != data) {
                Uri uri = data.getData();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // Turns the content Uri into a file path for MediaMetadataRetriever. If the
                    // path is null or unreadable, the File constructor or setDataSource throws
                    // into the catch below.
                    String videoPath = VideoUtil.getRealPathFromURI(this, uri);
                    Log.i("HomeActivtity", "mVideoPath" + videoPath);
                    File file = new File(videoPath);
                    Log.i("HomeActivtity", "file.exists()" + file.exists());
                    retriever.setDataSource(videoPath);
                    // Duration metadata is in milliseconds. A null value makes parseInt throw,
                    // which shows the wrong-choice toast. Length is whole seconds by integer
                    // division: 2999 ms gives 2 and is rejected, 15999 ms gives 15 with no clip
                    // flag, and 16000 ms gives 16 and sets isNeedClip.
                    int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    int length = duration / 1000;

                    if (length < 3) {
                        Toast.makeText(this, R.string.video_great3, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, VideoActivity.class);
                        if (length > 15) {
                            intent.putExtra("isNeedClip", true);
                        }
                        // Passes the original Uri, not the resolved path, to VideoActivity.
                        intent.putExtra("videoUri", uri);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.video_choose_wrong, Toast.LENGTH_LONG).show();
                } finally {
                    // The retriever is released on every path. Errors from release are swallowed
                    // so they cannot replace the toast already shown.
                    try {
                        retriever.release();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageView ivCamera = (ImageView) findViewById(R.id.home_image_r3_c2);
        // Undoes the camera cell's fade, which ends at 0.2 alpha, when the user comes back from
        // the camera.
        ivCamera.setAlpha(1.0f);
    }

    @Override
    protected void onDestroy() {
        // Bitmaps are recycled before super.onDestroy while the views are still reachable through
        // findViewById.
        releaseImage((ImageView) findViewById(R.id.home_image_r1_c1));
        releaseImage((ImageView) findViewById(R.id.home_image_r1_c2));
        releaseImage((ImageView) findViewById(R.id.home_image_r2_c1));
        releaseImage((ImageView) findViewById(R.id.home_image_r2_c2));
        releaseImage((ImageView) findViewById(R.id.home_image_r3_c1));
        releaseImage((ImageView) findViewById(R.id.home_image_r3_c2));
        releaseImage((ImageView) findViewById(R.id.home_image_r4_c1));
        releaseImage((ImageView) findViewById(R.id.home_image_r4_c2));
        releaseImage((ImageView) findViewById(R.id.home_square));
        releaseImage((ImageView) findViewById(R.id.home_video));
        releaseImage((ImageView) findViewById(R.id.home_camera));
        System.gc();
        super.onDestroy();
    }

    /**
     * Expects the view's drawable to be a BitmapDrawable; a different drawable type makes the cast
     * throw, while a null view or null drawable is skipped. Clearing the callback detaches the
     * drawable from the view, the bitmap is recycled only if not already recycled, and the image
     * is then cleared so the view never draws a recycled bitmap.
     */
    public void releaseImage(ImageView iv) {
        if (iv != null) {
            BitmapDrawable bDrawable = (BitmapDrawable) iv.getDrawable();
            if (bDrawable != null) {
                iv.setBackgroundResource(0);
                bDrawable.setCallback(null);
                Bitmap bitmap = bDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                iv.setImageBitmap(null);
            }
        }
    }
}
