/*
 * Key listener that returns false for every key, so no key event is consumed and default handling
 * continues.
 */
package com.brasadex.android.edge;

import android.view.KeyEvent;
import android.view.View;

class NoOpKeyListener implements View.OnKeyListener {

    final EdgeService service;

    NoOpKeyListener(EdgeService service) {
        this.service = service;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

}
