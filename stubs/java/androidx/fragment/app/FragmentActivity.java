// Stand-in for AndroidX FragmentActivity (androidx.fragment): an Activity hosting fragments, including <fragment> tags in its layouts.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FragmentActivity extends Activity {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    final FragmentManager mFragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) return super.onCreateView(parent, name, context, attrs);
        // Only android:name is read here; AndroidX also accepts a class attribute and android:tag.
        String cls = attrs.getAttributeValue(ANDROID_NS, "name");
        int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", 0);
        Fragment f;
        try {
            f = (Fragment) getClassLoader().loadClass(cls).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to instantiate fragment " + cls, e);
        }
        View view = mFragments.add(f, id, (ViewGroup) parent);
        if (id != 0) view.setId(id);
        return view;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.dispatchResume();
    }

    @Override
    protected void onPause() {
        mFragments.mResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatchDestroy();
    }
}
