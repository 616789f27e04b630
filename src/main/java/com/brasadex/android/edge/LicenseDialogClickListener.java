package com.brasadex.android.edge;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Buttons of the licence dialog. Positive retries the check (retry 1) or opens the pro edition's
 * store page; negative closes the service. Either ends the activity.
 */
class LicenseDialogClickListener implements DialogInterface.OnClickListener {

	final EdgeWatcherActivity activity;
	final int retry;

	LicenseDialogClickListener(EdgeWatcherActivity activity, int retry) {
		this.activity = activity;
		this.retry = retry;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (retry == 1) {
				// The service stopped itself after the failed check, so it is started again.
				activity.startService(new Intent(activity, EdgeService.class));
				Intent intent = new Intent("com.brasadex.android.edge.message.MESSAGE_FROM_WATCHER");
				intent.putExtra("action", "com.brasadex.android.edge.action.RETRY_CHECK_LICENSE");
				activity.sendBroadcast(intent);
			} else {
				new GetProClickListener(activity).onClick(dialog, which);
			}
		} else {
			activity.sendCloseServiceMessage();
		}
		activity.finish();
	}
}
