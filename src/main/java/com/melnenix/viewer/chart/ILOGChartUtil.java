package com.melnenix.viewer.chart;

import com.melnenix.charts.ChartType;
import com.melnenix.charts.LegendPosition;
import com.ibm.icu.text.DecimalFormat;
import com.dorsavik.chart.DefaultAxialData;
import com.dorsavik.expensemap.view.FormatUtil;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.IlvValueFormat;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.graphic.IlvDataLabelAnnotation;
import ilog.views.chart.renderer.IlvBarChartRenderer;
import ilog.views.chart.renderer.IlvPieChartRenderer;
import ilog.views.chart.renderer.IlvPolylineChartRenderer;

import java.awt.Font;

import org.apache.commons.lang.StringUtils;

/**
 * Draws the chart of a crosstab (its rows as series over its columns) on an ILOG chart, with the
 * settings of a ChartInfo: the chart types a crosstab offers (bar, stacked bar, pie, line, stacked
 * line, each plain or horizontal, flat or 3D).
 */
public final class ILOGChartUtil {

	static final int VERTICAL_TEXT = -90;
	static final int HORIZONTAL_TEXT = 0;
	// Orientations as the report server's chart info names them.
	static final int VERTICAL_ORIENTATION = 50;
	static final int HORIZONTAL_ORIENTATION = 51;
	static final int PIE_CHART = 3;
	static final int CARTESIAN_CHART = 1;
	static final String MAP_LABEL = "mapLabel";

	private ILOGChartUtil() {
	}

	/**
	 * Sets the chart up for the data and returns it. The legend's visibility and position are
	 * taken as the caller set them on the chart.
	 * 
	 * @throws IllegalArgumentException for a chart type a crosstab does not offer
	 */
	public static IlvChart getChart(IlvChart chart, ChartInfo chartInfo, DefaultAxialData data,
			ChartType chartType, boolean showDataPoints) {

		IlvChartRenderer renderer = createRenderer(chartType);
		boolean isPie = renderer instanceof IlvPieChartRenderer;
		boolean isHorizontal = chartType.isDrawHorizontal();

		if (chartInfo.getWidth() > 0 && chartInfo.getHeight() > 0) {
			chart.setSize(chartInfo.getWidth(), chartInfo.getHeight());
		}
		chart.setXGridVisible(chartInfo.isXgrid());
		chart.setYGridVisible(chartInfo.isYgrid());
		chart.setHeaderText(StringUtils.isNotBlank(chartInfo.getHeader()) ? chartInfo.getHeader() : chartInfo.getChartTitle());
		chart.setFooterText(chartInfo.getFooter());
		chart.setXScaleTitle(chartInfo.getXtitle());
		if (chartInfo.getFontName() != null && chartInfo.getFontName().trim().length() > 0
				&& chartInfo.getFontSize() > 0) {
			chart.setFont(new Font(chartInfo.getFontName(), chartInfo.getFontStyle(), chartInfo.getFontSize()));
		}

		chartInfo.setOrientation(isHorizontal ? HORIZONTAL_ORIENTATION : VERTICAL_ORIENTATION);
		chart.set3D(chartType.isDraw3D());
		chart.setProjectorReversed(isHorizontal);
		chart.get3DView().setProjectionType(chartInfo.getProjection());
		if (chartType.isDraw3D()) {
			chart.get3DView().setRotation(chartInfo.getRotation());
			chart.get3DView().setElevation(chartInfo.getElevation());
			chart.get3DView().setDepth(chartInfo.getDepth());
			chart.get3DView().setDepthGap(chartInfo.getDepthGap());
		}

		IlvDefaultDataSource ds = createDataSource(data, chartInfo);
		chart.setDataSource(ds);

		// The factor (1, thousands, millions, billions) of the value labels comes from the
		// largest value drawn: the largest column total for stacked charts.
		double maxValue = isStacked(chartType) ? data.getIvStaggerMax() : data.getMax();
		final int mFactor = getFactor(data.getMin(), maxValue);
		final String labelSuffix = getFactorString(mFactor);
		final DecimalFormat nf = FormatUtil.getDecimalFormat(chartInfo.getNumberFormat());
		final boolean isPercentage = chartInfo.isPercentage();

		if (isPie) {
			chart.setType(PIE_CHART);
		} else {
			chart.setType(CARTESIAN_CHART);
			chart.getXScale().setLabelRotation(isHorizontal ? HORIZONTAL_TEXT : VERTICAL_TEXT);
			chart.getXScale().setCategory(ds.getDataSet(0), false);
			// display all labels even if they overlap
			chart.getXScale().setSkippingLabel(false);
			String yTitle = StringUtils.isNotBlank(chartInfo.getYtitle()) ? chartInfo.getYtitle() : chartInfo.getRangeAxisLabel();
			if (isHorizontal) {
				chart.getYScale(0).setTitle(yTitle, 360);
				chart.setXScaleTitleRotation(270);
			} else {
				chart.getYScale(0).setTitle(yTitle, 270);
				chart.setXScaleTitleRotation(360);
			}
			// A min and max both at 0 mean no fixed range.
			if (chartInfo.getyScaleMaxValue() != 0 || chartInfo.getyScaleMinValue() != 0) {
				chart.getYAxis(0).setDataMax(chartInfo.getyScaleMaxValue());
				chart.getYAxis(0).setDataMin(chartInfo.getyScaleMinValue());
			}
			chart.getYScale(0).setLabelFormat(new IlvValueFormat() {

				public String formatValue(double value) {
					// The format is shared with the data labels, which set their own digits.
					synchronized (nf) {
						// Percentages are already 0..100, shown without factor.
						if (isPercentage) {
							nf.setMaximumFractionDigits(0);
							return nf.format(value);
						}
						nf.setMaximumFractionDigits(4);
						return nf.format(value / mFactor) + labelSuffix;
					}
				}
			});
		}

		int rendererCount = chart.getRendererCount();
		if (rendererCount > 0) {
			chart.removeRenderer(chart.getRenderer(0));
		}
		chart.addRenderer(renderer);

		if (showDataPoints) {
			for (int i = 0; i < ds.getDataSetCount(); i++) {
				renderer.setAnnotation(ds.getDataSet(i), new IlvDataLabelAnnotation() {

					protected String computeText(IlvDisplayPoint dp) {
						return formatLabel(dp.getYData(), chartInfo, nf, mFactor, labelSuffix);
					}
				});
			}
			renderer.setDataLabeling(2);
			renderer.setDataLabelLayout(2);
		}

		// A multi-pie lists its categories once: only the first pie is in the legend.
		if (isPie && ds.getDataSetCount() > 1) {
			for (int i = 1; i < renderer.getChildCount(); i++) {
				renderer.getChild(i).setVisibleInLegend(false);
			}
		}

		if (chart.isLegendVisible()) {
			String position = chart.getLegendPosition() != null ? chart.getLegendPosition()
					: LegendPosition.RIGHT.getILogName();
			chart.addLegend(new IlvLegend(), position);
		}
		return chart;
	}

