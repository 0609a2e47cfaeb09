/*
 * Static helpers for the table view pages of a cube session. They reset session filters and
 * bookmarks, compute the height of the view frame from the breadcrumb lines each table view shows,
 * write the page's CSS, reset paging offsets and temporary checks on table views, and export a
 * vendor or commodity dimension tree as an import XML document. The session methods read and
 * change state on the ZSession passed in. Several of them also fetch the user's cube preferences
 * from the application context. The commodity export first builds a parent-to-children map, then
 * walks it from the empty-string root key so each parent is written before its children.
 */
package com.dorsavik.expensemap.view;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubemACLUtil;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.view2.DimensionState;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspWriter;

import org.w3c.dom.Document;

public class TableViewUtil
{
        //These may be useful while linking in DrillCells onclick
        public static final String TP_MAIN = "main";
        /**
         * jspStyles compares the frame name with this value to choose the smaller side font and to
         * drop the row heading background.
         */
        public static final String TP_LEFT = "left";

        //These may be useful in drilling up and down
        public static final int GETNONE = 0;
        /**
         * Row offset types stored on a TableView; GETNONE, the value resetRowOffsetOnTableView
         * sets, means no offset move.
         */
        public static final int GETNEXT = 1;
        public static final int GETPREVIOUS = 2;
        public static final int GETFIRST = 3;
        public static final int GETLAST = 4;

        private static final ClassLogger logger = ClassLogger.getInstance( TableViewUtil.class );

        /**
         * Find if a list of DimensionStates has a state with the given name and member
         * @param states
         * @param name
         * @param member
         */
        public static boolean hasDimensionState(List<DimensionState> states, String name, int member){
            // True only when one entry matches both the exact, case-sensitive name and the member
            // id; a match on the name alone is not enough.
            DimensionState ds = getDimensionStateByName(states, name, member);
            return ds != null;
        }

        /**
         * Linear scan that returns the first state whose name equals the given name and whose
         * member equals the given member, or null when none matches.
         */
        private static DimensionState getDimensionStateByName(List<DimensionState> states, String name, int member){
            for(DimensionState state : states){
                if(state.getName().equals(name)){
                    if(member==state.getMember()){
                        return state;
                    }
                }
            }
            return null;
        }
  
        /**
         *
         * @param zs
         * @param toTop is ignored
         * @throws Exception
         */
        public static void resetToTopOfCube(ZSession zs, boolean toTop) throws Exception
        {
                // Drops the last bookmark so the session no longer points at it after the reset.
                zs.setLastBookmarkID(null);

                // Looks up the user's preferences for the session's cube through the application
                // context locator.
                EMCubePreferences cp = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getCubePreferences(zs.getUser(), zs.getCubeMeta(), false);
                // A session filter id recorded on the session is loaded by key and made the active
                // session filter before the id is cleared, so the rebuild below still uses it.
                if ( zs.getLastSessionFilterID() != null ) {
                    Filter filter = ModelUtil.getFilterHome().findByPrimaryKey( zs.getLastSessionFilterID() );
                    cp.setSessionFilter(filter);
                }

                zs.setLastSessionFilterID(null);
                // Both the session's filter id and the saved filter id in the preferences are
                // cleared, so chartCrossTabOff later finds no saved filter to restore.
                cp.setSavedSessionFilterID(null);

                // Rebuilds the cube state for the user and data set as the last step, after the
                // preferences already hold the restored filter.
                CubeUtil.buildCubeStuff(zs.getUser(), zs.getDataSet(), zs);
        }


        public static void deleteAllConstraints( ZSession zs ) throws Exception {
                // Resets only when a context view exists; with none, the call does nothing.
                if (zs.getContextView() != null) {
                        resetToTopOfCube(zs, false);
                }
        }

