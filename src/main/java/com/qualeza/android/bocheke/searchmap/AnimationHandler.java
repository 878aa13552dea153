/*
 * Lazily creates one Handler bound to the looper of a background AnimationThread, so posted work
 * runs off the caller's thread; stop() quits that thread's looper.
 */
package com.qualeza.android.bocheke.searchmap;

import android.os.Handler;
import android.os.Looper;

public class AnimationHandler extends Handler {

    private static AnimationHandler mHandler;
    private static AnimationThread mThread;

    private AnimationHandler(Looper looper) {
        super(looper);
    }

    public static AnimationHandler instance() {
        if (mHandler == null) {
            mThread = new AnimationThread(AnimationThread.class.getSimpleName());
            mThread.start();
            // getLooper() blocks until the started thread has prepared its looper, so start() must
            // come first.
            mHandler = new AnimationHandler(mThread.getLooper());
        }

        return mHandler;
    }

    public void stop() {
        mThread.quit();
    }
}
