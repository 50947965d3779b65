/*
 * Stores pairs of file name and url in a SQLite table in download.db. The file name is the primary
 * key, so each name has at most one row. Writes go through the writable database, and
 * getAllDownFile reads every row into a map.
 */
package com.ralvatia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Unfinished downloads: file name to url.
 */
public class DBManager extends SQLiteOpenHelper {

	public DBManager(Context context) {
		// Schema version 1. SQLiteOpenHelper calls onCreate to build the table the first time the
		// database is opened.
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE downfile (filename TEXT PRIMARY KEY, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 同名文件再次添加时替换原记录
	public void addDownFile(String fileName, String url) {
		getWritableDatabase().execSQL("REPLACE INTO downfile (filename, url) VALUES (?, ?)", new Object[] { fileName, url });
	}

	public void deleteDownFile(String fileName) {
		// Deleting a name that has no row changes nothing.
		getWritableDatabase().execSQL("DELETE FROM downfile WHERE filename = ?", new Object[] { fileName });
	}

	public HashMap<String, String> getAllDownFile() {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT filename, url FROM downfile", null);
		// Filename is the primary key, so no two rows share a name and no put here overwrites
		// another.
		while (cursor.moveToNext()) {
			map.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		return map;
	}

	public void closeDB() {
		close();
	}
}
