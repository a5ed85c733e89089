/*
 * Finishes LoginRegisterMVActivity when the dialog it is attached to is cancelled, so the screen
 * closes along with the dialog.
 */
package com.dalbelia.metrovalencia;

import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnCancelListener {
    final LoginRegisterMVActivity activity;

    LoginCancelListener(LoginRegisterMVActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