        public static void chartCrossTabOff( ZSession zs ) throws Exception
        {
                // Clears both bookmark ids and switches the main view back to table mode.
                zs.setLastBookmarkID(null);
                zs.setLastSelectedBookmarkID(null);
                zs.setMainViewMode("Table");
                // The first table view is treated as the main one and forced open; this throws if
                // the context view is null or holds no table views.
                TableView mainTV = zs.getContextView().getTableViews().get(0);
                if (!mainTV.isExpanded()) {
                        mainTV.setExpanded(true);
                }

                //adjust saved filter used in setCube
                EMCubePreferences cp = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getCubePreferences(zs.getUser(), zs.getCubeMeta(), false);
                // A saved filter id, if present, is resolved and restored as the active session
                // filter, then cleared so it is restored only once.
                if (cp.getSavedSessionFilterID() != null) {
                        Filter savedSessionFilter = ModelUtil.getFilterHome().findByPrimaryKey(cp.getSavedSessionFilterID());
                        cp.setSessionFilter(savedSessionFilter);
                        cp.setSavedSessionFilterID(null);
                }

                zs.setLastSessionFilterID(null);
        }

        public static String generateViewFrameRowSize( ZSession zs ) throws Exception
        {
                // The base height in pixels depends on the frame target, matched ignoring case:
                // 175 for _top, 122 for expensemapFrame and 72 for any other name.
                int rowSize = 72;
                if (zs.getExpensemapFrame().equalsIgnoreCase( "_top" )) {
                    rowSize = 175;
                } else if (zs.getExpensemapFrame().equalsIgnoreCase( "expensemapFrame" )){
                    rowSize = 122;
                }

                //We are assuming we know what a single line of text occupies..
                int growRow = 14;
                // Pixel heights: growRow is added for each table view that shows an extra
                // breadcrumb line, and msgRow is added once when messages are set.
                int msgRow = 19;
                if ( BreadCrumbUtil.areMessageSet(zs) ) {
                    rowSize += msgRow;
                }

                String dimension = "";
                int member = -1;
                int dimRoot = -1;
                int keepOnlyCount = 0;
                int dimRootLevel = 0;
                boolean areTvsMultiKeepsRootPrefs = true;
                int memberLevel = 0;

                DataSet dataSet = zs.getDataSet();
                // The cube is fetched once by the data set's cube meta id and reused for every
                // node lookup in the loop.
                Cube cube =  CubeServiceProvider.getCubeService().getCube(dataSet.getCubeMeta().getId());

                // Each table view can add at most one growRow to the height.
                Iterator tvIter = zs.getContextView().getTableViews().iterator();
                while (tvIter.hasNext()) {
                        TableView tv = (TableView) tvIter.next();
                        DimensionState ds = tv.getDimensionState();
                        dimension = ds.getName();
                        member = ds.getMember();
                        Dimension dimz = cube.getDimension(dimension);

                        List<DimensionState> tvKeeps = tv.getMultipleKeeps();
                        keepOnlyCount = tvKeeps.size();

                        DimensionMeta dim = tv.getDimension();

                        // Views the user may not view data for are skipped before any node lookup,
                        // so they never add height.
                        if ( !CubemACLUtil.hasViewDataPermission( zs.getUser(), dim ) ) {
                            continue;
                        }

                        // The preferred root member of the view's dimension is looked up as a node
                        // so that its level can be compared with the current member's level.
                        dimRoot = tv.getDimensionPreferences().getRootMember();
                        DimensionNode dimRootNode = CubeServiceProvider.getCubeService().getNode(cube, dimz, dimRoot);

                        DimensionNode memberNode = null;
                        
                        // Three cases by the number of multiple keeps: more than one uses member
                        // -2, level 1 and root level 0; exactly one uses the kept state's member
                        // node; none uses the view's own current member node.
                        if ( keepOnlyCount > 1 ) {
                            dimRootLevel = 0;
                            areTvsMultiKeepsRootPrefs = BreadCrumbUtil.areTvsMultiKeepsDimRoots(tv);
                            member = -2;
                            memberLevel = 1;
                        } else if ( keepOnlyCount == 1 ){
                            dimRootLevel = dimRootNode.getLevel();
                            areTvsMultiKeepsRootPrefs = BreadCrumbUtil.areTvsMultiKeepsDimRoots(tv);
                            DimensionState thisDS = tvKeeps.get(0);
                            member = thisDS.getMember();
                            memberNode = CubeServiceProvider.getCubeService().getNode(cube, dimz, member);
                            memberLevel = memberNode.getLevel();
                        } else {
                            dimRootLevel = dimRootNode.getLevel();
                            areTvsMultiKeepsRootPrefs = true;
                            member = ds.getMember();
                            memberNode = CubeServiceProvider.getCubeService().getNode(cube, dimz, member);
                            memberLevel = memberNode.getLevel();
                        }

                        // A line is added when keeps exist and BreadCrumbUtil reports they do not
                        // match the dimension roots, or when there are no keeps and the current
                        // member lies deeper than the root. Example: base 122, messages set (+19)
                        // and one view drilled below its root (+14) gives 155.
                        if ( keepOnlyCount > 1 && !areTvsMultiKeepsRootPrefs ) {
                            rowSize+=growRow;
                        } else if ( keepOnlyCount == 1 && !areTvsMultiKeepsRootPrefs ) {
                            rowSize+=growRow;
                        } else if ( keepOnlyCount < 1 && memberLevel > dimRootLevel ){
                            rowSize+=growRow;
                        }
                }

                // The height is returned as a decimal string.
                return ""+rowSize;
        }

