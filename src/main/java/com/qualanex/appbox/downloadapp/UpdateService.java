/*
 * Keeps a local list of installed apps and their icons in step with package changes, driven by
 * start intents whose "action" extra is "added", "replaced" or "removed" and whose extra of that
 * same name holds the package name. Removal deletes the database row and the package's icon file.
 * An install or update stores a fresh record and then checks whether the app could move to
 * external storage, raising a notification when the "notificationOption" preference is on. The
 * work runs as runnables on the disk executor, and they read the context, package manager and
 * preferences set in onCreate, plus the database field set at the start of each command.
 */
package com.qualanex.appbox.downloadapp;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.qualanex.appbox.R;
import com.qualanex.appbox.Ref;

import java.io.File;
import java.io.IOException;

public class UpdateService extends Service {
    public String TAG = getClass().getSimpleName();
    /**
     * One fixed id for every startForeground call, so a later notification replaces the shown one
     * instead of adding another.
     */
    private final static int NOTIFY_ID = 980;
    Context context;
    AppDatabase mData;
    SharedPreferences share;
    PackageManager pm;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set once here and shared with the runnables queued in onStartCommand and with
        // notifyIfMovable.
        context = getApplicationContext();
        pm = context.getPackageManager();
        share = PreferenceManager.getDefaultSharedPreferences(context);

    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {

        // Icons live in this app-specific external folder; the removal branch below builds the
        // path <folder>/<package>.png from it.
        final String iconPath = context.getExternalFilesDir("/icon").getAbsolutePath();
        // Fetched on each start command into the field the queued runnables read when they run.
        mData = AppDatabase.getsInstance(context);

        if (i != null) {
            // Each branch reads only the extra named like its action, e.g. action "added" uses the
            // "added" package name.
            String action = i.getStringExtra("action");
            final String added = i.getStringExtra("added");
            final String replaced = i.getStringExtra("replaced");
            final String removed = i.getStringExtra("removed");
            if (action != null) {

                if (action.equals("removed")) {
                    AppExecutor.getsInstance().diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Only the fourth argument carries data, the removed package name; the
                            // other fields are blank or zero and the object goes straight to
                            // deleteApp.
                            App app = new App("", "", 0, removed, "", "", "", "");
                            mData.appDao().deleteApp(app);
                            String deletePath = iconPath + "/" + removed + ".png";
                            File file = null;
                            try {
                                // Canonical form resolves the joined path; an IOException here
                                // skips the delete silently, and the delete result is ignored, so
                                // a missing icon is not treated as an error.
                                file = new File(deletePath).getCanonicalFile();
                                file.delete();

                            } catch (IOException e1) {
                            }

                        }
                    });

                } else if (action.equals("replaced")) {
                    AppExecutor.getsInstance().diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The record is written before the movability check, so the stored
                                // list updates even when notifications are off.
                                mData.appDao().insertApp(Ref.saveIconOne(replaced, pm, iconPath));
                                notifyIfMovable(replaced);
                            } catch (IllegalArgumentException gone) {
                                // The package was removed again before this ran.
                            }
                        }
                    });

                } else if (action.equals("added")) {
                    AppExecutor.getsInstance().diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Same steps as the replaced branch, for a fresh install.
                                mData.appDao().insertApp(Ref.saveIconOne(added, pm, iconPath));
                                notifyIfMovable(added);
                            } catch (IllegalArgumentException gone) {
                                // The package was removed again before this ran.
                            }
                        }
                    });
                }
            }
        }
        // Stops right after queueing the work. The queued runnables are not awaited. With
        // START_STICKY the system may restart the service with a null intent, which has no work
        // and stops here too.
        stopSelf();
        return START_STICKY;
    }

    // Shows a foreground notification that opens the package's settings page.
    public void raiseNotification(String message, String nPackage) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", nPackage, null);
        intent.setData(uri);
        // Request code and flags are 0; intents that differ only in their package data URI still
        // count as different PendingIntents, so each notification opens its own app's settings
        // page.
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);
        builder.setAutoCancel(true);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentIntent(pending);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setTicker(getString(R.string.app_name));
        // Shows the notification and also puts the service in the foreground; reusing NOTIFY_ID
        // makes a later call replace this one.
        startForeground(NOTIFY_ID, builder.build());
    }

    public void notifyIfMovable(String newApp) {
        PackageInfo packageInfo = null;
        ApplicationInfo app = null;

        try {
            // Both lookups use flags 0; if the package is already gone, NameNotFoundException logs
            // and returns with no notification.
            packageInfo = pm.getPackageInfo(newApp, 0);
            app = pm.getApplicationInfo(newApp, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // Example: an app declaring auto or preferExternal that now sits on internal storage
        // passes; one declared internalOnly, or one already flagged FLAG_EXTERNAL_STORAGE, does
        // not.
        if ((packageInfo.installLocation == PackageInfo.INSTALL_LOCATION_AUTO || packageInfo.installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL) &&
                ((app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0)) {
            // Opt-in setting, off when never set.
            if (share.getBoolean("notificationOption", false)) {
                raiseNotification("this app can be move to SD Card", newApp);
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
