/*
 * Stores favorite House objects as Gson JSON in the favorite table, keyed by the last path segment
 * of each house URL. The synchronous methods borrow the shared connection from DatabaseManager,
 * pairing each openDatabase with closeDatabase. The methods that change rows post an EventMessage
 * after the change. The callback variants run the synchronous method on the work handler thread
 * and hand the result to the main handler, so callers receive it on the UI thread.
 */
package com.taotao.doubanzhaofang.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.taotao.doubanzhaofang.data.House;
import com.taotao.doubanzhaofang.event_bus.EventMessage;
import com.taotao.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TableFavorite {

	public static final String TABLE_FAVORITE = "favorite_housing";
	public static final String C_HOUSING = "housing";

	public static void clear() {
		// Runs entirely on the work thread and gives no result back; the event is posted from that
		// thread once the rows are deleted.
		DatabaseManager.getWorkHandler().post(new Runnable() {
			@Override
			public void run() {
				DatabaseManager instance = DatabaseManager.getInstance();
				SQLiteDatabase db = instance.openDatabase();
				db.delete(TABLE_FAVORITE, null, null);
				instance.closeDatabase();

				EventBus.getDefault().post(new EventMessage(100));
			}
		});
	}

	public static int delete(String url) {
		Logger.d("delete() called with: housingUrl = [" + url + "]");
		String key = getPrimaryKey(url);
		DatabaseManager instance = DatabaseManager.getInstance();
		SQLiteDatabase db = instance.openDatabase();
		// A null key cannot be bound as an argument, so it is matched with IS NULL instead. For
		// example, a URL of "/" splits into no parts and gives a null key.
		String whereClause = key == null ? MySQLiteOpenHelp.ID + " IS NULL" : MySQLiteOpenHelp.ID + "=?";
		String[] whereArgs = key == null ? null : new String[] { key };
		int rows = db.delete(TABLE_FAVORITE, whereClause, whereArgs);
		instance.closeDatabase();

		EventBus.getDefault().post(new EventMessage(100));
		return rows;
	}

	public static boolean isFavorite(String url) {
		return query(url) != null;
	}

	public static long insertOrReplace(House house) {
		Logger.d("insertOrReplace() called with: housing = [" + house + "]");
		DatabaseManager instance = DatabaseManager.getInstance();
		SQLiteDatabase db = instance.openDatabase();
		ContentValues cv = new ContentValues(2);
		String key = getPrimaryKey(house.getHousingUrl());
		cv.put(MySQLiteOpenHelp.ID, key);
		Gson gson = new Gson();
		String json = gson.toJson(house);
		Logger.json(1, json);
		cv.put(C_HOUSING, json);
		// REPLACE deletes any row with the same key before inserting, so the ts default is applied
		// again and a re-saved house moves to the top of query().
		long rowId = db.insertWithOnConflict(TABLE_FAVORITE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		instance.closeDatabase();

		EventBus.getDefault().post(new EventMessage(100));
		return rowId;
	}

	public static void insertOrReplace(final House house, final Table.InsertCallback callback) {
		DatabaseManager.getWorkHandler().post(new Runnable() {
			@Override
			public void run() {
				final long rowId = insertOrReplace(house);
				// The insert runs whether or not a callback was given; the row id is handed back
				// only when there is one.
				if (null != callback) {
					DatabaseManager.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							callback.callback(rowId);
						}
					});
				}
			}
		});
	}

	public static List<House> query() {
		DatabaseManager instance = DatabaseManager.getInstance();
		SQLiteDatabase db = instance.openDatabase();
		// Newest first by ts; each row's JSON is parsed back into a House.
		Cursor cursor = db.query(TABLE_FAVORITE, null, null, null, null, null, MySQLiteOpenHelp.C_TIMESTAMP + " "
				+ "DESC");

		List<House> list = new ArrayList<>(cursor.getCount());
		while (cursor.moveToNext()) {
			String json = cursor.getString(cursor.getColumnIndex(C_HOUSING));
			Gson gson = new Gson();
			House housing = gson.fromJson(json, House.class);

			list.add(housing);
		}

		cursor.close();
		instance.closeDatabase();

		return list;
	}

	public static House query(String url) {
		Logger.d("query() called with: housingUrl = [" + url + "]");
		String key = getPrimaryKey(url);
		DatabaseManager instance = DatabaseManager.getInstance();
		SQLiteDatabase db = instance.openDatabase();
		Cursor cursor = db.query(TABLE_FAVORITE, null, MySQLiteOpenHelp.ID + "=?", new String[] { key }, null, null,
				MySQLiteOpenHelp.C_TIMESTAMP + " " + "DESC");

		House housing = null;
		// Because the id is the primary key, at most one row matches, so housing ends as that row
		// or null, which isFavorite relies on.
		while (cursor.moveToNext()) {
			String json = cursor.getString(cursor.getColumnIndex(C_HOUSING));
			Gson gson = new Gson();
			housing = gson.fromJson(json, House.class);
		}
		Logger.d("query() called with: key = [" + key + "] returned: " + housing);
		cursor.close();
		instance.closeDatabase();

		return housing;
	}

	public static void query(final Table.QueryAllCallback<House> callback) {
		DatabaseManager.getWorkHandler().post(new Runnable() {
			@Override
			public void run() {
				final List<House> query = query();

				if (null != callback) {
					DatabaseManager.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							callback.callback(query);
						}
					});
				}
			}
		});
	}

	private static String getPrimaryKey(String url) {
		String key = null;
		// split drops trailing empty strings, so "a/b/123/" gives the key "123" just as "a/b/123"
		// does; url must not be null.
		String[] splits = url.trim().split("/");

		if (splits != null && splits.length > 0) {
			key = splits[splits.length - 1];
		}
		return key;
	}
}
