/*
 * Shows an about screen: it loads its layout, turns on the action bar's Up arrow when an action
 * bar exists, puts the installed package's version name into a text view, and attaches listeners
 * to a rating bar and two logo images.
 */
package com.dalbelia.metrovalencia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
        try {
            // Queries the package manager for this app's own package; if the lookup throws, the
            // version text keeps whatever the layout gave it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            textViewVersion.setText(version);
        }
        catch (PackageManager.NameNotFoundException e) {
        }

        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
        ratingBar.setOnTouchListener(new RatingTouchListener(this));
        ((ImageView) findViewById(R.id.imageView_metrovalencia)).setOnClickListener(new LogoClickListener(this));
        ((ImageView) findViewById(R.id.imageView_fgv)).setOnClickListener(new FgvClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, but returning true still lets the menu be shown.
        return true;
    }
}
