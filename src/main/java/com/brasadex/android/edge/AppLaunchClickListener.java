package com.brasadex.android.edge;

import android.content.Intent;
import android.view.View;

/**
 * Launches the app tagged on a recent apps icon.
 */
class AppLaunchClickListener implements View.OnClickListener {

    final EdgeService service;
    final View view;

    AppLaunchClickListener(EdgeService service, View view) {
        this.service = service;
        this.view = view;
    }

    @Override
    public void onClick(View v) {

        service.hidePanel();

        launch(service, view);
    }

    /**
     * Starts the launcher activity of the tagged AppEntry; a tagged ContactEntry shows its
     * QuickContact card. An app that is no longer installed does nothing.
     */
    static void launch(EdgeService service, View view) {
        Object tag = view.getTag();
        if (tag instanceof ContactEntry) {
            ContactEntry contact = (ContactEntry) tag;
            contact.showQuickContact(service, contact.displayName, view);
        } else if (tag instanceof AppEntry) {
            Intent intent = service.getPackageManager()
                    .getLaunchIntentForPackage(((AppEntry) tag).packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent, service.animationOptions.toBundle());
            }
        }
    }

}
