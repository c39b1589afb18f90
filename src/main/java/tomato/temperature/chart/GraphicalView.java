/*
 * Every position comes from the renderer's axis ranges and margins through toScreenX and
 * toScreenY, which the axes, labels and series all share. The view keeps no copy of the ranges:
 * panBy writes the moved x range back into the renderer and the touch handler invalidates, so the
 * next onDraw draws everything in the new place. Date label i is drawn at x = i + 1, so it lines
 * up with the point whose x is i + 1.
 */
package tomato.temperature.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;
import java.util.Locale;

/**
 * Draws the dataset as a line chart with the renderer's settings: the axis ranges, the y labels,
 * a label of two lines (day, then hour in blue) under each point, circles at the points, the
 * values over them, and the margins. A horizontal drag pans the x range within the pan limits.
 */
public class GraphicalView extends View {
    private static final int HOUR_COLOR = Color.parseColor("#1180DB");

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final List<String[]> date;
    private final Paint paint = new Paint();
    private float lastTouchX;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                         List<String[]> date) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.date = date;
        paint.setAntiAlias(renderer.isAntialiasing());
    }

    /**
     * The margins are read as top, left, bottom and right at indexes 0 to 3.
     */
    private float left() {
        return renderer.getMargins()[1];
    }

    private float right() {
        return getWidth() - renderer.getMargins()[3];
    }

    /**
     * The plot top sits one label text height below the top margin.
     */
    private float top() {
        return renderer.getMargins()[0] + renderer.getLabelsTextSize();
    }

    private float bottom() {
        return getHeight() - renderer.getMargins()[2];
    }

    private float toScreenX(double x) {
        double min = renderer.getXAxisMin();
        // A linear map: with an x range of 0 to 10 and a plot from 50 to 450 px, x = 5 lands at 50
        // + 0.5 * 400 = 250.
        return (float) (left() + (x - min) / (renderer.getXAxisMax() - min) * (right() - left()));
    }

    private float toScreenY(double y) {
        double min = renderer.getYAxisMin();
        // Screen y grows downward, so the scaled value is taken off the bottom: with a range of 30
        // to 40 and a plot from 20 to 220 px, 35 lands at 220 - 0.5 * 200 = 120.
        return (float) (bottom() - (y - min) / (renderer.getYAxisMax() - min) * (bottom() - top()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(renderer.getMarginsColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(renderer.getLabelsTextSize());

        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(0);
        canvas.drawLine(left(), bottom(), right(), bottom(), paint);
        canvas.drawLine(left(), top(), left(), bottom(), paint);

        // y labels, evenly spread over the y range
        paint.setColor(renderer.getYLabelsColor());
        paint.setTextAlign(Paint.Align.RIGHT);
        int count = renderer.getYLabels();
        for (int i = 0; i < count; i++) {
            // Labels are spaced evenly from min to max inclusive: min 30, max 40 and 5 labels give
            // 30, 32.5, 35, 37.5 and 40.
            double value = renderer.getYAxisMin() + i * (renderer.getYAxisMax() - renderer.getYAxisMin()) / (count - 1);
            // Right-aligned just left of the axis and moved down a third of the text size, which
            // roughly centres the text on its value.
            canvas.drawText(String.format(Locale.US, "%.1f", value), left() - renderer.getYLabelsPadding() / 2,
                    toScreenY(value) + renderer.getLabelsTextSize() / 3, paint);
        }

        canvas.save();
        // The clip is limited to the plot's x span so that labels and lines panned out of range do
        // not draw over the y labels or the side margins; it keeps the full height so the date
        // labels below the axis still show, and restore lifts it afterwards.
        canvas.clipRect(left(), 0, right(), getHeight());
        // x labels: day, and under it the hour
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < date.size(); i++) {
            float x = toScreenX(i + 1);
            paint.setColor(renderer.getXLabelsColor());
            canvas.drawText(date.get(i)[0], x, bottom() + renderer.getLabelsTextSize() * 1.3f, paint);
            paint.setColor(HOUR_COLOR);
            canvas.drawText(date.get(i)[1], x, bottom() + renderer.getLabelsTextSize() * 2.6f, paint);
        }
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            drawSeries(canvas, dataset.getSeriesAt(s), renderer.getSeriesRendererAt(s));
        }
        canvas.restore();
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer seriesRenderer) {
        paint.setColor(seriesRenderer.getColor());
        paint.setStrokeWidth(seriesRenderer.getLineWidth());
        paint.setStyle(Paint.Style.STROKE);
        Path line = new Path();
        for (int i = 0; i < series.getItemCount(); i++) {
            float x = toScreenX(series.getX(i));
            float y = toScreenY(series.getY(i));
            // Points are joined in series order, starting the path at the first one.
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        canvas.drawPath(line, paint);
        paint.setTextSize(seriesRenderer.getChartValuesTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < series.getItemCount(); i++) {
            float x = toScreenX(series.getX(i));
            float y = toScreenY(series.getY(i));
            // Circles are drawn only for the CIRCLE point style; their radius comes from the
            // overall renderer, not the series.
            if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
                paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(x, y, renderer.getPointSize(), paint);
            }
            if (seriesRenderer.isDisplayChartValues()) {
                paint.setStyle(Paint.Style.FILL);
                // The value is written above its point, raised by the series' chart value spacing.
                canvas.drawText(String.format(Locale.US, "%.1f", series.getY(i)), x,
                        y - seriesRenderer.getChartValuesSpacing(), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With panning off, touches get the default View handling.
        if (!renderer.isPanXEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Turns the drag in pixels into x units: a range of 10 over 400 px makes a 40 px
                // drag move 1 unit, and dragging left gives a positive delta that moves the range
                // right.
                double perPixel = (renderer.getXAxisMax() - renderer.getXAxisMin()) / (right() - left());
                panBy((lastTouchX - event.getX()) * perPixel);
                lastTouchX = event.getX();
                invalidate();
                return true;
            // Other actions are consumed too, so the gesture stays with this view.
            default:
                return true;
        }
    }

    /**
     * Moves the x range by delta, keeping its width, so that it stays within the pan limits; a
     * range wider than the limits stays at their start.
     */
    void panBy(double delta) {
        double width = renderer.getXAxisMax() - renderer.getXAxisMin();
        double min = renderer.getXAxisMin() + delta;
        double[] limits = renderer.getPanLimits();
        if (limits != null) {
            // Clamps the new start between the first limit and the second limit minus the width:
            // with limits 0 to 20 and width 10, a start of 15 becomes 10, giving a range of 10 to
            // 20.
            min = Math.max(limits[0], Math.min(min, limits[1] - width));
        }
        renderer.setXAxisMin(min);
        renderer.setXAxisMax(min + width);
    }
}
