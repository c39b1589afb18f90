/*
 * Contract for animations that expose their AnimatorSet for combining, have setters that return
 * the Animation for chaining, and can start themselves with animate().
 */
package tomato.temperature.animation;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;

public interface Combinable {

    public AnimatorSet getAnimatorSet();

    public long getDuration();
    public Animation setDuration(long duration);

    public Animation setInterpolator(TimeInterpolator interpolator);
    public Animation setListener(AnimationListener listener);

    public void animate();

}
