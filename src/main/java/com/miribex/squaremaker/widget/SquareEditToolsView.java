/*
 * Inflates a row of edit tool views and links each one to a fixed mode code. When a tool view is
 * tapped, its code is passed to the single OnToolsClickedListener, if one is set.
 */
package com.miribex.squaremaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miribex.squaremaker.R;

public class SquareEditToolsView extends LinearLayout {

    private View item_zoom;
    private View item_narrow;
    private View item_left90;
    private View item_right90;
    private View item_mirrorH;
    private View item_mirrorV;
    private View item_orignial;
    private View item_crop;

    /**
     * These codes are passed to ToolsClicked. SquareEditBarView switches on them, so changing a
     * value here changes what it receives.
     */
    public static final int EDIT_ZOOM = 1;
    public static final int EDIT_NARROW = 2;
    public static final int EDIT_RIGHT90 = 3;
    public static final int EDIT_LEFT90 = 4;
    public static final int EDIT_MIRRORH = 5;
    public static final int EDIT_MIRRORV = 6;
    public static final int EDIT_ORIGNIAL = 7;
    public static final int EDIT_CROP = 8;

    /**
     * While this is null, tool taps are ignored.
     */
    public OnToolsClickedListener mListener;

    public interface OnToolsClickedListener {
        public void ToolsClicked(int mode);
    }

    public SquareEditToolsView(Context context) {
        super(context);
        init(context);
    }

    public SquareEditToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnToolsClickedListener(OnToolsClickedListener l) {
        mListener = l;
    }

    /**
     * Every id used here must exist in view_square_tools. A missing one gives a null view, and
     * setItemOnClickListener then fails on it.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_square_tools, this, true);

        item_orignial = findViewById(R.id.item_orignial);
        setItemOnClickListener(item_orignial, EDIT_ORIGNIAL);

        item_zoom = findViewById(R.id.item_zoom);
        setItemOnClickListener(item_zoom, EDIT_ZOOM);

        item_narrow = findViewById(R.id.item_narrow);
        setItemOnClickListener(item_narrow, EDIT_NARROW);

        item_left90 = findViewById(R.id.item_left90);
        setItemOnClickListener(item_left90, EDIT_LEFT90);

        item_right90 = findViewById(R.id.item_right90);
        setItemOnClickListener(item_right90, EDIT_RIGHT90);

        item_mirrorH = findViewById(R.id.item_mirrorH);
        setItemOnClickListener(item_mirrorH, EDIT_MIRRORH);
        item_mirrorV = findViewById(R.id.item_mirrorV);
        setItemOnClickListener(item_mirrorV, EDIT_MIRRORV);

    }

    /**
     * The mode is captured when the handler is created. The listener is read at click time, so a
     * listener set after init still receives taps.
     */
    private void setItemOnClickListener(View v, final int mode) {
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.ToolsClicked(mode);
                }
            }
        });
    }

}
