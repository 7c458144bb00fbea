/*
 * Lets the user pick where a fixed-length video segment starts, using a seek bar counted in whole
 * seconds, and shows the start and end times as mm:ss. The constructor converts the start and the
 * video length from milliseconds to seconds, while selectMax stays in milliseconds. Each progress
 * change updates the label and, unless it lands in the last three seconds, passes the position in
 * milliseconds to the listener.
 */
package com.miribex.squaremaker.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miribex.squaremaker.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class CutBarView extends RelativeLayout{
	public interface OnCutListener {
		void cutConfirmed(int start, int end);
		void cutCancelled();
		void setVideoFrameWhenSeekbarChange(int position);
	}
	private OnCutListener mListener;
	
	private SeekBar seekbar;
	private TextView txt_desc;
	
	private int mCurrentStart;
	private int mMax;
	
	private Context mContext;
	private int mSelectMax;
	
	public int getSeconds(int millis) {
		return millis / 1000;
	}
	
	public void setOnCutClickListener(OnCutListener listener) {
		mListener = listener;
	}
	
	public CutBarView(Context context, int start, int video_max, int selectMax) {
		super(context);
		mContext = context;
		mCurrentStart = getSeconds(start);
		mMax = getSeconds(video_max);
		mSelectMax = selectMax;
		initView(context);
	}
	
	
	private void initView(Context context){
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_video_bar_cut, this, true);
		
		seekbar = (SeekBar)findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar s) { }
			
			@Override
			public void onStartTrackingTouch(SeekBar s) { }
			
			@Override
			public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
			
				String desc = getMmssByMillis(progress*1000);
				desc += " —— ";
				// The end is clamped to the video length. With selectMax 15000, progress 50 and
				// mMax 60, the label shows 00:50 —— 01:00.
				int endSeconds = Math.min(getSeconds(mSelectMax) + progress, mMax);
				desc += getMmssByMillis(endSeconds*1000);
				desc += "   ";
				txt_desc.setText(desc);
				
				//接近视频结尾,至少保留3秒视频
				if ((mMax - progress) < 3){
					// Setting the progress again re-enters this callback with mMax-3, which then
					// reaches the listener. With mMax 60, progress 58 snaps back to 57.
					setProgress(mMax - 3);
				} else {
					if(mListener != null) mListener.setVideoFrameWhenSeekbarChange(progress*1000);
				}
			}
		});
		
		txt_desc = (TextView)findViewById(R.id.txt_desc);
		String desc = "00:00 —— ";
		desc += getMmssByMillis(mSelectMax);
		txt_desc.setText(desc);
		
		// The maximum is set before the starting progress so the start is not clamped to the seek
		// bar's previous maximum.
		seekbar.setMax(mMax);
		setProgress(mCurrentStart);
	}
	
	private String getMmssByMillis(int millis) {
		// Formats the value as a time since the epoch in GMT, so 75000 gives 01:15; minutes wrap
		// back to 00 after an hour.
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return formatter.format(millis);
	}
	
	private void setProgress(int start) {
		seekbar.setProgress(start);
	}
	
}
