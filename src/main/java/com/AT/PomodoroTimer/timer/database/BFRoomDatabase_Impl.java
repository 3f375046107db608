package com.AT.PomodoroTimer.timer.database;

import androidx.room.g_2;
import androidx.room.l;
import androidx.room.t.f_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database holding three tables; the DAO getters create each implementation lazily, at most
 * once per database instance.
 */
@SuppressWarnings("unchecked")
public final class BFRoomDatabase_Impl extends BFRoomDatabase {
  private volatile TaskDao taskDao;

  private volatile ReportDao taskRecordDao;

  private volatile AppLockDao appLockDao;

  @Override
  protected c.p.a.c_2 f(androidx.room.a config) {
    final l _openCallback = new l(config, new l.a(5) {
      @Override
      public void a(final c.p.a.b_2 _db) {
        // The DDL here and the expected schema checked in g must stay in step, or the validation
        // there fails on a fresh install.
        _db.w("CREATE TABLE IF NOT EXISTS `task_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `work_time` INTEGER NOT NULL, `break_time` INTEGER NOT NULL, `long_break_enable` INTEGER NOT NULL, `work_session_before_long_break` INTEGER NOT NULL, `long_break_time` INTEGER NOT NULL, `sound_enabled` INTEGER NOT NULL, `keep_screen_on_enabled` INTEGER NOT NULL, `disable_wifi_enabled` INTEGER NOT NULL, `ticking_enabled` INTEGER NOT NULL, `white_noise_code` TEXT NOT NULL)");
        // The unique index makes a second task with the same name fail to insert.
        _db.w("CREATE UNIQUE INDEX IF NOT EXISTS `index_task_table_name` ON `task_table` (`name`)");
        _db.w("CREATE TABLE IF NOT EXISTS `app_lock_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL)");
        // A package name can appear only once, so locking an already locked app fails to insert.
        _db.w("CREATE UNIQUE INDEX IF NOT EXISTS `index_app_lock_table_package_name` ON `app_lock_table` (`package_name`)");
        _db.w("CREATE TABLE IF NOT EXISTS `task_report` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `task_id` INTEGER NOT NULL, `task_name` TEXT NOT NULL, `work_time` INTEGER NOT NULL, `date` INTEGER NOT NULL)");
        // The identity hash stored here must equal the first hash passed to the open callback
        // below; a mismatch means the file was made from a different schema.
        _db.w("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.w("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '275cc185dd6844458298c4b8aba3e512')");
      }

      @Override
      public void b(final c.p.a.b_2 _db) {
        // Dropping all three tables discards every task, lock and report; the user callbacks run
        // only after the drop.
        _db.w("DROP TABLE IF EXISTS `task_table`");
        _db.w("DROP TABLE IF EXISTS `app_lock_table`");
        _db.w("DROP TABLE IF EXISTS `task_report`");
        if (BFRoomDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = BFRoomDatabase_Impl.this.h.size(); _i < _size; _i++) {
            BFRoomDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(final c.p.a.b_2 _db) {
        if (BFRoomDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = BFRoomDatabase_Impl.this.h.size(); _i < _size; _i++) {
            BFRoomDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(final c.p.a.b_2 _db) {
        // The database handle is stored before o runs and before the callbacks, so both can
        // already use it.
        BFRoomDatabase_Impl.this.a_4 = _db;
        BFRoomDatabase_Impl.this.o(_db);
        if (BFRoomDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = BFRoomDatabase_Impl.this.h.size(); _i < _size; _i++) {
            BFRoomDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(final c.p.a.b_2 _db) {
      }

      @Override
      public void f(final c.p.a.b_2 _db) {
        androidx.room.t.c_2.a(_db);
      }

      // Compares the schema found on disk with the one expected by the entities.
      @Override
      protected l.b_2 g(final c.p.a.b_2 _db) {
        // Each column is described as name, type, not-null flag and primary-key position; "_id"
        // has position 1 and all others 0.
        final HashMap<String, f_2.a> _columnsTaskTable = new HashMap<String, f_2.a>(12);
        _columnsTaskTable.put("_id", new f_2.a("_id", "INTEGER", true, 1, null, 1));
        _columnsTaskTable.put("name", new f_2.a("name", "TEXT", true, 0, null, 1));
        _columnsTaskTable.put("work_time", new f_2.a("work_time", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("break_time", new f_2.a("break_time", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("long_break_enable", new f_2.a("long_break_enable", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("work_session_before_long_break", new f_2.a("work_session_before_long_break", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("long_break_time", new f_2.a("long_break_time", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("sound_enabled", new f_2.a("sound_enabled", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("keep_screen_on_enabled", new f_2.a("keep_screen_on_enabled", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("disable_wifi_enabled", new f_2.a("disable_wifi_enabled", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("ticking_enabled", new f_2.a("ticking_enabled", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("white_noise_code", new f_2.a("white_noise_code", "TEXT", true, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysTaskTable = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesTaskTable = new HashSet<f_2.d_2>(1);
        _indicesTaskTable.add(new f_2.d_2("index_task_table_name", true, Arrays.asList("name")));
        final f_2 _infoTaskTable = new f_2("task_table", _columnsTaskTable, _foreignKeysTaskTable, _indicesTaskTable);
        final f_2 _existingTaskTable = f_2.a(_db, "task_table");
        // Any difference in columns, foreign keys or indices gives a failed result that carries
        // both descriptions, instead of opening a mismatched table.
        if (! _infoTaskTable.equals(_existingTaskTable)) {
          return new l.b_2(false, "task_table(com.AT.PomodoroTimer.timer.database.Task).\n"
                  + " Expected:\n" + _infoTaskTable + "\n"
                  + " Found:\n" + _existingTaskTable);
        }
        final HashMap<String, f_2.a> _columnsAppLockTable = new HashMap<String, f_2.a>(2);
        _columnsAppLockTable.put("_id", new f_2.a("_id", "INTEGER", true, 1, null, 1));
        _columnsAppLockTable.put("package_name", new f_2.a("package_name", "TEXT", true, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysAppLockTable = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesAppLockTable = new HashSet<f_2.d_2>(1);
        _indicesAppLockTable.add(new f_2.d_2("index_app_lock_table_package_name", true, Arrays.asList("package_name")));
        final f_2 _infoAppLockTable = new f_2("app_lock_table", _columnsAppLockTable, _foreignKeysAppLockTable, _indicesAppLockTable);
        final f_2 _existingAppLockTable = f_2.a(_db, "app_lock_table");
        if (! _infoAppLockTable.equals(_existingAppLockTable)) {
          return new l.b_2(false, "app_lock_table(com.AT.PomodoroTimer.timer.database.AppLock).\n"
                  + " Expected:\n" + _infoAppLockTable + "\n"
                  + " Found:\n" + _existingAppLockTable);
        }
        final HashMap<String, f_2.a> _columnsTaskRecord = new HashMap<String, f_2.a>(5);
        _columnsTaskRecord.put("_id", new f_2.a("_id", "INTEGER", true, 1, null, 1));
        _columnsTaskRecord.put("task_id", new f_2.a("task_id", "INTEGER", true, 0, null, 1));
        _columnsTaskRecord.put("task_name", new f_2.a("task_name", "TEXT", true, 0, null, 1));
        _columnsTaskRecord.put("work_time", new f_2.a("work_time", "INTEGER", true, 0, null, 1));
        _columnsTaskRecord.put("date", new f_2.a("date", "INTEGER", true, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysTaskRecord = new HashSet<f_2.b_2>(0);
        // task_report has no indices, so any index added on disk also makes this check fail.
        final HashSet<f_2.d_2> _indicesTaskRecord = new HashSet<f_2.d_2>(0);
        final f_2 _infoTaskRecord = new f_2("task_report", _columnsTaskRecord, _foreignKeysTaskRecord, _indicesTaskRecord);
        final f_2 _existingTaskRecord = f_2.a(_db, "task_report");
        if (! _infoTaskRecord.equals(_existingTaskRecord)) {
          return new l.b_2(false, "task_report(com.AT.PomodoroTimer.timer.database.TaskRecord).\n"
                  + " Expected:\n" + _infoTaskRecord + "\n"
                  + " Found:\n" + _existingTaskRecord);
        }
        return new l.b_2(true, null);
      }
    }, "275cc185dd6844458298c4b8aba3e512", "47b1c54dc015f22daae60bd95e60da8b");
    // The SQLite helper config is built from the given config's values plus this open callback;
    // the helper itself comes from the factory in config.a.
    final c.p.a.c_2.b_2.a _sqliteConfigBuilder = c.p.a.c_2.b_2.a(config.b);
    _sqliteConfigBuilder.c(config.c);
    _sqliteConfigBuilder.b(_openCallback);
    final c.p.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final c.p.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected g_2 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The table names given here are the ones tracked for changes; a new table must be added here
    // too.
    return new g_2(this, _shadowTablesMap, _viewTables, "task_table","app_lock_table","task_report");
  }

  @Override
  public TaskDao taskDao() {
    // Double-checked locking: the volatile field lets the fast path skip the lock, and the check
    // inside the lock stops two threads from each creating a DAO.
    if (taskDao != null) {
      return taskDao;
    } else {
      synchronized(this) {
        if(taskDao == null) {
          taskDao = new TaskDaoImpl(this);
        }
        return taskDao;
      }
    }
  }

  @Override
  public ReportDao taskRecordDao() {
    if (taskRecordDao != null) {
      return taskRecordDao;
    } else {
      synchronized(this) {
        if(taskRecordDao == null) {
          taskRecordDao = new ReportDaoImpl(this);
        }
        return taskRecordDao;
      }
    }
  }

  @Override
  public AppLockDao appLockDao() {
    if (appLockDao != null) {
      return appLockDao;
    } else {
      synchronized(this) {
        if(appLockDao == null) {
          appLockDao = new AppLockDao_Impl(this);
        }
        return appLockDao;
      }
    }
  }
}
