/*
 * Builds a circular reveal for a view and returns it behind SupportAnimator. From API 21 it wraps
 * the framework reveal. Below that, it points the parent RevealAnimator at the view and the
 * centre, then animates the parent's revealRadius property with the compat ObjectAnimator. It also
 * attaches a listener, chosen by API level, that restores the parent's drawing when the animation
 * ends or is cancelled.
 */
package io.codetail.animation;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class ViewAnimationUtils {

    /**
     * Read once at class load; it decides the branch of every createCircularReveal call.
     */
    private static final boolean LOLLIPOP_PLUS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    @TargetApi(21)
    public static SupportAnimator createCircularReveal(View view, int sourceX,int sourceY,float minRadius, float maxRadius){
        SupportAnimator animation;

        // Native circular reveal where available, otherwise animate the parent layout's reveal radius
        if(LOLLIPOP_PLUS){
            animation = new SupportAnimatorLollipop(
                    android.view.ViewAnimationUtils.createCircularReveal(view,sourceX,sourceY,minRadius,maxRadius));

        }else{
            // Below API 21 the reveal is drawn by the parent, so the parent must be a
            // RevealAnimator.
            if (!(view.getParent() instanceof RevealAnimator)) {
                throw new IllegalArgumentException("View must be inside RevealFrameLayout or RevealLinearLayout.");
            }

            RevealAnimator revealLayout = (RevealAnimator) view.getParent();
            // Target and centre must be set before the animator runs, since the parent clips to
            // them as the radius changes.
            revealLayout.setTarget(view);
            revealLayout.setCenter(sourceX,sourceY);

            Rect layoutRect = new Rect();
            // The view's hit rect, in the parent's coordinates, is the area redrawn when the
            // reveal finishes.
            view.getHitRect(layoutRect);

            // The property name makes ObjectAnimator call setRevealRadius on the layout each
            // frame, moving from minRadius to maxRadius.
            ObjectAnimator animator = ObjectAnimator.ofFloat(revealLayout, "revealRadius", minRadius, maxRadius);
            animator.addListener(getRevealFinishListener(revealLayout,layoutRect));

            animation = new SupportAnimatorPreL(animator);
        }

        return animation;

    }


    static Animator.AnimatorListener getRevealFinishListener(RevealAnimator revealLayout, Rect viewport) {
        Animator.AnimatorListener result = null;

        // API 17 and up take the MR2 listener, which itself picks a hardware layer only from API
        // 18.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            result = new RevealAnimator.RevealFinishedJellyBeanMr2(revealLayout, viewport);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            result = new RevealAnimator.RevealFinishedIceCreamSandwich(revealLayout, viewport);
        } else {
            result = new RevealAnimator.RevealFinishedGingerbread(revealLayout, viewport);
        }

        return result;
    }

    /**
     * All four callbacks are empty, so this listener does nothing on its own.
     */
    public static class SimpleAnimationListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

}
