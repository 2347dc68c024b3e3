/*
 * Keeps each exported file's path and type in one SQLite table. init must run before any other
 * call, because they all use the helper it creates.
 */
package mah.production.ve.repository.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The exported productions, in SQLite; VeApplication calls init. */
object ProDatabase {
    private const val TABLE = "production"
    private lateinit var helper: SQLiteOpenHelper

    @JvmStatic
    fun init(context: Context) {
        // The helper keeps the application context, not the caller's, so it never holds a screen.
        helper = object : SQLiteOpenHelper(context.applicationContext, "production.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, path TEXT NOT NULL)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    /**
     * SQLite assigns the id, so the Production passed in keeps id 0. The call returns the new row
     * id, or -1 on failure.
     */
    @JvmStatic
    fun insertPro(production: Production): Long =
        helper.writableDatabase.insert(TABLE, null, ContentValues().apply {
            put("type", production.type)
            put("path", production.path)
        })

    /**
     * Matches on path, so every row with that path is removed; returns the number removed.
     */
    @JvmStatic
    fun deletePro(production: Production): Int =
        helper.writableDatabase.delete(TABLE, "path = ?", arrayOf(production.path))

    /** Newest first. */
    @JvmStatic
    fun queryAllPro(): List<Production> =
        helper.readableDatabase.query(TABLE, null, null, null, null, null, "id DESC").use { c ->
            fun col(name: String) = c.getColumnIndexOrThrow(name)
            val list = ArrayList<Production>()
            while (c.moveToNext()) list.add(Production(c.getString(col("path")), c.getInt(col("type")), c.getLong(col("id"))))
            list
        }
}
