package com.dalbelia.metrovalencia;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

/**
 * Opens this app's page in the store when the rating bar is released.
 */
final class RatingTouchListener implements View.OnTouchListener {
    final AboutActivity activity;

    RatingTouchListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
        }
        return true;
    }
}
