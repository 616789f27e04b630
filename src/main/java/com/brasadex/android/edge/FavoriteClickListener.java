package com.brasadex.android.edge;

import android.view.View;

/**
 * Opens the favorite tagged on its icon: launches an app or shows a contact's QuickContact card.
 */
class FavoriteClickListener implements View.OnClickListener {

    final EdgeService service;
    final View view;

    FavoriteClickListener(EdgeService service, View view) {
        this.service = service;
        this.view = view;
    }

    @Override
    public void onClick(View v) {

        service.hidePanel();

        AppLaunchClickListener.launch(service, view);
    }

}
