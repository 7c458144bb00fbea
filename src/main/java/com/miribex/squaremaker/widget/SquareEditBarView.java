/*
 * Hosts a SquareEditToolsView and passes its tool taps on to an OnSizeEditBarViewListener. Each
 * tool code is translated into this class's own mode constants. The background view is given a
 * click handler that does nothing.
 */
package com.miribex.squaremaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.miribex.squaremaker.R;

public class SquareEditBarView extends RelativeLayout implements
        SquareEditToolsView.OnToolsClickedListener {

    private SquareEditToolsView editToolView;

    private OnSizeEditBarViewListener mListener;
    private View bg;

    /**
     * These are the mode values sent to onSizeEditItemClick. Each one has the same number as the
     * matching EDIT_ code in SquareEditToolsView, for example RIGHT90 and EDIT_RIGHT90 are both 3.
     */
    public static final int ZOOM = 1;
    public static final int NARROW = 2;
    public static final int RIGHT90 = 3;
    public static final int LEFT90 = 4;
    public static final int MIRRORH = 5;
    public static final int MIRRORV = 6;
    public static final int ORIGNIAL = 7;
    public static final int CROP = 8;

    /**
     * Implemented by the screen that applies the edits. A mode from the constants above arrives
     * through onSizeEditItemClick.
     */
    public interface OnSizeEditBarViewListener {
        public void onSizeEditItemClick(int mode);

        public void onSizeEditBarDisappear();
    }

    public SquareEditBarView(Context context) {
        super(context);
        init(context);
    }

    public SquareEditBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnSizeEditBarViewListener(OnSizeEditBarViewListener l) {
        mListener = l;
    }

    /**
     * Registers this view as the tools listener, so every tool tap reaches ToolsClicked.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_square_size_edit, this, true);
        editToolView = (SquareEditToolsView) findViewById(R.id.editToolView);
        editToolView.setOnToolsClickedListener(this);
        bg = findViewById(R.id.bg);
        bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallow clicks on the background
            }
        });
    }

    /**
     * Maps each tool code to the mode with the same meaning. For example EDIT_LEFT90 (4) is sent
     * on as LEFT90 (4). Codes without a case are dropped, and nothing is sent while no listener is
     * set.
     */
    @Override
    public void ToolsClicked(int mode) {
        if (mListener != null) {
            switch (mode) {
                case SquareEditToolsView.EDIT_ZOOM:
                    mListener.onSizeEditItemClick(ZOOM);
                    break;
                case SquareEditToolsView.EDIT_NARROW:
                    mListener.onSizeEditItemClick(NARROW);
                    break;
                case SquareEditToolsView.EDIT_RIGHT90:
                    mListener.onSizeEditItemClick(RIGHT90);
                    break;
                case SquareEditToolsView.EDIT_LEFT90:
                    mListener.onSizeEditItemClick(LEFT90);
                    break;
                case SquareEditToolsView.EDIT_MIRRORH:
                    mListener.onSizeEditItemClick(MIRRORH);
                    break;
                case SquareEditToolsView.EDIT_MIRRORV:
                    mListener.onSizeEditItemClick(MIRRORV);
                    break;
                case SquareEditToolsView.EDIT_ORIGNIAL:
                    mListener.onSizeEditItemClick(ORIGNIAL);
                    break;
                case SquareEditToolsView.EDIT_CROP:
                    mListener.onSizeEditItemClick(CROP);
                    break;
            }
        }
    }

}
