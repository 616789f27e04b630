/*
 * Dispatches clicks from the card's fixed buttons by comparing the clicked view's identity with
 * the service's button fields. Each matched branch hides the panel first. It then goes home, runs
 * a key-event shell command through runRootCommand, opens the app drawer, or sends a media key;
 * the close button only hides. A view that matches no field is ignored.
 */
package com.brasadex.android.edge;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

class ButtonActionsListener implements View.OnClickListener {

    final EdgeService service;

    ButtonActionsListener(EdgeService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {

        if (v == service.closeButton) {

            service.hidePanel();

        } else if (v == service.homeButton) {

            service.hidePanel();

            QuickSettingsActions.goHome(EdgeService.appContext);

        } else if (v == service.backButton) {

            service.hidePanel();

            QuickSettingsActions.runRootCommand("input keyevent 4\n");

        } else if (v == service.powerButton) {

            service.hidePanel();

            QuickSettingsActions.runRootCommand("input keyevent 26\n");

        } else if (v == service.appDrawerButton) {

            service.hidePanel();

            Intent intent = new Intent(EdgeService.appContext, DrawerActivity.class);
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK. The
            // service's animation options go in as the launch bundle.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent, service.animationOptions.toBundle());

        } else if (v == service.mediaPrevButton) {

            service.hidePanel();

            QuickSettingsActions.sendMediaKey(EdgeService.appContext, KeyEvent.KEYCODE_MEDIA_PREVIOUS);

        } else if (v == service.mediaPlayButton) {

            service.hidePanel();

            QuickSettingsActions.sendMediaKey(EdgeService.appContext, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);

        } else if (v == service.mediaNextButton) {

            service.hidePanel();

            QuickSettingsActions.sendMediaKey(EdgeService.appContext, KeyEvent.KEYCODE_MEDIA_NEXT);

        }

    }

}
