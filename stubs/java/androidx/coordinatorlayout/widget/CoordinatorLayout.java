// Stand-in for AndroidX CoordinatorLayout (androidx.coordinatorlayout): a FrameLayout that Snackbar shows itself in.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
