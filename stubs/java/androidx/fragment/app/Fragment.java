// Stand-in for AndroidX Fragment (androidx.fragment): a piece of an activity's screen that follows the activity's lifecycle.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    FragmentActivity mHost;
    Bundle mArguments;
    View mView;
    int mFragmentId;
    boolean mDetached;

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onDestroyView() {
    }

    public void onDetach() {
    }

    public Context getContext() {
        return mHost;
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final String getString(int resId) {
        // With no host this throws NullPointerException, unlike AndroidX, which throws
        // IllegalStateException for a fragment that is not attached.
        return mHost.getString(resId);
    }

    public final boolean isAdded() {
        return mHost != null;
    }

    public final boolean isDetached() {
        return mDetached;
    }

    public View getView() {
        return mView;
    }
}
