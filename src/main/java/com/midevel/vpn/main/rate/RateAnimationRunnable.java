/*
 * Sleeps 200 ms before each of six messages to RateDialog.sHandler, with what 1002 and arg1
 * counting 0 to 5, so the star bar fills step by step; an interrupt ends it early.
 */
package com.midevel.vpn.main.rate;

import android.os.Message;

public final class RateAnimationRunnable implements Runnable {
    @Override
    public void run() {
        for (int i=0; i<6; i++) {
            try {
                Thread.sleep(200);
                Message msg = new Message();
                msg.what = 1002;
                msg.arg1 = i;
                RateDialog.sHandler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
