/*
 * Last tutorial page. Its start button opens MainActivity and then finishes the hosting activity,
 * so Back from the main screen cannot return to the tutorial.
 */
package tomato.temperature.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tomato.temperature.MainActivity;
import tomato.temperature.R;

/**
 * Last tutorial page: its button opens the main screen and ends the tutorial.
 */
public class TutorialFinalFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here because the fragment manager adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.tutorial_final_fragment_layout, container, false);
        rootView.findViewById(R.id.tutorial_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            }
        });
        return rootView;
    }
}
