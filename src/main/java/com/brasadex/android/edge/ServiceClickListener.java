/*
 * Tile click handler: it hides the panel first, then hands the clicked view and the application
 * context to handleTileClick.
 */
package com.brasadex.android.edge;

import android.view.View;

class ServiceClickListener implements View.OnClickListener {

    final EdgeService service;

    ServiceClickListener(EdgeService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {

        service.hidePanel();

        QuickSettingsActions.handleTileClick(v, EdgeService.appContext);

    }

}
