package io.codetail.a;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.a.a.g;

public class e {

    /**
     * Native circular reveal through ViewAnimationUtils exists only from API 21.
     */
    private static final boolean a = Build.VERSION.SDK_INT >= 21;

    @TargetApi(21)
    public static b a(View view, int sourceX,int sourceY,float minRadius, float maxRadius){
        b animation;

        // Native circular reveal where available, otherwise animate the parent layout's reveal radius
        if(a){
            // The native path works whatever the view's parent is.
            animation = new c(
                    ViewAnimationUtils.createCircularReveal(view,sourceX,sourceY,minRadius,maxRadius));

        }else{
            // Below API 21 the reveal is drawn by the parent, so the parent must be an
            // io.codetail.a.a.
            if (!(view.getParent() instanceof io.codetail.a.a)) {
                throw new IllegalArgumentException("View must be inside RevealFrameLayout or RevealLinearLayout.");
            }

            io.codetail.a.a revealLayout = (io.codetail.a.a) view.getParent();
            // Target and centre are set on the parent before the animator starts, so its first
            // frame uses them.
            revealLayout.setTarget(view);
            revealLayout.a(sourceX,sourceY);

            Rect layoutRect = new Rect();
            // The hit rect is in the parent's coordinates; it bounds the area the listener works
            // on.
            view.getHitRect(layoutRect);

            // Animates the parent's revealRadius from minRadius to maxRadius.
            g animator = g.a(revealLayout, "revealRadius", new float[]{minRadius,maxRadius});
            animator.a(a(revealLayout,layoutRect));

            animation = new d(animator);
        }

        return animation;

    }


    static com.a.a.a.a_2 a(io.codetail.a.a revealLayout, Rect viewport) {
        com.a.a.a.a_2 result = null;

        // API 17 and up, 14 to 16, and below 14 each get their own listener.
        if (Build.VERSION.SDK_INT >= 17) {
            result = new io.codetail.a.a.c(revealLayout, viewport);
        } else if (Build.VERSION.SDK_INT >= 14) {
            result = new io.codetail.a.a.b(revealLayout, viewport);
        } else {
            result = new io.codetail.a.a.a_2(revealLayout, viewport);
        }

        return result;
    }

    /**
     * All three callbacks are empty, so this listener does nothing on its own.
     */
    public static class a implements com.a.a.a.a_2 {

        @Override
        public void a(com.a.a.a animation) {

        }

        @Override
        public void b(com.a.a.a animation) {

        }

        @Override
        public void c(com.a.a.a animation) {

        }
    }

}
