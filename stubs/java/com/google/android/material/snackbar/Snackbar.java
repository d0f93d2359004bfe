// Stand-in for Material Snackbar (com.google.android.material): a short message shown at the bottom of a CoordinatorLayout or the content view.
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
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private final ViewGroup mParent;
    private final TextView mView;
    private final int mDuration;
    private final Runnable mHide;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        mParent = parent;
        mDuration = duration;
        mView = new TextView(parent.getContext());
        int pad = (int) (14 * parent.getResources().getDisplayMetrics().density);
        mView.setPadding(pad, pad, pad, pad);
        mView.setBackgroundColor(0xFF323232);
        mView.setTextColor(0xFFFFFFFF);
        mView.setText(text);
        mHide = () -> mParent.removeView(mView);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup fallback = null;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof CoordinatorLayout) return new Snackbar((ViewGroup) v, text, duration);
            if (v instanceof FrameLayout) {
                if (v.getId() == android.R.id.content) return new Snackbar((ViewGroup) v, text, duration);
                fallback = (ViewGroup) v;
            }
        }
        return new Snackbar(fallback, text, duration);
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
        if (mDuration != LENGTH_INDEFINITE) sHandler.postDelayed(mHide, mDuration == LENGTH_SHORT ? 1500 : 2750);
    }
}
