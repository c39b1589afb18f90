/*
 * Tests horizontal panning of the custom line chart view by dragging it. The renderer sets up a
 * window of the newest 11 of 15 x positions. The view is built with no series and given a fixed
 * size. Each drag is sent as one down, one move and one up event. The assertions read the window
 * back from the renderer, which the view changes in place.
 */
package tomato.temperature.chart;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GraphicalViewTest {

    /** The x window of the chart screen for 15 readings: the newest 11, pan limits 0.5..15.5. */
    private static XYMultipleSeriesRenderer fifteenReadings() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // Margins are top, left, bottom, right. The plot spans 1140 - 40 = 1100 pixels, and with
        // the 11-unit window 4.5..15.5 each x unit is 100 pixels.
        renderer.setMargins(new int[]{0, 40, 40, 0});
        renderer.setPanEnabled(true, false);
        renderer.setXAxisMin(4.5);
        renderer.setXAxisMax(15.5);
        renderer.setPanLimits(new double[]{0.5, 15.5, 31.5, 42.5});
        return renderer;
    }

    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // The y stays at 100 so only horizontal distance counts, and the whole drag arrives in a
        // single move event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static GraphicalView laidOut(XYMultipleSeriesRenderer renderer) {
        GraphicalView view = ChartFactoryCustom.getCustomLineChartView(RuntimeEnvironment.getApplication(),
                new XYMultipleSeriesDataset(), renderer, new ArrayList<>());
        // Layout gives the view its size without a parent; the pixels-per-unit scale of every drag
        // depends on this width.
        view.layout(0, 0, 1140, 600);
        return view;
    }

    @Test
    public void dragPansWithinThePanLimits() {
        XYMultipleSeriesRenderer renderer = fifteenReadings();
        GraphicalView view = laidOut(renderer);
        // 1100 plot pixels for 11 points: 100 pixels a point
        drag(view, 500, 700);
        // 200 pixels to the right is 2 units, which moves the window earlier: 4.5 - 2 = 2.5 and
        // 15.5 - 2 = 13.5.
        assertEquals(2.5, renderer.getXAxisMin(), 1e-9);
        assertEquals(13.5, renderer.getXAxisMax(), 1e-9);
        drag(view, 100, 1000);
        // 900 pixels would give -6.5..4.5, so the window stops at the 0.5 limit and keeps its
        // 11-unit width.
        assertEquals(0.5, renderer.getXAxisMin(), 1e-9);
        assertEquals(11.5, renderer.getXAxisMax(), 1e-9);
        drag(view, 1000, 0);
        // 1000 pixels to the left would give 10.5..21.5, so it stops at the 15.5 limit, which is
        // back at 4.5..15.5.
        assertEquals(4.5, renderer.getXAxisMin(), 1e-9);
        assertEquals(15.5, renderer.getXAxisMax(), 1e-9);
    }

    @Test
    public void fewerPointsThanTheWindowDoNotPan() {
        XYMultipleSeriesRenderer renderer = fifteenReadings();
        renderer.setXAxisMin(0.5);
        renderer.setXAxisMax(11.5);
        // The x limit ends at 5.5, before the window's own end at 11.5, so the 5-unit drag to the
        // left leaves the window where it was.
        renderer.setPanLimits(new double[]{0.5, 5.5, 31.5, 42.5});
        drag(laidOut(renderer), 500, 0);
        assertEquals(0.5, renderer.getXAxisMin(), 1e-9);
        assertEquals(11.5, renderer.getXAxisMax(), 1e-9);
    }
}
