// Stand-in for AndroidX IconCompat (androidx.core): an icon given by a drawable resource.
package androidx.core.graphics.drawable;

import android.content.Context;

public class IconCompat {
    private final int mResId;

    private IconCompat(int resId) {
        mResId = resId;
    }

    public static IconCompat createWithResource(Context context, int resId) {
        return new IconCompat(resId);
    }

    public int getResId() {
        return mResId;
    }
}
