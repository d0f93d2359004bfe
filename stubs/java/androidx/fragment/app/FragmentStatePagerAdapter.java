// Stand-in for AndroidX FragmentStatePagerAdapter (androidx.fragment): pages of a ViewPager made of fragments.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = getItem(position);
        // The fragment is added and its view placed at once, while AndroidX queues a transaction
        // that is committed in finishUpdate.
        View view = mFragmentManager.add(f, container.getId(), container);
        if (view != null) container.addView(view);
        return f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
