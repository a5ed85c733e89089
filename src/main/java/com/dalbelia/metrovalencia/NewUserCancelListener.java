/*
 * Finishes the owning NewMVUserActivity when the dialog it is attached to is cancelled.
 */
package com.dalbelia.metrovalencia;

import android.content.DialogInterface;

final class NewUserCancelListener implements DialogInterface.OnCancelListener {
	final NewMVUserActivity activity;
	
	NewUserCancelListener(NewMVUserActivity newmvuseractivity)
	{
		this.activity = newmvuseractivity;
	}
 
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.finish();
	}
}
