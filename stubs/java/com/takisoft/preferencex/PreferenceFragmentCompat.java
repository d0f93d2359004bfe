// Stand-in for preferencex PreferenceFragmentCompat (com.takisoft.preferencex): a fragment with the registry of custom preference dialogs.
package com.takisoft.preferencex;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public abstract class PreferenceFragmentCompat extends Fragment {
    public static final Map<Class<?>, Class<?>> dialogPreferences = new HashMap<>();
}
