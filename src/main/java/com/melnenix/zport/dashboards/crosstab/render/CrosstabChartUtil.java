package com.melnenix.zport.dashboards.crosstab.render;

import com.melnenix.zport.charts.ChartType;
import com.melnenix.zport.dashboards.crosstab.data.CrosstabData;
import com.melnenix.zport.dashboards.request.ChartPreferences;
import com.melnenix.zport.dashboards.request.CrossTabChartPanel;
import com.melnenix.zport.dashboards.request.DashboardExportRequest;
import com.melnenix.zport.dashboards.service.olap.Measure;
import com.melnenix.zport.dashboards.util.ChartTypeConstants;
import com.melnenix.zport.dashboards.util.DashboardUtil;
import com.melnenix.zport.dashboards.util.il8n.EmLocalizationManager;
import com.ibm.icu.text.NumberFormat;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.IlvValueFormat;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.graphic.IlvDataLabelAnnotation;
import ilog.views.chart.renderer.IlvBarChartRenderer;
import ilog.views.chart.renderer.IlvPieChartRenderer;
import ilog.views.chart.renderer.IlvPolylineChartRenderer;

import java.awt.Color;
import java.awt.Font;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

import org.apache.log4j.Logger;

public class CrosstabChartUtil {

	private static final Logger log = Logger.getLogger(CrosstabChartUtil.class);
	
    static final int VERTICAL_TEXT = -90;
    static final int HORIZONTAL_TEXT = 0;

