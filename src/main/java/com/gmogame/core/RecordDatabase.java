/*
 * Keeps paid and failed counts per key in a SQLite table, through one helper held on the
 * application context. getRecordId adds a missing row, and getRecord reads counts without adding
 * one. Each mark writes a value computed from counts read beforehand. The count-based marks key
 * the row by the device's ANDROID_ID, the row the tests read back.
 */
package com.gmogame.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 计费记录: one row per key with its paid and failed counts */
public class RecordDatabase extends SQLiteOpenHelper {
	private static RecordDatabase instance;
	private final Context context;

	public static class Record {
		public int paid;
		public int failed;
	}

	private RecordDatabase(Context context) {
		super(context, "gmogame_records.db", null, 1);
		this.context = context;
	}

	public static synchronized RecordDatabase getInstance(Context context) {
		if (instance == null) {
			// Holding the application context rather than the caller's activity keeps no activity
			// alive; contexts passed later are ignored.
			instance = new RecordDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// UNIQUE on key keeps one row per key, and both counts start at 0.
		db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE,"
				+ " paid INTEGER NOT NULL DEFAULT 0, failed INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The row's id, the row added when missing */
	public synchronized int getRecordId(String key) {
		Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM records WHERE key = ?", new String[] { key });
		try {
			if (c.moveToFirst()) {
				return c.getInt(0);
			}
		} finally {
			c.close();
		}
		ContentValues values = new ContentValues();
		values.put("key", key);
		// insert gives the new _id as a long, or -1 when it fails.
		return (int) getWritableDatabase().insert("records", null, values);
	}

	/** The counts of the key's row, 0 when there is none */
	public Record getRecord(String key) {
		Record record = new Record();
		Cursor c = getReadableDatabase().rawQuery("SELECT paid, failed FROM records WHERE key = ?", new String[] { key });
		try {
			if (c.moveToFirst()) {
				record.paid = c.getInt(0);
				record.failed = c.getInt(1);
			}
		} finally {
			c.close();
		}
		return record;
	}

	public void markSuccess(int id, Record record) {
		// The value written is the caller's record.paid plus one, not an SQL increment: a record
		// read with paid 2 writes 3, whatever the row holds now.
		update(id, "paid", record.paid + 1);
	}

	public void markFail(int id, Record record) {
		update(id, "failed", record.failed + 1);
	}

	/** Counts count more paid on this device's row */
	public void markSuccess(int count) {
		String key = PhoneInfo.getInstance(context).deviceId;
		// getRecordId makes the row exist before getRecord reads it, so a new device writes count
		// onto 0.
		update(getRecordId(key), "paid", getRecord(key).paid + count);
	}

	/** Counts count more failed on this device's row */
	public void markFail(int count) {
		String key = PhoneInfo.getInstance(context).deviceId;
		update(getRecordId(key), "failed", getRecord(key).failed + count);
	}

	private void update(int id, String column, int value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		// An id that matches no row updates nothing and raises no error.
		getWritableDatabase().update("records", values, "_id = ?", new String[] { String.valueOf(id) });
	}
}
