/*
 * Shows an action list for one installed app, identified by the intent extras "name",
 * "namePackage", "backUpPath" and "pos". The header shows the app's label and icon; each list
 * position then launches the app, backs up its APK, shares that APK file, opens its store page,
 * shares a store link, or opens the system app-details screen. Backup on Android M and later first
 * checks the write permission, and the permission callback and the ShowBackApK task share the
 * progress-dialog field between them. The task copies the APK to an external folder and records
 * the position and the result in the default preferences.
 */
package com.qualanex.appbox;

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
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

public class DialogActivity extends ListActivity {
    /**
     * Labels from R.array.list_option; their order must match the case numbers in onListItemClick.
     */
    private String[] items = null;
    private ArrayAdapter<String> ad;
    ImageView im;
    SharedPreferences share;
    /**
     * Progress dialog shared by the permission callback and ShowBackApK; null means none is
     * showing.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_layout);
        TextView tv = findViewById(R.id.dialog_activity_layoutTextView);
        tv.setText(getIntent().getStringExtra("name"));
        items = getResources().getStringArray(R.array.list_option);
        ad = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
        setListAdapter(ad);
        Drawable dr = null;
        im = findViewById(R.id.dialog_activity_layoutimage);
        share = PreferenceManager.getDefaultSharedPreferences(this);

        // Scans every installed package instead of looking one up by name; if none matches, dr
        // stays null and the image view is cleared.
        final PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        String packageName = getIntent().getStringExtra("namePackage");
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                dr = pm.getApplicationIcon(packageInfo.applicationInfo);
            }
        }
        im.setImageDrawable(dr);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // position is the index into the list_option labels; any index above 5 matches no case and
        // does nothing.
        switch (position) {
            case 0: {
                //startApp
                Intent intent = getPackageManager().getLaunchIntentForPackage(getIntent().getExtras().getString("namePackage"));
                if (intent != null) {
                    startActivity(intent);
                    finish();
                } else
                    Toast.makeText(getBaseContext(), R.string.toast_app_cant_start, Toast.LENGTH_LONG).show();
                finish();

                break;
            }
            case 1: {
                //backUp app
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Below M the permission is granted at install time, so the copy starts at
                    // once.
                    getWriteStoragePermission();
                } else {
                    new ShowBackApK().execute();
                }
                break;
            }
            case 2: {
                //Share app file
                sendFile(getIntent().getExtras().getString("backUpPath"));
                finish();

                break;
            }
            case 3: {
                //OpenInGooglePlay
                String namePackage = getIntent().getStringExtra("namePackage");
                // The package id is appended as the id query parameter, e.g. "com.example.app"
                // gives ...details?id=com.example.app.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + namePackage));
                startActivity(intent);
                finish();
                break;
            }
            case 4: {
                //shareLink
                String namePackage = getIntent().getStringExtra("namePackage");
                String value = "https://play.google.com/store/apps/details?id=" + namePackage;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, value);
                startActivity(intent);
                finish();
                break;
            }
            case 5: {
                //inAppInfo
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" scheme URI whose opaque part is the package name tells the settings
                // screen which app to show.
                intent.setData(Uri.fromParts("package", getIntent().getStringExtra("namePackage"), null));
                startActivity(intent);
                finish();

            }
        }
    }

    /**
     * If the permission is already held, the backup task starts directly. Otherwise both branches
     * send the same request with code WRITE_EXTERNAL_PERMISSION, and the answer arrives in
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getWriteStoragePermission() {
        if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Const.WRITE_EXTERNAL_PERMISSION);
            } else {
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Const.WRITE_EXTERNAL_PERMISSION);
                Toast.makeText(this, getResources().getString(R.string.toast_permission_granted), Toast.LENGTH_LONG).show();
            }
        } else new ShowBackApK().execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only answers to the write-storage request are handled. grantResults can be empty when
        // the request is interrupted, which counts as a denial. On a denial the activity stays
        // open after the toast.
        if (requestCode == Const.WRITE_EXTERNAL_PERMISSION)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Showing the dialog here means onPreExecute finds it non-null and does not open a
                // second one.
                dialog = ProgressDialog.show(DialogActivity.this, getResources().getString(R.string.dialog_pro_backup_title), getResources().getString(R.string.dialog_pro_backup_text));
                new ShowBackApK().execute();
            } else {
                Toast.makeText(this, getResources().getString(R.string.toast_backup_notcomplete), Toast.LENGTH_LONG).show();
            }
    }

    /**
     * Copies the APK in the background. It returns true only if the whole try block finished, and
     * onPostExecute turns that result into a stored flag, a toast and finish().
     */
    private class ShowBackApK extends AsyncTask<Void, Void, Boolean> {
        int pos = -1;
        boolean isBackup = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The permission answer may have shown the dialog already; onPostExecute dismisses it.
            if (dialog == null)
                dialog = ProgressDialog.show(DialogActivity.this, getResources().getString(R.string.dialog_pro_backup_title), getResources().getString(R.string.dialog_pro_backup_text));

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            //copy the apk to the backup folder and remember its position
            pos = getIntent().getIntExtra("pos",-1);

