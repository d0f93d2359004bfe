// Stand-in for AndroidX Core KTX (androidx.core.content): SharedPreferences.edit { } that applies the edits.
package androidx.core.content

import android.content.SharedPreferences

inline fun SharedPreferences.edit(action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    editor.action()
    editor.apply()
}
