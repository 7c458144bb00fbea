/*
 * Dialog for sharing an image: it picks a zh-CN or default layout from the device locale, sizes
 * its window from the screen width and wires five buttons. Each share button first asks the
 * ShareFunctionInterface for a file Uri. If that yields nothing, it asks for the result Bitmap and
 * hands whichever it got to a Weibo, Facebook, QQ, Instagram or generic share helper, depending on
 * the button and locale. The fetched Uri or Bitmap is held in a field only until it is handed off,
 * and the Facebook and Instagram handlers clear it afterwards so the next click fetches anew.
 * Cancelling recycles any held bitmap, and the Back key also clicks the view the host returns as
 * its back button.
 */
package com.miribex.squaremaker.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miribex.lib.bitmap.output.share.ShareToFacebook;
import com.miribex.lib.bitmap.output.share.ShareToInstagram;
import com.miribex.lib.bitmap.output.share.ShareToNoTagApp;
import com.miribex.lib.bitmap.output.share.ShareToWeibo;
import com.miribex.lib.packages.AppPackages;
import com.miribex.lib.packages.OtherAppPackages;
import com.miribex.lib.sysutillib.ScreenInfoUtil;
import com.miribex.squaremaker.R;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.Locale;

public class ShareDialog extends Dialog {

    private ShareFunctionInterface fInterface;
    /**
     * Bitmap fetched from the interface when no Uri is available; cancel() recycles it, and every
     * use first checks isRecycled, so a recycled one is fetched again instead of reused.
     */
    private Bitmap shareBitmap;
    private BitmapSaveDoneListener mBitmapSaveDoneListener;
    private String saveFilePath;
    /**
     * Reference size of the image area, a 2:1 ratio; only the ratio matters because the
     * constructor rescales the height to the dialog's usable width.
     */
    private int width = 668;
    private int height = 334;
    private int screenWidth;
    /**
     * Computed window height in pixels: the scaled image height plus a fixed 140 dp.
     */
    private int actualHeight;
    /**
     * Uri of the saved image, fetched lazily by a share click and kept until a share hands it off.
     */
    private Uri fileUri = null;

    /**
     * True only when the default locale resolves to exactly zh-CN; it selects the Chinese layout
     * and makes the share buttons target Weibo and QQ.
     */
    private boolean cnFlag;

    private static final String TAG = "SquareMaker";

    public ShareDialog(Context context, ShareFunctionInterface fInterface) {
        super(context, R.style.share_dialog);
        this.fInterface = fInterface;
        String language = getLanguageEnv();
        if (language != null && language.trim().equals("zh-CN")) {
            this.cnFlag = true;
        }
        if (cnFlag) {
            setContentView(R.layout.view_cn_share);
        } else {
            setContentView(R.layout.view_share);
        }

        Window win = this.getWindow();
        // Usable width is the screen width less a 32 dp margin.
        screenWidth = ScreenInfoUtil.screenWidth(context) - ScreenInfoUtil.dip2px(context, 32);
        // Scaling 668x334 to the usable width makes the image part half that width: with 984 px
        // usable, rate = 668/984 ≈ 0.679 and 334/0.679 gives about 492 px, truncated by the int
        // cast.
        float rate = (float) width / (float) screenWidth;
        actualHeight = (int) ((float) height / rate);
        actualHeight += ScreenInfoUtil.dip2px(context, 140);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.x = 0;
        // The y offset is the screen height minus the dialog's own height, and the window spans
        // the full screen width rather than the margined width used for the height.
        lp.y = ScreenInfoUtil.screenHeight(context) - actualHeight;
        lp.width = ScreenInfoUtil.screenWidth(context);
        lp.height = actualHeight;
        win.setAttributes(lp);
        this.getWindow().setBackgroundDrawableResource(R.color.template_tool_bar_bg);
        this.getWindow().setWindowAnimations(R.style.share_animation);

        findViewById(R.id.btn_share_save).setOnClickListener(new BtnSaveClickListener());
        findViewById(R.id.btn_share_instagram).setOnClickListener(new BtnInstagramListener());
        findViewById(R.id.btn_share_facebook).setOnClickListener(new BtnFacebookListener());
        findViewById(R.id.btn_share_more).setOnClickListener(new BtnMoreListener());
        findViewById(R.id.btn_share_next).setOnClickListener(new BtnNextClickListener());
    }

