/*
 * Shows a short toast from a string resource through one shared Toast instance. showToast resolves
 * the text and skips finishing activities. Impl drops a repeat of the same text within 2 s. On
 * first use Impl creates the Toast and wraps its internal handler with TNHandlerProxy. Each show
 * inflates a fresh layout and sets the vertical offset from the gravity.
 */
package com.xl.basic.xlui.widget.toast;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.midevel.vpn.safe.proxy.fast.secure.R;
import com.xl.basic.coreutils.android.AndroidUtil;
import com.xl.basic.coreutils.application.XLApplicationBase;

import java.lang.reflect.Field;

public class XLToast {
    public static void showToast(Context ctx, int resId) {
        // Activities use their own resources, while any other context uses the application's
        // configuration context.
        Resources resources = ctx instanceof Activity
                ? ctx.getResources() : XLApplicationBase.LAZY_LOAD.sInstance.getConfigurationContext().getResources();
        String msg = resources.getString(resId);
        // Non-activity contexts always pass. Activities pass only while not finishing or
        // destroyed.
        if(!(ctx instanceof Activity) || !AndroidUtil.isActivityFinishingOrDestroyed(ctx)) {
            try {
                // maxLines 0 leaves the line count unlimited. Any exception while showing is
                // dropped.
                Impl.showToastImpl(ctx, msg, 0, Gravity.BOTTOM, Toast.LENGTH_SHORT);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * The state is static and shared by every caller, so one Toast instance is reused. The last
     * text and time persist across calls.
     */
    private static class Impl {
        public static Toast sBasicToast;
        public static String sLastText = "";
        public static long sLastTs = 0L;

        public static void showToastImpl(Context ctx, String content, int maxLines, int gravity, int duration) {
            if (null == ctx) {
                return;
            }
            long now = System.currentTimeMillis();
            if (null == content) {
                return;
            }
            // Skip the same text shown again within 2 seconds
            if (content.equals(sLastText) && now >= sLastTs && now - sLastTs <= 2000) {
                return;
            }
            // Text and time are recorded only when a toast will be shown, so suppressed repeats do
            // not extend the 2 s window.
            sLastText = content;
            sLastTs = now;

            if (null == sBasicToast) {
                // The application context keeps the shared toast from holding on to an activity.
                sBasicToast = new Toast(ctx.getApplicationContext());
                // Wrap the toast's internal TN handler to swallow BadTokenException
                try {
                    // Reflection looks up the toast's mTN field, then the nested class whose name
                    // contains "TN", then that class's mHandler, and swaps in a proxy. If any step
                    // fails, the trace is printed and the toast is used unwrapped.
                    Field fld_TN = Toast.class.getDeclaredField("mTN");
                    fld_TN.setAccessible(true);
                    Object obj_TN = fld_TN.get(sBasicToast);

                    Class<?> cls_TN = null;
                    Class<?>[] clses = Toast.class.getDeclaredClasses();
                    for (Class<?> cls : clses) {
                        if (cls.getName().contains("TN")) {
                            cls_TN = cls;
                            break;
                        }
                    }
                    if (null != cls_TN) {
                        Field fld_handler = cls_TN.getDeclaredField("mHandler");
                        fld_handler.setAccessible(true);
                        Handler tnHandler = (Handler) fld_handler.get(obj_TN);
                        // The instanceof check avoids wrapping a handler that is already a proxy.
                        if (!(tnHandler instanceof TNHandlerProxy)) {
                            fld_handler.set(obj_TN, new TNHandlerProxy(tnHandler));
                        }
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
            // A new view is inflated on every call and replaces the previous one on the shared
            // toast.
            View toastRoot = LayoutInflater.from(ctx.getApplicationContext()).inflate(R.layout.commonui_toast_view, null);
            TextView msgText = toastRoot.findViewById(R.id.xlui_toast_text);
            msgText.setText(content);
            if (maxLines > 0) {
                msgText.setMaxLines(maxLines);
            }
            sBasicToast.setView(toastRoot);

            int offsetY = 0;
            // For CENTER, offsetY is the status bar height read through the internal R$dimen
            // class. Any of the four caught reflection errors leave it at 0. Other exceptions
            // propagate to the catch in showToast.
            if (Gravity.CENTER == gravity) {
                final Context appContext = ctx.getApplicationContext();
                try {
                    final Class<?> android_R_Dimen_Class = Class.forName("com.android.internal.R$dimen");
                    final Object android_R_Dimen_Object = android_R_Dimen_Class.newInstance();
                    final int height = Integer.parseInt(android_R_Dimen_Class.getField("status_bar_height")
                            .get(android_R_Dimen_Object).toString());
                    offsetY = appContext.getResources().getDimensionPixelSize(height);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            } else if (Gravity.BOTTOM == gravity) {
                // 底部65dp.
                float density = ctx.getApplicationContext().getResources().getDisplayMetrics().density;
                // For BOTTOM, 65 dp is rounded to pixels and doubled negative. At density 2,
                // (int)(130.5) = 130 gives offsetY = -260, and the y offset below becomes 130.
                offsetY = (int) (65 * density + 0.5f) * -2;
            }
            // Halving cancels the doubling for BOTTOM. For CENTER a 48 px status bar gives y =
            // -24. Any other gravity gets 0.
            sBasicToast.setGravity(gravity, 0, -offsetY / 2);
            sBasicToast.setDuration(duration);
            sBasicToast.show();
        }
    }
}
