/*
 * Draws five clickable stars in a row. A click lights the stars up to the clicked one and reports
 * that count to the listener as a user change. setSelectedNumber only redraws the stars and never
 * calls the listener.
 */
package com.midevel.vpn.xlui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.midevel.vpn.safe.proxy.fast.secure.R;

public class XLRatingBar extends LinearLayout {

    public interface OnStarChangeListener {
        void onStarChange(float rating, boolean fromUser);
    }

    private final ImageView[] mStars = new ImageView[5];
    private OnStarChangeListener mListener;

    public XLRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 4 dp converted to pixels for this screen's density.
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mStars.length; i++) {
            // Captures 1 to 5 for the click lambda, since i changes as the loop runs.
            final int number = i + 1;
            ImageView star = new ImageView(context);
            star.setPadding(pad, pad, pad, pad);
            star.setOnClickListener(v -> {
                setSelectedNumber(number);
                if (mListener != null) {
                    mListener.onStarChange(number, true);
                }
            });
            mStars[i] = star;
            addView(star);
        }
        setSelectedNumber(0);
    }

    public void setSelectedNumber(int n) {
        for (int i = 0; i < mStars.length; i++) {
            // Lights the first n stars: n = 3 lights indexes 0 to 2, 0 or less lights none, and 5
            // or more lights all.
            mStars[i].setImageResource(i < n ? R.drawable.ic_star_lit : R.drawable.ic_star_unlit);
        }
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        mListener = listener;
    }
}
