/*
 * Starts the card lookup from the search box when the keyboard's Done action fires.
 */
package com.dalbelia.metrovalencia;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchActionListener implements TextView.OnEditorActionListener {
    final CardsActivity activity;
    SearchActionListener(CardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            activity.requestCardInfoFromSearchBox();
            handled = true;
        }
        // Returns true only for Done, so other actions and key events keep their default handling.
        return handled;
    }
}