            // The file is named after the display name, so an existing backup with the same name
            // is truncated and overwritten. A slash in the name would point into a subfolder.
            String appNameCode = getIntent().getExtras().getString("name").replace('/', '_') + ".apk";

            // For example, name "My/App" gives the file "My_App.apk" inside the AppBox_backUp
            // folder of external storage.
            String sourceApkPath = getIntent().getExtras().getString("backUpPath");
            String backUpApkpath = Environment.getExternalStorageDirectory() + "/AppBox_backUp/";
            InputStream in = null;
            OutputStream out = null;
            try {
                File directory = new File(backUpApkpath);
                // The result of mkdirs is ignored; if the folder still does not exist, opening the
                // output stream throws IOException, and the task reports failure.
                if (!directory.exists())
                    directory.mkdirs();

            /*
             * making input stream of the apk file to backup
             */
                in = new FileInputStream(sourceApkPath);

            /*
             * making output stream of file pointing to backup file
             */
                out = new FileOutputStream(backUpApkpath + appNameCode);

                FileChannel inChannel = ((FileInputStream) in).getChannel();
                FileChannel outChannel = ((FileOutputStream) out).getChannel();
                // Copies inChannel.size() bytes into the target file starting at position 0,
                // without a manual buffer loop.
                outChannel.transferFrom(inChannel, 0, inChannel.size());

                // Stored only when the copy succeeded, because an exception above skips this line.
                share.edit().putInt(Const.PRE_BACKUP_PACKAGE_POS, pos).apply();
                isBackup = true;
                in.close();
                out.flush();
                out.close();
            } catch (IOException e) {
                isBackup = false;
            } finally {
                // A failed copy leaves the streams open; closing twice does no harm.
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                }
            }
            return isBackup;
        }


        @Override
        protected void onProgressUpdate(Void[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The flag is written for both outcomes, so it always reflects the latest attempt.
            share.edit().putBoolean(Const.PRE_BACKUP_PACKAGE_BOOLEAN, aBoolean).apply();
            if (dialog != null) {
                dialog.dismiss();
                // Clearing the field lets a later run show a fresh dialog in onPreExecute.
                dialog = null;
            }
            if (aBoolean) {
                Toast.makeText(getBaseContext(), R.string.toast_backup_complete, Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(getBaseContext(), R.string.toast_backup_notcomplete, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * From Android N on, a file: URI passed to another app throws, so the file goes out as a
     * FileProvider content URI with a read grant. The authority must equal one declared for a
     * FileProvider, here the package name plus ".com.qualanex.provider". Older versions send a
     * plain file: URI.
     */
    public void sendFile(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file = new File(path);//takes input path from activity
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".com.qualanex.provider", file);
            shareIntent.setType("*/*");
            file.setReadable(true);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(shareIntent);
        } else {
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.parse("file:" + path);
            intentShareFile.setType("*/*");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intentShareFile);
        }
    }
}
