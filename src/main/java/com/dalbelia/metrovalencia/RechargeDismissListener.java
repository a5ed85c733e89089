/*
 * Finishes the owning RechargeMVActivity whenever the dialog it listens to is dismissed, for
 * whatever reason.
 */
package com.dalbelia.metrovalencia;

import android.content.DialogInterface;

final class RechargeDismissListener implements DialogInterface.OnDismissListener {
	final RechargeMVActivity activity;
	
	RechargeDismissListener(RechargeMVActivity rechargemvactivity)
	{
		this.activity = rechargemvactivity;
	}
 
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		activity.finish();
	}
}
