/*
 * Each test starts a body round on a main screen marked connected, then hands MainActivity
 * readings directly, as the read thread would. The tests check averaging, the marks for normal,
 * high and cold values, the end on an out-of-range reading and the five-second retry.
 */
package tomato.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import tomato.temperature.Common.PTDCommon;

/** The rules of one body round, fed through MainActivity as the read thread feeds it. */
public class BodyRulesTest extends AppTest {
    private MainActivity main;

    @Before
    public void startRound() {
        // Every test begins inside a started round that has no readings yet.
        main = startMain();
        bodyRound(main);
    }

    private String shown() {
        return ((TextView) main.findViewById(R.id.object_temp)).getText().toString();
    }

    private int mark() {
        return shadowOf(((ImageView) main.findViewById(R.id.body_mark)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void middleThreeOfFiveAreAveraged() {
        // sorted 36.0 36.2 36.8 37.0 41.0: the sixth reading only closes the round
        humanReadings(main, 36.0f, 37.0f, 36.2f, 36.8f, 41.0f, 40.0f);
        // The middle three, 36.2, 36.8 and 37.0, average 36.667, which shows as 36.7 with the
        // normal mark.
        assertEquals("36.7", shown());
        assertEquals(R.drawable.mark_a, mark());
    }

    @Test
    public void highReadingGetsTheHighMark() {
        // Six readings of 38.5 show as is with the high mark.
        humanReadings(main, 38.5f, 38.5f, 38.5f, 38.5f, 38.5f, 38.5f);
        assertEquals("38.5", shown());
        assertEquals(R.drawable.mark_h, mark());
    }

    @Test
    public void coldReadingIsMarkedButNotShown() {
        // 34.0 is raised by the final step to 34.5, at or below 34.7
        humanReadings(main, 34.0f, 34.0f, 34.0f, 34.0f, 34.0f, 34.0f);
        assertEquals(R.drawable.mark_c, mark());
        // A cold result leaves the value empty and shows the body prompt again.
        assertEquals("", shown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.body_textView).getVisibility());
    }

    @Test
    public void readingOutOfRangeEndsTheRoundWithoutValue() {
        // The fifth reading, 42.5, is out of range and ends the round with no value. The readings
        // after it do not reopen the round.
        humanReadings(main, 36.0f, 36.0f, 36.0f, 36.0f, 42.5f, 36.5f, 36.5f);
        assertFalse(PTDCommon.displayTemperatureStatus);
        assertEquals("", shown());

        // the next round averages its own readings only
        idleFor(5100);
        bodyRound(main, 37.0f, 37.0f, 37.0f, 37.0f, 37.0f, 37.0f);
        // 37.0 shows that none of the failed round's 36.0 readings carried over.
        assertEquals("37.0", shown());
    }

    @Test
    public void noResultWithinFiveSecondsAsksToRetry() {
        // With no readings at all, the round asks to retry after five seconds.
        idleFor(5100);
        assertEquals(main.getString(R.string.Retry), ((TextView) main.findViewById(R.id.value_text_view)).getText().toString());
    }
}