	/**
	 * Sets the chart up to show only the error message as its header.
	 */
	public static void createErrorMsgImage(IlvChart chart, String errorMessage) {
		IlvDefaultDataSource dsrc = new IlvDefaultDataSource();
		dsrc.addDataSet(new IlvDefaultDataSet("error"));
		// no image map entries
		dsrc.getDataSet(0).putProperty(MAP_LABEL, null, false);

		chart.setType(CARTESIAN_CHART);
		chart.setHeaderText(errorMessage);
		chart.setDataSource(dsrc);

		if (chart.getRendererCount() > 0) {
			chart.removeRenderer(chart.getRenderer(0));
		}
		chart.addRenderer(new IlvBarChartRenderer());
	}

	private static IlvChartRenderer createRenderer(ChartType chartType) {
		switch (chartType) {
			case BAR:
			case BAR_3D:
			case HORIZONTAL_BAR:
			case HORIZONTAL_BAR_3D:
				return new IlvBarChartRenderer();
			case STACKED_BAR:
			case STACKED_BAR_3D:
			case HORIZONTAL_STACKED_BAR:
			case HORIZONTAL_STACKED_BAR_3D:
				return new IlvBarChartRenderer(3);
			case PIE:
			case PIE_3D:
				return new IlvPieChartRenderer();
			case LINE:
			case LINE_3D:
			case HORIZONTAL_LINE:
			case HORIZONTAL_LINE_3D:
				return new IlvPolylineChartRenderer(1);
			case STACKED_LINE:
			case STACKED_LINE_3D:
			case HORIZONTAL_STACKED_LINE:
			case HORIZONTAL_STACKED_LINE_3D:
				return new IlvPolylineChartRenderer(2);
			default:
				throw new IllegalArgumentException("Unknown renderer type: " + chartType);
		}
	}

