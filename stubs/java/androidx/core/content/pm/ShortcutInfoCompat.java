// Stand-in for AndroidX ShortcutInfoCompat (androidx.core): a launcher shortcut's id, intents, icon and label.
package androidx.core.content.pm;

import android.content.Context;
import android.content.Intent;

import androidx.core.graphics.drawable.IconCompat;

public class ShortcutInfoCompat {
    String mId;
    Intent[] mIntents;
    IconCompat mIcon;
    CharSequence mShortLabel;

    public static class Builder {
        private final ShortcutInfoCompat mInfo = new ShortcutInfoCompat();

        public Builder(Context context, String id) {
            mInfo.mId = id;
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

        public ShortcutInfoCompat build() {
            return mInfo;
        }
    }
}
