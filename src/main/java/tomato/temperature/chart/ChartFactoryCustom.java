package tomato.temperature.chart;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.List;

/**
 * Builds the line chart view of the record screen.
 */
public class ChartFactoryCustom {

    /**
     * @param date one {day, hour} pair per point, in the order of the points
     */
    public static GraphicalView getCustomLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                       XYMultipleSeriesRenderer renderer, List<String[]> date) {
        return new GraphicalView(context, dataset, renderer, date);
    }
}
