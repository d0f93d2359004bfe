// Stand-in for Lottie LottieAnimationView (com.airbnb.lottie): a placeholder shape that fades in over a one-second animator.
package com.airbnb.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes that name the animation or ask for autoplay are ignored and a fixed oval is
        // drawn, unlike Lottie, which renders the named animation.
        if (getDrawable() == null) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(0xFF2E7D32);
            int size = (int) (120 * getResources().getDisplayMetrics().density);
            shape.setSize(size, size);
            setImageDrawable(shape);
        }
        mAnimator.addUpdateListener(a -> setImageAlpha((int) (255 * a.getAnimatedFraction())));
    }

    public void playAnimation() {
        mAnimator.start();
    }

    public void cancelAnimation() {
        mAnimator.cancel();
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    public void removeAnimatorListener(Animator.AnimatorListener listener) {
        mAnimator.removeListener(listener);
    }
}
