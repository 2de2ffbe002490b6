package com.qualanex.appbox.downloadapp;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs database and file work off the main thread, one task at a time in the order queued.
 */
public class AppExecutor {
    private static final Object LOCK = new Object();
    private static AppExecutor sInstance;
    private final Executor diskIO;

    private AppExecutor(Executor diskIO) {
        this.diskIO = diskIO;
    }

    // Returns one shared instance for the whole process.
    public static AppExecutor getsInstance() {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new AppExecutor(Executors.newSingleThreadExecutor());
            }
        }
        return sInstance;
    }

    public Executor diskIO() {
        return diskIO;
    }
}
