/*
 * Builds JViews charts for dashboards from a data source and a ChartPreferences object. getChart
 * starts from the common look set by createChart, applies the preferences, and picks the
 * orientation, renderer and 3D flag for the chart type. It then adds the legend, data labels and
 * 3D view settings. createChartAsPerOptions binds the data and installs axis and value formats
 * scaled by a K/M/B factor taken from the Y data range. Any exception during configuration is
 * logged, and the partly built chart is still returned.
 */
package com.melnenix.zport.dashboards.analytics.render;

import com.melnenix.zport.charts.ChartType;
import com.melnenix.zport.dashboards.request.ChartPreferences;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvColor;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.IlvValueFormat;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.graphic.IlvDataLabelAnnotation;
import ilog.views.chart.renderer.IlvAreaChartRenderer;
import ilog.views.chart.renderer.IlvBarChartRenderer;
import ilog.views.chart.renderer.IlvPolylineChartRenderer;
import ilog.views.chart.renderer.IlvScatterChartRenderer;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;

import org.apache.log4j.Logger;

public class AnalyticsChartUtil {
    private final static Logger logger = Logger.getLogger(AnalyticsChartUtil.class);
    final static int VERTICAL_TEXT = -90;
    final static int HORIZONTAL_TEXT =0;
	/**
	 * Series colours are taken in this order: blues first, then greens, turquoises and the
	 * remaining hues, ending with greys.
	 */
	final static Color[] DEFAULT_COLORS = {
		IlvColor.cornflowerBlue,
    	IlvColor.cadetBlue, 
    	IlvColor.darkSlateBlue ,
    	IlvColor.navyBlue,
    	IlvColor.blueViolet, 
    	IlvColor.lightBlue, 
    	IlvColor.lightSteelBlue,
    	IlvColor.mediumBlue,
    	IlvColor.skyBlue, 
    	IlvColor.darkGreen ,
    	IlvColor.limeGreen, 
    	IlvColor.yellowGreen,
    	IlvColor.forestGreen,
    	IlvColor.greenYellow,
    	IlvColor.darkOliveGreen,
    	IlvColor.mediumSeaGreen,
    	IlvColor.paleGreen,
    	IlvColor.seaGreen,
    	IlvColor.springGreen,
    	IlvColor.mediumSpringGreen,
    	IlvColor.darkTurquoise,
    	IlvColor.mediumTurquoise, 
    	IlvColor.turquoise,
    	IlvColor.indianRed,
    	IlvColor.mediumVioletRed,
    	IlvColor.aquamarine,
    	IlvColor.brown,
    	IlvColor.coral,
    	IlvColor.darkOrchid,
    	IlvColor.firebrick,
    	IlvColor.gold,
    	IlvColor.goldenrod,
    	IlvColor.magenta,
    	IlvColor.mediumOrchid,
    	IlvColor.orange,
    	IlvColor.orangeRed,
    	IlvColor.oliveDrab,
    	IlvColor.orchid,
    	IlvColor.plum,
    	IlvColor.pink,
    	IlvColor.sienna,
    	IlvColor.salmon,
    	IlvColor.thistle,
    	IlvColor.violet,
    	IlvColor.yellow,
    	IlvColor.wheat,
    	IlvColor.navy,
    	IlvColor.darkSlateGray,
    	IlvColor.gray,
    	IlvColor.lightGray,
		IlvColor.dimGray};
    
	
	//
	// creates base chart with the default look and feel. The custom chart look and feels like font are to be done at calling level
	//
	protected IlvChart createChart() {
		IlvChart chart = new IlvChart();
		chart.setAntiAliasing(true);
		chart.setAntiAliasingText(true);
		chart.setBackground( new Color(238,238,238));		
		chart.setOpaque(true);
		chart.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.lightGray),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		// always format y values with one decimal digit
		chart.setYValueFormat(0, new IlvValueFormat() {
			// cached so that it is reused across format calls
			NumberFormat fmt = new DecimalFormat("##.0");

			// This one-decimal format is replaced in createChartAsPerOptions when data points are
			// shown.
			public String formatValue(double value) {
				return fmt.format(value);
			}
		});
		return chart;
	}


	/**
	 * Applies the preferences to a fresh chart. The chart-type switch must install renderer 0
	 * before the data-label and 3D steps that follow it. Never returns null; on error the chart
	 * keeps whatever settings were applied so far.
	 */
	public  IlvChart getChart(IlvDefaultDataSource dataSource, ChartPreferences pref, 
			String numberFormat) {			
		IlvChart chart = createChart();		
		try {			
			// The 3D view values are read up front but are applied only at the end, once set3D has
			// decided whether the chart is 3D.
			int rotation = pref.getRotation();
			int elevation = pref.getElevation();
			int projection = pref.getProjection();
			int depth = pref.getDepth();
			int depthGap = pref.getDepthGap();
			
			chart.setDefaultColors( DEFAULT_COLORS);
			chart.setXGridVisible(pref.isXgrid());
			chart.setYGridVisible(pref.isYgrid());
			chart.setHeaderText(pref.getChartHeader());
			chart.setFooterText(pref.getChartFooter());
			chart.setXScaleTitle(pref.getXtitle());
			chart.setYScaleTitle(pref.getYtitle());						
			chart.setFont(new  Font(pref.getFontName(), pref.getFontStyle(), pref.getFontSize()));		
			
			boolean showDataPoints = pref.isDataPointsVisible();
			
			
			// The Y range is fixed only if at least one bound is non-zero; min 0 and max 0 leave
			// the axis to size itself from the data.
			if (pref.getyScaleMaxValue() != 0.0 || pref.getyScaleMinValue() != 0.0) {
				if (!pref.getChartType().equals(ChartType.PIE) && !pref.getChartType().equals(ChartType.PIE_3D)) {
					// Set the range for Y axis
					chart.getYAxis(0).setDataMax(pref.getyScaleMaxValue());
					chart.getYAxis(0).setDataMin(pref.getyScaleMinValue());
				}
			}				

			// Each case sets three things: orientation (horizontal cases pass true), the renderer
			// family and mode, and the 3D flag from the _3D suffix. Scatter is never 3D.
			switch(pref.getChartType()) {			
			case BAR:				
				createChartAsPerOptions(chart, dataSource, numberFormat, false, showDataPoints);
				setBarTypeRenderer(chart, 2);
				chart.set3D(false);
				break;
			case BAR_3D:			
				createChartAsPerOptions(chart, dataSource, numberFormat, false, showDataPoints);
				setBarTypeRenderer(chart, 2);
				chart.set3D(true);
				break;	
			case HORIZONTAL_BAR:				
				createChartAsPerOptions(chart, dataSource, numberFormat, true, showDataPoints);
				setBarTypeRenderer(chart, 2);
				chart.set3D(false);
				break;
			case HORIZONTAL_BAR_3D:				
				createChartAsPerOptions(chart, dataSource, numberFormat, true, showDataPoints);
				setBarTypeRenderer(chart, 2);
				chart.set3D(true);
				break;				
			case STACKED_BAR:				
				createChartAsPerOptions(chart, dataSource, numberFormat, false, showDataPoints);
				setBarTypeRenderer(chart, 3);
				chart.set3D(false);
				break;
			case STACKED_BAR_3D:				
				createChartAsPerOptions(chart, dataSource, numberFormat, false, showDataPoints);
				setBarTypeRenderer(chart, 3);
				chart.set3D(true);
				break;				
			case HORIZONTAL_STACKED_BAR:				
				createChartAsPerOptions(chart, dataSource, numberFormat, true, showDataPoints);
				setBarTypeRenderer(chart, 3);
				chart.set3D(false);
				break;
			case HORIZONTAL_STACKED_BAR_3D:				
				createChartAsPerOptions(chart, dataSource, numberFormat, true, showDataPoints);
				setBarTypeRenderer(chart, 3);
				chart.set3D(true);
				break;	
			case LINE:				
				createChartAsPerOptions(chart, dataSource, numberFormat, false, showDataPoints);
				setLineTypeRenderer(chart, 1);
				chart.set3D(false);
				break;
			case LINE_3D:				
				createChartAsPerOptions(chart, dataSource, numberFormat, false, showDataPoints);
				setLineTypeRenderer(chart, 1);
				chart.set3D(true);
				break;	
			case HORIZONTAL_LINE:				
				createChartAsPerOptions(chart, dataSource, numberFormat, true, showDataPoints);
				setLineTypeRenderer(chart, 1);
				chart.set3D(false);
				break;	
			case HORIZONTAL_LINE_3D:				
				createChartAsPerOptions(chart, dataSource, numberFormat, true, showDataPoints);
				setLineTypeRenderer(chart, 1);
				chart.set3D(true);
				break;	
			case STACKED_LINE:				
				createChartAsPerOptions(chart, dataSource, numberFormat, false, showDataPoints);
				setLineTypeRenderer(chart, 2);
				chart.set3D(false);
				break;
			case STACKED_LINE_3D:				
				createChartAsPerOptions(chart, dataSource, numberFormat, false, showDataPoints);
				setLineTypeRenderer(chart, 2);
				chart.set3D(true);
				break;	
			case HORIZONTAL_STACKED_LINE:				
				createChartAsPerOptions(chart, dataSource, numberFormat, true, showDataPoints);
				setLineTypeRenderer(chart, 2);
				chart.set3D(false);
				break;
			case HORIZONTAL_STACKED_LINE_3D:				
				createChartAsPerOptions(chart, dataSource, numberFormat, true, showDataPoints);
				setLineTypeRenderer(chart, 2);
				chart.set3D(true);
				break;				
			case AREA:				
				createChartAsPerOptions(chart, dataSource, numberFormat, false, showDataPoints);
				setAreaTypeRenderer(chart, 1);
				chart.set3D(false);
				break;
			case AREA_3D:				
				createChartAsPerOptions(chart, dataSource, numberFormat, false, showDataPoints);
				setAreaTypeRenderer(chart, 1);
				chart.set3D(true);
				break;	
			case HORIZONTAL_AREA:				
				createChartAsPerOptions(chart, dataSource, numberFormat, true, showDataPoints);
				setAreaTypeRenderer(chart, 1);
				chart.set3D(false);
				break;	
			case HORIZONTAL_AREA_3D:				
				createChartAsPerOptions(chart, dataSource, numberFormat, true, showDataPoints);
				setAreaTypeRenderer(chart, 1);
				chart.set3D(true);
				break;	
			case STACKED_AREA:				
				createChartAsPerOptions(chart, dataSource, numberFormat, false, showDataPoints);
				setAreaTypeRenderer(chart, 2);
				chart.set3D(false);
				break;
			case STACKED_AREA_3D:				
				createChartAsPerOptions(chart, dataSource, numberFormat, false, showDataPoints);
				setAreaTypeRenderer(chart, 2);
				chart.set3D(true);
				break;	
			case HORIZONTAL_STACKED_AREA:				
				createChartAsPerOptions(chart, dataSource, numberFormat, true, showDataPoints);
				setAreaTypeRenderer(chart, 2);
				chart.set3D(false);
				break;
			case HORIZONTAL_STACKED_AREA_3D:				
				createChartAsPerOptions(chart, dataSource, numberFormat, true, showDataPoints);
				setAreaTypeRenderer(chart, 2);
				chart.set3D(true);
				break;				
			case SCATTER:				
				createChartAsPerOptions(chart, dataSource, numberFormat, false, showDataPoints);
				setScatterTypeRenderer(chart);
				chart.set3D(false);
				break;
			case HORIZONTAL_SCATTER:				
				createChartAsPerOptions(chart, dataSource, numberFormat, true, showDataPoints);
				setScatterTypeRenderer(chart);
				chart.set3D(false);
				break;
			// PIE and PIE_3D have no case, so they land here; the catch below logs the exception
			// and the chart is returned without data, renderer, legend or 3D settings from this
			// method.
			default:
				throw new IllegalArgumentException("Unknown renderer type: " + pref.getChartType());
			}			

			// The legend is built and added only when it is requested, at the position the
			// preferences give.
			if (pref.isLegendVisible()) {
				IlvLegend legend = new IlvLegend();
				legend.setBackground(Color.white);
				chart.setLegendVisible(pref.isLegendVisible());						
				chart.addLegend(legend, pref.getLegendPosition());					
			}
			
			// Renderer 0 always exists here because every case that does not throw installs one.
			chart.getRenderer(0).setDataLabelLayout(2);			
			if (showDataPoints) {
				chart.getRenderer(0).setAnnotation(new IlvDataLabelAnnotation());
			}

			// is3D reflects the set3D call made in the switch, so rotation, elevation, depth, gap
			// and projection affect only _3D types.
			if( chart.is3D()) {			
				set_3D_Options(chart ,  rotation,  elevation,  projection,  depth, depthGap);
			}	
		} catch (Exception e) {
			logger.error("getChart"+e.getMessage(), e);
		}
		return chart;
	}

	/**
	 * Each value is passed through to the chart's 3D view unchanged.
	 */
	private void set_3D_Options(IlvChart chart , int rotation, int elevation, int projection, int depth, int depthGap ) {		
		chart.get3DView().setRotation(rotation);
		chart.get3DView().setElevation(elevation);
		chart.get3DView().setDepth(depth);
		chart.get3DView().setDepthGap(depthGap);
		chart.get3DView().setProjectionType(projection);	
	}

	/**
	 * Binds the data and formats shared by all non-pie types. The Y scale factor is taken from the
	 * axis range after the data source is attached, and the same factor and suffix are used for
	 * both axis labels and data labels.
	 */
	private void createChartAsPerOptions(final IlvChart chart, IlvDefaultDataSource ds, 
			final String numberFormat, boolean isHorizontal, boolean showDataPoints) {
		chart.setType(1);
		if(isHorizontal){
			// Reversal must happen before setLabelRotation, which reads it to choose the label
			// angle.
			chart.setProjectorReversed(true);
		}	
		setLabelRotation(chart);
		chart.setDataSource(ds);
		// Category labels come from the first data set, so the data source needs at least one set.
		chart.getXScale().setCategory(ds.getDataSet(0), false); 
		chart.getXScale().setSkippingLabel(false);
		setAxisTitleRotations(chart, isHorizontal);
		final NumberFormat nf = com.melnenix.zport.dashboards.util.FormatUtil.getDecimalFormat(numberFormat);			
		// Caps fractions at 4 digits whatever pattern numberFormat yields, so scaled values like
		// 1.23456K print as 1.2346K at most.
		nf.setMaximumFractionDigits(4);

		// scale labels are shown divided by a K/M/B factor chosen from the data range
		IlvDataInterval dataInterval = chart.getYAxis(0).getDataRange();
		// Example: range -2500 to 800 gives factor 1000 and suffix "K", so the value 1500 is
		// labelled as nf's form of 1.5 followed by K.
		final int mFactor = getFactor(dataInterval.getMin(), dataInterval.getMax());
		final String labelSuffix = getFactorString(mFactor);

		// Axis tick labels are divided by the factor and suffixed, matching the data labels below.
		chart.getYScale(0).setLabelFormat(new IlvValueFormat() {
			public synchronized String formatValue(double value) {
				String temp = nf.format(value/mFactor) + labelSuffix;
				return temp;
			}
		});

		if (showDataPoints) {
			// Data labels reuse the scaled format so point values match the axis labels; the
			// annotation itself is set in getChart on the renderer the chart type installs.
			chart.setYValueFormat(0, new IlvValueFormat() {
				public synchronized String formatValue(double value) {
					String temp = nf.format(value/mFactor) + labelSuffix;
					return temp;
				}
			});
		}
	}

	/**
	 * Mode 1 is used for plain areas and lines and mode 2 for their stacked types; each setter
	 * replaces renderer 0.
	 */
	private void setAreaTypeRenderer(IlvChart chart, final int mode) {
		IlvAreaChartRenderer renderer = new IlvAreaChartRenderer(mode);
		chart.setRenderer(0, renderer);
	}

	private void setLineTypeRenderer(IlvChart chart, final int mode) {
		IlvPolylineChartRenderer renderer = new IlvPolylineChartRenderer(mode);
		chart.setRenderer(0, renderer);
	}

	private void setScatterTypeRenderer(IlvChart chart) {
		IlvScatterChartRenderer renderer = new IlvScatterChartRenderer();
		chart.setRenderer(0, renderer);
	}

	/**
	 * getChart passes mode 2 for plain bars and 3 for stacked bars.
	 */
	private void setBarTypeRenderer(IlvChart chart, int mode) {			
		IlvBarChartRenderer renderer = new IlvBarChartRenderer(mode);
		chart.setRenderer(0, renderer);
	}

	/**
	 * Horizontal charts swap the title angles, giving the Y title 360 and the X title 270, the
	 * reverse of vertical charts.
	 */
	private void setAxisTitleRotations(IlvChart chart, boolean isHorizontal) {
		if ( isHorizontal) {				
			chart.getYScale(0).setTitleRotation(360);						
			chart.setXScaleTitleRotation(270);
		} else {				
			chart.getYScale(0).setTitleRotation(270);
			chart.setXScaleTitleRotation(360);
		}
	}

	/**
	 * Horizontal charts keep category labels at 0 degrees; vertical ones turn them to -90.
	 */
	private void setLabelRotation(IlvChart chart) {		
		if(chart.isProjectorReversed()){
			chart.getXScale().setLabelRotation(0);
		} else {
			chart.getXScale().setLabelRotation(-90);
		}
	}
	
	/**
	 * Uses the larger absolute bound, so -5000000 to 10 gives 1000000. Boundaries belong to the
	 * higher band: 999.9 gives 1, 1000 gives 1000, 1000000000 gives 1000000000. A NaN bound fails
	 * every comparison and also yields 1000000000.
	 */
	private static int getFactor(double minVal, double maxVal) {
		double valueToCheck = Math.max(Math.abs(minVal), Math.abs(maxVal));
		if (valueToCheck < 1000) {
			return 1;
		} else if (valueToCheck >= 1000 && valueToCheck < 1000000) {
			return 1000;
		} else if (valueToCheck >= 1000000 && valueToCheck < 1000000000) {
			return 1000000;
		} else {
			return 1000000000;
		}
	}

	/**
	 * Any factor other than 1, 1000 or 1000000 maps to "B", matching getFactor's last band.
	 */
	private static String getFactorString(double factor) {
		if(factor == 1) {
			return "";
		} else if(factor == 1000) {
			return "K";
		} else if(factor == 1000000) {
			return "M";
		} else {
			return "B";
		}
	}
}
