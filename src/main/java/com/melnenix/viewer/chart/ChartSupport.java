/*
 * Builds the chart image for each chart servlet request, from one of two sources. A dashboard
 * panel request reads chart data from a request attribute and its settings from the current user's
 * panel preferences. A cross tab request reads its data and bookmark from CrossTabChartParameters
 * in the HTTP session and its settings from the cross tab's tabulation preferences. Both paths
 * fill a ChartInfo that ILOGChartUtil.getChart turns into the chart, and for non-pie charts the
 * resulting visible Y range is written back into the preferences object. prepareChart and
 * getIMapDefinition both read the "mapLabel" String[] property of each data set, one to explode
 * the matching pie slice and the other to build image-map attributes.
 */
package com.melnenix.viewer.chart;

import com.melnenix.charts.ChartType;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.dorsavik.chart.DefaultAxialData;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.TabulationPreferences;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.renderer.IlvPieChartRenderer;
import ilog.views.chart.renderer.IlvSinglePieRenderer;
import ilog.views.chart.servlet.IlvChartServletSupport;
import ilog.views.chart.servlet.IlvDefaultIMapAttributes;
import ilog.views.chart.servlet.IlvDefaultIMapDefinition;
import ilog.views.chart.servlet.IlvIMapAttributes;
import ilog.views.chart.servlet.IlvIMapDefinition;
import ilog.views.chart.servlet.IlvServletRequestParameters;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.BorderFactory;

/**
 * ChartSupport creates the IlvChart for every servlet hit, either for a
 * dashboard panel (URL parameters dashboardId, dashboardPanelId, bkid,
 * width, height, showDataPoints) or for the cross tab chart parameters
 * stored in the session. It also builds the image map of the chart and
 * explodes the pie slice given by the URL parameter "explodedIdx".
 */
