/*
 * Builds configured IlvChart objects for dashboard bookmarks from a data source and client chart
 * preferences. getChart starts from the base chart made by createChart and applies titles, grids,
 * legend and font. It then switches on the chart type to one builder, which sets the renderer, the
 * x categories, the y-axis ranges and the label formats, and finally applies 3D view settings when
 * the chart is 3D. Axis labels and data-point annotations share one scaling scheme: getFactor
 * picks a divisor of 1, 1000, 1000000 or 1000000000, and getFactorString supplies the matching
 * suffix. Builders that scale per data set read the data set properties "maxYvalue" and
 * "minYvalue", and the annotation helpers read "isPercentMeasure". Any exception during
 * configuration is logged, and the partly configured chart is still returned.
 */
package com.melnenix.zport.dashboards.bookmark.render;

import com.melnenix.zport.charts.ChartType;
import com.melnenix.zport.dashboards.request.ChartPreferences;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvColor;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.IlvValueFormat;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.graphic.IlvDataLabelAnnotation;
import ilog.views.chart.renderer.IlvAreaChartRenderer;
import ilog.views.chart.renderer.IlvBarChartRenderer;
import ilog.views.chart.renderer.IlvPieChartRenderer;
import ilog.views.chart.renderer.IlvPolylineChartRenderer;
import ilog.views.chart.renderer.IlvScatterChartRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.Locale;

import javax.swing.BorderFactory;

import org.apache.log4j.Logger;

public class BookMarkChartUtil {

	private static final Logger LOGGER = Logger.getLogger(BookMarkChartUtil.class);
	final static int VERTICAL_TEXT = -90;
	final static int HORIZONTAL_TEXT = 0;
	/**
	 * Two-unit-wide stroke shared by both single-entry style arrays below.
	 */
	private static BasicStroke stroke = new BasicStroke(2.0f);
	final static IlvStyle[] styles2 = { new IlvStyle(stroke, new Color(79, 79, 207), new Color(175, 207, 239, 175)) };
	final static IlvStyle[] styles1 = { new IlvStyle(stroke, new Color(143, 15, 15), new Color(207, 111, 143, 100)) };
	/**
	 * Palette of 51 colors, indexes 0 to 50; getChart indexes it with the preference's chart
	 * color, so an index outside that range throws, is caught there, and leaves the chart with
	 * this full palette from createChart.
	 */
	final static Color[] DEFAULT_COLORS = { IlvColor.cornflowerBlue, IlvColor.cadetBlue, IlvColor.darkSlateBlue,
			IlvColor.navyBlue, IlvColor.blueViolet, IlvColor.lightBlue, IlvColor.lightSteelBlue, IlvColor.mediumBlue,
			IlvColor.skyBlue, IlvColor.darkGreen, IlvColor.limeGreen, IlvColor.yellowGreen, IlvColor.forestGreen,
			IlvColor.greenYellow, IlvColor.darkOliveGreen, IlvColor.mediumSeaGreen, IlvColor.paleGreen,
			IlvColor.seaGreen, IlvColor.springGreen, IlvColor.mediumSpringGreen, IlvColor.darkTurquoise,
			IlvColor.mediumTurquoise, IlvColor.turquoise, IlvColor.indianRed, IlvColor.mediumVioletRed,
			IlvColor.aquamarine, IlvColor.brown, IlvColor.coral, IlvColor.darkOrchid, IlvColor.firebrick,
			IlvColor.gold, IlvColor.goldenrod, IlvColor.magenta, IlvColor.mediumOrchid, IlvColor.orange,
			IlvColor.orangeRed, IlvColor.oliveDrab, IlvColor.orchid, IlvColor.plum, IlvColor.pink, IlvColor.sienna,
			IlvColor.salmon, IlvColor.thistle, IlvColor.violet, IlvColor.yellow, IlvColor.wheat, IlvColor.navy,
			IlvColor.darkSlateGray, IlvColor.gray, IlvColor.lightGray, IlvColor.dimGray };

	/**
	 * This method is used to create a IlvChart object with the default
	 * settings.
	 * 
	 * @return IlvChart
	 */
	protected IlvChart createChart() {
		// Base chart used by getChart before any preference is applied, so even a chart whose
		// later configuration fails still has this background, border, legend and value format.
		IlvChart chart = new IlvChart();
		chart.setUsingEventThread(false);
		chart.setAntiAliasing(true);
		chart.setDefaultColors(DEFAULT_COLORS);
		chart.setBackground(new Color(0xee, 0xee, 0xee));
		chart.setOpaque(true);

		// Light gray outline with 10 pixels of padding on every side between the outline and the
		// chart content.
		chart.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		// Formats y values of axis 0 with exactly one fraction digit and no required integer
		// digit, for example 12.34 becomes "12.3" and 0.5 becomes ".5"; it uses the default
		// locale's symbols, not the locale passed to getChart.
		chart.setYValueFormat(0, new IlvValueFormat() {
			NumberFormat fmt = new DecimalFormat("##.0");

			@Override
			public String formatValue(double value) {
				return fmt.format(value);
			}
		});

		// White-backed legend; getChart later decides its visibility and position from the
		// preferences.
		IlvLegend legend = new IlvLegend();
		legend.setBackground(Color.white);
		chart.setLegend(legend);
		return chart;
	}

