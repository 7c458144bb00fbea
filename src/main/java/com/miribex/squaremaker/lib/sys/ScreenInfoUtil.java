package com.miribex.squaremaker.lib.sys;

/**
 * The app's name for the library's screen metrics helpers; it adds nothing.
 */
public class ScreenInfoUtil extends com.miribex.lib.sysutillib.ScreenInfoUtil {
}