    public static void jspStyles (JspWriter out, String frame) throws Exception {
        // Defaults to the style set without the cross-tab classes.
        jspStyles(out, frame, false);
    }

        public static void jspStyles (JspWriter out, String frame, boolean isCrossTab) throws Exception
        {
                String fontSide  = "10px";
                String fontMain  = "12px";

                // The left frame gets 10px text and row headings without the blue background; any
                // other frame name gets 12px text and the background.
                String myFont = (frame.equals (TableViewUtil.TP_LEFT)) ? fontSide : fontMain;

                String bgColr = (frame.equals (TableViewUtil.TP_LEFT)) ? "" : "background-color: #DEE2EA;";

                out.println (".columnHeadingStyle { font-family: Arial, Helvetica, sans-serif; font-size: " + myFont + "; color: #003366; text-align:center; background-color: #DEE2EA;}");
                out.println (".rowHeadingStyle { font-family: Arial, Helvetica, sans-serif; font-size: " + myFont + "; color: #003366; text-align:left; " + bgColr + "}");
                out.println (".rowHeadingStyleNew { font-family: Arial, Helvetica, sans-serif; font-size: " + myFont + "; color: #003366; text-align:left;  background-color: #FFFFCC;}");
                out.println (".cellStyle { font-family: Arial, Helvetica, sans-serif; font-size: " + myFont + "; color: #000000; text-align:right; }");
                out.println (".checkStyle { font-family: Arial, Helvetica, sans-serif; font-size: " + myFont + "; color: #003366; text-align:center; " + bgColr + "}");
                out.println (".checkStyleNew { font-family: Arial, Helvetica, sans-serif; font-size: " + myFont + "; color: #003366; text-align:center; background-color: #FFFFCC;}");
                // The checkbox size reuses the font size, so the boxes match the text height.
                out.println (".checkBoxStyle { HEIGHT: " + myFont + "; WIDTH: " + myFont + "; }");
                // Cross-tab pages get four extra classes, for nodes, measures and controls.
                if (isCrossTab) {
                    out.println(".nodeStyle { font-family: Arial, Helvetica, sans-serif; font-size: " + myFont + "; color: #003366; text-align:left; }");
                    out.println(".measureDisplayStyle { font-family: Arial, Helvetica, sans-serif; font-size: " + myFont + "; color: #003366; text-align:center;}");
                    out.println(".controlStyle { font-family: Arial, Helvetica, sans-serif; font-size: 11px; color: #000080;}");
                    out.println(".controlStyleDDLB { font-family: Arial, Helvetica, sans-serif; font-size: 11px; color: #000000;}");
                }               
                out.println ("A {color:#0000FF; text-decoration:none}");
                out.println ("A:LINK {color:#0000FF; text-decoration:none}");
                out.println ("A:ACTIVE {color:#0000FF; text-decoration:underline}");
                out.println ("A:VISITED {color:#0000FF; text-decoration:none}");
                out.println ("A:HOVER {color:#0000FF; text-decoration:underline}");
                out.println(".dimTitle { font-family:Arial, Helvetica, sans-serif; font-size:13px; color:#003366; }");
        }