    public void setBitmapSaveDoneListener(BitmapSaveDoneListener bsListener) {
        this.mBitmapSaveDoneListener = bsListener;
    }

    /**
     * Returns the locale language, refined to zh-CN, zh-TW, pt-BR or pt-PT for those country
     * codes. For example, zh with country HK stays plain "zh", so only mainland China sets cnFlag.
     * The country is lowercased first, so "CN" and "cn" both match.
     */
    private String getLanguageEnv() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry().toLowerCase();
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                language = "zh-CN";
            } else if ("tw".equals(country)) {
                language = "zh-TW";
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                language = "pt-BR";
            } else if ("pt".equals(country)) {
                language = "pt-PT";
            }
        }
        return language;
    }

    @Override
    public void cancel() {
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        shareBitmap = null;
        super.cancel();
    }

    // Save btn onClick
    protected class BtnSaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View _view) {
            // Save does not share anything; it only delegates the local save to the host.
            if (fInterface != null) {
                fInterface.saveShareSaveBitmapToLocal();
            }
        }
    }

    // Facebook onClick
    protected class BtnFacebookListener implements View.OnClickListener {

        @Override
        public void onClick(View _view) {
            // A Uri left from an earlier fetch is reused; otherwise the interface is asked for
            // one, and a missing interface ends the click here with only a log line.
            if (fileUri == null) {
                if (fInterface == null) {
                    Log.i(TAG, "ShareDialog share ShareFunctionInterface is Null");
                    return;
                } else {
                    fileUri = fInterface.saveShareGetBitmapFilePathUri();
                }
            }

            if (fileUri != null) {
                // In the zh-CN layout this button shares to Weibo instead of Facebook, and on the
                // Uri path only the Weibo branch clears the temporary JPEG first.
                if (cnFlag) {
                    clearTmpBitmap();
                    ShareToWeibo.shareImageFromUri(fInterface.saveShareGetActivity(), fileUri);
                    FlurryAgent.logEvent("ClickShareToWeibo");
                } else {
                    ShareToFacebook.shareImageFromUri(fInterface.saveShareGetActivity(), fileUri);
                    FlurryAgent.logEvent("ClickShareToFacebook");
                }
                // Cleared so the next click asks the interface for a fresh Uri.
                fileUri=null;
            } else {
                // Reached only when the interface gave no Uri; falls back to the in-memory result
                // bitmap, fetching it again if the cached one is missing or recycled.
                if (shareBitmap == null || shareBitmap.isRecycled()) {
                    if (fInterface == null) {
                        Log.i(TAG, "ShareDialog share ShareFunctionInterface is Null");
                        return;
                    } else {
                        shareBitmap = fInterface.saveShareGetResultBitmap();
                    }
                }

                if (shareBitmap != null && !shareBitmap.isRecycled()) {
                    clearTmpBitmap();
                    if (cnFlag) {
                        ShareToWeibo.shareImage(fInterface.saveShareGetActivity(), shareBitmap);
                        FlurryAgent.logEvent("ClickShareToWeibo");
                    } else {
                        ShareToFacebook.shareImage(fInterface.saveShareGetActivity(), shareBitmap);
                        FlurryAgent.logEvent("ClickShareToFacebook");
                    }
                    // The reference is dropped, not recycled, once the share helper has it.
                    shareBitmap=null;
                } else {
                    // Neither a Uri nor a usable bitmap was available, so the click only logs.
                    Log.i(TAG, "ShareDialog share shareBitmap is Null");
                }
            }
        }
    }

    // Instagram onClick
    protected class BtnInstagramListener implements View.OnClickListener {

        @Override
        public void onClick(View _view) {
            if (fileUri == null) {
                if (fInterface == null) {
                    Log.i(TAG, "ShareDialog share ShareFunctionInterface is Null");
                    return;
                } else {
                    fileUri = fInterface.saveShareGetBitmapFilePathUri();
                }
            }

            if (fileUri != null) {
                // The temporary JPEG is cleared before sharing in both locales here.
                clearTmpBitmap();

                // In zh-CN this button shares to QQ, addressed by its package name through
                // ShareToNoTagApp, instead of Instagram.
                if (cnFlag) {
                    ShareToNoTagApp.shareImageFromUri(fInterface.saveShareGetActivity(), OtherAppPackages.qqPackage, fileUri);
                    FlurryAgent.logEvent("ClickShareToQQ");
                } else {
                    ShareToInstagram.shareImageFromUri(fInterface.saveShareGetActivity(), fileUri, true);
                    FlurryAgent.logEvent("ClickShareToInstagram");
                }
                fileUri=null;
            } else {
                if (shareBitmap == null || shareBitmap.isRecycled()) {
                    if (fInterface == null) {
                        Log.i(TAG, "ShareDialog share ShareFunctionInterface is Null");
                        return;
                    } else {
                        shareBitmap = fInterface.saveShareGetResultBitmap();
                    }
                }

                if (shareBitmap != null && !shareBitmap.isRecycled()) {
                    clearTmpBitmap();

                    if (cnFlag) {
                        ShareToNoTagApp.shareImage(fInterface.saveShareGetActivity(), OtherAppPackages.qqPackage, shareBitmap);
                        FlurryAgent.logEvent("ClickShareToQQ");
                    } else {
                        ShareToInstagram.shareImage(fInterface.saveShareGetActivity(), shareBitmap, true);
                        FlurryAgent.logEvent("ClickShareToInstagram");
                    }
                    shareBitmap=null;
                } else {
                    Log.i(TAG, "ShareDialog share shareBitmap is Null");
                }
            }
        }
    }

    // More onClick
    protected class BtnMoreListener implements View.OnClickListener {

        @Override
        public void onClick(View _view) {
            if (fileUri == null) {
                if (fInterface == null) {
                    Log.i(TAG, "ShareDialog share ShareFunctionInterface is Null");
                    return;
                } else {
                    fileUri = fInterface.saveShareGetBitmapFilePathUri();
                }
            }

            // Same Uri-then-bitmap fallback as the other share buttons, but with one generic
            // target for both locales.
            if (fileUri != null) {
                clearTmpBitmap();

                ShareOtherApp.toOtherAppFromUri(fInterface.saveShareGetActivity(), null, "SquareMaker", "#SquareMaker", fileUri);
                FlurryAgent.logEvent("ClickShareToOtherApp");
                fileUri=null;
            } else {
                if (shareBitmap == null || shareBitmap.isRecycled()) {
                    if (fInterface == null) {
                        Log.i(TAG, "ShareDialog share ShareFunctionInterface is Null");
                        return;
                    } else {
                        shareBitmap = fInterface.saveShareGetResultBitmap();
                    }
                }

                if (shareBitmap != null && !shareBitmap.isRecycled()) {
                    clearTmpBitmap();

                    ShareOtherApp.toOtherApp(fInterface.saveShareGetActivity(), null, "SquareMaker", "#SquareMaker", shareBitmap);
                    FlurryAgent.logEvent("ClickShareToOtherApp");
                    fileUri=null;
                } else {
                    Log.i(TAG, "ShareDialog share shareBitmap is Null");
                }
            }
        }
    }


    // Next onClick: close the dialog
    protected class BtnNextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View _view) {
            // Closes the dialog first, which recycles any held bitmap, then calls
            // saveShareGetBackButton on the interface if one is set.
            cancel();
            if (fInterface != null) {
                fInterface.saveShareGetBackButton();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancel();
                if (fInterface != null) {
                    View backButton = fInterface.saveShareGetBackButton();
                    if (backButton != null) {
                        backButton.performClick();
                    }
                }

                consumed = true;
                break;
            default:
                break;
        }

        if (!consumed) {
            return super.onKeyDown(keyCode, event);
        } else {
            return consumed;
        }
    }

    /**
     * Deletes <external storage>/.tmpb/<app name>.jpg if it exists, creating the .tmpb directory
     * first when it is absent. The app name comes from AppPackages for the host activity's
     * package. Does nothing without an interface, and the results of mkdir and delete are not
     * checked.
     */
    private void clearTmpBitmap() {
        if (fInterface != null) {
            File saveDir = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/");
            if (!saveDir.exists())
                saveDir.mkdir();
            String strFilePath = saveDir.getAbsolutePath() + "/" + AppPackages.getAppName(fInterface.saveShareGetActivity().getPackageName()) + ".jpg";
            File temp = new File(strFilePath);
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * Two callbacks, one for success and one for failure, that a caller can register through
     * setBitmapSaveDoneListener; the dialog only stores the reference.
     */
    public interface BitmapSaveDoneListener {

        public void BitmapSaveSuccess();

        public void BitmapSaveFailure();
    }

}
