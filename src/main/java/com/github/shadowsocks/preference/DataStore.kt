/*
 * Every value is a string row in KeyValuePair, read and written straight through
 * PrivateDatabase.db with no cache in between. Longs are stored as their decimal text. Change
 * listeners live only in this PublicStore instance, and putString notifies them after the row is
 * written.
 */
package com.github.shadowsocks.preference

import android.content.ContentValues
import androidx.preference.PreferenceDataStore
import com.github.shadowsocks.database.PrivateDatabase

/**
 * Settings shared by the app's processes, kept in the private database's KeyValuePair table.
 */
object DataStore {
    class PublicStore : PreferenceDataStore() {
        private val listeners = mutableSetOf<OnPreferenceDataStoreChangeListener>()

        fun registerChangeListener(listener: OnPreferenceDataStoreChangeListener) {
            listeners.add(listener)
        }

        fun unregisterChangeListener(listener: OnPreferenceDataStoreChangeListener) {
            listeners.remove(listener)
        }

        override fun getString(key: String, defValue: String?): String? =
                PrivateDatabase.db.query("KeyValuePair", arrayOf("value"), "key = ?", arrayOf(key), null, null, null)
                        .use { if (it.moveToFirst()) it.getString(0) else defValue }

        override fun putString(key: String, value: String?) {
            PrivateDatabase.db.insertWithOnConflict("KeyValuePair", null, ContentValues().apply {
                put("key", key)
                put("value", value)
            }, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
            // Iterates a copy, so a listener may unregister itself while it is being notified.
            listeners.toList().forEach { it.onPreferenceDataStoreChanged(this, key) }
        }

        /**
         * A missing or non-numeric value gives defValue.
         */
        override fun getLong(key: String, defValue: Long) = getString(key, null)?.toLongOrNull() ?: defValue

        override fun putLong(key: String, value: Long) = putString(key, value.toString())
    }

    val publicStore = PublicStore()

    /** The way the service runs; "vpn" until set. */
    val serviceMode: String
        get() = publicStore.getString("serviceMode", null) ?: "vpn"

    /**
     * 0 when unset; AUTOINCREMENT never assigns id 0, so currentProfile is then null.
     */
    var profileId: Long
        get() = publicStore.getLong("profileId", 0)
        set(value) = publicStore.putLong("profileId", value)
}
