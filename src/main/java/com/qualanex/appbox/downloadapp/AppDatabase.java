package com.qualanex.appbox.downloadapp;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * this class is room data base class we used as database to store the application apk
 * path and others
 */

@Database(entities = {App.class}
       , version = 4,
        exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static final Object LOCK = new Object();
    private static final String DATABASE_NAME = "appData";
    private static volatile AppDatabase sInstance;

    // Returns one shared instance for the whole process.
    public static AppDatabase getsInstance(Context context) {
        if (sInstance == null) {
            synchronized (LOCK) {
                // Another thread may have made it while this one waited for the lock.
                if (sInstance == null)
                    sInstance = AppDatabase.create(context);
            }
        }
        return sInstance;
    }

    // Uses the application context so the singleton never holds an Activity. No migrations are
    // registered for schema version 4, so an older stored database is dropped and made anew.
    static AppDatabase create(Context context) {
        return Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME).fallbackToDestructiveMigration().build();
    }

    public abstract AppDoa appDao();


}
