/*
 * Shows a list of actions for one installed app, which the launching intent identifies through its
 * "namePackage", "name", "backUpPath" and "pos" extras. The actions are: open the app, back up its
 * APK, share the APK file, view its store page, share a store link, or open its system settings.
 * onListItemClick picks the action from the row position. The backup row goes through
 * getWriteStoragePermission, and on newer Android through onRequestPermissionsResult, before
 * ShowBackApK copies the file off the UI thread. The activity and the task share the progress
 * dialog field, and the task records its outcome in default shared preferences under "backupApp"
 * and "backupAppPos".
 */
package com.qualanex.appbox.sdapps;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualanex.appbox.Const;
import com.qualanex.appbox.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class MoveToSDCard extends ListActivity {
    /**
     * Set by ShowBackApK.onPreExecute and cleared in onPostExecute, so it is non-null only while a
     * backup runs.
     */
    ProgressDialog dialog;
    ImageView appIcon;
    /**
     * Default preferences that the backup task writes to, so this is assigned in onCreate before
     * any row can be clicked.
     */
    SharedPreferences preferences;
    private ArrayAdapter<String> adapter;
    /**
     * Row labels from a string array; their order must match the case numbers in onListItemClick.
     */
    private String[] items = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sd_dialog_layout);
        TextView txt = findViewById(R.id.dialog_activity_layoutTextView);
        txt.setText(getIntent().getStringExtra("name"));
        items = getResources().getStringArray(R.array.list_sd_card_app);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
        setListAdapter(adapter);

        appIcon = findViewById(R.id.dialog_activity_layoutimage);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);


        // Scans every installed package for the one named in "namePackage"; if none matches,
        // appicon stays null and the image view shows nothing.
        PackageManager pm = this.getPackageManager();
        List<PackageInfo> packList = pm.getInstalledPackages(0);
        String pm_name = this.getIntent().getStringExtra("namePackage");
        Drawable appicon = null;
        for (PackageInfo pi : packList) {
            if (pi.packageName.equals(pm_name)) {
                appicon = pm.getApplicationIcon(pi.applicationInfo);
            }
        }
        appIcon.setImageDrawable(appicon);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Positions follow the order of the list_sd_card_app array, so reordering that array
        // reorders these actions.
        switch (position) {
            case 0: {
                PackageManager manager = getPackageManager();
                Bundle value = getIntent().getExtras();
                String pak = value.getString("namePackage");
                // getLaunchIntentForPackage returns null for a package without a launcher
                // activity, which the else branch reports with a toast.
                Intent i = manager.getLaunchIntentForPackage(pak);
                if (i != null) {
                    startActivity(i);
                    finish();
                } else {
                    Toast.makeText(getBaseContext(), R.string.toast_app_cant_start, Toast.LENGTH_LONG).show();
                }
                finish();
                break;
            }
            case 1: {

                // From API 23, write access to external storage is a runtime permission, so the
                // backup goes through the permission check; older versions grant it at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWriteStoragePermission();
                } else {
                    new ShowBackApK().execute();
                }

                break;
            }
            case 2: {
                Bundle value = getIntent().getExtras();
                // "backUpPath" holds the path of the app's APK file, the same extra the backup
                // task copies from.
                String backUpPath = value.getString("backUpPath");
                sendFile(backUpPath);
                finish();
                break;
            }
            case 3: {
                String pm_app_name = getIntent().getStringExtra("namePackage");
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pm_app_name));
                startActivity(in);
                finish();
                break;
            }
            case 4: {
                String link = "https://play.google.com/store/apps/details?id=";
                String pm_app_name = getIntent().getStringExtra("namePackage");
                String shareBody = link + pm_app_name;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(sharingIntent);
                finish();
                break;
            }
            case 5: {
                Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                String pm_app_name = getIntent().getStringExtra("namePackage");
                // A "package" scheme URI with the package name as its scheme-specific part selects
                // which app's details screen the settings activity opens.
                in.setData(Uri.fromParts("package", pm_app_name, null));
                startActivity(in);
            }
            default:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getWriteStoragePermission() {
        // If the permission is already held, the backup starts at once; otherwise the answer
        // arrives in onRequestPermissionsResult, which starts the backup only when it is granted.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Const.WRITE_EXTERNAL_PERMISSION);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Const.WRITE_EXTERNAL_PERMISSION);
                Toast.makeText(this, getResources().getString(R.string.toast_permission_granted), Toast.LENGTH_LONG).show();
            }

        } else {
            // the backup task shows its own progress dialog
            new ShowBackApK().execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Const.WRITE_EXTERNAL_PERMISSION) {
            // An empty grantResults array means the request was interrupted, so it is handled like
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new ShowBackApK().execute();
            } else {
                Toast.makeText(this, getResources().getString(R.string.toast_backup_notcomplete), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void sendFile(String path) {
        // From API 24, handing a file: URI to another app throws FileUriExposedException, so the
        // APK is shared as a FileProvider content URI with temporary read permission; older
        // versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File newFile = new File(path);
            // The authority is the package name plus ".com.qualanex.provider". It must match the
            // FileProvider authority declared for this app, or getUriForFile throws
            // IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() +
                    ".com.qualanex.provider", newFile);
            share.setType("*/*");
            newFile.setReadable(true);
            share.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(share);
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.parse("file:" + path);
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(shareIntent);
        }
    }

    /**
     * Copies the APK at "backUpPath" into an AppBox_backUp folder on external storage, named after
     * the app label, and returns whether the copy finished without an IOException.
     */
    private class ShowBackApK extends AsyncTask<Void, Void, Boolean> {
        /**
         * Row position from the "pos" extra, or -1 when the extra is missing; it is stored as
         * "backupAppPos" only after the copy call returns.
         */
        int pos = -1;
        boolean isBackup = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(MoveToSDCard.this, getResources().getString(R.string.dialog_pro_backup_title)
                    , getResources().getString(R.string.dialog_pro_backup_text));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread and reads only intent extras and the file system, not views.
            pos = getIntent().getIntExtra("pos", -1);
            // A slash in the name would point into a subfolder.
            String apkName = getIntent().getExtras().getString("name").replace('/', '_') + ".apk";
            String path = getIntent().getExtras().getString("backUpPath");

            // With the label "My App", the output is the external storage root plus
            // /AppBox_backUp/My App.apk; FileOutputStream truncates an existing file of that name,
            // so it gets overwritten.
            String outPath = Environment.getExternalStorageDirectory() + "/AppBox_backUp/";
            try {
                File filePath = new File(outPath);
                if (!filePath.exists()) {
                    // mkdirs also creates missing parent folders; its result is not checked, so a
                    // failure surfaces as an IOException when the output stream opens.
                    filePath.mkdirs();
                }
                FileInputStream in = new FileInputStream(path);

                FileOutputStream out = new FileOutputStream(outPath + apkName);


                FileChannel inChannel = in.getChannel();
                FileChannel outChannel = out.getChannel();
                // Copies up to inChannel.size() bytes into the output, starting at position 0, in
                // a single call.
                outChannel.transferFrom(inChannel, 0L, inChannel.size());

                // This runs before isBackup is set, so the position is saved only once the
                // transfer has returned without throwing.
                preferences.edit().putInt("backupAppPos", pos).apply();
                isBackup = true;
                in.close();
                out.flush();
                out.close();

            } catch (IOException e) {
                isBackup = false;
            }
            return isBackup;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Stored whether the copy succeeded or not, so "backupApp" reflects the most recent
            // attempt.
            preferences.edit().putBoolean("backupApp", aBoolean).apply();
            // Clearing the field after dismissing keeps it null between backups.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // Both outcomes finish the activity after the toast; only the message differs.
            if (aBoolean) {
                Toast.makeText(getBaseContext(), R.string.toast_backup_complete, Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(getBaseContext(), R.string.toast_backup_notcomplete, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

}
