/*
 * Defines the Room database holding task_table, app_lock_table and task_report. It builds the open
 * helper, whose delegate creates, drops and validates these three tables at schema version 5, and
 * it registers the same three tables with the invalidation tracker. The delegate's onOpen stores
 * the opened handle and starts the tracker before any registered callbacks run. clearAllTables
 * wipes the rows of all three tables in one transaction. The three DAO accessors each create their
 * implementation lazily, once per database instance, passing this object as its RoomDatabase.
 */
package com.AT.PomodoroTimer.timer.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class BFRoomDatabase_Impl extends BFRoomDatabase {
  /**
   * Each DAO field stays null until its accessor first runs; volatile lets the unlocked null check
   * in the accessor see a fully built instance published by another thread.
   */
  private volatile TaskDao taskDao;

  private volatile ReportDao taskRecordDao;

  private volatile AppLockDao appLockDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 5 is the schema version this delegate builds; the first string passed after the delegate
    // is the same hash that createAllTables writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // The DDL here and the expected schema checked in onValidateSchema must stay in step, or the validation
        // there fails on a fresh install.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `task_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `work_time` INTEGER NOT NULL, `break_time` INTEGER NOT NULL, `long_break_enable` INTEGER NOT NULL, `work_session_before_long_break` INTEGER NOT NULL, `long_break_time` INTEGER NOT NULL, `sound_enabled` INTEGER NOT NULL, `keep_screen_on_enabled` INTEGER NOT NULL, `disable_wifi_enabled` INTEGER NOT NULL, `ticking_enabled` INTEGER NOT NULL, `white_noise_code` TEXT NOT NULL)");
        // The unique index makes inserting a second task with an existing name fail. The index on
        // package_name below does the same for app locks, which is what makes the OR ABORT insert
        // in AppLockDao_Impl reject duplicates.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_task_table_name` ON `task_table` (`name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_lock_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_app_lock_table_package_name` ON `app_lock_table` (`package_name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `task_report` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `task_id` INTEGER NOT NULL, `task_name` TEXT NOT NULL, `work_time` INTEGER NOT NULL, `date` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is the single record of the schema hash; OR REPLACE keeps it a single row if this
        // runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '275cc185dd6844458298c4b8aba3e512')");
      }

      // Drops the three entity tables but not room_master_table, then tells each callback about
      // the destructive migration.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `task_table`");
        _db.execSQL("DROP TABLE IF EXISTS `app_lock_table`");
        _db.execSQL("DROP TABLE IF EXISTS `task_report`");
        // mCallbacks can be null when no callbacks are registered, so each forwarding loop checks
        // it first; onDestructiveMigration is called only after the three tables are gone.
        if (BFRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BFRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            BFRoomDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        if (BFRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BFRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            BFRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // The database handle is stored before internalInitInvalidationTracker runs and before the callbacks, so both can
        // already use it.
        BFRoomDatabase_Impl.this.mDatabase = _db;
        BFRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (BFRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BFRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            BFRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
        // Called once migrations have run, to remove FTS sync triggers from the database.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the schema found on disk with the one expected by the entities.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // Each expected column gives its name, SQL type, a not-null flag that is true for every
        // column here, and its primary key position, which is 1 for _id and 0 for the rest.
        final HashMap<String, TableInfo.Column> _columnsTaskTable = new HashMap<String, TableInfo.Column>(12);
        _columnsTaskTable.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsTaskTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsTaskTable.put("work_time", new TableInfo.Column("work_time", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("break_time", new TableInfo.Column("break_time", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("long_break_enable", new TableInfo.Column("long_break_enable", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("work_session_before_long_break", new TableInfo.Column("work_session_before_long_break", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("long_break_time", new TableInfo.Column("long_break_time", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("sound_enabled", new TableInfo.Column("sound_enabled", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("keep_screen_on_enabled", new TableInfo.Column("keep_screen_on_enabled", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("disable_wifi_enabled", new TableInfo.Column("disable_wifi_enabled", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("ticking_enabled", new TableInfo.Column("ticking_enabled", "INTEGER", true, 0, null, 1));
        _columnsTaskTable.put("white_noise_code", new TableInfo.Column("white_noise_code", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskTable = new HashSet<TableInfo.Index>(1);
        _indicesTaskTable.add(new TableInfo.Index("index_task_table_name", true, Arrays.asList("name")));
        final TableInfo _infoTaskTable = new TableInfo("task_table", _columnsTaskTable, _foreignKeysTaskTable, _indicesTaskTable);
        // TableInfo.read builds the same kind of description from the database on disk, and equals
        // compares it with the expected one. The first table that differs ends validation with a
        // message holding both versions, so the tables after it are not checked.
        final TableInfo _existingTaskTable = TableInfo.read(_db, "task_table");
        if (! _infoTaskTable.equals(_existingTaskTable)) {
          return new RoomOpenHelper.ValidationResult(false, "task_table(com.AT.PomodoroTimer.timer.database.Task).\n"
                  + " Expected:\n" + _infoTaskTable + "\n"
                  + " Found:\n" + _existingTaskTable);
        }
        final HashMap<String, TableInfo.Column> _columnsAppLockTable = new HashMap<String, TableInfo.Column>(2);
        _columnsAppLockTable.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsAppLockTable.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppLockTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppLockTable = new HashSet<TableInfo.Index>(1);
        _indicesAppLockTable.add(new TableInfo.Index("index_app_lock_table_package_name", true, Arrays.asList("package_name")));
        final TableInfo _infoAppLockTable = new TableInfo("app_lock_table", _columnsAppLockTable, _foreignKeysAppLockTable, _indicesAppLockTable);
        final TableInfo _existingAppLockTable = TableInfo.read(_db, "app_lock_table");
        if (! _infoAppLockTable.equals(_existingAppLockTable)) {
          return new RoomOpenHelper.ValidationResult(false, "app_lock_table(com.AT.PomodoroTimer.timer.database.AppLock).\n"
                  + " Expected:\n" + _infoAppLockTable + "\n"
                  + " Found:\n" + _existingAppLockTable);
        }
        // task_report is checked last and declares no indices, so its expected index set is empty.
        final HashMap<String, TableInfo.Column> _columnsTaskRecord = new HashMap<String, TableInfo.Column>(5);
        _columnsTaskRecord.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsTaskRecord.put("task_id", new TableInfo.Column("task_id", "INTEGER", true, 0, null, 1));
        _columnsTaskRecord.put("task_name", new TableInfo.Column("task_name", "TEXT", true, 0, null, 1));
        _columnsTaskRecord.put("work_time", new TableInfo.Column("work_time", "INTEGER", true, 0, null, 1));
        _columnsTaskRecord.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskRecord = new TableInfo("task_report", _columnsTaskRecord, _foreignKeysTaskRecord, _indicesTaskRecord);
        final TableInfo _existingTaskRecord = TableInfo.read(_db, "task_report");
        if (! _infoTaskRecord.equals(_existingTaskRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "task_report(com.AT.PomodoroTimer.timer.database.TaskReport).\n"
                  + " Expected:\n" + _infoTaskRecord + "\n"
                  + " Found:\n" + _existingTaskRecord);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "275cc185dd6844458298c4b8aba3e512", "47b1c54dc015f22daae60bd95e60da8b");
    // The SQLite helper config is built from the given config's values plus this open callback;
    // the helper itself comes from the factory in config.sqliteOpenHelperFactory.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty, so only the three named tables are watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "task_table","app_lock_table","task_report");
  }

  @Override
  public void clearAllTables() {
    // Empties every table in one transaction; the schema stays.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    super.beginTransaction();
    try {
      // No table declares a foreign key, so the order of these deletes does not matter. If one
      // throws, endTransaction runs without the success mark and rolls back the earlier deletes
      // too.
      _db.execSQL("DELETE FROM `task_table`");
      _db.execSQL("DELETE FROM `app_lock_table`");
      _db.execSQL("DELETE FROM `task_report`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public TaskDao taskDao() {
    // This is the unlocked fast path once the DAO exists. The second null check inside
    // synchronized keeps two racing threads from each creating a TaskDaoImpl, so every caller gets
    // the same instance.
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
    // Same lazy pattern; the ReportDao is kept in taskRecordDao and built as a ReportDaoImpl.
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
    // Same pattern again; the AppLockDao_Impl built here runs its statements and transactions on
    // this database.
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
