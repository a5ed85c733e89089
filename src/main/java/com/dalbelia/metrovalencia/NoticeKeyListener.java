/*
 * Lets the back key abort a NoticeActivity background task. On back it cancels the task, dismisses
 * the activity's progress dialog and consumes the key. Every other key is left unhandled for
 * default processing.
 */
package com.dalbelia.metrovalencia;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class NoticeKeyListener implements DialogInterface.OnKeyListener {
	
	final NoticeActivity noticeActivity;
	final NoticeActivity.NoticeTask task;

	NoticeKeyListener(NoticeActivity noticeactivity, NoticeActivity.NoticeTask noticetask)
	{
		this.noticeActivity = noticeactivity;
		this.task = noticetask;
	}

	@Override
	public final boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent keyevent)
	{
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			task.cancel(true);
			noticeActivity.progressDialog.dismiss();
			result = true;
		}
		return result;
	}
}
