/*
 * Subclass of WBImageRes with no members of its own, so all its behaviour is inherited.
 */
package com.miribex.squaremaker.widget.bg;

import com.miribex.lib.resource.WBImageRes;

public class BgGroupRes extends WBImageRes {
}
