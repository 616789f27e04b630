package com.brasadex.android.edge;

import android.content.DialogInterface;

/**
 * Buttons of the rate dialog: rate opens this app's store page, later only closes, and don't ask
 * again turns the prompt off. Rating turns it off too. Each ends the activity.
 */
class RateDialogClickListener implements DialogInterface.OnClickListener {

	final EdgeWatcherActivity activity;

	RateDialogClickListener(EdgeWatcherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			QuickSettingsActions.openStorePage(activity, activity.getPackageName());
			activity.sendCancelRateMessage();
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			activity.sendCancelRateMessage();
		}
		activity.finish();
	}
}
