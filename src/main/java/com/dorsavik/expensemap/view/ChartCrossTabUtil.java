/*
 * Builds the query inputs for crosstab charts: JDBC connections to the tabulation reporting
 * engine, checks that a crosstab is valid and has stored cells, and a consolidated map of
 * dimension constraints. getAllConstraints collects security, session and context selections into
 * three maps, each keyed by dimension table token and holding comma-separated node IDs.
 * processFilters then folds these maps pairwise through getIntersectionOfFilters, which expands
 * every node to its leaf children through the OLAP service before intersecting. The title helpers
 * build a localized "columns by rows" heading from a chart state.
 */
package com.dorsavik.expensemap.view;

import com.melnenix.charts.ChartType;
import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.model3.SecurityFilter;
import com.dorsavik.expensemap.view2.DimensionState;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChartCrossTabUtil {

    /**
     * Class logger for errors and per-step debug output; loggerCrossTab below is a shared named
     * category used for the timing and trace messages of constraint building.
     */
    private static ClassLogger logger = ClassLogger.getInstance(ChartCrossTabUtil.class);

    private static final ClassLogger loggerCrossTab = ClassLogger.getInstance("com.dorsavik.expensemap.crosstab");

    /**
     * Eighteen chart types: the bar, pie and line families in flat, 3D, horizontal and stacked
     * forms, with pie only in flat and 3D.
     */
    public static final ChartType [] CHARTS_SUPPORTED_IN_CROSSTAB = {
                                                                    ChartType.BAR,
                                                                    ChartType.BAR_3D,
                                                                    ChartType.HORIZONTAL_BAR,
                                                                    ChartType.HORIZONTAL_BAR_3D,
                                                                    ChartType.STACKED_BAR,
                                                                    ChartType.STACKED_BAR_3D,
                                                                    ChartType.HORIZONTAL_STACKED_BAR,
                                                                    ChartType.HORIZONTAL_STACKED_BAR_3D,
                                                                    ChartType.PIE,
                                                                    ChartType.PIE_3D,
                                                                    ChartType.LINE,
                                                                    ChartType.LINE_3D,
                                                                    ChartType.HORIZONTAL_LINE,
                                                                    ChartType.HORIZONTAL_LINE_3D,
                                                                    ChartType.STACKED_LINE,
                                                                    ChartType.STACKED_LINE_3D,
                                                                    ChartType.HORIZONTAL_STACKED_LINE,
                                                                    ChartType.HORIZONTAL_STACKED_LINE_3D
                                                                   };

    /**
     * Opens a connection from the dataset's reporting engine URL in the form
     * user:password@jdbcUrl, and turns any SQLException into an EmSystemException after logging it
     * with the URL part.
     */
    private static Connection dbConnect(ZSession zs) {

        String dbUrl = "";
        String dbUserName = "";
        String dbPassword = "";

        Connection connection = null;
        String connectionString = null;

        try {
            connectionString = zs.getDataSet().getTabulationReportingEngineJdbcUrl();

            // The first '@' splits credentials from the URL; for "a:b@url" index is 3, dbUrl
            // becomes "url" and the credential part "a:b".
            int index = connectionString.indexOf('@');

            //Format: user:password@jdbcUrl
            dbUrl = connectionString.substring(index+1);
            // With no '@' index is -1, so substring(0) above keeps the whole string as the URL and
            // the user name stays empty.
            dbUserName = index == -1 ? "" : connectionString.substring(0, index);

            // The first ':' of the credential part splits user from password, so "a:b" gives user
            // "a" and password "b"; with no ':' the whole part is the user name with an empty
            // password.
            index = dbUserName.indexOf(':');
            if (index != -1) {
               dbPassword = dbUserName.substring(index+1);
               dbUserName = dbUserName.substring(0, index);
            } else {
                dbPassword = "";
            }

            // Without '@' the URL names its own account, so it is used alone.
            connection = connectionString.indexOf('@') == -1 ? DriverManager.getConnection(dbUrl)
                    : DriverManager.getConnection(dbUrl, dbUserName, dbPassword);

            return connection;

        } catch (SQLException e) {
            logger.error("dbconnect()", "Error connecting to db when loading crosstab data. " + e.getMessage() + " JDBC URL: " + dbUrl, e);
            throw new EmSystemException("errkey.unknown.10001", e);
        }
    }

    /**
     * Same parsing as the ZSession overload but takes the URL directly, and always passes user and
     * password to DriverManager, so the string is expected to contain '@'.
     */
    private static Connection dbConnect(String tabulationReportingEngineJdbcUrl) {

        String dbUrl = "";
        String dbUserName = "";
        String dbPassword = "";

        Connection connection = null;

        try {
            int index = tabulationReportingEngineJdbcUrl.indexOf('@');

            //Format: user:password@jdbcUrl
            dbUrl = tabulationReportingEngineJdbcUrl.substring(index+1);
            dbUserName = tabulationReportingEngineJdbcUrl.substring(0, index);

            index = dbUserName.indexOf(':');
            if (index != -1) {
                dbPassword = dbUserName.substring(index+1);
                dbUserName = dbUserName.substring(0, index);
            } else {
                dbPassword = "";
            }

            connection = DriverManager.getConnection(dbUrl,
                    dbUserName, dbPassword);

            return connection;

        } catch (SQLException e) {
            logger.error("dbconnect()", "Error connecting to db when loading crosstab data. " + e.getMessage() + " JDBC URL: " + dbUrl, e);
            throw new EmSystemException("errkey.unknown.10001", e);
        }
    }

    /**
     * Checks whether data exists in x_crosstab_cells for the crosstab
     * @param zs
     * @param crosstabID
     * @return
     * @throws SQLException
     */
    public static boolean checkCrossTabDataExists(ZSession zs, String crosstabID) throws SQLException, ObjectNotFoundException {
        // Opened only after the crosstab lookup and validity check, so the early returns above the
        // connect step need no cleanup; the finally block closes it on every later path.
        Connection con = null;
        try {
            // Throws ObjectNotFoundException when no crosstab with this ID exists in the session's
            // dataset; that propagates to the caller rather than returning false.
            CrossTab ct = Model3Util.getCrossTabHome().findByCrossTabID(crosstabID, zs.getDataSet().getId());
            
            if ( ct.getState() == CrossTab.STATUS_INVALID ) {
                return false;
            }

            String tableName = "x_crosstab_cells";
            con = dbConnect(zs);

            // Probes the table's existence first so that a missing table yields false instead of
            // an SQL error from the count query.
            String sqlQuery = "show table status like '" + tableName + "'";
            ResultSet rs = con.createStatement().executeQuery(sqlQuery);

            //Checks for existence of the table. If there is a table, then check for x_crosstab_cells table data
            if (!rs.next()) return false;

            // count(1) always returns exactly one row, so the unchecked rs.next() below succeeds
            // and the result is true only if at least one cell row carries this crosstab ID.
            String sql = "select count(1) from " + tableName + " where CROSSTAB_ID=? limit 0, 1";

            PreparedStatement stmt = con.prepareStatement(sql);
            stmt.setString(1, crosstabID);
            rs = stmt.executeQuery();
            rs.next();
            return rs.getInt(1) > 0;

        } finally {
            // Close failures are swallowed so they cannot replace the returned value or an
            // exception already propagating.
            try {if(con != null) con.close(); } catch(Exception ex) {}
        }

    }

    /**
     * Checks whether data exists in x_crosstab_cells for the crosstab
     * @param dataset
     * @param crosstab
     * @return
     * @throws SQLException
     */
    public static boolean checkCrossTabDataExists(DataSet dataset, CrossTab crosstab) throws SQLException, ObjectNotFoundException {
        // A crosstab without an ID has never been created, so this returns false before any lookup
        // or database work.
        if ( crosstab.getCrossTabId() == null ) {
            return false;
        }
        
        Connection con = null;
        
        try {
            // The stored crosstab is looked up with the crosstab's own dataset, while the
            // connection below comes from the dataset argument; callers pass matching objects.
            CrossTab ct = Model3Util.getCrossTabHome().findByCrossTabID(crosstab.getCrossTabId(), crosstab.getDataset().getId());
            
            if ( ct.getState() == CrossTab.STATUS_INVALID ) {
                return false;
            }

            String tableName = "x_crosstab_cells";
            con = dbConnect(dataset.getTabulationReportingEngineJdbcUrl());

            String sqlQuery = "show table status like '" + tableName + "'";
            ResultSet rs = con.createStatement().executeQuery(sqlQuery);

            //Checks for existence of the table. If there is a table, then check for x_crosstab_cells table data
            if (!rs.next()) return false;

            String sql = "select count(1) from " + tableName + " where CROSSTAB_ID = ? limit 0, 1";

            PreparedStatement stmt = con.prepareStatement(sql);
            // setObject leaves the JDBC type of the ID to the driver, whereas the ZSession
            // overload binds it as a string.
            stmt.setObject(1, crosstab.getCrossTabId());
            rs = stmt.executeQuery();
            rs.next();
            return rs.getInt(1) > 0;

        } finally {
            try {if(con != null) con.close(); } catch(Exception ex) {}
        }


    }

    /**
     * Returns false for a null crosstab, one without an ID, or one in STATUS_INVALID, logging the
     * chart name from the bookmark; the bookmark is only used for those messages but must be
     * non-null when they are built.
     */
    public static boolean checkCrossTabIsValid(ZSession zs, CrossTab crosstab, EMBookmark bk) {
        //Crosstab not yet created
        if (crosstab == null || crosstab.getCrossTabId() == null) {
            logger.info("Crosstab " + bk.getEmChartState().getChartName() + "is not yet created.");
            return false;
        }
        if ( crosstab.getState() == CrossTab.STATUS_INVALID ) {
            logger.info("Crosstab " + bk.getEmChartState().getChartName() + "is in invalid state.");
            return false;
        }
        
        return true;
    }

    /**
     * Get all filters, ie security, session, context and all the contents of the keeps
     * Merge all the above and provide a consolidated set of filters back
     * @param zs
     * @return
     */
    public static HashMap<String, String> getAllConstraints(ZSession zs, boolean isLegacyCrosstab ) throws Exception {
        // Convenience form that always includes security filters.
        return getAllConstraints(zs, true, isLegacyCrosstab);
    }
    
    /**
     * Returns one map from dimension table token to a comma-separated list of leaf node IDs that
     * the current user, session filter and context view all allow; a dimension missing from the
     * result is unconstrained. Requires a session with a user, dataset, cube preferences and
     * context view.
     */
    public static HashMap<String, String> getAllConstraints(ZSession zs, boolean includeSecurityFilter, boolean isLegacyCrosstab ) throws Exception {
        long beginTime = System.currentTimeMillis();
        loggerCrossTab.debug("getAllConstraints"," Method Start");
        HashMap<String, String> securityMap = new HashMap<String, String>();
        HashMap<String, String> sessionMap = new HashMap<String, String>();
        HashMap<String, String> contextMap = new HashMap<String, String>();
        // Set when a viewable security filter has no members; it then suppresses every security
        // constraint, leaving securityMap empty.
        boolean hasAll = false;


        //Get the user
        ACUser user = zs.getUser();

        //get dataset
        DataSet ds = zs.getDataSet();

        String userNameDebug = user.getName() + "["+ds.getName()+"]";
        if(logger.isDebugEnabled()) {
            logger.debug("getAllConstraints", "Begin call for all constraints for user " + userNameDebug + " dataset " + ds.getName());
        }
        // When false, securityMap stays empty, so only session and context selections reach the
        // intersection.
        if( includeSecurityFilter){                    
            loggerCrossTab.debug("getAllConstraints"," includeSecurityFilter  check start");
            // Security filters come from the dataset definition unless the session carries an
            // override map, which then replaces them entirely.
            if (!zs.getOverrideSecurityFilters()) {
                List<SecurityFilter> securityFilters = zs.getDataSet().getSecurityFilters();

                // A viewable security filter without members grants access to everything
                for (Iterator<SecurityFilter> iter = securityFilters.iterator(); iter.hasNext();) {
                    SecurityFilter filter = iter.next();
                    // One unrestricted filter the user may view is enough, so the scan stops at
                    // the first match.
                    if (ACManager.getManager().hasPermission(user, "View", filter.getACObject()) && filter.getFilterMembers().size() == 0) {
                        hasAll = true;
                        break;
                    }
                }

                if (!hasAll) {
                    long beginSecFilterTime  = System.currentTimeMillis();
                    // Members of every viewable filter are merged per dimension, so two filters on
                    // the same dimension widen access rather than narrow it.
                    for (SecurityFilter filter : securityFilters) {

                        if (ACManager.getManager().hasPermission(user, "View", filter.getACObject())) {
                            for (FilterMember fm : filter.getFilterMembers()) {
                                String dimName = fm.getDimensionMeta().getTableToken();
                                loggerCrossTab.debug("getAllConstraints"," includeSecurityFilter : dimName :"+dimName);
                                // Appends to an existing non-empty list, otherwise starts it; for
                                // nodes 10 then 12 on one dimension the value grows from "10" to
                                // "10,12".
                                if (securityMap.get(dimName) != null && securityMap.get(dimName).length() != 0) {
                                    StringBuffer sb = new StringBuffer(securityMap.get(dimName));
                                    sb.append(",").append(fm.getNode());
                                    securityMap.put(dimName, sb.toString());
                                } else {
                                    securityMap.put(dimName, "" + fm.getNode());
                                }
                                if (logger.isDebugEnabled()) {
                                    logger.debug("getAllConstraints", "SECURITY filter for user = " + userNameDebug + " - dimension " + dimName + " - Filter node Id " + fm.getNode() + " member name " + fm.getMemberName());
                                }
                            }
                        }
                    }
                    loggerCrossTab.debug("getAllConstraints ", "  times taken includeSecurityFilter  for loop end is |"+(System.currentTimeMillis()- beginSecFilterTime));
                }
            } else {

                // Override entries map a dimension token to node objects whose integer IDs are
                // joined into the same comma format as the dataset filters.
                List<DimensionNode> dimNodeList = null;
                Map<String, List<DimensionNode>> secFilterOverride = zs.getOverrideSecurityFilterMap();
                Set<String> keySet = secFilterOverride.keySet();
                Iterator<String> itor = keySet.iterator();
                String dimStr = null;

                while (itor.hasNext()){
                    dimStr = itor.next();
                    StringBuilder dimNodeIds = new StringBuilder();
                    dimNodeList = secFilterOverride.get(dimStr);
                    // A null or empty node list leaves that dimension with no security constraint,
                    // as in FilterService. Each ID is followed by a comma, and the last comma is cut off below.
                    if(dimNodeList != null && !dimNodeList.isEmpty()){
                        for (DimensionNode secNodeList : dimNodeList) {
                            dimNodeIds.append(Integer.toString(secNodeList.getId()));
                            dimNodeIds.append(",");
                        }
                        securityMap.put(dimStr,dimNodeIds.substring(0, dimNodeIds.length()-1).toString());
                    }
                }
            }
        }
        
        // Session filter comes from the user's stored cube preferences for this dataset's cube,
        // looked up through the application context bean.
        EMCubePreferences prefs = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getCubePreferences(user, ds.getCubeMeta());
        Filter sessionFilter = prefs.getSessionFilter();

        // With no session filter sessionMap stays empty and adds no constraint.
        if (sessionFilter != null) {
            long beginSessionFilterTime = System.currentTimeMillis();
            loggerCrossTab.debug("getAllConstraints "," sessionFilter  check start");
            for (FilterMember fm : sessionFilter.getFilterMembers()) {
                String dimName = fm.getDimensionMeta().getTableToken();
                loggerCrossTab.debug("getAllConstraints"," sessionFilter : dimName :"+dimName);
                if (sessionMap.get(dimName) != null && sessionMap.get(dimName).length() != 0) {
                    StringBuffer sb = new StringBuffer(sessionMap.get(dimName));
                    sb.append(",").append(fm.getNode());
                    sessionMap.put(dimName, sb.toString());
                } else {
                    sessionMap.put(dimName, "" + fm.getNode());
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("getAllConstraints", "SESSION filter for user = " + userNameDebug + " - dimension " + dimName + " - Filter node Id " + fm.getNode() + " member name " + fm.getMemberName());
                }
            }
            loggerCrossTab.debug("getAllConstraints", "  time taken by sessionFilter  for loop end is |"+(System.currentTimeMillis()- beginSessionFilterTime));
        }

        // Copies the context view's table views into a new list before iterating over them.
        List<TableView> tableViews = new ArrayList<TableView>();


        tableViews.addAll(zs.getContextView().getTableViews());


        for (TableView tv : tableViews) {
            loggerCrossTab.debug("getAllConstraints "," multikeep filter  for loop Start");
            DimensionMeta dim = tv.getDimension();
            String dimName = dim.getTableToken();

            // A view with multiple keeps contributes all of their members; otherwise its single
            // dimension state is used. Members equal to 0 are never added, so such a view adds no
            // constraint.
            if (tv.getMultipleKeeps().size() > 0) {
                for (DimensionState dimState : tv.getMultipleKeeps()) {
                    if (dimState.getMember() != 0) {
                        if (contextMap.get(dimName) != null && contextMap.get(dimName).length() != 0) {
                            StringBuffer sb = new StringBuffer(contextMap.get(dimName));
                            sb.append(",").append(dimState.getMember());
                            contextMap.put(dimName, sb.toString());
                        } else {
                            contextMap.put(dimName, "" + dimState.getMember());
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug("getAllConstraints", "CONTEXT multikeep filter for user = " + userNameDebug + " - dimension " + dimName + " - Filter node Id " + dimState.getMember());
                        }
                    }
                }
            } else {
                DimensionState dimState = tv.getDimensionState();
                if (dimState.getMember() != 0) {
                    if (contextMap.get(dimName) != null && contextMap.get(dimName).length() != 0) {
                        StringBuffer sb = new StringBuffer(contextMap.get(dimName));
                        sb.append(",").append(dimState.getMember());
                        contextMap.put(dimName, sb.toString());
                    } else {
                        contextMap.put(dimName, "" + dimState.getMember());
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("getAllConstraints", "CONTEXT single keep filter for user = " + userNameDebug + " - dimension " + dimName + " - Filter node Id " + dimState.getMember());
                    }
                }
            }
            loggerCrossTab.debug("getAllConstraints "," multikeep filter  for loop End");
        }

        long endTime = System.currentTimeMillis();
        if(logger.isDebugEnabled()) {
            logger.debug("getAllConstraints", "em-performance - "+ (endTime - beginTime) );
        }
        // Security is intersected with session first and the result with context; the per-source
        // maps are consumed here and not reused.
        return processFilters(zs.getCubeMeta().getId(), securityMap, sessionMap, contextMap, isLegacyCrosstab);
    }

    /**
     * Intersection is per dimension, so the order only matters for which map is mutated: the
     * second argument of each step loses the keys it shares with the first.
     */
    private static HashMap<String, String> processFilters(String cubeId, HashMap<String, String> securityMap, HashMap<String, String> sessionMap, HashMap<String, String> contextMap, boolean isLegacyCrosstab) throws Exception{
        HashMap<String, String> temp =  getIntersectionOfFilters(cubeId, securityMap, sessionMap, isLegacyCrosstab);
        
        temp = getIntersectionOfFilters(cubeId, temp, contextMap, isLegacyCrosstab);

        return temp;
    }

    /**
     * Expands each value in place to its leaf descendants; replacing the value of an existing key
     * does not structurally change the HashMap, so iterating the key set while putting is allowed.
     */
    private static HashMap<String, String> getFilterMapWithLeafNode(String cubeId, HashMap<String, String> filterMap) throws CubeException {
        String filterDimension;
        Iterator<String> filterIter = filterMap.keySet().iterator();
        while(filterIter.hasNext()){
            filterDimension = filterIter.next();
            Set<Integer> leafNodIdSet = CubeServiceProvider.getOlapService().getAllLeafChildren(cubeId, filterDimension, filterMap.get(filterDimension));
            filterMap.put(filterDimension, getCommaSeparatedIds(leafNodIdSet));
        }
        
        return filterMap;
    }
    
    /**
     * Dimensions present in both maps get the intersection of their leaf sets, which can be an
     * empty string when they share no leaves; dimensions in only one map keep all their leaves.
     * For example, {dept:"10"} and {dept:"12", region:"5"}, where 10 has leaves 101,102,103 and 12
     * has 102,104, yield dept "102" plus region expanded to the leaves of 5.
     */
    private static HashMap<String, String> getIntersectionOfFilters(String cubeId, HashMap<String, String> filter1, HashMap<String, String> filter2, boolean isLegacyCrosstab ) throws Exception{
        HashMap<String, String> intersectFilter = new HashMap<String, String>();
        
        String filterDimension;
        Set<Integer> leafChildrenSet1, leafChildrenSet2;
        Iterator<String> filterIter = filter1.keySet().iterator();
        String leafIds;
        
        while(filterIter.hasNext()){
            filterDimension = filterIter.next();
            leafChildrenSet1 = CubeServiceProvider.getOlapService().getAllLeafChildren(cubeId, filterDimension, filter1.get(filterDimension));
            leafIds = "";
            if(filter2.containsKey(filterDimension)) {
                leafIds = "";
                leafChildrenSet2 = CubeServiceProvider.getOlapService().getAllLeafChildren(cubeId, filterDimension, filter2.get(filterDimension));
                // retainAll changes leafChildrenSet1 in place, leaving only IDs also in the second
                // set.
                leafChildrenSet1.retainAll(leafChildrenSet2);
                leafIds = getCommaSeparatedIds(leafChildrenSet1);
                // Removing the shared key leaves filter2 holding only dimensions absent from
                // filter1, which are then expanded and added after the loop; this changes the
                // caller's map.
                filter2.remove(filterDimension); //Remove these filtered members so that only remaining members are added back eventually
            }else {
                leafIds = getCommaSeparatedIds(leafChildrenSet1);
            }
            
            intersectFilter.put(filterDimension, leafIds);
        }
        // Keys here never collide with those already placed, because every shared key was removed
        // from filter2 inside the loop.
        intersectFilter.putAll(getFilterMapWithLeafNode(cubeId, filter2));
        
        return intersectFilter;
    }
    
    /**
     * Joins IDs with commas in the set's iteration order; {3, 7} gives "3,7" and an empty set
     * gives "". The capacity of six characters per ID is only a sizing guess.
     */
    private static String getCommaSeparatedIds(Collection<Integer> leafChildrenSet) {       
        StringBuilder buffer = new StringBuilder(leafChildrenSet.size() * 6);
        if(leafChildrenSet.size()>0){
            for(Integer id : leafChildrenSet){
                buffer.append(id).append(",");
            }
            buffer.setLength(buffer.length() - 1); //strip out last comma
        }
        return buffer.toString();
    }



    /**
     * Gets title for the Chart / Crosstab
     * @param zs
     * @param crosstabId
     * @return
     */
    public static String getTitle(ZSession zs, String crosstabId) {

        try {
            // Resolves the crosstab's bookmark in the session's dataset and delegates to the
            // chart-state overload; a missing crosstab is wrapped in an EmSystemException and
            // rethrown.
            EMBookmark bk = Model3Util.getCrossTabHome().findByCrossTabID(crosstabId, zs.getDataSet().getId()).getBookmark();
            return getTitle(zs, bk.getEmChartState());
        } catch (ObjectNotFoundException e) {
            EmSystemException err = new EmSystemException("errkey.export.exception.10001", e.getMessage(), e);
            logger.error("exportCrossTabExcel", "Finder Exception while exporting to Excel" + err.getMessage(), err);
            throw err;
        }

    }

    /**
     * Get Title for a State
     * @param zs
     * @param cs
     * @return
     */
    public static String getTitle(ZSession zs, EMChartState cs) {
        //Get the by portion
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", zs.getUser().getLocale());

        // Row and column display strings both use the user's locale and are comma-separated lists
        // that get the localized separator below.
        String columnDimensions = CrosstabService.getInstance().getColumnDimensionDisplayString(zs.getUser().getLocale(), cs);
        String separator = bundle.getValue("ui.label.crosstab.report.separator");


        String rowDimensions = CrosstabService.getInstance().getRowDimensionDisplayString(zs.getUser().getLocale(), cs);

        //Replace separator
        rowDimensions = rowDimensions.replace(",", separator);
        String title = rowDimensions;
        // An empty or "none" column string means the chart has no column dimensions, so the title
        // is just the row list.
        if (!"".equals(columnDimensions) && !"none".equalsIgnoreCase(columnDimensions)) {
            //Replace all separator
            columnDimensions = columnDimensions.replace(",", separator);

            //Build the title
            MessageFormat formatter = new MessageFormat("");
            // The locale is set before applying the pattern so any locale-dependent formatting in
            // it uses the user's locale.
            formatter.setLocale(zs.getUser().getLocale());

            // Argument {0} is the column list and {1} the row list in the localized "by" pattern.
            Object[] messageArguments = {
                columnDimensions,
                rowDimensions
            };

            formatter.applyPattern(bundle.getValue("ui.label.crosstab.report.by"));

            title =  formatter.format(messageArguments);
        }
        return title;

    }
}
