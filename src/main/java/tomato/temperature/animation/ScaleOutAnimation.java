/*
 * Builds a short scale-down of a view. Both axes animate together to scaleValue. When the set
 * ends, the view's scale is put back to the value captured when the set was built, and then the
 * optional listener is told. The defaults are a 50 ms duration and a 0.95 scale. Each setter
 * returns this so calls can be chained.
 */
package tomato.temperature.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ScaleOutAnimation extends Animation implements Combinable {

    TimeInterpolator interpolator;
    long duration;
    float scaleValue;
    AnimationListener listener;

    public ScaleOutAnimation(View view) {
        this.view = view;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = 50;
        scaleValue = 0.95f;
        listener = null;
    }

    /**
     * time is used as the duration in milliseconds, and scale is the target on both axes.
     */
    public ScaleOutAnimation(View view, int time, float scale) {
        this.view = view;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = time;
        scaleValue = scale;
        listener = null;
    }

    /**
     * Builds a new set on every call, so changes made through the setters apply to the next run.
     */
    public void animate() {
        this.getAnimatorSet().start();
    }

    public AnimatorSet getAnimatorSet() {
        // Captured when the set is built, not when it starts. With a view at 1.0 it shrinks to
        // 0.95 and then snaps back to 1.0 at the end.
        final float originalScaleX = view.getScaleX();
        final float originalScaleY = view.getScaleY();
        AnimatorSet scaleSet = new AnimatorSet();

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, scaleValue);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, scaleValue);

        scaleSet.playTogether(scaleX, scaleY);

        scaleSet.setInterpolator(interpolator);
        scaleSet.setDuration(duration);

        scaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setScaleX(originalScaleX);
                view.setScaleY(originalScaleY);

                // The listener is read at end time, so one set after animate() still gets
                // notified.
                if (getListener() != null) {
                    getListener().onAnimationEnd(ScaleOutAnimation.this);
                }
            }
        });

        return scaleSet;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public ScaleOutAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public ScaleOutAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationListener getListener() {
        return listener;
    }

    public ScaleOutAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
