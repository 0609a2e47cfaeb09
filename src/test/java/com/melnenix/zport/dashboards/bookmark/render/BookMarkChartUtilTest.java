/*
 * Checks that switching data points on in ChartPreferences makes BookMarkChartUtil draw data
 * labels on stacked area and stacked line charts. draw renders a two-value chart at 400 by 300 on
 * white and returns its pixels. blackPixels counts the exactly black ones, and the test needs more
 * of them with labels than without.
 */
package com.melnenix.zport.dashboards.bookmark.render;

import static org.junit.Assert.assertTrue;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Locale;

import org.junit.Test;

import com.melnenix.zport.charts.ChartType;
import com.melnenix.zport.dashboards.request.ChartPreferences;

/**
 * A bookmark panel's chart, drawn by the JViews stand-in.
 */
public class BookMarkChartUtilTest {

    @Test
    public void stackedAreaAndLineChartsShowTheirDataPoints() {
        // Each type is drawn twice on the same data, once with data points on and once off, so
        // only that setting differs.
        for (ChartType type : new ChartType[] { ChartType.STACKED_AREA, ChartType.STACKED_LINE }) {
            // the data labels are drawn in black beside the points
            assertTrue(type + " draws no data labels", blackPixels(draw(type, true)) > blackPixels(draw(type, false)));
        }
    }

    private static int blackPixels(int[] pixels) {
        int count = 0;
        for (int pixel : pixels) {
            // Only exact opaque black counts, so the grey anti-aliased edges of the text add
            // nothing.
            if (pixel == Color.black.getRGB()) {
                count++;
            }
        }
        return count;
    }

    private static int[] draw(ChartType type, boolean showDataPoints) {
        IlvDefaultDataSource ds = new IlvDefaultDataSource();
        IlvDefaultDataSet dataSet = new IlvDefaultDataSet("TXN_AMT", new double[] { 0.5, 1 });
        dataSet.setDataLabels(new String[] { "East", "West" });
        dataSet.putProperty("isPercentMeasure", Boolean.FALSE, false);
        ds.addDataSet(dataSet);
        ChartPreferences pref = new ChartPreferences();
        pref.setChartType(type);
        pref.setFontName("SansSerif");
        pref.setFontSize(11);
        pref.setDataPointsVisible(showDataPoints);
        IlvChart chart = new BookMarkChartUtil().getChart(ds, pref, Locale.US);
        BufferedImage image = chart.toImage(400, 300, Color.white);
        // With the scan size equal to the width, this returns a new row-major array of width times
        // height, which is 120000 pixels for 400 by 300.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }
}
