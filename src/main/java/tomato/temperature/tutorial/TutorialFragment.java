/*
 * Builds one tutorial page. It reads the page index from the "position" argument, inflates a
 * layout and fills in the title, bar image, picture and text for that index. Some pages pick a
 * picture that depends on the device language. Indices 0 to 4 match the constants below. Any other
 * index leaves the inflated views as they are.
 */
package tomato.temperature.tutorial;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import tomato.temperature.R;
import tomato.temperature.temperature.Utils;

/*
 * Tutorial fragment.
 */
public class TutorialFragment extends Fragment {
    /**
     * Page indices; they match the positions the tutorial pager passes in the arguments bundle.
     */
    public final static int BODY_TEMP = 0;

    public final static int OBJECT_TEMP = 1;

    public final static int HISTORY = 2;
    public final static int ALARM = 3;
    public final static int SEARCHING = 4;

    private View mRootView;

    private ImageView mImageView;
    private ImageView mLineImageView;

    private TextView mTitleTextView;
    private TextView mContentTextView;

    private int mPosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to page 0, the body temperature page, when no arguments were set.
        mPosition = (getArguments() != null) ? getArguments().getInt("position") : 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.tutorial_fragment_layout, container, false);

        mImageView = (ImageView) mRootView.findViewById(R.id.tutorial_image_view);
        mLineImageView = (ImageView) mRootView.findViewById(R.id.tutorial_title_line);
        mTitleTextView = (TextView) mRootView.findViewById(R.id.tutorial_title_view);
        mContentTextView = (TextView) mRootView.findViewById(R.id.tutorial_text_view);

        // This must come after the view lookups above, because onUpdateView writes to those
        // fields.
        onUpdateUI(mPosition);

        return mRootView;
    }

    /**
     * Chooses title, bar, picture and text for the page. Korean gets its own pictures, and only
     * the first page also has a Russian picture; other languages use the _en pictures. A position
     * with no matching case changes nothing.
     */
    private void onUpdateUI(int position) {
        switch (position) {
            case BODY_TEMP:
                // The first page has three picture variants: Korean, Russian and everything else.
                if ( Locale.getDefault().getLanguage().equals("ko") ) {
                    onUpdateView(getString(R.string.body_temp), R.drawable.bar_01,
                            R.drawable.tutorial_1, getString(R.string.body_script));
                }else if ( Locale.getDefault().getLanguage().equals("ru") ) {
                    onUpdateView(getString(R.string.body_temp), R.drawable.bar_01,
                            R.drawable.tutorial_1_ru, getString(R.string.body_script));
                }else {
                    onUpdateView(getString(R.string.body_temp), R.drawable.bar_01,
                            R.drawable.tutorial_1_en, getString(R.string.body_script));
                }
                break;
            case OBJECT_TEMP:
                if ( Locale.getDefault().getLanguage().equals("ko") ) {
                    onUpdateView(getString(R.string.surface_temp), R.drawable.bar_02, R.drawable.tutorial_2,
                            getString(R.string.surface_script));
                }else {
                    onUpdateView(getString(R.string.surface_temp), R.drawable.bar_02,
                            R.drawable.tutorial_2_en, getString(R.string.surface_script));
                }
                break;
            // The history page uses the same picture in every language.
            case HISTORY:
                onUpdateView(getString(R.string.History), R.drawable.bar_03, R.drawable.tutorial_3,
                        getString(R.string.history_script));
                break;
            case ALARM:
                if ( Locale.getDefault().getLanguage().equals("ko") ) {
                    onUpdateView(getString(R.string.alarm), R.drawable.bar_04, R.drawable.tutorial_4,
                            getString(R.string.alarm_script));
                }else {
                    onUpdateView(getString(R.string.alarm), R.drawable.bar_04, R.drawable.tutorial_4_en,
                            getString(R.string.alarm_script));
                }
                break;
            case SEARCHING:
                if ( Locale.getDefault().getLanguage().equals("ko") ) {
                    onUpdateView(getString(R.string.searching), R.drawable.bar_05, R.drawable.tutorial_5,
                            getString(R.string.searching_script));
                }else {
                    onUpdateView(getString(R.string.searching), R.drawable.bar_05, R.drawable.tutorial_5_en,
                            getString(R.string.searching_script));
                }
                break;
        }
    }

    /**
     * Passes Utils two-thirds of the screen size in pixels as the requested bitmap size.
     * Multiplying before dividing keeps precision in integer math: a width of 1080 gives 1080*2/3
     * = 720, and 1081 gives 2162/3 = 720 after truncation.
     */
    private void onUpdateView(String title, int barResId, int imageResId, String content) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        mImageView.setImageBitmap(Utils.decodeSampledBitmapFromResource(getResources(), imageResId, width*2/3, height*2/3));

        mTitleTextView.setText(title);
        mLineImageView.setBackgroundResource(barResId);
        mContentTextView.setText(content);
    }
}
