package ilog.views.chart;

import static org.junit.Assert.assertEquals;

import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.renderer.IlvBarChartRenderer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The JViews stand-in's bar chart (a crosstab's chart of TXN_AMT): the bars and the Y axis graduation share one
 * scale, so a bar's top meets the grid line of its value.
 */
public class IlvChartTest {

    @Test
    public void aBarsTopIsAtItsValueOnTheAxis() {
        IlvChart chart = new IlvChart();
        IlvDefaultDataSource source = new IlvDefaultDataSource();
        source.addDataSet(new IlvDefaultDataSet("TXN_AMT", new double[] { 50, 150 }));
        IlvBarChartRenderer bars = new IlvBarChartRenderer();
        bars.setDataSource(source);
        chart.addRenderer(bars);
        chart.setDefaultColors(new Color[] { Color.blue });
        chart.setYGridVisible(true);

        // Colors are compared exactly below, so anti-aliased edges would not count as grid or bar
        // pixels.
        BufferedImage image = chart.toImage(400, 300, Color.white);

        List<Integer> grid = new ArrayList<Integer>();
        for (int y = 0; y < image.getHeight(); y++) {
            // Grid rows are found in one column 12 pixels from the right edge, counted top down.
            if (image.getRGB(image.getWidth() - 12, y) == Color.lightGray.getRGB()) {
                grid.add(y);
            }
        }
        List<Integer> barTops = new ArrayList<Integer>();
        boolean inBar = false;
        for (int x = 0; x < image.getWidth(); x++) {
            int top = -1;
            // This finds the topmost blue pixel of each column. Only the first column of each run
            // of blue records a top, giving one entry per bar, left to right.
            for (int y = 0; y < image.getHeight() && top < 0; y++) {
                if (image.getRGB(x, y) == Color.blue.getRGB()) {
                    top = y;
                }
            }
            if (top >= 0 && !inBar) {
                barTops.add(top);
            }
            inBar = top >= 0;
        }
        // the grid lines of 150, 100 and 50 from the top (0 lies under the X axis)
        assertEquals(grid.toString(), 3, grid.size());
        // The first bar (50) meets the lowest grid line and the second bar (150) meets the top
        // one.
        assertEquals(grid.get(2), barTops.get(0));
        assertEquals(grid.get(0), barTops.get(1));
    }
}
