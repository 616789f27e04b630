package com.brasadex.android.edge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ends EdgeWatcherActivity on CLOSE_WATCHER, which EdgeService sends whenever it hides the panel.
 */
class CloseWatcherReceiver extends BroadcastReceiver {

	final EdgeWatcherActivity activity;

	CloseWatcherReceiver(EdgeWatcherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
