/*
 * Logs the message only when more than 10 ms pass between construction and done(), measured on the
 * elapsed-since-boot clock.
 */
package com.elmevik.lwplib.util;

import android.os.SystemClock;
import android.util.Log;

public class Timer {
    long mTime;
    String mMsg;

    public Timer(String s) {
        mMsg = s;
        mTime = SystemClock.elapsedRealtime();
    }

    public void done() {
        long time = SystemClock.elapsedRealtime() - mTime;

        if (time > 10)
            Log.d("LWP", mMsg + ": " + time);
    }
}
