package com.miribex.squaremaker.square.border;

/**
 * Where a border's part images come from.
 */
public enum EResType {
	ASSET
}
