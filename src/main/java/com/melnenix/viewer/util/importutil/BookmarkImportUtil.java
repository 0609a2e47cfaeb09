/*
 * Turns an XML export of bookmarks into saved bookmark objects for one user and data set.
 * unmarshal walks each BookMark element and hands it to createBookmark, which saves a header first
 * and then attaches window states, dropped members and a filter. When a ChartState element is
 * present, handleCrosstabBasedBookmarks also builds the chart state and either links the bookmark
 * to a placeholder crosstab reference or submits a new crosstab request. Dimensions, measures and
 * filter nodes are resolved by name against the data set's cube metadata, and filter node ids come
 * from a SQL query on the cube's data source.
 */
package com.melnenix.viewer.util.importutil;

import com.melnenix.config.util.XMLReader;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.dbaccess.DataAccessService;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.cubem.model.CrosstabChartSize;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMCrossTabDimensionDetails;
import com.dorsavik.cubem.model.EMWindowState;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.cubem.model.impl.EMBookmarkImpl;
import com.dorsavik.cubem.model.impl.EMChartStateImpl;
import com.dorsavik.cubem.model.impl.EMCrossTabColumnDimensionDetailsImpl;
import com.dorsavik.cubem.model.impl.EMCrossTabRowDimensionDetailsImpl;
import com.dorsavik.cubem.model.impl.EMWindowStateImpl;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.TabulationPreferences;
import com.dorsavik.expensemap.model3.impl.TabulationPreferencesImpl;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BookmarkImportUtil {

    // Get a Logger for this class
    private static final ClassLogger
        logger = ClassLogger.getInstance( BookmarkImportUtil.class );

    /**
     * Returns one bookmark per BookMark element, in document order; when the lookup yields no
     * NodeList the list is empty. Each bookmark is already saved by createBookmarkHeader before it
     * is added, so a later failure in its window states, filter or chart state still leaves it in
     * the result.
     */
    public  List<EMBookmark> unmarshal(String bookmarkXml
            ,ACUser acUser, DataSet dataset){	

        List<EMBookmark> bookmarks = new ArrayList<EMBookmark>();
        EMBookmark newBookmark=null;

         Element root = XMLReader.getRootElement(bookmarkXml);
		 NodeList bookmarkelements = XMLReader.getElementByName(root, "BookMark");
		 if (bookmarkelements != null) {
             for (int bookmarkcount = 0; bookmarkcount < bookmarkelements.getLength(); bookmarkcount++) {
                 Element bookmarkdElement = XMLReader.getElement(
                     bookmarkelements, bookmarkcount);
                 // An unknown Type or Status in the header makes enum valueOf throw, and nothing
                 // here catches it, so that exception ends the whole import.
                 newBookmark = createBookmark(acUser, dataset, bookmarkdElement);
                 Element chartStateElement = XMLReader.getSingleElementByName(bookmarkdElement,"ChartState");
                 // Only bookmarks carrying a ChartState get crosstab handling; the others keep
                 // just header, window states, dropped members and filter.
                 if (chartStateElement != null) {
                     handleCrosstabBasedBookmarks(acUser, dataset, newBookmark,
                                                  chartStateElement);
                   
                 }
                 bookmarks.add(newBookmark);
             }

         }



        return bookmarks;
    }

    /**
     * Builds one bookmark in a fixed order: header (which saves it), window states, main view
     * mode, dropped members, then filter. Window state and filter failures are logged at info
     * level and skipped, so the bookmark is returned without them rather than dropped.
     */
    private EMBookmark createBookmark(ACUser acUser, DataSet dataset,
                                      Element bookmarkdElement){
        Element header = XMLReader.getSingleElementByName(bookmarkdElement, "Header");
        EMBookmark newBookmark = createBookmarkHeader(acUser, dataset, header);
        // Any window states already on the new instance are removed so that only those read from
        // the XML remain.
        newBookmark.getWindowStates().clear();
        Element windowStateElement= XMLReader.getSingleElementByName(bookmarkdElement, "WindowStates");
        try{
        createWindowState(newBookmark, windowStateElement);
        }catch(Exception e){
           logger.info("Window state can not be created ");
        }
        newBookmark.setMainViewMode(XMLReader.getTextValue(XMLReader.getSingleElementByName(header, "MainViewMode")));
        setDroppedMembers(newBookmark, header);
        Element filterElement = XMLReader.getSingleElementByName(bookmarkdElement, "Filters");
        try{
        // If any Filter entry fails, for example an unknown dimension, setFilter is never reached
        // and the bookmark keeps no filter from the XML at all, not a partial one.
        newBookmark.setFilter(getFilter(filterElement, newBookmark));
        }catch(Exception e){
            logger.info("Filter can not be created ");
        }
        return newBookmark;
    }

    /**
     * Chart state is set first, then a crosstab is looked up for this bookmark id and user. With
     * no crosstab found and a USER_DEFINED type, only a placeholder reference is stored; in every
     * other case a new crosstab request is submitted. Any exception, including a bad number in the
     * chart state, is logged and swallowed, so the bookmark stays in the import result.
     */
    private void handleCrosstabBasedBookmarks(ACUser acUser,
                                              DataSet dataset,
                                              EMBookmark newBookmark,
                                              Element chartStateElement){
        try{
                       newBookmark.setEmChartState(getChartState(chartStateElement,newBookmark));
                        CrossTab crosstab =
                            CrosstabService.getInstance().findByBookmarkandUser(newBookmark.getId(),acUser.getId());
                        if(crosstab == null && newBookmark.getType().equals(EMBookmarkType.USER_DEFINED)){
                            createVisibleBookmark(acUser, dataset,
                                                        newBookmark);
                        }else{
                            createCrosstab(dataset, newBookmark);
                        }
        
            }catch(Exception e){
                logger.info("Filter can not be created ");
            }
    }

    /**
     * new Boolean(String) is true only for the text "true" in any case, so "TRUE" gives true while
     * "yes", an empty value or null give false. Dropped nodes are read only when the flag is true;
     * otherwise they are cleared to null.
     */
    private void setDroppedMembers(EMBookmark newBookmark, Element header) {
        boolean dropped = new Boolean(XMLReader.getTextValue(XMLReader.getSingleElementByName(header, "isDropped")))
                                      .booleanValue();
        newBookmark.setHasDropped(dropped);
        if(dropped){
            newBookmark.setDroppedMembers(XMLReader.getTextValue(XMLReader.getSingleElementByName(header, "DroppedNodes")));
        }else{
            newBookmark.setDroppedMembers(null);
        }
    }

    /**
     * Creates the bookmark with the XML name, type, status and description, binds it to the data
     * set's cube and the importing user, and stamps created, updated and last-accessed times with
     * the same current moment.
     */
    private EMBookmark createBookmarkHeader(ACUser acUser, DataSet dataset,
                                            Element header){
        String bookmarkName =
            XMLReader.getTextValue(XMLReader.getSingleElementByName(header, "Name"));
        EMBookmark newBookmark = new EMBookmarkImpl();
        newBookmark.setType(EMBookmarkType.valueOf(XMLReader.getTextValue(XMLReader.getSingleElementByName(header,
                                                                  "Type"))));
        newBookmark.setStatus(EMBookmarkStatus.valueOf(XMLReader.getTextValue(XMLReader.getSingleElementByName(header,
                                                                    "Status"))));
        newBookmark.setCubeMeta(dataset.getCubeMeta());
        newBookmark.setAcUser(acUser);
        Date today = new Date();
        Timestamp timeStamp = new Timestamp(today.getTime());
        newBookmark.setDateCreated(timeStamp);
        newBookmark.setDateLastUpdated(timeStamp);
        newBookmark.setName(bookmarkName);
        newBookmark.setLastAccessedBy(acUser);
        newBookmark.setLastAccessedDate(today);
        newBookmark.setDescription(XMLReader.getTextValue(XMLReader.getSingleElementByName(header, "Description")));
        // Saved here, before window states, filter or chart state are attached; later steps such
        // as the crosstab lookup by bookmark id work on this saved instance.
        BookmarkServiceFactory.getBookmarkService().saveBookmark(newBookmark);
        // Grants the user's own role every permission on the newly saved bookmark's access-control
        // object.
        ACUtil.setHasAllPermissions(acUser.getSelfRole(),
                                    newBookmark.getACObject(), true);
        return newBookmark;
    }

    /**
     * Builds a session for the bookmark with a fixed US locale and the data set's cube id,
     * refreshes its runtime state, then submits a crosstab request; an owner reference with the
     * returned id and value 1 is created only when an id comes back. Exceptions propagate to
     * handleCrosstabBasedBookmarks.
     */
    private String createCrosstab(DataSet dataset,
                                  EMBookmark newBookmark) throws Exception,
                                                                 EmBusinessException {
        ZSession zsNew =
            BookMarkUtil.genZSession(newBookmark, null, Locale.US,
                                     newBookmark.getAcUser(), dataset.getCubeMeta().getId(),
                                     false, null, null);
        CubeUtil.updateRuntimeStuff(zsNew, false);
        String ctId =
            CrosstabService.getInstance().submitCrosstabRequest(newBookmark,
                                                                zsNew);
        if(ctId!=null && ctId!="")
        {
            TabulationPreferences preferences = new TabulationPreferencesImpl();
            CrosstabService.getInstance().createCrosstabRefForOwner(newBookmark,
                                                                    dataset.getId(),
                                                                    ctId, 1,
                                                                    preferences);
        }
        return ctId;
    }

    
    
    /**
     * Stores an owner reference with no crosstab id and the value -1, unlike createCrosstab which
     * passes a real id and 1, so the bookmark is linked without any crosstab being submitted.
     */
    private void createVisibleBookmark(ACUser acUser, DataSet dataset,
                                       EMBookmark newBookmark) {
        TabulationPreferences preferences = new TabulationPreferencesImpl();
        CrosstabService.getInstance().createCrosstabRefForOwner(newBookmark,
                                                                dataset.getId(),
                                                                null, -1, preferences);
        logger.info(newBookmark.getName()+" new crossstab associated with bookmark saved as new operation." +" User - "+ acUser.getName());
    }

    /**
     * Adds one window state per WindowState element, resolving its Dimension text against the
     * bookmark's cube. Every state gets the same defaults: expanded, visible, eight rows shown,
     * expand level and row offsets zero, and empty expanded and collapsed lists.
     */
    private void createWindowState(EMBookmark newBookmark
                                   ,Element windowStateElement){
        NodeList windowStates = XMLReader.getElementByName(windowStateElement, "WindowState");
        Element  wsElement;
         EMWindowState ws = null;
         DimensionMeta dimMeta ;
         for(int windowStateCount = 0;windowStateCount<windowStates.getLength();windowStateCount++){
          wsElement = XMLReader.getElement(windowStates,windowStateCount) ;
          XMLReader.getSingleElementByName(wsElement,"Dimension");
              ws =  new EMWindowStateImpl();
              dimMeta = newBookmark.getCubeMeta().getDimensionByName(XMLReader.getTextValue(
                  XMLReader.getSingleElementByName(wsElement, "Dimension")));
              ws.setDimensionMeta(dimMeta);
              ws.setCollapsedList("");
              ws.setExpanded(true);
              ws.setExpandedList("");
              ws.setExpandToLevel(0);
              ws.setNumRowsVisible(8);
              ws.setEmBookmark(newBookmark);
              ws.setRowOffset(0);
              ws.setRowOffsetType(0);
              ws.setVisible(true);
              ws.setNodeTravelsalInfo(null);
              newBookmark.getWindowStates().add(ws);
         } 

    }

    /**
     * Reads chart name, size, flags and category id from the ChartState element, then row
     * dimensions, column dimensions and measures. CrosstabChartSize.valueOf rejects unknown names
     * and new Integer rejects non-numeric text, and either exception leaves the chart state unset.
     * The boolean flags follow the same rule as isDropped: only "true", in any case, gives true.
     */
    private EMChartState getChartState(Element chartStateElement, EMBookmark newBookmark) throws Exception {
        EMChartState chartState  = new EMChartStateImpl();
        chartState.setChartName(XMLReader.getTextValue(XMLReader.getSingleElementByName(chartStateElement,"ChartName") ));
        chartState.setChartSize(CrosstabChartSize.valueOf(
            XMLReader.getTextValue(XMLReader.getSingleElementByName(chartStateElement, "ChartSize"))));
        chartState.setAsPercentage(new Boolean(
            XMLReader.getTextValue(XMLReader.getSingleElementByName(chartStateElement, "IsPercentage"))));
        chartState.setCategoryId(new Integer(
            XMLReader.getTextValue(XMLReader.getSingleElementByName(chartStateElement, "CatagoryId"))));
        chartState.setLegacyCrossTab(new Boolean(
            XMLReader.getTextValue(XMLReader.getSingleElementByName(chartStateElement, "IsLegacy"))));
        // Row and column detail entries both point back to this chart state, so it must exist
        // before they are built.
        List<EMCrossTabDimensionDetails> rowDimList =
            getRowDimensionDetails(XMLReader.getSingleElementByName(chartStateElement, "RowDimensions"),
                                   newBookmark, chartState);
        List<EMCrossTabDimensionDetails> colDimList =
            getColumnDimensionDetails(XMLReader.getSingleElementByName(chartStateElement,
                                                                      "ColumnDimensions"),
                                      newBookmark, chartState);
        chartState.setRowDimensions(rowDimList);
        chartState.setColumnDimensions(colDimList);
        chartState.setMeasures(getMeasures(XMLReader.getSingleElementByName(chartStateElement,
                                                                           "Measures"),
                                           newBookmark));
        chartState.setOverride(new Boolean(
            XMLReader.getTextValue(XMLReader.getSingleElementByName(chartStateElement, "IsOverride"))));

        return chartState;
    }
    /**
     * A LinkedHashSet keeps the XML order and drops repeats. Names with no match in the cube give
     * null, so measures "A", "A" and an unknown "X" yield the set {A, null}.
     */
    private Set<MeasureMeta> getMeasures(Element measureElement, EMBookmark bookmark){
        Set<MeasureMeta> measureSet =new LinkedHashSet<MeasureMeta>(0);
        NodeList measures = XMLReader.getElementByName(measureElement, "Measure");
        Element measuerElement;
        for(int measureCount = 0; measureCount<measures.getLength();measureCount++){
           measuerElement = XMLReader.getElement(measures,measureCount);
            measureSet.add(getMeasureMeta(bookmark.getCubeMeta(),XMLReader.getTextValue(measuerElement)));

        }
        return measureSet;
    }
    /**
     * Creates one row-dimension entry per Dimension element, with name resolved in the cube and
     * max nodes, max rows and sequence number parsed as integers; any non-numeric value throws
     * NumberFormatException to the caller.
     */
    private List<EMCrossTabDimensionDetails> getRowDimensionDetails(Element dimensionDetailElement,
                EMBookmark newBookmark,
                EMChartState chartState) throws Exception {
        List<EMCrossTabDimensionDetails> dimensionDetails =
            new ArrayList<EMCrossTabDimensionDetails>();
        EMCrossTabDimensionDetails dimensionDetail = null;
        Element adimElement;
        DimensionMeta dimMeta;
        NodeList dimDetailList = XMLReader.getElementByName(dimensionDetailElement, "Dimension");
        for (int dimDetailCount = 0; dimDetailCount < dimDetailList.getLength();
             dimDetailCount++) {
            adimElement = XMLReader.getElement(dimDetailList, dimDetailCount);
            dimensionDetail = new EMCrossTabRowDimensionDetailsImpl();
            dimMeta = newBookmark.getCubeMeta().getDimensionByName(XMLReader.getTextValue(
                XMLReader.getSingleElementByName(adimElement,"Name")));
            dimensionDetail.setDimensionMeta(dimMeta);
            dimensionDetail.setMaxLevelNodeToDisplay(new Integer(
            XMLReader.getTextValue(XMLReader.getSingleElementByName(adimElement, "MaxNodes"))));
            dimensionDetail.setMaxNoOfRowToDisplay(new Integer(
            XMLReader.getTextValue(XMLReader.getSingleElementByName(adimElement, "MaxRowsToDisplay"))));
            dimensionDetail.setSequenceNumber(new Integer(
            XMLReader.getTextValue(XMLReader.getSingleElementByName(adimElement, "SequenceNo"))));
            dimensionDetail.setEmChartState(chartState);            
            dimensionDetails.add(dimensionDetail);

        }
        return dimensionDetails;
    }

    /**
     * Same parsing as getRowDimensionDetails, differing only in creating column-dimension entries.
     */
    private List<EMCrossTabDimensionDetails> getColumnDimensionDetails(Element dimensionDetailElement,
                EMBookmark newBookmark,
                EMChartState chartState) throws Exception {
        List<EMCrossTabDimensionDetails> dimensionDetails =
            new ArrayList<EMCrossTabDimensionDetails>();
        EMCrossTabDimensionDetails dimensionDetail = null;
        Element adimElement;
        DimensionMeta dimMeta;
        NodeList dimDetailList = XMLReader.getElementByName(dimensionDetailElement, "Dimension");
        for (int dimDetailCount = 0; dimDetailCount < dimDetailList.getLength();
             dimDetailCount++) {
            adimElement = XMLReader.getElement(dimDetailList, dimDetailCount);
            dimensionDetail = new EMCrossTabColumnDimensionDetailsImpl();
            dimMeta = newBookmark.getCubeMeta().getDimensionByName(XMLReader.getTextValue(
                XMLReader.getSingleElementByName(adimElement,"Name")));
            dimensionDetail.setDimensionMeta(dimMeta);
            dimensionDetail.setMaxLevelNodeToDisplay(new Integer(
            XMLReader.getTextValue(XMLReader.getSingleElementByName(adimElement, "MaxNodes"))));
            dimensionDetail.setMaxNoOfRowToDisplay(new Integer(
            XMLReader.getTextValue(XMLReader.getSingleElementByName(adimElement, "MaxRowsToDisplay"))));
            dimensionDetail.setSequenceNumber(new Integer(
            XMLReader.getTextValue(XMLReader.getSingleElementByName(adimElement, "SequenceNo"))));
            dimensionDetail.setEmChartState(chartState);
            dimensionDetails.add(dimensionDetail);

        }
        return dimensionDetails;
    }

   /**
    * Creates a new filter named from its own id, then for each Filter element resolves the
    * dimension, parses type and level, and looks up the node id by dimension, node name and level.
    * Each filter member is created against this filter and not kept here. An unknown dimension or
    * a non-numeric type or level stops the loop with an exception.
    */
   private Filter getFilter(Element filterElement,EMBookmark newBookmark) throws Exception{
       Filter filter = ModelUtil.getFilterHome().create(null);
       filter.setName("generated:" + filter.getId());
       Element afilterElement,filterDimElelment, filterNodeNameElement,levelElement,typeElement;
       NodeList filters = XMLReader.getElementByName(filterElement, "Filter");
       DimensionMeta filterDimMeta;
       int filterType;
       for (int filterCount=0; filterCount<filters.getLength();filterCount++){
            afilterElement = XMLReader.getElement(filters,filterCount);
            filterDimElelment= XMLReader.getSingleElementByName(afilterElement,"Dimension");
            filterNodeNameElement= XMLReader.getSingleElementByName(afilterElement,"NodeName");
            levelElement = XMLReader.getSingleElementByName(afilterElement,"Level");
            typeElement = XMLReader.getSingleElementByName(afilterElement,"Type");
            filterDimMeta = newBookmark.getCubeMeta().getDimensionByName(XMLReader.getTextValue(filterDimElelment));
            if (filterDimMeta == null) {
                throw new Exception("unknown filter dimension in bookmark");
            }
            filterType = Integer.parseInt(XMLReader.getTextValue(typeElement));
            int nodeId;
            nodeId = getNodeId(XMLReader.getTextValue(filterDimElelment),XMLReader.getTextValue(filterNodeNameElement),XMLReader.getTextValue(levelElement),newBookmark.getCubeMeta().getId());
            // Level is parsed twice, once as text inside getNodeId for the query and once here as
            // an int for the member; both need the same numeric text.
            int level = Integer.parseInt(XMLReader.getTextValue(levelElement));
            ModelUtil.getFilterMemberHome().create(filterDimMeta,
                                                                 filter,
                                                                 filterType,
                                                                 nodeId,
                                                                 XMLReader.getTextValue(filterNodeNameElement),
                                                                 level, null);
        }
       return filter;
   }

/**
 * Queries the data source named after the cube for the node id. For dimension "Region", node
 * "O'Hare" and level "2" the statement is select NODE_ID from detail_Region where
 * FULL_NM='O''Hare' and LEVEL_NUM=2. A non-numeric level throws before any query runs.
 */
private int getNodeId(String dimensionName,String nodeName,String level,String cubeId) throws Exception
{
    // The data source is looked up by the cube's name, not by its id, so the two must match for
    // the query to reach the right database.
    Cube cube = CubeServiceProvider.getCubeService().getCube(cubeId);
    String datasourceName = cube.getName();
    DataAccessService dbService = DataAccessServiceFactory.getNamedService(datasourceName);
    // quotes in the node name are doubled so the SQL literal cannot be broken out of
    String escapedNodeName = nodeName == null ? null : nodeName.replace("'", "''");
    StringBuilder sql =
        new StringBuilder("select NODE_ID from ").append("detail_").append(dimensionName).append(" where FULL_NM='").append(escapedNodeName).append("'").append(" and LEVEL_NUM=").append(new Integer(level).intValue());
        List results = null ;
    try {
        results = dbService.execute(sql.toString());

    } catch(SQLException e){
        logger.info("sql exception while executing node neme query");
        // The SQLException is wrapped with the same message so callers see one checked Exception
        // type.
        throw new Exception("sql exception while executing node neme query",e);
    }
    // The first row's value is taken as the node id and cast to Integer, so the service must
    // return the NODE_ID column as Integer values.
    Integer nodeId = (Integer)results.get(0);
    return nodeId;
}
    /**
     * Linear scan that returns the first measure whose name matches exactly and case-sensitively,
     * or null when none does; a null measureName throws NullPointerException on equals.
     */
    private MeasureMeta getMeasureMeta(CubeMeta cubeMeta, String measureName){
        MeasureMeta result = null;
        for(MeasureMeta measureMeta : cubeMeta.getMeasureMetas()){
            if(measureName.equals(measureMeta.getName())){
               result = measureMeta;
                break;
            }
        }
    return result;
  }

}
