/*
 * Shows a help screen with one line of text about NFC on this device: one message when the default
 * adapter is enabled, another when it exists but is disabled, and a third when the platform is
 * older than Honeycomb or the adapter query fails. The state is read once in onCreate, and the Up
 * button returns to the parent screen.
 */
package com.dalbelia.metrovalencia;

import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class NfcInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_info);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView nfcEnabled = (TextView) findViewById(R.id.textViewNFCEnabled);
        final Resources resources = getResources();
        try {
            // Below Honeycomb (API 11) the no-NFC text is set without querying any adapter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // a missing adapter throws and is reported as "no NFC"
                if (NfcAdapter.getDefaultAdapter(this).isEnabled()) {
                    nfcEnabled.setText(resources.getString(R.string.nfc_help_text2_yes));
                } else {
                    nfcEnabled.setText(resources.getString(R.string.nfc_help_text2_yesno));
                }
            } else{
                nfcEnabled.setText(resources.getString(R.string.nfc_help_text2_no));
            }
        } catch (Exception e) {
            // Any other failure while querying also ends in the no-NFC text, so the view always
            // gets some text.
            nfcEnabled.setText(resources.getString(R.string.nfc_help_text2_no));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the action bar shows no menu items and only
        // the Up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes back to the parent activity in the same task instead of just popping
                // this screen.
                NavUtils.navigateUpFromSameTask(this);
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
