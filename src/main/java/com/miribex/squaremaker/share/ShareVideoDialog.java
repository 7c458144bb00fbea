/*
 * Video counterpart of ShareDialog: it makes the same locale-based layout choice and window
 * sizing, but each button sends the video file at the constructor's path through an ACTION_SEND
 * intent rather than through an interface. The Facebook and Instagram buttons go through
 * shareVideo, which targets one app package chosen by locale and checks first that the file exists
 * and the app is installed. The More button sends the same intent with no package. The Next button
 * and the Back key only cancel the dialog.
 */
package com.miribex.squaremaker.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.miribex.lib.bitmap.output.share.ShareTag;
import com.miribex.lib.otherapp.OtherApp;
import com.miribex.lib.packages.OtherAppPackages;
import com.miribex.lib.sysutillib.ScreenInfoUtil;
import com.miribex.squaremaker.R;

import java.io.File;
import java.util.Locale;

public class ShareVideoDialog extends Dialog {

	/**
	 * Used for the install check, resources and toasts, while mActivity launches the intents and
	 * supplies the default tag text.
	 */
	private Context mContext;
	private Activity mActivity;
	private int width = 668;
	private int height = 334;
	private int screenWidth;
	private int actualHeight;
	
	private boolean cnFlag;
	/**
	 * Path to the video file; a null path or a missing file makes every share button return
	 * silently.
	 */
	private String mFilePath = null;
	
	private static final String TAG = "SquareMaker";
	
	/**
	 * Window height is half the margined screen width plus 140 dp, as in ShareDialog; this layout
	 * has no Save button to wire.
	 */
	public ShareVideoDialog(Activity activity, Context context, String filePath) {
		super(context, R.style.share_dialog);
		mActivity = activity;
		mContext = context;
		mFilePath = filePath;
		String language = getLanguageEnv();
		if (language != null && language.trim().equals("zh-CN")) {
			cnFlag = true;
		}
		
		if (cnFlag) {
			setContentView(R.layout.view_cn_share_video);
		} else {
			setContentView(R.layout.view_share_video);
		}
		
		Window win = this.getWindow();
		screenWidth = ScreenInfoUtil.screenWidth(context) - ScreenInfoUtil.dip2px(context, 32);
		float rate = (float)width/(float)screenWidth;
		actualHeight = (int)((float)height/rate);
		actualHeight += ScreenInfoUtil.dip2px(context, 140);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.x = 0;
		lp.y = ScreenInfoUtil.screenHeight(context) - actualHeight;
		lp.width = ScreenInfoUtil.screenWidth(context);
		lp.height = actualHeight;
		win.setAttributes(lp);
		this.getWindow().setBackgroundDrawableResource(R.color.template_tool_bar_bg);
		this.getWindow().setWindowAnimations(R.style.share_animation);
		
		findViewById(R.id.btn_share_instagram).setOnClickListener(new BtnInstagramListener());
		findViewById(R.id.btn_share_facebook).setOnClickListener(new BtnFacebookListener());
		findViewById(R.id.btn_share_more).setOnClickListener(new BtnMoreListener());
		findViewById(R.id.btn_share_next).setOnClickListener(new BtnNextClickListener());
	}
	
	private String getLanguageEnv() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry().toLowerCase();
		if("zh".equals(language)){
			if("cn".equals(country)){
				language = "zh-CN";
			}else if ("tw".equals(country)){
				language="zh-TW";
			}
		}else if("pt".equals(language)){
			if("br".equals(country)){
				language="pt-BR";
			}else if ("pt".equals(country)){
				language="pt-PT";
			}
		}
		return language;
	}
	
	public void shareVideo(String packageName){
		if(packageName == null || packageName.length() <= 0 || mFilePath == null)
			return ;
		File contentFile = new File(mFilePath);
		if(contentFile == null || contentFile.exists() == false)
			return;
		if(!OtherApp.isInstalled(mContext, packageName)){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.warning_no_installed), Toast.LENGTH_LONG).show();
		}
		else{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM,  Uri.fromFile(contentFile));
			intent.setPackage(packageName);
			intent.setType("video/mp4");
			intent.putExtra(Intent.EXTRA_TITLE, "sharevideo");
			String text = ShareTag.getDefaultTag(mActivity);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			mActivity.startActivity(intent);
		}
	}
	
	// Facebook onClick
	protected class BtnFacebookListener implements View.OnClickListener {

		@Override
		public void onClick(View _view) {
			// In zh-CN this button sends to the Instagram package rather than Facebook.
			if (cnFlag) {
				shareVideo(OtherAppPackages.instagramPackage);
			} else {
				shareVideo(OtherAppPackages.facebookPackage);
			}
		}
	}
			
	// Instagram onClick
	protected class BtnInstagramListener implements View.OnClickListener {

        @Override
        public void onClick(View _view) {
        	// In zh-CN this button sends to QQ instead of Instagram.
        	if (cnFlag) {
            	shareVideo(OtherAppPackages.qqPackage);
            } else {
            	shareVideo(OtherAppPackages.instagramPackage);
            }	
        }
    }
    		
	// More onClick
    protected class BtnMoreListener implements View.OnClickListener {
        @Override
        public void onClick(View _view) {
        	// Same file checks as shareVideo but with no package or install test; without
        	// setPackage, the system resolves which app receives the intent.
        	if (mFilePath == null)
    			return;
    		File contentFile = new File(mFilePath);
    		if (contentFile == null || contentFile.exists() == false)
    			return;
    		
        	Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM,  Uri.fromFile(contentFile));
			intent.setType("video/mp4");
			intent.putExtra(Intent.EXTRA_TITLE, "sharevideo");
			String text = ShareTag.getDefaultTag(mActivity);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			mActivity.startActivity(intent);
        }
    }
    		
	// Next onClick: close the dialog
	protected class BtnNextClickListener implements View.OnClickListener {
		
	   @Override
	   public void onClick(View _view) {
		   // Only closes the dialog; unlike ShareDialog, it makes no call to the host.
		   cancel();
	   }
	}
		
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back cancels the dialog but is not consumed: the key still goes to the default handler
    	// afterwards.
    	switch (keyCode) {    	
			case KeyEvent.KEYCODE_BACK:
				cancel();
				break;
			default:
				break;
		}
    	return super.onKeyDown(keyCode, event);
	}
}
