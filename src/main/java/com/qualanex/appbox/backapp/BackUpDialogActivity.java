/*
 * Activity that lists options for one backup APK, taken from intent extras. It shows the name from
 * "name" and reads the icon from the archive at "backUpPath". The choices come from a string-array
 * resource. Choosing row 0 shares the file, row 1 starts the package installer on it, and row 2
 * opens the store page for the "namePackage" extra. The activity finishes after each of these
 * three choices.
 */
package com.qualanex.appbox.backapp;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualanex.appbox.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BackUpDialogActivity extends ListActivity {
    private ArrayList<BackUpApp> apps;
    private String[] items = null;
    private ArrayAdapter<String> ad;
    SharedPreferences share;
    ImageView im;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_layout);
        apps= new ArrayList<>();
        // The order of this array decides which case in onListItemClick each row triggers.
        items = getResources().getStringArray(R.array.list_backup_option);
        TextView nam = findViewById(R.id.dialog_activity_layoutTextView);
        nam.setText(getIntent().getStringExtra("name"));
        ad = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
        setListAdapter(ad);
        share = PreferenceManager.getDefaultSharedPreferences(this);
        im = findViewById(R.id.dialog_activity_layoutimage);
        share = PreferenceManager.getDefaultSharedPreferences(this);
        PackageManager pm = getPackageManager();
        Drawable icon = null;
        String path = getIntent().getStringExtra("backUpPath");
        // Parses the APK file itself, without installing it. The result is null if the file cannot
        // be read as a package.
        PackageInfo packageInfo =getPackageManager().getPackageArchiveInfo(path, 0);
        if ( packageInfo != null) {
            // Pointing both source paths at the archive lets loadIcon read the icon from this file
            // instead of from an installed copy.
            packageInfo.applicationInfo.sourceDir = path;
            packageInfo.applicationInfo.publicSourceDir = path;
            icon = packageInfo.applicationInfo.loadIcon(pm);
        }
        // A null icon, when parsing failed, leaves the image empty.
        im.setImageDrawable(icon);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // position is the tapped row's index in items.
        switch (position) {
            case 0:
                // Reads the same "backUpPath" extra that getStringExtra returns elsewhere.
                sendFile(getIntent().getExtras().getString("backUpPath"));
                finish();
                break;
            case 1:
                File file = new File(getIntent().getStringExtra("backUpPath"));
                Intent installIntent = null;
                try {
                    // From API 24 a file: URI throws FileUriExposedException, so the provider's
                    // content URI is handed over there, as for sharing.
                    installIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile(this, getPackageName() + ".com.qualanex.provider", file)
                            : Uri.parse("file:///" + file.getCanonicalFile()), "application/vnd.android.package-archive");
                } catch (IOException e) {
                }
                // The installer is asked to return a result, and FORWARD_RESULT sends that result
                // on to whoever started this activity. The read grant lets the installer open the
                // content URI on newer APIs.
                installIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(installIntent);
                finish();
                break;
            case 2:
                String uri = getIntent().getStringExtra("namePackage");
                // The store URL ends with the package name passed in "namePackage".
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + uri)));
                finish();
                break;
        }
    }
    public void sendFile(String path) {
        // From API 24, file: URIs in intents throw FileUriExposedException, so a FileProvider
        // content URI is used. Its authority must equal the manifest provider: the package name
        // plus ".com.qualanex.provider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file = new File(path);
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".com.qualanex" +
                    ".provider", file);
            // The wildcard type lets any app that takes shared streams offer to receive the file.
            intent.setType("*/*");
            file.setReadable(true);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intent);
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // Below API 24 a plain file: URI on the raw path is allowed.
            Uri fileUri = Uri.parse("file:" + path);
            sendIntent.setType("*/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            startActivity(sendIntent);
        }
    }
}