        public static void resetRowOffsetOnTableView(TableView tv) {
            // Sets the offset type to none and the offset to zero, which returns the view to its
            // first row.
            tv.setRowOffsetType(TableViewUtil.GETNONE);
            tv.setRowOffset(0);    //resetting to the top
        }

        public static void resetRowOffsetOnAllTableViews(List<TableView> tvArray) {
            // Applies the single-view reset to every view in list order.
            for (int tvIndex = 0; tvIndex < tvArray.size(); tvIndex++) {
                TableView tv = tvArray.get(tvIndex);
                resetRowOffsetOnTableView(tv);
            }
        }

        /**
         * Clears the temporary multiple keeps of every table view not on the drill dimension.
         * @param tvList
         * @param drillDimension
         * @throws Exception
         */
        public static void resetCheckedNodesOnAllTableViews(List<TableView> tvList, String drillDimension) throws Exception {
            Iterator<TableView> tvIter = tvList.iterator();
            while (tvIter.hasNext()) {
                TableView tv = tvIter.next();
                // An empty drill dimension clears nothing; otherwise each view whose dimension
                // name differs from it, ignoring case, is cleared.
                if ( !drillDimension.equals("")
                     && !drillDimension.equalsIgnoreCase(tv.getDimension().getName()) )
                {
                    tv.getMultipleKeepsTemp().clear();
                }
            }
        }


        /**
         * Pair of a commodity's display name and code, where the code is the tree node id as a
         * string; addCommodities groups these pairs by parent code.
         */
        public static class NameCode {
            public String name;
            public String code;

            public NameCode(String name, String code) {
                this.name = name;
                this.code = code;
            }

        }


        /**
         * Works depth-first: each child of parentCode is written, then its own descendants, so
         * every parent is added before its children.
         */
        public static int addCommodityChildren(Document doc, String catalogName, Map<String, List<NameCode>> byParent, String parentCode, int count) throws Exception {

            Collection<NameCode> children = byParent.get(parentCode);
            if (children != null) {
                for (NameCode nameCode : children) {
                    String commodityName = nameCode.name;
                    String commodityCode = nameCode.code;

                    // The root key is the empty string; it becomes null so top-level commodities
                    // are added without a parent code.
                    if ( "".equals(parentCode) ) {
                        parentCode = null;
                    }

                    DocumentUtil.addCommodity(doc, catalogName, commodityName, commodityCode, parentCode);

                    count++;
                    // Recurses with the child's code as the new parent key; a code with no entry
                    // in the map ends the recursion.
                    addCommodityChildren(doc, catalogName, byParent, commodityCode, count);
                }
            }

            return count;
        }

        /**
         * Turns the listed entities back into characters. "&amp;" is not decoded. Null or empty
         * input is returned unchanged.
         */
        public static String decode( String value ) {
            if ( value == null || value.length() == 0 ) {
                return value;
            }

            // Each entity is replaced in a fixed order with replaceAll; none of these patterns
            // holds a regex metacharacter, so each matches literally.
            value = value.replaceAll("&lt;", "<");
                        value = value.replaceAll("&gt;", ">");
                        value = value.replaceAll("&quot;", "\"");
                        value = value.replaceAll("&#39;", "'");
                        value = value.replaceAll("&#33;", "!");
                        value = value.replaceAll("&#40;", "(");
                        value = value.replaceAll("&#41;", ")");
                        value = value.replaceAll("&#91;", "[");
                        value = value.replaceAll("&#93;", "]");
                        value = value.replaceAll("&#123;", "{");
                        value = value.replaceAll("&#125;", "}");

            return value;
        }

