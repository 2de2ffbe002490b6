/*
 * Stores and reads App rows in a SQLite table named App through a Room database. The constructor
 * builds two statement adapters on the shared database: one inserts or replaces a row using all
 * twelve columns, and one deletes by packageName. The three write methods each run one adapter
 * call inside a transaction. The nine read methods bind their filter values into a pooled
 * RoomSQLiteQuery once. Each returns LiveData whose compute step subscribes to invalidation of the
 * App table, runs the query and maps every cursor row into a new App. A later write to App
 * invalidates those LiveData so they recompute with the same bound arguments.
 */
package com.qualanex.appbox.downloadapp;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * All state is final and set in the constructor, so one instance can serve every call for the
 * lifetime of the database it wraps.
 */
public class AppDoa_Impl implements AppDoa {
  /**
   * Every write, query and invalidation subscription in this class goes through this one database,
   * so all the returned LiveData react to writes made through any DAO on it.
   */
  private final RoomDatabase __db;

  /**
   * Shared by insertApps and insertApp, so the column list and the placeholder binding are defined
   * in a single place and cannot drift between the one-item and many-item writes.
   */
  private final EntityInsertionAdapter __insertionAdapterOfApp;

  /**
   * Used only by deleteApp; its statement matches rows by packageName alone.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfApp;

  /**
   * Both adapters are built eagerly here from the same database, so every DAO method can use them
   * without null checks; nothing is queried or written at construction time.
   */
  public AppDoa_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfApp = new EntityInsertionAdapter<App>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that clashes with an existing one on a primary-key or
        // unique constraint replaces it instead of failing, so inserting the same App twice acts
        // as an update. The column order here fixes the placeholder numbers 1 to 12 used in bind
        // below, and the two must be changed together.
        return "INSERT OR REPLACE INTO `App`(`name`,`apkPath`,`apkSize`,`packageName`,`date`,`version`,`updateDate`,`backUp`,`iconPath`,`isMovable`,`kind`,`isMovedToSD`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, App value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getApkPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getApkPath());
        }
        // apkSize is a primitive long, so it cannot be null and needs no check; it is stored as an
        // integer.
        stmt.bindLong(3, value.getApkSize());
        if (value.getPackageName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPackageName());
        }
        if (value.getDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDate());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVersion());
        }
        if (value.getUpdateDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpdateDate());
        }
        final int _tmp;
        // SQLite has no boolean type, so flags are stored as integers: backUp true is written as 1
        // and false as 0. The read methods turn any nonzero value back into true.
        _tmp = value.isBackUp() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.getIconPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIconPath());
        }
        final int _tmp_1;
        // Same 0/1 encoding for isMovable; getMovableApps and the combined getApps filters compare
        // against exactly these values.
        _tmp_1 = value.isMovable() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        if (value.getKind() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getKind());
        }
        final int _tmp_2;
        // Same 0/1 encoding for isMovedToSD, the last placeholder; getSDCardApps, getSDApps and
        // the three-argument getApps match against it.
        _tmp_2 = value.isMovedToSD() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
      }
    };
    this.__deletionAdapterOfApp = new EntityDeletionOrUpdateAdapter<App>(__db) {
      @Override
      public String createQuery() {
        // Only packageName picks the row to delete. Every other field of the passed App is
        // ignored, so an App with stale name, size or flags still removes the stored row for its
        // package.
        return "DELETE FROM `App` WHERE `packageName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, App value) {
        // A null packageName binds NULL, and in SQL `packageName = NULL` matches no row, so
        // deleting such an App removes nothing.
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
      }
    };
  }

  @Override
  public void insertApps(final List<App> apps) {
    // Begin, write, mark successful, then end in finally. If the insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls everything back, so a failing
    // list leaves no part of it written.
    __db.beginTransaction();
    try {
      // The adapter runs its one prepared statement once per element. An empty list therefore
      // writes nothing but still opens and commits an empty transaction.
      __insertionAdapterOfApp.insert(apps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertApp(final App app) {
    // Same transaction pattern as insertApps, for a single row.
    __db.beginTransaction();
    try {
      // A row clashing with an existing one replaces it because of the OR REPLACE clause above.
      __insertionAdapterOfApp.insert(app);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteApp(final App app) {
    // Wrapped in a transaction like the inserts, so the delete is committed or rolled back as a
    // unit.
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is discarded here; a call whose
      // packageName matches nothing simply commits with no change.
      __deletionAdapterOfApp.handle(app);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<App>> getApps() {
    // `select *` is safe against column order because every column position is looked up by name
    // in compute below.
    final String _sql = "select * from App";
    // The second argument is the number of placeholders, zero here. The statement is taken from a
    // shared pool and held for the lifetime of the returned LiveData; it goes back to the pool
    // only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData calls compute when the LiveData becomes active or is invalidated and
    // publishes the list it returns. getLiveData hands out that LiveData, so each call to getApps
    // yields an independent stream with its own statement and observer.
    return new ComputableLiveData<List<App>>() {
      // Created lazily on the first compute so the table subscription is registered exactly once
      // per returned LiveData.
      private Observer _observer;

      @Override
      protected List<App> compute() {
        // The tracker keeps only a weak reference to the observer. This field holds the strong
        // one, so the subscription lasts as long as this computable object and cannot keep an
        // abandoned LiveData alive.
        if (_observer == null) {
          _observer = new Observer("App") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // A write to the App table, such as insertApp or deleteApp, lands here. invalidate()
              // marks the result stale so compute runs again and the LiveData receives a fresh
              // list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The cursor is closed in the finally block below even when a column lookup or a setter
        // throws, so a failed compute does not leak it.
        final Cursor _cursor = __db.query(_statement);
        try {
          // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent. A table
          // whose schema does not match App fails here, before any row is read.
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfApkPath = _cursor.getColumnIndexOrThrow("apkPath");
          final int _cursorIndexOfApkSize = _cursor.getColumnIndexOrThrow("apkSize");
          final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
          final int _cursorIndexOfBackUp = _cursor.getColumnIndexOrThrow("backUp");
          final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("iconPath");
          final int _cursorIndexOfIsMovable = _cursor.getColumnIndexOrThrow("isMovable");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
          final int _cursorIndexOfIsMovedToSD = _cursor.getColumnIndexOrThrow("isMovedToSD");
          // The list is presized to the row count. An empty table yields an empty list rather than
          // null, so observers can always iterate the result.
          final List<App> _result = new ArrayList<App>(_cursor.getCount());
          // Each row becomes a fresh App filled through its setters, one column at a time, in the
          // same column set the insert adapter writes.
          while(_cursor.moveToNext()) {
            final App _item;
            _item = new App();
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpApkPath;
            _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
            _item.setApkPath(_tmpApkPath);
            final long _tmpApkSize;
            // Read as a long to match the way bind stores apkSize, so large sizes are not
            // truncated to an int.
            _tmpApkSize = _cursor.getLong(_cursorIndexOfApkSize);
            _item.setApkSize(_tmpApkSize);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.setPackageName(_tmpPackageName);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            final String _tmpVersion;
            _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            final String _tmpUpdateDate;
            _tmpUpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
            _item.setUpdateDate(_tmpUpdateDate);
            final int _tmpBackUp;
            _tmpBackUp = _cursor.getInt(_cursorIndexOfBackUp);
            // Decodes the 0/1 flag: stored 1 gives true, 0 gives false.
            _item.setBackUp(_tmpBackUp != 0);
            final String _tmpIconPath;
            _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
            _item.setIconPath(_tmpIconPath);
            final int _tmpIsMovable;
            _tmpIsMovable = _cursor.getInt(_cursorIndexOfIsMovable);
            _item.setMovable(_tmpIsMovable != 0);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            _item.setKind(_tmpKind);
            final int _tmpIsMovedToSD;
            _tmpIsMovedToSD = _cursor.getInt(_cursorIndexOfIsMovedToSD);
            _item.setMovedToSD(_tmpIsMovedToSD != 0);
            _result.add(_item);
          }
          // The returned list is a new object on every compute, so observers never see an earlier
          // result mutated in place.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<App>> getApp(final String packageName) {
    // The placeholder is bound once, at call time. Every recompute of the returned LiveData reuses
    // this same packageName.
    final String _sql = "select * from App where packageName = ? ";
    // One placeholder, so the pooled statement is acquired with a count of 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null packageName is bound as NULL. Because `= NULL` never matches in SQL, the LiveData
    // then always holds an empty list.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    // Returns a list even though one package is asked for: no match gives an empty list, and one
    // stored row gives a list of one.
    return new ComputableLiveData<List<App>>() {
      private Observer _observer;

      @Override
      protected List<App> compute() {
        // Subscribes to App invalidation once per returned LiveData, exactly as in getApps().
        if (_observer == null) {
          _observer = new Observer("App") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs with the packageName bound above; the cursor is closed in finally.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfApkPath = _cursor.getColumnIndexOrThrow("apkPath");
          final int _cursorIndexOfApkSize = _cursor.getColumnIndexOrThrow("apkSize");
          final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
          final int _cursorIndexOfBackUp = _cursor.getColumnIndexOrThrow("backUp");
          final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("iconPath");
          final int _cursorIndexOfIsMovable = _cursor.getColumnIndexOrThrow("isMovable");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
          final int _cursorIndexOfIsMovedToSD = _cursor.getColumnIndexOrThrow("isMovedToSD");
          // The row mapping below duplicates the one in getApps(). A column added to App must be
          // handled in all nine mapping loops, in the insert adapter's column list and in bind.
          final List<App> _result = new ArrayList<App>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final App _item;
            _item = new App();
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpApkPath;
            _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
            _item.setApkPath(_tmpApkPath);
            final long _tmpApkSize;
            _tmpApkSize = _cursor.getLong(_cursorIndexOfApkSize);
            _item.setApkSize(_tmpApkSize);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.setPackageName(_tmpPackageName);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            final String _tmpVersion;
            _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            final String _tmpUpdateDate;
            _tmpUpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
            _item.setUpdateDate(_tmpUpdateDate);
            final int _tmpBackUp;
            _tmpBackUp = _cursor.getInt(_cursorIndexOfBackUp);
            _item.setBackUp(_tmpBackUp != 0);
            final String _tmpIconPath;
            _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
            _item.setIconPath(_tmpIconPath);
            final int _tmpIsMovable;
            _tmpIsMovable = _cursor.getInt(_cursorIndexOfIsMovable);
            _item.setMovable(_tmpIsMovable != 0);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            _item.setKind(_tmpKind);
            final int _tmpIsMovedToSD;
            _tmpIsMovedToSD = _cursor.getInt(_cursorIndexOfIsMovedToSD);
            _item.setMovedToSD(_tmpIsMovedToSD != 0);
            _result.add(_item);
          }
          // For a packageName with no stored row this is the empty presized list.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns this method's pooled statement once the computable object is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<App>> getMovableApps(final boolean movable) {
    // Filters on the stored 0/1 movable flag written by the insert adapter.
    final String _sql = "select * from App where isMovable = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    // Encodes the argument the same way bind does, so movable true binds 1 and matches rows saved
    // with isMovable true.
    _tmp = movable ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // The flag is fixed at call time. Asking for the other value needs a second call and yields a
    // separate LiveData.
    return new ComputableLiveData<List<App>>() {
      private Observer _observer;

      @Override
      protected List<App> compute() {
        // Lazily registers the weak App-table observer, as in the other read methods.
        if (_observer == null) {
          _observer = new Observer("App") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Executes the flag-filtered query; column positions are then resolved by name.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfApkPath = _cursor.getColumnIndexOrThrow("apkPath");
          final int _cursorIndexOfApkSize = _cursor.getColumnIndexOrThrow("apkSize");
          final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
          final int _cursorIndexOfBackUp = _cursor.getColumnIndexOrThrow("backUp");
          final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("iconPath");
          final int _cursorIndexOfIsMovable = _cursor.getColumnIndexOrThrow("isMovable");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
          final int _cursorIndexOfIsMovedToSD = _cursor.getColumnIndexOrThrow("isMovedToSD");
          final List<App> _result = new ArrayList<App>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final App _item;
            _item = new App();
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpApkPath;
            _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
            _item.setApkPath(_tmpApkPath);
            final long _tmpApkSize;
            _tmpApkSize = _cursor.getLong(_cursorIndexOfApkSize);
            _item.setApkSize(_tmpApkSize);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.setPackageName(_tmpPackageName);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            final String _tmpVersion;
            _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            final String _tmpUpdateDate;
            _tmpUpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
            _item.setUpdateDate(_tmpUpdateDate);
            final int _tmpBackUp;
            _tmpBackUp = _cursor.getInt(_cursorIndexOfBackUp);
            _item.setBackUp(_tmpBackUp != 0);
            final String _tmpIconPath;
            _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
            _item.setIconPath(_tmpIconPath);
            final int _tmpIsMovable;
            _tmpIsMovable = _cursor.getInt(_cursorIndexOfIsMovable);
            // The isMovable value read back here always agrees with the argument, since the WHERE
            // clause selected only rows with that value.
            _item.setMovable(_tmpIsMovable != 0);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            _item.setKind(_tmpKind);
            final int _tmpIsMovedToSD;
            _tmpIsMovedToSD = _cursor.getInt(_cursorIndexOfIsMovedToSD);
            _item.setMovedToSD(_tmpIsMovedToSD != 0);
            _result.add(_item);
          }
          // Empty when no stored row has the requested flag.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases this method's pooled statement on collection.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<App>> getSDCardApps(final boolean movedToSD) {
    // Filters on the stored 0/1 isMovedToSD flag.
    final String _sql = "select * from App where isMovedToSD = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    // movedToSD true binds 1 and false binds 0, matching how bind writes the column.
    _tmp = movedToSD ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Each call returns its own LiveData, observer and pooled statement.
    return new ComputableLiveData<List<App>>() {
      private Observer _observer;

      @Override
      protected List<App> compute() {
        // Registers the App-table observer once, on first compute.
        if (_observer == null) {
          _observer = new Observer("App") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs the isMovedToSD-filtered query; the cursor is closed in finally.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfApkPath = _cursor.getColumnIndexOrThrow("apkPath");
          final int _cursorIndexOfApkSize = _cursor.getColumnIndexOrThrow("apkSize");
          final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
          final int _cursorIndexOfBackUp = _cursor.getColumnIndexOrThrow("backUp");
          final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("iconPath");
          final int _cursorIndexOfIsMovable = _cursor.getColumnIndexOrThrow("isMovable");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
          final int _cursorIndexOfIsMovedToSD = _cursor.getColumnIndexOrThrow("isMovedToSD");
          final List<App> _result = new ArrayList<App>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final App _item;
            _item = new App();
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpApkPath;
            _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
            _item.setApkPath(_tmpApkPath);
            final long _tmpApkSize;
            _tmpApkSize = _cursor.getLong(_cursorIndexOfApkSize);
            _item.setApkSize(_tmpApkSize);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.setPackageName(_tmpPackageName);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            final String _tmpVersion;
            _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            final String _tmpUpdateDate;
            _tmpUpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
            _item.setUpdateDate(_tmpUpdateDate);
            final int _tmpBackUp;
            _tmpBackUp = _cursor.getInt(_cursorIndexOfBackUp);
            _item.setBackUp(_tmpBackUp != 0);
            final String _tmpIconPath;
            _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
            _item.setIconPath(_tmpIconPath);
            final int _tmpIsMovable;
            _tmpIsMovable = _cursor.getInt(_cursorIndexOfIsMovable);
            _item.setMovable(_tmpIsMovable != 0);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            _item.setKind(_tmpKind);
            final int _tmpIsMovedToSD;
            _tmpIsMovedToSD = _cursor.getInt(_cursorIndexOfIsMovedToSD);
            // Every row mapped here has isMovedToSD equal to the argument, because of the WHERE
            // clause.
            _item.setMovedToSD(_tmpIsMovedToSD != 0);
            _result.add(_item);
          }
          // Empty when no row has the requested flag.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement when this computable object is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<App>> getBackedApps(final boolean backUp) {
    // Filters on the stored 0/1 backUp flag.
    final String _sql = "select * from App where backUp = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    // Same 0/1 encoding as bind, so backUp true matches rows written with isBackUp true.
    _tmp = backUp ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // The binding above stays fixed for every recompute of this LiveData.
    return new ComputableLiveData<List<App>>() {
      private Observer _observer;

      @Override
      protected List<App> compute() {
        // Subscribes to App invalidation on the first compute only.
        if (_observer == null) {
          _observer = new Observer("App") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs the backUp-filtered query; the cursor is closed in finally.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfApkPath = _cursor.getColumnIndexOrThrow("apkPath");
          final int _cursorIndexOfApkSize = _cursor.getColumnIndexOrThrow("apkSize");
          final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
          final int _cursorIndexOfBackUp = _cursor.getColumnIndexOrThrow("backUp");
          final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("iconPath");
          final int _cursorIndexOfIsMovable = _cursor.getColumnIndexOrThrow("isMovable");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
          final int _cursorIndexOfIsMovedToSD = _cursor.getColumnIndexOrThrow("isMovedToSD");
          final List<App> _result = new ArrayList<App>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final App _item;
            _item = new App();
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpApkPath;
            _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
            _item.setApkPath(_tmpApkPath);
            final long _tmpApkSize;
            _tmpApkSize = _cursor.getLong(_cursorIndexOfApkSize);
            _item.setApkSize(_tmpApkSize);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.setPackageName(_tmpPackageName);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            final String _tmpVersion;
            _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            final String _tmpUpdateDate;
            _tmpUpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
            _item.setUpdateDate(_tmpUpdateDate);
            final int _tmpBackUp;
            _tmpBackUp = _cursor.getInt(_cursorIndexOfBackUp);
            // Every row here has the backUp flag that was requested.
            _item.setBackUp(_tmpBackUp != 0);
            final String _tmpIconPath;
            _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
            _item.setIconPath(_tmpIconPath);
            final int _tmpIsMovable;
            _tmpIsMovable = _cursor.getInt(_cursorIndexOfIsMovable);
            _item.setMovable(_tmpIsMovable != 0);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            _item.setKind(_tmpKind);
            final int _tmpIsMovedToSD;
            _tmpIsMovedToSD = _cursor.getInt(_cursorIndexOfIsMovedToSD);
            _item.setMovedToSD(_tmpIsMovedToSD != 0);
            _result.add(_item);
          }
          // Empty when no row has the requested backUp flag.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled statement on collection.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<App>> getApps(final String kind, final boolean movable) {
    // Both conditions must hold. Placeholder 1 is kind and placeholder 2 is the movable flag, and
    // this order must match the binding below.
    final String _sql = "select * from App where kind = ? and isMovable =? ";
    // Two placeholders, so the statement is acquired with a count of 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null kind binds NULL, which matches no row under `kind = ?`, so the result is then always
    // empty whatever movable is.
    if (kind == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, kind);
    }
    // Moves to the second placeholder for the movable flag.
    _argIndex = 2;
    final int _tmp;
    // Encodes movable as 1 or 0, as bind does.
    _tmp = movable ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Both filter values are fixed for this LiveData; recomputes after invalidation reuse them.
    return new ComputableLiveData<List<App>>() {
      private Observer _observer;

      @Override
      protected List<App> compute() {
        // Registers the App-table observer once per returned LiveData.
        if (_observer == null) {
          _observer = new Observer("App") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Executes the two-condition query; the cursor is closed in finally.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfApkPath = _cursor.getColumnIndexOrThrow("apkPath");
          final int _cursorIndexOfApkSize = _cursor.getColumnIndexOrThrow("apkSize");
          final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
          final int _cursorIndexOfBackUp = _cursor.getColumnIndexOrThrow("backUp");
          final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("iconPath");
          final int _cursorIndexOfIsMovable = _cursor.getColumnIndexOrThrow("isMovable");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
          final int _cursorIndexOfIsMovedToSD = _cursor.getColumnIndexOrThrow("isMovedToSD");
          final List<App> _result = new ArrayList<App>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final App _item;
            _item = new App();
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpApkPath;
            _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
            _item.setApkPath(_tmpApkPath);
            final long _tmpApkSize;
            _tmpApkSize = _cursor.getLong(_cursorIndexOfApkSize);
            _item.setApkSize(_tmpApkSize);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.setPackageName(_tmpPackageName);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            final String _tmpVersion;
            _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            final String _tmpUpdateDate;
            _tmpUpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
            _item.setUpdateDate(_tmpUpdateDate);
            final int _tmpBackUp;
            _tmpBackUp = _cursor.getInt(_cursorIndexOfBackUp);
            _item.setBackUp(_tmpBackUp != 0);
            final String _tmpIconPath;
            _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
            _item.setIconPath(_tmpIconPath);
            final int _tmpIsMovable;
            _tmpIsMovable = _cursor.getInt(_cursorIndexOfIsMovable);
            _item.setMovable(_tmpIsMovable != 0);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            _item.setKind(_tmpKind);
            final int _tmpIsMovedToSD;
            _tmpIsMovedToSD = _cursor.getInt(_cursorIndexOfIsMovedToSD);
            _item.setMovedToSD(_tmpIsMovedToSD != 0);
            _result.add(_item);
          }
          // Empty when no row has both the given kind and the given movable flag.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases this method's pooled statement on collection.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<App>> getUserApps(final String kind) {
    // Filters only on kind, with no condition on any flag.
    final String _sql = "select * from App where kind = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null kind binds NULL and so always yields an empty list; rows whose kind is NULL are not
    // matched by `= ?`.
    if (kind == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, kind);
    }
    // The kind bound above is reused for every recompute.
    return new ComputableLiveData<List<App>>() {
      private Observer _observer;

      @Override
      protected List<App> compute() {
        // Lazily subscribes to App invalidation, once per LiveData.
        if (_observer == null) {
          _observer = new Observer("App") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs the kind-only query; the cursor is closed in finally.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfApkPath = _cursor.getColumnIndexOrThrow("apkPath");
          final int _cursorIndexOfApkSize = _cursor.getColumnIndexOrThrow("apkSize");
          final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
          final int _cursorIndexOfBackUp = _cursor.getColumnIndexOrThrow("backUp");
          final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("iconPath");
          final int _cursorIndexOfIsMovable = _cursor.getColumnIndexOrThrow("isMovable");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
          final int _cursorIndexOfIsMovedToSD = _cursor.getColumnIndexOrThrow("isMovedToSD");
          final List<App> _result = new ArrayList<App>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final App _item;
            _item = new App();
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpApkPath;
            _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
            _item.setApkPath(_tmpApkPath);
            final long _tmpApkSize;
            _tmpApkSize = _cursor.getLong(_cursorIndexOfApkSize);
            _item.setApkSize(_tmpApkSize);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.setPackageName(_tmpPackageName);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            final String _tmpVersion;
            _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            final String _tmpUpdateDate;
            _tmpUpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
            _item.setUpdateDate(_tmpUpdateDate);
            final int _tmpBackUp;
            _tmpBackUp = _cursor.getInt(_cursorIndexOfBackUp);
            _item.setBackUp(_tmpBackUp != 0);
            final String _tmpIconPath;
            _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
            _item.setIconPath(_tmpIconPath);
            final int _tmpIsMovable;
            _tmpIsMovable = _cursor.getInt(_cursorIndexOfIsMovable);
            _item.setMovable(_tmpIsMovable != 0);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            _item.setKind(_tmpKind);
            final int _tmpIsMovedToSD;
            _tmpIsMovedToSD = _cursor.getInt(_cursorIndexOfIsMovedToSD);
            _item.setMovedToSD(_tmpIsMovedToSD != 0);
            _result.add(_item);
          }
          // Empty when no row has the given kind.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement when this object is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<App>> getSDApps(final String kind, final boolean movedToSD) {
    // Placeholder 1 is kind and placeholder 2 is the isMovedToSD flag; both must match for a row
    // to be returned.
    final String _sql = "select * from App where kind = ? and isMovedToSD = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null kind binds NULL, so no row matches and the list stays empty.
    if (kind == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, kind);
    }
    // Second placeholder, for the SD flag.
    _argIndex = 2;
    final int _tmp;
    // movedToSD true binds 1, matching rows written with isMovedToSD true.
    _tmp = movedToSD ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Each call yields its own LiveData with these two values fixed.
    return new ComputableLiveData<List<App>>() {
      private Observer _observer;

      @Override
      protected List<App> compute() {
        // Registers the App-table observer on first compute only.
        if (_observer == null) {
          _observer = new Observer("App") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Executes the kind and SD-flag query; the cursor is closed in finally.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfApkPath = _cursor.getColumnIndexOrThrow("apkPath");
          final int _cursorIndexOfApkSize = _cursor.getColumnIndexOrThrow("apkSize");
          final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
          final int _cursorIndexOfBackUp = _cursor.getColumnIndexOrThrow("backUp");
          final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("iconPath");
          final int _cursorIndexOfIsMovable = _cursor.getColumnIndexOrThrow("isMovable");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
          final int _cursorIndexOfIsMovedToSD = _cursor.getColumnIndexOrThrow("isMovedToSD");
          final List<App> _result = new ArrayList<App>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final App _item;
            _item = new App();
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpApkPath;
            _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
            _item.setApkPath(_tmpApkPath);
            final long _tmpApkSize;
            _tmpApkSize = _cursor.getLong(_cursorIndexOfApkSize);
            _item.setApkSize(_tmpApkSize);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.setPackageName(_tmpPackageName);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            final String _tmpVersion;
            _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            final String _tmpUpdateDate;
            _tmpUpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
            _item.setUpdateDate(_tmpUpdateDate);
            final int _tmpBackUp;
            _tmpBackUp = _cursor.getInt(_cursorIndexOfBackUp);
            _item.setBackUp(_tmpBackUp != 0);
            final String _tmpIconPath;
            _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
            _item.setIconPath(_tmpIconPath);
            final int _tmpIsMovable;
            _tmpIsMovable = _cursor.getInt(_cursorIndexOfIsMovable);
            _item.setMovable(_tmpIsMovable != 0);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            _item.setKind(_tmpKind);
            final int _tmpIsMovedToSD;
            _tmpIsMovedToSD = _cursor.getInt(_cursorIndexOfIsMovedToSD);
            _item.setMovedToSD(_tmpIsMovedToSD != 0);
            _result.add(_item);
          }
          // Empty when no row has both the given kind and the given SD flag.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled statement on collection.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<App>> getApps(final String kind, final boolean movable,
      final boolean movedToSD) {
    // All three conditions must hold. The placeholders are numbered kind 1, movable 2 and
    // movedToSD 3, in the order the binding below follows.
    final String _sql = "select * from App where kind = ? and isMovable =?  and isMovedToSD = ?";
    // Three placeholders, so the statement is acquired with a count of 3.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null kind binds NULL, so the result is always empty whatever the two flags are.
    if (kind == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, kind);
    }
    // Second placeholder: the movable flag encoded as 0 or 1.
    _argIndex = 2;
    final int _tmp;
    _tmp = movable ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Third placeholder: the SD flag encoded as 0 or 1. For example, kind "k" with movable true
    // and movedToSD false binds ("k", 1, 0).
    _argIndex = 3;
    final int _tmp_1;
    _tmp_1 = movedToSD ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    // All three values stay fixed for this LiveData and are reused on each recompute after a write
    // to App.
    return new ComputableLiveData<List<App>>() {
      private Observer _observer;

      @Override
      protected List<App> compute() {
        // Subscribes to App invalidation once per returned LiveData.
        if (_observer == null) {
          _observer = new Observer("App") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs the three-condition query; the cursor is closed in finally.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfApkPath = _cursor.getColumnIndexOrThrow("apkPath");
          final int _cursorIndexOfApkSize = _cursor.getColumnIndexOrThrow("apkSize");
          final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
          final int _cursorIndexOfBackUp = _cursor.getColumnIndexOrThrow("backUp");
          final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("iconPath");
          final int _cursorIndexOfIsMovable = _cursor.getColumnIndexOrThrow("isMovable");
          final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
          final int _cursorIndexOfIsMovedToSD = _cursor.getColumnIndexOrThrow("isMovedToSD");
          final List<App> _result = new ArrayList<App>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final App _item;
            _item = new App();
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpApkPath;
            _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
            _item.setApkPath(_tmpApkPath);
            final long _tmpApkSize;
            _tmpApkSize = _cursor.getLong(_cursorIndexOfApkSize);
            _item.setApkSize(_tmpApkSize);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.setPackageName(_tmpPackageName);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            final String _tmpVersion;
            _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            final String _tmpUpdateDate;
            _tmpUpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
            _item.setUpdateDate(_tmpUpdateDate);
            final int _tmpBackUp;
            _tmpBackUp = _cursor.getInt(_cursorIndexOfBackUp);
            _item.setBackUp(_tmpBackUp != 0);
            final String _tmpIconPath;
            _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
            _item.setIconPath(_tmpIconPath);
            final int _tmpIsMovable;
            _tmpIsMovable = _cursor.getInt(_cursorIndexOfIsMovable);
            _item.setMovable(_tmpIsMovable != 0);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            _item.setKind(_tmpKind);
            final int _tmpIsMovedToSD;
            _tmpIsMovedToSD = _cursor.getInt(_cursorIndexOfIsMovedToSD);
            _item.setMovedToSD(_tmpIsMovedToSD != 0);
            _result.add(_item);
          }
          // Empty when no row satisfies all three conditions.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns this method's pooled statement once the computable object is collected.
        _statement.release();
      }
    }.getLiveData();
  }
}
