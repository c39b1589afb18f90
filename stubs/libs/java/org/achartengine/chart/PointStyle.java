// Stand-in for AChartEngine (served by no registry here): the point style the chart screen uses.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
