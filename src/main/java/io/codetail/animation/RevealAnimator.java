package io.codetail.animation;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.nineoldandroids.animation.Animator;

/**
 * A layout that draws the circular reveal of one child below API 21: the child is clipped to a
 * circle around the centre, with the radius that the compat animator moves.
 */
public interface RevealAnimator {

    void setTarget(View target);

    /**
     * Sets the centre of the circle, in the target's coordinates.
     */
    void setCenter(int centerX, int centerY);

    void setRevealRadius(float radius);

    float getRevealRadius();

    /**
     * Ends the reveal: the target is drawn whole again and the viewport redrawn.
     */
    class RevealFinishedGingerbread implements Animator.AnimatorListener {

        final RevealAnimator layout;
        final Rect viewport;

        RevealFinishedGingerbread(RevealAnimator layout, Rect viewport) {
            this.layout = layout;
            this.viewport = viewport;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            layout.setTarget(null);
            ((View) layout).invalidate(viewport);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            onAnimationEnd(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * API 14 to 16: clipping to a path needs a software layer while the reveal runs.
     */
    class RevealFinishedIceCreamSandwich extends RevealFinishedGingerbread {

        int layerType;

        RevealFinishedIceCreamSandwich(RevealAnimator layout, Rect viewport) {
            super(layout, viewport);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            layerType = ((View) layout).getLayerType();
            ((View) layout).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ((View) layout).setLayerType(layerType, null);
            super.onAnimationEnd(animation);
        }
    }

    /**
     * API 17 and up: as RevealFinishedIceCreamSandwich, but a hardware layer where the framework
     * clips paths itself (API 18).
     */
    class RevealFinishedJellyBeanMr2 extends RevealFinishedIceCreamSandwich {

        RevealFinishedJellyBeanMr2(RevealAnimator layout, Rect viewport) {
            super(layout, viewport);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            layerType = ((View) layout).getLayerType();
            ((View) layout).setLayerType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
