/*
 * Finishes the owning NewMVUserActivity whenever the dialog it listens to is dismissed, for
 * whatever reason.
 */
package com.dalbelia.metrovalencia;

import android.content.DialogInterface;

final class NewUserDismissListener implements DialogInterface.OnDismissListener {
	final NewMVUserActivity activity;
	
	NewUserDismissListener(NewMVUserActivity newmvuseractivity)
	{
		this.activity = newmvuseractivity;
	}
 
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		activity.finish();
	}
}
