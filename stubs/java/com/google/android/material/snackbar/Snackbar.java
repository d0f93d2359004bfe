// Stand-in for Material Snackbar (com.google.android.material): a short message shown at the bottom of a CoordinatorLayout.
package com.google.android.material.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class Snackbar {
    public static final int LENGTH_LONG = 0;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private final ViewGroup mParent;
    private final TextView mView;
    private final Runnable mHide;

    private Snackbar(ViewGroup parent, CharSequence text) {
        mParent = parent;
        mView = new TextView(parent.getContext());
        int pad = (int) (14 * parent.getResources().getDisplayMetrics().density);
        mView.setPadding(pad, pad, pad, pad);
        mView.setBackgroundColor(0xFF323232);
        mView.setTextColor(0xFFFFFFFF);
        mView.setText(text);
        mHide = () -> mParent.removeView(mView);
    }

    /**
     * The duration is ignored and every bar hides after 2750 ms, Material's long length; Material
     * also accepts any view and finds its parent.
     */
    public static Snackbar make(CoordinatorLayout view, CharSequence text, int duration) {
        return new Snackbar(view, text);
    }

    public Snackbar setText(CharSequence text) {
        mView.setText(text);
        return this;
    }

    public Snackbar setText(int resId) {
        mView.setText(resId);
        return this;
    }

    public View getView() {
        return mView;
    }

    public void show() {
        if (mView.getParent() == null) {
            mParent.addView(mView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        sHandler.removeCallbacks(mHide);
        sHandler.postDelayed(mHide, 2750);
    }
}