	/**
	 * This method is used to get a IlvChart object for a given
	 * IlvDefaultDataSource and the ChartPreferences preferences.
	 * 
	 * @param ds
	 *            A defaultDataSource.
	 * @param pref
	 *            The preferences passed from client.
	 * @param locale
	 *            The locale used to format values.
	 * @return IlvChart
	 */
	public IlvChart getChart(IlvDefaultDataSource ds, ChartPreferences pref, Locale locale) {
		// The chart is created outside the try block so that it can be returned even when a step
		// below throws.
		IlvChart chart = createChart();
		try {

			// Set the global renderer colors
			Color firstColor = DEFAULT_COLORS[pref.getChartColor()];
			// Narrows the default palette to the single color chosen by index, replacing the full
			// palette set in createChart.
			Color[] myColos = { firstColor };
			chart.setDefaultColors(myColos);

			// read 3d rotation parameters
			int rotation = pref.getRotation();
			int elevation = pref.getElevation();
			int projection = pref.getProjection();
			int depth = pref.getDepth();
			int depthGap = pref.getDepthGap();
			// set the x and y grids
			chart.setXGridVisible(pref.isXgrid());
			chart.setYGridVisible(pref.isYgrid());
			chart.setHeaderText(pref.getChartHeader());
			chart.setFooterText(pref.getChartFooter());
			chart.setXScaleTitle(pref.getXtitle());
			chart.setYScaleTitle(pref.getYtitle());
			// set the legend visibility and position
			chart.setLegendVisible(pref.isLegendVisible());
			chart.setLegendPosition(pref.getLegendPosition());
			// set the char label fonts
			chart.setFont(new Font(pref.getFontName(), pref.getFontStyle(), pref.getFontSize()));

			boolean showDataPoints = pref.isDataPointsVisible();
			boolean isScallingEnabled = pref.isEnableScaling();

			// Plain bar, line, area and scatter types, and their horizontal forms, go through
			// builders that honor the scaling flag; stacked and 3D types go through mode-based
			// builders that ignore it. Stacked types pass mode 3 for bars and 2 for lines and
			// areas, and plain 3D types pass 2 for bars and 1 for lines and areas.
			switch (pref.getChartType()) {
			case BAR:
				createClusteredBarChart(chart, ds, locale, false, showDataPoints, isScallingEnabled);
				chart.set3D(false);
				break;
			case BAR_3D:
				createBarChart(chart, ds, 2, locale, false, showDataPoints);
				chart.set3D(true);
				break;
			case HORIZONTAL_BAR:
				createClusteredBarChart(chart, ds, locale, true, showDataPoints, isScallingEnabled);
				chart.set3D(false);
				break;
			case HORIZONTAL_BAR_3D:
				createBarChart(chart, ds, 2, locale, true, showDataPoints);
				chart.set3D(true);
				break;
			case STACKED_BAR:
				createBarChart(chart, ds, 3, locale, false, showDataPoints);
				chart.set3D(false);
				break;
			case STACKED_BAR_3D:
				createBarChart(chart, ds, 3, locale, false, showDataPoints);
				chart.set3D(true);
				break;
			case HORIZONTAL_STACKED_BAR:
				createBarChart(chart, ds, 3, locale, true, showDataPoints);
				chart.set3D(false);
				break;
			case HORIZONTAL_STACKED_BAR_3D:
				createBarChart(chart, ds, 3, locale, true, showDataPoints);
				chart.set3D(true);
				break;
			// set_3D_Options runs only when the chart is 3D, so the flat pie applies the
			// projection type here by itself.
			case PIE:
				createPieChart(chart, ds, showDataPoints, locale);
				chart.set3D(false);
				chart.get3DView().setProjectionType(projection);
				break;
			case PIE_3D:
				createPieChart(chart, ds, showDataPoints, locale);
				chart.set3D(true);
				break;
			case LINE:
				createSuperImposedLineChart(chart, ds, locale, false, showDataPoints, isScallingEnabled);
				chart.set3D(false);
				break;
			case LINE_3D:
				createLineChart(chart, ds, 1, locale, false, showDataPoints);
				chart.set3D(true);
				break;
			case HORIZONTAL_LINE:
				createSuperImposedLineChart(chart, ds, locale, true, showDataPoints, isScallingEnabled);
				chart.set3D(false);
				break;
			case HORIZONTAL_LINE_3D:
				createLineChart(chart, ds, 1, locale, true, showDataPoints);
				chart.set3D(true);
				break;
			case STACKED_LINE:
				createLineChart(chart, ds, 2, locale, false, showDataPoints);
				chart.set3D(false);
				break;
			case STACKED_LINE_3D:
				createLineChart(chart, ds, 2, locale, false, showDataPoints);
				chart.set3D(true);
				break;
			case HORIZONTAL_STACKED_LINE:
				createLineChart(chart, ds, 2, locale, true, showDataPoints);
				chart.set3D(false);
				break;
			case HORIZONTAL_STACKED_LINE_3D:
				createLineChart(chart, ds, 2, locale, true, showDataPoints);
				chart.set3D(true);
				break;
			case AREA:
				createSuperImposedAreaChart(chart, ds, locale, false, showDataPoints, isScallingEnabled);
				chart.set3D(false);
				break;
			case AREA_3D:
				createAreaChart(chart, ds, 1, locale, false, showDataPoints);
				chart.set3D(true);
				break;
			case HORIZONTAL_AREA:
				createSuperImposedAreaChart(chart, ds, locale, true, showDataPoints, isScallingEnabled);
				chart.set3D(false);
				break;
			case HORIZONTAL_AREA_3D:
				createAreaChart(chart, ds, 1, locale, true, showDataPoints);
				chart.set3D(true);
				break;
			case STACKED_AREA:
				createAreaChart(chart, ds, 2, locale, false, showDataPoints);
				chart.set3D(false);
				break;
			case STACKED_AREA_3D:
				createAreaChart(chart, ds, 2, locale, false, showDataPoints);
				chart.set3D(true);
				break;
			case HORIZONTAL_STACKED_AREA:
				createAreaChart(chart, ds, 2, locale, true, showDataPoints);
				chart.set3D(false);
				break;
			case HORIZONTAL_STACKED_AREA_3D:
				createAreaChart(chart, ds, 2, locale, true, showDataPoints);
				chart.set3D(true);
				break;
			case SCATTER:
				createScatterChart(chart, ds, locale, false, showDataPoints, isScallingEnabled);
				chart.set3D(false);
				break;
			case HORIZONTAL_SCATTER:
				createScatterChart(chart, ds, locale, true, showDataPoints, isScallingEnabled);
				chart.set3D(false);
				break;
			// Thrown inside the try block, so it is only logged below; the caller still receives
			// the chart with the common settings applied. A null chart type also fails at the
			// switch and ends up in the same handler.
			default:
				throw new IllegalArgumentException("Unknown renderer type: " + pref.getChartType());
			}

			// Runs after the builder, so for charts with a non-blank y title it replaces any title
			// the builder set on y scale 0, such as a data set name, and it overrides the
			// 360-degree rotation that setAxisTitleRotations sets for horizontal charts with 270
			// degrees. Pie types are skipped.
			if ((pref.getYtitle() != null) && (pref.getYtitle().trim().length() > 0)
					&& !pref.getChartType().equals(ChartType.PIE) && !pref.getChartType().equals(ChartType.PIE_3D)) {
				chart.getYScale(0).setTitle(pref.getYtitle());
				chart.getYScale(0).setTitlePlacement(50);
				chart.getYScale(0).setTitleRotation(270.0);
			}

			// Applies only to renderer 0; every builder installs its renderer at index 0 through
			// setRenderer or addRenderer.
			chart.getRenderer(0).setDataLabelLayout(2);

			// Uses the rotation, elevation, projection, depth and depth gap read before the
			// switch; flat charts keep the defaults of the 3D view.
			if (chart.is3D()) {
				set_3D_Options(chart, rotation, elevation, projection, depth, depthGap);
			}

		} catch (Exception e) {
			LOGGER.error("getChart" + e.getMessage(), e);
		}
		return chart;
	}

