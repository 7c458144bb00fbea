package com.miribex.squaremaker.view;

import android.graphics.Bitmap;

/**
 *
 *
 * 滤镜添加处理回调
 *
 */
public interface OnPostFilteredListener {
    /**
     *
     * 滤镜添加后回调
     *
     * @param bmp
     */
    public void postFiltered(final Bitmap bmp);

    /**
     * 异常回调
     * @param exception
     */
    public void postException(final String exception);
}
