/*
 * Groups callback interfaces that deliver a row id, a deleted-row count, a single result or a
 * result list.
 */
package com.taotao.doubanzhaofang.db;

import java.util.List;

public interface Table {
	
	interface InsertCallback {
		void callback(long rowId);
	}
	
	interface DeleteCallback {
		void callback(int rows);
	}

	interface QueryCallback<T> {
		void callback(T t);
	}

	interface QueryAllCallback<T> {
		void callback(List<T> t);
	} 

}
