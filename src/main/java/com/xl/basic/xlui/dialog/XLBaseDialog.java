/*
 * A Dialog base that shows and dismisses only while its context can still host a window and
 * swallows the exceptions those calls throw. When created with an Activity, that Activity becomes
 * the owner. dismiss and show check its finishing state first. doDismiss always runs the real
 * dismiss on the main thread if called there, or else posts it through mHandler.
 */
package com.xl.basic.xlui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class XLBaseDialog extends Dialog {
    public Context mCtx;
    /**
     * new Handler() binds to the looper of the thread that constructs the dialog. Posted
     * dismissals run on that thread, so construction must happen on a looper thread.
     */
    public final Handler mHandler = new Handler();

    public XLBaseDialog(Context context, int themeId) {
        super(context, themeId);
        mCtx = context;
        if (context instanceof Activity) {
            setOwnerActivity((Activity)context);
        }
    }

    @Override
    public void dismiss() {
        boolean invalidContext = true;
        // With an Activity context, dismissal is skipped once the activity is finishing or
        // destroyed, whether or not the dialog is showing. With any other context, it happens only
        // while the dialog is showing.
        if(mCtx instanceof Activity) {
            Activity ownerActivity = (Activity) mCtx;
            invalidContext = ownerActivity.isFinishing() || ownerActivity.isDestroyed();
        } else if(isShowing()) {
            invalidContext = false;
        }
        if(!invalidContext) {
            doDismiss();
        }
    }

    public final void doDismiss() {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            try {
                // Any exception from the real dismiss, on this path or the posted one, is ignored.
                super.dismiss();
            } catch(Exception e) {
                // ignore
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        XLBaseDialog.super.dismiss();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        try {
            Activity activity = getOwnerActivity();
            // The constructor context wins over any owner set later. Without either, the dialog is
            // shown with no lifecycle check.
            if (mCtx instanceof Activity) {
                activity = (Activity) mCtx;
            }
            if (activity != null) {
                // A finishing activity or one without a window skips the show silently.
                if (!activity.isFinishing() && activity.getWindow() != null) {
                    super.show();
                }
            } else {
                super.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
