package com.github.shadowsocks.preference

import androidx.fragment.app.Fragment

/**
 * The dialog fragment type that AppInitializer's dialog map registers for IconListPreference.
 */
class BottomSheetPreferenceDialogFragment : Fragment()
