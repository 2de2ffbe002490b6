/*
 * Shows a confirmation screen before uninstalling the package named by the "namePackage" extra,
 * with that app's icon and the "name" extra in its message. Confirming saves the "pos" extra under
 * "deleteApp" in the default preferences, starts the system uninstall for that package and closes
 * the screen. Cancelling only closes it.
 */
package com.qualanex.appbox.downloadapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualanex.appbox.R;

import java.util.List;

/**
 * this is a class that display a new dialog to delete app from the app except
 * our app contains a text to verify if the user can delete the app and icon an app text
 * inside this class
 */
public class UnInstallDialog extends Activity {
    Button okBut, canBut;
    ImageView im;
    TextView noteText;
    SharedPreferences share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.uninstall_dialog_layout);
        share = PreferenceManager.getDefaultSharedPreferences(this);
        noteText = findViewById(R.id.uninstall_dialog_layoutTextView);
        okBut = findViewById(R.id.uninstall_dialog_layoutButtonok);
        canBut = findViewById(R.id.uninstall_dialog_layoutButtoncancel);
        im = findViewById(R.id.dialog_activity_layoutimage);

        PackageManager packageManager = getPackageManager();
        // Scans every installed package for the icon. If none matches, icon stays null and the
        // image view is left empty.
        List<PackageInfo> pack = packageManager.getInstalledPackages(0);// get all installed packages
        String packName = getIntent().getStringExtra("namePackage");
        Drawable icon = null;
        for (PackageInfo p : pack) {
            if (p.packageName.equals(packName)
                    ) {
                icon = packageManager.getApplicationIcon(p.applicationInfo);
            }
        }
        im.setImageDrawable(icon);

        noteText.setText(" " + getIntent().getStringExtra("name") + " " + getResources().getString(R.string.uninstall_text));

        okBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);

                // Combined with FLAG_ACTIVITY_FORWARD_RESULT, the installer's result goes to
                // whatever activity started this one for a result, not to this screen.
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);

                intent.setData(Uri.parse("package:" + getIntent().getExtras().getString("namePackage")));

                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                // The position is written before the uninstall starts, and -1 is stored when no
                // "pos" extra was given.
                share.edit().putInt(("deleteApp"), getIntent().getIntExtra("pos", -1))
                        .apply();

                 startActivity(intent);
                 // Closing right after starting the uninstall keeps this screen from staying under
                 // the installer.
                 finish();

            }
        });
        canBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }


}
