// Stand-in for AndroidX FragmentManager (androidx.fragment): keeps an activity's fragments and runs their lifecycle with it.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
    final FragmentActivity mActivity;
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    boolean mResumed;

    FragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mFragmentId == id) return mAdded.get(i);
        }
        return null;
    }

    // Attaches and creates the fragment and returns its view; the caller places the view in container.
    View add(Fragment f, int id, ViewGroup container) {
        f.mHost = mActivity;
        f.mFragmentId = id;
        f.mDetached = false;
        mAdded.add(f);
        f.onAttach(mActivity);
        f.onCreate(null);
        f.mView = f.onCreateView(mActivity.getLayoutInflater(), container, null);
        if (f.mView != null) f.onViewCreated(f.mView, null);
        if (mResumed) f.onResume();
        return f.mView;
    }

    void dispatchResume() {
        mResumed = true;
        for (Fragment f : new ArrayList<>(mAdded)) f.onResume();
    }

    void dispatchDestroy() {
        mResumed = false;
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.onDestroyView();
            f.mView = null;
            f.onDetach();
            f.mHost = null;
            f.mDetached = true;
        }
        mAdded.clear();
    }
}
