/*
 * Holds process-wide state for the app's screens. onCreate sorts the device into exactly one of
 * three memory tiers, resets the timer, border and filter choices, ties a screen wake lock to
 * activity resume and pause, and loads the online font typefaces into OnlineInstaTextView's static
 * lists. The static getters and setters let any screen read or replace the shared bitmap, save
 * Uri, camera side and editing choices. getBestBitmapConfig depends on the tier that onCreate has
 * set.
 */
package com.miribex.squaremaker.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.miribex.instatextview.online.OnlineFontManager;
import com.miribex.instatextview.online.OnlineFontRes;
import com.miribex.instatextview.online.OnlineInstaTextView;
import com.miribex.lib.filter.gpu.GPUFilterType;
import com.miribex.squaremaker.Border.BorderInfo;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.LinkedList;
import java.util.List;

/**
 * Square Maker application
 */
@SuppressWarnings("deprecation")
public class SquareMakerApplication extends Application {
    /**
     * After onCreate exactly one of these three flags is true: memory class 32 or less is low, 33
     * to 63 is middle, and 64 or more is large.
     */
    public static boolean isLowMemoryDevice = false;
    public static boolean islargeMemoryDevice = false;
    public static boolean isMiddleMemoryDevice = false;

    public static boolean isFrontCamera = true;
    private static boolean isSwapRecycle = true;

    //图片保存路径
    private static Uri saveUri = null;

    /**
     * Set to the application context in onCreate, so it stays null until the application has been
     * created.
     */
    static Context context;

    /**
     * Kept in a static field, so the bitmap outlives any single activity and stays in memory until
     * it is replaced; this class never recycles it.
     */
    private static Bitmap swapBitmap;

    /**
     * Reset to 3 on every process start in onCreate.
     */
    private static int curTimerSet;
    /**
     * Reset to null in onCreate, so callers of the getters for this field and curGPUFilterType
     * must handle null.
     */
    private static BorderInfo.BorderType curFrameBorderType;
    private static GPUFilterType curGPUFilterType;

    private static PowerManager powerManager = null;
    public static PowerManager.WakeLock wakeLock = null;

    /**
     * Per-app heap limit in megabytes, as reported by ActivityManager.getMemoryClass.
     */
    int memoryVolume;

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting starts before the rest of the setup, so failures later in onCreate are
        // reported too.
        Fabric.with(this, new Crashlytics());
        SquareMakerApplication.context = getApplicationContext();
        Log.i("SQUAREMAKER", "APPLICATION CREATE");
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        memoryVolume = activityManager.getMemoryClass();
        // For example, a memory class of 48 fails this test and passes the next one, so only
        // isMiddleMemoryDevice becomes true.
        isLowMemoryDevice = activityManager.getMemoryClass() <= 32;
        if (activityManager.getMemoryClass() > 32 && activityManager.getMemoryClass() < 64) {
            isMiddleMemoryDevice = true;
        }
        islargeMemoryDevice = activityManager.getMemoryClass() >= 64;

        Log.i("SquareMaker", "Application create");
        curFrameBorderType = null;
        curGPUFilterType = null;
        curTimerSet = 3;
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on. It is held while a screen of the app is in
        // front: acquired when one resumes and released when it pauses. It is not reference
        // counted, so the release in finalize never makes a later pause release it once too often.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "KEEP WEEK LOCK");
        wakeLock.setReferenceCounted(false);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // When one screen opens another, the old screen pauses before the new one resumes.
                // The lock is therefore released briefly and then acquired again, and one release
                // undoes any number of earlier acquires.
                wakeLock.acquire();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                wakeLock.release();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        List<Typeface> tfList = new LinkedList<Typeface>();
        List<OnlineFontRes> resList = new LinkedList<OnlineFontRes>();
        OnlineFontManager fontManager = new OnlineFontManager(this.getApplicationContext());

        // tfList and resList are filled in step, so index i in one matches index i in the other.
        // A font that fails to load falls back to Typeface.DEFAULT instead of being skipped, which
        // keeps the two lists aligned.
        for (int i = 0, count = fontManager.getCount(); i < count; i++) {
            OnlineFontRes res = fontManager.getRes(i);
            resList.add(res);
            Typeface tf = res.getFontTypeface(this.getApplicationContext());
            if (tf == null) {
                tf = Typeface.DEFAULT;
            }
            tfList.add(tf);
        }

        // Both lists are set here, before any activity is created, so text views built later find
        // the typefaces and their resources at matching indices.
        OnlineInstaTextView.setTfList(tfList);
        OnlineInstaTextView.setResList(resList);
    }

    @Override
    protected void finalize() throws Throwable {
        Log.i("SquareMaker", "Application finalize");
        wakeLock.release();
        super.finalize();
    }

    public static int getCurTimerSet(){
        return curTimerSet;
    }

    public static void setCurTimerSet(int timerSet){
        curTimerSet = timerSet;
    }

    public static BorderInfo.BorderType getCurFrameBorderType(){
        return curFrameBorderType;
    }

    public static void setCurFrameBorderType(BorderInfo.BorderType type){
        curFrameBorderType = type;
    }

    public static GPUFilterType getCurGPUFilterType(){
        return curGPUFilterType;
    }

    public static void setCurGPUFilterType(GPUFilterType type){
        curGPUFilterType = type;
    }

    @Override
    public void onLowMemory() {
        Log.i("SquareMaker", "LowMemory");
        super.onLowMemory();
    }

    public static Context getContext() {
        return context;
    }

    public static Bitmap getSwapBitmap() {
        return swapBitmap;
    }

    public static void setSwapBitmap(Bitmap swapBitmap) {
        SquareMakerApplication.swapBitmap = swapBitmap;
    }

    public static boolean isSwapRecycle() {
        return isSwapRecycle;
    }

    public static void setIsSwapRecycle(boolean aIsSwapRecycle) {
        isSwapRecycle = aIsSwapRecycle;
    }

    public static boolean isFrontCamera() {
        return isFrontCamera;
    }

    public static void setFrontCamera(boolean isFrontCamera) {
        SquareMakerApplication.isFrontCamera = isFrontCamera;
    }

    public static Uri getSaveUri() {
        return saveUri;
    }

    public static void setSaveUri(Uri saveUri) {
        SquareMakerApplication.saveUri = saveUri;
    }

    /**
     * RGB_565 uses 2 bytes per pixel and keeps no alpha, while ARGB_8888 uses 4. A 1080 by 1080
     * bitmap therefore takes 2,332,800 bytes instead of 4,665,600.
     */
    public static Bitmap.Config getBestBitmapConfig() {
        return isLowMemoryDevice ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
    }
}