	/**
	 * Applies the 3D view options to the given chart.
	 */
	private void set_3D_Options(IlvChart chart, int rotation, int elevation, int projection, int depth, int depthGap) {
		// Each value is passed through unchanged from the preferences; no range check is made
		// here.
		chart.get3DView().setRotation(rotation);
		chart.get3DView().setElevation(elevation);
		chart.get3DView().setDepth(depth);
		chart.get3DView().setDepthGap(depthGap);
		chart.get3DView().setProjectionType(projection);

	}

	/**
	 * Adds a scatter renderer over all data sets. With scaling enabled, data set i gets y axis i,
	 * with its own range, title and K/M/B label format; otherwise all data sets share axis 0,
	 * whose range is extended by one step.
	 */
	private void createScatterChart(IlvChart chart, final IlvDefaultDataSource ds, final Locale locale, boolean isHorizontal, final boolean showDataPoints, boolean isScallingEnabled) {
		
		// Same chart type value used by the bar, line and area builders; the pie builder uses 3.
		chart.setType(1);

		if (isHorizontal) {
			// Must come before setLabelRotation, which reads this flag to choose the category
			// label angle.
			chart.setProjectorReversed(true);
		}

		setLabelRotation(chart);

		// Use the first data set as x axis categories.
		chart.getXScale().setCategory(ds.getDataSet(0), false);
		chart.getXScale().setSkippingLabel(false);

		// Renderer.
		IlvScatterChartRenderer renderer = new IlvScatterChartRenderer();
		renderer.setDataSource(ds);
		chart.addRenderer(renderer, 0);

		if(isScallingEnabled){
			// One y axis per data set, each scaled to its own range.
			for (int i = 0; i < ds.getDataSetCount(); i++) {
				// Both properties must be present as Double values; a missing property fails when
				// it is unboxed, and the exception reaches getChart's handler.
				double maxValue = (Double) ds.getDataSet(i).getProperty("maxYvalue");
				double minValue = (Double) ds.getDataSet(i).getProperty("minYvalue");
				// The factor is taken from the raw data minimum and maximum, before the one-step
				// extension below, for example a maximum of 2500000 gives a factor of 1000000 and
				// the suffix "M".
				final int mFactor = getFactor(minValue, maxValue);
				final String labelSuffix = getFactorString(mFactor);
				// Axis 0 already exists, so one axis is added for each later data set, which keeps
				// axis index i paired with data set i.
				if(i>0){
					chart.addYAxis(true, false);
				}
				// Keeps zero on the axis: min -8 and max -2 give the range -8 to 0; min -5 and max
				// 20 give -5 to 20; min 3 and max 20 give 0 to 20.
				if(minValue<0.0 && maxValue <0.0){
					chart.getYAxis(i).setDataRange(minValue, 0.0);
				}else{
					chart.getYAxis(i).setDataRange((minValue <0.0 ? minValue :0.0), maxValue);
				}
				final IlvDataInterval dataInterval1 = chart.getYAxis(i).getDataRange();
				// The step spacing comes from the first two step values, for example steps of 0, 5
				// and 10 give 5, so a maximum of 20 becomes 25. With fewer than two steps the
				// range is left unextended.
				double[] values = chart.getScale(chart.getYAxis(i)).getStepValues().data();
				double diff = 0.0;
				if (values != null && values.length > 1)
					diff = Math.abs(values[1] - values[0]);
				// Extend the axis by one step above the highest value.
				double max = dataInterval1.getMax();
				dataInterval1.setMax(max + diff);
				chart.getYAxis(i).setDataRange(dataInterval1);
				final NumberFormat nf = NumberFormat.getInstance(locale);
				nf.setMaximumFractionDigits(4);

				IlvScale yScale = chart.getYScale(i);
				yScale.setTitle(ds.getDataSet(i).getName());
				yScale.setTitlePlacement(100);

				// Synchronized because a NumberFormat instance is not safe for concurrent use. For
				// example, with a factor of 1000 a value of 2500 shows as "2.5K", with at most
				// four fraction digits.
				chart.getYScale(i).setLabelFormat(new IlvValueFormat() {

					@Override
					public synchronized String formatValue(double value) {
						return nf.format(value / mFactor) + labelSuffix;
					}

				});
				// Binds the renderer's child for data set i to axis i, so each series is drawn
				// against its own scale.
				chart.setRendererAxis(renderer.getChild(i), i);
				displayDataPointsForMultipleAxis(chart, ds, i, locale, showDataPoints, mFactor, labelSuffix);
			}
		}else{
			// Without scaling, the one-step extension happens first and the factor is then taken
			// from the axis minimum and the last step value after the range change, so a range of
			// 0 to 800 with 100-unit steps ends at 900 and uses factor 1.
			IlvDataInterval dataInterval1 = chart.getYAxis(0).getDataRange();
			double[] values = chart.getScale(chart.getYAxis(0)).getStepValues().data();
			double diff = 0.0;
			if (values != null && values.length > 1)
				diff = Math.abs(values[1] - values[0]);
			// Extend the axis by one step above the highest value.
			double max = dataInterval1.getMax();
			dataInterval1.setMax(max + diff);
			chart.getYAxis(0).setDataRange(dataInterval1);
			double maxValue = chart.getYScale(0).getStepValues().get(chart.getYScale(0).getStepValues().size() - 1);
			final NumberFormat nf = NumberFormat.getInstance(locale);
			nf.setMaximumFractionDigits(4);
			final int mFactor = getFactor(dataInterval1.getMin(), maxValue);
			final String labelSuffix = getFactorString(mFactor);
			chart.getYScale(0).setLabelFormat(new IlvValueFormat() {

				@Override
				public synchronized String formatValue(double value) {
					return nf.format(value / mFactor) + labelSuffix;
				}

			});

			displayDataPointsForSingleScale(chart, ds, locale, showDataPoints, mFactor, labelSuffix);
		}
		// Runs last, so the y title rotation it sets on horizontal charts is the builder's final
		// value, although getChart may still override it.
		setAxisTitleRotations(chart, isHorizontal);
	}
	

