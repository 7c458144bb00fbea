/*
 * Declares a no-argument callback that a listener implements to react to a tap on a layout's mask.
 */
package com.miribex.squaremaker.widget;

/**
 * 点击遮罩区域的回调
 */
public interface OnClickLayoutMask {
	void onClickLayoutMask();
}
