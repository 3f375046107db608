/*
 * Maps Task objects to and from task_table rows through a Room database. Three adapters hold the
 * compiled insert, delete and update statements and bind a Task field by field. The insert, delete
 * and update methods each run one adapter inside a transaction that commits only if the adapter
 * returns without throwing. Reads convert each row back into a Task, turning the five 0/1 integer
 * columns into booleans. getAllTasks returns LiveData that reruns its query whenever task_table
 * changes, while getTaskByName and getTaskById run once on the calling thread and return null when
 * no row matches.
 */
package com.AT.PomodoroTimer.timer.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TaskDaoImpl implements TaskDao {
  private final RoomDatabase database;

  /**
   * Holds the INSERT statement, and its bind order fixes the meaning of the twelve placeholders.
   */
  private final EntityInsertionAdapter<Task> insertionAdapter;

  /**
   * Deletes by _id only, so every other field of the passed Task is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<Task> deletionAdapter;

  /**
   * Rewrites all twelve columns of the row whose _id equals the Task id.
   */
  private final EntityDeletionOrUpdateAdapter<Task> updateAdapter;

  public TaskDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Task>(database) {
      @Override
      public String createQuery() {
        // Follows the same nullif(?, 0) rule as reports: a Task with id 0 inserts NULL into _id,
        // so the database can assign the key when _id is an integer primary key. OR ABORT makes a
        // conflicting insert throw.
        return "INSERT OR ABORT INTO `task_table` (`_id`,`name`,`work_time`,`break_time`,`long_break_enable`,`work_session_before_long_break`,`long_break_time`,`sound_enabled`,`keep_screen_on_enabled`,`disable_wifi_enabled`,`ticking_enabled`,`white_noise_code`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Task entity) {
        // Positions 1 to 12 follow the column list above, so adding a column means changing the
        // query, this bind and the cursor reads in the same order.
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        // Times are bound as longs in whatever unit the Task holds, with no conversion here.
        statement.bindLong(3, entity.getWorkTime());
        statement.bindLong(4, entity.getBreakTime());
        // Booleans are stored as 1 for true and 0 for false, and the readers turn any nonzero
        // value back into true.
        final int _tmp;
        _tmp = entity.isLongBreakEnable() ? 1 : 0;
        statement.bindLong(5, _tmp);
        // The session count is an int widened to long for binding and read back with getInt.
        statement.bindLong(6, (long) (entity.getWorkSessionBeforeLongBreak()));
        statement.bindLong(7, entity.getLongBreakTime());
        final int _tmp_1;
        _tmp_1 = entity.isSoundEnabled() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = entity.isKeepScreenOnEnabled() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        final int _tmp_3;
        _tmp_3 = entity.isDisableWifiEnabled() ? 1 : 0;
        statement.bindLong(10, _tmp_3);
        final int _tmp_4;
        _tmp_4 = entity.isTickingEnabled() ? 1 : 0;
        statement.bindLong(11, _tmp_4);
        // A null white noise code is stored as SQL NULL instead of being passed to bindString.
        if (entity.getWhiteNoiseCode() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getWhiteNoiseCode());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Task>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `task_table` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Task entity) {
        // Only the id is bound; if no row has it, handle reports 0 rows and nothing changes.
        statement.bindLong(1, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Task>(database) {
      @Override
      public String createQuery() {
        // SET `_id` = ? writes the same id used in WHERE, so the key stays as it was. OR ABORT
        // makes a conflict throw, which rolls back the enclosing transaction.
        return "UPDATE OR ABORT `task_table` SET `_id` = ?,`name` = ?,`work_time` = ?,`break_time` = ?,`long_break_enable` = ?,`work_session_before_long_break` = ?,`long_break_time` = ?,`sound_enabled` = ?,`keep_screen_on_enabled` = ?,`disable_wifi_enabled` = ?,`ticking_enabled` = ?,`white_noise_code` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Task entity) {
        statement.bindLong(1, entity.getId());
        // Positions 1 to 12 are bound exactly as in the insert adapter, so a change to one bind
        // method has to be mirrored in the other.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        statement.bindLong(3, entity.getWorkTime());
        statement.bindLong(4, entity.getBreakTime());
        final int _tmp;
        _tmp = entity.isLongBreakEnable() ? 1 : 0;
        statement.bindLong(5, _tmp);
        statement.bindLong(6, (long) (entity.getWorkSessionBeforeLongBreak()));
        statement.bindLong(7, entity.getLongBreakTime());
        final int _tmp_1;
        _tmp_1 = entity.isSoundEnabled() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = entity.isKeepScreenOnEnabled() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        final int _tmp_3;
        _tmp_3 = entity.isDisableWifiEnabled() ? 1 : 0;
        statement.bindLong(10, _tmp_3);
        final int _tmp_4;
        _tmp_4 = entity.isTickingEnabled() ? 1 : 0;
        statement.bindLong(11, _tmp_4);
        if (entity.getWhiteNoiseCode() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getWhiteNoiseCode());
        }
        // Position 13 is the WHERE id, and binding the entity id here keeps the update on the row
        // the Task came from.
        statement.bindLong(13, entity.getId());
      }
    };
  }

  @Override
  public int deleteTask(Task task) {
    // Like every write here, this blocking call is guarded against use inside a suspending
    // transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle returns the number of rows removed, which is 0 when the id is absent.
      int _result = deletionAdapter.handle(task);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public long insertTask(Task task) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the new row id; an exception skips setTransactionSuccessful, so endTransaction
      // rolls the insert back.
      long _result = insertionAdapter.insertAndReturnId(task);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int updateTask(Task task) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the number of rows changed; 0 means no row had this Task's id and the table was
      // left as it was.
      int _result = updateAdapter.handle(task);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<List<Task>> getAllTasks() {
    // The highest _id comes first.
    final String _sql = "SELECT * FROM task_table ORDER BY _id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query is registered on task_table only: the InvalidationTracker reruns call() whenever
    // that table changes while the LiveData is active, and false means the query runs outside a
    // transaction.
    return database.getInvalidationTracker().createLiveData(new String[] {"task_table"}, false, new Callable<List<Task>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<Task> call() {
        // Each run opens a fresh cursor and closes it in finally, while the shared query object
        // stays acquired across runs.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indices are looked up once per run, before any row is read, and the lookup
          // throws if a column is missing.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfWorkTime = CursorUtil.getColumnIndexOrThrow(_cursor, "work_time");
          final int _cursorIndexOfBreakTime = CursorUtil.getColumnIndexOrThrow(_cursor, "break_time");
          final int _cursorIndexOfLongBreakEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "long_break_enable");
          final int _cursorIndexOfWorkSessionBeforeLongBreak = CursorUtil.getColumnIndexOrThrow(_cursor, "work_session_before_long_break");
          final int _cursorIndexOfLongBreakTime = CursorUtil.getColumnIndexOrThrow(_cursor, "long_break_time");
          final int _cursorIndexOfSoundEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "sound_enabled");
          final int _cursorIndexOfKeepScreenOnEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "keep_screen_on_enabled");
          final int _cursorIndexOfDisableWifiEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "disable_wifi_enabled");
          final int _cursorIndexOfTickingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "ticking_enabled");
          final int _cursorIndexOfWhiteNoiseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "white_noise_code");
          // An empty table yields an empty list, not null.
          final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Task _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            // Columns are read through the indices resolved above rather than fixed positions, so
            // the column order of SELECT * does not matter.
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final long _tmpWorkTime;
            _tmpWorkTime = _cursor.getLong(_cursorIndexOfWorkTime);
            final long _tmpBreakTime;
            _tmpBreakTime = _cursor.getLong(_cursorIndexOfBreakTime);
            final boolean _tmpLongBreakEnable;
            final int _tmp;
            // Any nonzero stored value reads as true, so 1 and 2 both become true and only 0
            // becomes false.
            _tmp = _cursor.getInt(_cursorIndexOfLongBreakEnable);
            _tmpLongBreakEnable = _tmp != 0;
            final int _tmpWorkSessionBeforeLongBreak;
            _tmpWorkSessionBeforeLongBreak = _cursor.getInt(_cursorIndexOfWorkSessionBeforeLongBreak);
            final long _tmpLongBreakTime;
            _tmpLongBreakTime = _cursor.getLong(_cursorIndexOfLongBreakTime);
            final boolean _tmpSoundEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSoundEnabled);
            _tmpSoundEnabled = _tmp_1 != 0;
            final boolean _tmpKeepScreenOnEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfKeepScreenOnEnabled);
            _tmpKeepScreenOnEnabled = _tmp_2 != 0;
            final boolean _tmpDisableWifiEnabled;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDisableWifiEnabled);
            _tmpDisableWifiEnabled = _tmp_3 != 0;
            final boolean _tmpTickingEnabled;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfTickingEnabled);
            _tmpTickingEnabled = _tmp_4 != 0;
            final String _tmpWhiteNoiseCode;
            _tmpWhiteNoiseCode = _cursor.getString(_cursorIndexOfWhiteNoiseCode);
            // Arguments are passed in column order; two long fields swapped here would still
            // compile, so the order has to be checked by hand.
            _item = new Task(_tmpId,_tmpName,_tmpWorkTime,_tmpBreakTime,_tmpLongBreakEnable,_tmpWorkSessionBeforeLongBreak,_tmpLongBreakTime,_tmpSoundEnabled,_tmpKeepScreenOnEnabled,_tmpDisableWifiEnabled,_tmpTickingEnabled,_tmpWhiteNoiseCode);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Task getTaskByName(String name) {
    // There is no ORDER BY or LIMIT, so when several tasks share a name, the one returned is
    // whichever row the cursor yields first.
    final String _sql = "SELECT * FROM task_table WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as SQL NULL, and since name = NULL is never true in SQL, the lookup
    // then finds no row and returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    database.assertNotSuspendingTransaction();
    // The cursor is closed in finally even when a column lookup throws.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfWorkTime = CursorUtil.getColumnIndexOrThrow(_cursor, "work_time");
      final int _cursorIndexOfBreakTime = CursorUtil.getColumnIndexOrThrow(_cursor, "break_time");
      final int _cursorIndexOfLongBreakEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "long_break_enable");
      final int _cursorIndexOfWorkSessionBeforeLongBreak = CursorUtil.getColumnIndexOrThrow(_cursor, "work_session_before_long_break");
      final int _cursorIndexOfLongBreakTime = CursorUtil.getColumnIndexOrThrow(_cursor, "long_break_time");
      final int _cursorIndexOfSoundEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "sound_enabled");
      final int _cursorIndexOfKeepScreenOnEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "keep_screen_on_enabled");
      final int _cursorIndexOfDisableWifiEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "disable_wifi_enabled");
      final int _cursorIndexOfTickingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "ticking_enabled");
      final int _cursorIndexOfWhiteNoiseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "white_noise_code");
      final Task _result;
      // Only the first row is read, and the rest of the cursor is ignored.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final long _tmpWorkTime;
        _tmpWorkTime = _cursor.getLong(_cursorIndexOfWorkTime);
        final long _tmpBreakTime;
        _tmpBreakTime = _cursor.getLong(_cursorIndexOfBreakTime);
        final boolean _tmpLongBreakEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLongBreakEnable);
        _tmpLongBreakEnable = _tmp != 0;
        final int _tmpWorkSessionBeforeLongBreak;
        _tmpWorkSessionBeforeLongBreak = _cursor.getInt(_cursorIndexOfWorkSessionBeforeLongBreak);
        final long _tmpLongBreakTime;
        _tmpLongBreakTime = _cursor.getLong(_cursorIndexOfLongBreakTime);
        final boolean _tmpSoundEnabled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSoundEnabled);
        _tmpSoundEnabled = _tmp_1 != 0;
        final boolean _tmpKeepScreenOnEnabled;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfKeepScreenOnEnabled);
        _tmpKeepScreenOnEnabled = _tmp_2 != 0;
        final boolean _tmpDisableWifiEnabled;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDisableWifiEnabled);
        _tmpDisableWifiEnabled = _tmp_3 != 0;
        final boolean _tmpTickingEnabled;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfTickingEnabled);
        _tmpTickingEnabled = _tmp_4 != 0;
        final String _tmpWhiteNoiseCode;
        _tmpWhiteNoiseCode = _cursor.getString(_cursorIndexOfWhiteNoiseCode);
        _result = new Task(_tmpId,_tmpName,_tmpWorkTime,_tmpBreakTime,_tmpLongBreakEnable,_tmpWorkSessionBeforeLongBreak,_tmpLongBreakTime,_tmpSoundEnabled,_tmpKeepScreenOnEnabled,_tmpDisableWifiEnabled,_tmpTickingEnabled,_tmpWhiteNoiseCode);
      } else {
        // When no task has the name, the method returns null, so callers must check the result
        // before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Task getTaskById(long taskId) {
    // Unlike getTaskByName, the id is a primitive long, so there is no null-binding branch.
    final String _sql = "SELECT * FROM task_table WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskId);
    // Runs synchronously on the calling thread, unlike getAllTasks.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfWorkTime = CursorUtil.getColumnIndexOrThrow(_cursor, "work_time");
      final int _cursorIndexOfBreakTime = CursorUtil.getColumnIndexOrThrow(_cursor, "break_time");
      final int _cursorIndexOfLongBreakEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "long_break_enable");
      final int _cursorIndexOfWorkSessionBeforeLongBreak = CursorUtil.getColumnIndexOrThrow(_cursor, "work_session_before_long_break");
      final int _cursorIndexOfLongBreakTime = CursorUtil.getColumnIndexOrThrow(_cursor, "long_break_time");
      final int _cursorIndexOfSoundEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "sound_enabled");
      final int _cursorIndexOfKeepScreenOnEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "keep_screen_on_enabled");
      final int _cursorIndexOfDisableWifiEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "disable_wifi_enabled");
      final int _cursorIndexOfTickingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "ticking_enabled");
      final int _cursorIndexOfWhiteNoiseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "white_noise_code");
      final Task _result;
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final long _tmpWorkTime;
        _tmpWorkTime = _cursor.getLong(_cursorIndexOfWorkTime);
        final long _tmpBreakTime;
        _tmpBreakTime = _cursor.getLong(_cursorIndexOfBreakTime);
        final boolean _tmpLongBreakEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLongBreakEnable);
        _tmpLongBreakEnable = _tmp != 0;
        final int _tmpWorkSessionBeforeLongBreak;
        _tmpWorkSessionBeforeLongBreak = _cursor.getInt(_cursorIndexOfWorkSessionBeforeLongBreak);
        final long _tmpLongBreakTime;
        _tmpLongBreakTime = _cursor.getLong(_cursorIndexOfLongBreakTime);
        final boolean _tmpSoundEnabled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSoundEnabled);
        _tmpSoundEnabled = _tmp_1 != 0;
        final boolean _tmpKeepScreenOnEnabled;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfKeepScreenOnEnabled);
        _tmpKeepScreenOnEnabled = _tmp_2 != 0;
        final boolean _tmpDisableWifiEnabled;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDisableWifiEnabled);
        _tmpDisableWifiEnabled = _tmp_3 != 0;
        final boolean _tmpTickingEnabled;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfTickingEnabled);
        _tmpTickingEnabled = _tmp_4 != 0;
        final String _tmpWhiteNoiseCode;
        _tmpWhiteNoiseCode = _cursor.getString(_cursorIndexOfWhiteNoiseCode);
        _result = new Task(_tmpId,_tmpName,_tmpWorkTime,_tmpBreakTime,_tmpLongBreakEnable,_tmpWorkSessionBeforeLongBreak,_tmpLongBreakTime,_tmpSoundEnabled,_tmpKeepScreenOnEnabled,_tmpDisableWifiEnabled,_tmpTickingEnabled,_tmpWhiteNoiseCode);
      } else {
        // An absent id yields null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query is released back to the pool, and both steps run
      // even if reading a row throws.
      _statement.release();
    }
  }
}
