/*
 * Reads and writes booleans in one private SharedPreferences file opened by name; putBoolean uses
 * apply, so the new value is visible at once but reaches disk asynchronously.
 */
package com.xl.basic.coreutils.android;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    public SharedPreferences mPreferences;

    public Preferences(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
