/*
 * Opens one SQLiteOpenHelper on Core.app and hands out its writable database. profileDao maps
 * Profile objects to rows of the Profile table, and DataStore keeps its settings as strings in
 * KeyValuePair. Each access to db first checks that the helper still belongs to Core.app, so
 * Core.init must have run.
 */
package com.github.shadowsocks.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.github.shadowsocks.Core

/**
 * The app's SQLite database, shared by the app's processes: the profiles and the settings that
 * the VPN service reads.
 */
object PrivateDatabase {
    /**
     * Version 1, with both tables created at once; read relies on the column order here.
     */
    private class Helper(context: Context) : SQLiteOpenHelper(context, "private.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE Profile (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, host TEXT NOT NULL, " +
                    "remotePort INTEGER NOT NULL, password TEXT NOT NULL, method TEXT NOT NULL, countryCode TEXT, " +
                    "isFreeNode INTEGER NOT NULL, iconUrl TEXT)")
            db.execSQL("CREATE TABLE KeyValuePair (key TEXT PRIMARY KEY, value TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) { }
    }

    private var helper: Helper? = null
    private var helperContext: Context? = null

    /** The database of the application that Core was given. */
    val db: SQLiteDatabase
        @Synchronized get() {
            // Compared by identity: a different application object closes the old helper and opens
            // a new one, under the lock.
            if (helperContext !== Core.app) {
                helper?.close()
                helper = Helper(Core.app)
                helperContext = Core.app
            }
            return helper!!.writableDatabase
        }

    object profileDao {
        /**
         * Leaves out id, so AUTOINCREMENT assigns it on insert and update never changes it;
         * isFreeNode is stored as 1 or 0.
         */
        private fun values(profile: Profile) = ContentValues().apply {
            put("name", profile.name)
            put("host", profile.host)
            put("remotePort", profile.remotePort)
            put("password", profile.password)
            put("method", profile.method)
            put("countryCode", profile.countryCode)
            put("isFreeNode", profile.isFreeNode)
            put("iconUrl", profile.iconUrl)
        }

        /**
         * Reads by position, which matches the CREATE TABLE order because query asks for every
         * column.
         */
        private fun read(cursor: Cursor) = Profile().apply {
            id = cursor.getLong(0)
            name = cursor.getString(1)
            host = cursor.getString(2)
            remotePort = cursor.getInt(3)
            password = cursor.getString(4)
            method = cursor.getString(5)
            countryCode = cursor.getString(6)
            isFreeNode = cursor.getInt(7) != 0
            iconUrl = cursor.getString(8)
        }

        /**
         * Rows come sorted by id, and use closes the cursor once every row is read.
         */
        private fun query(selection: String?, args: Array<String>?) =
                db.query("Profile", null, selection, args, null, null, "id").use { cursor ->
                    generateSequence { if (cursor.moveToNext()) read(cursor) else null }.toList()
                }

        fun list(): List<Profile> = query(null, null)

        fun getById(id: Long): Profile? = query("id = ?", arrayOf(id.toString())).firstOrNull()

        /**
         * Returns the new row id, or -1 when the insert fails.
         */
        fun create(profile: Profile): Long = db.insert("Profile", null, values(profile))

        /**
         * Matches on profile.id and returns the number of rows changed, which is 0 when no row has
         * that id.
         */
        fun update(profile: Profile): Int = db.update("Profile", values(profile), "id = ?", arrayOf(profile.id.toString()))
    }
}