    /**
	 * 
	 * @param request
	 * @param panel
	 * @param connection
	 * @param sqlComment
	 * @return IlvChart
	 */
	public IlvChart getChart(
		DashboardExportRequest request,
		CrossTabChartPanel panel,
		Connection connection,
		String sqlComment
		) {
		
		// create empty chart
		IlvChart chart = createChart();
		
		// get the message bundle
		ResourceBundle bundle = EmLocalizationManager.getBundle(
			"ExpensemapMessagesBundle", request.getLocale());
		
		// generate data and setup chart
		try {
			
			// get the chart properties from the panel
			ChartPreferences pref = panel.getChartPreferences();
			
			// get the crosstab measure
			Measure measure = panel.getDisplayMeasures().get(0);
			
			// prepare the crosstab data
			CrosstabData crosstabData = new CrosstabData(
				panel,
				connection,
				request.getVirtualCurrencyConversionFactor());
			// The data must be initialized before the renderer reads it in initialize and
			// fetchData.
			crosstabData.initialize(panel);

			// prepare the crosstab chart renderer
			CrosstabChartRenderer renderer = new CrosstabChartRenderer();
			renderer.initialize(crosstabData);
			
			// prepare chart data
			DefaultAxialData chartData = renderer.fetchData();
			
			// create ChartInfo
			ChartInfo chartInfo = new ChartInfo();
			
			// chart settings from panel
	        int rotation = pref.getRotation();             
	        int elevation = pref.getElevation();
	        int projection = pref.getProjection();
	        int depth = pref.getDepth();
	        int depthGap = pref.getDepthGap();                
	        boolean showDataPoints = pref.isDataPointsVisible();
	        
	        // chart-related companion data
	        chartInfo.setNumOfChars(pref.getNumOfChars());
	        
	        // chart-related properties from chart properties
	        chart.setXGridVisible(pref.isXgrid());
	        chart.setYGridVisible(pref.isYgrid());
	        chart.setHeaderText(pref.getChartHeader());
	        chart.setFooterText(pref.getChartFooter());
	        chart.setXScaleTitle(pref.getXtitle());
	        chart.setYScaleTitle(pref.getYtitle());
	        chart.setLegendVisible(pref.isLegendVisible());
	        chart.setLegendPosition(pref.getLegendPosition());
	        chart.setFont(new Font(pref.getFontName(), pref.getFontStyle(), pref.getFontSize()));

	        // get the label for the Y-axis
			chartInfo.setChartTitle(pref.getChartHeader());
	        // A blank Y title falls back to the decoded measure name, so the value axis always
	        // gets a label.
	        if (chart.getYScaleTitle()!=null && !chart.getYScaleTitle().equalsIgnoreCase("")) {
	        	chartInfo.setRangeAxisLabel(pref.getYtitle());
	        } else {
	        	chartInfo.setRangeAxisLabel(DashboardUtil.decode(measure.getDisplayName()));
	        }	        
	        
	        // set misc properties on chartInfo
	        chartInfo.setLocale(request.getLocale());
	        chartInfo.setPercentage(panel.isPercentage());
	        
	        // set the scale Max/Min value
	        if((pref.getyScaleMaxValue()!=0 || pref.getyScaleMinValue()!=0) 
	        		&& (! pref.getChartType().equals(ChartType.PIE))
	        		&& (! pref.getChartType().equals(ChartType.PIE_3D))) {
	        	// setDataMax and setDataMin apply to axis 0 only.
	        	chart.getYAxis(0).setDataMax(pref.getyScaleMaxValue());
	        	chart.getYAxis(0).setDataMin(pref.getyScaleMinValue());
	        }	      	        	        		
			        			        			        
	        // orientation 50 is vertical, 51 is horizontal
	        switch (pref.getChartType()) {
	            // Every case sets set3D and setProjectorReversed before the create* method runs,
	            // because setLabelRotation reads the projector state.
	            case BAR:
	            	// chart properties
	                chart.set3D(false);
	                chart.setProjectorReversed(false);
	                chart.get3DView().setProjectionType(projection);
	                
	                // chartInfo properties
	                chartInfo.setOrientation(ChartTypeConstants.VERTICAL_ORIENTATION); 
	                
	                // render
	                createBarChart(chartData, chartInfo, chart, showDataPoints);
	                break;
	                
	            case BAR_3D:
	            	// chart properties
	                chart.set3D(true);
	                chart.setProjectorReversed(false);
	                chart.get3DView().setProjectionType(projection);
	                // set_3D_Options sets the projection type again, along with rotation,
	                // elevation, depth and gap.
	                set_3D_Options(chart, rotation, elevation, projection, depth, depthGap);
	                
	                // chartInfo properties
	                chartInfo.setOrientation(ChartTypeConstants.VERTICAL_ORIENTATION); 
	                
	                // render
	                createBarChart(chartData, chartInfo, chart, showDataPoints);
	                break;	                
	            case HORIZONTAL_BAR:
	            	// chart properties
	                chart.set3D(false);
	                chart.setProjectorReversed(true);
	                chart.get3DView().setProjectionType(projection);
	                
	                // chartInfo properties
	                chartInfo.setOrientation(ChartTypeConstants.HORIZONTAL_ORIENTATION);
		            
	                // render
	                createBarChart(chartData, chartInfo, chart, showDataPoints);
	                break;
	                
	            case HORIZONTAL_BAR_3D:
	            	// chart properties
	                chart.set3D(true);
	                chart.setProjectorReversed(true);
	                set_3D_Options(chart, rotation, elevation, projection, depth, depthGap);

	                // chartInfo properties
	                chartInfo.setOrientation(ChartTypeConstants.HORIZONTAL_ORIENTATION);		                
	                
	                // render
	                createBarChart(chartData, chartInfo, chart, showDataPoints);
	                break;
	                
	            case STACKED_BAR:
	            	// chart properties
	                chart.set3D(false);
	                chart.setProjectorReversed(false);
	                chart.get3DView().setProjectionType(projection);
	                
	                // chartInfo properties
	                chartInfo.setOrientation(ChartTypeConstants.VERTICAL_ORIENTATION); 
	                
	                // render
	                createStackedChart(chartData, chartInfo, chart, showDataPoints);
	                break;
	                	
	            case STACKED_BAR_3D:
	            	// chart properties
	                chart.set3D(true);
	                chart.setProjectorReversed(false);
	                set_3D_Options(chart, rotation, elevation, projection, depth, depthGap);
	                
	                // chartInfo properties
	                chartInfo.setOrientation(ChartTypeConstants.VERTICAL_ORIENTATION); 
	                
	                // render
	                createStackedChart(chartData, chartInfo, chart, showDataPoints);
	                break;
	                
	            case HORIZONTAL_STACKED_BAR:
	            	// chart properties
	                chart.set3D(false);
	                chart.setProjectorReversed(true);	                
	                chart.get3DView().setProjectionType(projection);
	                
	                // chartInfo properties
	                chartInfo.setOrientation(ChartTypeConstants.HORIZONTAL_ORIENTATION);
	                
	                // render
	                createStackedChart(chartData, chartInfo, chart, showDataPoints);
	                break;

	            case HORIZONTAL_STACKED_BAR_3D:
	            	// chart properties
	                chart.set3D(true);
	                chart.setProjectorReversed(true);
	                set_3D_Options(chart, rotation, elevation, projection, depth, depthGap);
	                
	                // chartInfo properties
	                chartInfo.setOrientation(ChartTypeConstants.HORIZONTAL_ORIENTATION);
	                
	                // render
	                createStackedChart(chartData, chartInfo, chart, showDataPoints);
	                break;	                
	                
	            case PIE:
	            	// chart properties
	                chart.set3D(false);
	                chart.setProjectorReversed(false);
	                chart.get3DView().setProjectionType(projection);
	                
	                // chartInfo properties
	                chartInfo.setOrientation(ChartTypeConstants.VERTICAL_ORIENTATION); 
	                
	                // render
	                createPieChart(chartData, chartInfo, chart, showDataPoints);
	                break;
	                
	            case PIE_3D:
	            	// chart properties
	            	chart.set3D(true);
	                chart.setProjectorReversed(false);
	                set_3D_Options(chart, rotation, elevation, projection, depth, depthGap);
	                
	                // chartInfo properties
	                chartInfo.setOrientation(ChartTypeConstants.VERTICAL_ORIENTATION); 
	                
	                // render
	                createPieChart(chartData, chartInfo, chart, showDataPoints);
	                break;
	                
	            case LINE:
	            	// chart properties
	                chart.set3D(false);
	                chart.setProjectorReversed(false);
	                chart.get3DView().setProjectionType(projection);
	                
	                // chartInfo properties
	                chartInfo.setOrientation(ChartTypeConstants.VERTICAL_ORIENTATION); 
	                
	                // render
	                createLineChart(chartData, chartInfo, chart, 1, showDataPoints);
	                break;

	            case LINE_3D:
	            	// chart properties
	            	chart.set3D(true);
	                chart.setProjectorReversed(false);
	                set_3D_Options(chart, rotation, elevation, projection, depth, depthGap);
	                
	                // chartInfo properties
	                chartInfo.setOrientation(ChartTypeConstants.VERTICAL_ORIENTATION); 

	                // render
	                createLineChart(chartData, chartInfo, chart, 1, showDataPoints);
	                break;
	                
	            case HORIZONTAL_LINE:
	            	// chart properties
	                chart.set3D(false);
	                chart.setProjectorReversed(true);
	                chart.get3DView().setProjectionType(projection);
	                
	                // chartInfo properties
	                chartInfo.setOrientation(ChartTypeConstants.HORIZONTAL_ORIENTATION);
	                
	                // render
	                createLineChart(chartData, chartInfo, chart, 1, showDataPoints);
	                break;

	            case HORIZONTAL_LINE_3D:
	            	// chart properties
	            	chart.set3D(true);
	                chart.setProjectorReversed(true);
	                set_3D_Options(chart, rotation, elevation, projection, depth, depthGap);
	                
	                // render
	                createLineChart(chartData, chartInfo, chart, 1, showDataPoints);
	                break;
	                
	            case STACKED_LINE:
	            	// chart properties
	                chart.set3D(false);
	                chart.setProjectorReversed(false);
	                chart.get3DView().setProjectionType(projection);
	                
	                // render
	                createLineChart(chartData, chartInfo, chart, 2, showDataPoints);
	                break;

	            case STACKED_LINE_3D:
	            	// chart properties
	            	chart.set3D(true);
	                chart.setProjectorReversed(false);
	                set_3D_Options(chart, rotation, elevation, projection, depth, depthGap);
	                
	                // render
	                createLineChart(chartData, chartInfo, chart, 2, showDataPoints);
	                break;

	            case HORIZONTAL_STACKED_LINE:
	            	// chart properties
	                chart.set3D(false);
	                chart.setProjectorReversed(true);
	                chart.get3DView().setProjectionType(projection);
	                
	                // render
	                createLineChart(chartData, chartInfo, chart, 2, showDataPoints);
	                break;
	                
	            case HORIZONTAL_STACKED_LINE_3D:
	            	// chart properties
	            	chart.set3D(true);
	                chart.setProjectorReversed(true);
	                set_3D_Options(chart, rotation, elevation, projection, depth, depthGap);
	                
	                // render
	                createLineChart(chartData, chartInfo, chart, 2, showDataPoints);
	                break;
	                
	            default:
	                // This is thrown inside the try, so it ends in the error-message chart rather
	                // than reaching the caller.
	                throw new IllegalArgumentException("Unknown renderer type: " + pref.getChartType());
	        }
            
		} catch (Exception ex) {
			// Any failure, including an empty measure list or empty data, is replaced with the
			// localized error header. It is logged only at debug level.
			createErrorMsgImage(chart, bundle.getString("errors.chart.data.invalid"));
            log.debug("getChart(): error while preparing chart", ex);
		}
        
        // return
        return chart;
	}
	