	/**
	 * Mode-based area chart: the data source is set on the chart itself, so all data sets share y
	 * axis 0 with one extended range and one label factor.
	 */
	private void createAreaChart(IlvChart chart, final IlvDefaultDataSource ds, int mode, final Locale locale,
			boolean isHorizontal, final boolean showDataPoints) {
		chart.setType(1);

		if (isHorizontal) {
			chart.setProjectorReversed(true);
		}
		setLabelRotation(chart);

		chart.setDataSource(ds);

		// Use the first data set as x axis categories.
		chart.getXScale().setCategory(ds.getDataSet(0), false);
		chart.getXScale().setSkippingLabel(false);

		// Extends the top of axis 0 by one step spacing, as in the other single-axis branches,
		// before the factor is derived from the new last step value.
		IlvDataInterval dataInterval = chart.getYAxis(0).getDataRange();
		double[] values = chart.getScale(chart.getYAxis(0)).getStepValues().data();
		double diff = 0.0;
		if (values != null && values.length > 1)
			diff = Math.abs(values[1] - values[0]);
		// Extend the axis by one step above the highest value.
		double max = dataInterval.getMax();
		dataInterval.setMax(max + diff);
		chart.getYAxis(0).setDataRange(dataInterval);
		double maxValue = chart.getYScale(0).getStepValues().get(chart.getYScale(0).getStepValues().size() - 1);
		final NumberFormat nf = NumberFormat.getInstance(locale);
		nf.setMaximumFractionDigits(4);
		final int mFactor = getFactor(dataInterval.getMin(), maxValue);
		final String labelSuffix = getFactorString(mFactor);
		chart.getYScale(0).setLabelFormat(new IlvValueFormat() {

			@Override
			public synchronized String formatValue(double value) {
				String temp = nf.format(value / mFactor) + labelSuffix;
				return temp;
			}

		});

		
		setAxisTitleRotations(chart, isHorizontal);

		// Renderer.
		IlvAreaChartRenderer renderer = new IlvAreaChartRenderer(mode);
		chart.setRenderer(0, renderer);

		// Annotations use the same factor and suffix as the axis labels, so the data labels match
		// the axis scale.
		displayDataPointsForSingleScale(chart, ds, locale, showDataPoints, mFactor, labelSuffix);
	}