public class ChartSupport
    extends IlvChartServletSupport
{	
	private static ClassLogger LOGGER = ClassLogger.getInstance(ChartSupport.class);
    /**
     * getChart assigns each new chart to this field before filling it, so its catch block draws
     * the error image onto the chart of the current call.
     */
    protected IlvChart chart;
    /**
     * In dashboard mode this URL flag is used as given; in cross tab mode it is replaced by the
     * tabulation preference.
     */
    static final String SHOW_DATA_POINTS = "showDataPoints";

    /**
     * Constructor takes a ServletContext as argument.
     */
    public ChartSupport(ServletContext context)
    {
        // Requests naming the server action "LegendVisibilityAction" are dispatched to this
        // instance.
        addServerAction("LegendVisibilityAction", new LegendVisibilityAction());
    }

    /**
     * This method is called to create a new chart instance for each servlet hit.
     * The chart is anti-aliased and opaque, with a white background and a
     * line border with an empty inner margin of 10 pixels.
     */
    protected IlvChart createChart()
    {
        // This local shadows the field; createChart only builds and returns the chart, and
        // getChart stores it.
        IlvChart chart = new IlvChart();
        // The chart is built and drawn on the servlet request thread rather than the AWT event
        // thread.
        chart.setUsingEventThread(false);
        chart.setAntiAliasing(true);
        chart.setBackground(Color.white);
        chart.setOpaque(true);
        chart.setBorder(BorderFactory.
                        createCompoundBorder(BorderFactory.
                                             createLineBorder(chart.getForeground()),
                                             BorderFactory.
                                             createEmptyBorder(10, 10, 10, 10)));
        return chart;
    }

    /**
     * This method is called internally to create an IlvChart to use
     * for every servlet hit. It:
     * <UL>
     *   <LI> Creates the new chart. (@see ChartSupport.createChart)
     *   <LI> Reads the chart settings from the dashboard panel preferences
     *        or from the cross tab tabulation preferences.
     *   <LI> Builds the chart from the chart data.
     * </UL>
     * On error an error message image is drawn on the chart.
     *
     * @param params The URL parameters to the servlet.
     * @exception ServletException is thrown in case of error.
     */
    protected IlvChart getChart(IlvServletRequestParameters params)
        throws ServletException
    {
		EmResourceBundle bundle = null;
		// A fresh chart per call keeps settings from an earlier request off this one.
		chart = createChart();
        try {
        	ChartType graphType = null;
        	ChartInfo chartInfo = new ChartInfo();
        	ZSession zsession = UserSessionUtil.getZSession(params.getServletRequest());
        	boolean isDashBoard = false;
        	String dashboardPanelId = params.getString("dashboardPanelId", null);
			// The literal text "null", in any case, counts as no panel id, so
			// dashboardPanelId=null selects the cross tab path.
			if (dashboardPanelId != null && dashboardPanelId.equalsIgnoreCase("null")) {
				dashboardPanelId = null;
        	}    
            if(dashboardPanelId!=null)
            	isDashBoard = true;
            // Only the dashboard path uses bkid.
            String bkid = params.getString("bkid",null);
			// Loading the bundle in the user's locale here lets the catch block reuse it; failures
			// before this point fall back to the request locale.
			bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",zsession.getUser().getLocale());            
            MeasureMeta selectedMeasure = null;
            DashboardPanelPreferences dashboardPrefs=null;
            DefaultAxialData chartData=null;
            boolean showDataPoints =params.getBoolean(SHOW_DATA_POINTS, false);
            ZSession zs = UserSessionUtil.getZSession(params.getServletRequest());      
            MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(zsession.getUser().getLocale());
			CrossTab crossTab = null;
           if(isDashBoard)
           {
        	   // The chart uses only the first measure of the bookmark's chart state, in the order
        	   // that the copied collection iterates. An empty measure set throws here and ends in
        	   // the error image.
        	   EMBookmark bk = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bkid);
        	   EMChartState cs=bk.getEmChartState();  
        	   selectedMeasure = new ArrayList<MeasureMeta>(cs.getMeasures()).get(0);
        	   String dbid = params.getString("dashboardId");
        	   String dbpanelid = params.getString("dashboardPanelId");
        	   // The data is expected in a request attribute named "chartData" followed by the
        	   // dashboard id and the panel id. For example, dashboard "7" and panel "3" give
        	   // "chartData73".
        	   chartData = ((DefaultAxialData)params.getServletRequest().getAttribute("chartData"+dbid+dbpanelid));        	   
        	   dashboardPrefs= getDashBoardPanelPreferences(params.getString("dashboardId"),params.getString("dashboardPanelId"),params.getServletRequest());
        	   graphType = dashboardPrefs.getChartType();
      		   int height = params.getInteger("height");
               int width = params.getInteger("width");
	            chartInfo.setWidth(width);
	   				chartInfo.setHeight(height);
	   				chartInfo.setNumOfChars(dashboardPrefs.getNumOfChars());
	   				chartInfo.setXgrid(dashboardPrefs.isXgrid());
	   				chartInfo.setYgrid(dashboardPrefs.isYgrid());
	   				chartInfo.setHeader(dashboardPrefs.getHeader());
	   				chartInfo.setFooter(dashboardPrefs.getFooter());
	   				chartInfo.setXtitle(dashboardPrefs.getXtitle());
	   				chartInfo.setYtitle(dashboardPrefs.getYtitle());
	   				chartInfo.setFontName(dashboardPrefs.getFontName());
	   				chartInfo.setFontSize(dashboardPrefs.getFontSize());
	   				chartInfo.setFontStyle(dashboardPrefs.getFontStyle());
	   				
	   				chartInfo.setRotation(dashboardPrefs.getRotation());
	   				chartInfo.setElevation(dashboardPrefs.getElevation());
	   				chartInfo.setProjection(dashboardPrefs.getProjection());
	   				chartInfo.setDepth(dashboardPrefs.getDepth());
	   				chartInfo.setDepthGap(dashboardPrefs.getDepthGap());
        	   
        	    // A legend position is only set when the legend is shown; the same rule applies in
        	    // the cross tab branch.
        	    chart.setLegendVisible(dashboardPrefs.isLegendVisible());
                if(dashboardPrefs.isLegendVisible()){
                	chart.setLegendPosition(dashboardPrefs.getLegendPosition().getILogName());
                }
                // A non-empty Y title wins; otherwise the axis label is the decoded display name
                // of the selected measure.
                if(dashboardPrefs.getYtitle() != null && !dashboardPrefs.getYtitle().equalsIgnoreCase("")) {
                        chartInfo.setRangeAxisLabel(dashboardPrefs.getYtitle());
                } else {
                        chartInfo.setRangeAxisLabel(TableViewUtil.decode(nameResolver.getMeasureDisplayName(selectedMeasure)));
                }
                // Unlike the cross tab branch, the header is used as the title even when empty,
                // with no fallback to the bookmark name.
                chartInfo.setChartTitle(dashboardPrefs.getHeader());
                chartInfo.setPercentage(cs.isAsPercentage());
                chartInfo.setyScaleMaxValue(dashboardPrefs.getyScaleMaxValue());
				chartInfo.setyScaleMinValue(dashboardPrefs.getyScaleMinValue());
           }else {
           	   // This path depends on an earlier step having stored "crossTabChartParameters" in
           	   // the session.
           	   CrossTabChartParameters crossTabChartParameters =(CrossTabChartParameters)params.getServletRequest().getSession().getAttribute("crossTabChartParameters");
               chartData = crossTabChartParameters.getChartData();
               EMBookmark bookMark = BookmarkServiceFactory.getBookmarkService().getBookmarkById(crossTabChartParameters.getBookmarkId());
               EMChartState chartState = bookMark.getEmChartState();
               selectedMeasure = new ArrayList<MeasureMeta>(chartState.getMeasures()).get(0);
               // A non-root user viewing a non-top report gets their own cross tab for the
               // bookmark. Root users and top reports use the cross tab of the bookmark's owner.
               if(!zs.getUser().isRootUser() && !(crossTabChartParameters.isTopReport())){                       						
		            crossTab = CrosstabService.getInstance().findByBookmarkandUser(bookMark.getId(),zs.getUser().getId());
           	  } else {
           	  	crossTab = CrosstabService.getInstance().findByBookmarkandUser(bookMark.getId(),bookMark.getAcUser().getId());                       				
           	  }
           	  TabulationPreferences tabulationPrefs = crossTab.getTabulationPreference();
              int imaxNoOfChars = tabulationPrefs.getNumOfChars();
              chartInfo.setNumOfChars(imaxNoOfChars);
              if(tabulationPrefs.getYtitle() != null && !tabulationPrefs.getYtitle().equalsIgnoreCase("")) {
        		chartInfo.setRangeAxisLabel(tabulationPrefs.getYtitle());
        	  } else {
        		chartInfo.setRangeAxisLabel(TableViewUtil.decode(nameResolver.getMeasureDisplayName(selectedMeasure)));
        	  }            
        	  
        	  // An empty or null header falls back to the decoded bookmark name as the title.
        	  if(tabulationPrefs.getHeader() != null && !tabulationPrefs.getHeader().equalsIgnoreCase("")) {
        		chartInfo.setChartTitle(tabulationPrefs.getHeader());
        	  } else {
        		chartInfo.setChartTitle(TableViewUtil.decode(bookMark.getName()));
        	  }
        	  chartInfo.setyScaleMaxValue(tabulationPrefs.getYScaleMaxValue());
			  chartInfo.setyScaleMinValue(tabulationPrefs.getYScaleMinValue());
			  chartInfo.setXgrid(tabulationPrefs.isXgrid());
		      chartInfo.setYgrid(tabulationPrefs.isYgrid());
		      chartInfo.setHeader(tabulationPrefs.getHeader());
		      chartInfo.setFooter(tabulationPrefs.getFooter());
		      chartInfo.setXtitle(tabulationPrefs.getXtitle());
		      chartInfo.setYtitle(tabulationPrefs.getYtitle());
		      chartInfo.setFontName(tabulationPrefs.getFontName());
		      chartInfo.setFontSize(tabulationPrefs.getFontSize());
			  chartInfo.setFontStyle(tabulationPrefs.getFontStyle());
					
			  chartInfo.setRotation(tabulationPrefs.getRotation());
			  chartInfo.setElevation(tabulationPrefs.getElevation());
			  chartInfo.setProjection(tabulationPrefs.getProjection());
			  chartInfo.setDepth(tabulationPrefs.getDepth());
			  chartInfo.setDepthGap(tabulationPrefs.getDepthGap());
			  // This overrides the showDataPoints URL parameter for cross tab charts.
			  showDataPoints = tabulationPrefs.isShowDataPoints();
			  boolean legend=tabulationPrefs.isLegendVisible();
              chart.setLegendVisible(legend);
              if(legend){
              	chart.setLegendPosition(tabulationPrefs.getLegendPosition().getILogName());
              } 
              graphType = tabulationPrefs.getChartType();
			  // Chart size comes from the saved chart state here, not from the width and height
			  // URL parameters.
			  chartInfo.setWidth(chartState.getChartSize().getChartWidth()); 
			  chartInfo.setHeight(chartState.getChartSize().getChartHeight());
			  chartInfo.setPercentage(chartState.isAsPercentage());
           }
           
           // Measure formatting and the user's number format are applied the same way for both
           // sources.
           chartInfo.setMeasureInfo(CubeUtil.genMeasureInfo(selectedMeasure, zsession.getVirtualCurrencySymbol()));
           chartInfo.setNumberFormat(zsession.getUser().getNumberFormat());
		   // Fixed Y bounds are applied only for non-pie charts whose saved bounds are not both
		   // 0.0. For example, min 0 and max 500 pin the axis, while 0 and 0 leave the range
		   // automatic.
		   if(!(chartInfo.getyScaleMaxValue()==0.0 && chartInfo.getyScaleMinValue()==0.0)&& (!graphType.equals(ChartType.PIE)) && (!graphType.equals(ChartType.PIE_3D))){
				chart.getYAxis(0).setDataMax(chartInfo.getyScaleMaxValue());
				chart.getYAxis(0).setDataMin(chartInfo.getyScaleMinValue());
		   }
           // The chart returned by the utility replaces the field, and that chart is the one later
           // read and returned.
           chart= ILOGChartUtil.getChart(chart,chartInfo,chartData,graphType,showDataPoints);
           if(isDashBoard){
        	   // The displayed Y range, including an automatic one, is copied into the preferences
        	   // so they hold what the user actually saw.
        	   if(!(dashboardPrefs.getChartType().equals(ChartType.PIE)) && !(dashboardPrefs.getChartType().equals(ChartType.PIE_3D))){
        		   dashboardPrefs.setyScaleMaxValue(chart.getYScale(0).getAxis().getVisibleMax()); 
                   dashboardPrefs.setyScaleMinValue(chart.getYScale(0).getAxis().getVisibleMin());
        	   }
           } else {
               // Only the cross tab's preferences object is updated here, and pie charts are left
               // unchanged.
               if(crossTab!=null){
            	   TabulationPreferences preferences = crossTab.getTabulationPreference();
            	   if(!(preferences.getChartType().equals(ChartType.PIE)) && !(preferences.getChartType().equals(ChartType.PIE_3D))){
					   preferences.setYScaleMinValue(chart.getYScale(0).getAxis().getVisibleMin());
					   preferences.setYScaleMaxValue(chart.getYScale(0).getAxis().getVisibleMax());
            	   }
               }
            }   
        } catch(Exception ex) {
        	if (bundle == null) {
        		bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", params.getServletRequest().getLocale());
        	}
        	String errMsg = bundle.getValue("errors.chart.data.invalid");
			// Errors are not rethrown: the chart returned carries the error message image.
			ILOGChartUtil.createErrorMsgImage(chart,errMsg);
        	LOGGER.debug("getChart()","error while preparing chart", ex);
        	
        } 
        return chart;
    }
    
    public boolean handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
            // Logs the requested size at info level, then leaves all handling to the superclass.
            LOGGER.info("width = " + request.getParameter("width") + ", height = " + request.getParameter("height"));
            return super.handleRequest(request, response);
    }

    /**
     * This method is called internally every time a chart is requested by the
     * servlet before writing the image. It traverses all the datasets
     * in the chart and marks the proper slice depending on the given param 
     * "explodedIdx".
     *
     * @param params The URL parameters to the servlet.
     * @param chart  The chart to prepare.
     * @exception ServletException is thrown in case of error.
     */
    protected void prepareChart(IlvServletRequestParameters params,
                                IlvChart chart)
        throws ServletException
    {
        HttpServletRequest request = params.getServletRequest();

        String explodedDs = null;
        if (request.getParameter("explodedIdx") != null) {
            explodedDs = request.getParameter("explodedIdx");
        }

        // Without the "explodedIdx" parameter, slices keep their current state.
        if (explodedDs == null) {
            return;
        }

        // Explosion only applies to pie charts.
        if (chart.getType() != ILOGChartUtil.PIE_CHART) {
            return;
        }

        Iterator itr = chart.getDataSource().getDataSetIterator();
        while (itr.hasNext()) {
            IlvDataSet dataSet = (IlvDataSet)itr.next();
            // Here every data set must carry a "mapLabel" array; getIMapDefinition, by contrast,
            // skips data sets without one.
            String[] mapLabels = (String[]) dataSet.getProperty("mapLabel");
            // Renderer 0 is cast to a pie renderer, which the pie-chart check above relies on.
            IlvSinglePieRenderer pie = ((IlvPieChartRenderer)
                                        chart.getRenderer(0)).getPie(dataSet);
            for (int i=0; i<mapLabels.length; i++) {
                // The parameter is compared with slice labels, not used as an index, and every
                // slice is set explicitly. For labels {"East","West"} and explodedIdx "West",
                // slice 1 is exploded and slice 0 is not.
                pie.setExploded(i, (explodedDs.equals(mapLabels[i])));
            }
        }
    }

    /**
     * This method is called internally every time a creation of the IMap for
     * the given chart is needed. It returns the map definition built from the
     * "mapLabel" property of the chart datasets, or null if it cannot be created.
     * 
     * @param params The URL parameters to the servlet.
     * @param chart  The chart to associating the IMap definitions to.
     */
    protected IlvIMapDefinition getIMapDefinition(IlvServletRequestParameters params,
                                                  IlvChart chart)
    {
        // This stays null when the definition cannot be built.
        IlvDefaultIMapDefinition mapdef = null;
        Iterator itr = chart.getDataSource().getDataSetIterator();
        List<IlvIMapAttributes[]> attrList = new ArrayList<IlvIMapAttributes[]>();
        while (itr.hasNext()) {
            IlvDataSet dataSet = (IlvDataSet)itr.next();
            String[] rowNames = (String[])dataSet.getProperty("mapLabel");
            // Data sets without labels add no row, so the row order follows only the labeled data
            // sets.
            if (rowNames != null) {
                IlvIMapAttributes[] attrs = 
                    new IlvIMapAttributes[rowNames.length];
                for (int i = 0; i < rowNames.length; i++) {
                    attrs[i] = new IlvDefaultIMapAttributes(null, rowNames[i]);
                }
                attrList.add(attrs);
            }
        }
        // Copies the rows into the two-dimensional array the definition constructor takes; row i
        // holds the attributes of the i-th labeled data set.
        IlvIMapAttributes[][] attrArray = 
            new IlvIMapAttributes[attrList.size()][];
        for (int i=0; i<attrList.size(); i++) {
            attrArray[i] = attrList.get(i);
        }
        try {
            // If the constructor rejects the data sets or attributes with
            // IllegalArgumentException, the failure is logged and null is returned.
            mapdef = new IlvDefaultIMapDefinition(chart.getDataSource().getDataSets(),
                                                  attrArray);
        } catch (IllegalArgumentException e) {
            LOGGER.debug("getIMapDefinition()","Cannot create map definition ", e);
        }
        return mapdef;
    }
    
    /**
     * Finds the panel by a linear scan of the dashboard's panels and returns that panel's
     * preferences for the session user. If no id matches, currPanel stays null and the following
     * call throws, which getChart's catch turns into the error image.
     */
    private DashboardPanelPreferences getDashBoardPanelPreferences(String dashboardId,String panelId,HttpServletRequest request){
    	DashboardService dashboardService =  DashboardServiceImpl.getInstance();
        Dashboard dashboard =  dashboardService.getDashboard(dashboardId);
        List<DashboardPanel> dashBoardPanels = dashboard.getPanels();
    	int panelCount =0;
    	DashboardPanel currPanel=null;
    	for(panelCount=0;panelCount<dashBoardPanels.size();panelCount++){
    		DashboardPanel dbPanel=dashBoardPanels.get(panelCount);
    		if(dbPanel.getDashboardPanelId().equals(panelId)){
    			currPanel = dbPanel;
    			break;
    		}
    	}
	    ZSession zs = UserSessionUtil.getZSession(request);  
	    DashboardPanelContent dashboardPanelContent = currPanel.getPanelContent();
	    // Preferences are per user, so two users viewing the same panel can get different chart
	    // settings.
	    DashboardPanelPreferences prefs = dashboardPanelContent.getPanelPreferencesByUser(zs.getUser());
	    return prefs;
        
    }

}
