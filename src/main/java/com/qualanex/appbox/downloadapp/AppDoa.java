/*
 * Declares the Room operations on the App table: REPLACE inserts keyed by package name, a delete,
 * and selects that filter on kind and on the three flags. Every select returns LiveData, so its
 * rows load off the main thread and come again after each write to App.
 */
package com.qualanex.appbox.downloadapp;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * this interface is doa interface for the room library
 * it contains the insert , delete, and select methods
 */
@Dao
public interface AppDoa {
    /**
     * REPLACE: an App whose packageName is already stored overwrites that whole row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertApp(App app);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertApps(List<App> apps);

    @Delete
    void deleteApp(App app);

    @Query("select * from App")
    LiveData<List<App>> getApps();

    /**
     * Returns a list, but it holds at most one row because packageName is the primary key.
     */
    @Query("select * from App where packageName = :pack ")
    LiveData<List<App>> getApp(String pack);

    /**
     * The boolean parameters are bound as 1 or 0 to match the INTEGER flag columns.
     */
    @Query("select * from App where kind = :kind and isMovable =:isMove ")
    LiveData<List<App>> getApps(String kind, boolean isMove);

    @Query("select * from App where kind = :kind and isMovable =:isMove  and isMovedToSD = :isSD" )
    LiveData<List<App>> getApps(String kind, boolean isMove, boolean isSD);

    @Query("select * from App where kind = :kind and isMovedToSD = :isSD" )
    LiveData<List<App>> getSDApps(String kind,  boolean isSD);
    @Query("select * from App where backUp = :isBacked ")
    LiveData<List<App>> getBackedApps(boolean isBacked);

    @Query("select * from App where isMovedToSD = :isMovedToSD ")
    LiveData<List<App>> getSDCardApps(boolean isMovedToSD);

    @Query("select * from App where isMovable = :isMovable ")
    LiveData<List<App>> getMovableApps(boolean isMovable);

    /**
     * Matches by kind only, whatever the flags hold.
     */
    @Query("select * from App where kind = :kind")
    LiveData<List<App>> getUserApps(String kind);
}
