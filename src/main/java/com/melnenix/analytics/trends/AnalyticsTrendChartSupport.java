/*
 * Builds an ILOG chart for each chart request from preferences and a data source that other code
 * has stored in the HTTP session. getChart reads the optional dashboardPanelId parameter to choose
 * the session keys and copies the stored settings. The chart type then decides the axis setup,
 * renderer and 3D flag. After that come the titles, grid, legend, font and data labels. For
 * non-pie charts, createChartAsPerOptions divides Y labels by a power of 1000 chosen through
 * getFactor and getFactorString. When building is done, the visible Y range is written back into
 * the stored preferences, and getIMapDefinition turns per-point label properties into image-map
 * attributes.
 */
package com.melnenix.analytics.trends;

import com.melnenix.charts.ChartType;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;
import com.dorsavik.expensemap.analytic.AnalyticsTrendPreferences;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view2.ZSession;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvColor;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.IlvValueFormat;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.graphic.IlvDataLabelAnnotation;
import ilog.views.chart.renderer.IlvAreaChartRenderer;
import ilog.views.chart.renderer.IlvBarChartRenderer;
import ilog.views.chart.renderer.IlvPieChartRenderer;
import ilog.views.chart.renderer.IlvPolylineChartRenderer;
import ilog.views.chart.renderer.IlvScatterChartRenderer;
import ilog.views.chart.servlet.IlvChartServletSupport;
import ilog.views.chart.servlet.IlvDefaultIMapAttributes;
import ilog.views.chart.servlet.IlvDefaultIMapDefinition;
import ilog.views.chart.servlet.IlvIMapAttributes;
import ilog.views.chart.servlet.IlvIMapDefinition;
import ilog.views.chart.servlet.IlvServletRequestParameters;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.swing.BorderFactory;

/**
 * Extends IlvChartServletSupport to supply the chart and its image map for each request.
 */
public class AnalyticsTrendChartSupport extends IlvChartServletSupport {
	
	private static ClassLogger logger = ClassLogger.getInstance(AnalyticsTrendChartSupport.class);

	/**
	 * Holds the chart built by the latest getChart call; the private helpers read and change this
	 * field, so they must run after getChart assigns it.
	 */
	protected IlvChart chart;

	/**
	 * The servlet context argument is not kept; the object holds no state until getChart runs.
	 */
	public AnalyticsTrendChartSupport(ServletContext context) {

	}

