package com.miribex.squaremaker.widget.bg;

import com.miribex.lib.resource.WBImageRes;

/**
 * A background picture: tiled (FitType.TITLE) or scaled, from assets or a downloaded material.
 */
public class BgRes extends WBImageRes {
}
