/*
 * Shares one SQLiteDatabase across callers and supplies the threads and byte conversions that
 * database code needs. getInstance binds the singleton to the helper from MySQLiteOpenHelp.
 * openDatabase and closeDatabase keep a reference count, so the connection opens on the first open
 * call and closes when the matching last close arrives. getWorkHandler gives a background looper
 * for database work and getMainHandler a main-thread looper for delivering results, while
 * objToStream and streamToObject turn Serializable objects into bytes and back with Java
 * serialization.
 */
package com.taotao.doubanzhaofang.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.taotao.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
	private static Handler workHandler;
	private static Handler mainHandler;
	/**
	 * Number of callers currently holding the database; every openDatabase must be matched by one
	 * closeDatabase. For example, two opens followed by one close leave it at 1, so the connection
	 * stays open.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();

	private static DatabaseManager instance;
	private static SQLiteOpenHelper mDatabaseHelper;
	private SQLiteDatabase sqLiteDatabase;

	public static synchronized DatabaseManager getInstance() {
		if (null == instance) {
			instance = new DatabaseManager();
			mDatabaseHelper = MySQLiteOpenHelp.getInstance();
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		// Only the step from 0 to 1 opens the connection; later callers get the same object back.
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			sqLiteDatabase = mDatabaseHelper.getWritableDatabase();
			Logger.d("openDatabase() called returned: " + sqLiteDatabase);
		}
		return sqLiteDatabase;
	}

	public synchronized void closeDatabase() {
		// The connection is closed only when the count returns to 0, so an unmatched close would
		// close it under callers still using it.
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			sqLiteDatabase.close();
			Logger.d("closeDatabase() called ");

		}
	}

	public static Handler getWorkHandler() {
		// Created lazily on one background HandlerThread, so runnables posted to it run one after
		// another on that thread.
		if (workHandler == null) {
			HandlerThread handlerThread = new HandlerThread("SQLWorkThread", Process.THREAD_PRIORITY_BACKGROUND);
			handlerThread.start();
			workHandler = new Handler(handlerThread.getLooper());
		}
		return workHandler;
	}

	public static Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}

		return mainHandler;
	}

	public static byte[] objToStream(Serializable obj) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] bytes = null;
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			bytes = baos.toByteArray();
			Logger.v("objToStream() called with: size = [" + baos.size() + "]");
			baos.close();
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when serialization throws an IOException.
		return bytes;
	}

	public static Object streamToObject(byte[] buff) {
		ByteArrayInputStream bais = new ByteArrayInputStream(buff);
		ObjectInputStream ois = null;
		Object obj = null;
		try {
			ois = new ObjectInputStream(bais);
			obj = ois.readObject();
			Logger.v("streamToObject() called with: size = [" + ois.available() + "]");
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null)
					ois.close();

				if (bais != null)
					bais.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Null if reading fails for any of the caught reasons, so callers need to check it before
		// casting.
		return obj;
	}

}