	/**
	 * Returns a new chart with anti-aliasing, a light grey opaque background and a grey line
	 * border padded by 10 pixels. Y values use the pattern "##.0", so 7 prints as "7.0" and 12.34
	 * as "12.3"; createChartAsPerOptions replaces this format when data points are shown.
	 */
	private IlvChart createChart() {
		IlvChart chart = new IlvChart();
		chart.setAntiAliasing(true);
		chart.setAntiAliasingText(true);
		chart.setBackground(new Color(0xee,0xee,0xee));
		chart.setOpaque(true);
		chart.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray), BorderFactory.createEmptyBorder(10,10,10,10)));
		chart.setYValueFormat(0, new IlvValueFormat() {

			NumberFormat fmt = new DecimalFormat("##.0");

			public String formatValue(double value) {
				return fmt.format(value);
			}
			
		});
		return chart;
	}

	
	/**
	 * Rotations in degrees for category labels, chosen by setLabelRotation: -90 on the normal
	 * layout, 0 when the projector is reversed.
	 */
	static final int VERTICAL_TEXT = -90;
	static final int HORIZONTAL_TEXT = 0;

	 /**
	  * Palette passed to setDefaultColors in getChart for every chart type.
	  */
	 static final Color[] DEFAULT_COLORS = {
	      IlvColor.cornflowerBlue, IlvColor.cadetBlue, IlvColor.darkSlateBlue, IlvColor.navyBlue, IlvColor.blueViolet, IlvColor.lightBlue,
	      IlvColor.lightSteelBlue, IlvColor.mediumBlue, IlvColor.skyBlue,
	      IlvColor.darkGreen, IlvColor.limeGreen, IlvColor.yellowGreen, IlvColor.forestGreen, IlvColor.greenYellow, IlvColor.darkOliveGreen,
	      IlvColor.mediumSeaGreen, IlvColor.paleGreen, IlvColor.seaGreen, IlvColor.springGreen, IlvColor.mediumSpringGreen,
	      IlvColor.darkTurquoise, IlvColor.mediumTurquoise, IlvColor.turquoise,  
	      IlvColor.indianRed, IlvColor.mediumVioletRed, IlvColor.aquamarine, IlvColor.brown, IlvColor.coral, 
	      IlvColor.darkOrchid, IlvColor.firebrick, IlvColor.gold, IlvColor.goldenrod, IlvColor.magenta, IlvColor.mediumOrchid, 
	      IlvColor.orange, IlvColor.orangeRed, IlvColor.oliveDrab, IlvColor.orchid, IlvColor.plum, IlvColor.pink,
	      IlvColor.sienna, IlvColor.salmon,  IlvColor.thistle, IlvColor.violet, IlvColor.yellow, IlvColor.wheat,  
	      IlvColor.navy, IlvColor.darkSlateGray, IlvColor.gray, IlvColor.lightGray, IlvColor.dimGray
	   };

	 
	/**
	 * Builds a new chart on every call and stores it in the chart field first, because the helpers
	 * called below work on that field. Any exception raised while reading preferences or
	 * configuring the chart is logged and rethrown as an EmSystemException with key
	 * errkey.unknown.10001.
	 */
	protected IlvChart getChart(IlvServletRequestParameters params)
			throws ServletException {
		chart = createChart();
		ZSession zsession = UserSessionUtil.getZSession(params
				.getServletRequest());
		// The user's number format string is later passed to FormatUtil.getDecimalFormat when Y
		// labels are set up.
		String numberFormat = zsession.getUser().getNumberFormat();

		// These locals are filled from whichever preference object applies, so the code after the
		// two branches does not depend on its type.
		ChartType chartType = null;
		int rotation = 0;
		int elevation = 0;
		int projection = 0;
		int depth = 0;
		int depthGap = 0;
		int height = 0;
		int width = 0;
		int fontStyle = 0;
		int fontSize = 0;

		boolean showDataPoints = false;
		boolean xgrid = false;
		boolean ygrid = false;
		boolean legendVisible = false;

		String header = "";
		String footer = "";
		String xtitle = "";
		String ytitle = "";
		String fontName = "";
		String legendPosition = "";

		boolean isDashboardRequest = false;

		double yScaleMinValue = 0;
		double yScaleMaxValue = 0;

		
		// If the parameter is absent the value is null. With id "7" the session keys become
		// "chartPreferences7" and "dataSource7"; otherwise the plain keys "chartPreferences" and
		// "dataSource" are used.
		String dashboardPanelId =  params.getString("dashboardPanelId", null);
		
		

		try {
			IlvDefaultDataSource dataSource = null;
			// The literal text "null", in any letter case, counts as no panel id and selects the
			// non-dashboard keys.
			if (dashboardPanelId != null && dashboardPanelId.equalsIgnoreCase("null")) {
				dashboardPanelId = null;
			}
			
			if (dashboardPanelId != null) {
				isDashboardRequest = true;
			}
			
			if (isDashboardRequest) {
				// If the session holds no preferences under this key, pref is null and the first
				// getter throws; the catch below wraps that exception.
				DashboardPanelPreferences pref = (DashboardPanelPreferences) params.getServletRequest().getSession().getAttribute("chartPreferences"+dashboardPanelId);
				dataSource = (IlvDefaultDataSource) params.getServletRequest().getSession().getAttribute("dataSource"+dashboardPanelId);

				chartType = pref.getChartType();

				rotation = pref.getRotation();
				elevation = pref.getElevation();
				projection = pref.getProjection();

				depth = pref.getDepth();
				depthGap = pref.getDepthGap();
				showDataPoints = pref.isShowDataPoints();
				height = pref.getHeight();
				width = pref.getWidth();

				xgrid = pref.isXgrid();
				ygrid = pref.isYgrid();

				legendVisible = pref.isLegendVisible();

				header = pref.getHeader();
				footer = pref.getFooter();
				xtitle = pref.getXtitle();
				ytitle = pref.getYtitle();
				fontName = pref.getFontName();

				fontStyle = pref.getFontStyle();
				fontSize = pref.getFontSize();
				// A null legend position throws here and ends in the catch below; its ILOG name is
				// later given to addLegend.
				legendPosition = pref.getLegendPosition().getILogName();

				// When both bounds are zero, no Y range is stored; see the check after setSize.
				yScaleMaxValue = pref.getyScaleMaxValue();
				yScaleMinValue = pref.getyScaleMinValue();
			}else {
				AnalyticsTrendPreferences pref = (AnalyticsTrendPreferences) params.getServletRequest().getSession().getAttribute("chartPreferences");
				dataSource = (IlvDefaultDataSource) params.getServletRequest().getSession().getAttribute("dataSource");

				chartType = pref.getChartType();

				rotation = pref.getRotation();
				elevation = pref.getElevation();
				projection = pref.getProjection();

				depth = pref.getDepth();
				depthGap = pref.getDepthGap();
				showDataPoints = pref.isShowDataPoints();
				height = pref.getHeight();
				width = pref.getWidth();

				xgrid = pref.isXgrid();
				ygrid = pref.isYgrid();

				legendVisible = pref.isLegendVisible();

				header = pref.getHeader();
				footer = pref.getFooter();
				xtitle = pref.getXtitle();
				ytitle = pref.getYtitle();
				fontName = pref.getFontName();

				fontStyle = pref.getFontStyle();
				fontSize = pref.getFontSize();
				legendPosition = pref.getLegendPosition().getILogName();

				yScaleMaxValue = pref.getyScaleMaxValue();
				yScaleMinValue = pref.getyScaleMinValue();
			}

			// Width and height come straight from the stored preferences.
			chart.setSize(width, height);

			// A stored Y range is applied only when at least one bound is nonzero and the chart is
			// not a pie. With min 0 and max 500, the Y axis data range is fixed to 0..500. This
			// step runs before createChartAsPerOptions, which reads the Y data range to choose the
			// label factor.
			if ((yScaleMaxValue != 0 || yScaleMinValue != 0) && !chartType.equals(ChartType.PIE) && !chartType.equals(ChartType.PIE_3D)) {
				chart.getYAxis(0).setDataMax(yScaleMaxValue);
				chart.getYAxis(0).setDataMin(yScaleMinValue);
			}

			// Each case pairs an axis setup with a renderer and the 3D flag; horizontal cases pass
			// true, which reverses the projector. Bar cases pass 2 to the bar renderer and stacked
			// bar cases pass 3. Line and area cases pass 1 and their stacked forms pass 2. The
			// default case sets no renderer.
			switch (chartType) {
				case BAR:
					createChartAsPerOptions(dataSource, numberFormat, false, showDataPoints);
					setBarTypeRenderer(2);
					chart.set3D(false);
					break;
	
				case BAR_3D:
					createChartAsPerOptions(dataSource, numberFormat, false, showDataPoints);
					setBarTypeRenderer(2);
					chart.set3D(true);
					break;
					
				case HORIZONTAL_BAR:
					createChartAsPerOptions(dataSource, numberFormat, true, showDataPoints);
					setBarTypeRenderer(2);
					chart.set3D(false);
					break;
					
				case HORIZONTAL_BAR_3D:
					createChartAsPerOptions(dataSource, numberFormat, true, showDataPoints);
					setBarTypeRenderer(2);
					chart.set3D(true);
					break;
	
				case STACKED_BAR:
					createChartAsPerOptions(dataSource, numberFormat, false, showDataPoints);
					setBarTypeRenderer(3);
					chart.set3D(false);
					break;
					
				case STACKED_BAR_3D:
					createChartAsPerOptions(dataSource, numberFormat, false, showDataPoints);
					setBarTypeRenderer(3);
					chart.set3D(true);
					break;
	
				case HORIZONTAL_STACKED_BAR:
					createChartAsPerOptions(dataSource, numberFormat, true, showDataPoints);
					setBarTypeRenderer(3);
					chart.set3D(false);
					break;
					
				case HORIZONTAL_STACKED_BAR_3D:
					createChartAsPerOptions(dataSource, numberFormat, true, showDataPoints);
					setBarTypeRenderer(3);
					chart.set3D(true);
					break;
					
				case LINE:
					createChartAsPerOptions(dataSource, numberFormat, false, showDataPoints);
					setLineTypeRenderer(1);
					chart.set3D(false);
					break;
	
				case LINE_3D:
					createChartAsPerOptions(dataSource, numberFormat, false, showDataPoints);
					setLineTypeRenderer(1);
					chart.set3D(true);
					break;
					
				case HORIZONTAL_LINE:
					createChartAsPerOptions(dataSource, numberFormat, true, showDataPoints);
					setLineTypeRenderer(1);
					chart.set3D(false);
					break;
					
				case HORIZONTAL_LINE_3D:
					createChartAsPerOptions(dataSource, numberFormat, true, showDataPoints);
					setLineTypeRenderer(1);
					chart.set3D(true);
					break;
					
				case STACKED_LINE:
					createChartAsPerOptions(dataSource, numberFormat, false, showDataPoints);
					setLineTypeRenderer(2);
					chart.set3D(false);
					break;
					
				case STACKED_LINE_3D:
					createChartAsPerOptions(dataSource, numberFormat, false, showDataPoints);
					setLineTypeRenderer(2);
					chart.set3D(true);
					break;
					
				case HORIZONTAL_STACKED_LINE:
					createChartAsPerOptions(dataSource, numberFormat, true, showDataPoints);
					setLineTypeRenderer(2);
					chart.set3D(false);
					break;
					
				case HORIZONTAL_STACKED_LINE_3D:
					createChartAsPerOptions(dataSource, numberFormat, true, showDataPoints);
					setLineTypeRenderer(2);
					chart.set3D(true);
					break;
	
				case AREA:
					createChartAsPerOptions(dataSource, numberFormat, false, showDataPoints);
					setAreaTypeRenderer(1);
					chart.set3D(false);
					break;
					
				case AREA_3D:
					createChartAsPerOptions(dataSource, numberFormat, false, showDataPoints);
					setAreaTypeRenderer(1);
					chart.set3D(true);
					break;
					
				case HORIZONTAL_AREA:
					createChartAsPerOptions(dataSource, numberFormat, true, showDataPoints);
					setAreaTypeRenderer(1);
					chart.set3D(false);
					break;
					
				case HORIZONTAL_AREA_3D:
					createChartAsPerOptions(dataSource, numberFormat, true, showDataPoints);
					setAreaTypeRenderer(1);
					chart.set3D(true);
					break;
					
				case STACKED_AREA:
					createChartAsPerOptions(dataSource, numberFormat, false, showDataPoints);
					setAreaTypeRenderer(2);
					chart.set3D(false);
					break;
					
				case STACKED_AREA_3D:
					createChartAsPerOptions(dataSource, numberFormat, false, showDataPoints);
					setAreaTypeRenderer(2);
					chart.set3D(true);
					break;
					
				case HORIZONTAL_STACKED_AREA:
					createChartAsPerOptions(dataSource, numberFormat, true, showDataPoints);
					setAreaTypeRenderer(2);
					chart.set3D(false);
					break;
					
				case HORIZONTAL_STACKED_AREA_3D:
					createChartAsPerOptions(dataSource, numberFormat, true, showDataPoints);
					setAreaTypeRenderer(2);
					chart.set3D(true);
					break;
	
				// Both scatter cases set 3D off; the only difference between them is the
				// horizontal flag.
				case SCATTER:
					createChartAsPerOptions(dataSource, numberFormat, false, showDataPoints);
					setScatterTypeRenderer();
					chart.set3D(false);
					break;
					
				case HORIZONTAL_SCATTER:
					createChartAsPerOptions(dataSource, numberFormat, true, showDataPoints);
					setScatterTypeRenderer();
					chart.set3D(false);
					break;

				// Pie cases skip createChartAsPerOptions, so they get no category scale, no title
				// rotations and no scaled labels.
				case PIE:
					setPieTypeRenderer(dataSource);
					chart.set3D(false);
					break;

				case PIE_3D:
					setPieTypeRenderer(dataSource);
					chart.set3D(true);
					break;

				default:
					break;
			}			

			// These settings apply to all chart types. They come after the switch, so the renderer
			// set there exists when getRenderer(0) is called below.
			chart.setDefaultColors(DEFAULT_COLORS);

			chart.setXGridVisible(xgrid);
			chart.setYGridVisible(ygrid);

			chart.setHeaderText(header);
			chart.setFooterText(footer);
			chart.setXScaleTitle(xtitle);
			chart.setYScaleTitle(ytitle);

			// A legend is created and added only when it is visible, at the position named by the
			// preferences.
			if (legendVisible) {
				IlvLegend legend = new IlvLegend();
				legend.setBackground(Color.white);
				chart.setLegendVisible(legendVisible);
				chart.addLegend(legend, legendPosition);
			}

			// Font name, style and size come from the preferences unchanged.
			chart.setFont(new Font(fontName, fontStyle, fontSize));

			// Renderer 0 is the one the switch installed; it receives data label layout 2, and
			// label annotations are added only when data points are shown.
			chart.getRenderer(0).setDataLabelLayout(2);
			if (showDataPoints) {
				chart.getRenderer(0).setAnnotation(new IlvDataLabelAnnotation());
			}

			// The 3D view settings run after set3D and only for charts the switch made 3D.
			if (chart.is3D()) {
				set_3D_Options(rotation, elevation, projection, depth, depthGap);
			}
		} catch (Exception e) {
			EmSystemException se = new EmSystemException("errkey.unknown.10001", e.getMessage(), e);
			logger.error("getChart", e.getMessage(), se);
			throw se;
		}

		// For non-pie charts, the visible Y range of scale 0 is written back into the same session
		// preferences. The next getChart call then finds a nonzero range and pins the Y axis to it
		// at the check after setSize, unless both bounds came out zero.
		if (isDashboardRequest) {
			DashboardPanelPreferences pref = (DashboardPanelPreferences) params.getServletRequest().getSession().getAttribute("chartPreferences"+dashboardPanelId);
			
			if (!pref.getChartType().equals(ChartType.PIE) && !pref.getChartType().equals(ChartType.PIE_3D)) {
				pref.setyScaleMaxValue(chart.getYScale(0).getAxis().getVisibleMax());
				pref.setyScaleMinValue(chart.getYScale(0).getAxis().getVisibleMin());
			}
		}
		else {
			AnalyticsTrendPreferences pref = (AnalyticsTrendPreferences) params.getServletRequest().getSession().getAttribute("chartPreferences");
			
			if (!pref.getChartType().equals(ChartType.PIE) && !pref.getChartType().equals(ChartType.PIE_3D)) {
				pref.setyScaleMaxValue(chart.getYScale(0).getAxis().getVisibleMax());
				pref.setyScaleMinValue(chart.getYScale(0).getAxis().getVisibleMin());
			}
		}
		return chart;
	}

	/**
	 * Sets up a category chart: chart type 1, an optional reversed projector, label and title
	 * rotations, the data source, and Y labels divided by a factor. The projector must be reversed
	 * before setLabelRotation runs, because that method reads the flag to pick the label angle.
	 */
	private void createChartAsPerOptions(IlvDefaultDataSource ds, String numberFormat, boolean isHorizontal, boolean showDataPoints) {
		chart.setType(1);
		
		if (isHorizontal)
			chart.setProjectorReversed(true);

		setLabelRotation();

		chart.setDataSource(ds);
		// Data set 0 supplies the X category labels, so the data source must hold at least one
		// data set; skipping is turned off so labels are not dropped.
		chart.getXScale().setCategory(ds.getDataSet(0), false);
		chart.getXScale().setSkippingLabel(false);
		
		setAxisTitleRotations(isHorizontal);
		
		
		final NumberFormat nf = FormatUtil.getDecimalFormat(numberFormat);
		// At most four fraction digits are shown, so 1234.56789 divided by 1000 prints as 1.2346,
		// with the grouping and separators of the user's format.
		nf.setMaximumFractionDigits(4);

		
		
		// The Y data range here already reflects the data source and any bounds set in getChart.
		// With min -2500 and max 800, getFactor returns 1000 and the suffix is "K", so a value of
		// 1500 prints as 1.5 followed by K.
		IlvDataInterval dataInterval = chart.getYAxis(0).getDataRange();
		final int mFactor = getFactor(dataInterval.getMin(), dataInterval.getMax());
		String labelSuffix = getFactorString(mFactor);
		
		chart.getYScale(0).setLabelFormat(
				new IlvValueFormat() {

					@Override
					public synchronized String formatValue(double value) {
						String temp = nf.format(value/mFactor)+labelSuffix;
						return temp;
					}

				});

		if (showDataPoints)
		{
			// With data points shown, point values use the same scaled format as the axis labels,
			// replacing the "##.0" format from createChart.
			chart.setYValueFormat(0, new IlvValueFormat() {

				@Override
				public synchronized String formatValue(double value) {
					String temp = nf.format(value/mFactor)+labelSuffix;
					return temp;
				}

			});
		}
		
	}

	/**
	 * Replaces renderer 0 with an area renderer in the given mode: 1 for plain area cases, 2 for
	 * stacked ones.
	 */
	private void setAreaTypeRenderer(int mode) {
		IlvAreaChartRenderer renderer = new IlvAreaChartRenderer(mode);
		chart.setRenderer(0, renderer);
	}

	/**
	 * Replaces renderer 0 with a polyline renderer in the given mode: 1 for plain line cases, 2
	 * for stacked ones.
	 */
	private void setLineTypeRenderer(int mode) {
		
		IlvPolylineChartRenderer renderer = new IlvPolylineChartRenderer(mode);
		chart.setRenderer(0, renderer);
	}

	/**
	 * Scatter takes no mode; renderer 0 becomes a default scatter renderer.
	 */
	private void setScatterTypeRenderer() {

		IlvScatterChartRenderer renderer = new  IlvScatterChartRenderer();
		chart.setRenderer(0, renderer);
	}

	/**
	 * A pie has no scales: it takes the data source and a pie renderer, one pie a data set.
	 */
	private void setPieTypeRenderer(IlvDefaultDataSource ds) {
		// Chart type 3 is set here, where createChartAsPerOptions sets type 1 for the other
		// charts.
		chart.setType(3);
		chart.setDataSource(ds);
		chart.setRenderer(0, new IlvPieChartRenderer());
	}

	/**
	 * Replaces renderer 0 with a bar renderer; getChart passes 2 for plain bars and 3 for stacked
	 * ones.
	 */
	private void setBarTypeRenderer(int mode) {

		IlvBarChartRenderer renderer = new IlvBarChartRenderer(mode);
		chart.setRenderer(0, renderer);
	}

	/**
	 * Horizontal charts swap the title angles: the Y title at 360 degrees and the X title at 270,
	 * the reverse of the vertical layout.
	 */
	private void setAxisTitleRotations(boolean isHorizontal) {
		if (isHorizontal) {
			chart.getYScale(0).setTitleRotation(360);
			chart.setXScaleTitleRotation(270);
		}
		else {
			chart.getYScale(0).setTitleRotation(270);
			chart.setXScaleTitleRotation(360);
		}
	}

	/**
	 * Reversed charts get level category labels; all others get labels turned by -90 degrees.
	 */
	private void setLabelRotation() {
		if (chart.isProjectorReversed()) {
			chart.getXScale().setLabelRotation(HORIZONTAL_TEXT);
		}
		else {
			chart.getXScale().setLabelRotation(VERTICAL_TEXT);
		}
	}

	/**
	 * Each data set whose labelValues property is a String array gives one attribute per entry,
	 * built with a null first argument and the entry as the second. Data sets without that
	 * property are still listed but add no attribute row, so the two arrays can differ in length.
	 * If the definition constructor throws IllegalArgumentException, it is logged at debug level
	 * and null is returned.
	 */
	@SuppressWarnings("unchecked")
	protected IlvIMapDefinition getIMapDefinition(IlvServletRequestParameters params, IlvChart chart) {
		IlvDefaultIMapDefinition mapdef = null;
		Iterator<IlvDataSet> itr = chart.getDataSource().getDataSetIterator();
		List<IlvDataSet> dataSetList = new ArrayList<IlvDataSet>();
		List<IlvIMapAttributes[]> attrList = new ArrayList<IlvIMapAttributes[]>();
		while (itr.hasNext()) {
			IlvDataSet dataSet = itr.next();
			dataSetList.add(dataSet);
			// A labelValues property that is not a String array throws ClassCastException at this
			// cast.
			String[] rowNames = (String[]) dataSet.getProperty("labelValues");
			if (rowNames != null) {
				IlvIMapAttributes[] attrs = new IlvIMapAttributes[rowNames.length];
				for (int i = 0; i < rowNames.length; i++) {
					attrs[i] = new IlvDefaultIMapAttributes(null, rowNames[i]);
				}
				attrList.add(attrs);
			}
		}

		IlvDataSet[] dataSetArray =
			dataSetList.toArray(new IlvDataSet[dataSetList.size()]);
		// Copies the list into a jagged array; its rows keep the order of the labelled data sets.
		IlvIMapAttributes[][] attrArray = new IlvIMapAttributes[attrList.size()][];
		for (int i = 0; i <  attrList.size(); i++) {
			attrArray[i] = attrList.get(i);
		}
		try {
			mapdef = new IlvDefaultIMapDefinition(dataSetArray, attrArray);
		}
		catch (IllegalArgumentException e) {
			logger.debug("getIMapDefinition()", "Cannot create map definition ", e);
		}
		return mapdef;
	}

	/**
	 * Called only for 3D charts; the five values come straight from the stored preferences and go
	 * to the 3D view unchanged.
	 */
	private void set_3D_Options(int rotation, int elevation, int projection,
			int depth, int depthGap) {

		chart.get3DView().setRotation(rotation);
		chart.get3DView().setElevation(elevation);
		chart.get3DView().setDepth(depth);
		chart.get3DView().setDepthGap(depthGap);
		chart.get3DView().setProjectionType(projection);
	}
	
	
	// Picks the divisor used to show axis values in units, thousands, millions or billions
	private int getFactor(double minVal, double maxVal)  {
		int factor = 0;
		double valueToCheck = 0;
		// The larger absolute bound is used, so negative ranges scale too: min -2500000 and max 40
		// give 2500000 and a factor of 1000000. Exactly 1000 already gives 1000, and 1e9 or more
		// gives 1e9.
		valueToCheck = Math.max(Math.abs(minVal), Math.abs(maxVal));
		
		if (valueToCheck < 1000) 
		{
			factor = 1;
		}
		else if (valueToCheck >= 1000 && valueToCheck < 1000000) {
			factor = 1000;
		}
		else if (valueToCheck >= 1000000 && valueToCheck < 1000000000) {
			factor = 1000000;
		}
		else  {
			factor = 1000000000;
		}
		return factor;
	}
	
	/**
	 * Maps a factor to its label suffix: 1 gives no suffix, and any value other than 1, 1000 or
	 * 1000000 gives "B", which covers the 1e9 factor from getFactor.
	 */
	private String getFactorString(double factor) {
		if (factor == 1) {
			return "";
		}
		else if (factor == 1000) {
			return "K";
		}
		else if (factor == 1000000) {
			return "M";
		}
		else {
			return "B";
		}
		
		
	}
}
