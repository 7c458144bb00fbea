package com.miribex.squaremaker.square.border;

import android.content.Context;

import com.miribex.lib.resource.WBRes;
import com.miribex.lib.resource.widget.WBScrollBarArrayAdapter;

/**
 * Thumbnail strip adapter for the square borders: one icon cell per border.
 */
public class TemplateBorderScrollBarAdapter extends WBScrollBarArrayAdapter {

	public TemplateBorderScrollBarAdapter(Context context, WBRes[] borders) {
		super(context, borders);
	}
}