	/**
	 * Superimposed area chart built like the scatter chart: one renderer over all data sets, with
	 * per-data-set axes when scaling is enabled and a single extended axis 0 otherwise.
	 */
	private void createSuperImposedAreaChart(IlvChart chart, final IlvDefaultDataSource ds, final Locale locale, boolean isHorizontal,
			final boolean showDataPoints, boolean isScallingEnabled) {
		chart.setType(1);

		if (isHorizontal) {
			chart.setProjectorReversed(true);
		}

		setLabelRotation(chart);

		IlvDataInterval dataInterval;

		// Use the first data set as x axis categories.
		chart.getXScale().setCategory(ds.getDataSet(0), false);
		chart.getXScale().setSkippingLabel(false);

		// Renderer.
		IlvAreaChartRenderer renderer = new IlvAreaChartRenderer(1);
		renderer.setDataSource(ds);
		chart.addRenderer(renderer, 0);

		// Each loop pass needs the "maxYvalue" and "minYvalue" properties on data set i; the range
		// rules match the scatter builder, so zero stays on every axis.
		if(isScallingEnabled){
			// One y axis per data set, each scaled to its own range.
			for (int i = 0; i < ds.getDataSetCount(); i++) {
				double maxValue = (Double) ds.getDataSet(i).getProperty("maxYvalue");
				double minValue = (Double) ds.getDataSet(i).getProperty("minYvalue");
				final int mFactor = getFactor(minValue, maxValue);
				final String labelSuffix = getFactorString(mFactor);
				if(i>0){
					chart.addYAxis(true, false);
				}
				if(minValue<0.0 && maxValue <0.0){
					chart.getYAxis(i).setDataRange(minValue, 0.0);
				}else{
					chart.getYAxis(i).setDataRange((minValue <0.0 ? minValue :0.0), maxValue);
				}
				 dataInterval = chart.getYAxis(i).getDataRange();
				double[] values = chart.getScale(chart.getYAxis(i)).getStepValues().data();
				double diff = 0.0;
				if (values != null && values.length > 1)
					diff = Math.abs(values[1] - values[0]);
				// Extend the axis by one step above the highest value.
				double max = dataInterval.getMax();
				dataInterval.setMax(max + diff);
				chart.getYAxis(i).setDataRange(dataInterval);
				final NumberFormat nf = NumberFormat.getInstance(locale);
				nf.setMaximumFractionDigits(4);
				IlvScale yScale = chart.getYScale(i);
				// Each axis is titled with its data set's name; for axis 0 getChart may later
				// replace this with the y title from the preferences.
				yScale.setTitle(ds.getDataSet(i).getName());
				yScale.setTitlePlacement(100);

				chart.getYScale(i).setLabelFormat(new IlvValueFormat() {

					@Override
					public synchronized String formatValue(double value) {
						String temp = nf.format(value / mFactor) + labelSuffix;
						return temp;
					}

				});
				chart.setRendererAxis(renderer.getChild(i), i);
				displayDataPointsForMultipleAxis(chart, ds, i, locale, showDataPoints, mFactor, labelSuffix);
			}
		}else{
			// Single-axis path: the range is extended by one step, and the factor comes from the
			// axis minimum and the resulting last step value.
			dataInterval = chart.getYAxis(0).getDataRange();
			double[] values = chart.getScale(chart.getYAxis(0)).getStepValues().data();
			double diff = 0.0;
			if (values != null && values.length > 1)
				diff = Math.abs(values[1] - values[0]);
			// Extend the axis by one step above the highest value.
			double max = dataInterval.getMax();
			dataInterval.setMax(max + diff);
	
			chart.getYAxis(0).setDataRange(dataInterval);
			double maxValue = chart.getYScale(0).getStepValues().get(chart.getYScale(0).getStepValues().size() - 1);
			final NumberFormat nf = NumberFormat.getInstance(locale);
			nf.setMaximumFractionDigits(4);
			final int mFactor = getFactor(dataInterval.getMin(), maxValue);
			final String labelSuffix = getFactorString(mFactor);
			chart.getYScale(0).setLabelFormat(new IlvValueFormat() {
	
				@Override
				public synchronized String formatValue(double value) {
					String temp = nf.format(value / mFactor) + labelSuffix;
					return temp;
				}
	
			});
			
			
			displayDataPointsForSingleScale(chart, ds, locale, showDataPoints, mFactor, labelSuffix);

		}
		
		setAxisTitleRotations(chart, isHorizontal);
	}

	/**
	 * Mode-based line chart on one shared y axis; unlike the area and bar-cluster paths, the axis
	 * range is not extended, so the factor comes from the current last step value.
	 */
	private void createLineChart(IlvChart chart, final IlvDefaultDataSource ds, int mode, final Locale locale,
			boolean isHorizontal, final boolean showDataPoints) {
		chart.setType(1);

		if (isHorizontal) {
			chart.setProjectorReversed(true);
		}

		setLabelRotation(chart);

		chart.setDataSource(ds);

		// Use the first data set as x axis categories.
		chart.getXScale().setCategory(ds.getDataSet(0), false);
		chart.getXScale().setSkippingLabel(false);

		// Takes the last entry of the step values; this assumes the scale has at least one step,
		// or get(-1) throws and getChart logs it.
		double maxValue = chart.getYScale(0).getStepValues().get(chart.getYScale(0).getStepValues().size() - 1);
		final NumberFormat nf = NumberFormat.getInstance(locale);
		nf.setMaximumFractionDigits(4);
		IlvDataInterval dataInterval = chart.getYAxis(0).getDataRange();
		final int mFactor = getFactor(dataInterval.getMin(), maxValue);
		final String labelSuffix = getFactorString(mFactor);
		chart.getYScale(0).setLabelFormat(new IlvValueFormat() {

			@Override
			public synchronized String formatValue(double value) {
				String temp = nf.format(value / mFactor) + labelSuffix;
				return temp;
			}

		});

	

		setAxisTitleRotations(chart, isHorizontal);

		// Renderer.
		IlvPolylineChartRenderer renderer = new IlvPolylineChartRenderer(mode);
		chart.setRenderer(0, renderer);

		displayDataPointsForSingleScale(chart, ds, locale, showDataPoints, mFactor, labelSuffix);
	}