	/**
     * Creates the ILog chart.
     *
     * @return A chart.
     */
    protected IlvChart createChart() {
        IlvChart chart = new IlvChart();
        // The chart is rendered off the Swing event thread for export.
        chart.setUsingEventThread(false);
        chart.setAntiAliasing(true);
        chart.setBackground(Color.white);
        chart.setOpaque(true);
        // A line border in the foreground colour, with 10 pixels of padding inside it.
        chart.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(chart.getForeground()),
            BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        return chart;
    }

    /**
	 * Applies the 3D view options to the chart.
	 * 
	 */
	private void set_3D_Options(
		IlvChart chart,
		int rotation,
		int elevation,
		int projection,
		int depth,
		int depthGap) {

		chart.get3DView().setRotation(rotation);
		chart.get3DView().setElevation(elevation);
		chart.get3DView().setDepth(depth);
		chart.get3DView().setDepthGap(depthGap);
		chart.get3DView().setProjectionType(projection);
	}
	
    /**
     * Creates a IlvDefaultDataSource with one data set per row
     * coming from the data abstraction
     * @param data  the data table.
     * @param companionData companion data
     * 
     * @return data set.
     */
    public static IlvDefaultDataSource createDefaultDataSource(AxialData data, ChartInfo companionData) {

    	if(companionData.isPercentage()) {
    		
    		return percentageDefaultDataSource(data, companionData);
    		
    	} else {
    		IlvDefaultDataSource dsrc = new IlvDefaultDataSource(); 
    		
    		List<String> labelList = new ArrayList<String>();
    		List<String> mapLabels = new ArrayList<String>();
    		// value is shared across rows and overwritten on each pass. labelList and mapLabels
    		// are cleared after every row, so each data set gets only its own XCount labels.
    		double[] value = new double[data.getXCount()];

    		for (int iy=0; iy < data.getYCount(); iy++) {
    			ChartNode series = data.getRowName(iy);
    			
    			for (int ix=0; ix < data.getXCount(); ix++) {
    				value[ix] = data.getValueAt(ix, iy);
   					
   					// if the double is an infinity number convert it to 0 for the chart
    				if (Double.isInfinite(value[ix])) {
 						value[ix] = 0.0d;
 					}
    				
    				// create the x-label
    				ChartNode category = data.getColumnName(ix);
   					labelList.add(getStringAsPerMaxNoChar(category.toString(),companionData.getNumOfChars()));
   					mapLabels.add(series.toString()+" - "+category.toString()+" : "+
   							(Double.isInfinite(data.getValueAt(ix,iy))?"N/A":data.getValueAt(ix,iy)));
    			}

    			String[] labels = labelList.toArray(new String[0]);
    			String[] mapLabelArr = mapLabels.toArray(new String[0]);

    			// The series name becomes the data set name, which the legend shows.
    			IlvDefaultDataSet dst = new IlvDefaultDataSet(series.toString(), value);
    			dst.setDataLabels(labels);
    			// Each map label reads "series - category : value", one entry per x index, in the
    			// same order as the data labels.
    			dst.putProperty("mapLabel", mapLabelArr, false);
    			dsrc.addDataSet(dst);
    			labelList.clear();
    			mapLabels.clear();
    		}
    		return dsrc;
    	}
    }
    
