/*
 * Click handler that takes the service out of edit mode whenever its view is clicked.
 */
package com.brasadex.android.edge;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final EdgeService service;

    ActionClickListener(EdgeService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {

        service.exitEditMode();

    }

}
