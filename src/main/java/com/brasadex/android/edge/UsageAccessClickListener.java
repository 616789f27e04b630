package com.brasadex.android.edge;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * The arrow shown in place of recent apps while usage access is missing: opens the usage access
 * settings.
 */
class UsageAccessClickListener implements View.OnClickListener {

    final EdgeService service;

    UsageAccessClickListener(EdgeService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {

        service.hidePanel();

        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

}
