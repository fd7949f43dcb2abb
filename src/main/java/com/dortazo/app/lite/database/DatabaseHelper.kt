/*
 * Owns the schema of the on-device database through a lazily created singleton SQLiteOpenHelper
 * that builds the Notifications, MainNumber and History tables. First creation and any version
 * change both run the same drop-then-create sequence. Raising DATABASE_VERSION therefore discards
 * every stored row instead of migrating it.
 */
package com.dortazo.app.lite.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper private constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    override fun onCreate(db: SQLiteDatabase) {
        // Dropping first with IF EXISTS lets onUpgrade reuse this method on a database that
        // already has the tables.
        dropTables(db)
        createTables(db)
    }

    private fun dropTables(database: SQLiteDatabase) {
        database.execSQL(DROP_NOTIFICATIONS_TABLE)
        database.execSQL(DROP_MAIN_NUMBER_TABLE)
        database.execSQL(DROP_HISTORY_TABLE)
    }

    private fun createTables(database: SQLiteDatabase) {
        database.execSQL(CREATE_NOTIFICATIONS_TABLE)
        database.execSQL(CREATE_MAIN_NUMBER_TABLE)
        database.execSQL(CREATE_HISTORY_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }

    companion object {
        /**
         * Changing this value makes existing installs run onUpgrade, which wipes all three tables.
         */
        private var DATABASE_VERSION = 1
        private var instance: DatabaseHelper? = null
        private var DATABASE_NAME = "Phonebook_db"
        /**
         * type falls back to -1 only for inserts that leave it out; insertHistory always sets it.
         */
        private var CREATE_HISTORY_TABLE =
            "CREATE TABLE History( id INTEGER PRIMARY KEY AUTOINCREMENT,date INTEGER, dialCode INTEGER, number INTEGER, name TEXT ,imageUrl TEXT ,type INTEGER DEFAULT -1 ,contactId INTEGER ,userId INTEGER ,facebookID TEXT)"
        private var DROP_HISTORY_TABLE = "DROP TABLE IF EXISTS History"
        /**
         * The UNIQUE clause with ON CONFLICT REPLACE makes a second row with the same id and
         * contactId replace the earlier one instead of failing.
         */
        private var CREATE_MAIN_NUMBER_TABLE =
            "CREATE TABLE MainNumber(id TEXT PRIMARY KEY,contactId INTEGER ,  number TEXT , UNIQUE(id,contactId) ON CONFLICT REPLACE)"
        private var DROP_MAIN_NUMBER_TABLE = "DROP TABLE IF EXISTS MainNumber"
        private var CREATE_NOTIFICATIONS_TABLE =
            "CREATE TABLE Notifications(id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER,date INTEGER, userId INTEGER,names TEXT,others INTEGER,parameters TEXT,isNew INTEGER NOT NULL)"
        private var DROP_NOTIFICATIONS_TABLE = "DROP TABLE IF EXISTS Notifications"
        /**
         * Only the context given on the first call is kept; later calls return the same helper.
         */
        fun getInstance(context: Context): DatabaseHelper? {
            if (instance == null) {
                instance = DatabaseHelper(context)
            }
            return instance
        }
    }
}
