/*
 * Runs a full-screen, swipeable tutorial whose page count and layout depend on the device
 * language: five pages for Russian and six otherwise. A row of dot images marks the current page.
 * A checkbox appears only on the last page and writes the tutorial-disable preference that the
 * splash screen reads. A recreated instance does not rebuild itself; it sends the user back to the
 * splash screen.
 */
package tomato.temperature.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tomato.temperature.R;
import tomato.temperature.sharedpref.TemperaturePreference;
import tomato.temperature.temperature.SplashScreen;

/**
 * Tutorial Activity
 */

public class TutorialActivity extends AppCompatActivity {

    /**
     * Page counts. The final-page index used in getItem (count - 1) and the checkbox thresholds in
     * setTutorialUI (index > count - 2) must stay in step with these.
     */
    private static final int TUTORIAL_VIEWPAGER_CNT = 6;
    private static final int TUTORIAL_VIEWPAGER_CNT_RU = 5;

    /**
     * Holds whichever fragment getItem created last; each call overwrites it.
     */
    private Fragment mFragment;

    private ViewPager mViewPager;
    private TutorialAdapter mTutorialAdapter;
    /**
     * Maps page position to the fragment getItem created for it; the adapter constructor replaces
     * it with a new empty map.
     */
    private Map<Integer, Fragment> mTutorialFragmentMap;

    /**
     * One dot per page, sized in onCreate from the same language check that getCount uses.
     */
    private ImageView[] mImageButtons;

    private LinearLayout mCheckboxLayout;
    private CheckBox tutorialDisableCheck;

    /**
     * Stores 1 when checked and 0 when unchecked; SplashScreen treats any value above 0 as
     * tutorial disabled.
     */
    private CheckBox.OnCheckedChangeListener mTutorialCheckListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked) {
                TemperaturePreference.get().setTutorialDisable(1);
            }else {
                TemperaturePreference.get().setTutorialDisable(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A non-null state means the activity is being recreated, so it restarts from the splash
        // screen, which chooses the next screen again.
        if(savedInstanceState != null){
            Intent intent = new Intent(this, SplashScreen.class);
            startActivity(intent);
            finish();
            return;
        }

        if ( Locale.getDefault().getLanguage().equals("ru") ) {
            setContentView(R.layout.activity_tutorial_ru);
            mImageButtons = new ImageView[TUTORIAL_VIEWPAGER_CNT_RU];
        }else {
            setContentView(R.layout.activity_tutorial);
            mImageButtons = new ImageView[TUTORIAL_VIEWPAGER_CNT];
        }

        // This relies on the dot view ids being consecutive integers that start at Imageindex1,
        // because the loop increments the id for each page.
        int startBtn = R.id.Imageindex1;
        for (int i = 0; i < mImageButtons.length; i++) {
            mImageButtons[i] = (ImageView) findViewById(startBtn++);
        }

        mCheckboxLayout = (LinearLayout) findViewById(R.id.check_layout);

        tutorialDisableCheck = (CheckBox)findViewById(R.id.tutorial_disable_check);

        // Sets the checkbox from the stored preference before the listener is attached.
        if(TemperaturePreference.get().getTutorialDisable() > 0) {
            tutorialDisableCheck.setChecked(true);
        } else {
            tutorialDisableCheck.setChecked(false);
        }
        // Attaching the listener only now keeps the initial setChecked call from writing the
        // preference back.
        tutorialDisableCheck.setOnCheckedChangeListener(mTutorialCheckListener);

        mViewPager = (ViewPager) findViewById(R.id.tutorial_pager);

        mTutorialAdapter = new TutorialAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mTutorialAdapter);
        // With a limit of 5, all other pages (at most five) stay within range of the current one,
        // so every page fragment stays alive once it has been created.
        mViewPager.setOffscreenPageLimit(5);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTutorialUI();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // onPageSelected does not fire for the starting page, so the dots and checkbox are set
        // here for page 0.
        setTutorialUI();
    }

    /**
     * Marks the current dot and shows the checkbox only on the last page: index 4 of 0..4 for
     * Russian, index 5 of 0..5 otherwise.
     */
    private void setTutorialUI() {
        final int index = mViewPager.getCurrentItem();

        indicatorCircle(index);
        if ( Locale.getDefault().getLanguage().equals("ru") ) {
            if ( index > 3 ) {
                mCheckboxLayout.setVisibility(View.VISIBLE);
            }else {
                mCheckboxLayout.setVisibility(View.GONE);
            }
        }else {
            if ( index > 4 ) {
                mCheckboxLayout.setVisibility(View.VISIBLE);
            }else {
                mCheckboxLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns on the dot at index and turns off the rest; an index outside the array leaves all dots
     * off.
     */
    private void indicatorCircle(int index) {
        if( mImageButtons != null && mImageButtons.length > 0) {
            for( int i=0; i<mImageButtons.length; i++) {
                if( i == index) {
                    mImageButtons[i].setImageResource(R.drawable.dot_on);
                }else {
                    mImageButtons[i].setImageResource(R.drawable.dot_off);
                }
            }
        }
    }

    /**
     * Supplies a final-page fragment at the last position and a regular tutorial fragment
     * elsewhere, passing each its position under the key "position".
     */
    private class TutorialAdapter extends FragmentPagerAdapter {
        public TutorialAdapter(FragmentManager fm) {
            super(fm);
            mTutorialFragmentMap = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            if ( Locale.getDefault().getLanguage().equals("ru") ) {
                if ( position == 4){
                    mFragment = new TutorialFinalFragment();
                }else {
                    mFragment = new TutorialFragment();
                }
            } else {
                if ( position == 5){
                    mFragment = new TutorialFinalFragment();
                }else {
                    mFragment = new TutorialFragment();
                }
            }

            Bundle bundle = new Bundle();
            bundle.putInt("position", position);

            mFragment.setArguments(bundle);

            // A later call for the same position replaces the earlier entry.
            mTutorialFragmentMap.put(position, mFragment);

            return mFragment;
        }

        @Override
        public int getCount() {
            // The language is read again on each call, so the count matches the dot array only
            // while the language is the same as it was in onCreate.
            if ( Locale.getDefault().getLanguage().equals("ru") ) {
                return TUTORIAL_VIEWPAGER_CNT_RU;
            } else {
                return TUTORIAL_VIEWPAGER_CNT;
            }
        }
    }

}
