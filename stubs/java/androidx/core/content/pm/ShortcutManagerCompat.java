// Stand-in for AndroidX ShortcutManagerCompat (androidx.core): the result Intent a launcher reads to pin a shortcut.
package androidx.core.content.pm;

import android.content.Context;
import android.content.Intent;

public class ShortcutManagerCompat {
    public static Intent createShortcutResultIntent(Context context, ShortcutInfoCompat shortcut) {
        Intent result = new Intent();
        result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut.mIntents[shortcut.mIntents.length - 1]);
        result.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut.mShortLabel.toString());
        if (shortcut.mIcon != null) {
            result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, shortcut.mIcon.getResId()));
        }
        return result;
    }
}