	/**
	 * Superimposed line chart with the same axis handling as the superimposed area chart, drawn
	 * with a polyline renderer in mode 1.
	 */
	private void createSuperImposedLineChart(IlvChart chart, final IlvDefaultDataSource ds, final Locale locale, boolean isHorizontal,
			final boolean showDataPoints, boolean isScallingEnabled) {
		chart.setType(1);

		if (isHorizontal) {
			chart.setProjectorReversed(true);
		}

		setLabelRotation(chart);

		IlvDataInterval dataInterval;

		// Use the first data set as x axis categories.
		chart.getXScale().setCategory(ds.getDataSet(0), false);
		chart.getXScale().setSkippingLabel(false);

		// Renderer.
		IlvPolylineChartRenderer renderer = new IlvPolylineChartRenderer(1);
		renderer.setDataSource(ds);
		chart.addRenderer(renderer, 0);

		if(isScallingEnabled){
			// One y axis per data set, each scaled to its own range.
			for (int i = 0; i < ds.getDataSetCount(); i++) {
				double maxValue = (Double) ds.getDataSet(i).getProperty("maxYvalue");
				double minValue = (Double) ds.getDataSet(i).getProperty("minYvalue");
				final int mFactor = getFactor(minValue, maxValue);
				final String labelSuffix = getFactorString(mFactor);
				if(i>0){
					chart.addYAxis(true, false);
				}
				// All-negative data get a range ending at 0; otherwise the range starts at the
				// smaller of the minimum and 0.
				if(minValue<0.0 && maxValue <0.0){
					chart.getYAxis(i).setDataRange(minValue, 0.0);
				}else{
					chart.getYAxis(i).setDataRange((minValue <0.0 ? minValue :0.0), maxValue);
				}
				 dataInterval = chart.getYAxis(i).getDataRange();
				double[] values = chart.getScale(chart.getYAxis(i)).getStepValues().data();
				double diff = 0.0;
				if (values != null && values.length > 1)
					diff = Math.abs(values[1] - values[0]);
				// Extend the axis by one step above the highest value.
				double max = dataInterval.getMax();
				dataInterval.setMax(max + diff);
				chart.getYAxis(i).setDataRange(dataInterval);
				final NumberFormat nf = NumberFormat.getInstance(locale);
				nf.setMaximumFractionDigits(4);
				IlvScale yScale = chart.getYScale(i);
				yScale.setTitle(ds.getDataSet(i).getName());
				yScale.setTitlePlacement(100);

				chart.getYScale(i).setLabelFormat(new IlvValueFormat() {

					@Override
					public synchronized String formatValue(double value) {
						String temp = nf.format(value / mFactor) + labelSuffix;
						return temp;
					}

				});

				// Pairs polyline child i with axis i; it relies on the renderer having one child
				// per data set in data set order.
				chart.setRendererAxis(renderer.getChild(i), i);
				displayDataPointsForMultipleAxis(chart, ds, i, locale, showDataPoints, mFactor, labelSuffix);
			}
		}else{
			// Without scaling, every series shares axis 0, and the one step added above the top
			// also sets the factor through the new last step value.
			dataInterval = chart.getYAxis(0).getDataRange();
			double[] values = chart.getScale(chart.getYAxis(0)).getStepValues().data();
			double diff = 0.0;
			if (values != null && values.length > 1)
				diff = Math.abs(values[1] - values[0]);
			// Extend the axis by one step above the highest value.
			double max = dataInterval.getMax();
			dataInterval.setMax(max + diff);
	
			chart.getYAxis(0).setDataRange(dataInterval);
			
			double maxValue = chart.getYScale(0).getStepValues().get(chart.getYScale(0).getStepValues().size() - 1);
			final NumberFormat nf = NumberFormat.getInstance(locale);
			nf.setMaximumFractionDigits(4);
			final int mFactor = getFactor(dataInterval.getMin(), maxValue);
			final String labelSuffix = getFactorString(mFactor);
			chart.getYScale(0).setLabelFormat(new IlvValueFormat() {
	
				@Override
				public synchronized String formatValue(double value) {
					String temp = nf.format(value / mFactor) + labelSuffix;
					return temp;
				}
	
			});
			
	
			displayDataPointsForSingleScale(chart, ds, locale, showDataPoints, mFactor, labelSuffix);
			
		}
		
		
		setAxisTitleRotations(chart, isHorizontal);
	}

	/**
	 * Mode-based bar chart used for 3D and stacked bars, with every data set on y axis 0 and no
	 * extension of the range.
	 */
	private void createBarChart(IlvChart chart, final IlvDefaultDataSource ds, int mode, final Locale locale, boolean isHorizontal,
			final boolean showDataPoints) {
		chart.setType(1);

		if (isHorizontal) {
			chart.setProjectorReversed(true);
		}

		setLabelRotation(chart);

		chart.setDataSource(ds);

		// Use the first data set as x axis categories.
		chart.getXScale().setCategory(ds.getDataSet(0), false);
		chart.getXScale().setSkippingLabel(false);

		// For example, if the last step is 4000000 and the axis minimum is 0, the factor is
		// 1000000, so a tick at 3000000 reads "3M".
		double maxValue = chart.getYScale(0).getStepValues().get(chart.getYScale(0).getStepValues().size() - 1);
		final NumberFormat nf = NumberFormat.getInstance(locale);
		nf.setMaximumFractionDigits(4);
		IlvDataInterval dataInterval = chart.getYAxis(0).getDataRange();
		final int mFactor = getFactor(dataInterval.getMin(), maxValue);
		final String labelSuffix = getFactorString(mFactor);
		chart.getYScale(0).setLabelFormat(new IlvValueFormat() {

			@Override
			public synchronized String formatValue(double value) {
				String temp = nf.format(value / mFactor) + labelSuffix;
				return temp;
			}

		});

		setAxisTitleRotations(chart, isHorizontal);

		// Renderer.
		IlvBarChartRenderer renderer = new IlvBarChartRenderer(mode);
		chart.setRenderer(0, renderer);

		displayDataPointsForSingleScale(chart, ds, locale, showDataPoints, mFactor, labelSuffix);

	}

