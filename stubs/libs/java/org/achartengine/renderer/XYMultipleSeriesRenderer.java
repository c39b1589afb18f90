// Stand-in for AChartEngine (served by no registry here): the settings of a whole XY chart.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * AChartEngine's class extends DefaultRenderer and keeps axis ranges and label colours per scale.
 * This stub holds a single x range and a single y range.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private final Map<Double, String> xTextLabels = new TreeMap<>();
    private boolean antialiasing = true;
    private float labelsTextSize = 10;
    private boolean applyBackgroundColor;
    private int[] margins = {20, 30, 10, 20};
    private int marginsColor = Color.WHITE;
    private boolean zoomXEnabled = true;
    private boolean zoomYEnabled = true;
    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    private boolean showLegend = true;
    private int xLabels = 5;
    private int yLabels = 5;
    private float yLabelsPadding;
    /**
     * Axis bounds start at 0 here. In AChartEngine they start unset, and the chart fits them to
     * the data until they are set.
     */
    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private float pointSize = 3;
    private double[] panLimits;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public boolean isAntialiasing() {
        return antialiasing;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float labelsTextSize) {
        this.labelsTextSize = labelsTextSize;
    }


    public void setApplyBackgroundColor(boolean applyBackgroundColor) {
        this.applyBackgroundColor = applyBackgroundColor;
    }

    /** Top, left, bottom, right, in pixels. */
    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int marginsColor) {
        this.marginsColor = marginsColor;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        zoomXEnabled = x;
        zoomYEnabled = y;
    }



    public void setPanEnabled(boolean x, boolean y) {
        panXEnabled = x;
        panYEnabled = y;
    }

    public boolean isPanXEnabled() {
        return panXEnabled;
    }



    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }


    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public float getYLabelsPadding() {
        return yLabelsPadding;
    }

    public void setYLabelsPadding(float yLabelsPadding) {
        this.yLabelsPadding = yLabelsPadding;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double xAxisMin) {
        this.xAxisMin = xAxisMin;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double xAxisMax) {
        this.xAxisMax = xAxisMax;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double yAxisMin) {
        this.yAxisMin = yAxisMin;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double yAxisMax) {
        this.yAxisMax = yAxisMax;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public void setXLabelsColor(int xLabelsColor) {
        this.xLabelsColor = xLabelsColor;
    }

    public int getYLabelsColor() {
        return yLabelsColor;
    }

    /** One colour for the y labels of every scale. */
    public void setYLabelsColor(int scale, int color) {
        this.yLabelsColor = color;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    /** x min, x max, y min, y max that panning stays within; null for no limit. */
    public double[] getPanLimits() {
        return panLimits;
    }

    public void setPanLimits(double[] panLimits) {
        this.panLimits = panLimits;
    }
}
