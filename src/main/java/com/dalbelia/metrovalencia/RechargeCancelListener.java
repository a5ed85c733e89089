/*
 * Finishes the owning RechargeMVActivity when the dialog it is attached to is cancelled.
 */
package com.dalbelia.metrovalencia;

import android.content.DialogInterface;

final class RechargeCancelListener implements DialogInterface.OnCancelListener {
	final RechargeMVActivity activity;
	
	RechargeCancelListener(RechargeMVActivity rechargemvactivity)
	{
		this.activity = rechargemvactivity;
	}
 
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.finish();
	}
}
