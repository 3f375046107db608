/*
 * Stores, removes and lists package-name rows in app_lock_table through Room. The constructor
 * prepares an insert adapter and a shared delete statement once. Each write runs in its own
 * transaction on the RoomDatabase passed in, while getAll maps every row of a plain query into a
 * new AppLock.
 */
package com.AT.PomodoroTimer.timer.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class AppLockDao_Impl implements AppLockDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppLock> __insertionAdapterOfAppLock;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPackageName;

  public AppLockDao_Impl(RoomDatabase __db) {
	this.__db = __db;
	this.__insertionAdapterOfAppLock = new EntityInsertionAdapter<AppLock>(__db) {
	  @Override
	  public String createQuery() {
		// nullif turns an id of 0 into NULL, so an AppLock with id 0 gets a fresh autoincrement
		// _id while any other id is written as given. OR ABORT makes a duplicate package_name or
		// _id fail the statement instead of replacing the row.
		return "INSERT OR ABORT INTO `app_lock_table` (`_id`,`package_name`) VALUES (nullif(?, 0),?)";
	  }

	  @Override
	  public void bind(SupportSQLiteStatement stmt, AppLock value) {
		stmt.bindLong(1, value.getId());
		if (value.getPackageName() == null) {
		  stmt.bindNull(2);
		} else {
		  stmt.bindString(2, value.getPackageName());
		}
	  }
	};
	this.__preparedStmtOfDeleteByPackageName = new SharedSQLiteStatement(__db) {
	  @Override
	  public String createQuery() {
		final String _query = "DELETE FROM app_lock_table WHERE package_name = ?";
		return _query;
	  }
	};
  }

  @Override
  public long insert(AppLock appLock) {
	__db.assertNotSuspendingTransaction();
	__db.beginTransaction();
	try {
	  final long _result = __insertionAdapterOfAppLock.insertAndReturnId(appLock);
	  __db.setTransactionSuccessful();
	  return _result;
	} finally {
	  // Ending without the success mark set by setTransactionSuccessful rolls the insert back when it throws.
	  __db.endTransaction();
	}
  }

  @Override
  public int deleteByPackageName(String packageName) {
	__db.assertNotSuspendingTransaction();
	// The shared statement is reused across calls, so it is released in the finally block after
	// the transaction ends, letting the next caller acquire it.
	final SupportSQLiteStatement stmt = __preparedStmtOfDeleteByPackageName.acquire();
	// A null name binds NULL, and package_name = NULL is never true in SQL, so the delete then
	// removes nothing and returns 0.
	if (packageName == null) {
	  stmt.bindNull(1);
	} else {
	  stmt.bindString(1, packageName);
	}
	__db.beginTransaction();
	try {
	  final int _result = stmt.executeUpdateDelete();
	  __db.setTransactionSuccessful();
	  return _result;
	} finally {
	  __db.endTransaction();
	  __preparedStmtOfDeleteByPackageName.release(stmt);
	}
  }

  @Override
  public List<AppLock> getAll() {
	final String _sql = "SELECT * FROM app_lock_table";
	final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
	__db.assertNotSuspendingTransaction();
	final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
	try {
	  final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
	  final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
	  // The list is presized to the row count, and an empty table yields an empty list rather than
	  // null.
	  final List<AppLock> _result = new ArrayList<AppLock>(_cursor.getCount());
	  while (_cursor.moveToNext()) {
		final AppLock _item;
		final long _tmpId;
		_tmpId = _cursor.getLong(_cursorIndexOfId);
		final String _tmpPackageName;
		_tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
		_item = new AppLock(_tmpId,_tmpPackageName);
		_result.add(_item);
	  }
	  return _result;
	} finally {
	  // The cursor is closed and the pooled query released even when reading a row throws.
	  _cursor.close();
	  _statement.release();
	}
  }
}
