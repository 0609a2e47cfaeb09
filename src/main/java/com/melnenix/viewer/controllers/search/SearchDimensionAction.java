/*
 * Struts dispatch action behind the dimension member search page: it checks search permission,
 * fills the search form with dimensions, attributes, filters and data-filter flags, runs keyword
 * searches with paged results, and lets the user keep, remove and apply members to the main
 * dimensional view. Most dispatch methods call initializeFormData, setAttributes and setFilterList
 * so the form's lists match the current dimension before the page is rendered. Checkbox choices
 * survive paging through two session attributes: nodeMap maps a page number to the node ids ticked
 * on it, and allPageResult maps each page to every node id of the search. searchResults writes
 * both maps, saveResults and SaveAndApply read them, and searchDimensions, Cancel and remove
 * discard them. Kept members live in the ZSession search state, which Cancel, Apply and
 * SaveAndApply clear through SearchLogic when they return to the main view.
 */
package com.melnenix.viewer.controllers.search;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.ICubeService;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.viewer.controllers.EmDispatchAction;
import com.melnenix.viewer.controllers.search.form.SearchDimensionForm;
import com.melnenix.viewer.controllers.search.helpers.SearchDimensionActionHelper;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.melnenix.viewer.search.SearchNodeVO;
import com.melnenix.viewer.search.logic.SearchLogic;
import com.melnenix.viewer.search.util.PagingInfo;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.ParserException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.LocaleUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.DimensionState;
import com.dorsavik.expensemap.view2.SearchSaveMember;
import com.dorsavik.expensemap.view2.SearchState;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.View2Util;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.LabelValueBean;

/**
 * Each public method taking mapping, form, request and response is a dispatch target. Every one of
 * them ends on either the search page forward or the main view forward, or throws.
 */
public class SearchDimensionAction extends EmDispatchAction {

    private static final ClassLogger logger = ClassLogger.getInstance(SearchDimensionAction.class);

    /**
     * Forward name for the search page; every path in this class that stays on the search returns
     * it.
     */
    private static final String SEARCH_DIMENSIONS = "searchDimension";

    /**
     * Forward name for the main dimensional view, returned by Cancel, Apply and SaveAndApply after
     * they clear the session's search members.
     */
    private static final String MAIN_VIEW = "dimensionalView";

    /**
     * When the superclass finds no method name for the request, this falls back to
     * searchDimensions, records that operation on the form, and clears the session's search
     * members, so an entry without a dispatch parameter starts with an empty kept list.
     */
    @Override
    protected String getMethodName(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response,
        String parameter) throws Exception {
        String mname = super.getMethodName(mapping, form, request, response, parameter);
        if (null == mname) {
            mname = "searchDimensions";
            SearchDimensionForm f = (SearchDimensionForm) form;
            f.setOperation(mname);

            ZSession zs = UserSessionUtil.getZSession(request);
            SearchLogic logic = SearchLogic.getInstance();
            logic.clearZSessionSearchMember(zs);
        }
        return mname;
    }

    /**
     * Initializes the dimension search
     */
    public ActionForward searchDimensions(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        // Requires the ViewSearch permission on the current data set's access object; without it
        // the request fails with an EmSystemException instead of rendering.
        ZSession zs = UserSessionUtil.getZSession(request);
        ACUser user = zs.getUser();
        if (!PermissionCacheImpl.getInstance().hasPermission(user, zs.getDataSet().getACObject(), false, new String[] { "ViewSearch" })) {
            throw new EmSystemException("errkey.remoteexception.search.10001", new IllegalAccessError("User does not have dimension search permission!"));
        }

        // Dropping both page-selection caches means ticks from an earlier result set are not
        // carried into a newly opened search.
        HttpSession session = request.getSession(false);
        session.removeAttribute("nodeMap");
        session.removeAttribute("allPageResult");
        
        SearchDimensionForm f = (SearchDimensionForm) form;
        // The locale string and the JavaScript date pattern from the user's date format are
        // exposed to the page scripts.
        request.setAttribute("languageLocale", LocaleUtil.getLocaleString(LocaleUtil.getLocale(request)));
        request.setAttribute("dateFormatPattern", LocaleUtil.getJSDateFormatString(user.getDateFormat()));
        // /initialize form
        initializeFormData(zs, f);
        // ///set member attribute
        setAttributes(f, request);
        // The filter type is captured before setFilterList so the two values can be compared
        // afterwards. If they differ, the keyword and high limit typed for the old type are
        // cleared.
        String lastSeletedSearchFilterType = f.getSelectedSearchFilterType();
        setFilterList(zs, f);

        if (f.getSelectedSearchFilterType() != null && !f.getSelectedSearchFilterType().equals(lastSeletedSearchFilterType)) {
            f.setSearchKeyword("");
            f.setHighLimit("");
        }

        // The form's chosen dimension wins; otherwise the first dimension of the list is used
        // through setSelectedDim, which returns an empty string for an empty list.
        String dimension = "";
        if ((null != f.getSearchDimensionSelected()))
            dimension = f.getSearchDimensionSelected();
        else
            dimension = setSelectedDim(f);
        
        // When the context view has no table view for the chosen dimension, the page is shown at
        // once, and the data-filter text and AddToBCVisibility updates below are skipped.
        if(!isDimensionAvailableForSearch(dimension, zs)) {
            return mapping.findForward(SEARCH_DIMENSIONS);
        }
        
        // update filters on string
        SearchLogic searchLogic = SearchLogic.getInstance();
        // A non-empty string from getFilterOn is taken to mean data filters are active and is
        // shown on the page; an empty string clears the previous text.
        String filters = SearchLogic.getInstance().getFilterOn(zs);
        if (filters.length() > 0) {
            f.setHaveDataFilters(true);
            f.setFilterOn(filters);
        } else {
            f.setHaveDataFilters(false);
            f.setFilterOn("");
        }

        // AddToBCVisibility follows isMultiKeep for the dimension; with a null or empty dimension
        // the form keeps its earlier value.
        if (!(null == dimension || dimension.equalsIgnoreCase(""))) {
            if (searchLogic.isMultiKeep(zs, dimension))
                f.setAddToBCVisibility("visible");
            else
                f.setAddToBCVisibility("hidden");
        }
        return mapping.findForward(SEARCH_DIMENSIONS);
    }

