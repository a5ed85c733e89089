/*
 * Dialog callback that, when invoked, opens the stored URL with an ACTION_VIEW intent started from
 * the given SearchResultsActivity, so the system picks which app handles it.
 */
package com.dalbelia.metrovalencia;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

final class ViewUrlCallback implements com.afollestad.materialdialogs.MaterialDialog.i {

    final SearchResultsActivity activity;
    final String url;

    ViewUrlCallback(SearchResultsActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void a(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }
}
