/** Stand-in for the maker's library (not served by any registry): a border resource. */
package com.miribex.lib.border.res;

import com.miribex.lib.resource.WBImageRes;

/**
 * A border: either one whole image (BorderType.IMAGE, read or downloaded as a WBImageRes), or
 * eight pieces (four edges, four corners) with the inner offsets left, top, right, bottom that
 * WBBorderProcess.processNinePathBorderOuter composes around a picture. The pieces are read from
 * the same location type as the image.
 */
public class WBBorderRes extends WBImageRes {

	/** How the border is drawn. */
	public enum BorderType {
		/** One whole image. */
		IMAGE,
		/** Edge and corner pieces. */
		NINE_PATH
	}

	private final BorderType mBorderType = BorderType.NINE_PATH;
	private String mLeftUri;
	private String mRightUri;
	private String mTopUri;
	private String mBottomUri;
	private String mLeftTopCornorUri;
	private String mRightTopCornorUri;
	private String mLeftBottomCornorUri;
	private String mRightBottomCornorUri;
	private int mInnerPx;
	private int mInnerPy;
	private int mInnerPx2;
	private int mInnerPy2;

	public BorderType getBorderType() {
		return mBorderType;
	}

	public String getLeftUri() {
		return mLeftUri;
	}

	public void setLeftUri(String uri) {
		mLeftUri = uri;
	}

	public String getRightUri() {
		return mRightUri;
	}

	public void setRightUri(String uri) {
		mRightUri = uri;
	}

	public String getTopUri() {
		return mTopUri;
	}

	public void setTopUri(String uri) {
		mTopUri = uri;
	}

	public String getBottomUri() {
		return mBottomUri;
	}

	public void setBottomUri(String uri) {
		mBottomUri = uri;
	}

	public String getLeftTopCornorUri() {
		return mLeftTopCornorUri;
	}

	public void setLeftTopCornorUri(String uri) {
		mLeftTopCornorUri = uri;
	}

	public String getRightTopCornorUri() {
		return mRightTopCornorUri;
	}

	public void setRightTopCornorUri(String uri) {
		mRightTopCornorUri = uri;
	}

	public String getLeftBottomCornorUri() {
		return mLeftBottomCornorUri;
	}

	public void setLeftBottomCornorUri(String uri) {
		mLeftBottomCornorUri = uri;
	}

	public String getRightBottomCornorUri() {
		return mRightBottomCornorUri;
	}

	public void setRightBottomCornorUri(String uri) {
		mRightBottomCornorUri = uri;
	}

	/** Width of the left band, in px of the composed border. */
	public int getInnerPx() {
		return mInnerPx;
	}

	public void setInnerPx(int px) {
		mInnerPx = px;
	}

	/** Height of the top band. */
	public int getInnerPy() {
		return mInnerPy;
	}

	public void setInnerPy(int py) {
		mInnerPy = py;
	}

	/** Width of the right band. */
	public int getInnerPx2() {
		return mInnerPx2;
	}

	public void setInnerPx2(int px2) {
		mInnerPx2 = px2;
	}

	/** Height of the bottom band. */
	public int getInnerPy2() {
		return mInnerPy2;
	}

	public void setInnerPy2(int py2) {
		mInnerPy2 = py2;
	}
}