	private static boolean isStacked(ChartType chartType) {
		return chartType.name().indexOf("STACKED_") >= 0;
	}

	/**
	 * One data set a crosstab row, its values over the columns; as percentages of the column
	 * totals when the chart shows percentages. Each data set carries the labels of its points
	 * ("mapLabel": "row - column : value") for the image map and the exploded pie slice.
	 */
	static IlvDefaultDataSource createDataSource(DefaultAxialData data, ChartInfo chartInfo) {
		IlvDefaultDataSource dsrc = new IlvDefaultDataSource();
		int xCount = data.getXCount();

		double[] columnTotal = new double[xCount];
		if (chartInfo.isPercentage()) {
			for (int y = 0; y < data.getYCount(); y++) {
				for (int x = 0; x < xCount; x++) {
					columnTotal[x] += data.getValueAt(x, y);
				}
			}
		}

		for (int y = 0; y < data.getYCount(); y++) {
			String series = data.getRowName(y);
			double[] values = new double[xCount];
			String[] labels = new String[xCount];
			String[] mapLabels = new String[xCount];
			for (int x = 0; x < xCount; x++) {
				double value = data.getValueAt(x, y);
				if (chartInfo.isPercentage()) {
					value = (value / columnTotal[x]) * 100;
				}
				// an infinite value is drawn as 0
				values[x] = Double.isInfinite(value) ? 0.0d : value;
				String category = data.getColumnName(x);
				labels[x] = getStringAsPerMaxNoChar(category, chartInfo.getNumOfChars());
				mapLabels[x] = series + " - " + category + " : " + formatValue(data.getValueAt(x, y), chartInfo);
			}
			IlvDefaultDataSet dst = new IlvDefaultDataSet(series, values);
			dst.setDataLabels(labels);
			dst.putProperty(MAP_LABEL, mapLabels, false);
			dsrc.addDataSet(dst);
		}
		return dsrc;
	}

	/**
	 * A measure value as the user reads it: with the measure's format where known.
	 */
	private static String formatValue(double value, ChartInfo chartInfo) {
		if (Double.isInfinite(value)) {
			return "N/A";
		}
		if (chartInfo.getMeasureInfo() != null) {
			return FormatUtil.formatMeasure(chartInfo.getMeasureInfo(), value, chartInfo.getNumberFormat());
		}
		return String.valueOf(value);
	}

	/**
	 * The data label of a point: a percentage without decimals, else the value divided by the
	 * factor of the value axis with its suffix (2500 with factor 1000 gives "2.5K").
	 */
	private static String formatLabel(double value, ChartInfo chartInfo, DecimalFormat nf,
			int mFactor, String labelSuffix) {
		synchronized (nf) {
			if (chartInfo.isPercentage()) {
				nf.setMaximumFractionDigits(0);
				return nf.format(value) + "%";
			}
			nf.setMaximumFractionDigits(4);
			return nf.format(value / mFactor) + labelSuffix;
		}
	}

	/**
	 * The name cut to numOfChars characters and "..", when longer; whole where numOfChars is 0 or
	 * below.
	 */
	private static String getStringAsPerMaxNoChar(String nodeName, int numOfChars) {
		if (numOfChars > 0 && nodeName != null && nodeName.length() > numOfChars) {
			return nodeName.substring(0, numOfChars) + "..";
		}
		return nodeName;
	}

	/**
	 * The divisor of the value labels from the larger magnitude of the bounds: 1, 1000, 1000000
	 * or 1000000000.
	 */
	private static int getFactor(double minVal, double maxVal) {
		double valueToCheck = Math.max(Math.abs(minVal), Math.abs(maxVal));
		if (valueToCheck < 1000) {
			return 1;
		} else if (valueToCheck < 1000000) {
			return 1000;
		} else if (valueToCheck < 1000000000) {
			return 1000000;
		}
		return 1000000000;
	}

	private static String getFactorString(int factor) {
		if (factor == 1) {
			return "";
		} else if (factor == 1000) {
			return "K";
		} else if (factor == 1000000) {
			return "M";
		}
		return "B";
	}
}
