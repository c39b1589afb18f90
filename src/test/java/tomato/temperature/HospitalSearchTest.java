/*
 * Checks that the search screen's pediatrics and pharmacy tiles and its search box each start an
 * ACTION_VIEW map search. The typed or tile text follows "geo:0,0?q=", aimed at the Google Maps
 * package, and a toast appears when no app can take the intent.
 */
package tomato.temperature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HospitalSearchTest extends AppTest {

    @Test
    public void tilesAndSearchBoxOpenAMapSearch() {
        NMapViewerSearchActivity search = start(NMapViewerSearchActivity.class);
        search.findViewById(R.id.nmap_pediatrics_relative_layout).performClick();
        // Takes the next intent the activity started, so each press is checked on its own.
        Intent map = nextStarted(search);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:0,0?q=" + search.getString(R.string.pediatrics), map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());

        search.findViewById(R.id.nmap_pharmacy_relative_layout).performClick();
        assertEquals("geo:0,0?q=" + search.getString(R.string.pharmacy), nextStarted(search).getDataString());

        ((EditText) search.findViewById(R.id.search_edit)).setText("dentist");
        search.findViewById(R.id.search_go).performClick();
        assertEquals("geo:0,0?q=dentist", nextStarted(search).getDataString());

        // without the map app the user is told so
        shadowOf(app).checkActivities(true);
        search.findViewById(R.id.search_go).performClick();
        assertEquals(search.getString(R.string.map_app_missing), ShadowToast.getTextOfLatestToast());
    }
}
