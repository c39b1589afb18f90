package tomato.temperature;

import android.support.v4.app.Fragment;

/**
 * Base of the pages shown in MainActivity's view pager.
 */
public class TemperatureBaseFragment extends Fragment {
}
