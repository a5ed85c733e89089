/*
 * Stops any outstanding MetroApi requests when the Twitter screen's dialog is cancelled. The
 * stored activity is not used by this handler.
 */
package com.dalbelia.metrovalencia;

import android.content.DialogInterface;

import com.dalbelia.metrovalencia.card.MetroApi;

final class TwitterCancelListener implements DialogInterface.OnCancelListener {
	final MvTwitterActivity activity;
	
	TwitterCancelListener(MvTwitterActivity twitteractivity)
	{
		this.activity = twitteractivity;
	}
 
	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		MetroApi.cancelRequests();
	}
}