    /**
	 * @param data
	 * @param companionData
	 * @return IlvDefaultDataSource
	 */
	private static IlvDefaultDataSource percentageDefaultDataSource(AxialData data, ChartInfo companionData) {
		
		IlvDefaultDataSource dsrc = new IlvDefaultDataSource();
		
		List<String> labelList = new ArrayList<String>();
		List<String> mapLabels = new ArrayList<String>();
		double[] value = new double[data.getXCount()];
		
		// calc the row total values
		double[] rowTotal = new double[data.getXCount()];
		// Totals are per column (x index), summed across all rows, so each column's percentages
		// add up to 100.
		for(int y = 0; y < data.getYCount(); y++) {
			double[] rowVal = data.getRowAt(y);
			for(int z = 0; z < rowVal.length;z++) {
				rowTotal[z] = rowTotal[z] + rowVal[z];
			}
		}
		
		for(int y = 0; y < data.getYCount(); y++) {
			double[] rowVal = data.getRowAt(y);
			ChartNode series = data.getRowName(y);
						
			for(int x = 0; x < rowVal.length; x++) {
                // A column whose total is 0 gives NaN, or ±Infinity when the value is non-zero.
                // Unlike the non-percentage path, infinities are not replaced with 0 here.
                // Example: values 30 and 70 in one column become 30 and 70 percent.
                rowVal[x] = (rowVal[x] / rowTotal[x]) * 100;
				
				// create the x-label
				ChartNode category = data.getColumnName(x);
				// value is reused for every row. Whether each data set keeps its own numbers
				// depends on IlvDefaultDataSet copying the array.
				value[x] = (rowVal[x]);
				labelList.add(getStringAsPerMaxNoChar(category.toString(),companionData.getNumOfChars()));
				// The map label shows the raw value from getValueAt, not the percentage.
				mapLabels.add(series.toString()+" - "+category.toString()+" : "+
						(Double.isInfinite(data.getValueAt(x,y))?"N/A":data.getValueAt(x,y)));
				
			}
			
			String[] labels = labelList.toArray(new String[0]);
			String[] mapLabelArr = mapLabels.toArray(new String[0]);
			
			IlvDefaultDataSet dst = new IlvDefaultDataSet(series.toString(), value);
			dst.setDataLabels(labels);
			dst.putProperty("mapLabel", mapLabelArr, false);
			dsrc.addDataSet(dst);
			labelList.clear();
			mapLabels.clear();
		}
		
		return dsrc;
	}

	/**
     *
     * Generates a IlvDefaultDataSource from the data model
     * @param data the data table.
     * @param companionData companion data
     * @return The dataset.
     */
    public static IlvDefaultDataSource createCategoryDataset(AxialData data, ChartInfo companionData) {
    
    	if(companionData.isPercentage()) {
    		
    		return percentageCategoryDataset(data, companionData);
    		
    	}else {
    		
    		IlvDefaultDataSource dsrc = new IlvDefaultDataSource(); 
    		
    		List<String> labelList = new ArrayList<String>();
    		List<String> mapLabels = new ArrayList<String>(data.getXCount());
    		double[] value = new double[data.getXCount()];

    		for (int iy=0; iy < data.getYCount(); iy++) {
    			ChartNode series = data.getRowName(iy);

    			for (int ix=0; ix < data.getXCount(); ix++) {                        
    				value[ix] = data.getValueAt(ix, iy);
   					// if the double is an infinity number convert it to 0 for the chart
   					if (Double.isInfinite(value[ix])) {
 						value[ix] = 0.0d;
   					}
   					// create the x-label
   					ChartNode category = data.getColumnName(ix);
   					labelList.add(getStringAsPerMaxNoChar(category.toString(),companionData.getNumOfChars()));
   					mapLabels.add(series.toString()+" - "+category.toString()+" : "+
   							(Double.isInfinite(data.getValueAt(ix,iy))?"N/A":data.getValueAt(ix,iy)));
   				}
                
    			String[] mapLabelsArray = mapLabels.toArray(new String[0]);
    			IlvDefaultDataSet dst = new IlvDefaultDataSet(series.toString(), value);
    			dst.setDataLabels(labelList.toArray(new String[0]));
    			dst.putProperty("mapLabel", mapLabelsArray, false);
    			dsrc.addDataSet(dst);
    			labelList.clear();
    			mapLabels.clear();
    		}
    		return dsrc;
    	}
    }
        
