/*
 * Reads the version name from the package manager into a formatted line, under a toolbar whose up
 * button, like the back key, starts MainActivity and finishes this screen instead of popping back
 * to the previous one.
 */
package com.belrirel.quizcashreward.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrirel.quizcashreward.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    public void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        goToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.id_toolbar);
        toolbar.setTitle(getString(R.string.title_activity_about));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        TextView versionText = findViewById(R.id.id_tv_version);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // tv_version is a format string that gets the version name as its argument.
            versionText.setText(getString(R.string.tv_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // When the package cannot be found the version line is left blank rather than showing
            // a default.
            versionText.setText("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goToMain();
        }
        // Home is handled by goToMain, yet the call still falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