    /**
     * True only when the session's context view holds a table view for the dimension name;
     * addMultiKeepsToSaveList reads its multiple keeps from that same table view.
     */
    private boolean isDimensionAvailableForSearch(String dimension, ZSession zs) {
        TableView tv = zs.getContextView().getTableView(dimension);
        if(tv != null) return true;
        else return false;
    }
    
    /**
     * Leaves the search without applying anything: the page caches and the session's search
     * members are both discarded before the main view is shown.
     */
    public ActionForward Cancel(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        HttpSession session = request.getSession(false);
        session.removeAttribute("nodeMap");
        session.removeAttribute("allPageResult");
        
        ZSession zs = UserSessionUtil.getZSession(request);
        SearchLogic searchLogic = SearchLogic.getInstance();
        searchLogic.clearZSessionSearchMember(zs);
        return mapping.findForward(MAIN_VIEW);
    }

    /**
     * Removes Saved Members
     */
    public ActionForward remove(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        HttpSession session = request.getSession(false);
        session.removeAttribute("nodeMap");
        session.removeAttribute("allPageResult");
        
        SearchDimensionForm f = (SearchDimensionForm) form;
        ZSession zs = UserSessionUtil.getZSession(request);
        // /initialize form
        initializeFormData(zs, f);
        request.setAttribute("formatLocale", getLocale(request).toString());
        request.setAttribute("dateFormatPattern", LocaleUtil.getJSDateFormatString(zs.getUser().getDateFormat()));
        // ///set member attribute
        setAttributes(f, request);
        // /////set filters
        setFilterList(zs, f);
        SearchLogic searchLogic = SearchLogic.getInstance();
        String dimension = f.getSearchDimensionSelected();
        ActionMessages errors = new ActionMessages();
        // perform remove operation
        String[] removedMember = null;
        // Saved-list ticks take priority over apply-list ticks, so only one group reaches
        // doRemove. With neither present, a message is saved and nothing is removed.
        if (null != f.getSavedNodes()) {

            removedMember = f.getSavedNodes();
        } else {
            if (null != f.getApplyNodes()) {
                removedMember = f.getApplyNodes();
            } else {
                errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("search.select.member.for.remove"));
                super.saveMessages(request, errors);
                return mapping.findForward(SEARCH_DIMENSIONS);
            }
        }
        if (removedMember != null) {
            searchLogic.doRemove(dimension, zs, removedMember, false, f.getDimGroups());
        }

        if (f.getSearchDimensionSelected() != null) {
            f.setSearchDimensionSelected(dimension);
        }
        // / get saved members
        List<SearchNodeVO> listSearchNodeVO = searchLogic.getSavedMember(zs);

        f.setSavedMembers(listSearchNodeVO);

        f.setTotalSavedSearch(listSearchNodeVO.size());

        // Only the data-filter flag is refreshed here; filterOn is not set on this path.
        String filters = searchLogic.getFilterOn(zs);
        if (filters.length() > 0) {
            f.setHaveDataFilters(true);

        } else {
            f.setHaveDataFilters(false);

        }

