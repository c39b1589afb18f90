/*
 * Callback that receives the Animation whose animator set has ended.
 */
package tomato.temperature.animation;

public interface AnimationListener {
    void onAnimationEnd(Animation animation);
}