    /**
	 * @param data
	 * @param companionData
	 * @return IlvDefaultDataSource
	 */
	private static IlvDefaultDataSource percentageCategoryDataset(AxialData data, ChartInfo companionData) {

		// The caller only enters this method when isPercentage is true, so the else branch below
		// is never reached from createCategoryDataset.
		if(companionData.isPercentage()) {
			
			return percentageDefaultDataSource(data, companionData);
			
		} else {
			
			IlvDefaultDataSource dsrc = new IlvDefaultDataSource();
			
			List<String> labelList = new ArrayList<String>();
			double[] value = new double[data.getXCount()];
			
			// calc the row total values
			double[] rowTotal = new double[data.getXCount()];
			for(int y = 0; y < data.getYCount(); y++) {
				double[] rowVal = data.getRowAt(y);
				for(int z = 0; z < rowVal.length;z++) {
					rowTotal[z] = rowTotal[z] + rowVal[z];
				}
			}
			
			for(int y = 0; y < data.getYCount(); y++) {
				double[] rowVal = data.getRowAt(y);
				ChartNode series = data.getRowName(y);
							
				for(int x = 0; x < rowVal.length; x++) {
	                rowVal[x] = (rowVal[x] / rowTotal[x]) * 100;
					
					// create the x-label
					ChartNode category = data.getColumnName(x);
					value[x] = (rowVal[x]);
					labelList.add(series.toString()+" - "+category.toString()+" : "+
							(Double.isInfinite(data.getValueAt(x,y))?"N/A":data.getValueAt(x,y)));
					
				}
				
				String[] mapLabels = labelList.toArray(new String[0]);
				
				IlvDefaultDataSet dst = new IlvDefaultDataSet(series.toString(), value);
				dst.putProperty("mapLabel", mapLabels, false);
				dsrc.addDataSet(dst);
				labelList.clear();
			}
			
			return dsrc;
		}		
	}

	/**
     * Sets up the chart to display an error message.
     * @param chart
     * @param errorMessage
     */
    public static void createErrorMsgImage(IlvChart chart, String errorMessage) {
    	
    	IlvDefaultDataSource dsrc = new IlvDefaultDataSource(); 
    	dsrc.addDataSet( new IlvDefaultDataSet("error") );
    	    	
    	// prevents tooltip from being generated
		dsrc.getDataSet(0).putProperty("mapLabel", null, false);
		
		// Type 1 is the cartesian layout used by the bar charts. The error chart draws an empty
		// bar renderer so only the header message shows.
		chart.setType(1);
    	chart.setHeaderText(errorMessage);
        chart.setDataSource(dsrc);
        
        IlvBarChartRenderer renderer = new IlvBarChartRenderer();
        
        // insert the chart
		int rendererCount = chart.getRendererCount();
		if (rendererCount>0) {
			// Only the first renderer is removed, so the chart is expected to hold at most one.
			chart.removeRenderer(chart.getRenderer(0));
		}
		chart.addRenderer(renderer);
    }
    
    /**
	 * Sets the label rotations for the series X and Y
	 * @param chart 
	 * @param companionData
	 */
	private static void setAxisTitleRotations(ChartInfo companionData, IlvChart chart) {
		// 51 is the horizontal orientation
		if (companionData.getOrientation() == ChartTypeConstants.HORIZONTAL_ORIENTATION) {
			// In horizontal orientation (51) the value axis runs along the bottom, so its title is
			// not rotated. The category title is turned 270 instead.
			chart.getYScale(0).setTitle(companionData.getRangeAxisLabel(), 360);
			chart.setXScaleTitleRotation(270);
		} else {
			chart.getYScale(0).setTitle(companionData.getRangeAxisLabel(), 270);
			chart.setXScaleTitleRotation(360);
		}
	}

