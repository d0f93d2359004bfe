/*
 * Shows the VPN connection state on the main page, switching between an unconnected layout and a
 * connected layout with a running clock, region name and download speed. A caller feeds service
 * states into changeState. Connected plays a Lottie animation, and when it ends or is cancelled,
 * mDuration is reset, the one-second timer starts and the connected layout appears. Any other
 * state cancels the animation and timer. Timer ticks reach a main-looper Handler whose callback
 * adds a second and redraws the clock, while updateTraffic refreshes the speed label.
 */
package com.midevel.vpn.main.connect;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.midevel.vpn.account.VpnAccount;
import com.midevel.vpn.billingpay.BuyVpnActivity;
import com.midevel.vpn.safe.proxy.fast.secure.R;
import com.midevel.vpn.utils.DownloadCenterUtil;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.xl.basic.coreutils.android.HandlerTimer;

public class ConnectStatusView extends FrameLayout {

    public View mConnectedView;
    public View mUnconnectedView;
    public View mWelcomeView;
    public TextView mDownSpeedTextView;
    public TextView mConnectTimeTextView;
    public TextView mRegionTextView;
    public View mTryFasterView;
    /**
     * Optional observer, told when the connect animation starts and when the connected layout is
     * revealed; the end hook also fires when the animation is cancelled.
     */
    public ConnectAnimationListener mAnimationListener;

    /**
     * Connected time in milliseconds, reset to zero only when a connect animation ends or is
     * cancelled, then grown by ticks.
     */
    public long mDuration = 0L;
    public LottieAnimationView mLottieView;

