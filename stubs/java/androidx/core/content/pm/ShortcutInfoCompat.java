// Stand-in for AndroidX ShortcutInfoCompat (androidx.core): a launcher shortcut's intents, icon and label.
package androidx.core.content.pm;

import android.content.Context;
import android.content.Intent;

import androidx.core.graphics.drawable.IconCompat;

public class ShortcutInfoCompat {
    Intent[] mIntents;
    IconCompat mIcon;
    CharSequence mShortLabel;

    public static class Builder {
        private final ShortcutInfoCompat mInfo = new ShortcutInfoCompat();

        public Builder(Context context, String id) {
        }

        public Builder setIntents(Intent[] intents) {
            mInfo.mIntents = intents;
            return this;
        }

        public Builder setIcon(IconCompat icon) {
            mInfo.mIcon = icon;
            return this;
        }

        public Builder setShortLabel(CharSequence shortLabel) {
            mInfo.mShortLabel = shortLabel;
            return this;
        }

        /**
         * AndroidX build throws for an empty label or no intents, whereas this stub checks
         * nothing.
         */
        public ShortcutInfoCompat build() {
            return mInfo;
        }
    }
}
