package com.miribex.squaremaker.view;

/**
 *
 *
 * 图片处理结束回调
 *
 */
public interface OnFinishedProcessListener {
    /**
     *
     * 图片处理结束回调
     *
     */
    void postFinished();

    /**
     * 异常处理回调
     * @param exception
     */
    void postException(final String exception);
}
