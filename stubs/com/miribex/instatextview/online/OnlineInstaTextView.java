/** Stand-in for the maker's text-layer library (not served by any registry): a text layer over the picture. */
package com.miribex.instatextview.online;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of texts drawn over the picture. addText() asks for a text (and a font from the lists
 * the application set) in a dialog; the texts are drawn as centred lines inside the picture's
 * area (setShowSize, or the editing area of setTextSize before that). getResultBitmap() renders
 * the layer at that area's size.
 */
public class OnlineInstaTextView extends FrameLayout {

	private static List<Typeface> sTfList = new ArrayList<Typeface>();
	private static List<OnlineFontRes> sResList = new ArrayList<OnlineFontRes>();

	private RectF mEditRect;
	private RectF mShowRect;
	private List<String> mTexts = new ArrayList<String>();
	private List<Typeface> mTypefaces = new ArrayList<Typeface>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AlertDialog mDialog;

	public OnlineInstaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** The typefaces of the fonts, index-aligned with setResList's list. */
	public static void setTfList(List<Typeface> list) {
		sTfList = list != null ? list : new ArrayList<Typeface>();
	}

	public static void setResList(List<OnlineFontRes> list) {
		sResList = list != null ? list : new ArrayList<OnlineFontRes>();
	}

	/** The on-screen rectangle where text is edited; used as the text area until setShowSize. */
	public void setTextSize(RectF rect) {
		mEditRect = new RectF(rect);
		invalidate();
	}

	/** The on-screen rectangle of the picture; the texts are drawn inside it. */
	public void setShowSize(RectF rect) {
		mShowRect = new RectF(rect);
		invalidate();
	}

	/** Asks for a new text in a dialog; OK with a non-empty text adds it to the layer. */
	public void addText() {
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText edit = new EditText(context);
		layout.addView(edit);
		final Spinner fonts;
		if (sTfList.isEmpty()) {
			fonts = null;
		} else {
			List<String> names = new ArrayList<String>();
			names.add("Default");
			for (int i = 0; i < sTfList.size(); i++) {
				names.add(i < sResList.size() ? sResList.get(i).getName() : "Font " + (i + 1));
			}
			fonts = new Spinner(context);
			fonts.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, names));
			layout.addView(fonts);
		}
		mDialog = new AlertDialog.Builder(context)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String text = edit.getText().toString().trim();
						if (text.length() == 0) {
							return;
						}
						int font = fonts == null ? 0 : fonts.getSelectedItemPosition();
						mTexts.add(text);
						mTypefaces.add(font > 0 ? sTfList.get(font - 1) : Typeface.DEFAULT);
						invalidate();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		mDialog.show();
	}

	/** The text layer at the size of the text area, or null when there is no text. */
	public Bitmap getResultBitmap() {
		RectF area = getTextArea();
		if (mTexts.isEmpty() || area == null) {
			return null;
		}
		int w = Math.round(area.width());
		int h = Math.round(area.height());
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawTexts(new Canvas(bmp), w, h);
		return bmp;
	}

	/** Closes the dialog and drops the texts. */
	public void dispose() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		mTexts.clear();
		mTypefaces.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF area = getTextArea();
		if (mTexts.isEmpty() || area == null) {
			return;
		}
		int[] location = new int[2];
		getLocationOnScreen(location);
		int save = canvas.save();
		canvas.translate(area.left - location[0], area.top - location[1]);
		canvas.clipRect(0, 0, area.width(), area.height());
		drawTexts(canvas, area.width(), area.height());
		canvas.restoreToCount(save);
	}

	private RectF getTextArea() {
		if (mShowRect != null && !mShowRect.isEmpty()) {
			return mShowRect;
		}
		if (mEditRect != null && !mEditRect.isEmpty()) {
			return mEditRect;
		}
		return null;
	}

	/** Draws every line centred in a w x h area, a tenth of w high, shrunk to fit 90% of w. */
	private void drawTexts(Canvas canvas, float w, float h) {
		List<String> lines = new ArrayList<String>();
		List<Typeface> faces = new ArrayList<Typeface>();
		for (int i = 0; i < mTexts.size(); i++) {
			for (String line : mTexts.get(i).split("\n")) {
				lines.add(line);
				faces.add(mTypefaces.get(i));
			}
		}
		float size = w / 10f;
		float lineHeight = size * 1.3f;
		float top = (h - lines.size() * lineHeight) / 2f;
		for (int i = 0; i < lines.size(); i++) {
			mPaint.setTypeface(faces.get(i));
			mPaint.setTextSize(size);
			float width = mPaint.measureText(lines.get(i));
			if (width > w * 0.9f) {
				mPaint.setTextSize(size * w * 0.9f / width);
			}
			mPaint.setShadowLayer(size / 15f, 0, 0, Color.BLACK);
			canvas.drawText(lines.get(i), w / 2f, top + i * lineHeight + size, mPaint);
		}
	}
}
