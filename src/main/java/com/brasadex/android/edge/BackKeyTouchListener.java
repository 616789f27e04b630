/*
 * Hides the card panel when a touch lands outside the window (ACTION_OUTSIDE). It returns false
 * for every event, so touches are never consumed.
 */
package com.brasadex.android.edge;

import android.view.MotionEvent;
import android.view.View;

class BackKeyTouchListener implements View.OnTouchListener {

    final EdgeService service;

    BackKeyTouchListener(EdgeService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
                service.hidePanel();
                break;
            default:
                break;
        }

        return false;
    }

}
