/*
 * Shows a rating dialog whose star bar can be filled by 1002 messages to the static sHandler, as
 * RateAnimationRunnable sends. When the step at five lands and the user has not touched the bar, a
 * gesture hint pulses. A star choice drops pending messages, opens the app market for a rating of
 * five, reports the rating and closes the dialog. Detaching clears the flag and queued messages.
 */
package com.midevel.vpn.main.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevel.vpn.main.AppMainReport;
import com.midevel.vpn.safe.proxy.fast.secure.R;
import com.midevel.vpn.xlui.widget.XLRatingBar;
import com.xl.basic.appcustom.AppPackageInfo;
import com.xl.basic.coreutils.android.ApkHelper;
import com.xl.basic.xlui.dialog.XLBaseDialog;

public class RateDialog extends XLBaseDialog {

    public ImageView mRateCloseBtn;
    /**
     * These are static so the static sHandler can reach them. Each new RateDialog replaces them,
     * so messages act on the latest dialog's views.
     */
    public static ImageView sRateGesture;
    public static XLRatingBar sRateBar;
    public static boolean sRateBarClicked = false;
    public static long sDefaultDuration = 1000L;

    /**
     * Built without a looper argument, so it uses the looper of the thread that initializes the
     * class. For message 1002, arg1 is the number of stars to select, and only the step at five on
     * an untouched bar starts the hint, scaling both axes together with acceleration.
     */
    public static Handler sHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1002:
                    sRateBar.setSelectedNumber(msg.arg1);
                    if (msg.arg1 == 5 && sRateBarClicked == false) {
                        sRateGesture.setVisibility(View.VISIBLE);
                        AnimatorSet rateGestureAnimatorSet = new AnimatorSet();
                        ObjectAnimator scaleXAnimator = createObjectAnimator(sRateGesture,"scaleX",1.0f,0.8f,sDefaultDuration);
                        ObjectAnimator scaleYAnimator = createObjectAnimator(sRateGesture,"scaleY",1.0f,0.8f,sDefaultDuration);
                        rateGestureAnimatorSet.play(scaleXAnimator).with(scaleYAnimator);
                        rateGestureAnimatorSet.addListener(sListenerAdapter);
                        rateGestureAnimatorSet.setInterpolator(new AccelerateInterpolator());
                        rateGestureAnimatorSet.start();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Outside touches do not dismiss the dialog; the close button and a star choice do.
     */
    public RateDialog(Context context) {
        super(context, R.style.RateDlgStyle);
        setCanceledOnTouchOutside(false);
        initView();
    }

    public final void initView() {
        setContentView(R.layout.layout_rate_dialog);

        final ImageView rateIconTitle = findViewById(R.id.rate_icon_title);
        sRateGesture = findViewById(R.id.rate_gesture);
        final TextView rateTitle = findViewById(R.id.rate_title);
        final TextView rateMsg = findViewById(R.id.rate_message);
        mRateCloseBtn = findViewById(R.id.rate_close);
        sRateBar = findViewById(R.id.rate_bar);

        mRateCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sRateBarClicked = false;
                dismiss();
            }
        });

        // Clearing all messages first stops a still-queued fill step from overwriting the user's
        // choice. The rating is truncated, so 4.5 counts as 4, and only 5 or more opens the
        // market.
        sRateBar.setOnStarChangeListener((rating, fromUser) -> {
            sRateGesture.setVisibility(View.GONE);
            sRateBarClicked = true;
            sHandler.removeCallbacksAndMessages(null);
            int intRate = (int)rating;

            if (intRate >= 5) {
                //rate 5 ,got to google play
                ApkHelper.launchAppMarket(getContext(), AppPackageInfo.getPackageName());
            }
            sRateBarClicked = false;
            AppMainReport.rateDialogClick(intRate);
            dismiss();

        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        sRateBarClicked = false;
        sHandler.removeCallbacksAndMessages(null);
    }

    public static AnimatorListenerAdapter sListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
        }
    };

    /**
     * Animates the property from value1 to value2 and back. Two repeats make three runs, so with
     * the default 1000 ms the gesture shrinks from 1.0 to 0.8 and returns three times over about
     * three seconds.
     */
    public static ObjectAnimator createObjectAnimator(View view, String attribute, float value1, float value2, long duration) {
        float[] floatArray = new float[]{value1,value2,value1};
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,attribute,floatArray);
        objectAnimator.setDuration(duration);
        objectAnimator.setRepeatCount(2);
        return objectAnimator;
    }
}
