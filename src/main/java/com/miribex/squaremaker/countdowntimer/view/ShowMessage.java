/*
 * Shows a text message in a child TextView that stays fully visible for a set time, then fades and
 * hides itself. Each makeText overload replaces a running message, builds the TextView and
 * prepares an inner CountDownTimer of showTime plus disappearTime ms at 100 ms steps without
 * starting it. show() then starts it. Each tick counts up curCount and, once the hold time has
 * passed, lowers the alpha of text and background together. onFinish hides the view and drops the
 * TextView and timer, so every show needs a makeText first.
 */
package com.miribex.squaremaker.countdowntimer.view;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ShowMessage extends FrameLayout {

	private Context mContext;
	private TextView textView;
	private CharSequence msgText;
	private MyCountDownTimer timer;
	private int curCount = 0;
	private boolean isRunning;

	private int showTime;// 显示保持时间，单位毫秒
	private int disappearTime;// 消失时间，单位毫秒

	private int frontColor;// 字体颜色
	private int backgroundColor;// 背景颜色

	private float fontSize = 16f;

	public ShowMessage(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ShowMessage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ShowMessage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		timer = null;
		curCount = 0;
		frontColor = Color.WHITE;// 白色
		backgroundColor = 0x00ffffff;// 透明
		showTime = 1000;// 显示保持时间，单位毫秒
		disappearTime = 1000;// 消失时间，单位毫秒
		isRunning = false;
		fontSize = 16f;
	}

	/**
	 * 设置字体大小
	 * @param size
	 */
	public void setTextSize(float size){
		// The size is only stored: the TextView already on screen keeps its size, and the
		// one-argument makeText uses 72 instead.
		fontSize=size;
	}
	
	
	/**
	 * 显示提示对话信息
	 * 
	 * @param msg
	 *            ，字符串
	 * @param showTime
	 *            ，显示保持时间，单位毫秒
	 * @param disappearTime
	 *            ，消失时间，单位毫秒
	 * @param frontColor
	 *            ，前景颜色，就是字体颜色
	 * @param backgroundColor
	 *            ，背景颜色
	 */
	public void makeText(CharSequence msg, int showTime, int disappearTime,
			int frontColor, int backgroundColor) {
		// These values stay stored, so later calls of the shorter overloads reuse them.
		this.showTime = showTime;// 显示保持时间，单位毫秒
		this.disappearTime = disappearTime;// 消失时间，单位毫秒
		this.frontColor = frontColor;// 字体颜色
		this.backgroundColor = backgroundColor;// 背景颜色
		if (isRunning == true) {// 如果在显示提示信息，取消前一个信息的显示，重新显示新信息
			this.removeAllViews();
			textView = null;
			timer.cancel();
			timer = null;
		}
		textView = new TextView(mContext);
		textView.setText(msg);
		textView.setTextColor(frontColor);
		textView.setTextSize(fontSize);
		textView.setBackgroundColor(backgroundColor);
		this.addView(textView);
		// The timer is only built here and show() starts it. With times 1000 and 1000 it runs 2000
		// ms at 100 ms steps.
		timer = new MyCountDownTimer(this.showTime + this.disappearTime, 100);
	}

	/**
	 * 显示提示对话信息
	 * 
	 * @param msg
	 *            ，字符串
	 * @param showTime
	 *            ，显示保持时间，单位毫秒
	 * @param disappearTime
	 *            ，消失时间，单位毫秒
	 */
	public void makeText(CharSequence msg, int showTime, int disappearTime) {
		this.showTime = showTime;// 显示保持时间，单位毫秒
		this.disappearTime = disappearTime;// 消失时间，单位毫秒
		if (isRunning == true) {// 如果在显示提示信息，取消前一个信息的显示，重新显示新信息
			this.removeAllViews();
			textView = null;
			timer.cancel();
			timer = null;
		}
		textView = new TextView(mContext);
		textView.setText(msg);
		textView.setTextColor(this.frontColor);
		textView.setBackgroundColor(this.backgroundColor);
		textView.setTextSize(fontSize);
		this.addView(textView);
		timer = new MyCountDownTimer(this.showTime + this.disappearTime, 100);
	}

	/**
	 * 显示提示对话信息
	 * 
	 * @param msg
	 *            ，字符串
	 */
	public void makeText(CharSequence msg) {
		if (isRunning == true) {// 如果在显示提示信息，取消前一个信息的显示，重新显示新信息
			this.removeAllViews();
			textView = null;
			timer.cancel();
			timer = null;
		}
		textView = new TextView(mContext);
		textView.setText(msg);
		textView.setTextColor(this.frontColor);
		textView.setBackgroundColor(this.backgroundColor);
		// Fixed size 72, ignoring fontSize. Times and colors come from the last values stored by
		// another overload or by init.
		textView.setTextSize(72);
		this.addView(textView);
		timer = new MyCountDownTimer(this.showTime + this.disappearTime, 100);
	}

	/**
	 * 设置局部透明度,注意同时设置字体和背景的ALPHA值
	 * 
	 * @param value
	 *            ，ALPHA值域
	 */
	private void setMyAlpha(int value) {
		// The background set by setBackgroundColor takes the alpha, and the text keeps the RGB of
		// frontColor with the new alpha, e.g. white at 128 becomes argb(128, 255, 255, 255).
		textView.getBackground().setAlpha(value);
		textView.setTextColor(Color.argb(value, (frontColor>>16)&0xff,
				(frontColor>>8)&0xff, frontColor&0xff));
	}

	private void setInVisible() {
		this.setVisibility(View.INVISIBLE);
		isRunning = false;
		// With timer dropped, a later show() reports the missing timer until makeText runs again.
		this.removeAllViews();
		textView = null;
		timer = null;
	}

	
	/**
	 * 提示对话框显示
	 */
	public void show() {
		// Reached when makeText was never called or the last message has already finished.
		if (timer == null) {
			Toast.makeText(this.mContext, "MessageShow:NOT INIT TIMER", Toast.LENGTH_SHORT).show();
		} else {
			if (isRunning == true) {// 如果正在显示，取消前次显示
				timer.cancel();
			}
			// curCount restarts so the fade timing counts from this start.
			curCount = 0;
			this.setVisibility(View.VISIBLE);
			isRunning = true;
			timer.start();
		}
	}

	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			setInVisible();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			curCount++;
			// 显示保持时间过后逐渐淡出
			if (curCount >= showTime / 100) {
				// This is integer math. With both times at 1000, tick 15 gives 255 - 5*255/10 =
				// 128, and tick 20 gives 0. A fade shorter than one tick counts as one tick.
				int alphaValue = 255-(curCount - showTime / 100)* 255/ Math.max(1, disappearTime / 100);
				setMyAlpha(alphaValue);
			}
		}
	}

}
