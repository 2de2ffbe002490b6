/*
 * Implements AppDatabase on SQLite through Room's open helper. A delegate creates, drops and
 * checks the single App table, records an identity hash in Room's master table, and passes create
 * and open events on to any registered callbacks. Room's builder calls createOpenHelper and
 * createInvalidationTracker while it builds; appDao and clearAllTables are used once the database
 * object exists. The DAO is created lazily, once per database object, and clearAllTables empties
 * the table in a transaction before compacting the file.
 */
package com.qualanex.appbox.downloadapp;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  private volatile AppDoa _appDoa;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 passed here must match the version in @Database. When a stored file has another
    // version, AppDatabase's destructive fallback drops the table through dropAllTables and
    // rebuilds it through createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Mirrors App's fields: the primitive fields become NOT NULL columns, the Strings nullable
        // TEXT columns, and packageName is the only key column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `App` (`name` TEXT, `apkPath` TEXT, `apkSize` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `date` TEXT, `version` TEXT, `updateDate` TEXT, `backUp` INTEGER NOT NULL, `iconPath` TEXT, `isMovable` INTEGER NOT NULL, `kind` TEXT, `isMovedToSD` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same hash that is passed to RoomOpenHelper below; Room compares the two each
        // time the file is opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4cbdfa9fe59b78ababdf426ec65ea27f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only App; room_master_table stays and is rewritten by createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `App`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker is set up and the callbacks run, so both can
        // already use it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsApp = new HashMap<String, TableInfo.Column>(12);
        _columnsApp.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsApp.put("apkPath", new TableInfo.Column("apkPath", "TEXT", false, 0));
        _columnsApp.put("apkSize", new TableInfo.Column("apkSize", "INTEGER", true, 0));
        // Key position 1 marks packageName as the first and only primary-key column; 0 on the
        // other columns means they are not part of the key.
        _columnsApp.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1));
        _columnsApp.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsApp.put("version", new TableInfo.Column("version", "TEXT", false, 0));
        _columnsApp.put("updateDate", new TableInfo.Column("updateDate", "TEXT", false, 0));
        _columnsApp.put("backUp", new TableInfo.Column("backUp", "INTEGER", true, 0));
        _columnsApp.put("iconPath", new TableInfo.Column("iconPath", "TEXT", false, 0));
        _columnsApp.put("isMovable", new TableInfo.Column("isMovable", "INTEGER", true, 0));
        _columnsApp.put("kind", new TableInfo.Column("kind", "TEXT", false, 0));
        _columnsApp.put("isMovedToSD", new TableInfo.Column("isMovedToSD", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysApp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoApp = new TableInfo("App", _columnsApp, _foreignKeysApp, _indicesApp);
        final TableInfo _existingApp = TableInfo.read(_db, "App");
        if (! _infoApp.equals(_existingApp)) {
          throw new IllegalStateException("Migration didn't properly handle App(com.qualanex.appbox.downloadapp.App).\n"
                  + " Expected:\n" + _infoApp + "\n"
                  + " Found:\n" + _existingApp);
        }
      }
    }, "4cbdfa9fe59b78ababdf426ec65ea27f", "26071cf3967fcab358866a30d9710b8c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Watching App lets the LiveData queries in AppDoa run again after any write to that table.
    return new InvalidationTracker(this, "App");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `App`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction has ended: a full WAL checkpoint flushes the log into the file.
      // VACUUM follows only outside an enclosing transaction, because SQLite refuses VACUUM inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AppDoa appDao() {
    // Double-checked lazy creation: the volatile field lets other threads see the finished DAO,
    // and the second check under the lock stops a second instance from being made.
    if (_appDoa != null) {
      return _appDoa;
    } else {
      synchronized(this) {
        if(_appDoa == null) {
          _appDoa = new AppDoa_Impl(this);
        }
        return _appDoa;
      }
    }
  }
}