	/**
     * Creates a bar chart.
     * @param chartData
     * @param companionData companion data
     * @param chart the chart
     * @param showDataPoints true if the labels should be displayed, false otherwise
     * 
     */
    public static void createBarChart(
    	DefaultAxialData chartData,
    	ChartInfo companionData,
    	IlvChart chart,
    	boolean showDataPoints) {
    	
    	// chart data
    	IlvDefaultDataSource ds = createDefaultDataSource(chartData, companionData);
        		
        // setup chart
        chart.setType(1);
        setLabelRotation(chart);
        chart.setHeaderText(companionData.getChartTitle());
        chart.getXScale().setCategory(ds.getDataSet(0), false);
        setAxisTitleRotations(companionData, chart);
        
        // display all labels even if they overlap with the graphic
        chart.getXScale().setSkippingLabel(false);

        // setup renderer
        IlvBarChartRenderer renderer = new IlvBarChartRenderer();
        
        // hook data source to renderer
    	renderer.setDataSource(ds);
    	
		// insert the chart
		int rendererCount = chart.getRendererCount();
		if (rendererCount>0) {
			chart.removeRenderer(chart.getRenderer(0));
		}
		
		// add legend, if requested
		if (chart.isLegendVisible()) {
			chart.addLegend(new IlvLegend(), chart.getLegendPosition());
		}
    	
		/* get the maximum value from the list */
		List<Double> ydataList = new ArrayList<Double>();

		for (int i=0; i<ds.getDataSetCount(); i++) {

			double[] data = ds.getDataSet(i).getData().getYValues();

            for (double val : data) {
                ydataList.add(val);
            }
		}
		// sort Ydata so as to get the first and last element (after sorting)
		Double[] arrYdata = ydataList.toArray(new Double[ydataList.size()]);
		// Arrays.sort on Double objects puts NaN last, so one NaN in the data becomes maxValue.
		// getFactor then returns 1000000000 and every label gets the "B" suffix.
		Arrays.sort(arrYdata);
        // get the first and last value (i.e min and max value)
		final double maxValue = arrYdata[arrYdata.length - 1];
		final double minValue = arrYdata[0];
		
		final NumberFormat nf = NumberFormat.getInstance(companionData.getLocale());
		nf.setMaximumFractionDigits(4);

		final int mFactor = getFactor(minValue,maxValue);
		final String labelSuffix = getFactorString(mFactor);
		
		// nf is shared with the annotations below, and each call sets its own fraction digits
		// before formatting. Keep that reset in every branch, or one format call leaks its
		// precision into the next. Example: with mFactor 1000 and value 2500, the label reads
		// "2.5K".
		chart.getYScale(0).setLabelFormat(new IlvValueFormat() {

			public synchronized String formatValue(double value) {
				// Percentage data is already scaled to 0..100, so it is formatted without dividing
				// by mFactor and without a suffix.
				if (companionData.isPercentage()){
					nf.setMaximumFractionDigits(0);
					return nf.format(value);
				} else {
					nf.setMaximumFractionDigits(4);
					return nf.format(value/mFactor) + labelSuffix;
				}
			}
			
		}); 
		
		// hook up renderer the chart
		chart.addRenderer(renderer);
		
        // provide data labels and legend, if requested
        if (showDataPoints) {
			
			for (int i=0; i<ds.getDataSetCount(); i++) {
				// The annotation is set on renderer 0. That is only correct because the old
				// renderer was removed and this one added just above; changing that order would
				// annotate the wrong renderer.
				chart.getRenderer(0).setAnnotation(ds.getDataSet(i), new IlvDataLabelAnnotation() {
					

					protected String computeText(IlvDisplayPoint dp) {
						double value = dp.getYData();
						if (companionData.isPercentage()) {
							nf.setMaximumFractionDigits(0);
							return nf.format(value)+"%";
						} else {
							nf.setMaximumFractionDigits(4);
							return nf.format(value/mFactor)+labelSuffix;
						}
					}
					
				});
			}
			// Labels and layout are switched on only when showDataPoints is set. Without them the
			// annotations above are not drawn.
			renderer.setDataLabeling(2);
			renderer.setDataLabelLayout(2);
        }
    }
        
    /**
     * Creates a stacked bar chart.
     *
     * @param chartData the AxialData
     * @param companionData companion data
     * @param chart the chart
     * @param showDataPoints true if the labels should be displayed, false otherwise
     * 
     *
     */
    public static void createStackedChart(
    	DefaultAxialData chartData,
    	ChartInfo companionData,
    	IlvChart chart,
    	boolean showDataPoints) {
    	
        // chart data
    	IlvDefaultDataSource ds = createDefaultDataSource(chartData, companionData);
		
        // setup chart
        chart.setType(1);
        chart.setHeaderText(companionData.getChartTitle());
        chart.getXScale().setCategory(ds.getDataSet(0), false);
        setAxisTitleRotations(companionData, chart);
        
        // display all labels even if they overlap with the graphic
        chart.getXScale().setSkippingLabel(false);
        
        // setup renderer
        IlvBarChartRenderer renderer = new IlvBarChartRenderer(3);
        
        // hook data source to renderer
    	renderer.setDataSource(ds);
    	
		// insert the chart
		int rendererCount = chart.getRendererCount();
		if (rendererCount>0) {
			chart.removeRenderer(chart.getRenderer(0));
		}
		
		// add legend, if requested
		if (chart.isLegendVisible()) {
			chart.addLegend(new IlvLegend(), chart.getLegendPosition());
		}
    	
		/* get the maximum value from the list */
		List<Double> ydataList = new ArrayList<Double>();

		for (int i=0; i<ds.getDataSetCount(); i++) {

			double[] data = ds.getDataSet(i).getData().getYValues();

            for (double val : data) {
                ydataList.add(val);
            }
		}
		// sort Ydata so as to get the first and last element (after sorting)
		Double[] arrYdata = ydataList.toArray(new Double[ydataList.size()]);
		Arrays.sort(arrYdata);
        // get the first and last value (i.e min and max value)
		final double maxValue = arrYdata[arrYdata.length - 1];
		final double minValue = arrYdata[0];
		
		final NumberFormat nf = NumberFormat.getInstance(companionData.getLocale());
		nf.setMaximumFractionDigits(4);

		final int mFactor = getFactor(minValue,maxValue);
		final String labelSuffix = getFactorString(mFactor);
		
		// Same formatter as in createBarChart. The stacked axis shows summed heights, but mFactor
		// is derived from single values, so large stacks can read above the suffix band.
		chart.getYScale(0).setLabelFormat(new IlvValueFormat() {

			public synchronized String formatValue(double value) {
				if (companionData.isPercentage()){
					nf.setMaximumFractionDigits(0);
					return nf.format(value);
				} else {
					nf.setMaximumFractionDigits(4);
					return nf.format(value/mFactor) + labelSuffix;
				}
			}
			
		}); 
		
		// hook up renderer the chart
		chart.addRenderer(renderer);
		
        // provide data labels and legend, if requested
        if (showDataPoints) {
			
			for (int i=0; i<ds.getDataSetCount(); i++) {
				chart.getRenderer(0).setAnnotation(ds.getDataSet(i), new IlvDataLabelAnnotation() {
					

					protected String computeText(IlvDisplayPoint dp) {
						double value = dp.getYData();
						if (companionData.isPercentage()) {
							nf.setMaximumFractionDigits(0);
							return nf.format(value)+"%";
						} else {
							nf.setMaximumFractionDigits(4);
							return nf.format(value/mFactor)+labelSuffix;
						}
					}
					
				});
			}
			renderer.setDataLabeling(2);
			renderer.setDataLabelLayout(2);
        }
    }
    
