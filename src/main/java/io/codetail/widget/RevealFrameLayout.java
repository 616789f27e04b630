/*
 * Holds the reveal state that ViewAnimationUtils sets: a target child, a centre in that child's
 * coordinates and a radius that the animator drives through setRevealRadius. Each radius change
 * redraws, and drawChild clips only the target to the circle, so other children draw normally and
 * a null target leaves every child unclipped.
 */
package io.codetail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import io.codetail.animation.RevealAnimator;

/**
 * A FrameLayout that clips its reveal target to a circle while the reveal radius animates.
 */
public class RevealFrameLayout extends FrameLayout implements RevealAnimator {

    private final Path path = new Path();
    private View target;
    private int centerX, centerY;
    private float radius;

    public RevealFrameLayout(Context context) {
        super(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTarget(View target) {
        this.target = target;
    }

    @Override
    public void setCenter(int centerX, int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void setRevealRadius(float radius) {
        this.radius = radius;
        if (target != null) {
            target.invalidate();
        }
        invalidate();
    }

    @Override
    public float getRevealRadius() {
        return radius;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != target) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int state = canvas.save();
        path.reset();
        // The child's left and top turn the centre from child into layout coordinates: a child at
        // left 40 with centre x 0 gets a circle centred at x 40.
        path.addCircle(child.getLeft() + centerX, child.getTop() + centerY, radius, Path.Direction.CW);
        canvas.clipPath(path);
        boolean invalidated = super.drawChild(canvas, child, drawingTime);
        // Restoring the saved state drops the clip, so children drawn after the target are not cut
        // to the circle.
        canvas.restoreToCount(state);
        return invalidated;
    }
}