	/**
	 * Draws one pie per data set and shows no value axis, so the factor only affects the data
	 * labels.
	 */
	private void createPieChart(IlvChart chart, final IlvDefaultDataSource ds, boolean showDataPoints, Locale locale) {
		chart.setType(3);

		IlvPieChartRenderer renderer = new IlvPieChartRenderer();
		chart.setDataSource(ds);

		chart.setRenderer(0, renderer);
		// When several pies are drawn, only the first renderer child stays in the legend.
		if (ds.getDataSetCount() > 1) {
			// Only the first pie appears in the legend.
			for (int i = 1; i < renderer.getChildCount(); i++) {
				renderer.getChild(i).setVisibleInLegend(false);
			}
		}

		IlvDataInterval dataInterval = chart.getYAxis(0).getDataRange();
		// The factor uses data set 0's largest y value together with axis 0's minimum, and is then
		// applied to every data set's labels.
		double maxValue = ds.getDataSet(0).getYRange(new IlvDataInterval()).getMax();
		final int mFactor = getFactor(dataInterval.getMin(), maxValue);
		final String labelSuffix = getFactorString(mFactor);
		displayDataPointsForSingleScale(chart, ds, locale, showDataPoints, mFactor, labelSuffix);

	}

	/**
	 * Flat clustered bars built like the scatter chart: a mode-2 bar renderer over all data sets,
	 * with one y axis per data set when scaling is enabled.
	 */
	private void createClusteredBarChart(IlvChart chart, final IlvDefaultDataSource ds, final Locale locale, boolean isHorizontal,
			final boolean showDataPoints,  boolean isScallingEnabled) {
		chart.setType(1);

		if (isHorizontal) {
			chart.setProjectorReversed(true);
		}

		setLabelRotation(chart);

		// Use the first data set as x axis categories.
		chart.getXScale().setCategory(ds.getDataSet(0), false);
		chart.getXScale().setSkippingLabel(false);

		IlvDataInterval dataInterval ;

		// Renderer.
		IlvBarChartRenderer renderer = new IlvBarChartRenderer(2);
		renderer.setDataSource(ds);
		chart.addRenderer(renderer, 0);

		if(isScallingEnabled){
			// One y axis per data set, each scaled to its own range.
			for (int i = 0; i < ds.getDataSetCount(); i++) {
				// Per-data-set extremes come from properties, not from the axis, so every data set
				// must carry both "maxYvalue" and "minYvalue".
				double maxValue = (Double) ds.getDataSet(i).getProperty("maxYvalue");
				double minValue = (Double) ds.getDataSet(i).getProperty("minYvalue");
				final int mFactor = getFactor(minValue, maxValue);
				final String labelSuffix = getFactorString(mFactor);
				if(i>0){
					chart.addYAxis(true, false);
				}
				if(minValue<0.0 && maxValue <0.0){
					chart.getYAxis(i).setDataRange(minValue, 0.0);
				}else{
					chart.getYAxis(i).setDataRange((minValue <0.0 ? minValue :0.0), maxValue);
				}
				 dataInterval = chart.getYAxis(i).getDataRange();
				double[] values = chart.getScale(chart.getYAxis(i)).getStepValues().data();
				double diff = 0.0;
				if (values != null && values.length > 1)
					diff = Math.abs(values[1] - values[0]);
				// Extend the axis by one step above the highest value.
				double max = dataInterval.getMax();
				// Adds one step spacing above the set maximum, for example a maximum of 20 with
				// 5-unit steps becomes 25, leaving headroom above the tallest bar.
				dataInterval.setMax(max + diff);
				chart.getYAxis(i).setDataRange(dataInterval);
				final NumberFormat nf = NumberFormat.getInstance(locale);
				nf.setMaximumFractionDigits(4);
				IlvScale yScale = chart.getYScale(i);
				yScale.setTitle(ds.getDataSet(i).getName());
				yScale.setTitlePlacement(100);

				chart.getYScale(i).setLabelFormat(new IlvValueFormat() {

					@Override
					public synchronized String formatValue(double value) {
						String temp = nf.format(value / mFactor) + labelSuffix;
						return temp;
					}

				});

				chart.setRendererAxis(renderer.getChild(i), i);
				displayDataPointsForMultipleAxis(chart, ds, i, locale, showDataPoints, mFactor, labelSuffix);
			}
		}else{
			// Single-axis path: the range is extended first, and the factor is then taken from the
			// new last step value.
			dataInterval = chart.getYAxis(0).getDataRange();
			double[] values = chart.getScale(chart.getYAxis(0)).getStepValues().data();
			double diff = 0.0;
			if (values != null && values.length > 1)
				diff = Math.abs(values[1] - values[0]);
			// Extend the axis by one step above the highest value.
			double max = dataInterval.getMax();
			dataInterval.setMax(max + diff);
	
			chart.getYAxis(0).setDataRange(dataInterval);
			double maxValue = chart.getYScale(0).getStepValues().get(chart.getYScale(0).getStepValues().size() - 1);
			final NumberFormat nf = NumberFormat.getInstance(locale);
			nf.setMaximumFractionDigits(4);
			final int mFactor = getFactor(dataInterval.getMin(), maxValue);
			final String labelSuffix = getFactorString(mFactor);
			chart.getYScale(0).setLabelFormat(new IlvValueFormat() {
	
				@Override
				public synchronized String formatValue(double value) {
					return nf.format(value / mFactor) + labelSuffix;
				}
				
			});
	
			displayDataPointsForSingleScale(chart, ds, locale, showDataPoints, mFactor, labelSuffix);
	
			
		}
		
		setAxisTitleRotations(chart, isHorizontal);
	}

