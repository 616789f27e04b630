/*
 * Handles watcher broadcasts that carry extras, dispatching on their "action" string. It can close
 * the card, open it left aligned at half the card width and half the screen height, stop the
 * service, retry the license check, or cancel the rate dialog. Any other action is ignored.
 */
package com.brasadex.android.edge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasadex.android.edge.pro.R;

class WatcherMessageReceiver extends BroadcastReceiver {

    final EdgeService service;

    WatcherMessageReceiver(EdgeService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The extras check comes before any read of the "action" extra.
        if (intent.getAction().equals("com.brasadex.android.edge.message.MESSAGE_FROM_WATCHER") &&
                intent.getExtras() != null) {

            if (intent.getStringExtra("action").equals("com.brasadex.android.edge.action.CLOSE_CARD")) {

                service.hidePanel();

            } else if (intent.getStringExtra("action").equals("com.brasadex.android.edge.action.OPEN_CARD")) {

                service.leftAligned = true;
                service.showPanel(service.getCardWidth() / 2, service.screenHeight / 2);

            } else if (intent.getStringExtra("action").equals("com.brasadex.android.edge.action.CLOSE_SERVICE")) {

                service.stopSelf();

            } else if (intent.getStringExtra("action").equals("com.brasadex.android.edge.action.RETRY_CHECK_LICENSE")) {

                service.checkLicense();

            } else if (intent.getStringExtra("action").equals("com.brasadex.android.edge.action.CANCEL_RATE_DIALOG")) {

                // A counter of -1 is kept both in the static field and in preferences, so the
                // cancelled state persists across restarts.
                EdgeService.rateDialogCounter = -1;

                EdgeService.prefs.edit()
                    .putInt(service.getString(R.string.pref_rate_dialog_counter), EdgeService.rateDialogCounter)
                    .apply();
            }
        }
    }

}
