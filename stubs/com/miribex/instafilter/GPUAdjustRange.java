/**
 * Stand-in for the maker's filter library (not served by any registry): maps a slider's progress
 * (0..100) to a filter value. The neutral value (the picture left as it is) sits at progress 50,
 * except for hue, shadow, highlight and vignette, where it sits at 0 (as SquareAdjustView expects).
 */
package com.miribex.instafilter;

public class GPUAdjustRange {

	/** Maps 0..50..100 to low..1..high, linear on each half. */
	private static float aroundOne(int progress, float low, float high) {
		if (progress < 50) {
			return low + (1f - low) * progress / 50f;
		}
		return 1f + (high - 1f) * (progress - 50) / 50f;
	}

	/** -0.5..0.5, 0 at 50. */
	public static float getBrightnessRange(int progress) {
		return (progress - 50) / 100f;
	}

	/** 0.5..2, 1 at 50. */
	public static float getContrastRange(int progress) {
		return aroundOne(progress, 0.5f, 2f);
	}

	/** 0..2, 1 at 50. */
	public static float getSaturationRange(int progress) {
		return progress / 50f;
	}

	/** -1..1 stops, 0 at 50. */
	public static float getExposureRange(int progress) {
		return (progress - 50) / 50f;
	}

	/** 4000..7000 K, 5000 at 50. */
	public static float getTemperatureRange(int progress) {
		if (progress < 50) {
			return 5000f - (50 - progress) * 20f;
		}
		return 5000f + (progress - 50) * 40f;
	}

	/** -2..2, 0 at 50. */
	public static float getSharpenRange(int progress) {
		return (progress - 50) / 25f;
	}

	/** 0.5..2, 1 at 50. */
	public static float getGammaRange(int progress) {
		return aroundOne(progress, 0.5f, 2f);
	}

	/** 0..360 degrees, 0 at 0. */
	public static float getHueRange(int progress) {
		return progress * 3.6f;
	}

	/** 0..1, 0 at 0. */
	public static float getShadowRange(int progress) {
		return progress / 100f;
	}

	/** 1..0, 1 at 0. */
	public static float getHighlightRange(int progress) {
		return 1f - progress / 100f;
	}

	/** 0..2, 1 at 50. */
	public static float getRRange(int progress) {
		return progress / 50f;
	}

	/** 0..2, 1 at 50. */
	public static float getGRange(int progress) {
		return progress / 50f;
	}

	/** 0..2, 1 at 50. */
	public static float getBRange(int progress) {
		return progress / 50f;
	}

	/** The vignette's start distance: 0.75 (nothing darkened) at 0 down to 0.3 at 100. */
	public static float getVigneeteRange(int progress) {
		return 0.75f - progress * 0.0045f;
	}
}