    public ConnectStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Each MSG_TICK message adds one second to mDuration and redraws the clock. Returning false lets
     * the Handler's own handleMessage run as well.
     */
    public Handler.Callback mMsgCallback = msg -> {
        switch (msg.what) {
            case HandlerTimer.MSG_TICK: {
                mDuration += 1000L;
                setDurationViewData();
                break;
            }
        }

        return false;
    };
    /**
     * Bound to the main looper so ticks run on the UI thread, where setDurationViewData touches
     * views. Field initializers run in textual order after super(), so mMsgCallback is already set
     * here and both exist before init() runs.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper(), mMsgCallback);
    public HandlerTimer mHandlerTimer = new HandlerTimer(mHandler);

    /**
     * Binds the inflated child views and sets the starting look: unconnected layout shown,
     * connected layout hidden, speed text for zero. The try-faster button is hidden for VIP
     * accounts, checked only here; otherwise it opens the purchase screen with a source tag.
     */
    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_main_connect_status_view, this);

        mConnectTimeTextView = findViewById(R.id.connected_time_txt);
        mDownSpeedTextView = findViewById(R.id.down_speed_tip);
        mConnectedView = findViewById(R.id.connected_layout);
        mUnconnectedView = findViewById(R.id.unconnected_layout);
        mTryFasterView = findViewById(R.id.try_faster_btn);
        mRegionTextView = findViewById(R.id.region_txt);

        mTryFasterView.setOnClickListener(v -> {
            if (getContext() != null) {
                BuyVpnActivity.startSelf(getContext(), "vpn_connect_try_faster");
            }
        });

        mLottieView = findViewById(R.id.connect_lottie_view);
        mWelcomeView = findViewById(R.id.welcome_view);

        if (VpnAccount.INSTANCE.isVip()) {
            mTryFasterView.setVisibility(GONE);
        }

        mConnectedView.setVisibility(GONE);
        mUnconnectedView.setVisibility(VISIBLE);

        mDownSpeedTextView.setText(DownloadCenterUtil.Impl.sInstance.convertSpeedText(0L));
    }

    public interface ConnectAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    /**
     * Detaching cancels the Lottie animation and then stops the timer that a changeState
     * listener's cancel path starts.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        release();
    }

    public void setAnimationListener(ConnectAnimationListener l) {
        mAnimationListener = l;
    }

    public void release() {
        if (mLottieView != null) {
            mLottieView.setVisibility(GONE);
            mLottieView.cancelAnimation();
        }
        cancelTimer();
    }

    public void changeState(BaseService.State state) {
        if (state == BaseService.State.Connected) {
            if (mLottieView != null) {
                mLottieView.setVisibility(VISIBLE);
                mWelcomeView.setVisibility(GONE);
                mLottieView.playAnimation();
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationStart();
                }
                // Attached on each Connected call and removed by itself on end or on cancel, so
                // either outcome resets the clock, starts the timer and swaps in the connected
                // layout once per listener.
                mLottieView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLottieView.removeAnimatorListener(this);
                        mDuration = 0L;
                        //开始更新运行时长
                        startTimer();
                        setDurationViewData();

                        mConnectedView.setVisibility(VISIBLE);
                        mUnconnectedView.setVisibility(GONE);
                        if (mAnimationListener != null) {
                            mAnimationListener.onAnimationEnd();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mLottieView.removeAnimatorListener(this);
                        mDuration = 0L;
                        //开始更新运行时长
                        startTimer();
                        setDurationViewData();

                        mConnectedView.setVisibility(VISIBLE);
                        mUnconnectedView.setVisibility(GONE);
                        if (mAnimationListener != null) {
                            mAnimationListener.onAnimationEnd();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            // The region label changes only when the service reports a current profile with a
            // non-null first element; otherwise it keeps its previous text.
            if (Core.INSTANCE.getCurrentProfile() != null && Core.INSTANCE.getCurrentProfile().getFirst() != null) {
                Profile profile = Core.INSTANCE.getCurrentProfile().getFirst();
                String region;
                if (profile == null) {
                    region = "";
                } else {
                    // use the profile name, or the formatted name when it has none
                    String name = profile.name;
                    region = TextUtils.isEmpty(name) ? profile.getFormattedName() : name;
                }
                mRegionTextView.setText(region);
            }
        } else {
            // Any state other than Connected, including transitional ones, cancels a running
            // connect animation, stops the clock and restores the unconnected look. mDuration
            // keeps its value until the next connect resets it.
            mLottieView.cancelAnimation();
            // Must follow the cancel above: a running animation's cancel callback starts the timer
            // and shows the connected layout, which this call and the visibility lines below undo.
            cancelTimer();
            mUnconnectedView.setVisibility(VISIBLE);
            mWelcomeView.setVisibility(VISIBLE);
            mLottieView.setVisibility(GONE);
            mConnectedView.setVisibility(GONE);
        }
    }

    /**
     * Shows mDuration as hh:mm:ss, with a partial second rounded up: 3,725,000 ms gives 3725 s, so
     * hour 1, minute 62 % 60 = 2, second 5 and "01:02:05"; 1,500 ms shows "00:00:02". Hours are
     * not wrapped, so 100 hours or more prints three digits.
     */
    public final void setDurationViewData() {
        if (mConnectTimeTextView == null) {
            return;
        }

        long duration = mDuration / 1000L;
        if (mDuration % 1000L != 0L) {
            // round up last second
            duration += 1L;
        }

        String txt;
        if (duration < 0L) {
            txt = "00:00:00";
        } else {
            long hour = duration / 3600L;
            long minute = duration / 60L % 60L;
            long second = duration % 60L;
            txt = (hour < 10L ? "0" : "") + hour + ":" + (minute < 10L ? "0" : "") + minute + ":" + (second < 10L ? "0" : "") + second;
        }

        mConnectTimeTextView.setText(txt);
    }

    /**
     * Sets a repeating 1000 ms delay and posts the timer after one second. Earlier posts are
     * removed first, so repeated starts do not queue it twice. Nothing is posted when the timer
     * has no handler.
     */
    public void startTimer() {
        mHandlerTimer.mDelayMillis = 1000L;
        mHandlerTimer.mRepeat = true;
        if (mHandlerTimer.mHandler != null) {
            mHandlerTimer.mHandler.removeCallbacks(mHandlerTimer);
            mHandlerTimer.mHandler.postDelayed(mHandlerTimer, 1000L);
        }
    }

    /**
     * Removes any pending post and clears mRepeat; mDuration is left unchanged.
     */
    public void cancelTimer() {
        if (mHandlerTimer != null && mHandlerTimer.mHandler != null) {
            mHandlerTimer.mHandler.removeCallbacks(mHandlerTimer);
            mHandlerTimer.mRepeat = false;
        }
    }

    /**
     * Only rxRate is shown, as download speed, through the same converter that init uses for its
     * zero value.
     */
    public void updateTraffic(long txRate, long rxRate, long txTotal, long rxTotal) {
        if (getContext() == null) {
            return;
        }

        mDownSpeedTextView.setText(DownloadCenterUtil.Impl.sInstance.convertSpeedText(rxRate));
    }
}
