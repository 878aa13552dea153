/*
 * A HandlerThread that adds only constructors; the two-argument one passes a thread priority
 * through.
 */
package com.qualeza.android.bocheke.searchmap;

import android.os.HandlerThread;

public class AnimationThread extends HandlerThread {

    public AnimationThread(String name) {
        super(name);
    }

    public AnimationThread(String name, int priority) {
        super(name, priority);
    }
}
