package io.codetail.a;

import android.graphics.Rect;
import android.view.View;

/**
 * A layout that draws the circular reveal of one child below API 21: the child is clipped to a
 * circle around the centre, with the radius that the compat animator moves.
 */
public interface a {

    void setTarget(View target);

    /**
     * Sets the centre of the circle, in the target's coordinates.
     */
    void a(int centerX, int centerY);

    void setRevealRadius(float radius);

    float getRevealRadius();

    /**
     * Ends the reveal: the target is drawn whole again and the viewport redrawn.
     */
    class a_2 implements com.a.a.a.a_2 {

        final a layout;
        final Rect viewport;

        a_2(a layout, Rect viewport) {
            this.layout = layout;
            this.viewport = viewport;
        }

        @Override
        public void a(com.a.a.a animation) {
        }

        @Override
        public void b(com.a.a.a animation) {
            layout.setTarget(null);
            ((View) layout).invalidate(viewport);
        }

        @Override
        public void c(com.a.a.a animation) {
            b(animation);
        }
    }

    /**
     * API 14 to 16: clipping to a path needs a software layer while the reveal runs.
     */
    class b extends a_2 {

        int layerType;

        b(a layout, Rect viewport) {
            super(layout, viewport);
        }

        @Override
        public void a(com.a.a.a animation) {
            layerType = ((View) layout).getLayerType();
            ((View) layout).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        public void b(com.a.a.a animation) {
            ((View) layout).setLayerType(layerType, null);
            super.b(animation);
        }
    }

    /**
     * API 17 and up: as b, but a hardware layer where the framework clips paths itself (API 18).
     */
    class c extends b {

        c(a layout, Rect viewport) {
            super(layout, viewport);
        }

        @Override
        public void a(com.a.a.a animation) {
            layerType = ((View) layout).getLayerType();
            ((View) layout).setLayerType(android.os.Build.VERSION.SDK_INT >= 18
                    ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
