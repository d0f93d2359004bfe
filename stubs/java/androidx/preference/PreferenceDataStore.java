// Stand-in for AndroidX PreferenceDataStore (androidx.preference): a custom store for preference values.
package androidx.preference;

public abstract class PreferenceDataStore {
    public void putString(String key, String value) {
        throw new UnsupportedOperationException("Not implemented on this data store");
    }

    public String getString(String key, String defValue) {
        return defValue;
    }

    public void putLong(String key, long value) {
        throw new UnsupportedOperationException("Not implemented on this data store");
    }

    public long getLong(String key, long defValue) {
        return defValue;
    }
}
