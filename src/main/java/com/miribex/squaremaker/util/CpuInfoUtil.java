package com.miribex.squaremaker.util;

import android.os.Build;

/**
 * Tells the CPU type from the ABI that Android reports.
 */
public class CpuInfoUtil {

	public enum CpuType {
		ARMV7, OTHER
	}

	public static CpuType getCpuType() {
		return "armeabi-v7a".equals(Build.CPU_ABI) ? CpuType.ARMV7 : CpuType.OTHER;
	}
}