	/**
	 * Reads the projector flag, so each builder reverses the projector before calling this.
	 * Horizontal charts get upright category labels, and vertical charts get labels turned by -90
	 * degrees.
	 */
	private void setLabelRotation(IlvChart chart) {
		if (chart.isProjectorReversed()) {
			chart.getXScale().setLabelRotation(0.0);
		} else {
			chart.getXScale().setLabelRotation(-90.0);
		}
	}

	/**
	 * In horizontal charts the x axis runs vertically, so its title is turned by 270 degrees and y
	 * scale 0's title is set to 360 degrees, a full turn; vertical charts only set the x title to
	 * 360 degrees.
	 */
	private void setAxisTitleRotations(IlvChart chart, boolean isHorizontal) {
		if (isHorizontal) {
			chart.getYScale(0).setTitleRotation(360.0);
			chart.setXScaleTitleRotation(270.0);
		} else {
			chart.setXScaleTitleRotation(360.0);
		}
	}

	/**
	 * Chooses the divisor from the larger absolute bound, so negative data scale too: 999.9 gives
	 * 1, 1000 gives 1000, -2500000 gives 1000000, and 5000000000 gives 1000000000. A NaN bound
	 * fails every comparison and also yields 1000000000.
	 */
	private int getFactor(double minVal, double maxVal) {
		double valueToCheck = Math.max(Math.abs(minVal), Math.abs(maxVal));
		if (valueToCheck < 1000.0) {
			return 1;
		} else if (valueToCheck >= 1000.0 && valueToCheck < 1000000.0) {
			return 1000;
		} else if (valueToCheck >= 1000000.0 && valueToCheck < 1000000000.0) {
			return 1000000;
		} else {
			return 1000000000;
		}
	}

	/**
	 * The int factor is widened to double. Any factor other than 1, 1000 and 1000000 gets "B",
	 * which matches the largest divisor getFactor returns.
	 */
	private String getFactorString(double factor) {
		if (factor == 1) {
			return "";
		} else if (factor == 1000) {
			return "K";
		} else if (factor == 1000000) {
			return "M";
		} else {
			return "B";
		}
	}

	/**
	 * Adds value labels to renderer 0 for one data set, using that data set's axis factor and
	 * suffix; the data set must have a Boolean "isPercentMeasure" property.
	 */
	private void displayDataPointsForMultipleAxis(IlvChart chart, IlvDefaultDataSource ds, final int index,
			final Locale locale, boolean showDataPoints, final int mFactor, final String labelSuffix) {
		if (!showDataPoints) {
			return;
		}
		final NumberFormat fmt = NumberFormat.getInstance(locale);
		// Unboxing fails if the property is missing, and the exception reaches getChart's handler.
		final boolean isPercentMeasure = (Boolean) ds.getDataSet(index).getProperty("isPercentMeasure");
		if (showDataPoints && (!isPercentMeasure)) {
			fmt.setMaximumFractionDigits(4);
			// For example, with factor 1000000 a value of 1234567 shows as "1.2346M", since at
			// most four fraction digits are kept, with grouping taken from the locale.
			chart.getRenderer(0).setAnnotation(ds.getDataSet(index), new IlvDataLabelAnnotation() {
				@Override
				protected String computeText(IlvDisplayPoint dp) {
					double value = dp.getYData();
					return fmt.format(value / mFactor) + labelSuffix;
				}
			});
		} else if (showDataPoints && isPercentMeasure) {
			// Percent values are not divided by the factor; they are rounded to whole numbers and
			// given a "%" sign, for example 37.8 shows as "38%".
			fmt.setMaximumFractionDigits(0);
			chart.getRenderer(0).setAnnotation(ds.getDataSet(index), new IlvDataLabelAnnotation() {
				@Override
				protected String computeText(IlvDisplayPoint dp) {
					double value = dp.getYData();
					return fmt.format(value) + "%";
				}

			});

		}
	}

	/**
	 * Adds value labels for every data set on renderer 0, using the one factor and suffix derived
	 * from the shared axis.
	 */
	private void displayDataPointsForSingleScale(IlvChart chart, final IlvDefaultDataSource ds, final Locale locale,
			boolean showDataPoints, final int mFactor, final String labelSuffix) {
		if (!showDataPoints) {
			return;
		}
		// One formatter is shared by all annotations, so each computeText call sets the fraction
		// digits just before formatting; this keeps percent and plain data sets from inheriting
		// each other's setting.
		final NumberFormat nf = NumberFormat.getInstance(locale);
		for (int i = 0; i < ds.getDataSetCount(); i++) {
			// Read once per data set when the annotation is created, not on each label, so the
			// property must already be present as a Boolean.
			final boolean isPercentMeasure = (Boolean) ds.getDataSet(i).getProperty("isPercentMeasure");
			chart.getRenderer(0).setAnnotation(ds.getDataSet(i), new IlvDataLabelAnnotation() {
				@Override
				protected String computeText(IlvDisplayPoint dp) {
					double value = dp.getYData();
					if (isPercentMeasure) {
						nf.setMaximumFractionDigits(0);
						return nf.format(value) + "%";
					} else {
						nf.setMaximumFractionDigits(4);
						return nf.format(value / mFactor) + labelSuffix;
					}
				}
			});
		}
	}

}
