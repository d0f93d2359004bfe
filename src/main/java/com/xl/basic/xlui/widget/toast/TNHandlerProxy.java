/*
 * Wraps a Handler so that a WindowManager.BadTokenException thrown while handling a message is
 * printed instead of crashing.
 */
package com.xl.basic.xlui.widget.toast;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

public class TNHandlerProxy extends Handler {
    public Handler mHandler;
    public TNHandlerProxy(Handler handler) {
        // Sharing the wrapped handler's looper keeps messages on the same thread they were meant
        // for.
        super(handler.getLooper());
        mHandler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            mHandler.handleMessage(msg);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }
}