    /**
     * Creates a line chart.
     * @param chartData the AxialData
     * @param companionData companion data
     * @param chart the chart
     * @param mode the polyline renderer mode
     * @param showDataPoints true if the labels should be displayed, false otherwise
     * 
     *
     */
    public static void createLineChart(
    	DefaultAxialData chartData,
    	ChartInfo companionData,
    	IlvChart chart,
    	int mode,
    	boolean showDataPoints) {
    	
        // chart data
    	IlvDefaultDataSource ds = createDefaultDataSource(chartData, companionData);
		
        // setup chart
        chart.setType(1);
        setLabelRotation(chart);
        chart.setHeaderText(companionData.getChartTitle());
        chart.getXScale().setCategory(ds.getDataSet(0), false);
        setAxisTitleRotations(companionData, chart);
        
        // display all labels even if they overlap with the graphic
        chart.getXScale().setSkippingLabel(false);
        
        // setup renderer
        IlvPolylineChartRenderer renderer = new IlvPolylineChartRenderer(mode);
        
        // hook data source to renderer
    	renderer.setDataSource(ds);
    	
		// insert the chart
		int rendererCount = chart.getRendererCount();
		if (rendererCount>0) {
			chart.removeRenderer(chart.getRenderer(0));
		}
		
		// add legend, if requested
		if (chart.isLegendVisible()) {
			chart.addLegend(new IlvLegend(), chart.getLegendPosition());
		}
    	
		/* get the maximum value from the list */
		List<Double> ydataList = new ArrayList<Double>();

		for (int i=0; i<ds.getDataSetCount(); i++) {

			double[] data = ds.getDataSet(i).getData().getYValues();

            for (double val : data) {
                ydataList.add(val);
            }
		}
		// sort Ydata so as to get the first and last element (after sorting)
		Double[] arrYdata = ydataList.toArray(new Double[ydataList.size()]);
		Arrays.sort(arrYdata);
        // get the first and last value (i.e min and max value)
		final double maxValue = arrYdata[arrYdata.length - 1];
		final double minValue = arrYdata[0];
		
		final NumberFormat nf = NumberFormat.getInstance(companionData.getLocale());
		nf.setMaximumFractionDigits(4);

		final int mFactor = getFactor(minValue,maxValue);
		final String labelSuffix = getFactorString(mFactor);
		
		chart.getYScale(0).setLabelFormat(new IlvValueFormat() {

			public synchronized String formatValue(double value) {
				if (companionData.isPercentage()){
					nf.setMaximumFractionDigits(0);
					return nf.format(value);
				} else {
					nf.setMaximumFractionDigits(4);
					return nf.format(value/mFactor) + labelSuffix;
				}
			}
			
		}); 
		
    	// hook up renderer the chart
		chart.addRenderer(renderer);
        
        // provide data labels and legend, if requested
        if (showDataPoints) {
			
			for (int i=0; i<ds.getDataSetCount(); i++) {
				chart.getRenderer(0).setAnnotation(ds.getDataSet(i), new IlvDataLabelAnnotation() {
					

					protected String computeText(IlvDisplayPoint dp) {
						double value = dp.getYData();
						if (companionData.isPercentage()) {
							nf.setMaximumFractionDigits(0);
							return nf.format(value)+"%";
						} else {
							nf.setMaximumFractionDigits(4);
							return nf.format(value/mFactor)+labelSuffix;
						}
					}
					
				});
			}
			renderer.setDataLabeling(2);
			renderer.setDataLabelLayout(2);
        }
    }
	
