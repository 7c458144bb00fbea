package com.miribex.squaremaker.util;

import android.os.Build;

/**
 * Tells the CPU type from the ABI that Android reports.
 */
public class CpuInfoUtil {

	public enum CpuType {
		ARMV5, ARMV7, ARM64, X86, X86_64, MIPS, OTHER
	}

	public static CpuType getCpuType() {
		String abi = Build.CPU_ABI;
		if (abi == null) {
			return CpuType.OTHER;
		}
		if (abi.equals("armeabi-v7a")) {
			return CpuType.ARMV7;
		} else if (abi.equals("armeabi")) {
			return CpuType.ARMV5;
		} else if (abi.equals("arm64-v8a")) {
			return CpuType.ARM64;
		} else if (abi.equals("x86")) {
			return CpuType.X86;
		} else if (abi.equals("x86_64")) {
			return CpuType.X86_64;
		} else if (abi.startsWith("mips")) {
			return CpuType.MIPS;
		}
		return CpuType.OTHER;
	}
}
