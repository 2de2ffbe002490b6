/*
 * Action menu for one app, named by the extras "name", "namePackage", "backUpPath" and "pos",
 * showing its name and icon over a six-row list. The row position picks the action: launch the
 * app, copy its APK into a backup folder, share the APK file, open its store page, share the store
 * link, or open its system settings page. The backup runs in ShowBackApK after write permission is
 * checked on Android M and later; that task copies the file, records the outcome in preferences
 * and closes the activity. The progress dialog field is shared by the permission path and the
 * task, which shows it only if it is not already up and clears it when done.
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

import com.qualanex.appbox.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MoveToPhone extends ListActivity {
    ProgressDialog dialog;

    private ArrayAdapter<String> ad;
    private String[] items = null;
    SharedPreferences share;
    ImageView im;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sd_dialog_layout);
        TextView tv = findViewById(R.id.dialog_activity_layoutTextView);
        tv.setText(getIntent().getStringExtra("name"));
        // The switch in onListItemClick maps list positions 0 to 5 onto this array's order, so the
        // array's entries must stay in that order.
        items = getResources().getStringArray(R.array.list_move_app_dialog);
        ad = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
        setListAdapter(ad);
        share = PreferenceManager.getDefaultSharedPreferences(MoveToPhone.this);

        im = findViewById(R.id.dialog_activity_layoutimage);
        share = PreferenceManager.getDefaultSharedPreferences(this);
        PackageManager pm = getPackageManager();
        // Scans every installed package for the name; with no match the icon stays null and the
        // image view is left empty.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        Drawable icon = null;
        String packageName = getIntent().getStringExtra("namePackage");
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                icon = pm.getApplicationIcon(packageInfo.applicationInfo);
            }
        }
        im.setImageDrawable(icon);

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        switch (position) {
            case 0: {
                // getLaunchIntentForPackage returns null for a package with no launcher activity,
                // which leads to the toast.
                Intent in = getPackageManager()
                        .getLaunchIntentForPackage(getIntent().getExtras().getString("namePackage"));
                if (in != null) {
                    startActivity(in);
                    finish();
                } else {
                    Toast.makeText(getBaseContext(), R.string.toast_app_cant_start, Toast.LENGTH_LONG).show();
                }
                finish();
            }
            break;
            case 1:

                // Before M the permission is granted at install time, so the task starts directly
                // and its onPreExecute shows the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWriteStoragePermission();
                } else {
                    new ShowBackApK().execute();
                }
                break;
            case 2:
                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.setType("*/*");

                // From API 24 a file: URI throws FileUriExposedException, so the provider's
                // content URI is shared there.
                File apk = new File(getIntent().getExtras().getString("backUpPath"));
                // The authority passed to getUriForFile has to equal the one the FileProvider is
                // declared with, or the call throws.
                Uri myUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(this, getPackageName() + ".com.qualanex.provider", apk)
                        : Uri.fromFile(apk);
                // Lets the receiving app read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.putExtra(Intent.EXTRA_STREAM, myUri);

                startActivity(intent);
                finish();

                break;
            case 3:
                String appNamePackage = getIntent().getStringExtra("namePackage");

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appNamePackage)));

                finish();
                break;
            case 4:

                String link = "https://play.google.com/store/apps/details?id=" + getIntent().getStringExtra("namePackage");
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, link);

                startActivity(share);
                finish();
                break;
            case 5:
                Intent in3 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package:" URI selects which app's details page opens.
                Uri uri = Uri.fromParts("package", getIntent().getStringExtra("namePackage"), null);
                in3.setData(uri);
                startActivity(in3);
                finish();
                break;

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getWriteStoragePermission() {
        int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        7);
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        7);
                Toast.makeText(this, getResources().getString(R.string.toast_permission_granted), Toast.LENGTH_LONG).show();
            }
        } else {
            // Dialog is shown here, so the task's onPreExecute finds it non-null and shows no
            // second one.
            dialog = ProgressDialog.show(MoveToPhone.this,
                    getResources().getString(R.string.dialog_pro_backup_title),
                    getResources().getString(R.string.dialog_pro_backup_text));

            new ShowBackApK().execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case 7: {
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialog = ProgressDialog.show(MoveToPhone.this,
                            getResources().getString(R.string.dialog_pro_backup_title),
                            getResources().getString(R.string.dialog_pro_backup_text));
                    new ShowBackApK().execute();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.toast_backup_notcomplete), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    private class ShowBackApK extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Outcome of the copy, returned from doInBackground.
         */
        boolean isBackup = false;
        int pos = -1;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The permission path may have shown the dialog already, and onPostExecute dismisses
            // the one the field holds.
            if (dialog == null)
                dialog = ProgressDialog.show(MoveToPhone.this,
                    getResources().getString(R.string.dialog_pro_backup_title),
                    getResources().getString(R.string.dialog_pro_backup_text));
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // -1 when the extra is missing.
            pos = getIntent().getIntExtra("pos", -1);
            // A slash in the name would point into a subfolder.
            String apkName = getIntent().getExtras().getString("name").replace('/', '_') + ".apk";
            String fileBackup = getIntent().getExtras().getString("backUpPath");
            // Fixed folder under the external storage root; if it cannot be created, opening the
            // output stream throws and the task reports failure.
            String backUpPath = Environment.getExternalStorageDirectory() + "/AppBox_backUp/";
            try {

                File folder = new File(backUpPath);

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                FileInputStream input = new FileInputStream(fileBackup);
                FileOutputStream out = new FileOutputStream(backUpPath + apkName);
                // Copies the whole source, sized by its channel, into the new file starting at
                // offset 0.
                out.getChannel().transferFrom(input.getChannel(), 0, input.getChannel().size());
                // Reached only when the copy did not throw, so the position is saved only for a
                // successful backup.
                share.edit().putInt("backupAppPos", pos).apply();
                isBackup = true;
                input.close();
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

            // The last outcome is stored under "backupApp", true or false.
            share.edit().putBoolean("backupApp", aBoolean).apply();
            if (dialog != null) {
                dialog.dismiss();
                // Cleared so a later run's onPreExecute shows a fresh dialog.
                dialog = null;
            }

            // The activity closes after the toast on both outcomes.
            if (aBoolean) {
                Toast.makeText(getBaseContext(), R.string.toast_backup_complete, Toast.LENGTH_LONG).show();
                MoveToPhone.this.finish();
            } else {
                Toast.makeText(getBaseContext(), R.string.toast_backup_notcomplete, Toast.LENGTH_LONG).show();
                MoveToPhone.this.finish();
            }
        }

    }
}
