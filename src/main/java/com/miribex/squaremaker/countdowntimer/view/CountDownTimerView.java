/*
 * Shows a fading countdown of numbered images in one child ImageView and tells a listener when it
 * ends. startCountDownTimer picks the first image, resets curCount and starts an inner
 * CountDownTimer of startNum seconds that ticks every 100 ms. Each tick advances curCount, which
 * the timer uses to fade the current number and swap in the next one every ten ticks. isRunning is
 * shared by both and blocks a second start until onFinish clears it and calls the listener.
 */
package com.miribex.squaremaker.countdowntimer.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miribex.squaremaker.R;

public class CountDownTimerView  extends FrameLayout{	
	/**
	 * Called from the timer's onFinish without a null check, so it must be set before a countdown
	 * ends.
	 */
	public interface CountDownTimerListener {
		void onTimerFinish();
	}

	private Context mContext;
	private ImageView numView;
	private CountDownTimerListener cdtListener;
	private MyCountDownTimer timer;
	private boolean isRunning;
	private int startNum;
	private int curCount=0;
	
	public CountDownTimerView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CountDownTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public CountDownTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}
	
	private void init(){
		// Every constructor builds the same child here, and it starts on the three image with
		// startNum 3, so the view has content before any start.
		numView = new ImageView(mContext);			
		numView.setBackgroundResource(R.drawable.camera_count_down_num_3);
		addView(numView);	
		curCount=0;
		isRunning=false;
		startNum=3;
	}
	
	public void setFinishListener(CountDownTimerListener cdtListener){
		this.cdtListener=cdtListener;
	}

	
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// This is cleared before the callback, so the listener can start a new countdown from
			// inside onTimerFinish.
			isRunning=false;
			cdtListener.onTimerFinish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Every 10 ticks (one second) show the next number, fading it out in between
			curCount++;
			if(curCount==1){
				if(startNum==5){
					numView.setBackgroundResource(R.drawable.camera_count_down_num_5);
				}
				else if(startNum==3){
					numView.setBackgroundResource(R.drawable.camera_count_down_num_3);
				}
				else if(startNum==1){
					numView.setBackgroundResource(R.drawable.camera_count_down_num_1);
				}
			}
			else if(curCount<10){
				// Fades by 25 per tick: tick 5 gives 255 - 125 = 130 and tick 9 gives 30, before
				// tick 10 restores full alpha.
				int alphaValue=255-curCount*25;
				numView.getBackground().setAlpha(alphaValue);
			}
			else if(curCount==10){
				// Alpha goes back to 255 before the next image is set. The same step repeats at
				// ticks 20, 30 and 40, so a start of 5 shows 5, 4, 3, 2, 1, and a start of 3 shows
				// 3, 2, 1 and holds the one image.
				numView.getBackground().setAlpha(255);
				if(startNum==5){
					numView.setBackgroundResource(R.drawable.camera_count_down_num_4);
				}
				else if(startNum==3){
					numView.setBackgroundResource(R.drawable.camera_count_down_num_2);
				}
				else if(startNum==1){
					numView.setBackgroundResource(R.drawable.camera_count_down_num_1);
				}
			}
			else if(curCount<20){
				int alphaValue=255-(curCount-10)*25;
				numView.getBackground().setAlpha(alphaValue);
			}
			else if(curCount==20){
				numView.getBackground().setAlpha(255);
				if(startNum==5){
					numView.setBackgroundResource(R.drawable.camera_count_down_num_3);
				}
				else{
					numView.setBackgroundResource(R.drawable.camera_count_down_num_1);
				}
			}
			else if(curCount<30){
				int alphaValue=255-(curCount-20)*25;
				numView.getBackground().setAlpha(alphaValue);
			}
			else if(curCount==30){
				numView.getBackground().setAlpha(255);
				if(startNum==5){
					numView.setBackgroundResource(R.drawable.camera_count_down_num_2);
				}
				else{
					numView.setBackgroundResource(R.drawable.camera_count_down_num_1);
				}
			}
			else if(curCount<40){
				int alphaValue=255-(curCount-30)*25;
				numView.getBackground().setAlpha(alphaValue);
			}
			else if(curCount==40){
				numView.getBackground().setAlpha(255);
				
				numView.setBackgroundResource(R.drawable.camera_count_down_num_1);
			}
			else if(curCount<50){
				int alphaValue=255-(curCount-40)*25;
				numView.getBackground().setAlpha(alphaValue);
			}
			else {
				numView.getBackground().setAlpha(0);
			}
		}
	}
	
	
	/**
	 * Ignored while a countdown runs. startNum sets both the first image and the length, e.g. 5
	 * gives a 5000 ms timer ticking every 100 ms.
	 */
	public void startCountDownTimer(int startNum) {
		if (isRunning==false) {
			this.startNum=startNum;
			isRunning=true;
			curCount=0;
			if(this.startNum==5){
				numView.setBackgroundResource(R.drawable.camera_count_down_num_5);
			}
			else if(this.startNum==3){
				numView.setBackgroundResource(R.drawable.camera_count_down_num_3);
			}
			else if(this.startNum==1){
				numView.setBackgroundResource(R.drawable.camera_count_down_num_1);
			}
			// Full alpha undoes any fade left on the drawable by an earlier run.
			numView.getBackground().setAlpha(255);
			timer = new MyCountDownTimer(startNum*1000, 100);
			timer.start();
		}
	}
}
