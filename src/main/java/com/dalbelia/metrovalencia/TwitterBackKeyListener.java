package com.dalbelia.metrovalencia;

import android.view.KeyEvent;
import android.view.View;

final class TwitterBackKeyListener implements View.OnKeyListener {
	final MvTwitterActivity activity;

	TwitterBackKeyListener(MvTwitterActivity mvTwitterActivity)
	{
		this.activity = mvTwitterActivity;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Key code 4 is KEYCODE_BACK. It is consumed only while the web view has history, and only
		// its key-down goes back. Otherwise default back handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && activity.webView.canGoBack())
		{
			activity.webView.goBack();
			result = true;
		}
		return result;
	}
}
