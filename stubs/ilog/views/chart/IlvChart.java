// Stand-in for ilog.views.chart.IlvChart of the JViews Charts library, which no registry serves:
// a chart component holding its settings, data, renderers, axes and scales, and drawing itself
// plainly into an image of the size asked (titles, axis graduation, bars or lines, pies, data
// labels, legend). 3D settings and label rotations are kept but not drawn.
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.graphic.IlvDataLabelAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class IlvChart extends JComponent {

    private static final long serialVersionUID = 1L;

    /** Colours of the data sets when none are set. */
    private static final Color[] PALETTE = { IlvColor.cornflowerBlue, IlvColor.orange, IlvColor.seaGreen,
            IlvColor.firebrick, IlvColor.mediumOrchid, IlvColor.goldenrod, IlvColor.cadetBlue, IlvColor.salmon };

    private int type = 1;
    private IlvDataSource dataSource = new IlvDefaultDataSource();
    private List<IlvChartRenderer> renderers = new ArrayList<IlvChartRenderer>();
    private List<IlvAxis> yAxes = new ArrayList<IlvAxis>();
    private List<IlvScale> yScales = new ArrayList<IlvScale>();
    private IlvScale xScale;
    private IlvChart3DView view3D = new IlvChart3DView();
    private boolean is3D;
    private boolean projectorReversed;
    private boolean antiAliasing;
    private boolean antiAliasingText;
    private boolean usingEventThread = true;
    private boolean xGridVisible;
    private boolean yGridVisible;
    private String headerText;
    private String footerText;
    private String xScaleTitle;
    private double xScaleTitleRotation;
    private IlvLegend legend;
    private String legendPosition;
    private boolean legendVisible;
    private Color[] defaultColors;
    private List<IlvValueFormat> yValueFormats = new ArrayList<IlvValueFormat>();

    public IlvChart() {
        xScale = new IlvScale(new IlvAxis(this, -1));
        addYAxis(true, false);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public IlvDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(IlvDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public int getRendererCount() {
        return renderers.size();
    }

    public IlvChartRenderer getRenderer(int index) {
        return renderers.get(index);
    }

    public void addRenderer(IlvChartRenderer renderer) {
        renderer.setChart(this);
        renderers.add(renderer);
    }

    /**
     * Adds a renderer drawn against the y axis of the index.
     */
    public void addRenderer(IlvChartRenderer renderer, int yAxisIndex) {
        renderer.setYAxisIndex(yAxisIndex);
        addRenderer(renderer);
    }

    /**
     * Puts the renderer at the index (after the last one where the index is past the end).
     */
    public void setRenderer(int index, IlvChartRenderer renderer) {
        renderer.setChart(this);
        if (index < renderers.size()) {
            renderers.set(index, renderer);
        } else {
            renderers.add(renderer);
        }
    }

    public void removeRenderer(IlvChartRenderer renderer) {
        renderers.remove(renderer);
    }

    /**
     * Draws the renderer (a child renderer of one data set) against the y axis of the index.
     */
    public void setRendererAxis(IlvChartRenderer renderer, int yAxisIndex) {
        renderer.setYAxisIndex(yAxisIndex);
    }

    /**
     * Adds a y axis with its scale.
     */
    public IlvAxis addYAxis(boolean visible, boolean crossing) {
        // The visible and crossing flags are ignored. Every added axis gets a scale, and data sets
        // on it are placed by that axis's own range, but paintCartesian labels only y axis 0.
        // JViews, by contrast, draws each visible y axis with its own scale.
        IlvAxis axis = new IlvAxis(this, yAxes.size());
        yAxes.add(axis);
        yScales.add(new IlvScale(axis));
        return axis;
    }

    public IlvAxis getYAxis(int index) {
        return yAxes.get(index);
    }

    public IlvScale getYScale(int index) {
        return yScales.get(index);
    }

    public IlvScale getXScale() {
        return xScale;
    }

    /**
     * The scale of the axis.
     */
    public IlvScale getScale(IlvAxis axis) {
        if (axis == xScale.getAxis()) {
            return xScale;
        }
        return yScales.get(yAxes.indexOf(axis));
    }

    public IlvChart3DView get3DView() {
        return view3D;
    }

    public boolean is3D() {
        return is3D;
    }

    public void set3D(boolean is3D) {
        this.is3D = is3D;
    }

    public boolean isProjectorReversed() {
        return projectorReversed;
    }

    public void setProjectorReversed(boolean projectorReversed) {
        this.projectorReversed = projectorReversed;
    }

    public void setAntiAliasing(boolean antiAliasing) {
        this.antiAliasing = antiAliasing;
    }

    public void setAntiAliasingText(boolean antiAliasingText) {
        this.antiAliasingText = antiAliasingText;
    }

    public void setUsingEventThread(boolean usingEventThread) {
        this.usingEventThread = usingEventThread;
    }

    public void setXGridVisible(boolean xGridVisible) {
        this.xGridVisible = xGridVisible;
    }

    public void setYGridVisible(boolean yGridVisible) {
        this.yGridVisible = yGridVisible;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public void setXScaleTitle(String xScaleTitle) {
        this.xScaleTitle = xScaleTitle;
    }

    public void setXScaleTitleRotation(double xScaleTitleRotation) {
        this.xScaleTitleRotation = xScaleTitleRotation;
    }

    public void setYScaleTitle(String yScaleTitle) {
        getYScale(0).setTitle(yScaleTitle);
    }

    public String getYScaleTitle() {
        return getYScale(0).getTitle();
    }

    public void setLegend(IlvLegend legend) {
        this.legend = legend;
    }

    public void addLegend(IlvLegend legend, String position) {
        this.legend = legend;
        this.legendPosition = position;
        this.legendVisible = true;
    }

    public String getLegendPosition() {
        return legendPosition;
    }

    /**
     * The position is stored but never read when drawing. paintLegend always sets the legend at
     * the top right and takes its width off the plot area, whereas JViews lays the legend out on
     * the given side of the chart.
     */
    public void setLegendPosition(String legendPosition) {
        this.legendPosition = legendPosition;
    }

    public boolean isLegendVisible() {
        return legendVisible;
    }

    public void setLegendVisible(boolean legendVisible) {
        this.legendVisible = legendVisible;
    }

    public void setDefaultColors(Color[] defaultColors) {
        this.defaultColors = defaultColors;
    }

    /**
     * The format of the data values of the y axis of the index, used for data labels.
     */
    public void setYValueFormat(int yAxisIndex, IlvValueFormat format) {
        while (yValueFormats.size() <= yAxisIndex) {
            yValueFormats.add(null);
        }
        yValueFormats.set(yAxisIndex, format);
    }

    /**
     * The range of the data drawn against the y axis of the index (the x axis for -1: the point
     * indexes); 0 to 1 where there is none.
     */
    IlvDataInterval getAutoRange(int yAxisIndex) {
        IlvDataInterval range = new IlvDataInterval();
        for (IlvChartRenderer renderer : renderers) {
            for (IlvDataSet dataSet : renderer.getDataSets()) {
                if (yAxisIndex < 0) {
                    range.add(0);
                    range.add(dataSet.getDataCount() - 1);
                } else if (renderer.getYAxisIndex(dataSet) == yAxisIndex) {
                    dataSet.getYRange(range);
                    if (renderer.isDrawnAsBars()) {
                        range.add(0);
                    }
                }
            }
        }
        if (range.isEmpty()) {
            return new IlvDataInterval(0, 1);
        }
        if (range.getMin() == range.getMax()) {
            range.setMax(range.getMin() + 1);
        }
        return range;
    }

    /**
     * Draws the chart into a new image of the size asked, on the given background (the chart's
     * own where null).
     */
    public BufferedImage toImage(int width, int height, Color background) {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            if (antiAliasing) {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
            if (antiAliasingText) {
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            }
            paintChart(g, image.getWidth(), image.getHeight(), background != null ? background : getBackground());
        } finally {
            g.dispose();
        }
        return image;
    }

    private void paintChart(Graphics2D g, int width, int height, Color background) {
        g.setColor(background != null ? background : Color.white);
        g.fillRect(0, 0, width, height);
        g.setFont(getFont() != null ? getFont() : new Font("SansSerif", Font.PLAIN, 11));
        FontMetrics fm = g.getFontMetrics();
        int lineHeight = fm.getHeight();

        int top = 10;
        int bottom = height - 10;
        g.setColor(Color.black);
        if (headerText != null && headerText.length() > 0) {
            g.drawString(headerText, (width - fm.stringWidth(headerText)) / 2, top + fm.getAscent());
            top += lineHeight + 5;
        }
        if (footerText != null && footerText.length() > 0) {
            g.drawString(footerText, (width - fm.stringWidth(footerText)) / 2, bottom - fm.getDescent());
            bottom -= lineHeight + 5;
        }

        List<IlvDataSet> drawn = new ArrayList<IlvDataSet>();
        for (IlvChartRenderer renderer : renderers) {
            drawn.addAll(renderer.getDataSets());
        }
        int right = width - 10;
        // Every data set of every renderer gets a legend row, because setVisibleInLegend is not
        // consulted here. Rows are coloured by their index in the same order paintCartesian uses,
        // so a row's swatch matches its bars or line.
        if (legendVisible && !drawn.isEmpty()) {
            right = paintLegend(g, drawn, width, top, fm);
        }

        // Type 3 draws a single pie from the first data set of the first renderer that has one,
        // with slices sized by absolute value. Any other type draws bars or lines, chosen per
        // renderer by isDrawnAsBars and not by the type.
        if (type == 3) {
            paintPies(g, 10, top, right, bottom);
        } else {
            paintCartesian(g, fm, top, right, bottom);
        }
    }

    private int paintLegend(Graphics2D g, List<IlvDataSet> dataSets, int width, int top, FontMetrics fm) {
        int legendWidth = 0;
        for (IlvDataSet dataSet : dataSets) {
            legendWidth = Math.max(legendWidth, fm.stringWidth(String.valueOf(dataSet.getName())));
        }
        legendWidth = Math.min(legendWidth + 25, width / 3);
        int x = width - legendWidth - 5;
        int y = top;
        g.setColor(legend != null && legend.getBackground() != null ? legend.getBackground() : Color.white);
        g.fillRect(x, y, legendWidth, dataSets.size() * fm.getHeight() + 6);
        for (int i = 0; i < dataSets.size(); i++) {
            int rowY = y + 3 + i * fm.getHeight();
            g.setColor(colorOf(i));
            g.fillRect(x + 4, rowY + 2, 10, fm.getHeight() - 4);
            g.setColor(Color.black);
            g.drawString(String.valueOf(dataSets.get(i).getName()), x + 18, rowY + fm.getAscent());
        }
        return x - 10;
    }

    private void paintPies(Graphics2D g, int left, int top, int right, int bottom) {
        for (IlvChartRenderer renderer : renderers) {
            List<IlvDataSet> dataSets = renderer.getDataSets();
            if (dataSets.isEmpty()) {
                continue;
            }
            IlvDataSet dataSet = dataSets.get(0);
            double total = 0;
            for (int i = 0; i < dataSet.getDataCount(); i++) {
                total += Math.abs(dataSet.getYData(i));
            }
            int size = Math.max(1, Math.min(right - left, bottom - top) - 20);
            int x = left + (right - left - size) / 2;
            int y = top + (bottom - top - size) / 2;
            double start = 90;
            for (int i = 0; i < dataSet.getDataCount() && total > 0; i++) {
                double extent = 360 * Math.abs(dataSet.getYData(i)) / total;
                g.setColor(colorOf(i));
                g.fillArc(x, y, size, size, (int) Math.round(start), (int) Math.round(extent));
                start += extent;
            }
            return;
        }
    }

    private void paintCartesian(Graphics2D g, FontMetrics fm, int top, int right, int bottom) {
        IlvScale yScale = getYScale(0);
        double[] steps = yScale.getStepValues().data();
        int labelWidth = 0;
        for (double step : steps) {
            labelWidth = Math.max(labelWidth, fm.stringWidth(yScale.formatLabel(step)));
        }
        int left = 15 + labelWidth;
        bottom -= fm.getHeight() + 5;
        if (right <= left || bottom <= top) {
            return;
        }
        double[] bounds = yBounds(0);
        double min = bounds[0];
        double max = bounds[1];

        g.setColor(Color.black);
        for (double step : steps) {
            int y = toY(step, min, max, top, bottom);
            if (yGridVisible) {
                g.setColor(Color.lightGray);
                g.drawLine(left, y, right, y);
                g.setColor(Color.black);
            }
            String label = yScale.formatLabel(step);
            g.drawString(label, left - 5 - fm.stringWidth(label), y + fm.getAscent() / 2);
        }
        g.drawLine(left, top, left, bottom);
        g.drawLine(left, bottom, right, bottom);

        List<IlvDataSet> dataSets = new ArrayList<IlvDataSet>();
        List<IlvChartRenderer> owners = new ArrayList<IlvChartRenderer>();
        int count = 0;
        for (IlvChartRenderer renderer : renderers) {
            for (IlvDataSet dataSet : renderer.getDataSets()) {
                dataSets.add(dataSet);
                owners.add(renderer);
                count = Math.max(count, dataSet.getDataCount());
            }
        }
        if (count == 0) {
            return;
        }
        double slot = (double) (right - left) / count;
        IlvDataSet category = xScale.getCategory();
        for (int i = 0; i < count; i++) {
            int x = (int) (left + slot * i + slot / 2);
            if (xGridVisible) {
                g.setColor(Color.lightGray);
                g.drawLine(x, top, x, bottom);
            }
            String label = category != null ? category.getDataLabel(i) : null;
            g.setColor(Color.black);
            g.drawString(label != null ? label : String.valueOf(i + 1), x - fm.stringWidth(label != null ? label : "0") / 2,
                    bottom + fm.getAscent() + 3);
        }
        if (xScaleTitle != null && xScaleTitle.length() > 0) {
            g.drawString(xScaleTitle, (left + right - fm.stringWidth(xScaleTitle)) / 2, bottom + 2 * fm.getHeight());
        }

        g.setStroke(new BasicStroke(2f));
        for (int d = 0; d < dataSets.size(); d++) {
            IlvDataSet dataSet = dataSets.get(d);
            IlvChartRenderer renderer = owners.get(d);
            // A renderer index past the last y axis falls back to the last axis rather than
            // failing.
            double[] dBounds = yBounds(Math.min(renderer.getYAxisIndex(dataSet), yAxes.size() - 1));
            double dMin = dBounds[0];
            double dMax = dBounds[1];
            int zero = toY(Math.max(dMin, Math.min(0, dMax)), dMin, dMax, top, bottom);
            IlvDataLabelAnnotation annotation = renderer.getAnnotation(dataSet);
            g.setColor(colorOf(d));
            int prevX = -1;
            int prevY = -1;
            for (int i = 0; i < dataSet.getDataCount(); i++) {
                double value = dataSet.getYData(i);
                // A NaN or infinite value draws nothing and breaks the line. The next finite point
                // then starts a new segment instead of joining the point before the gap.
                if (Double.isNaN(value) || Double.isInfinite(value)) {
                    prevX = -1;
                    continue;
                }
                int y = toY(value, dMin, dMax, top, bottom);
                int x;
                if (renderer.isDrawnAsBars()) {
                    double barWidth = slot / (dataSets.size() + 1);
                    x = (int) (left + slot * i + barWidth * (d + 0.5));
                    g.fillRect(x, Math.min(y, zero), Math.max(1, (int) barWidth), Math.abs(zero - y));
                    x += (int) (barWidth / 2);
                } else {
                    x = (int) (left + slot * i + slot / 2);
                    if (prevX >= 0) {
                        g.drawLine(prevX, prevY, x, y);
                    }
                    g.fillOval(x - 2, y - 2, 5, 5);
                    prevX = x;
                    prevY = y;
                }
                if (annotation != null) {
                    String text = annotation.getText(new IlvDisplayPoint(dataSet, i));
                    if (text != null) {
                        g.setColor(Color.black);
                        g.drawString(text, x - fm.stringWidth(text) / 2, y - 3);
                        g.setColor(colorOf(d));
                    }
                }
            }
        }
    }

    /**
     * The span of a y axis as its labels show it: its range widened to its first and last step,
     * which the bars and lines of its data sets share.
     */
    private double[] yBounds(int yAxisIndex) {
        double[] steps = getYScale(yAxisIndex).getStepValues().data();
        IlvDataInterval range = getYAxis(yAxisIndex).getDataRange();
        return new double[] { Math.min(range.getMin(), steps[0]), Math.max(range.getMax(), steps[steps.length - 1]) };
    }

    private static int toY(double value, double min, double max, int top, int bottom) {
        if (max <= min) {
            return bottom;
        }
        return (int) Math.round(bottom - (value - min) * (bottom - top) / (max - min));
    }

    private Color colorOf(int index) {
        Color[] colors = defaultColors != null && defaultColors.length > 0 ? defaultColors : PALETTE;
        return colors[index % colors.length];
    }
}
