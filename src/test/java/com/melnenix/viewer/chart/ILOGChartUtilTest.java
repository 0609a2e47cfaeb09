/*
 * Checks ILOGChartUtil.getChart, which builds an IlvChart from a ChartInfo and a one-series data
 * set. The Y scale title must follow the preference Ytitle when it is set and fall back to the
 * range axis label when it is empty. The header is checked indirectly: both charts are drawn to
 * 400 by 300 images and their pixels are compared.
 */
package com.melnenix.viewer.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorsavik.chart.DefaultAxialData;
import com.melnenix.charts.ChartType;

import ilog.views.chart.IlvChart;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

/**
 * The chart of a crosstab as RenderCrosstabAction draws it: the header and Y title of the chart preferences.
 */
public class ILOGChartUtilTest {

    @Test
    public void theHeaderAndYTitleOfThePreferencesAreDrawnInPlaceOfTheTitleAndMeasureName() {
        ChartInfo headed = chartInfo();
        headed.setHeader("Spend by region");
        headed.setYtitle("Amount in USD");
        IlvChart chart = ILOGChartUtil.getChart(new IlvChart(), headed, data(), ChartType.BAR, false);
        assertEquals("Amount in USD", chart.getYScaleTitle());

        // With an empty Ytitle, the range axis label "Amount" set by chartInfo() is expected
        // instead.
        headed.setYtitle("");
        chart = ILOGChartUtil.getChart(new IlvChart(), headed, data(), ChartType.BAR, false);
        assertEquals("Amount", chart.getYScaleTitle());
        IlvChart plain = ILOGChartUtil.getChart(new IlvChart(), chartInfo(), data(), ChartType.BAR, false);
        // The pixel arrays differ only if something drawn differs; equal arrays would mean the
        // header drew nothing different from the bookmark title.
        assertFalse("the header is drawn instead of the bookmark name", Arrays.equals(pixels(plain), pixels(chart)));
    }

    private static ChartInfo chartInfo() {
        ChartInfo chartInfo = new ChartInfo();
        chartInfo.setChartTitle("My bookmark");
        chartInfo.setRangeAxisLabel("Amount");
        chartInfo.setWidth(400);
        chartInfo.setHeight(300);
        chartInfo.setLocale(Locale.US);
        return chartInfo;
    }

    private static DefaultAxialData data() {
        // One series, "Spend", over two categories: East 100 and West 85.
        return new DefaultAxialData(new double[][] { { 100, 85 } }, Arrays.asList("Spend"), Arrays.asList("East", "West"));
    }

    private static int[] pixels(IlvChart chart) {
        BufferedImage image = chart.toImage(400, 300, null);
        // A scansize of 400 equal to the width reads the rows in order into a 400 × 300 = 120000
        // int array.
        return image.getRGB(0, 0, 400, 300, null, 0, 400);
    }
}
