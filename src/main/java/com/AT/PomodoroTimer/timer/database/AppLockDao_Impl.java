package com.AT.PomodoroTimer.timer.database;

import android.database.Cursor;

import androidx.room.m;
import androidx.room.q;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for locked app packages; each write runs inside its own transaction.
 */
@SuppressWarnings("unchecked")
public final class AppLockDao_Impl implements AppLockDao {
  private final androidx.room.j __db;

  private final androidx.room.c_2<AppLock> __insertionAdapterOfAppLock;

  private final q __preparedStmtOfDeleteByPackageName;

  public AppLockDao_Impl(androidx.room.j __db) {
	this.__db = __db;
	this.__insertionAdapterOfAppLock = new androidx.room.c_2<AppLock>(__db) {
	  @Override
	  public String d() {
		// nullif turns an id of 0 into NULL, so an unsaved AppLock gets an AUTOINCREMENT id, while
		// a nonzero id is inserted as given. ABORT makes a duplicate package name fail instead of
		// replacing the row.
		return "INSERT OR ABORT INTO `app_lock_table` (`_id`,`package_name`) VALUES (nullif(?, 0),?)";
	  }

	  @Override
	  public void g(c.p.a.f_2 stmt, AppLock value) {
		stmt.j0(1, value.getId());
		// A null package name is bound as SQL NULL, which the NOT NULL column then rejects.
		if (value.getPackageName() == null) {
		  stmt.G(2);
		} else {
		  stmt.x(2, value.getPackageName());
		}
	  }
	};
	this.__preparedStmtOfDeleteByPackageName = new q(__db) {
	  @Override
	  public String d() {
		final String _query = "DELETE FROM app_lock_table WHERE package_name = ?";
		return _query;
	  }
	};
  }

  @Override
  public long insert(AppLock appLock) {
	__db.b();
	__db.c();
	try {
	  // Returns the row id of the new row.
	  final long _result = __insertionAdapterOfAppLock.i(appLock);
	  __db.t();
	  return _result;
	} finally {
	  // Ending without the success mark set by t rolls the insert back when it throws.
	  __db.g();
	}
  }

  @Override
  public int deleteByPackageName(String packageName) {
	__db.b();
	// The prepared statement is shared; it is handed back in finally so it can be used again.
	final c.p.a.f_2 stmt = __preparedStmtOfDeleteByPackageName.a();
	if (packageName == null) {
	  stmt.G(1);
	} else {
	  stmt.x(1, packageName);
	}
	__db.c();
	try {
	  // Returns the number of deleted rows, 0 when the package was not locked.
	  final int _result = stmt.A();
	  __db.t();
	  return _result;
	} finally {
	  __db.g();
	  __preparedStmtOfDeleteByPackageName.f(stmt);
	}
  }

  @Override
  public List<AppLock> getAll() {
	final String _sql = "SELECT * FROM app_lock_table";
	final m _statement = m.i(_sql, 0);
	__db.b();
	final Cursor _cursor = androidx.room.t.c_2.c(__db, _statement, false, null);
	try {
	  final int _cursorIndexOfId = androidx.room.t.b_2.b(_cursor, "_id");
	  final int _cursorIndexOfPackageName = androidx.room.t.b_2.b(_cursor, "package_name");
	  // Reads every row; with no locked apps the list is empty, never null.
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
	  _cursor.close();
	  _statement.o();
	}
  }
}
