/*
 * Shows a screen of preset place categories plus a free-text box, and turns whichever one is
 * tapped into a map search. onCreate binds every category tile and the go icon to one shared
 * listener. That listener picks a query from the tapped view's id, wraps it in a geo: URI and
 * hands it to Google Maps, showing a toast if that app is absent. The back icon just closes the
 * screen.
 */
package tomato.temperature;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import tomato.temperature.sharedpref.TemperaturePreference;

public class NMapViewerSearchActivity extends AppCompatActivity {

	private String TAG = "NMapViewerSearchActivity";

	RelativeLayout nmapEmergencyRelativeLayout;
	RelativeLayout nmapPediatricsRelativeLayout;
	RelativeLayout nmapInternalMedicineRelativeLayout;
	RelativeLayout nmapUniversityHospitalRelativeLayout;
    RelativeLayout nmapOtolaryngologyRelativeLayout;
	RelativeLayout nmapHealthCenterRelativeLayout;
	RelativeLayout nmapPharmacyRelativeLayout;

	private EditText searchEdit;

	private ImageView searchGo;

	ImageView backBtnImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the status bar so the layout set next fills the whole screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_nmapview_search);
		// A stored screen position of 1 turns the screen upside down in portrait; any other value
		// leaves the orientation the manifest or system gives.
		if (TemperaturePreference.get().get_SCREEN_POSITION() == 1 )
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);


		nmapEmergencyRelativeLayout = (RelativeLayout) findViewById(R.id.nmap_emergency_relative_layout);
		nmapPediatricsRelativeLayout = (RelativeLayout) findViewById(R.id.nmap_pediatrics_relative_layout);
		nmapInternalMedicineRelativeLayout = (RelativeLayout) findViewById(R.id.nmap_internal_medicine_relative_layout);
		nmapUniversityHospitalRelativeLayout = (RelativeLayout) findViewById(R.id.nmap_university_hospital_relative_layout);
        nmapOtolaryngologyRelativeLayout = (RelativeLayout) findViewById(R.id.nmap_otolaryngology_relative_layout);
		nmapHealthCenterRelativeLayout = (RelativeLayout) findViewById(R.id.nmap_health_center_relative_layout);
		nmapPharmacyRelativeLayout = (RelativeLayout) findViewById(R.id.nmap_pharmacy_relative_layout);

		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setSelection(searchEdit.length()); //입력 포지션을 텍스트의 마지막에 위치하게
		searchGo = (ImageView) findViewById(R.id.search_go);

		// All category tiles and the go icon share one listener, which tells them apart by view
		// id.
		nmapEmergencyRelativeLayout.setOnClickListener(onClickListener);
		nmapPediatricsRelativeLayout.setOnClickListener(onClickListener);
		nmapInternalMedicineRelativeLayout.setOnClickListener(onClickListener);
		nmapUniversityHospitalRelativeLayout.setOnClickListener(onClickListener);
        nmapOtolaryngologyRelativeLayout.setOnClickListener(onClickListener);
		nmapHealthCenterRelativeLayout.setOnClickListener(onClickListener);
		nmapPharmacyRelativeLayout.setOnClickListener(onClickListener);
		searchGo.setOnClickListener(onClickListener);

		backBtnImageView = (ImageView) findViewById(R.id.main_menu_btn_image_view);

		backBtnImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Maps a tapped view id to a search term and launches the map search; the category names come
	 * from string resources, so they follow the app's language.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Stays empty if this listener is attached to a view whose id matches no case below.
			String searchString = "";

			switch (v.getId()) {

			case R.id.nmap_emergency_relative_layout:
				searchString = getString(R.string.emergency);
				break;

			case R.id.nmap_pediatrics_relative_layout:
				searchString = getString(R.string.pediatrics);
				break;

			case R.id.nmap_internal_medicine_relative_layout:
				searchString = getString(R.string.internal_medicine);
				break;

			case R.id.nmap_university_hospital_relative_layout:
				searchString = getString(R.string.university_hospital);
				break;

            case R.id.nmap_otolaryngology_relative_layout:
                searchString = getString(R.string.otolaryngology);
			    break;

			case R.id.nmap_health_center_relative_layout:
				searchString = getString(R.string.public_health_center);
				break;

			case R.id.nmap_pharmacy_relative_layout:
				searchString = getString(R.string.pharmacy);
				break;

			case R.id.search_go:
				// Read at tap time, so whatever the user has typed so far is searched, with no
				// trimming.
				searchString = searchEdit.getText().toString();
				break;

			}

			// Uri.encode percent-escapes spaces, non-ASCII letters and reserved characters so the
			// term cannot break the query; the 0,0 centre lets the map app search around its own
			// location.
			Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(searchString));
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			// Pinning the package sends the intent only to Google Maps, so no app chooser appears
			// and other map apps are never offered. Without it the user is told so.
			mapIntent.setPackage("com.google.android.apps.maps");
			// startActivity throws ActivityNotFoundException when no installed app matches the
			// pinned package, and catching it here keeps the screen from crashing.
			try {
				startActivity(mapIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), R.string.map_app_missing, Toast.LENGTH_SHORT).show();
			}

		}
	} ;

	/**
	 * Returns true without inflating anything, so the activity adds no menu items of its own.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * No item is handled here; every selection goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}
}
