package tomato.temperature.animation;

import android.view.View;

/**
 * Base of the view animations: the view they act on.
 */
public class Animation {
    protected View view;
}
