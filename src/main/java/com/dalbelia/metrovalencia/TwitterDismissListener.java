/*
 * Stops any outstanding MetroApi requests whenever the Twitter screen's dialog is dismissed. The
 * stored activity is not used by this handler.
 */
package com.dalbelia.metrovalencia;

import android.content.DialogInterface;

import com.dalbelia.metrovalencia.card.MetroApi;

final class TwitterDismissListener implements DialogInterface.OnDismissListener {
	final MvTwitterActivity activity;
	
	TwitterDismissListener(MvTwitterActivity twitteractivity)
	{
		this.activity = twitteractivity;
	}
 
	@Override
	public final void onDismiss(DialogInterface dialogInterface)
	{
		MetroApi.cancelRequests();
	}
}
