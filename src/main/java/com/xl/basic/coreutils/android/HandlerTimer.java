package com.xl.basic.coreutils.android;

import android.os.Handler;

/**
 * A tick posted to a handler: each run sends message 2100 to the handler and, while mRepeat is
 * set, posts itself again after mDelayMillis.
 */
public class HandlerTimer implements Runnable {
    public static final int MSG_TICK = 2100;
    public Handler mHandler;
    public long mDelayMillis;
    public boolean mRepeat;

    public HandlerTimer(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        mHandler.sendEmptyMessage(MSG_TICK);
        if (mRepeat) {
            mHandler.postDelayed(this, mDelayMillis);
        }
    }
}
