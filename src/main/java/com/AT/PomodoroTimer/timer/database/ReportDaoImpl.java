/*
 * Stores and summarises task_report rows through a Room database: one write path adds a row, one
 * deletes every row for a task id, and the rest run aggregate or grouped reads. Each write runs
 * inside its own transaction, which is marked successful only after the statement returns, so a
 * thrown exception rolls it back. Each read acquires a pooled query, binds its arguments and reads
 * the cursor, then closes the cursor and releases the query in a finally block. The three range
 * queries share one rule: start and end are both exclusive bounds on the date column.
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

public final class ReportDaoImpl implements ReportDao {
  private final RoomDatabase database;

  /**
   * Turns a TaskReport into the bound INSERT statement below, so the bind order must match the
   * column list.
   */
  private final EntityInsertionAdapter<TaskReport> insertionAdapter;

  private final SharedSQLiteStatement __preparedStmtOfDeleteReportsByTaskId;

  public ReportDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<TaskReport>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new report with id 0 lets the database
        // choose the _id when that column is an integer primary key, while an id of 7 is stored as
        // 7. OR ABORT makes a constraint conflict throw instead of replacing a row.
        return "INSERT OR ABORT INTO `task_report` (`_id`,`task_id`,`task_name`,`work_time`,`date`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TaskReport entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTaskId());
        // A null task name is bound explicitly as SQL NULL rather than passed to bindString.
        if (entity.getTaskName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTaskName());
        }
        statement.bindLong(4, entity.getWorkTime());
        statement.bindLong(5, entity.getDate());
      }
    };
    // One compiled DELETE is shared across calls, so every acquire must be paired with a release
    // before the statement can be reused.
    this.__preparedStmtOfDeleteReportsByTaskId = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM task_report WHERE task_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertReport(TaskReport taskReport) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the new row id; if the insert throws, setTransactionSuccessful is skipped and
      // endTransaction rolls the insert back.
      long _result = insertionAdapter.insertAndReturnId(taskReport);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteReportsByTaskId(long taskId) {
    database.assertNotSuspendingTransaction();
    // The argument is bound before the transaction starts, and the release in the finally block
    // returns the statement even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteReportsByTaskId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, taskId);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      __preparedStmtOfDeleteReportsByTaskId.release(_stmt);
    }
  }

  @Override
  public long getTotalWorkTime() {
    // An aggregate without GROUP BY yields exactly one row, so moveToFirst succeeds even on an
    // empty table; the 0L fallback applies only to a cursor with no row.
    final String _sql = "SELECT SUM(work_time) FROM task_report";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        final long _tmp;
        _tmp = _cursor.getLong(0);
        _result = _tmp;
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getWorkTimeBetween(long start, long end) {
    final String _sql = "SELECT SUM(work_time) FROM task_report WHERE date < ? AND date> ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // end fills the first placeholder (date < ?) and start fills the second (date > ?). With start
    // 100 and end 200, dates 101 to 199 count, and rows dated exactly 100 or 200 are left out.
    _statement.bindLong(_argIndex, end);
    _argIndex = 2;
    _statement.bindLong(_argIndex, start);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        final long _tmp;
        _tmp = _cursor.getLong(0);
        _result = _tmp;
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TaskFocusTime> getTaskTotalsBetween(long start, long end) {
    // Rows are grouped by task_name, so reports from two tasks that share a name are summed
    // together. With task A at 30 and 20 and task B at 40, the list is (A, 50), (B, 40), largest
    // total first.
    final String _sql = "SELECT task_name, SUM(work_time) AS total_time FROM task_report WHERE date < ? AND date> ? GROUP BY task_name ORDER BY total_time DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, end);
    _argIndex = 2;
    _statement.bindLong(_argIndex, start);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_name");
      final int _cursorIndexOfTotalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time");
      // The list is sized from the cursor row count, and an empty range gives an empty list, not
      // null.
      final List<TaskFocusTime> _result = new ArrayList<TaskFocusTime>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TaskFocusTime _item;
        final String _tmpTaskName;
        _tmpTaskName = _cursor.getString(_cursorIndexOfTaskName);
        final long _tmpTotalTime;
        _tmpTotalTime = _cursor.getLong(_cursorIndexOfTotalTime);
        _item = new TaskFocusTime(_tmpTaskName,_tmpTotalTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long countReportsBetween(long start, long end) {
    // Uses the same exclusive bounds and bind order as getWorkTimeBetween.
    final String _sql = "SELECT COUNT(*) FROM task_report WHERE date < ? AND date> ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, end);
    _argIndex = 2;
    _statement.bindLong(_argIndex, start);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        final long _tmp;
        _tmp = _cursor.getLong(0);
        _result = _tmp;
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long countReports() {
    // Counts every report, whatever its date.
    final String _sql = "SELECT COUNT(*) FROM task_report";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        final long _tmp;
        _tmp = _cursor.getLong(0);
        _result = _tmp;
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
