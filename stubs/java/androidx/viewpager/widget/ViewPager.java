// Stand-in for AndroidX ViewPager (androidx.viewpager): shows one page of its adapter at a time.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {
    private final ArrayList<OnPageChangeListener> mListeners = new ArrayList<>();
    private final SparseArray<Object> mItems = new SparseArray<>();
    private PagerAdapter mAdapter;
    private int mCurItem;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        removeAllViews();
        mItems.clear();
        mAdapter = adapter;
        mCurItem = 0;
        populate();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        if (item == mCurItem) return;
        mCurItem = item;
        populate();
        // Only onPageSelected is called, with no scroll callbacks, unlike ViewPager, which also
        // reports scroll progress and state changes.
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) l.onPageSelected(item);
    }

    private void populate() {
        // Only the current page is built, whereas ViewPager also keeps one page on each side by
        // default.
        if (mAdapter == null || mCurItem >= mAdapter.getCount()) return;
        Object page = mItems.get(mCurItem);
        if (page == null) {
            page = mAdapter.instantiateItem(this, mCurItem);
            mItems.put(mCurItem, page);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(mAdapter.isViewFromObject(child, page) ? VISIBLE : GONE);
        }
    }
}