    /**
     * Creates a pie chart.
     *
     * @param chartData the AxialData
     * @param companionData companion data
     * @param chart the chart
     * @param showDataPoints true if the labels should be displayed, false otherwise
     * 
     */
    public static void createPieChart(
    	DefaultAxialData chartData,
    	ChartInfo companionData,
    	IlvChart chart,
    	boolean showDataPoints) {
    	
    	// chart data
    	IlvDefaultDataSource ds = createCategoryDataset(chartData, companionData);
    	
        // setup chart
        chart.setType(3);
        chart.setHeaderText(companionData.getChartTitle());
        // This sets the legend flag to the value it already holds, so it has no effect; the legend
        // is only added at the end of the method.
        chart.setLegendVisible(chart.isLegendVisible());
    	
        // setup renderer
        IlvPieChartRenderer renderer = new IlvPieChartRenderer();
        
        // hook data source to renderer
    	renderer.setDataSource(ds);
    	
		// insert the chart
		int rendererCount = chart.getRendererCount();
		if (rendererCount>0) {
			chart.removeRenderer(chart.getRenderer(0));
		}

		if (showDataPoints) {
			// This generic annotation is replaced per data set below when showDataPoints is true,
			// so it only stands if the data source has no data sets.
			renderer.setAnnotation(new IlvDataLabelAnnotation());
		}
    	
		// hook up renderer the chart
		chart.addRenderer(renderer);

		/* get the maximum value from the list */
		List<Double> ydataList = new ArrayList<Double>();

		for (int i=0; i<ds.getDataSetCount(); i++) {

			double[] data = ds.getDataSet(i).getData().getYValues();

            for (double val : data) {
                ydataList.add(val);
            }
		}
		
		// sort Ydata so as to get the first and last element (after sorting)
		Double[] arrYdata = ydataList.toArray(new Double[ydataList.size()]);
		Arrays.sort(arrYdata);
        // get the first and last value (i.e min and max value)
		final double maxValue = arrYdata[arrYdata.length - 1];
		final double minValue = arrYdata[0];
		
		// Here mFactor is computed after the renderer is added, but it is still captured before
		// any label is formatted.
		final int mFactor = getFactor(minValue,maxValue);
		final String labelSuffix = getFactorString(mFactor);
		
		final NumberFormat nf = NumberFormat.getInstance(companionData.getLocale());
		nf.setMaximumFractionDigits(4);
		
        if (showDataPoints) {

			for (int i=0; i<ds.getDataSetCount(); i++) {
				chart.getRenderer(0).setAnnotation(ds.getDataSet(i), new IlvDataLabelAnnotation() {
					
					protected String computeText(IlvDisplayPoint dp) {
						double value = dp.getYData();
						if (companionData.isPercentage()) {
							nf.setMaximumFractionDigits(0);
							return nf.format(value)+"%";
						} else {
							nf.setMaximumFractionDigits(4);
							return nf.format(value/mFactor)+labelSuffix;
						}
					}
					
				});
			}
			renderer.setDataLabeling(2);
			renderer.setDataLabelLayout(2);
        }
        
		// for multi pie disable the legend elements that don't belong to the first measure
        if (ds.getDataSetCount() > 1) {
			// Child 0 is kept in the legend. Hiding the other children stops a multi-pie from
			// listing every category once per data set.
			for (int i=1; i<renderer.getChildCount(); i++) {
				renderer.getChild(i).setVisibleInLegend(false);
			}
        }

        // add legend, if requested
        if (chart.isLegendVisible()) {
			IlvLegend lgd = new IlvLegend();
			chart.addLegend(lgd,chart.getLegendPosition());
        }
    }
    
	/**
     * Returns a string that is a substring of the "nodeName" parameter.
     * <P>
     * If the "numOfChars" parameter is -1, the substring will be the entire
     * nodeName. If the numOfChars is greater than zero, the substring with be
     * from 0 to the "numOfChars" parameter.
     *
     * @param nodeName the node name.
     * @param numOfChars used to return a substring of the nodeName.
     *
     * @return The substring of nodeName.
     */
    private static String getStringAsPerMaxNoChar(String nodeName, int numOfChars) {

        // A value of 0 or below leaves the name whole. A longer name is cut to numOfChars
        // characters plus "..". Example: "Marketing" with 4 becomes "Mark..".
        if (numOfChars > 0) {
            if (nodeName.length() <= numOfChars) {
                return nodeName;
            }
            
            StringBuffer sb = new StringBuffer(numOfChars + 2);
            sb.append(nodeName.substring(0, numOfChars));
            sb.append("..");
            
            return sb.toString();
            
        }
        return nodeName;
    } 
	
	/**
	 * @param chart
	 */
	private static void setLabelRotation(IlvChart chart) {
		// A reversed projector puts categories on the vertical axis, so the labels stay
		// horizontal. Otherwise they are turned -90 degrees to fit under the bars.
		// isProjectorReversed must be set before this is called.
		if (chart.isProjectorReversed()) {
			chart.getXScale().setLabelRotation(HORIZONTAL_TEXT);
		} else {
			chart.getXScale().setLabelRotation(VERTICAL_TEXT);
		}
	}

	/**
     * Return the multi-factor as per minimum and maximum value.
     * 
     * @param minVal minimum value of the dataset
     * @param maxVal maximum value of the dataset
     * 
     */
    private static int getFactor(final double minVal, final double maxVal) {
        
        // The larger magnitude decides the scale, so negative data scales the same as positive.
        // Example: min -2500, max 800 gives 2500, which falls in the thousands band and returns
        // 1000.
        final double valueToCheck = Math.max(Math.abs(minVal), Math.abs(maxVal));
        
        // Each band is half-open: 999.99 returns 1, exactly 1000 returns 1000, exactly 1000000
        // returns 1000000.
        if(valueToCheck < 1000) {
            return 1;
        }
        
        if(valueToCheck >= 1000 && valueToCheck < 1000000) {
            return 1000;
        }
        
        if(valueToCheck >= 1000000 && valueToCheck < 1000000000) {
            return 1000000;
        }

        // Everything from 1000000000 upward, and also NaN (every comparison above is false for
        // it), ends up here.
        return 1000000000;
        
    }
    /**
     * return the factor string.
     * 
     * @param factor multi-factor value
     */
    private static String getFactorString(final double factor) {
        
        // Only the four values returned by getFactor are expected here. Any other value falls
        // through to "B".
        if(factor == 1) {
            return "";
        }
        
        if(factor == 1000) {
            return "K";
        }
        
        if(factor == 1000000) {
            return "M";
        }
        
        return "B";
        
    }

}
