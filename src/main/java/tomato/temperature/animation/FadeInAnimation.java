/*
 * The setters store the interpolator, duration and listener and return this for chaining;
 * getAnimatorSet reads them when it builds the set, so they must be set first. Animate just builds
 * and starts that set, and the listener, if any, gets this animation when the fade ends.
 */
package tomato.temperature.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Makes a view visible and fades it in from transparent. By default it runs 500 ms.
 */
public class FadeInAnimation extends Animation implements Combinable {

    TimeInterpolator interpolator;
    long duration;
    AnimationListener listener;

    public FadeInAnimation(View view) {
        this.view = view;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = 500;
        listener = null;
    }

    public void animate() {
        getAnimatorSet().start();
    }

    public AnimatorSet getAnimatorSet() {
        // Alpha goes to 0 before the view is made visible, so it never flashes at full opacity
        // before the fade starts.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        AnimatorSet fadeSet = new AnimatorSet();
        // With only an end value, the animator runs from the current alpha, just set to 0, up to
        // 1.
        fadeSet.play(ObjectAnimator.ofFloat(view, View.ALPHA, 1f));
        fadeSet.setInterpolator(interpolator);
        fadeSet.setDuration(duration);
        fadeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener field is read when the fade ends, so a listener set after the set
                // was built is still called.
                if (listener != null) {
                    listener.onAnimationEnd(FadeInAnimation.this);
                }
            }
        });
        return fadeSet;
    }

    public FadeInAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public FadeInAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public FadeInAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
