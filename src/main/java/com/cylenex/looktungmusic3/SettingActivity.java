/*
 * Fills tv_version with the installed version name, placed into the version string resource; for
 * version 1.0 the screen shows Version 1.0.
 */
package com.cylenex.looktungmusic3;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings screen: it shows its title and the installed version name.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // If the package lookup fails, the trace is printed and tv_version keeps the text from the
        // layout.
        try {
            String versionApp = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version, versionApp));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
