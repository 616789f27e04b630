package io.codetail.a;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

/**
 * android.animation.Animator needs API 11 or later.
 */
@TargetApi(11)
final class c extends b {

    Animator a;

    c(Animator animator) {
        this.a = animator;
    }

    @Override
    public boolean a() {
        // True marks this wrapper around the framework Animator; d returns false.
        return true;
    }

    @Override
    public Object b() {
        // Returns the wrapped Animator; callers must cast it themselves.
        return a;
    }

    @Override
    public void c() {
        a.start();
    }

    @Override
    public void a(int duration) {
        a.setDuration(duration);
    }

    @Override
    public void a(Interpolator interpolator) {
        a.setInterpolator(interpolator);
    }
}
