/*
 * Holds app-wide settings: an ad unit id, an analytics key, the output folder name, and helpers
 * that pick an image size, detect large screens and build material download URLs. getImageQuality
 * maps a level name and the application's memory flags to a pixel size, with 960 as the fallback.
 * isPadScreenMode treats screens at least 800 dp tall as tablet mode. One getMaterialUrlBase picks
 * one of five server bases at random; the other builds a border image URL from a type number.
 */
package com.miribex.squaremaker.activity;

import android.content.Context;

import com.miribex.lib.sysutillib.ScreenInfoUtil;
import com.miribex.squaremaker.application.SquareMakerApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SysConfig {

	 /**
	  * Static and writable, so any class can switch ads on or off at run time.
	  */
	 public static boolean isShowAd = false;
	 public static final String admob_immedia_id = "YOUR_ADMOB_AD_UNIT_ID";

	

	static final String app_id = "com.miribex.squaremaker.activity";
	static final String flurrySession_id = "YOUR_FLURRY_API_KEY";
	static final int onLoad_Resolution = 960;
	public static final String saved_folder = "SquareMaker";
	/**
	 * Shortcut for the "high" level.
	 */
	public static int getmaxImageQuality() {
		return getImageQuality("high");
	}

	public static int getImageQuality(String level) {
		// 960 is kept for any unknown level and for flag combinations no branch matches; for
		// example "middle" on a large-memory device stays 960, "high" on a low-memory device gives
		// 720, and "lower" on a normal device gives 612.
		int quality = 960;
		if (level == "high") {
			if (SquareMakerApplication.isLowMemoryDevice) {
				quality = 720;
			} else if (SquareMakerApplication.islargeMemoryDevice) {
				quality = 1280;
			}
		} else if (level == "middle") {
			if (SquareMakerApplication.isLowMemoryDevice) {
				quality = 600;
			} else if (!SquareMakerApplication.islargeMemoryDevice) {
				quality = 800;
			}
		} else if (level == "lower") {
			if (SquareMakerApplication.isLowMemoryDevice) {
				quality = 480;
			} else if (SquareMakerApplication.islargeMemoryDevice) {
				quality = 800;
			} else
				quality = 612;
		}
		return quality;
	}
	public static boolean isPadScreenMode(Context context) {
		// A screen height of exactly 800 dp already counts as tablet mode.
		if (ScreenInfoUtil.screenHeightDp(context) >= 800) {
			return true;
		} else
			return false;
	}

	public static String getMaterialUrlBase() {
		String url = "http://material0.example/InstaShape/index.php?m=Material&a=materialOfName";
		String url1 = "http://material1.example/InstaShape/index.php?m=Material&a=materialOfName";
		String url2 = "http://material2.example/InstaShape/index.php?m=Material&a=materialOfName";
		String url3 = "http://material3.example/InstaShape/index.php?m=Material&a=materialOfName";
		String url4 = "http://material4.example/InstaShape/index.php?m=Material&a=materialOfName";
		List<String> urlBaseStringList = new ArrayList<String>();
		urlBaseStringList.add(url);
		urlBaseStringList.add(url1);
		urlBaseStringList.add(url2);
		urlBaseStringList.add(url3);
		urlBaseStringList.add(url4);
		Random r = new Random();
		// nextInt(5) returns 0 to 4, so each of the five bases is equally likely and the index is
		// always in range.
		int i = r.nextInt(urlBaseStringList.size());
		if (i >= urlBaseStringList.size()) {
			i = 0;
		}
		return urlBaseStringList.get(i);
	}

	public static String getMaterialUrlBase(int type) {
		// The type is appended as text, so type 3 yields a file named border3_1.png.
		String url = "http://assets.example/material_pics/mirrorpics/frame/border" + type + "_1.png";  
		return url;
	}
}
