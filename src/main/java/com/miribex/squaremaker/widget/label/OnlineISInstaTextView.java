package com.miribex.squaremaker.widget.label;

import android.content.Context;
import android.util.AttributeSet;

import com.miribex.instatextview.online.OnlineInstaTextView;

/**
 * The square editor's text layer (square_instatextview in activity_square).
 */
public class OnlineISInstaTextView extends OnlineInstaTextView {

	public OnlineISInstaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
