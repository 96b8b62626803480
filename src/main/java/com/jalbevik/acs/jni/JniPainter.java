/*
 * Loads the "3d-engine" native library and gives the activity's AssetManager to native code once
 * per process, reporting failures instead of throwing. loadLib must run before init, because
 * initAsset is a native method and needs the library loaded first.
 */
package com.jalbevik.acs.jni;

import android.app.Activity;
import android.content.res.AssetManager;

import app.error.ErrorReporter;

public class JniPainter {
    /**
     * 是否已初始化
     */
    private static boolean isInited = false;

    /**
     * 初始化
     */
    public static void init(Activity mActivity) {
        try {
            if (isInited) return;

            // isInited is set only after initAsset returns, so a failed call leaves it false and
            // the next init tries again.
            initAsset(mActivity.getResources().getAssets());
            isInited = true;
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * 初始化资源
     */
    public static native void initAsset(AssetManager assetManager);

    /**
     * 加载native库
     */
    public static void loadLib() {
        System.loadLibrary("3d-engine");
    }
}
