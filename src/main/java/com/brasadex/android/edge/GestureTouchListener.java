/*
 * Forwards touches on either edge window to the service's gesture detector, after setting
 * leftAligned from which window was touched. Any other view gets false, so its touches are not
 * consumed.
 */
package com.brasadex.android.edge;

import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {

    final EdgeService service;

    GestureTouchListener(EdgeService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {

        boolean consumed = false;

        if (v == service.leftEdgeWindow || v == service.rightEdgeWindow) {

            service.leftAligned = (v == service.leftEdgeWindow);

            consumed = service.gestureDetector.onTouchEvent(event);
        }

        return consumed;
    }

}
