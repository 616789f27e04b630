package com.brasadex.android.edge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Rebuilds the cached package set when an app is installed, replaced or removed.
 */
class PackageChangeReceiver extends BroadcastReceiver {

    final EdgeService service;

    PackageChangeReceiver(EdgeService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        service.new PackageSetUpdateTask().execute();
    }

}
