// Stand-in for AndroidX PreferenceDataStore (androidx.preference): a custom store for preference values.
package androidx.preference;

public abstract class PreferenceDataStore {
    public abstract void putString(String key, String value);

    public abstract String getString(String key, String defValue);

    public abstract void putLong(String key, long value);

    public abstract long getLong(String key, long defValue);
}
