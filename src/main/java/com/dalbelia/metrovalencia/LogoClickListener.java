package com.dalbelia.metrovalencia;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the Metrovalencia site.
 */
final class LogoClickListener implements View.OnClickListener {
    final AboutActivity activity;

    LogoClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.metrovalencia.es")));
    }
}