        return mapping.findForward(SEARCH_DIMENSIONS);
    }

    /**
     * Searches Result Actions
     */
    public ActionForward searchResults(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        ActionMessages errors = new ActionMessages();
        
        HttpSession session = request.getSession(false);
        Map<String, Set<String>> nodeMap = null;
        
        // newSearch=true starts a fresh selection map and discards the cached all-page ids.
        // Otherwise the map saved by the previous page request is reused, so ticks on other pages
        // survive paging.
        String newSearch = request.getParameter("newSearch");
        if ("true".equals(newSearch)){
            session.removeAttribute("nodeMap");
            session.removeAttribute("allPageResult");
            nodeMap = new HashMap<String, Set<String>>();
        }else{
            nodeMap = (Map<String, Set<String>>)session.getAttribute("nodeMap");
            if(nodeMap == null) 
                nodeMap = new HashMap<String, Set<String>>();
        }
        
        SearchDimensionForm searchDimensionForm = (SearchDimensionForm) form;
        // Each checkbox value carries the node id before its first colon, so '42::x' becomes '42';
        // substring needs a colon in every value.
        String[] selectedNodesFromForm = searchDimensionForm.getSelectedNodes();
        Set<String> selectedNodes = new HashSet<String>();
        
        if(selectedNodesFromForm != null){
            for(int i=0; i<selectedNodesFromForm.length; i++){
                String tmp = selectedNodesFromForm[i];
                tmp = tmp.substring(0, tmp.indexOf(':'));
                selectedNodes.add(tmp);
            }
        }
        
        // This page's ticks replace whatever that page held before, keyed by the currPageNo
        // parameter. Unticking every box on a page stores an empty set for it.
        String pageNo = request.getParameter("currPageNo");
        nodeMap.put(pageNo, selectedNodes);
        
      
        ZSession zs = UserSessionUtil.getZSession(request);

        // /initialize form
        initializeFormData(zs, searchDimensionForm);
        request.setAttribute("formatLocale", getLocale(request).toString());
        request.setAttribute("dateFormatPattern", LocaleUtil.getJSDateFormatString(zs.getUser().getDateFormat()));

        // ///set member attribute
        setAttributes(searchDimensionForm, request);
        // setAttributesToDisplay has to run before the results are decorated, because
        // setAttributeValues reads the form's attributesToDisplay list to build each row.
        setAttributesToDisplay(searchDimensionForm, request);
        // /////set filters
        setFilterList(zs, searchDimensionForm);

        // update filters on string
        String dimension = searchDimensionForm.getSearchDimensionSelected();
        SearchLogic searchLogic = SearchLogic.getInstance();

        String filters = searchLogic.getFilterOn(zs);
        if (filters.length() > 0) {
            searchDimensionForm.setHaveDataFilters(true);
            searchDimensionForm.setFilterOn(filters);
        } else {
            searchDimensionForm.setHaveDataFilters(false);
            searchDimensionForm.setFilterOn("");
        }

        if (!StringUtils.isEmpty(dimension)) {
            if (SearchLogic.getInstance().isMultiKeep(zs, dimension)) {
                searchDimensionForm.setAddToBCVisibility("visible");
            } else {
                searchDimensionForm.setAddToBCVisibility("hidden");
            }
        }


        // Filters are kept only when KeepFilters is 'yes' in any case. The delimiter is the first
        // character of the form value and defaults to a comma when that value is blank, so ';;'
        // yields ';'.
        boolean keepbc = "yes".equalsIgnoreCase(searchDimensionForm.getKeepFilters());
        char delimeter = ',';

        if (!StringUtils.isEmpty(searchDimensionForm.getDelimeter())) {
            delimeter = searchDimensionForm.getDelimeter().charAt(0);
        }

        
        String searchString = searchDimensionForm.getSearchKeyword();
        String selectedFilter = searchDimensionForm.getSearchFilter();

        // For a date filter, the keyword is the low date and, only for Between, the high limit is
        // the upper date; both are parsed with the user's date format. A low date of 10 March
        // against a high date of 1 March stops the search with a range error.
        if ("date".equalsIgnoreCase((searchDimensionForm.getSelectedSearchFilterType()))) {

            Date lowDate = null;
            Date highDate = null;
            if (!StringUtils.isEmpty(searchDimensionForm.getSearchKeyword())) {

                lowDate = LocaleUtil.getJavaDateFromString(zs.getUser().getDateFormat(), searchString);
            }

            if ("Between".equalsIgnoreCase(selectedFilter)) {
                if (!StringUtils.isEmpty(searchDimensionForm.getHighLimit())) {

                    highDate = LocaleUtil.getJavaDateFromString(zs.getUser().getDateFormat(),
                            searchDimensionForm.getHighLimit());
                }
            }

            if (highDate != null && lowDate != null && lowDate.after(highDate)) {
                errors.add("emSrcMessages", new ActionMessage("ui.date.range.error.alertmsg"));
                super.saveErrors(request, errors);
                return mapping.findForward(SEARCH_DIMENSIONS);
            }

        }

        // addToBC is false only when AddCurrentFilters is 'no' in any case; a missing value counts
        // as true.
        boolean addToBC = false;
        if ("no".equalsIgnoreCase(searchDimensionForm.getAddCurrentFilters())) {
            addToBC = false;
        } else {
            addToBC = true;
        }

        String searchDimensions = searchDimensionForm.getSearchDimensionSelected();
        // list and isLf are parallel: entry i of isLf is the leaf flag for entry i of list.
        List<SearchNodeVO> list = new ArrayList<SearchNodeVO>();
        List<Boolean> isLf = new ArrayList<Boolean>();
        TreeNode[] treeNode = null;
        
        // A blank keyword skips the search, which leaves an empty result list and a total of zero.
        // Paging and measure names then keep whatever the form already held.
        if (searchString != null && searchString.trim().length() > 0) {
            // search results
            try {


                // The count is fetched first with the same arguments as the search, so an
                // over-broad keyword is rejected against the configured threshold before the full
                // node array is built. A count equal to the threshold is still searched.
                int nodeCount = searchLogic.getSearchResultsCount(zs, searchDimensions, selectedFilter, searchString,
                        searchDimensionForm.getHighLimit(), delimeter, keepbc, addToBC, searchDimensionForm
                                .getAttributeSelected(), searchDimensionForm.getSelectedSearchFilterType());
                
                if(nodeCount > ExpenseMapAppProperties.getEmAppDimensionSearchResultThreshold()){
                    errors.add("emSrcMessages", new ActionMessage("ui.valid.search.keyword.alertmsg"));
                    super.saveErrors(request, errors);
                    return mapping.findForward(SEARCH_DIMENSIONS);
                }


                treeNode = searchLogic.getSearchResults(zs, searchDimensions, selectedFilter, searchString,
                        searchDimensionForm.getHighLimit(), delimeter, keepbc, addToBC, searchDimensionForm
                                .getAttributeSelected(), searchDimensionForm.getSelectedSearchFilterType());

            } catch (EmSystemException ex) {
                // EmSystemException passes through untouched; any other failure is logged and
                // wrapped under errkey.unknown.10001.
                throw ex;
            } catch (Exception ex) {
                EmSystemException emx = new EmSystemException(
                        "errkey.unknown.10001",
                        ex.getMessage(), ex);
                logger.error("searchResults()", ex.getMessage(), emx);
                throw emx;
            }

            // ** paging search results start
            int noOfRowsPerPage = ExpenseMapAppProperties.getMaxSearchRows();

            // Paging is turned on only when the results exceed one page; for example, 120 nodes
            // with 50 rows per page gives 'true'. When no node array came back, the flag keeps its
            // previous value.
            if (treeNode != null) {
                if (noOfRowsPerPage < treeNode.length) {
                    // enable page toggle
                    searchDimensionForm.setIsPaging("true");
                } else {
                    // disable page toggle
                    searchDimensionForm.setIsPaging("false");
                }
            }

            // pageInfo stays empty when treeNode is null. Otherwise getPagedResults returns only
            // the nodes of the requested page and fills pageInfo, while getAllPagedResults maps
            // every page to its node ids.
            PagingInfo pageInfo = new PagingInfo();
            //Store all the results from all the pages
            Map<String, Set<String>> allPageResult = new HashMap<String, Set<String>>();
            List<TreeNode> tempResults = new ArrayList<TreeNode>();
            if (treeNode != null) {
                pageInfo.setTotalNumberOfRecords(treeNode.length);
                tempResults = searchLogic.getPagedResults(treeNode, searchDimensionForm.getPageNo(), pageInfo);
                allPageResult = searchLogic.getAllPagedResults(treeNode);
            }
            
            // Select-all-across-pages replaces the user's per-page ticks with every result id, so
            // a later save covers the whole result set.
            if("true".equalsIgnoreCase(searchDimensionForm.getSelectAllAcrossPage())){
                nodeMap.clear();
                nodeMap.putAll(allPageResult);
            }
            request.setAttribute("pageInfo", pageInfo);
            
            // Both maps are written back to the session because saveResults and SaveAndApply read
            // them on a later request.
            session.setAttribute("allPageResult", allPageResult);
            session.setAttribute("nodeMap", nodeMap);
            // ** paging search results end

            String cubeId = null;
            MeasureInfo[] measurePrefs = null;
            // The cube id and the dimension's measure preferences are needed to build the result
            // columns. If either cannot be read, the page shows the error and a reference id
            // instead of results.
            try {
                cubeId = zs.getCubeMeta().getId();
                measurePrefs = PreferenceUtil.getAllMeasureInfoPreferences(zs.getUser(), zs.getCubeMeta()
                        .getDimensionByName(searchDimensions), true, false, false, zs.getVirtualCurrencySymbol());
            } catch (Exception ex) {
                EmSystemException emx = new EmSystemException(
                        "errkey.remoteexception.search.10001",
                        ex.getMessage(), ex);
                logger.error("searchResults()", emx.getMessage(), emx);
                errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("errkey.unknown.10001", emx.getMessage()));
                errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
                        "ui.search.error.id",
                        "reference#:" + emx.getId()));

                super.saveErrors(request, errors);
                return mapping.findForward(SEARCH_DIMENSIONS);
            }

            // after paging
            if (tempResults != null) {
                /** decorating the treenodes to searchNodeVO */
                ICubeService cubeService = CubeServiceProvider.getCubeService();
                // The cube and dimension are looked up once and then reused for the hierarchy
                // string of each row.
                Cube cube = CubeServiceProvider.getCubeService().getCube(cubeId);
                Dimension dim = cube.getDimension(dimension);

                long beginTime = System.currentTimeMillis();

                for (int i = 0; i < tempResults.size(); i++) {
                    TreeNode treeN = tempResults.get(i);
                    String nodeHierarchy = cubeService.getHierarchyStr(cube, dim, treeN.getId());
                    isLf.add(Boolean.valueOf(treeN.isLeafNode()));
                    // The row level is the node level minus one, so a node at level 3 is shown at
                    // level 2.
                    SearchNodeVO searchVo = new SearchNodeVO(treeN.getId(), treeN.getLevel() - 1, nodeHierarchy);

                    // Nodes of the large dimension type get their leaf marker set to 'disabled';
                    // all other nodes get 'enabled'.
                    if (treeN.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_DIMENSION_LARGE)) {
                        searchVo.setLargeLeafNode("disabled");
                    } else {
                        searchVo.setLargeLeafNode("enabled");
                    }

                    // The filter matches the one in setVisibleMeasureDisplayNames, so each
                    // formatted value lines up with a measure column name.
                    for (MeasureInfo mi : measurePrefs) {
                        // percentage measures are only shown when they are cube measures
                        if (mi.isCubeMeasure() || mi.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DEFAULT) {
                            try {
                                // The measure value is added to the node when needed, using the
                                // cube metadata's calculated measures, and is then read and
                                // formatted in the user's number format. A parse failure aborts
                                // the whole request.
                                treeN.addMeasureValueToTreeNodeIfRequired(new MeasureInfo(mi.getMeasure()), zs.getCubeMeta()
                                        .getCalculatedMeasures());
                                searchVo.addMeasureValue(FormatUtil.formatMeasure(mi, mi.getMeasureValue(treeN
                                        .getMeasures()), zs.getUser().getNumberFormat()));
                            } catch (ParserException ex) {
                                EmSystemException emx = new EmSystemException(
                                        "errkey.unknown.10001",
                                        ex.getMessage(), ex);
                                logger.error("searchResults()", ex.getMessage(), emx);
                                throw emx;
                            }
                        }
                    }
                    // Attribute values are appended after the measures, one per display attribute.
                    setAttributeValues(searchDimensionForm, searchVo, treeN);
                    list.add(searchVo);
                }
                logger.info("decorate search results completed in" + (System.currentTimeMillis() - beginTime) + " ms");
            }
            // //set display names for measures to dislay
            setVisibleMeasureDisplayNames(measurePrefs, zs, searchDimensionForm, searchDimensions);

        }

        // set search results
        int total = 0;
        // The total counts the full result set, not only the page shown.
        if (treeNode != null)
            total = treeNode.length;
        searchDimensionForm.setTotalSearch(total);
        searchDimensionForm.setIsLeaf(isLf);
        searchDimensionForm.setSearchResults(list);

        // // set previous save search
        List<SearchNodeVO> searchSavedMember = searchLogic.checkPreviousSearch(searchDimensionForm.getDimGroups(),
                searchDimensions, zs);
        // Previously saved members for the dimension groups are shown next to the results. When
        // checkPreviousSearch returns null, the saved count and list keep their earlier values.
        if (null != searchSavedMember) {
            searchDimensionForm.setTotalSavedSearch(searchSavedMember.size());
        searchDimensionForm.setSearchSavedMembers(searchSavedMember);
                }
        return mapping.findForward(SEARCH_DIMENSIONS);
    }

    
    /**
     * Save Results Action
     */

    public ActionForward saveResults(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {

        SearchDimensionForm f = (SearchDimensionForm) form;
        ZSession zs = UserSessionUtil.getZSession(request);
        initializeFormData(zs, f);
        request.setAttribute("formatLocale", getLocale(request).toString());
        request.setAttribute("dateFormatPattern", LocaleUtil.getJSDateFormatString(zs.getUser().getDateFormat()));
        SearchLogic searchLogic = SearchLogic.getInstance();

        // The keyword is cleared so the page comes back without the last search text; this expects
        // the form to hold a non-null keyword.
        if (!f.getSearchKeyword().isEmpty()) {
            f.setSearchKeyword("");
        }

        String filters = searchLogic.getFilterOn(zs);
        if (filters.length() > 0) {
            f.setHaveDataFilters(true);
            f.setFilterOn(filters);
        } else {
            f.setHaveDataFilters(false);
            f.setFilterOn("");
        }

        // Visibility follows isMultiKeep for the form's selected dimension, which is passed even
        // when null.
        if (searchLogic.isMultiKeep(zs, f.getSearchDimensionSelected())) {
            f.setAddToBCVisibility("visible");
        } else {
            f.setAddToBCVisibility("hidden");
        }

        String[] selectedMember = null;

        // getting all selected checkboxes
        if (f.getSelectedNodes() != null) {
            selectedMember = f.getSelectedNodes();

        } else {
            selectedMember = new String[0];

        }
        List<String> selectedAllNodes = new ArrayList<String>();
        HttpSession session = request.getSession(false);
        // Ticks from other result pages come from the nodeMap saved by searchResults. Bare ids get
        // '::' appended so they share the 'id::...' shape of the form's checkbox values and are
        // parsed the same way below.
        Map<String, Set<String>> nodeMap = (Map<String, Set<String>>)session.getAttribute("nodeMap");        
        
        if(nodeMap != null){        
            //Get all the Selected Nodes for saving
            for (Iterator<Map.Entry<String, Set<String>>> itr = nodeMap.entrySet().iterator();itr.hasNext();){
                Map.Entry<String, Set<String>> entry = itr.next();
                Set<String> nodes = entry.getValue();
              if (nodes != null){
                 for(Iterator<String> setItr = nodes.iterator();setItr.hasNext();){
                     selectedAllNodes.add(setItr.next()+"::");
                 }
             }
            }
        }
        // Form values are appended after the session ids, and duplicates are kept. For example,
        // nodeMap {'1': {'7','9'}} and form ['12::a'] give ['7::','9::','12::a'], and then member
        // ids 7, 9 and 12.
        selectedAllNodes.addAll(Arrays.asList(selectedMember));
        
        
        // The form array is reused only when the sizes match, which happens when nodeMap added
        // nothing; otherwise toArray returns a new array.
        selectedMember = selectedAllNodes.toArray(selectedMember);
        if (selectedMember != null) {

            int savedMember[] = new int[selectedMember.length];
            for (int i = 0; i < selectedMember.length; i++) {
                // Each id is the integer before the first '::'; a value without '::' or with a
                // non-numeric prefix makes this line throw.
                int member = Integer.parseInt(selectedMember[i].substring(0, selectedMember[i].indexOf("::")));
                savedMember[i] = member;

            }

            // The parsed ids are saved for the form's selected dimension through doSave, and the
            // false argument is passed through unchanged.
            searchLogic.doSave(zs, f.getSearchDimensionSelected(), savedMember, false);
        }

        // get saved members
        f.setSavedMembers(searchLogic.getSavedMember(zs));
        // The saved list is read twice from SearchLogic, once for the list itself and once for its
        // size.
        f.setTotalSavedSearch(searchLogic.getSavedMember(zs).size());

        // ///set member attribute
        setAttributes(f, request);
        // /////set filters
        setFilterList(zs, f);

        return mapping.findForward(SEARCH_DIMENSIONS);
    }

    /**
     * Apply Action
     */
    public ActionForward Apply(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        SearchDimensionForm searchDimensionForm = (SearchDimensionForm) form;
        
        ZSession zs = UserSessionUtil.getZSession(request);
        // /initialize form
        initializeFormData(zs, searchDimensionForm);
        request.setAttribute("formatLocale", getLocale(request).toString());
        request.setAttribute("dateFormatPattern", LocaleUtil.getJSDateFormatString(zs.getUser().getDateFormat()));
        SearchLogic searchLogic = SearchLogic.getInstance();
        // Applies the members already saved in the search state rather than the current ticks,
        // then clears the session's search members and returns to the main view.
        boolean keepbc = "yes".equalsIgnoreCase(searchDimensionForm.getKeepFilters());

        SearchLogic.doApplySaved(zs, searchDimensionForm.getSearchDimensionSelected(), keepbc, false);
        searchLogic.clearZSessionSearchMember(zs);
        return mapping.findForward(MAIN_VIEW);
    }

    /**
     * SaveAndApply Action
     */

    public ActionForward SaveAndApply(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        
        HttpSession session = request.getSession(false);
        
        SearchDimensionForm f = (SearchDimensionForm) form;
        ZSession zs = UserSessionUtil.getZSession(request);
        initializeFormData(zs, f);
        request.setAttribute("formatLocale", getLocale(request).toString());
        request.setAttribute("dateFormatPattern", LocaleUtil.getJSDateFormatString(zs.getUser().getDateFormat()));

        SearchLogic searchLogic = SearchLogic.getInstance();
        // /Get the list of kept members selected
        String[] savedMember = null;

        // A missing select-all flag becomes an empty string so the equalsIgnoreCase check below
        // can run on it.
        String selectAcrossPage = f.getSelectAllAcrossPage();

        if (selectAcrossPage == null) {
            selectAcrossPage = "";
        }
        if (f.getSelectedNodes() != null) {
            savedMember = f.getSelectedNodes();
        } else {
            savedMember = new String[0];
        }

        List<String> selectedAllNodes = new ArrayList<String>();

        // Ticks from all visited pages are merged with the current form ticks exactly as in
        // saveResults, with '::' appended to the bare session ids.
        Map<String, Set<String>> nodeMap = (Map<String, Set<String>>)session.getAttribute("nodeMap"); 
        if(nodeMap != null){        
            //Get all the Selected Nodes for saving
            for (Iterator<Map.Entry<String, Set<String>>> itr = nodeMap.entrySet().iterator();itr.hasNext();){
                Map.Entry<String, Set<String>> entry = itr.next();
                Set<String> nodes = entry.getValue();
              if (nodes != null){
                 for(Iterator<String> setItr = nodes.iterator();setItr.hasNext();){
                     selectedAllNodes.add(setItr.next()+"::");
                 }
             }
            }
        }
        selectedAllNodes.addAll(Arrays.asList(savedMember));

        savedMember = selectedAllNodes.toArray(savedMember);

        // keepbc stays false when KeepFilters is missing and becomes true only for 'yes' in any
        // case.
        boolean keepbc = false;
        // get filter settings from url
        if (null != f.getKeepFilters()) {
            if (f.getKeepFilters().equalsIgnoreCase("yes")) {
                keepbc = true;
            } else {
                keepbc = false;
            }
        }
        Set<String> memberSet = new HashSet<String>();
        int[] member = null;

        // With select-all, the ids come from the allPageResult map that searchResults stores. They
        // are bare ids without '::' and are parsed directly, and the ticks gathered above are not
        // used.
        if (selectAcrossPage.equalsIgnoreCase("true")) {
            
            
            Map<String, Set<String>> allPageResult = (Map<String, Set<String>>)session.getAttribute("allPageResult");
            
            // Gathering into a set merges ids that appear on more than one page before the int
            // array is sized.
            Set<String> allNodeList = new HashSet<String>();
            for (Iterator<Map.Entry<String, Set<String>>> itr = allPageResult.entrySet().iterator();
                 itr.hasNext();){
                Map.Entry<String, Set<String>> entry = itr.next();
                
                Set<String> nodes = entry.getValue();
              
              if (nodes != null){
                 for(Iterator<String> setItr = nodes.iterator();setItr.hasNext();){
                   allNodeList.add(setItr.next());
                 }
             }
            }
            
            Iterator<String> sitr = allNodeList.iterator();
            member = new int[allNodeList.size()];
            int i = 0;
            while(sitr.hasNext()){
                member[i] = Integer.parseInt(sitr.next());
                i++;
            }
        } else {
            // Otherwise the id before '::' in each gathered value goes into a set, so
            // ['7::','7::a','9::'] becomes {7, 9}. The order of the int array follows HashSet
            // iteration, not page order.
            for (String savedMemberEntry : savedMember) {
                memberSet.add(savedMemberEntry.substring(0, savedMemberEntry.indexOf("::")));
            }
            member = new int[memberSet.size()];

            //Insert all set members to int[] merged
            Iterator<String> setItr = memberSet.iterator();
            int i = 0;
            while (setItr.hasNext()) {
                member[i++] = Integer.parseInt(setItr.next());
            }
        }

        // The chosen ids are applied directly to the dimension, and the session's search members
        // are then cleared.
        SearchLogic.doApply(zs, f.getSearchDimensionSelected(), keepbc, member, false);
        searchLogic.clearZSessionSearchMember(zs);
        return mapping.findForward(MAIN_VIEW);
    }

    /**
     * Adds the current filters to the saved members and redisplays the search page
     */
    public ActionForward SaveAndDisplayCurrentFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {

        SearchDimensionForm f = (SearchDimensionForm) form;
        ZSession zs = UserSessionUtil.getZSession(request);
        ActionMessages errors = new ActionMessages();
        // /initialize form
        initializeFormData(zs, f);
        request.setAttribute("formatLocale", getLocale(request).toString());
        request.setAttribute("dateFormatPattern", LocaleUtil.getJSDateFormatString(zs.getUser().getDateFormat()));

        String dimension = f.getSearchDimensionSelected();
        SearchLogic searchLogic = SearchLogic.getInstance();
        // perform save operation
        if (!(f.getKeepFilters().equalsIgnoreCase("no")) && !(f.getAddCurrentFilters().equalsIgnoreCase("no"))) {
            // This block runs only when neither KeepFilters nor AddCurrentFilters is 'no', and
            // both must be non-null for the check. A failure while adding the table view's
            // multiple keeps is shown on the search page with a reference id instead of being
            // thrown.
            try {
                addMultiKeepsToSaveList(zs, dimension, f.getAttributeSelected(), false);
            } catch (Exception ex) {
                EmSystemException emx = new EmSystemException(
                        "errkey.unknown.10001", ex.getMessage(), ex);
                logger.error("SaveAndDisplayCurrentFilter()", ex.getMessage(), emx);
                errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("errkey.unknown.10001", ex.getMessage()));
                errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
                        "ui.search.error.id",
                        "reference#:" + emx.getId()));

                // These messages go through saveMessages, unlike the range and threshold errors in
                // searchResults, which use saveErrors.
                super.saveMessages(request, errors);
                return mapping.findForward(SEARCH_DIMENSIONS);
            }
        }

        // The same condition decides whether the refreshed saved list is shown and whether the add
        // and data-filter flags are forced on.
        if (!(f.getKeepFilters().equalsIgnoreCase("no")) && !(f.getAddCurrentFilters().equalsIgnoreCase("no"))) {
            // get saved members
            f.setSavedMembers(searchLogic.getSavedMember(zs));
            f.setTotalSavedSearch(searchLogic.getSavedMember(zs).size());
            f.setAddToBCVisibility("visible");
            f.setHaveDataFilters(true);
        }
        // ///set member attribute
        setAttributes(f, request);
        // /////set filters
        setFilterList(zs, f);

        return mapping.findForward(SEARCH_DIMENSIONS);
    }

    /**
     * Adds the multiple keeps of the dimension's table view to the search state's
     * saved members
     * 
     * @param zs
     * @param dimensionName
     * @param attributeName
     * @param useSessionFilter
     */
    private void addMultiKeepsToSaveList(ZSession zs, String dimensionName, String attributeName, boolean useSessionFilter) {

        // The dimension must have a table view in the context view, because its multiple keeps are
        // read below.
        TableView tv = zs.getContextView().getTableView(dimensionName);
        SearchState ss = zs.getSearchState();
        Map<Integer, SearchSaveMember> htsm = null;

        Cube cube = null;
        SearchLogic searchLogic = SearchLogic.getInstance();
        // With no search state yet, a new one is created for this dimension and attribute with an
        // empty member map. An existing state keeps its dimension and attribute and only gains
        // members.
        if (ss == null) {
            ss = View2Util.getSearchStateHome().create();
            // updates the model to reflect the search dimension
            ss.setDimension(dimensionName);
            ss.setAttribute(attributeName);
            // initialize the saved nodes' map
            htsm = new HashMap<Integer, SearchSaveMember>();
        } else {
            htsm = ss.getSearchMembers();
        }

        // update the state to search state
        List<DimensionState> multiKeeps = tv.getMultipleKeeps();
        // Member ids of the table view's multiple keeps, one per keep in list order.
        int saved[] = new int[multiKeeps.size()];
        for (int keepIndex = 0; keepIndex < multiKeeps.size(); keepIndex++)
            saved[keepIndex] = multiKeeps.get(keepIndex).getMember();

        for (int memIndex = 0; memIndex < saved.length; memIndex++) {
            int nodeID = saved[memIndex];
            // Members already in the map are skipped, so keeping the same node twice does not
            // replace its stored entry.
            if (htsm.get(nodeID) == null) {
                SearchSaveMember ssm = View2Util.getSearchSaveMemberHome().create();

                CubeMeta cubeMeta = zs.getCubeMeta();
                // The cube, dimension and node are looked up for each new member. The node
                // supplies the name and the level, which is stored as level minus one like the
                // search rows.
                cube = CubeServiceProvider.getCubeService().getCube(zs.getCubeMeta().getId());
                Dimension dim = cube.getDimension(dimensionName);
                DimensionNode node = CubeServiceProvider.getCubeService().getNode(cube, dim, nodeID);
                ssm.setNodeID("" + nodeID);
                ssm.setNodeName(node.getName());

                String parentsHierarchy = searchLogic.getHierarchyStr(node.getId(), dimensionName, cubeMeta.getId());
                ssm.setParentsHierarchy(parentsHierarchy);
                // Members added this way are stored with an empty measures string.
                ssm.setMeasures("");
                ssm.setLevel(node.getLevel() - 1);
                htsm.put(nodeID, ssm);
            }
        }

        // The map and the state are set back explicitly, so a newly created state becomes the
        // session's search state.
        ss.setSearchMembers(htsm);

        zs.setSearchState(ss);

    }

    /**
     * Construct Filters List
     * 
     * @param zs
     * @param form
     */
    private void setFilterList(ZSession zs, SearchDimensionForm form) {

        // The filter choices come from SearchDimensionActionHelper for the current session and
        // form.
        form.setSearchFilterList(SearchDimensionActionHelper.getFilterList(zs, form));

    }


    /**
     * Initializes Form Data
     * 
     * @param zs
     * @param form
     */
    private void initializeFormData(ZSession zs, SearchDimensionForm form) {

        SearchLogic logic = SearchLogic.getInstance();

        // set dimension list for form
        form.setDimensionList(logic.getDimensionsList(zs));
        // The keyword is passed through TableViewUtil.decode on each call, before any search reads
        // it.
        form.setSearchKeyword(TableViewUtil.decode(form.getSearchKeyword()));
        // initialize dimension
        if (form.getSearchDimensionSelected() == null) {
            // Only a null dimension is filled from SearchLogic's session default; an empty string
            // is left as is. EmSystemException passes through, and other failures are logged and
            // wrapped.
            try {
                form.setSearchDimensionSelected(logic.getSearchDimension(zs));
            } catch (EmSystemException e) {
                throw e;
            } catch (Exception ex) {
                logger.error("initializeFormData()", ex.getMessage(), ex);
                throw new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
            }
        }

    }
    
    /**
     * Builds the attribute columns of the result table for the selected dimension, falling back to
     * the first listed dimension when the selection is blank.
     */
    private void setAttributesToDisplay(SearchDimensionForm frm, HttpServletRequest request) {

        String dimension = "";

        if (StringUtils.isNotBlank(frm.getSearchDimensionSelected())) {
            dimension = frm.getSearchDimensionSelected();

        } else {
            dimension = setSelectedDim(frm);
        }
        ZSession zs = UserSessionUtil.getZSession(request);

        DimensionMeta dimMeta = null ;
        // dimMeta stays null for an empty dimension name and is passed to getDimensionAttributes
        // that way.
        if(!StringUtils.isEmpty(dimension))
            dimMeta = zs.getCubeMeta().getDimensionByName(dimension);
        
        Collection<ColumnMeta> columnMetas = SearchLogic.getInstance().getDimensionAttributes(
            zs.getUser(), zs.getCubeMeta(), dimMeta);
        List<LabelValueBean> attributesToDisplay = new ArrayList<LabelValueBean>(columnMetas.size());

        boolean viewSelectedAttributeInResult = false;

        MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(zs.getUser().getLocale());
        for (ColumnMeta colMeta : columnMetas) {
            // Each bean's label holds the column name and its value holds the decoded localized
            // display name; setAttributeValues matches on the label.
            LabelValueBean bean = new LabelValueBean();
            bean.setLabel(colMeta.getName());
            bean.setValue(TableViewUtil.decode(nameResolver
                .getAttributeDisplayName(colMeta)));
            if (colMeta.getName().equals(frm.getAttributeSelected())) {
                viewSelectedAttributeInResult = true;
            }
            attributesToDisplay.add(bean);
        }

        // When the regular list lacks the attribute chosen for the search, that attribute is
        // appended from the dimension's additional columns, so the searched column is shown too.
        // At most one column is added.
        if (!viewSelectedAttributeInResult) {
            Collection<ColumnMeta> additionalColumnMetas = dimMeta.getAdditionalColumns();
            for (ColumnMeta colMeta : additionalColumnMetas) {
                if (colMeta.getName().equals(frm.getAttributeSelected())) {
                    LabelValueBean bean = new LabelValueBean();
                    bean.setLabel(colMeta.getName());
                    bean.setValue(TableViewUtil.decode(nameResolver
                        .getAttributeDisplayName(colMeta)));
                    attributesToDisplay.add(bean);
                    break;
                }
            }
        }

        // The list goes both to the request for the page and to the form, where setAttributeValues
        // reads it while decorating rows.
        request.setAttribute("attributeListToDisplay", attributesToDisplay);

        frm.setAttributesToDisplay(attributesToDisplay);

    }
    
    /**
     * SetAttributes in member form object
     */

    private void setAttributes(SearchDimensionForm frm, HttpServletRequest request) {
        // Loads the searchable attributes for the selected dimension, or for the first listed one,
        // and fills the selected attribute from SearchLogic when it is null.
        SearchLogic logic = SearchLogic.getInstance();

        String dimension = "";
        ZSession zs = UserSessionUtil.getZSession(request);
        if (StringUtils.isNotEmpty(frm.getSearchDimensionSelected())) {
            dimension = frm.getSearchDimensionSelected();

        } else {
            dimension = setSelectedDim(frm);
        }

        List<LabelValueBean> attributeList = logic.getAttributeList(zs, dimension, false, true);

        // A null list leaves any earlier request and form values in place.
        if (attributeList != null) {
            request.setAttribute("attributeList", attributeList);
            frm.setAttributesList(attributeList);
        }

        // initialize attribute
        if (frm.getAttributeSelected() == null) {
            try {
                frm.setAttributeSelected(logic.getSearchAttribute(zs));
            } catch (EmSystemException e) {
                throw e;
            } catch (Exception ex) {
                logger.error("setAttributes()", ex.getMessage(), ex);
                throw new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
            }
        }

    }

    /**
     * Selects Dimensions
     * 
     * @param form
     * @return
     */
    private String setSelectedDim(SearchDimensionForm form) {
        // Takes the label of the first dimension in the form's list and records it in
        // selectedDimension, a different form property from searchDimensionSelected. An empty or
        // missing list yields an empty string and changes nothing.
        String selectedDim = "";
        List<LabelValueBean> dimensionList = form.getDimensionList();
        if (dimensionList != null && !dimensionList.isEmpty()) {
            LabelValueBean dim = dimensionList.get(0);
            form.setSelectedDimension(dim.getLabel());
            selectedDim = dim.getLabel();
        }
        return selectedDim;
    }
    

    /**
     * This method sets attribute values to properties of SearchNodeVO
     */
    private void setAttributeValues(SearchDimensionForm f, SearchNodeVO vo, TreeNode treeNode) {

        String attributeValues = null;
        List<LabelValueBean> attributeList = f.getAttributesToDisplay();

        // One value is added per display attribute, in list order, so each row's values line up
        // with the columns. FULL_NM takes the row's display name, and a missing node attribute
        // becomes an empty string.
        for (LabelValueBean attribute : attributeList) {

            String attributeColumnName = attribute.getLabel();

            if (attributeColumnName.equalsIgnoreCase("FULL_NM")) {
                attributeValues = vo.getDisplayName();
            } else {

                attributeValues = treeNode.getAtributeValue(attributeColumnName);

                if (attributeValues == null) {
                    attributeValues = "";
                }
            }
            vo.addAttributeValue(attributeValues);
        }

    }

    /**
     * Set display names for measures
     * 
     * @param measurePrefs
     * @param zs
     * @param f
     * @param searchDimensions
     */
    private void setVisibleMeasureDisplayNames(MeasureInfo[] measurePrefs, ZSession zs, SearchDimensionForm f,
            String searchDimensions) {
        // Column names follow preference order and have to match the values added per row in
        // searchResults. As a side effect, each MeasureInfo gets its localized display name set
        // for the user's locale.
        List<String> displayNames = new ArrayList<String>();
        try {

            for (MeasureInfo measureInfo : measurePrefs) {
                measureInfo.setLocalizedDisplayName(zs.getUser().getLocale());
                String name = TableViewUtil.decode(measureInfo.getLocalizedDisplayName());
                // Names are de-duplicated after localization. Percentage-of measures that are not
                // cube measures are left out, to match the value filter in searchResults.
                if (!displayNames.contains(name)) {
                    if (measureInfo.isCubeMeasure() || measureInfo.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DEFAULT)
                        displayNames.add(name);
                }

            }
            // The form receives the list only after every preference has been processed; a failure
            // partway leaves the earlier names on the form.
            f.setMeasureDisplayNames(displayNames);
        } catch (EmSystemException ex) {

            // EmSystemException passes through; any other failure is logged and wrapped under
            // errkey.unknown.10001.
            throw ex;
        } catch (Exception ex) {
            EmSystemException emx = new EmSystemException(
                "errkey.unknown.10001",
                    ex.getMessage(), ex);
            logger.error("setVisibleMeasureDisplayNames()", ex.getMessage(), emx);
            throw emx;
        }

    }

}
