/*
 * Receives package broadcasts and passes each install, removal or replacement on to UpdateService.
 * The package name goes in an extra named after the event, and an "action" extra holds that same
 * word, for example "added". From Android O on, the service is started as a foreground service.
 * PACKAGE_CHANGED is only logged, and any other action is ignored.
 */
package com.qualanex.appbox.downloadapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * this class is a broadcast receiver we use it to get the new current data about installed
 * apps
 */
public class AppListener extends BroadcastReceiver {

    String TAG=getClass().getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a "package:<name>" URI, and its scheme-specific part is the
        // bare package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        String action = intent.getAction();

        // An app update also arrives as PACKAGE_REMOVED and PACKAGE_ADDED with EXTRA_REPLACING
        // set. This code does not read that extra, so UpdateService gets all three events for one
        // update.
        if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
            Intent serviceIntent = new Intent(context, UpdateService.class);
            serviceIntent.putExtra("removed", packageName);
            serviceIntent.putExtra("action","removed");
            // From Android O, background apps may not start plain services, and the platform
            // expects a service started this way to call startForeground shortly after it starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
            Log.d(TAG,"removed");
        } else if (action.equals("android.intent.action.PACKAGE_ADDED")) {
            Intent serviceIntent = new Intent(context, UpdateService.class);
            serviceIntent.putExtra("added", packageName);
            serviceIntent.putExtra("action","added");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
            Log.d(TAG,"added");
        } else if (action.equals("android.intent.action.PACKAGE_REPLACED")) {
            Intent serviceIntent = new Intent(context, UpdateService.class);
            serviceIntent.putExtra("replaced", packageName);
            serviceIntent.putExtra("action","replaced");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
            Log.d(TAG,"replaced");
        }else if (action.equals("android.intent.action.PACKAGE_CHANGED")) {
            Log.d(TAG,"changed");
        }


    }
}