        /**
         * Builds the export only for the Vendor or Commodity dimension, with names compared
         * ignoring case; any other dimension leaves the document null and the count at zero.
         */
        public static String renderDimensionDataAsXML(ACUser user, String dimension, int nodeType, TreeNode rootNode) throws Exception {
            int exportNodes = 0;
            Document doc = null;
            if ("Vendor".equalsIgnoreCase(dimension)) {
                doc = DocumentUtil.createVendorImportDocument(user.getCompany().getName(), user.getName());
                exportNodes = addVendors(doc, rootNode.getChildren(), nodeType, dimension);
            } else if ("Commodity".equalsIgnoreCase(dimension)) {
                doc = DocumentUtil.createCommodityImportDocument(user.getCompany().getName(), user.getName());
                // Commodities are first grouped by parent code under the empty-string root key,
                // then written out starting from that key.
                Map<String, List<NameCode>> byParent = new HashMap<String,List<NameCode>>();
                addCommodities(rootNode.getChildren(), dimension, byParent, "");
                exportNodes = addCommodityChildren(doc, user.getCatalogName(), byParent, "", exportNodes);
            }

            // A zero count returns an empty string without printing, which also covers the null
            // document of other dimensions.
            if (exportNodes == 0) return "";

            String xml = DocumentUtil.printNode(doc);
            return xml;

        }

        /**
         * Recursively records each node under the key of its parent's id; a node named exactly
         * like the dimension is neither recorded nor descended into.
         */
        private static int addCommodities(TreeNode[] treeNodes, String dimension, Map<String, List<NameCode>> byParent, String parentID) throws Exception {
            int totalNodes = 0;
            if (treeNodes != null) {
                for (TreeNode tNode : treeNodes) {
                    String commodityName = tNode.getName();
                    if (!commodityName.equals(dimension)) {
                        String commodityCode = String.valueOf(tNode.getId());

                        // The list for a parent is created on first use, so siblings keep their
                        // tree order.
                        List<NameCode> children = byParent.get(parentID);
                        if (children == null) {
                            children = new ArrayList<NameCode>();
                            byParent.put(parentID, children);
                        }
                        children.add(  new NameCode(commodityName, commodityCode)  );

                        TreeNode[] nodes = tNode.getChildren();
                        if (nodes != null) {
                            addCommodities(nodes, dimension, byParent, commodityCode);
                        }
                    }
                }
            }
            return totalNodes;
        }

        /**
         * nodeType 0 keeps only nodes at level 1 or above the root; nodeType 1 replaces each node
         * that has children with its descendants, so only leaves are exported; any other value
         * exports every node of this list without descending.
         */
        private static int addVendors(Document doc, TreeNode[] treeNodes, int nodeType, String dimension) {
            int totalNodes = 0;
            if (treeNodes != null) {
                for (TreeNode tNode : treeNodes) {
                    if ((nodeType == 0) && (tNode.getLevel() > 1)) continue;
                    if (nodeType == 1) {
                        if (tNode.getActualChildrenCount() > 0) {
                            totalNodes+= addVendors(doc, tNode.getChildren(), nodeType, dimension);
                            continue;
                        }
                    }
                    String vendorName = tNode.getName();
                    // Nodes named exactly like the dimension are skipped and are not counted.
                    if (!vendorName.equals(dimension)) {
                        String vendorCode = String.valueOf(tNode.getId());
                        DocumentUtil.addVendor(doc, vendorName, vendorCode);
                        totalNodes++;
                    }
                }

            }
            return totalNodes;
        }

}
