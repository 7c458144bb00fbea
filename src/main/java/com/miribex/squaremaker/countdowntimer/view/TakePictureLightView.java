/*
 * Flashes the view's own background, fades it out over 200 ms, then hides the view. One
 * CountDownTimer made in init is reused by every startCountDownTimer call, which resets curCount,
 * shows the view and restarts the timer.
 */
package com.miribex.squaremaker.countdowntimer.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class TakePictureLightView  extends FrameLayout{	
	private Context mContext;
	private MyCountDownTimer timer;
	private int curCount=0;
	
	public TakePictureLightView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TakePictureLightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public TakePictureLightView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}
	
	private void init(){
		timer = new MyCountDownTimer(200, 100);
		curCount=0;
	}

	private void setMyAlpha(int value)
	{
		// A background must be set on the view, e.g. in the layout, since the fade acts on
		// getBackground().
		this.getBackground().setAlpha(value);
	}
	
	private void setInVisible(){
		this.setVisibility(View.INVISIBLE);
	}

	class MyCountDownTimer extends CountDownTimer
	{

		public MyCountDownTimer(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			setInVisible();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Short flash that fades out quickly
			curCount++;
			// Steps of 80: tick 1 gives 175 and tick 2 gives 95, then onFinish hides the view.
			int alphaValue=255-curCount*80;
			setMyAlpha(alphaValue);
		}	
	}
	
	public void startCountDownTimer() {
		// A flash still running is stopped first, so only one tick chain drives curCount.
		timer.cancel();
		curCount=0;
		this.setVisibility(View.VISIBLE);
		timer.start();
	}
}
