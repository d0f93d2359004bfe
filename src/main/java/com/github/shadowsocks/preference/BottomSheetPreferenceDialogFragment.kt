package com.github.shadowsocks.preference

import androidx.fragment.app.Fragment

/**
 * The bottom-sheet dialog that preferences of a registered type open in.
 */
class BottomSheetPreferenceDialogFragment : Fragment()
