/*
 * ViewerCube serves one viewer session, sitting between the web pages and the cube and OLAP
 * services. It is built from a ZSession: the constructor loads the cube, picks a name resolver for
 * the user's locale, and includes session filters only when no bookmark was last opened. Its
 * methods read and change the TableView state held in the session, such as keeps, sort attributes,
 * expanded and collapsed lists and checked nodes. They build TreeNodeAttributes requests for
 * dimension rollups and totals, and they produce the breadcrumb HTML and JavaScript fragments and
 * the feedback menu flags. The leaf-constraint SQL clauses, the dimension list and the measure
 * headings are computed once and cached in fields, so later calls on the same instance reuse them
 * until cleanup clears them.
 */
package com.melnenix.viewer.core;

import com.melnenix.analytics.common.exceptions.DataAccessException;
import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.analytics.model.dao.SavServicesDAO;
import com.melnenix.analytics.model.dao.SavServicesDAOImpl;
import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.ICubeService;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.DimensionNodeLeafDetail;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.SortAttribute;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.data.TreeNodeAttributes;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.cube.logic.FilterService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.feedback.logic.FeedbackLogic;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubemACLUtil;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMDimensionAttributePreferences;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.cubem.util.DimPreferenceChangeInfo;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.ParserException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.il8n.Il8nErrorUtil;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.BreadCrumbUtil;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.DimensionState;
import com.dorsavik.expensemap.view2.DimensionStateHome;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.View2Util;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.WebUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang.StringUtils;

public class ViewerCube{

	/**
	 * Class-wide logger; errors are logged here before being rethrown as EmSystemException.
	 */
	private static final ClassLogger logger = ClassLogger.getInstance(ViewerCube.class);
	/**
	 * Named performance logger that getNode uses to time the dimension lookup and the building of
	 * the filter clause.
	 */
	private ClassLogger perfLogger = ClassLogger.getInstance("melnenix.analyzer.performance");
	
	/**
	 * Session state that almost every method reads or changes; cleanup sets it to null, so the
	 * instance must not be used after cleanup.
	 */
	private ZSession zsession;
	/**
	 * Resolves localized display names for dimensions, attributes and measures in the session
	 * user's locale; a few rendering helpers look up their own resolver instead of this one.
	 */
	private MetadataNameResolver  nameResolver = null;
	/**
	 * Built lazily by getCummalativeMeasureHeadings and then reused, so a change in measure
	 * preferences after the first call is not reflected until cleanup.
	 */
	private List<String> cummalativeMeasureHeadings;
	/**
	 * Built lazily by getDimensions, holding only dimensions the user may view; getDimension looks
	 * here first and builds a fresh object on a miss.
	 */
	private List<ViewerDimension> viewerDimensions;
	/**
	 * Passed to FilterService.getLeafConstraintClause to decide whether the user's session filter
	 * is part of the SQL constraint; it starts true only when no bookmark id was recorded.
	 */
	private boolean sessionFilterIncluded;
	/**
	 * Leaf-constraint clause built with its last flag false, computed on the first getFilterNodes
	 * call and reused for every breadcrumb filter total after that.
	 */
	private String breadcrumbClause = null;
	/**
	 * Leaf-constraint clause built with its last flag true; whichever of getNode,
	 * getFilteredMeasureTotals or getNodeList runs first computes it, and the others reuse it.
	 */
	private String dimensionalViewClause = null;	
	/**
	 * Plain holder set and read by callers; nothing else in this class consults it.
	 */
	private String mainViewDimension;
	/**
	 * Captured once from the session at construction; later calls that clear the session's last
	 * bookmark id leave this copy unchanged.
	 */
	private String bookmarkId = null;
	/**
	 * Replaced on each getNode call that renders top-total columns; it maps keys built by
	 * populateTopTotalMap to nodes of the unfiltered rollup, and every MeasureInfo of that call
	 * receives it.
	 */
	private Map<String,TreeNode> topTotalColMap = null;
		
		
    /**
     * Cube data loaded by the constructor from the cube meta id; the rollup, node and hierarchy
     * lookups all run against it.
     */
    private com.melnenix.service.cube.data.Cube _cube;
    /**
     * Name sent as the username on every TreeNodeAttributes; it keeps the placeholder "init" when
     * the session has no user.
     */
    private String username="init";
    /**
     * Sets up the per-session state; the order matters because the resolver, the bookmark flag and
     * the cube all come from the session passed in.
     */
    public ViewerCube(ZSession  zsession){
    	
    	try {
    		this.zsession = zsession;
    		// The resolver is bound to the user's locale at construction, so a locale change later
    		// in the session needs a new ViewerCube.
    		this.nameResolver = CustomLocalizationFactory.getInstance(zsession.getUser().getLocale());
    		String cubeId = zsession.getCubeMeta().getId();
    		this.bookmarkId	= zsession.getLastBookmarkID();
    		// A bookmark id that is null, empty or only whitespace counts as "no bookmark", and in
    		// that case the session filter is included in the SQL constraints.
    		if (bookmarkId != null && !bookmarkId.trim().equalsIgnoreCase("")) {
    			this.sessionFilterIncluded = false;
    		}else{
    			this.sessionFilterIncluded = true;
    		}
    		
    		// The cube is looked up by the cube meta id; getCubeId later returns the cube's name,
    		// which may differ from this id.
    		this._cube = CubeServiceProvider.getCubeService().getCube(cubeId);
    		ACUser user = zsession.getUser();
    		if(user != null) {
    			this.username = user.getName();
    		}
    	} catch (Exception ex) {
    		EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", "Error initializing cube ", ex);
    		logger.error("init", err.getMessage(), err);
    		throw err;
    	}
        
    }
    
    /**
     * Returns the loaded cube's name rather than the cube meta id used to load it.
     */
    public String getCubeId(){
    	return _cube.getName();
    }
    
    public String getMainViewMode() {
    	return zsession.getMainViewMode();
    	
    }

	public String getMainViewDimension() {
		return mainViewDimension;
	}

	public void setMainViewDimension(String mainViewDimension) {
		this.mainViewDimension = mainViewDimension;
	}

	
	/**
	 * Builds the crosstab link for the page. Outside "Chart" mode it is an empty string. In Chart
	 * mode without a chart bookmark it is the pre-create action; otherwise it is the render action
	 * with the bookmark id URL-encoded. For example, id "a b" under UTF-8 becomes bkid=a+b.
	 */
	public String getCrosstabBookmarkUrl(){
		final String mainViewMode = getMainViewMode();
		final String encoding = WebUtil.getEncoding();
	    // When WebUtil reports no encoding, UTF-8 is used so that URLEncoder always gets a charset
	    // name.
	    final String charSet = (null == encoding) ? "UTF-8" : encoding;
		try{
			if(!"Chart".equals(mainViewMode)){
				return "";
			}else if(!isCrosstabBookmark(bookmarkId)){
				return "/expensemap/crosstab/preCreateCrosstab.do";
			}
			
			return "/expensemap/crosstab/renderCrosstab.do?viewCrossTab=true&bkid="+URLEncoder.encode(bookmarkId, charSet);
		}catch (UnsupportedEncodingException e) {
			EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", "UnsupportedEncodingException for " + charSet,e);
			logger.error("getCrosstabBookmarkUr", err.getMessage(), err);
    		throw err;
		}
		
	}		
	
	/**
	 * A bookmark counts as a crosstab bookmark only if it can be fetched, the user has view
	 * permission on it, and its main view mode equals "chart" ignoring case.
	 */
	private boolean isCrosstabBookmark(String bkId){
		if(bkId == null || bookmarkId.trim().equalsIgnoreCase("")){
			return false;
		}		
        EMBookmark bk = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bkId);
        if (!ExpensemapACLUtil.hasViewBookmarkPermission(zsession.getUser(), bk)){
			return false;
		}
        if(bk.getMainViewMode().equalsIgnoreCase("chart")){
        	return true;
		}				
		return false;
	}					

	
	/**
	 * Appends the feedback menu flags to resultBuffer as ",[f,m,r,v,a]", each flag 0 or 1:
	 * feedback on, suggest mapping, rename, move and add. Any failed precondition appends
	 * ",[0,0,0,0,0]" and returns. For example, a dimension that allows mapping with a valid
	 * source, hierarchy editing without leaf renaming, a non-leaf node and no adding gives
	 * ",[1,1,1,1,0]".
	 */
	public void buildFeedbackMenuStr(String dimId, StringBuilder resultBuffer){
        TableView tv= zsession.getContextView().getTableView(dimId);
        // The node defaults to 0 when the table view or its dimension state is missing; the leaf
        // check below then runs on node 0.
        int nodeID = 0;
        if ((tv!=null)) {
        	if (tv.getDimensionState()!=null) {
                nodeID = tv.getDimensionState().getMember();
		        
        	}
        }

        // Feedback switched off for the data set disables the whole menu before any permission
        // checks run.
        if(!zsession.getDataSet().isFeedbackEnabled()){
        	resultBuffer.append(",[0,0,0,0,0]");
        	return;
        }
        
        // Restricted users are blocked unless the data set explicitly lets them give feedback.
        if(! zsession.getDataSet().isRestrictedUserAllowedFeedback() 
        		&& FilterService.getInstance().isRestrictedUser(zsession.getDataSet(), zsession.getUser())){
        	resultBuffer.append(",[0,0,0,0,0]");
        	return;
        } 
         
        
        DimensionMeta dim = zsession.getCubeMeta().getDimensionByName(dimId);
        // Both permissions are needed: DoFeedback on the dimension's ACL object and CreateFeedback
        // on the data set's ACL object.
        boolean isFeedBackPermitted = ACManager.getManager().hasPermission(zsession.getUser(), "DoFeedback", dim.getACObject())
                        && ACManager.getManager().hasPermission(zsession.getUser(), "CreateFeedback", zsession.getDataSet().getACObject());
        
        if(!isFeedBackPermitted) { 
        	resultBuffer.append(",[0,0,0,0,0]");
        	return;
        }
        
        boolean isMapFeedback = dim.isAllowMappingFeedback();
        // Editing the hierarchy requires both the data-set feedback switch and the dimension's own
        // hierarchy-edit flag; adding nodes further requires allowNewOnFeedback.
        boolean allowHierarchyEdit = zsession.getDataSet().isFeedbackEnabled()
        && dim.isAllowHierarchyEditingFeedback();
        boolean allowAddNode = allowHierarchyEdit && dim.isAllowNewOnFeedback();
        boolean allowNewOnFeedback = dim.isAllowNewOnFeedback();
        boolean allowLeafNodeRenaming = dim.isAllowLeafNodeRenaming();
        // Source validity is first checked with the mapping flag of the dimension; the menu is
        // disabled only when the source is invalid and adding nodes is also not possible.
        boolean isValidSource = FeedbackLogic.getInstance().isValidSource(zsession, dimId, isMapFeedback);
                if (!isValidSource && !(allowAddNode && allowNewOnFeedback)) { 
                	resultBuffer.append(",[0,0,0,0,0]");
                	return;
                }                        

    	// The cube is fetched again through the service here rather than reusing the cached cube
    	// field.
    	Cube datacube = CubeServiceProvider.getCubeService().getCube(zsession.getCubeMeta().getId());
    	ICubeService service = CubeServiceProvider.getCubeService();
        String dimensionName = dim.getName();
		Dimension dimension = datacube.getDimension(dimensionName);
        
		/*"isLeafNode" is used for checking whether the to be renamed or moved or deleted node is a Leaf node or not
         * */
        boolean isLeafNode = service.isLeafNode(datacube, dimension, nodeID);
   

        List<DimensionState> collection =  tv.getMultipleKeeps(); 
         
        boolean areLeafNodes = false;
             // With more than one keep selected, the selection counts as leaves only if every kept
             // member is a leaf; a single keep leaves areLeafNodes false and the current node
             // decides.
             if (collection.size()> 1)//Multiple node are selected
             {
            	 areLeafNodes = true;
            	 for(int i=0; i < collection.size() ; i++)
            	 {
            		 
            		 DimensionState dimensionState = collection.get(i);                      
            		 if (!service.isLeafNode(datacube, dimension, dimensionState.getMember()))	 
            		 {  
            			areLeafNodes = false;  
                        break;
            		 }
            	 }
             }
        // Either the current node or the whole multi-selection being leaves enables the leaf-only
        // rename path below.
        isLeafNode = isLeafNode || areLeafNodes;
        
        resultBuffer.append(",[");
        // Five flags: feedback enabled for this dimension, suggest mapping, rename, move, add
        resultBuffer.append("1");

        // Second flag: suggest mapping needs a mapping dimension and a valid source as computed
        // with the mapping flag.
        if (isMapFeedback && isValidSource)
        {
            resultBuffer.append(",1");
        }
        else
        	resultBuffer.append(",0");

        // For mapping dimensions, source validity is recomputed without the mapping flag, because
        // the rename, move and add flags below concern hierarchy edits rather than mapping.
        if (isMapFeedback)
            isValidSource = FeedbackLogic.getInstance().isValidSource(zsession, dimId, false);

        //If rename and move both are enable Or isLeafNode            
        if (allowHierarchyEdit && allowLeafNodeRenaming && isValidSource)            
        	resultBuffer.append(",1");
        else if(allowHierarchyEdit && isValidSource && !allowLeafNodeRenaming && !isLeafNode)
        	resultBuffer.append(",1");
        else if(!allowHierarchyEdit && isValidSource && allowLeafNodeRenaming && isLeafNode)
            resultBuffer.append(",1");
        else
 
        	resultBuffer.append(",0");

        // Fourth flag: moving nodes needs hierarchy editing and a valid source.
        if (allowHierarchyEdit && isValidSource)
                resultBuffer.append(",1");
        else
                resultBuffer.append(",0");

                        
        // Fifth flag: adding nodes needs allowAddNode, which already includes allowNewOnFeedback.
        if (allowAddNode && allowNewOnFeedback)
        	resultBuffer.append(",1");
        else
        	resultBuffer.append(",0");                  

        resultBuffer.append("]");   
	}
    
 
	
    /**
     * Returns the feedback action URL for the session's target dimension and feedback type, and
     * only in "Feedback" mode; otherwise it returns an empty string. The type is matched ignoring
     * case and the URL ends in "&" so callers can append more parameters. For example, type "Move"
     * on dimension "Vendor" gives
     * ManageSuggestFeedbackAction.do?dimension=Vendor&operation=suggest&feedbackType=Move&.
     */
    public String getFeedbackUrl()    {
    	String feedbackURL ="";
    	final String mainViewMode = getMainViewMode();
		// A missing target dimension or feedback type yields the empty string even in Feedback
		// mode.
		if (zsession.getTargetDimension() == null || zsession.getFeedbackType() == null){
    		return feedbackURL;
    	}    	
		final String feedbackType = zsession.getFeedbackType();
		final String dimension = zsession.getTargetDimension();		
        if("Feedback".equals(mainViewMode)){
			if ("Map".equalsIgnoreCase(feedbackType) || "Move".equalsIgnoreCase(feedbackType)){
		        feedbackURL = "/expensemap/feedback/ManageSuggestFeedbackAction.do?" +"dimension="+dimension +"&operation=suggest&feedbackType="+feedbackType + "&"; 
			}else if ("Add".equalsIgnoreCase(feedbackType)) {
				feedbackURL = "/expensemap/feedback/SuggestNodeAddAction.do?" +"dimension="+dimension +"&operation=add&feedbackType="+feedbackType + "&";
			}else if("Rename".equalsIgnoreCase(feedbackType)){
				feedbackURL = "/expensemap/feedback/SuggestNodeEditAction.do?" +"dimension="+dimension +"&operation=rename&feedbackType="+feedbackType + "&";
			}else{
				// Any other feedback type yields only the "prefix=/feedback&" fragment.
				feedbackURL = feedbackURL +"prefix=/feedback&";
			}
		}
    	return feedbackURL;
    }
    
    
    public boolean isSessionFilterIncluded(){
    	return this.sessionFilterIncluded;
    }
    
    /**
     * Changing the flag does not reset the clauses already cached in breadcrumbClause and
     * dimensionalViewClause, so it affects only clauses built after the change.
     */
    public void setSessionFilterIncluded(boolean includeSessionFilter){
    	this.sessionFilterIncluded = includeSessionFilter;
    }
    
    
    /**
     * Drops the session reference and the cached lists and clauses so the instance holds no
     * session data; no method should be called afterwards.
     */
    public void cleanup(){
    	this.zsession = null;
    	if(cummalativeMeasureHeadings != null){
    		cummalativeMeasureHeadings.clear();
    		cummalativeMeasureHeadings = null;
    	}
    	
    	if(viewerDimensions != null){
    		viewerDimensions.clear();
    		viewerDimensions = null;
    	}
    	this.breadcrumbClause = null;
    	this.dimensionalViewClause = null;
    	this._cube = null;
    }
    
    public ZSession getZSession(){
    	return zsession;
    }

    /**
     * Builds the row snapshot as JavaScript array text: the quoted dimension display name, the
     * quoted HTML-encoded hierarchy path, an array of [attribute, value] pairs from the popup
     * attributes, and an array of [measure, value] pairs. A measure is listed only if the user may
     * view it, its preference marks it visible in the snapshot, and the dimension owns it.
     */
    public String getRowSnapshotValue(String dimensionName, int nodeId) throws CubeException  {
        StringBuffer arrayString = new StringBuffer("");
        TableView tv= zsession.getContextView().getTableView(dimensionName);
        Dimension dim = _cube.getDimension(dimensionName);
        DimensionNode node = CubeServiceProvider.getCubeService().getNode(_cube, dim, nodeId);
        String hierStr = CubeServiceProvider.getCubeService().getHierarchyStr(_cube, dim, nodeId);
        arrayString.append("\"");
        arrayString.append(tv.getDimension().getDisplayName()).append("\",");
        arrayString.append("\"");
        arrayString.append(EncodeUtil.encodeHTMLSensitiveChar(hierStr)).append("\",");
        arrayString.append("[");
        Iterator<ColumnMeta> colIter = tv.getDimensionPreferences().getPopupAttributes().iterator();
        while(colIter.hasNext()){
            ColumnMeta col = colIter.next();
            String val = null;
            // The pseudo-column "full_nm" stands for the node's own name; other columns are read
            // as node attributes formatted with the user's date format.
            if(col.getName().equalsIgnoreCase("full_nm")){
                val = node.getName();
            }else{
                val = node.getAtributeValue(col, zsession.getUser().getDateFormat());
            }
            arrayString.append("[\"").append(nameResolver.getAttributeDisplayName(col)).append("\",\"").append(EncodeUtil.encodeHTMLSensitiveChar(val)).append("\"]");
            if(colIter.hasNext()){
                arrayString.append(",");
            }
        }
        arrayString.append("],");
        arrayString.append("[");
        UserPreferencesService prefMgr  = ApplicationContextLocator.getBean("userPreferencesManager",UserPreferencesService.class);
        Set<EMMeasurePreferences> measurePrefs = prefMgr.getMeasurePreferences(zsession.getUser(), zsession.getCubeMeta());
        ACUser user = zsession.getUser();
        String numberFormat = user.getNumberFormat();
        boolean isMainView =false;
        String mainDimension = zsession.getContextView().getMainDimensionView().getDimension().getName();
        if(mainDimension.equalsIgnoreCase(dimensionName)){
        	isMainView =true;
        }
        // With no measure preferences at all, the measure array stays empty and no rollup is
        // requested for the node.
        if(!measurePrefs.isEmpty()){
        DimensionMeta dimMeta = tv.getDimension();
        Set<MeasureMeta> measures = dimMeta.getMeasureMetas();
        // The node is fetched through getNode with the snapshot flag set, so no top-N limit is
        // applied to the rollup.
        ViewerTreeNode vnode = getNode(dimensionName,nodeId,true);
        List<MeasureMeta> allCalculatedMeasures = zsession.getCubeMeta().getCalculatedMeasures();
		Iterator<EMMeasurePreferences> measurePreferences = measurePrefs.iterator();
		while(measurePreferences.hasNext()){
			EMMeasurePreferences mPreference = measurePreferences.next();
	    	MeasureMeta measure =  mPreference.getMeasureMeta();
	    	boolean showInSnapShot=false;
        	if(CubemACLUtil.hasViewPermission(user,measure) && mPreference.isVisibleSnapshot() && measures.contains(measure)){
       		MeasureInfo measureInfo = new MeasureInfo(measure);
       		// Calculated measures are added to the tree node on demand; if the formula cannot be
       		// parsed, the measure is recorded as 0.0 so the snapshot still shows a value.
       		try {
       			vnode.getTreeNode().addMeasureValueToTreeNodeIfRequired(measureInfo, allCalculatedMeasures);
			} catch (ParserException e) {
				vnode.getTreeNode().sumMeasure(measure.getName(), 0.0);
			}
			arrayString.append("[\"").append(mPreference.getMeasureMeta().getDisplayName()).append("\",\"").append(vnode.measureValueForSnapshot(measureInfo,numberFormat)).append("\"]");
			if(measurePreferences.hasNext()){
				arrayString.append(",");
			}
			
        	}
		}
        }
        arrayString.append("]");     
        return arrayString.toString();        
    }

    /**
     * Returns the viewable dimensions in table-view order, building the list once and reusing it.
     * Dimensions the user lacks data permission for come back null from getDimension and are left
     * out, so the array can be shorter than the number of table views.
     */
    public ViewerDimension[] getDimensions(){
	    if(null == viewerDimensions){
	    	ArrayList<ViewerDimension> viewerDimensionsTmp = new ArrayList<ViewerDimension>();
	        for(TableView tv : zsession.getContextView().getTableViews()){
	        	ViewerDimension viewerDimension = getDimension(tv.getDimension().getName());
	        	if(viewerDimension != null){
	        		viewerDimensionsTmp.add(viewerDimension);
	        	}
	        }
	    	viewerDimensions = new ArrayList<ViewerDimension>();
	    	viewerDimensions.addAll(viewerDimensionsTmp);
	    }
		return (viewerDimensions.toArray(new ViewerDimension[viewerDimensions.size()]));
    }
    
    public Dimension getCubeDimension(String dimensionName){
    	return _cube.getDimension(dimensionName);
    }
    
    /**
     * Returns the cached ViewerDimension whose id matches ignoring case. Otherwise it builds one
     * from the table view and preferences, with visibility, color, display order, height, snapshot
     * flag, attribute headings and measure headings. A freshly built result is not added to the
     * cache here.
     */
    public ViewerDimension getDimension(String dimensionName){
    	if(viewerDimensions != null && viewerDimensions.size() >0){
    		for(ViewerDimension dim: viewerDimensions){
    			if(dim.getId().equalsIgnoreCase(dimensionName)){
    				return dim;
    			}
    		}
    		
    	}
    	
    	
    	TableView tv = zsession.getContextView().getTableView(dimensionName);
    	EMDimensionPreferences dimPrefs = tv.getDimensionPreferences();
        DimensionMeta dimMeta = tv.getDimension();
        Dimension dimension = _cube.getDimension(dimMeta.getName());
        boolean isMainView =false;
    	// The main dimension is taken to be the first table view's dimension; it selects the
    	// main-view measure preferences below.
    	String mainDimension =zsession.getContextView().getTableViews().get(0).getDimension().getName();
        if(mainDimension.equalsIgnoreCase(dimMeta.getName())){
        	isMainView =true;
        }
       
        try {
			// Without view-data permission the method returns null, which getDimensions treats as
			// "skip this dimension"; a failure of the check itself is wrapped and rethrown.
			if(!CubemACLUtil.hasViewDataPermission(zsession.getUser(), dimMeta)){
				return null;
			}
		} catch (Exception ex) {
			EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", ex.getMessage(), ex);
			logger.error("getDimensions", err.getMessage(), err);
			throw err;
		}
       	boolean isDimensionVisibleToUser = tv.isVisible();
        ViewerDimension viewerDimension = new ViewerDimension(dimension.getName(),nameResolver.getDimensionDisplayName(dimMeta));
        viewerDimension.setVisible(isDimensionVisibleToUser);
        viewerDimension.setColorEncoding(dimPrefs.getColor().getColorCode());
        viewerDimension.setDisplayOrder(dimPrefs.getDisplayOrder());
        viewerDimension.setDescription(dimMeta.getDescription());
        // Search-only dimensions are always hidden, overriding the table view's own visibility.
        if(dimMeta.isSearchOnly()){
        	viewerDimension.setVisible(false);
        }
        // Preferences store the view height in rows, and each row is taken as 17 pixels; a
        // preference of 10 rows gives a height of 170.
        int cellHeight = 17;
        viewerDimension.setViewHeight(dimPrefs.getViewHeight()*cellHeight);
        viewerDimension.setMinimized(!tv.isExpanded());
        viewerDimension.setMaxNoOfCharacters(dimPrefs.getMaxNoOfCharacters());
       	// The row snapshot is enabled when at least one popup attribute is configured or at least
       	// one measure is visible in the snapshot for this dimension.
       	if(dimPrefs.getPopupViewAttributeColumnMetas().size() > 0 || showMeasuresinSnapshot(zsession.getUser(), dimMeta)){
        	viewerDimension.setRowSnapshotEnabled(true);
        }
        // Each viewable attribute becomes a sortable attribute heading without a link; measure
        // headings are appended after all attributes.
        for(EMDimensionAttributePreferences dimensionAttributePrefs : dimPrefs.getViewableAttributeColumnMetas()){
        	ColumnMeta colMeta = dimensionAttributePrefs.getColumnMeta(); 
            PropertyHeading prop = new PropertyHeading();
            prop.setId(colMeta.getName());
            prop.setName(nameResolver.getAttributeDisplayName(colMeta));
            prop.setSortable(true);
            prop.setType(PropertyHeading.TYPE_ATTRIBUTE);
            prop.setLinkType(PropertyHeading.URL_LINK_NONE);
            viewerDimension.addProperty(prop);
        }
		EMMeasurePreferences[] prfs = null;
		try {
			prfs = PreferenceUtil.getAllMeasurePreferences(zsession.getUser(), dimMeta, true,true,isMainView);
		} catch (Exception ex) {
			EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", ex.getMessage(), ex);
			logger.error("getDimensions", err.getMessage(), err);
			throw err;
		}
        for (EMMeasurePreferences prf : prfs) {
           MeasureMeta meta = prf.getMeasureMeta();
           viewerDimension.addProperty(populatePropertyHeadingForMeasure(meta,false));
           // Besides its normal heading, a measure that is not a percentage measure gets a second
           // "total" heading when the top-total columns apply to this dimension and its preference
           // shows the total in the main view.
           if(0 == meta.getPercentageOfMeasure() && this.showTopTotalColumns(dimensionName)){
        	   if(prf.isTotalVisibleMain()){
        		   viewerDimension.addProperty(populatePropertyHeadingForMeasure(meta,true));
        	   }
           }
           
        }
    
        return viewerDimension;
    }

	/**
	 * Returns true as soon as one measure preference is visible in the snapshot, viewable by the
	 * user and owned by the dimension; the loop stops at the first match.
	 */
	private boolean showMeasuresinSnapshot(ACUser user, DimensionMeta dimMeta) {
		    boolean showMeasuresinSnapShot =false;
			UserPreferencesService prefMgr  = ApplicationContextLocator.getBean("userPreferencesManager",UserPreferencesService.class);
	    	Set<EMMeasurePreferences> measurePrefs = prefMgr.getMeasurePreferences(user, zsession.getCubeMeta());
	        Set<MeasureMeta> measures = dimMeta.getMeasureMetas();
	        Iterator<EMMeasurePreferences> measurePreferences = measurePrefs.iterator();
			while(measurePreferences.hasNext()){
				EMMeasurePreferences mPreference = measurePreferences.next();
		    	MeasureMeta measure =  mPreference.getMeasureMeta();		    	
	        	if(CubemACLUtil.hasViewPermission(user,measure) && mPreference.isVisibleSnapshot() && measures.contains(measure)){
	        	showMeasuresinSnapShot =true;	
	        	break;
	        	}
			}
		return showMeasuresinSnapShot;
	}

	/**
	 * Decides whether the main view shows top-of-cube total columns, which is only possible for
	 * the main dimension. It returns true when another table view has a root preference filter and
	 * is narrowed: its current member differs from the root member, the filter has members, or
	 * exactly one keep is set. If that view's keeps are all dimension roots, the current state
	 * must also not be the top.
	 */
	private boolean showTopTotalColumns(String dimensionName) {
	String mainDimension = zsession.getContextView().getMainDimensionView().getDimension().getName();
	if(!mainDimension.equalsIgnoreCase(dimensionName)){
		return false;
	}
	try
	{
		List<TableView> tableViewCollection = zsession.getContextView().getTableViews();
		for(TableView tv : tableViewCollection ){
			EMDimensionPreferences dimPrefs = tv.getDimensionPreferences() ;
			if(!tv.getDimensionState().getName().equalsIgnoreCase(mainDimension)){			
			Filter rootPreferenceFilter = dimPrefs.getRootPreferenceFilter();
			if(rootPreferenceFilter != null ){
			List<FilterMember> rootFilterMembers =  rootPreferenceFilter.getFilterMembers();
			if(dimPrefs.getRootMember() != tv.getDimensionState().getMember() || rootFilterMembers.size() > 0 || tv.getMultipleKeeps().size() == 1){
				if(BreadCrumbUtil.areTvsMultiKeepsDimRoots(tv)){			
	    			if(!CubeUtil.isTop(tv.getDimensionState())){  
				return true;
	    			}
				}else{
					return true;
				}
			}
		}
	}
	}
	}
	catch (Exception ex)
	{
		// EmSystemException passes through unchanged; any other failure is wrapped with the
		// unknown-error key so callers only see EmSystemException.
		if (ex instanceof EmSystemException) {
			throw (EmSystemException)ex;
		}
		EmSystemException emx = new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
		logger.error("showTopTotalColumns", ex.getMessage(), emx);
		throw emx;
	}
	return false;
}     

    /**
     * Records the requested sort on the table view, creating the SortAttribute if none exists. A
     * positive ascendingSort means ascending and zero or a negative value means descending;
     * propertyType decides whether the column is a measure or an attribute.
     */
    public void sortDimensionByProperty(String dimensionName, String propertyId, int propertyType, int ascendingSort){
    	TableView tv = zsession.getContextView().getTableView(dimensionName);
        SortAttribute sortAttribute = tv.getSortAttribute();
        if(null == sortAttribute){
            sortAttribute = new SortAttribute();
            sortAttribute.setMeasure(PropertyHeading.TYPE_MEASURE == propertyType);
            sortAttribute.setSortColumnName(propertyId);
            sortAttribute.setAscendingSort(ascendingSort > 0);
            tv.setSortAttribute(sortAttribute);
        }else{
            sortAttribute.setMeasure(PropertyHeading.TYPE_MEASURE == propertyType);
            sortAttribute.setSortColumnName(propertyId);
            sortAttribute.setAscendingSort(ascendingSort > 0);
        }
    }
    /**
     * Returns 1, 0 or -1 for the property. An explicit SortAttribute on the view wins and is
     * matched by column name alone. Otherwise the preference's sort column or sort measure is
     * matched by name and type. For example, with no SortAttribute and a preference sorting
     * measure "Spend" descending, asking for measure "spend" returns 0.
     */
    public int getSortOrderByProperty(String dimensionName, String propertyId, int propertyType) {                      
    	//sortOrder == 1 ascending sort
    	//sortOrder == 0 descending sort
    	//sortOrder == -1 no sort
        TableView tv = zsession.getContextView().getTableView(dimensionName);
        SortAttribute sortAttribute = tv.getSortAttribute();
        if(null == sortAttribute){
        	EMDimensionPreferences dimPrefs = tv.getDimensionPreferences();
        	if(dimPrefs == null) {
        		return -1;
        	}
        	if(propertyType == PropertyHeading.TYPE_ATTRIBUTE) {
        		ColumnMeta sortMeColumn = dimPrefs.getSortByColumn();
        		if(sortMeColumn != null && 
        				sortMeColumn.getName().equalsIgnoreCase(propertyId)) {
	        		return dimPrefs.isSortDescending()? 0:1;
        		}
        	}
        	if(propertyType == PropertyHeading.TYPE_MEASURE) {
        		MeasureMeta sortMeMeasure = dimPrefs.getSortByMeasure();
        		if(sortMeMeasure != null && 
        				sortMeMeasure.getName().equalsIgnoreCase(propertyId)) {
	        		return dimPrefs.isSortDescending()? 0:1;
        		}
        	}
        }else {
        	if(sortAttribute.getSortColumnName().equalsIgnoreCase(propertyId)) {
        		return (sortAttribute.isAscendingSort()? 1: 0);
        	}
        }
        return -1;
    }
         
    /**
     * Resets every dimension to the top of the cube through TableViewUtil; any failure is wrapped
     * and rethrown as EmSystemException.
     */
    public void removeAllFilterNodes() {
		try {
			TableViewUtil.resetToTopOfCube(zsession, false);
		} catch (Exception e) {
    		EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", " err message: " + e.getMessage(), e);
    		logger.error("removeAllFilterNodes", err.getMessage(), err);
    		throw err;
		}
    }
    
    /**
     * Converts each element's toString to an int and delegates; a non-numeric element throws
     * NumberFormatException, and a null or empty list changes nothing.
     */
    public void addMultipleKeepFilterNodes(String dimensionName, List<?> listOfNodeIdStr) {
        if(listOfNodeIdStr != null && listOfNodeIdStr.size() > 0){
            int [] nodeIds = new int [listOfNodeIdStr.size()];
            for(int i=0; i<listOfNodeIdStr.size(); i++){
            	nodeIds[i] = Integer.parseInt(listOfNodeIdStr.get(i).toString());
            }
            addMultipleKeepFilterNodes(dimensionName, nodeIds);
        }
    }
        
    /**
     * Replaces the dimension's keeps with the given nodes. Selected nodes that descend from
     * another selected node are dropped first, and row offsets on all views are reset so paging
     * restarts. Each remaining node becomes a DimensionState keep, and a single remaining node
     * also becomes the view's dimension state. In Chart mode the session's last bookmark is
     * cleared because the view no longer matches it.
     */
    public void addMultipleKeepFilterNodes(String dimensionName, int[] nodeIds) {
        TableView tv = zsession.getContextView().getTableView(dimensionName);
        Dimension dimension = _cube.getDimension(dimensionName);
        List<Integer> listOfNodes = new ArrayList<Integer>(nodeIds.length);
        for(int nodeId:nodeIds){
            listOfNodes.add(Integer.valueOf(nodeId));
        }
        List<DimensionNode> nodes = CubeServiceProvider.getCubeService().getNodes(_cube, dimension, listOfNodes);
        List<DimensionNode> finalNodes = removeChildrenIfRequired(dimension, nodes);
        this.resetRowOffsetOnAllTableViews();
        // Existing keeps are cleared so the new selection replaces rather than adds to them; only
        // when there were none and one node remains is the current state's member moved to it.
        if(tv.getMultipleKeeps().size() > 0){
            tv.getMultipleKeepsTemp().clear();
            tv.getMultipleKeeps().clear();
        }else if (finalNodes.size() == 1){
            DimensionState state = tv.getDimensionState();
            state.setMember(finalNodes.get(0).getId());
        }
        DimensionStateHome dsHome = View2Util.getDimensionStateHome();
        for(DimensionNode node : finalNodes){
            DimensionState ds = dsHome.create();
            ds.setName(dimensionName);
            ds.setMember(node.getId());
            tv.getMultipleKeeps().add(ds);
            if (finalNodes.size() == 1){
                tv.setDimensionState(ds);
            }
        }
        // Only the session's bookmark id is cleared; the bookmarkId field captured at construction
        // keeps its value.
        if("Chart".equals(this.getMainViewMode())){
        	zsession.setLastBookmarkID(null);
        }
    }

	/**
	 * Keeps only nodes with no ancestor in the same selection. For example, selecting a level-1
	 * node A and its level-2 child B returns only A; this costs two leaf lookups for each pair of
	 * nodes.
	 */
	private List<DimensionNode> removeChildrenIfRequired(Dimension dimension, List<DimensionNode> nodeList) {
		List<DimensionNode> parentNodes = new ArrayList<DimensionNode>();
		for(DimensionNode node : nodeList){
			if(!hasParentAmongSelectedNodes(dimension, node, nodeList)){
				parentNodes.add(node);
			}
		}
		return parentNodes;
	}

	private boolean hasParentAmongSelectedNodes(Dimension dimension, DimensionNode aNode, List<DimensionNode> selectedNodes) {
		for(DimensionNode node : selectedNodes){
			if(isParentNode(dimension, node, aNode)){
				return true;
			}
		}
		return false;
	}

	/**
	 * A node counts as an ancestor only if it sits at a strictly lower level and its leaf set
	 * contains the first leaf of the other node; the other node must have at least one leaf id for
	 * this to work.
	 */
	private boolean isParentNode(Dimension dimension, DimensionNode parent, DimensionNode other) {
		if(parent.getLevel() >= other.getLevel()) return false;
		DimensionNodeLeafDetail parentLeafDetails = CubeServiceProvider.getCubeService().getLeafNodes(this._cube, dimension, parent);
		DimensionNodeLeafDetail otherLeafDetails = CubeServiceProvider.getCubeService().getLeafNodes(this._cube, dimension, other);
		return (parentLeafDetails.getLeafNodes().contains(otherLeafDetails.getLeafNodeIds()[0]));
	}

    /**
     * Walks the top-total rollup depth first and indexes every node into topTotalColMap. Dimension
     * nodes are keyed by their id alone, and other nodes by parent id, level, type value and id.
     * For example, a dimension node 42 gives "42", and a node with id 5, type value 3 and level 2
     * under parent 7 gives "72_3_5".
     */
    private void populateTopTotalMap(TreeNode node){
    	if(node != null) {
    		String key = null;
    		TreeNode.NodeType nodeType = node.getNodeType();
    		if(nodeType.equals( TreeNode.NodeType.NODE_TYPE_DIMENSION)
    		|| nodeType.equals(TreeNode.NodeType.NODE_TYPE_DIMENSION_LARGE)){
    			key = String.valueOf(node.getId());
    		}else {
    			// A node without a parent contributes an empty parent part to its key.
    			String parentId =  (node.getParent() == null) ? "" : String.valueOf(node.getParent().getId());
				key = parentId + node.getLevel()+ "_" + node.getNodeType().getIntValue() + "_" + node.getId();
    		}
    		topTotalColMap.put(key, node);
    	}
    	TreeNode[] children = node.getChildren();
		if(children == null || children.length == 0){
			return;
		}
		for(TreeNode  child : children){
			populateTopTotalMap(child);
		}
    }    
    /**
     * Makes nodeId the only filter on the dimension: keeps are cleared, row offsets reset, and the
     * dimension state is pointed at the node. In Chart mode the session's last bookmark is
     * cleared.
     */
    public void addSingleKeepFilterNode(String dimensionName, int nodeId) {
        TableView tv = zsession.getContextView().getTableView(dimensionName);
        resetRowOffsetOnAllTableViews();
        tv.getMultipleKeeps().clear();
        tv.getMultipleKeepsTemp().clear();
        DimensionState state = tv.getDimensionState();
        state.setMember(nodeId);
        state.setName(dimensionName);  
        if("Chart".equals(this.getMainViewMode())){
        	zsession.setLastBookmarkID(null);
        }
    }

    /**
     * Removes every filter on the dimension by passing a null id array.
     */
    public void removeFilter(String dimensionName) {
        this.removeFilterNodes(dimensionName, null);
    }
    
    /**
     * Clears the session's last bookmark id first. With a null array it then clears all keeps and
     * resets the dimension state's member to 0, which getFilterNodes reads as "no filter on this
     * dimension".
     */
    public void removeFilterNodes(String dimensionName, long nodeIds[]) {
    	zsession.setLastBookmarkID(null);
        TableView tv = zsession.getContextView().getTableView(dimensionName);
        List<DimensionState> keepMembers = tv.getMultipleKeeps();
        if(nodeIds == null){
            if(keepMembers.size() > 0){
                tv.getMultipleKeepsTemp().clear();
                tv.getMultipleKeeps().clear();
            }
            DimensionState state = tv.getDimensionState();
            int memberId = state.getMember();
            if (memberId != 0) {
                state.setMember(0);
            }
        }
    }
	
	/**
	 * Returns the localized names of measures visible in the breadcrumb, in the order
	 * PreferenceUtil returns them, excluding percentage-of-drillpoint measures. The list is built
	 * once from the first table view's cube and then reused. These headings line up with the
	 * values from getCummalativeMeasureValues, which also skips drillpoint measures.
	 */
	public List<String> getCummalativeMeasureHeadings(){
		if(null == cummalativeMeasureHeadings){
			cummalativeMeasureHeadings = new ArrayList<String>();
	        DimensionMeta dimMeta = zsession.getContextView().getTableViews().get(0).getDimension();
	        CubeMeta cubeMeta = dimMeta.getCubeMeta();
			EMMeasurePreferences[] measurePrefs = null;
			try {
				measurePrefs =  PreferenceUtil.getAllVisibleMeasures(cubeMeta.getDimensionMetas(),zsession.getUser());
			} catch (Exception e) {
				EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", e.getMessage(), e);
				logger.error("getCummalativeMeasureHeadings", err.getMessage(), err);
				throw err;
			}
			
	        for(int i=0; i< measurePrefs.length;i++){
	            EMMeasurePreferences pref = measurePrefs[i];
	            MeasureMeta meta = pref.getMeasureMeta();
	            if(pref.isVisibleBreadCrumb() && meta.getPercentageOfMeasure() != MeasureMeta.PERCENTAGE_OF_DRILLPOINT){
	            	cummalativeMeasureHeadings.add(nameResolver.getMeasureDisplayName(meta));
	            }
	        }
		}
        return cummalativeMeasureHeadings;
	}

	
	/**
	 * Returns the breadcrumb filter total for a dimension, or null when the user lacks permission
	 * or no filter is set. The filtered nodes are all keeps when there are any; otherwise it is
	 * the current member, but only when that member is above 0. The OLAP service totals those
	 * nodes over all levels with no row limit, using the cached breadcrumb clause.
	 */
	public ViewerTreeNode getFilterNodes(String dimensionName) throws CubeException{
		ViewerTreeNode filterNode = null;
        TableView tv = zsession.getContextView().getTableView(dimensionName);
        EMDimensionPreferences dimPrefs = tv.getDimensionPreferences();
        DimensionMeta dimMeta = dimPrefs.getDimensionMeta();
        try {
			if(!CubemACLUtil.hasViewDataPermission(zsession.getUser(), dimMeta)){
				return null;
			}
		} catch (Exception ex) {
			EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", ex.getMessage(), ex);
			logger.error("getFilterNodes(String dimensionName)", err.getMessage(), err);
			throw err;
		}
        
        int[] dimensionBreadCrumbNodeIds = null;
        if(tv.getMultipleKeeps().size() > 0){
            List<DimensionState> multipleKeeps = tv.getMultipleKeeps(); 
            dimensionBreadCrumbNodeIds = new int[multipleKeeps.size()];
            for(int i=0; i<multipleKeeps.size();i++){
                DimensionState state = multipleKeeps.get(i);
                dimensionBreadCrumbNodeIds[i] = state.getMember();
            }
        }else{
            int nodeId = tv.getDimensionState().getMember();
            if(nodeId > 0){
            	dimensionBreadCrumbNodeIds = new int[] {nodeId};
            }
        }
        if(dimensionBreadCrumbNodeIds != null){
            Dimension dimension = _cube.getDimension(dimensionName);
            TreeNodeAttributes attr = new TreeNodeAttributes();
            attr.setVirtualCurrencyConversionFactor(zsession.getVirtualCurrencyConversionFactor());
            attr.setDimensionName(dimensionName);
            attr.setDimensionDisplayName(nameResolver.getDimensionDisplayName(dimMeta));
            // Root 0 at level 0 with begin index 1 and limit -1 asks for the totals over the whole
            // dimension without paging.
            attr.setRootNodeId(0);
            attr.setRootLevel(0);
            attr.setBeginIndex(1);
            attr.setLimit(-1);
            attr.setDesiredLevel(dimension.getLevels());
            attr.setUsername(this.username);
            attr.setTotalDimensionLevels(dimension.getLevels());
            if(null == breadcrumbClause){
            	breadcrumbClause = FilterService.getInstance().getLeafConstraintClause(_cube, zsession, sessionFilterIncluded,false);   	
            }
            attr.setFilterSqlWhereClause(breadcrumbClause);
            for(Measure measure: CubemUtil.getBaseMeasures(_cube,zsession.getCubeMeta(),zsession.getUser())) {
                attr.addMeasure(measure);
            }
            TreeNode breadcrumbs = CubeServiceProvider.getOlapService().getDimensionFilterNodeTotal(dimension, attr, dimensionBreadCrumbNodeIds);
            MeasureInfo[] measurePrefs = null;
			try {
				measurePrefs = PreferenceUtil.getAllMeasureInfoPreferences(zsession.getUser(), dimMeta,true,false,false,zsession.getVirtualCurrencySymbol());
			} catch (Exception ex) {
				EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", ex.getMessage(), ex);
				logger.error("getFilterNodes(String dimensionName)", err.getMessage(), err);
				throw err;
			}
            // Filter and top-of-cube totals from the session are copied into each MeasureInfo so
            // percentage measures can be computed against them; a null rollup makes the method
            // return null.
            if(breadcrumbs != null){
            	setFilterTotalInMeasureInfo(measurePrefs);
                setTopCubeTotalInMeasureInfo(measurePrefs);
                filterNode = new ViewerTreeNode(breadcrumbs,_cube.getName(),measurePrefs,0,-1);
                
            }
        }
        return filterNode;
	}
	
    /**
     * Fetches specific nodes with their measures. Unlike getFilterNodes, the dimensional-view
     * clause is rebuilt on every call, and the measures carry currency-conversion info. The result
     * is null without view-data permission.
     */
    public TreeNode[] getNodes(String dimensionName, int[] nodeIds) throws CubeException {
    	TableView tv = zsession.getContextView().getTableView(dimensionName);
        EMDimensionPreferences dimPrefs = tv.getDimensionPreferences();
        DimensionMeta dimMeta = dimPrefs.getDimensionMeta();
        try {
			if(!CubemACLUtil.hasViewDataPermission(zsession.getUser(), dimMeta)){
				return null;
			}
		} catch (Exception ex) {
			EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", ex.getMessage(), ex);
			logger.error("getFilterNodes(String dimensionName)", err.getMessage(), err);
			throw err;
		}
        Dimension dimension = _cube.getDimension(dimensionName);
        TreeNodeAttributes attr = new TreeNodeAttributes();
        attr.setVirtualCurrencyConversionFactor(zsession.getVirtualCurrencyConversionFactor());
        attr.setDimensionName(dimensionName);
        attr.setDimensionDisplayName(nameResolver.getDimensionDisplayName(dimMeta));
        attr.setRootNodeId(0);
        attr.setRootLevel(0);
        attr.setBeginIndex(1);
        attr.setLimit(-1);
        attr.setDesiredLevel(dimension.getLevels());
        attr.setUsername(this.username);
        String filterClause = FilterService.getInstance().getLeafConstraintClause(_cube, zsession, sessionFilterIncluded, true);
        attr.setFilterSqlWhereClause(filterClause);
        for(Measure measure: getMeasures(_cube)) {
            attr.addMeasure(measure);
        }
		return CubeServiceProvider.getOlapService().getDimensionFilterNodes(nodeIds, dimension, attr);
    }
    
    /**
     * Totals the whole cube under the leaf constraint without the dimension filters (last flag
     * false), and names the row "company > data set" for the breadcrumb's top line.
     */
    public ViewerTreeNode getTopMeasureTotals() throws CubeException {
        String topClause = FilterService.getInstance().getLeafConstraintClause(_cube, zsession, isSessionFilterIncluded(), false);
    	TreeNodeAttributes attr = new TreeNodeAttributes();
        attr.setVirtualCurrencyConversionFactor(zsession.getVirtualCurrencyConversionFactor());
        attr.setFilterSqlWhereClause(topClause);
        attr.setUsername(this.username);
        ViewerTreeNode node = getRootTotal(_cube, attr);
        node.getTreeNode().setName(zsession.getDataSet().getAcCompany().getName() + " > " + zsession.getDataSet().getDisplayName());
		return node;
    }
    
    /**
     * Totals the cube under the cached dimensional-view clause, which carries the current
     * dimension filters, and names the result with the localized "Intersection" label.
     */
    public ViewerTreeNode getFilteredMeasureTotals()throws CubeException {    	
    	if(null == dimensionalViewClause){
    		dimensionalViewClause = FilterService.getInstance().getLeafConstraintClause(_cube, zsession, sessionFilterIncluded,true);
    	}
    	EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",zsession.getUser().getLocale());
    	TreeNodeAttributes attr = new TreeNodeAttributes();
    	attr.setVirtualCurrencyConversionFactor(zsession.getVirtualCurrencyConversionFactor());
        attr.setFilterSqlWhereClause(dimensionalViewClause);
        attr.setUsername(this.username);
        ViewerTreeNode node = getRootTotal(_cube, attr);
        node.getTreeNode().setName(bundle.getValue("ui.label.Intersection"));
        return node;
    }
    
    /**
     * Adds the user's base measures to the caller's attr, so attr is changed. It then reads the
     * cube's root node and wraps it with all of the cube's measure preferences, with begin index 1
     * and no limit.
     */
    private ViewerTreeNode getRootTotal(Cube cube, TreeNodeAttributes attr) throws CubeException {
    	ViewerTreeNode total = null;
        CubeMeta cubeMeta = zsession.getCubeMeta();
        for(Measure measure: CubemUtil.getBaseMeasures(cube,zsession.getCubeMeta(),zsession.getUser())) {
            attr.addMeasure(measure);
        }
		TreeNode node = CubeServiceProvider.getOlapService().getRootNode(cube,attr);
		MeasureInfo[] measurePrefs;
		try {
			measurePrefs = PreferenceUtil.getAllMeasureInfoPreferences(zsession.getUser(), cubeMeta, zsession.getVirtualCurrencySymbol());
			 total = new ViewerTreeNode(node, cube.getName(), measurePrefs,1,-1);
		} catch (Exception e) {
			EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", e.getMessage(), e);
			logger.error("getRootTotal", err.getMessage(), err);
			throw err;
		}
		return total;
    }
    
    /**
     * Passing node -1 makes getNode start at the preference root member; the begin index is the
     * view's row offset plus one, because the service counts rows from 1.
     */
    public ViewerTreeNode getRootNode(String dimensionName) throws CubeException {
        TableView tv = zsession.getContextView().getTableView(dimensionName);
        int beginIndex = tv.getRowOffset()+1;
        return getNode(dimensionName, -1, true, beginIndex, -1, -1, false);
    }    
       
    /**
     * Same as getRootNode but for a given node, and it passes the snapshot flag through, which
     * lifts the top-N limit.
     */
    public ViewerTreeNode getNode(String dimensionName, int nodeId, boolean isSnapshotCall) throws CubeException{ 
        TableView tv = zsession.getContextView().getTableView(dimensionName);
        int beginIndex = tv.getRowOffset()+1;
        return getNode(dimensionName, nodeId,true, beginIndex, -1, -1, isSnapshotCall);
    }
    
    public ViewerTreeNode getNode(String dimensionName, int nodeId, int childBeginIndex) throws CubeException {
        return getNode(dimensionName, nodeId,true, childBeginIndex, -1, -1, false);
    }

    /**
     * Builds the rollup that drives a dimension table, in this order: measure preferences,
     * permission check, root node and level, limits, the cached filter clause, sort, expansion
     * levels, measures and attributes, then the rollup. When the top-total columns apply, a second
     * rollup without the dimension filters feeds topTotalColMap. A root request (node -1) also
     * updates the row count and filter totals.
     */
    public ViewerTreeNode getNode(String dimensionName, int nodeId,boolean limitResultNodes, int beginIndex, int noOfNodes,int desiredLevelForCSV, boolean isSnapshotCall) throws CubeException {
        long startTime = System.currentTimeMillis();
        Dimension dimension = _cube.getDimension(dimensionName);
        
        perfLogger.info("ViewerCube " + dimensionName + " getDimension() took " + (System.currentTimeMillis()-startTime));
        try {
	        ACUser user = zsession.getUser();
	        TableView tv= zsession.getContextView().getTableView(dimension.getName());
	        EMDimensionPreferences  dimPrefs = tv.getDimensionPreferences();    
	        logger.info("Test 1 : reading session user " + zsession.getUser());
	        DimensionMeta dimMeta = tv.getDimension();
	        boolean isMainView =false;
	    	String mainDimension =zsession.getContextView().getTableViews().get(0).getDimension().getName();
	        if(mainDimension.equalsIgnoreCase(dimMeta.getName())){
	        	isMainView =true;
	        }
	        MeasureInfo[] measurePrefs = PreferenceUtil.getAllMeasureInfoPreferences(user, dimMeta,true,true,isMainView,isSnapshotCall,zsession.getVirtualCurrencySymbol());
       
             
            if (!CubemACLUtil.hasViewDataPermission(zsession.getUser(), dimMeta)) {
            	logger.debug("getNode() : ", zsession.getUser().getName() + " DOESN'T HAVE PERMISSION TO : " + dimMeta.getName());
            	throw new EmSystemException(zsession.getUser().getName() + " DOESN'T HAVE PERMISSION TO : " + dimMeta.getName(), new Exception());
            }

            int rootNodeId = nodeId;
            int rootNodeLevel = 0;
            // A negative node id means "start at the preference root member"; a root id of 0 or
            // less leaves the root level at 0 without a node lookup.
            if (nodeId < 0 ){
                rootNodeId = dimPrefs.getRootMember();
            }
            if (rootNodeId > 0) {
                DimensionNode rootNode = CubeServiceProvider.getCubeService().getNode(_cube, dimension, rootNodeId);
                rootNodeLevel = rootNode.getLevel();
            }
            TreeNodeAttributes attr = new TreeNodeAttributes();
            attr.setVirtualCurrencyConversionFactor(zsession.getVirtualCurrencyConversionFactor());
            attr.setLocale(zsession.getUser().getLocale());
            attr.setDimensionName(dimension.getName());
            String dimensionDisplayName = nameResolver.getDimensionDisplayName(dimMeta);
            attr.setDimensionDisplayName(dimensionDisplayName !=null?dimensionDisplayName:dimMeta.getName());
            attr.setRootNodeId(rootNodeId);
            attr.setRootLevel(rootNodeLevel);
            attr.setUsername(this.username);
            attr.setBeginIndex(beginIndex);
            // The limit is applied only for limited, non-snapshot calls: an explicit positive
            // noOfNodes wins, otherwise the preference's effective top N applies.
            if(limitResultNodes && !isSnapshotCall){
                if (noOfNodes > 0) {
                    attr.setLimit(noOfNodes);
                }else{
                    attr.setLimit(dimPrefs.getEffectiveTopN());
                }
            }
            attr.setTotalDimensionLevels(dimension.getLevels());
            if(CollectionOperations.isNotEmpty(zsession.getCheckedNodeMap()) && 
            		CollectionOperations.isNotEmpty(zsession.getCheckedNodeMap().get(dimensionName)))
            {
            	attr.setCheckedNodes(zsession.getCheckedNodeMap().get(dimensionName));
            }
            // Locking on this instance keeps concurrent requests from building the shared
            // dimensional-view clause twice.
            synchronized(this){ 
                if(null == dimensionalViewClause){
                	startTime = System.currentTimeMillis();
                	dimensionalViewClause = FilterService.getInstance().getLeafConstraintClause(_cube, zsession, sessionFilterIncluded,true);
                    perfLogger.info("ViewerCube " + dimensionName + " filter clause building took " + (System.currentTimeMillis()-startTime));
                }                                  
            }
            attr.setFilterSqlWhereClause(dimensionalViewClause);
            SortAttribute sortAttribute = tv.getSortAttribute();
            // The preference-change flag is consumed by this check, so the sort is re-read from
            // the preferences once after a change and the view's own sort is kept after that.
            boolean readAgain = DimPreferenceChangeInfo.getInstance().hasDimPrefChangedAndRemove(zsession.getUser().getId(), dimMeta.getName());
            if(null == sortAttribute || readAgain){
                ColumnMeta sortMeColumn = dimPrefs.getSortByColumn();
                MeasureMeta sortMeMeasure = dimPrefs.getSortByMeasure();
                boolean sortDescending = dimPrefs.isSortDescending();
                // Preferences store descending as a boolean, so it is mapped to the 0/1 convention
                // of sortDimensionByProperty; with neither a sort column nor a sort measure, an
                // empty attribute name is recorded.
                int ascendingSort = sortDescending ? 0 : 1;
                int propertyType = PropertyHeading.TYPE_ATTRIBUTE;
                String propertyId = "";
                if (sortMeColumn != null){
                	propertyId = sortMeColumn.getName();
                }else if(sortMeMeasure != null) {
                	propertyId = sortMeMeasure.getName();
                	propertyType = PropertyHeading.TYPE_MEASURE;
                }
                sortDimensionByProperty(dimensionName,propertyId,propertyType, ascendingSort);
            }
            attr.setSortAttribute(tv.getSortAttribute());           
            // For CSV export, the requested depth capped at the dimension's level count is used
            // both as the default and as the desired level, and the view's expansion state is
            // ignored.
            if (desiredLevelForCSV > 0) {
            	int levelsToExpand = Math.min(desiredLevelForCSV, dimension.getLevels());
                attr.setDefaultExpandLevel(levelsToExpand);
                attr.setDesiredLevel(levelsToExpand);
            } else{
                
                // The desired depth starts at the preference's expand levels plus one, grows to
                // the view's expand-to level plus one when that is deeper, and grows again past
                // the deepest expanded node. Each step is capped at the level count except the
                // last. For example, preference 1 with 4 levels gives 2; expand-to level 2 raises
                // it to 3; a deepest expanded node at level 3 raises it to 4.
                int levelsToExpand = Math.min(dimPrefs.getExpandLevels()+1,dimension.getLevels());
                attr.setDefaultExpandLevel(levelsToExpand);
                if(tv.getExpandToLevel() >=levelsToExpand){
                	levelsToExpand = Math.min(tv.getExpandToLevel()+1,dimension.getLevels());
                }
                attr.setExpandAllToNextLevel(tv.isExpandAllToNextLevel());
                for(int expandedNode: tv.getExpandedList()) {
                    attr.addExpandedNode(expandedNode);
                }
                if (attr.getExpandedNodeCount() > 0) {
                	int maxLevelForExpandedNodes=getMaxLevelOfExpandedNode(dimension.getName(),attr.getExpandedNodes());
                	if(levelsToExpand<=maxLevelForExpandedNodes){
                		levelsToExpand = maxLevelForExpandedNodes+1;
                	}
                }
                attr.setDesiredLevel(levelsToExpand);
                
                for(int collapsedNodeId: tv.getCollapsedList()) {
                    attr.addCollapsedNode(collapsedNodeId);
                }
                attr.getNodeTravelsalInfo().putAll(tv.getNodeTraversalInfo());
            }
            Set<MeasureMeta> allMeasures = zsession.getCubeMeta().getDimensionByName(dimensionName).getMeasureMetas();
            List<MeasureMeta> allCalculatedMeasures = zsession.getCubeMeta().getCalculatedMeasures();
            for(Measure measure: CubemUtil.getBaseMeasures(_cube,allMeasures,allCalculatedMeasures,zsession.getUser())) {
                attr.addMeasure(measure);
            }
            for(MeasureInfo measureInfo: CubemUtil.getHybridMeasures(_cube,allMeasures,allCalculatedMeasures,zsession.getUser())){
            	attr.addHybridMeasure(measureInfo);
            }
            addAttributeToDisplay(tv, dimPrefs, attr);
            attr.setLocale(zsession.getUser().getLocale());
	       // Measures whose preference enables masking are passed to the service as dynamic mask
	       // measures.
	       for(MeasureInfo measurePref : measurePrefs) {
               if(measurePref.isEnableMaskMeasure()){
            	   attr.addDynamicMaskMeasures(measurePref);
               }
            }
            
	       TreeNode rootTreeNode = CubeServiceProvider.getOlapService().getDimensionRollup(dimension, attr,isSnapshotCall);
	       // Top totals need a second rollup under the clause without dimension filters, and it
	       // runs only if at least one measure preference shows totals in the main view. That
	       // clause replaces the filter on attr, so attr should not be reused afterwards for
	       // filtered queries.
	       if(this.showTopTotalColumns(dimensionName)){
	    	   boolean prefTotalVisible = false;
	    	   EMMeasurePreferences[] emMeasurePrf =null;
	    	   emMeasurePrf = getEmMeasurePreferences(zsession, dimensionName);
	    	   if(emMeasurePrf != null){
	    	   for(EMMeasurePreferences prf : emMeasurePrf){
	    		   if(prf.isTotalVisibleMain()){
	    			   prefTotalVisible = true;	
	    			   break;
	    		   }
	    	   }
	    	   }
	    	   if(prefTotalVisible){
	    	   String topOfCubeFilterClause = FilterService.getInstance().getLeafConstraintClause(_cube, zsession, sessionFilterIncluded, false);
	    	   attr.setFilterSqlWhereClause(topOfCubeFilterClause);
	    	   TreeNode topTotalNode = CubeServiceProvider.getOlapService().getDimensionRollupForTopTotal(dimension, attr,rootTreeNode);
	    	   this.topTotalColMap = new HashMap<String, TreeNode>();
	    	   this.populateTopTotalMap(topTotalNode);
	    	   for(MeasureInfo measurePref : measurePrefs) {
	    	       measurePref.setTopTotalColMap(topTotalColMap);
	    	   }
		       }
	       }
                 
            // Only the root request records the real row count for paging and refreshes the
            // session's filter totals from the root node.
            if(nodeId == -1) {
                tv.setRowCount(rootTreeNode.getActualChildrenCount());//SET THE ACTUAL ROW COUNT IN THE TABLEVIEW
                setFilterTotalInZSession(rootTreeNode, this._cube);
            }
            // Without filter totals yet, the top-of-cube totals stand in, so percentage-of-filter
            // measures always have a base.
            setFilterTotalAsTopCubeTotalInZSessionIfRequired(rootTreeNode, this._cube);
            setTopCubeTotalInMeasureInfo(measurePrefs);
            setFilterTotalInMeasureInfo(measurePrefs);
            ViewerTreeNode rootNode = new ViewerTreeNode(rootTreeNode,_cube.getName(),measurePrefs,attr.getBeginIndex(),attr.getLimt());
            // Expand-all is a one-shot request: every node with children in this result is added
            // to the expanded list, then the flag is cleared and the collapsed list emptied.
            if(tv.isExpandAllToNextLevel()){
                addToExpandedList(tv, rootNode.getTreeNode());
                tv.setExpandAllToNextLevel(false);
                tv.getCollapsedList().clear();
            }
			return rootNode;
		} catch (Exception e) {
			// CubeException is rethrown as is; every other failure, including the
			// EmSystemException from the permission check, is wrapped with the unknown-error key.
			if (e instanceof CubeException) {
				throw (CubeException)e;
			}
    		logger.error("getNode", "Error getting rollup for dimension " + dimensionName + " node id " + nodeId, e);
    		throw new EmSystemException("errkey.unknown.10001", "Error getting rollup for dimension " + dimensionName + " node id " + nodeId, e);
		}
    }

    /**
     * Recursively marks every node in the subtree that has children as expanded on the view; leaf
     * nodes are visited but not marked.
     */
    private void addToExpandedList(TableView tv, TreeNode node) {
        TreeNode nodes[] = node.getChildren();
        if(nodes == null){
            return;
        }
        for(TreeNode nd: nodes){
            if(nd.getChildren() != null && nd.getChildren().length != 0){
                tv.expandNode(nd.getId());
            }
            addToExpandedList(tv,nd);
        }
    }
    
    /**
     * Copies the session's current filter totals into every MeasureInfo.
     */
    private void setFilterTotalInMeasureInfo(MeasureInfo[] measureInfo) {
        for(MeasureInfo info : measureInfo) {
            info.setFilterTotal(this.zsession.getFilterTotals());
        }
    }

    /**
     * Copies the session's top-of-cube totals into every MeasureInfo.
     */
    private void setTopCubeTotalInMeasureInfo(MeasureInfo[] measureInfo) {
        for(MeasureInfo info : measureInfo) {
            info.setTopOfCubeTotal(this.zsession.getTopOfCubeTotals());
        }
    }
    
    /**
     * Records one total per cube measure, keyed by measure name, with 0 when the node has no value
     * for it, so every measure has a filter total.
     */
    private void setFilterTotalInZSession(TreeNode node, Cube cube){
        Measure[] measures = cube.getMeasures();
        Map<String, Double> map = new HashMap<String, Double>();
    	for(int i=0;i< measures.length;i++){
    		Measure measure =  measures[i];
            Number number = node.getMeasureValue(measure);
            if(number != null) {
                map.put(measure.getName(), number.doubleValue());
            }else {
                map.put(measure.getName(), 0d);
            }
    	}
        zsession.setFilterTotals(map);		
    }

    /**
     * Falls back to top-of-cube totals only when no filter totals have been stored; the node and
     * cube arguments are not used.
     */
    private void setFilterTotalAsTopCubeTotalInZSessionIfRequired(TreeNode node, Cube cube) {
        if(zsession.getFilterTotals() == null){
            zsession.setFilterTotals(zsession.getTopOfCubeTotals());
        }
    }
    
    /**
     * Every table view goes back to its first page, because a filter change changes the rows of
     * all views.
     */
    private void resetRowOffsetOnAllTableViews() {
        for(TableView tv : zsession.getContextView().getTableViews()) {
            tv.resetRowOffsetOnTableView();
        }
    }
    
	/**
	 * Clears every filter in the cube and then keeps a single node, so the view shows that node's
	 * share of total spend with nothing else applied.
	 */
	public void addSingleKeepFilterForTotalSpend(String dimName, int nodeId) {
		this.removeAllFilterNodes();
	    this.addSingleKeepFilterNode(dimName, nodeId);
	}
	
	/**
	 * Builds a measure heading. COUNT measures link to transactions and other measures link to
	 * drill-down, with the "total" variants used for top-total columns. Only measures outside the
	 * CALCULATION data class are sortable, and calculated percentage measures lose their link. For
	 * example, a calculated percentage measure gives an unsortable heading with no link.
	 */
	private PropertyHeading populatePropertyHeadingForMeasure(MeasureMeta meta, boolean bShowTotalColumn){
	      PropertyHeading prop = new PropertyHeading();
	      prop.setId(meta.getName());
	      prop.setName(nameResolver.getMeasureDisplayName(meta));
	      prop.setSortable(false);
	      if (meta.getType().equalsIgnoreCase("COUNT")) {
			if (bShowTotalColumn) {
				prop.setLinkType(PropertyHeading.URL_LINK_TOTAL_TRANSACTION);
			} else {
				prop.setLinkType(PropertyHeading.URL_LINK_TRANSACTION);
			}
		}
		else {
			if (bShowTotalColumn) {
				prop.setLinkType(PropertyHeading.URL_LINK_TOTALSPEND_DRILLDOWN);
			} else {
				prop.setLinkType(PropertyHeading.URL_LINK_DRILLDOWN);
			}
		}
		prop.setType(PropertyHeading.TYPE_MEASURE);
		if (!"CALCULATION".equalsIgnoreCase(meta.getDataClass())) {
			prop.setSortable(true);
		} else if (0 != meta.getPercentageOfMeasure()) {
			prop.setLinkType(PropertyHeading.URL_LINK_NONE);
		}
	      
		 return prop;
	}
			
	/**
	 * Returns a comma-separated fragment for the page script to rebuild the breadcrumbs of the
	 * listed dimensions. It has the frame row sizes, then 'dimId','row html' for each listed
	 * dimension that has a filter, then the intersection totals row, and last a quoted map of
	 * dimension names to multi-keep tooltips. When no dimension contributed, that map is an empty
	 * string rather than "{}".
	 */
	public String refreshDeltaUpdate(String[] dimensionIds){
		StringBuffer buffer = new StringBuffer();
		try {
			EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",zsession.getUser().getLocale());
			Cube cube = CubeServiceProvider.getCubeService().getCube(zsession.getCubeMeta().getId());							
		    buffer.append(TableViewUtil.generateViewFrameRowSize(zsession)); 
	        ViewerDimension[] allDims = this.getDimensions();
	        StringBuilder javaScriptMap = new StringBuilder("{");
	        String javaScriptStr = "";
	        if(allDims != null){
	            for(ViewerDimension dim : allDims){
	            	String dimId = dim.getId();
	            	boolean includeDimensionInBreadcrumbFilter = false;
	            	// Dimension ids are matched ignoring case, so only dimensions named in
	            	// dimensionIds are re-rendered.
	            	for(String dimensionId : dimensionIds){
	            		if(dimensionId.equalsIgnoreCase(dimId)){
	            			includeDimensionInBreadcrumbFilter = true;
	            			break;
	            		}
	            	}
	            	if(includeDimensionInBreadcrumbFilter){
			            ViewerTreeNode filterNode = getFilterNodes(dimId);
			            if(filterNode != null){
			            	String dimensionFilter = getTableRowForDimensionFilter(dim, filterNode, bundle, true); 		            	
			            	buffer.append(",'").append(dim.getId()).append("'").append(",").append("'").append(dimensionFilter).append("'");
			            	Dimension dimension = cube.getDimension(dim.getId());
			            	ViewerTreeNode[] children = filterNode.getChildren();
			            	String multiKeepString = getMultiKeppHierarchyStr(cube, dimension, children);
			            	javaScriptMap.append("'").append(dimension.getName()).append("'").append(":").append("'").append(multiKeepString).append("'").append(",");
			            }
	            	}
		        }
				// The trailing comma after the last map entry is cut off before the closing brace
				// is added.
				if(javaScriptMap.lastIndexOf(",") != -1) {
					javaScriptStr = javaScriptMap.substring(0, javaScriptMap.lastIndexOf(","));
					javaScriptStr+="}";
				}		        
	        }					
			ViewerTreeNode intersection = getFilteredMeasureTotals();
	        buffer.append(",").append("\"bcIntersectionTotals\",").append("'").append(this.getTableRowForNode("bcIntersectionTotals", intersection, false, "breadCrumbHeadingStyle")).append("'");				
	        buffer.append(",").append("\""); 
	        buffer.append(javaScriptStr).append("\"");		                                      
		}
		catch(Exception rex){
    		EmSystemException emx = new EmSystemException("errkey.breadcrumb.format.exception.10001",rex.getMessage(),rex);
    		logger.error("formatBreadCrumb()", rex.getMessage(), emx);
    		throw emx;
    	}
		return buffer.toString();
	}

	/**
	 * A filter row is the dimension and hierarchy cell from the begin renderer followed by the
	 * measure value cells and optional remove link from the end renderer.
	 */
	private String getTableRowForDimensionFilter(ViewerDimension dim, ViewerTreeNode filterNode, EmResourceBundle bundle, boolean withLinks) throws Exception{
		StringBuilder buffer = new StringBuilder(); 
		buffer.append(renderBeginTableForFilterMemberInBreadcrumb(dim, filterNode, bundle, withLinks));        
        String[] propertyValues = getCummalativeMeasureValuesForFilterTotal(filterNode.getTreeNode(), dim.getId());
        buffer.append(renderEndTableForFilterMemberInBreadcrumb(dim.getId(), propertyValues, filterNode, bundle,withLinks));
        return buffer.toString();
	}
	
	/**
	 * Writes one right-aligned cell per measure value and skips any value that equals the node's
	 * name ignoring case. With links, it adds a "remove filter" link whose argument is the
	 * URL-encoded dimension name followed by "~0". A null values array produces nothing, not even
	 * the row end.
	 */
	private String renderEndTableForFilterMemberInBreadcrumb(String dimName, String[] propertyValues, ViewerTreeNode filterNode, EmResourceBundle bundle, boolean withLinks) throws Exception{
		StringBuilder buffer =  new StringBuilder();
        if(propertyValues != null){
            for(String propertyValue : propertyValues){
                if(!propertyValue.equalsIgnoreCase(filterNode.getName())){
                    buffer.append("<TD ALIGN=\"right\">");
                	buffer.append(propertyValue);
                	buffer.append("</TD>");
                }
            }
            if(withLinks){
	        	final String charSet = WebUtil.getEncoding();
				final String encoding = (null == charSet) ? "UTF-8":charSet;
        		buffer.append("<TD CLASS=\"filter_breadcrumb\" NOWRAP>");
        		buffer.append("&nbsp;&nbsp;<A href=\"javascript:void(0)\"");
        		buffer.append(" onclick=removeFilter(\"");
        		buffer.append(URLEncoder.encode(dimName, encoding));
        		buffer.append("~0\")>");
        		buffer.append(bundle.getValue("ui.remove.filter"));
        		buffer.append("</A>&nbsp;&nbsp;</TD>");
            }
            buffer.append("</TR>");
        }
		return buffer.toString();
	}
	
	/**
	 * Starts a filter row with the HTML-encoded dimension display name. When more than one node is
	 * kept, a localized multiple-keep label follows, wrapped in an anchor with id "tt_" plus the
	 * dimension name so the tooltip can attach. With a single node, the hierarchy path follows,
	 * linked per ancestor when withLinks is set.
	 */
	private String renderBeginTableForFilterMemberInBreadcrumb(ViewerDimension dim, ViewerTreeNode filterNode, EmResourceBundle bundle, boolean withLinks)  throws Exception{
		StringBuilder buffer =  new StringBuilder();
        Dimension dimension = _cube.getDimension(dim.getId());
        String dimName = dim.getId();
        String hierarchy =  EncodeUtil.htmlEncode(dim.getDisplayName());
        ViewerTreeNode[] children = filterNode.getChildren();
        String multikeepKey = bundle.getValue("ui.breadcrumbs.multiplekeep.only");          
        // The filter node's children are the kept members; with one child its own path is shown.
        if(children.length>1){
			StringBuilder multiKeep =new StringBuilder();
			if (withLinks){
        		multiKeep.append("<a id=\"tt_").append(EncodeUtil.htmlEncode(dimension.getName())).append("\" >").append(multikeepKey).append("&nbsp;</a>");
			}else{
                multiKeep.append(multikeepKey);				
			}
            hierarchy = hierarchy + EncodeUtil.htmlEncode(" > ") + multiKeep.toString(); 
        }else{
        	if(withLinks){
        		hierarchy = "<A href=\"#\" onclick=removeFilter(\"" + EncodeUtil.htmlEncode(dimName) + "~0\")>" + hierarchy + "</A>";
                hierarchy  = hierarchy + EncodeUtil.htmlEncode(" > ") + getHierarchyStrWithLink(dimension, children[0].getId());
        	}else{
        		hierarchy = hierarchy + EncodeUtil.htmlEncode(" > ") + EncodeUtil.htmlEncode(CubeServiceProvider.getCubeService().getHierarchyStr(_cube, dimension, children[0].getId()));
        	}
        }
        buffer.append("<TR ID=\"").append(dimName).append("\" BGCOLOR=\"").append(dim.getColorEncoding()).append("\" CLASS=\"breadcrumb_new\">");
        buffer.append("<TD>");
        // hierarchy may contain markup, so it is appended as is
        buffer.append(hierarchy);
        buffer.append("</TD>");		
		return buffer.toString();
	}
	
	/**
	 * Renders the ancestor path of a node, from the cube service's hierarchy. Every element except
	 * the last is a link that calls removeFilter with "dimension~nodeId", moving the filter up to
	 * that ancestor, and the last is plain text. For example, path A > B > C gives links for A and
	 * B and plain C. Node ids of 0 or less give an empty string.
	 */
	private String getHierarchyStrWithLink(Dimension dimension, int nodeId) {
		StringBuilder displayName = new StringBuilder();
		String dimName = dimension.getName();
		if(nodeId > 0){
	        DimensionNode[] hier = CubeServiceProvider.getCubeService().getHierarchy(_cube, dimension, nodeId);
	        for(int i=0; i<hier.length; i++){
	            if (i != hier.length-1) { 
	                displayName.append("<A").append(" HREF =\"#\" onclick=removeFilter(\"")
	                .append(EncodeUtil.htmlEncode(dimName)).append("~").append(hier[i].getId()).append("\")>")
	                .append(EncodeUtil.htmlEncode(hier[i].getName())).append("</A>").append(EncodeUtil.htmlEncode(" > "));
	            }else {
	                displayName.append(EncodeUtil.htmlEncode(hier[i].getName()));
	            }
	        }
		}
        return displayName.toString();
	}
	
	/**
	 * Breadcrumb values for a filter row use on-screen number formatting and are limited to the
	 * dimension's own measures.
	 */
	private String[] getCummalativeMeasureValuesForFilterTotal(TreeNode treeNode, String dimName ) {
        return getCummalativeMeasureValues(treeNode, dimName,false);
	}

	/**
	 * Returns the full breadcrumb fragment. It has the frame row sizes, the measure headings row,
	 * the top totals row, a 'dimId','row html' pair for each filtered dimension, the intersection
	 * row, and a quoted "{...}" map of multi-keep tooltips. Unlike refreshDeltaUpdate it covers
	 * all dimensions, leaves out blank tooltips, and always wraps the map in braces.
	 */
	public String refreshBreadcrumbs() {
		StringBuilder buffer = new StringBuilder();
		StringBuilder javaScriptMap = new StringBuilder();
		String javaScriptStr = "";
		try {
			EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",zsession.getUser().getLocale());
			Cube cube = CubeServiceProvider.getCubeService().getCube(zsession.getCubeMeta().getId());							
		    buffer.append(TableViewUtil.generateViewFrameRowSize(zsession)).append(",");
			buffer.append("\"bcMeasureHeadings\",").append("'").append(getTableRowForTopMeasureHeadings(getCummalativeMeasureHeadings(),"bcMeasureHeadings")).append("',");
			buffer.append("\"bcTotals\",").append("'").append(this.getTableRowForTopMeasureTotals(true, "breadCrumbHeadingStyle", "bcTotals")).append("'");
	        ViewerDimension[] allDims = this.getDimensions();
	        if(allDims != null){
	            for(ViewerDimension dim : allDims){
		            ViewerTreeNode filterNode = getFilterNodes(dim.getId());
		            if(filterNode != null){
		            	String dimensionFilter = getTableRowForDimensionFilter(dim, filterNode, bundle, true); 		            	
		            	buffer.append(",'").append(dim.getId()).append("',").append("'").append(dimensionFilter).append("'");
		            	Dimension dimension = cube.getDimension(dim.getId());
		            	ViewerTreeNode[] children = filterNode.getChildren();
		            	String multiKeepString = getMultiKeppHierarchyStr(cube, dimension, children);
		            	if (StringUtils.isNotBlank(multiKeepString)){
		            		javaScriptMap.append("'").append(dimension.getName()).append("'").append(":").append("'").append(multiKeepString).append("'").append(",");
		            	}
		            }
		        }
				// Only the last comma is dropped; if no dimension had a tooltip, the map becomes
				// "{}".
				if(javaScriptMap.length() >0 ){
					javaScriptStr = javaScriptMap.substring(0, javaScriptMap.lastIndexOf(","));
				}
				javaScriptStr = "{"+javaScriptStr+ "}";		
	        }					
			ViewerTreeNode intersection = getFilteredMeasureTotals();
	        buffer.append(",").append("\"bcIntersectionTotals\",").append("'").append(this.getTableRowForNode("bcIntersectionTotals", intersection, false, "breadCrumbHeadingStyle")).append("'");				
	        buffer.append(",").append("\""); 
	        buffer.append(javaScriptStr).append("\"");		                                      
		}catch(Exception rex){
    		EmSystemException emx = new EmSystemException("errkey.breadcrumb.format.exception.10001",rex.getMessage(),rex);
    		logger.error("formatBreadCrumb()", rex.getMessage(), emx);
    		throw emx;
    	}
		return buffer.toString();
	}

	/**
	 * Builds the multiple-keep tooltip. Kept nodes are grouped by parent name, each group is the
	 * parent name, the " &gt; " separator and the children separated by commas, and groups are
	 * separated by "|". For example, X and Y under P then Z under Q give P &gt; X,Y,|Q &gt; Z,
	 * before encoding. The text is cut to the configured maximum length and "..." is added.
	 */
	private String getMultiKeppHierarchyStr(Cube cube, Dimension dimension, ViewerTreeNode[] children) {
			StringBuilder displayName = new StringBuilder();
			DimensionMeta dimMeta = zsession.getCubeMeta().getDimensionByName(dimension.getName());
			MetadataNameResolver nameResolver  = CustomLocalizationFactory.getInstance(zsession.getUser().getLocale());
			int tooltipMaxSize = ExpenseMapAppProperties.getBreadcrumbsMultiplekeepOnlyTooltipMaxsize();
			String parentName = "";
			for(int i=0; i<children.length; i++){				
				    DimensionNode node = CubeServiceProvider.getCubeService().getNode(cube, dimension, children[i].getId());
				    int parentNodeId = node.getParentId();
				    DimensionNode parentNode = CubeServiceProvider.getCubeService().getNode(cube, dimension, parentNodeId);
				    // Grouping compares each node's parent with the previous one only, so children
				    // of one parent that are not next to each other start a second group with the
				    // same parent name.
				    if(!parentName.equalsIgnoreCase(parentNode.getName())){
				    	parentName = parentNode.getName();
                        if(displayName.length()>0){
                            displayName.append("|");
				    	}
				    	// The dimension root (id 0) is shown by the dimension's localized display
				    	// name rather than the root node's name.
				    	if(parentNode.getId() == 0){
				    		displayName.append(EncodeUtil.htmlEncode(nameResolver.getDimensionDisplayName(dimMeta))).append(EncodeUtil.htmlEncode(" &gt; "));
				    	}else{
				    			displayName.append(EncodeUtil.htmlEncode(parentName)).append(EncodeUtil.htmlEncode(" &gt; "));
				    	 }
                      }
				
				displayName.append(EncodeUtil.htmlEncode(children[i].getName()));
				if (i != children.length-1) {
					displayName.append(EncodeUtil.htmlEncode(","));
				}
				// The length check runs after each child, so the result is at most the maximum
				// length plus the three dots.
				if(displayName.length()>tooltipMaxSize){
					return displayName.substring(0, tooltipMaxSize)+"...";
				}
			}
			return displayName.toString();
		}

	/**
	 * Renders a totals row: the row start (which may rename the node for session filters), the
	 * name cell and on-screen measure values, and with links the remove-all link.
	 */
	public String getTableRowForNode(String rowId, ViewerTreeNode treeNode, boolean withLinks, String styleClass){
		StringBuilder buffer = new StringBuilder();
		EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",zsession.getUser().getLocale());
		buffer.append(this.renderBeginTableRowForNode(rowId, treeNode, withLinks, styleClass, zsession,bundle));
		buffer.append(this.printNodeAttributes(treeNode, styleClass, zsession,withLinks));
		buffer.append(renderEndTableRowForNode(withLinks, bundle));
		return buffer.toString();
	}
	
	/**
	 * Same row as getTableRowForNode, but the values use the export number format.
	 */
	public String getTableRowForNodeForExport(String rowId, ViewerTreeNode treeNode, boolean withLinks, String styleClass){
		StringBuilder buffer = new StringBuilder();
		EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",zsession.getUser().getLocale());
		buffer.append(this.renderBeginTableRowForNode(rowId, treeNode, withLinks, styleClass, zsession,bundle));
		buffer.append(this.printNodeAttributesForExport(treeNode, styleClass, zsession,withLinks));
		buffer.append(renderEndTableRowForNode(withLinks, bundle));
		return buffer.toString();
	}

	/**
	 * With links, adds a "remove all filters" link to the action that deletes every constraint,
	 * with a localized tooltip.
	 */
	private String renderEndTableRowForNode(boolean withLinks, EmResourceBundle bundle) {
		StringBuilder buffer = new StringBuilder();
        if(withLinks){
            String altTag = bundle.getValue("alt.click.to.remove.all.filters");
            buffer.append("<TD CLASS=\"filter_breadcrumb\" NOWRAP>").append("&nbsp;&nbsp;");
            buffer.append("<A title=\"").append(altTag).append("\"").append(" HREF=\"/expensemap/getDimensionalView.do?theAction=deleteAllConstraints\">");
            buffer.append(bundle.getValue("ui.remove.all.filters"));
            buffer.append("</A></TD>");
            buffer.append("</TD>");
        }
		return buffer.toString();
	}

	/**
	 * The withLinks flag of the caller arrives here as isFilter and picks the session-filter icon
	 * branch in the begin renderer; values are taken across all measures with no dimension
	 * restriction.
	 */
	private String printNodeAttributes(ViewerTreeNode node, String styleClass, ZSession zs, boolean isFilter) {
		StringBuilder buf = new StringBuilder();
		buf.append(this.renderBeginPrintNodeAttributes(node.getName(), styleClass, zs, isFilter));
		String[] propertyValues = getCummalativeMeasureValues(node.getTreeNode(),null,false);
		buf.append(this.renderEndPrintNodeAttributes(node, propertyValues));		
		return buf.toString();
	}

	/**
	 * One right-aligned cell per value, skipping values equal to the node name; values in the
	 * "Intersection:" row are shown in bold.
	 */
	private String renderEndPrintNodeAttributes(ViewerTreeNode node, String[] propertyValues) {
		StringBuilder buf = new StringBuilder();
		if (propertyValues != null) {
		    for (String propertyValue : propertyValues) {
                if (!propertyValue.equalsIgnoreCase(node.getName())) {
                    buf.append("<TD ALIGN=\"right\">").append("&nbsp;&nbsp;");
                    if (node.getName().equalsIgnoreCase("Intersection:")) {
                        buf.append("<B>").append(EncodeUtil.htmlEncode(propertyValue)).append("</B>");
                    }else{
                        buf.append(EncodeUtil.htmlEncode(propertyValue));
                    }
                    buf.append("</TD>");
                }
		    }
		}
		return buf.toString();
	}

	/**
	 * Renders the name cell in one of three ways. The "Intersection:" row gets a bold
	 * right-aligned label. A filter row with a session filter gets a help icon whose ALT text is
	 * the node name with its line breaks kept. Any other row gets a styled cell with the "&#10;"
	 * markers removed from the name.
	 */
	private String renderBeginPrintNodeAttributes(String nodeName, String styleClass, ZSession zs, boolean isFilter) {
		StringBuilder buf = new StringBuilder();
		 if("Intersection:".equalsIgnoreCase(nodeName)){
			 buf.append("<TD ALIGN=\"right\">");
	         buf.append("&nbsp;&nbsp;&nbsp;&nbsp;").append("<B>").append(EncodeUtil.htmlEncode(nodeName)).append("</B>");
	     }else if(isSessionFilter(zs.getCubeMeta(),zs.getUser()) && isFilter){ 
            buf.append("&nbsp;&nbsp;");
			buf.append("<IMG SRC=\"/expensemap/jsp/images/happy_help_icon.gif\" BORDER=\"0\" ");
			buf.append("ALT=\"").append(encodeMultilineAttribute(nodeName)).append("\">");
			buf.append("</IMG>");
		}else {
			buf.append("<TD CLASS=" +styleClass+">");
	        buf.append(EncodeUtil.htmlEncode(nodeName.replaceAll("&#10;","")));
		}
		buf.append("</TD>");
		return buf.toString();
	}


	/**
	 * HTML-encodes each line of a multi-line value but leaves the "&#10;" separators untouched, so
	 * they still act as line breaks in a tooltip. The -1 limit keeps empty trailing lines, and
	 * null gives an empty string.
	 */
	private static String encodeMultilineAttribute(String value) {
		if (value == null) {
			return "";
		}
		String[] lines = value.split("&#10;", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				sb.append("&#10;");
			}
			sb.append(EncodeUtil.htmlEncode(lines[i]));
		}
		return sb.toString();
	}

	/**
	 * A session filter exists when the user's cube preferences return a non-null session filter;
	 * the lookup runs again on each call.
	 */
	private boolean isSessionFilter(CubeMeta cubeMeta, ACUser user){	
		Filter sf = ApplicationContextLocator.getBean("userPreferencesManager",UserPreferencesService.class).
				  getCubePreferences(user, cubeMeta).getSessionFilter();
		return sf !=null;
	}
	
	
	/**
	 * Writes the whole breadcrumb table to pout. It writes the table start and headings, the top
	 * totals with optional links, one row for each filtered dimension, then the intersection row
	 * and the table end. Any failure is rethrown as EmSystemException with the breadcrumb format
	 * key.
	 */
	public void formatBreadCrumb(PrintWriter pout, boolean withLinks) throws CubeException{
		
		try {
			EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",zsession.getUser().getLocale());
			renderTopMeasureHeadings(pout);
			
		    try {
		    	renderTopMeasureTotals(pout, withLinks, "breadCrumbHeadingStyle");
			} catch (Exception ex) {
	    		if (ex instanceof EmSystemException) {
	    			throw (EmSystemException)ex;
	    		}
    			logger.error("formatBreadCrumb()", ex.getMessage(), ex);
	    		throw new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
			}

	        ViewerDimension[] allDims = this.getDimensions();
	        if(allDims != null){
	            for(ViewerDimension dim : allDims){
		            ViewerTreeNode filterNode = getFilterNodes(dim.getId());
		            if(filterNode != null){
		            	pout.println(getTableRowForDimensionFilter(dim, filterNode, bundle , withLinks));
		            }
		        }
	        }
			ViewerTreeNode intersection = getFilteredMeasureTotals();
	        pout.print(this.getTableRowForNode("bcIntersectionTotals", intersection, false, "breadCrumbHeadingStyle"));
	        pout.print("</TABLE>");
		}
		catch(Exception rex){
    		EmSystemException emx = new EmSystemException("errkey.breadcrumb.format.exception.10001",rex.getMessage(),rex);
    		logger.error("formatBreadCrumb()", rex.getMessage(), rex);
    		throw emx;
    	}
	}

	/**
	 * Writes the breadcrumb table for a dashboard panel export with only the given measures as
	 * columns, using export number formatting and no remove links on the filter rows.
	 */
	public void formatBreadCrumbForDashboardPanelExport(PrintWriter pout, boolean withLinks, List<MeasureMeta>measuresToDisplay) throws CubeException{
		
		try {
			EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",zsession.getUser().getLocale());
			Cube cube = CubeServiceProvider.getCubeService().getCube(zsession.getCubeMeta().getId());
			getTableRowForTopMeasureHeadingsDBPanel(bundle,zsession.getUser().getLocale(),pout,"bcMeasureHeadings",measuresToDisplay);
			
		    try {
		    	pout.print(this.getTableRowForNodeForDBPanelExport("bcTotals", this.getTopMeasureTotals(), withLinks, "breadCrumbHeadingStyle",measuresToDisplay));
			} catch (Exception ex) {
	    		if (ex instanceof EmSystemException) {
	    			throw (EmSystemException)ex;
	    		}
    			logger.error("formatBreadCrumb()", ex.getMessage(), ex);
	    		throw new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
			}

	        ViewerDimension[] allDims = this.getDimensions();
	        if(allDims != null){
	            for(ViewerDimension dim : allDims){
		            ViewerTreeNode filterNode = getFilterNodes(dim.getId());
		            if(filterNode != null){
		            	pout.println(getTableRowForDimensionFilterForDBPanelExport(cube,dim,filterNode, bundle,measuresToDisplay));
		            }
		        }
	        }
	        pout.print(this.getTableRowForNodeForDBPanelExport("bcIntersectionTotals", this.getFilteredMeasureTotals(), false, "breadCrumbHeadingStyle",measuresToDisplay));
	        pout.print("</TABLE>");
		}
		catch(Exception rex){
    		EmSystemException emx = new EmSystemException("errkey.breadcrumb.format.exception.10001",rex.getMessage(),rex);
    		logger.error("formatBreadCrumb()", rex.getMessage(), emx);
    		throw emx;
    	}
	}
	
	/**
	 * Writes the table start and the headings row for the chosen measures, with a resolver for the
	 * given locale rather than the cached one.
	 */
	private void getTableRowForTopMeasureHeadingsDBPanel(EmResourceBundle bundle, Locale locale, PrintWriter pout,String rowId, List<MeasureMeta> measuresToDisplay) {
		StringBuilder buffer = new StringBuilder();
		pout.print("<TABLE ID=\"breadCrumbTable\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">");
		buffer.append("<TR ID=\"").append(rowId).append("\">").append("<TD><SPAN CLASS=\"breadcrumb_new\">&nbsp;&nbsp;").append(bundle.getValue("ui.filters")).append("</SPAN></TD>");
		MetadataNameResolver nameResolver  = CustomLocalizationFactory.getInstance(locale);
		for (MeasureMeta meta:measuresToDisplay){
		  buffer.append("<TD ALIGN=\"right\"><SPAN CLASS=\"breadcrumb_new\"  NOWRAP>").append("&nbsp;&nbsp;").
		  append(EncodeUtil.htmlEncode(nameResolver.getMeasureDisplayName(meta))).append("</SPAN></TD>");
		}
		
		buffer.append("</TR>");
		pout.print(buffer);
	}
	
	/**
	 * Builds a totals row for the panel export: the name cell, bold for "Intersection:", then the
	 * values of the chosen measures.
	 */
	private String getTableRowForNodeForDBPanelExport(String rowId, ViewerTreeNode treeNode, boolean withLinks, String styleClass, List<MeasureMeta>measuresToDisplay){
		StringBuilder buffer = new StringBuilder();
		buffer.append("<TR ID=\"").append(rowId).append("\" CLASS=\"breadcrumb_new\" >");
		
		if (treeNode.getName().equalsIgnoreCase("Intersection:")){
	         buffer.append("<TD ALIGN=\"right\">");
	         buffer.append("&nbsp;&nbsp;&nbsp;&nbsp;").append("<B>").append(EncodeUtil.htmlEncode(treeNode.getName())).append("</B>");
	    } else{
			buffer.append("<TD CLASS=" +styleClass+">");
	        buffer.append(EncodeUtil.htmlEncode(treeNode.getName().replaceAll("&#10;","")));
	    }
	    buffer.append("</TD>");    

	    String[] propertyValues = getCummalativeMeasureValuesForDBPanelExport(this._cube, treeNode.getTreeNode(),measuresToDisplay);
	    buffer.append(this.renderEndPrintNodeAttributes(treeNode, propertyValues));
		return buffer.toString();
	}
	
	/**
	 * Returns one formatted value per chosen measure, in list order. Base measures are read from
	 * the node. Calculated measures are evaluated after being added to the node and given the
	 * session's filter and top-of-cube totals. Percentage-of-drillpoint measures and calculations
	 * that return null stay empty, and a formula that fails to parse shows the localized error
	 * text.
	 */
	private String[] getCummalativeMeasureValuesForDBPanelExport(Cube cube, TreeNode treeNode,List<MeasureMeta>measuresToDisplay) {
		String[] propVals = null;
		try
		{
			propVals =new String[measuresToDisplay.size()];
			for(int i=0;i<measuresToDisplay.size();i++){
				MeasureMeta meta = measuresToDisplay.get(i);
				MeasureInfo info = CubeUtil.genMeasureInfo(meta, zsession.getVirtualCurrencySymbol());
				String val = "";
				if (!info.isCalculatedMeasure())
				{
					Measure measure = cube.getMeasure(meta.getName());
                    Number number = treeNode.getMeasureValue(measure);
                    // A base measure with no value on the node is not checked for null here.
                    val = FormatUtil.formatMeasureValueForExcelExportBreadCrumb(info, number.doubleValue(), zsession.getUser().getExportNumberFormat());
				}
				else
				{
					if (info.getIvPercentageOfMeasure() != MeasureMeta.PERCENTAGE_OF_DRILLPOINT)
					{
						try
						{
							treeNode.addMeasureValueToTreeNodeIfRequired(info, zsession.getCubeMeta().getCalculatedMeasures());
							setFilterTotalInMeasureInfo(info,zsession);
							setTopCubeTotalInMeasureInfo(info,zsession);
							Number number = info.evaluate(treeNode.getMeasures());
							if (number != null){
								val = FormatUtil.formatMeasureValueForExcelExportBreadCrumb(info, number.doubleValue(), zsession.getUser().getExportNumberFormat());
							}
						}
						catch (ParserException e)
						{
							logger.debug("getCummalativeMeasureValues", e.getMessage(), e);
							val = Il8nErrorUtil.getLocalizedMessage("errkey.formula.parsing.error.10001", zsession.getUser().getLocale());
						}
					}
				}
				propVals[i] = val;
			}
		}
		catch (Exception ex)
		{
			if (ex instanceof EmSystemException) {
    			throw (EmSystemException)ex;
    		}
			EmSystemException emx = new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
			logger.error("getCummalativeMeasureValues()", ex.getMessage(), emx);
			throw emx;
		}
		return propVals;
	}
	
	/**
	 * Null-tolerant helper for a single MeasureInfo; it reads the totals from the given session
	 * rather than the field.
	 */
	private static void setFilterTotalInMeasureInfo(MeasureInfo measureInfo,ZSession zsession){
		if(measureInfo != null) {
			measureInfo.setFilterTotal(zsession.getFilterTotals());
		}
	}

	/**
	 * Null-tolerant helper that copies the session's top-of-cube totals into one MeasureInfo.
	 */
	private static void setTopCubeTotalInMeasureInfo(MeasureInfo measureInfo,ZSession zsession){
		if(measureInfo != null) {
			measureInfo.setTopOfCubeTotal(zsession.getTopOfCubeTotals());
		}
	}
	
	/**
	 * Builds a dashboard-export filter row: the dimension name with either the multiple-keep label
	 * or the plain hierarchy path of the single kept node, the chosen measure values, and no
	 * remove link.
	 */
	private String getTableRowForDimensionFilterForDBPanelExport(Cube cube,ViewerDimension dim, ViewerTreeNode filterNode, EmResourceBundle bundle, List<MeasureMeta>measuresToDisplay) throws Exception{
		StringBuilder buffer =  new StringBuilder();
        Dimension dimension = cube.getDimension(dim.getId());
        String dimName = dim.getId();
        String hierarchy =  EncodeUtil.htmlEncode(dim.getDisplayName());
        ViewerTreeNode[] children = filterNode.getChildren();
        String multikeepKey = bundle.getValue("ui.breadcrumbs.multiplekeep.only");	
		StringBuilder multiKeep =new StringBuilder();
        multiKeep.append(multikeepKey);				
        if(children.length>1){
            hierarchy = hierarchy + EncodeUtil.htmlEncode(" > ") + multiKeep.toString(); 
        }else{
        	hierarchy = hierarchy + EncodeUtil.htmlEncode(" > ") + EncodeUtil.htmlEncode(CubeServiceProvider.getCubeService().getHierarchyStr(cube, dimension, children[0].getId()));
        }
        buffer.append("<TR ID=\"").append(dimName).append("\" BGCOLOR=\"").append(dim.getColorEncoding()).append("\" CLASS=\"breadcrumb_new\">");
        buffer.append("<TD>");
        buffer.append(hierarchy);
        buffer.append("</TD>");     
        String[] propertyValues = getCummalativeMeasureValuesForDBPanelExport(cube,filterNode.getTreeNode(),measuresToDisplay);
        buffer.append(renderEndTableForFilterMemberInBreadcrumb(dim.getId(), propertyValues, filterNode, bundle,false));
        return buffer.toString();
	}

	/**
	 * Writes the breadcrumb table for export with no links. Values use the export number format,
	 * and each filter row is limited to its dimension's measures.
	 */
	public void formatBreadCrumbForExport(PrintWriter pout) throws CubeException{
		
		try {
			EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",zsession.getUser().getLocale());
			renderTopMeasureHeadings(pout);
			
		    try {
		    	pout.print(this.getTableRowForNodeForExport("bcTotals", this.getTopMeasureTotals(), false, "breadCrumbHeadingStyle"));
			} catch (Exception ex) {
	    		if (ex instanceof EmSystemException) {
	    			throw (EmSystemException)ex;
	    		}
    			logger.error("formatBreadCrumb()", ex.getMessage(), ex);
	    		throw new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
			}

	        ViewerDimension[] allDims = this.getDimensions();
	        if(allDims != null){
	            for(ViewerDimension dim : allDims){
		            ViewerTreeNode filterNode = getFilterNodes(dim.getId());
		            if(filterNode != null){
		            	pout.println(getTableRowForDimensionFilterForExport(dim, filterNode, bundle));
		            }
		        }
	        }
	        pout.print(this.getTableRowForNodeForExport("bcIntersectionTotals", getFilteredMeasureTotals(), false, "breadCrumbHeadingStyle"));
	        pout.print("</TABLE>");
		}
		catch(Exception rex){
    		EmSystemException emx = new EmSystemException("errkey.breadcrumb.format.exception.10001",rex.getMessage(),rex);
    		logger.error("formatBreadCrumb()", rex.getMessage(), emx);
    		throw emx;
    	}
	}

	//Note: This is written specially for export. It is pretty much same as getTableRowForDimensionFilter
	private String getTableRowForDimensionFilterForExport(ViewerDimension dim, ViewerTreeNode filterNode, EmResourceBundle bundle) throws Exception {
		// Shares the begin and end renderers with the on-screen row, differing only in that the
		// values are formatted for export and links are turned off.
		StringBuilder buffer = new StringBuilder(); 
		buffer.append(renderBeginTableForFilterMemberInBreadcrumb(dim, filterNode, bundle, false));
		String[] propertyValues = getCummalativeMeasureValuesForFilterTotalForExport(filterNode.getTreeNode(), dim.getId());
                buffer.append(renderEndTableForFilterMemberInBreadcrumb(dim.getId(), propertyValues, filterNode, bundle, false));
                return buffer.toString();
	}

	/**
	 * Export-formatted breadcrumb values limited to the measures of the named dimension.
	 */
	public String[] getCummalativeMeasureValuesForFilterTotalForExport(TreeNode treeNode, String dimName) {
		return getCummalativeMeasureValues(treeNode, dimName,true);
	}
	
	/**
	 * Export-formatted breadcrumb values over all visible measures, with no dimension restriction.
	 */
	public String[] getCummalativeMeasureValuesForExport(TreeNode treeNode) {
		return getCummalativeMeasureValues(treeNode, null, true);
	}

	/**
	 * The top totals row is the cube total under the leaf constraint without the dimension
	 * filters, rendered with the given style and row id.
	 */
	private String getTableRowForTopMeasureTotals(boolean isFilter, String styleClass, String rowId) throws Exception {
		StringBuilder buffer =  new StringBuilder();
		ViewerTreeNode topTotal = getTopMeasureTotals();
        buffer.append(getTableRowForNode(rowId, topTotal, isFilter, styleClass));
		return buffer.toString();
	}

	/**
	 * Adds a unit to a measure heading, matching the preference by measure name.
	 * Percentage-of-total and percentage-of-drillpoint measures get " ( % )". Measures with a
	 * currency get the symbol FormatUtil maps the code to, or the code itself when there is no
	 * mapping. For example, "Spend" with code "USD" and no mapping gives "Spend ( USD )". Without
	 * a match or a currency, the name is returned unchanged.
	 */
	public String formatMeasureColumnHeading(DimensionMeta dimMeta,PropertyHeading measure) throws Exception{
		
		MeasureInfo[] measurePrefs =PreferenceUtil.getAllMeasureInfoPreferences(zsession.getUser(), dimMeta,true,false,false,zsession.getVirtualCurrencySymbol());
		String strMeasureDisplayName =measure.getName();
		if(measurePrefs != null){
	     for(MeasureInfo measurePref : measurePrefs){
			  if(measurePref.getName().equalsIgnoreCase(measure.getId())){		    		  
			     if((measurePref.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_TOTAL || measurePref.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DRILLPOINT)){    	
			    	 strMeasureDisplayName = strMeasureDisplayName + " ( % )";
			    	 return strMeasureDisplayName;
			     }
		    	// A missing currency may arrive as null, the literal text "null" or an empty
		    	// string, and all three mean no currency.
		    	if(measurePref.getCurrencySymbol()==null || "null".equals(measurePref.getCurrencySymbol()) || measurePref.getCurrencySymbol().length()==0){    	
				      return strMeasureDisplayName;
			    }
			    String strSymbol = measurePref.getCurrencySymbol();
			    String abbrv = strSymbol;
			    strSymbol = FormatUtil.getCurrencySymbol(abbrv);
			    if(strSymbol == null)
			    strSymbol = abbrv;     			   
				strMeasureDisplayName = strMeasureDisplayName + " ( "+ strSymbol +" )";
				return strMeasureDisplayName;
			  }
		 }	    
		}
				    		   
		return strMeasureDisplayName;
	}
	
	/**
	 * Opens the breadcrumb table and writes the headings row; the caller has to write the
	 * remaining rows and close the table.
	 */
	public void renderTopMeasureHeadings(PrintWriter pout){
		pout.print("<TABLE ID=\"breadCrumbTable\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">");
		pout.print(getTableRowForTopMeasureHeadings(getCummalativeMeasureHeadings(), "bcMeasureHeadings"));
	}
	
	/**
	 * Starts a row and, when the user has a session filter, changes the node's name as a side
	 * effect. With links, the original name is written and the node is renamed to the
	 * session-filter summary. Without links, every row except the intersection gets the summary
	 * appended to its name. Without a session filter only the row tag is written.
	 */
	private String renderBeginTableRowForNode(String rowId, ViewerTreeNode treeNode, boolean withLinks, String styleClass, ZSession zs, EmResourceBundle bundle) {
		StringBuilder buffer = new StringBuilder();
		if(isSessionFilter(zs.getCubeMeta(),zs.getUser())){//For Session Filter
			buffer.append("<TR ID=\"").append(rowId).append("\" CLASS=\"breadcrumb_new\" >");			
			if(withLinks){//Session Filter + Trans + Same Span Level
				buffer.append("<TD CLASS=" +styleClass+">");
				buffer.append(EncodeUtil.htmlEncode(treeNode.getTreeNode().getName()));
			    treeNode.getTreeNode().setName(getTreeNodeName(treeNode,zs));
			}else{//Session Filter + Dimension View + Diff Span Level
				if (treeNode.getName().equalsIgnoreCase("Intersection:")==false){							
					StringBuilder buf = new StringBuilder();
					buf.append(treeNode.getTreeNode().getName());
					buf.append("&nbsp;&nbsp;&nbsp;");
					buf.append(this.getTreeNodeName(treeNode,zs));
					treeNode.getTreeNode().setName(buf.toString());
				}
			}
		}else{//For No Session Filter
			buffer.append("<TR ID=\"").append(rowId).append("\" CLASS=\"breadcrumb_new\" >");						
		}
		return buffer.toString();		
	}
					
	/**
	 * When dimension roots are set, returns the session-filter summary and also stores it as the
	 * node's name; otherwise returns an empty string and leaves the name alone.
	 */
	private String getTreeNodeName(ViewerTreeNode treeNode,ZSession zs) {
				
		StringBuilder buf = new StringBuilder();
		boolean areDimRootsSet  = BreadCrumbUtil.areDimRootsSet(zs);
		if(areDimRootsSet == true){
			buf.append(buildDimensionRootCrumb(zs.getUser(),zs.getCubeMeta()));		
			treeNode.getTreeNode().setName(buf.toString());					
		}					
		return buf.toString();
	}
	
	/**
	 * Returns the session-filter summary from the user's cube preferences, or an empty string when
	 * there is no session filter.
	 */
	public String buildDimensionRootCrumb(ACUser user, CubeMeta cube){
		Filter sf = ApplicationContextLocator.getBean("userPreferencesManager",UserPreferencesService.class).
		getCubePreferences(user, cube).getSessionFilter();				
		String dimRootsCrumb = "";
		if(sf!=null){
			dimRootsCrumb = buildSessionFilterString(getSessionFilterMap(sf));
			
		}		
		return dimRootsCrumb;
	}
	
	/**
	 * Joins the map into one line per dimension, in the form "Dimension:memberA,memberB", with
	 * lines separated by "&#10;". For example, Vendor with A and B and Region with East gives
	 * Vendor:A,B&#10;Region:East, in the map's and sets' order. Removing the trailing comma relies
	 * on every set being non-empty, which getSessionFilterMap ensures.
	 */
	private String buildSessionFilterString(Map<String, Set<String>> sessionFilterMap) {

		StringBuilder sessionFiltersSb = new StringBuilder();
		Iterator<Map.Entry<String, Set<String>>> itr = sessionFilterMap.entrySet().iterator();		
		while(itr.hasNext()){
            Map.Entry<String, Set<String>> mapEntry = itr.next();
            String dimName = mapEntry.getKey();
            Set<String> nodeSet = mapEntry.getValue();

            if(sessionFiltersSb.length()>0)
                sessionFiltersSb.append("&#10;");

            sessionFiltersSb.append(dimName);
            sessionFiltersSb.append(":");

            for(String node:nodeSet){
                sessionFiltersSb.append(node);
                sessionFiltersSb.append(",");
            }
            sessionFiltersSb.deleteCharAt(sessionFiltersSb.length()-1);
        }
	return sessionFiltersSb.toString();
	}
	
	/**
	 * Groups the session filter's member names by dimension display name; each set is created with
	 * its first member, so none is empty, and duplicate names collapse.
	 */
	private Map<String, Set<String>> getSessionFilterMap(Filter sf) {
		Map<String, Set<String>> sessionFilters = new HashMap<String, Set<String>>();
		for(FilterMember fm : sf.getFilterMembers()){                         
            String thisDim = fm.getDimensionMeta().getDisplayName();
            Set<String> nodeSet = null;
            nodeSet = sessionFilters.get(thisDim);
            if(null != nodeSet){
                nodeSet.add(fm.getMemberName());
                sessionFilters.put(thisDim,nodeSet);
            }else{
                nodeSet=new HashSet<String>();
                nodeSet.add(fm.getMemberName());
                sessionFilters.put(thisDim,nodeSet);
            }
		}
		return sessionFilters;
	}

	/**
	 * Export variant of printNodeAttributes: same name cell, values in the export number format.
	 */
	private String printNodeAttributesForExport(ViewerTreeNode node, String styleClass, ZSession zs, boolean isFilter) {
		StringBuilder buf = new StringBuilder();
		buf.append(this.renderBeginPrintNodeAttributes(node.getName(), styleClass, zs, isFilter));
		String[] propertyValues = getCummalativeMeasureValuesForExport(node.getTreeNode());
		buf.append(this.renderEndPrintNodeAttributes(node, propertyValues));
		return buf.toString();
	}

	/**
	 * Renders the headings row: a localized "filters" label cell followed by one HTML-encoded
	 * right-aligned cell per heading.
	 */
	private String getTableRowForTopMeasureHeadings(List<String> headings, String rowId) {
		StringBuilder buffer = new StringBuilder();
		EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",zsession.getUser().getLocale());
		buffer.append("<TR ID=\"").append(rowId).append("\">").append("<TD><SPAN CLASS=\"breadcrumb_new\">&nbsp;&nbsp;").append(bundle.getValue("ui.filters")).append("</SPAN></TD>");
		for (String heading : headings){
			buffer.append("<TD ALIGN=\"right\"><SPAN CLASS=\"breadcrumb_new\"  NOWRAP>").append("&nbsp;&nbsp;").
			append(EncodeUtil.htmlEncode(heading)).append("</SPAN></TD>");
		}
		buffer.append("</TR>");
		return buffer.toString();
	}
	
	
	/**
	 * Writes the top totals row with id "bcTotals"; isFilter decides whether the remove-all link
	 * is added.
	 */
	public void renderTopMeasureTotals(PrintWriter pout,boolean isFilter, String styleClass) throws Exception{
		pout.print(this.getTableRowForTopMeasureTotals(isFilter, styleClass,"bcTotals"));
	}
	
	/**
	 * Computes one formatted cell value per breadcrumb-visible measure, matching the columns of
	 * getCummalativeMeasureHeadings. A measure the named dimension does not own yields an empty
	 * cell. Calculated measures are evaluated against the node with filter and top totals set,
	 * nested calculations show the localized n/a text, and drillpoint percentages add no cell.
	 * Hybrid measures show n/a. For example, a base measure of 1234.5 is passed to FormatUtil with
	 * the user's number format.
	 */
	private String[] getCummalativeMeasureValues(TreeNode treeNode, String dimName,boolean isExport) {
		try
		{
            DimensionMeta dimMeta = null;
            if(dimName != null){
            	TableView tv= zsession.getContextView().getTableView(dimName);
            	if(tv != null) {
            		dimMeta = tv.getDimension();
            	}
            }else {
            	// With no dimension name, the first table view supplies the cube meta and every
            	// measure counts as owned.
            	dimMeta  = zsession.getContextView().getTableViews().get(0).getDimension();
            }
			CubeMeta cubeMeta = dimMeta.getCubeMeta();
			EMMeasurePreferences[] measurePrefs = PreferenceUtil.getAllVisibleMeasures(cubeMeta.getDimensionMetas(),zsession.getUser());
			List<String> propValues = new ArrayList<String>();
			for(int i=0;i<measurePrefs.length;i++){
				MeasureMeta meta = measurePrefs[i].getMeasureMeta();
				MeasureInfo info = CubeUtil.genMeasureInfo(meta, zsession.getVirtualCurrencySymbol());
				String val = "";
                boolean isMeasureVisibleForDimension =true;
                boolean isMeasureVisibleForBreadCrumb = true;
				if(dimName !=null && !dimMeta.getMeasureMetas().contains(meta)){
                    isMeasureVisibleForDimension = false;
				}

				if(!measurePrefs[i].isVisibleBreadCrumb()){
                    isMeasureVisibleForBreadCrumb = false;
				}

				if (info.isCalculatedMeasure() && !info.getMeasure().isHybridMeasure())
				{
					if (info.getIvPercentageOfMeasure() != MeasureMeta.PERCENTAGE_OF_DRILLPOINT)
					{
						try
						{
							if(isMeasureVisibleForBreadCrumb && isMeasureVisibleForDimension){
							if (info != null){
								info.setFilterTotal(this.zsession.getFilterTotals());
                    	     }
	                         if (info != null){
		                        info.setTopOfCubeTotal(this.zsession.getTopOfCubeTotals());
	                         }
	                         	
	                         // Calculations built on other calculations are not evaluated here;
	                         // they show the localized n/a text.
	                         if(info.getMeasure().isCalInCalMeasure()){
									EmResourceBundle resourceBundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",zsession.getUser().getLocale());
									val = resourceBundle.getValue("ui.lable.na");
									propValues.add(val);
	                         }else{
							Number number = info.evaluate(treeNode.getMeasures());
								// A null evaluation result adds no cell, so the row then has one
								// value fewer than its headings.
								if (number != null) {
										if (isExport) {
											val = FormatUtil.formatMeasureValueForExcelExportBreadCrumb(info, number.doubleValue(), zsession.getUser().getExportNumberFormat());
	                         } else {
											val = FormatUtil.formatMeasure(info, number.doubleValue(),zsession.getUser().getNumberFormat());
	                         }
									propValues.add(val);
							}
	                         }								
                     }else if(isMeasureVisibleForBreadCrumb && !isMeasureVisibleForDimension){
                    	 propValues.add("");
                      }
						}
						catch (ParserException e)
						{
							logger.debug("getCummalativeMeasureValues", e.getMessage(), e);
							val = Il8nErrorUtil.getLocalizedMessage("errkey.formula.parsing.error.10001", zsession.getUser().getLocale());
							propValues.add(val);
						}
					}
				}
				else{
					Measure measure = _cube.getMeasure(meta.getName());
                    Number number = 0;
                    // Hybrid measures are not read from the node; they show the localized n/a text
                    // on screen and in export.
                    if(info.getMeasure().isHybridMeasure()){
						number = 0;
					}else{
						number = treeNode.getMeasureValue(measure);
					}
                    if(isMeasureVisibleForBreadCrumb && isMeasureVisibleForDimension){
                        if(isExport){	                            
                        	if(info.getMeasure().isHybridMeasure()){
    							EmResourceBundle resourceBundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",zsession.getUser().getLocale());
    							val = resourceBundle.getValue("ui.lable.na");
    						}else{
    							val = FormatUtil.formatMeasureValueForExcelExportBreadCrumb(info, number.doubleValue(), zsession.getUser().getExportNumberFormat());
    						}
    						
	                    } else if (info.getMeasure().isHybridMeasure()) {
							EmResourceBundle resourceBundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",zsession.getUser().getLocale());
							val = resourceBundle.getValue("ui.lable.na");
						} else {
							val = FormatUtil.formatMeasure(info, number.doubleValue(), zsession.getUser().getNumberFormat());
						}
                        propValues.add(val);
                    }else if(isMeasureVisibleForBreadCrumb && !isMeasureVisibleForDimension){
                        propValues.add("");
                    }
				}

			}
			return propValues.toArray(new String [propValues.size() ]);
		}
		catch (Exception ex)
		{
			if (ex instanceof EmSystemException) {
    			throw (EmSystemException)ex;
    		}
			EmSystemException emx = new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
			logger.error("getCummalativeMeasureValues()", ex.getMessage(), emx);
			throw emx;
		}
	}
	
	/**
	 * A node counts as large when the cube service says so for its configured threshold; ids below
	 * 1, including the root, never count as large.
	 */
	public boolean isLargeNode(String dimensionName, int nodeId){
		if(nodeId < 1){
			return false;
		}
		Dimension dimension = _cube.getDimension(dimensionName);
		ICubeService service = CubeServiceProvider.getCubeService();
		int largeNodeThreshold = service.getLargeNodeThreshold();
		return service.isLargeNode(dimension,nodeId,largeNodeThreshold) ;
	}

	public String getBookmarkId() {
		return this.bookmarkId;
	}
	
	/**
	 * Builds the full-depth rollup of a dimension for the XML export. It starts at the root and
	 * begins at the view's row offset plus one, expands every level, and uses the view's
	 * attributes and sort. Its clause leaves out the session filter and keeps the dimension
	 * filters. Any failure is wrapped as EmSystemException.
	 */
	public TreeNode getNodeForExportToESP(String dimension) {
		
		TreeNode rootNode = null;
		try
		{
			Cube cube  = CubeServiceProvider.getCubeService().getCube(zsession.getDataSet().getCubeMeta().getId()); 
			Dimension dim  = cube.getDimension(dimension);
			TableView tv= zsession.getContextView().getTableView(dim.getName());
			EMDimensionPreferences  dimPrefs = tv.getDimensionPreferences();
			int beginIndex = tv.getRowOffset()+1;
			TreeNodeAttributes attributes = new TreeNodeAttributes();
			attributes.setVirtualCurrencyConversionFactor(zsession.getVirtualCurrencyConversionFactor());
			attributes.setDimensionName(dim.getName());
			attributes.setDimensionDisplayName(dim.getDisplayName());
	        attributes.setRootNodeId(0);
	        attributes.setRootLevel(0);
	        attributes.setTotalDimensionLevels(dim.getLevels());
	        attributes.setUsername(this.username);
	        attributes.setBeginIndex(beginIndex);
	        attributes.setDefaultExpandLevel(dim.getLevels());
	        attributes.setDesiredLevel(dim.getLevels());
            for(Measure measure: getMeasures(cube)) {
                attributes.addMeasure(measure);
            }
            addAttributeToDisplay(tv, dimPrefs, attributes);
            attributes.setLocale(zsession.getUser().getLocale());
	        attributes.setSortAttribute(tv.getSortAttribute());
	        attributes.setFilterSqlWhereClause(FilterService.getInstance().getLeafConstraintClause(cube, zsession,false,true));
	        rootNode = CubeServiceProvider.getOlapService().getDimensionRollup(dim, attributes,false);
			return rootNode;
			
		} catch(Exception rex) {
			EmSystemException emex = new EmSystemException("errkey.unknown.10001", rex.getMessage(), rex);
    		logger.error("getRowNodes", rex.getMessage(), emex);
    		throw emex;	
		}
			
	}

    /**
     * When the view sorts by an attribute that is not among the viewable attributes, adds that
     * column only to the attributes to populate, so the service can sort by it without showing it.
     */
    private final void addSortAttributeColumn(TableView tv, EMDimensionPreferences dimPrefs,  TreeNodeAttributes attr, boolean viewAttributeContainsSortColumn) {
        if (!viewAttributeContainsSortColumn && !tv.getSortAttribute().isMeasure() && dimPrefs.getSortByColumn() != null) {
            DetailColumn column = new DetailColumn();
            ColumnMeta meta = dimPrefs.getSortByColumn();
            column.setName(meta.getName());
            column.setDisplayName(nameResolver.getAttributeDisplayName(meta));
            column.setDataType(""+meta.getType());
            column.setDisplayFormat(column.getDisplayFormat());
            attr.addAttributeToPopulate(column);
        }
    }

    /**
     * Adds every viewable attribute as both a displayed and a populated column, notes whether one
     * of them is the sort column, and then adds the sort column if it was missing. The view's
     * SortAttribute must already be set, which getNode ensures before calling this.
     */
    private final void addAttributeToDisplay(TableView tv, EMDimensionPreferences dimPrefs, TreeNodeAttributes attributes) {
        boolean viewAttributeContainsSortColumn = false;
        for(EMDimensionAttributePreferences viewableAttributeColumnMeta: dimPrefs.getViewableAttributeColumnMetas()) {
            ColumnMeta meta = viewableAttributeColumnMeta.getColumnMeta();
            DetailColumn column = new DetailColumn();
            column.setName(meta.getName());
            column.setDisplayName( nameResolver.getAttributeDisplayName(meta));
            column.setDataType(""+meta.getType());
            column.setDisplayFormat(column.getDisplayFormat());
            if (meta.getName().equalsIgnoreCase(tv.getSortAttribute().getSortColumnName())) {
               viewAttributeContainsSortColumn = true;
            }
            attributes.addAttribute(column);
            attributes.addAttributeToPopulate(column);
        }
        addSortAttributeColumn(tv, dimPrefs, attributes, viewAttributeContainsSortColumn);
    }

	public String getUsername(){
		return this.username;
	}

	/**
	 * Returns the full measure preferences only for the main dimension (the first table view);
	 * other dimensions get null. A failure while reading the preferences also gives null, and the
	 * caller then treats no total as visible.
	 */
	private EMMeasurePreferences[] getEmMeasurePreferences(ZSession zsession,String dimensionName) {
		TableView tv= zsession.getContextView().getTableView(dimensionName);
		EMDimensionPreferences  dimPrefs = tv.getDimensionPreferences(); 
		DimensionMeta dimMeta = dimPrefs.getDimensionMeta();
		boolean isMainView =false;
    	String mainDimension =zsession.getContextView().getTableViews().get(0).getDimension().getName();
        if(mainDimension.equalsIgnoreCase(dimMeta.getName())){
        	isMainView =true;
        }
        if(isMainView){
        	EMMeasurePreferences[] emmeasurePrefs =null;
        	try {
				emmeasurePrefs =  PreferenceUtil.getAllMeasurePreferences(zsession.getUser(), dimMeta, true,true,isMainView);
				return emmeasurePrefs;
			} catch (Exception e) {
				
			}
        }
        return null;
	}


	
    /**
     * Hierarchy path text for a node, resolved against the cached cube.
     */
    public String getHierarchyStr(Dimension dim, int nodeId){
    	return CubeServiceProvider.getCubeService().getHierarchyStr(this._cube, dim, nodeId);
    }
	
	 /**
	  * Builds a ViewerDimension straight from the user's dimension preferences, without a table
	  * view. It sets no visibility except hiding search-only dimensions, and it adds attribute
	  * headings but no measure headings. The result is null without view-data permission.
	  */
	 public ViewerDimension getViewerDimension(ACUser user, DimensionMeta dimMeta){
		EMDimensionPreferences dimPrefs = PreferenceUtil.getDimensionPreferences(user, dimMeta);
		Dimension dimension = _cube.getDimension(dimMeta.getName());
		 try {
				if(!CubemACLUtil.hasViewDataPermission(user, dimMeta)){
					return null;
				}
			} catch (Exception ex) {
				EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", ex.getMessage(), ex);
				logger.error("getViewerDimension", err.getMessage(), err);
				throw err;
			}
       	ViewerDimension viewerDimension = new ViewerDimension(dimension.getName(),nameResolver.getDimensionDisplayName(dimMeta));
       	viewerDimension.setColorEncoding(dimPrefs.getColor().getColorCode());
       	viewerDimension.setDisplayOrder(dimPrefs.getDisplayOrder());
        viewerDimension.setDescription(dimMeta.getDescription());
       if(dimMeta.isSearchOnly()){
        	viewerDimension.setVisible(false);
        }
        int cellHeight = 17;
        viewerDimension.setViewHeight(dimPrefs.getViewHeight()*cellHeight);
        boolean showRowSnapshotEnabled = false; 
       	if(dimPrefs.getPopupViewAttributeColumnMetas().size() > 0 || showMeasuresinSnapshot(user, dimMeta)){
       		showRowSnapshotEnabled =true;
        }
         if(!showRowSnapshotEnabled){
		showRowSnapshotEnabled = showMeasuresinSnapshot(user, dimMeta);
	     }
        viewerDimension.setRowSnapshotEnabled(showRowSnapshotEnabled);
        Collection<EMDimensionAttributePreferences> columnMetas = dimPrefs.getViewableAttributeColumnMetas();
    	Iterator<EMDimensionAttributePreferences> iter = columnMetas.iterator();
		while(iter.hasNext()){
	        EMDimensionAttributePreferences dimensionAttributePrefs =iter.next();
        	ColumnMeta colMeta = dimensionAttributePrefs.getColumnMeta(); 
            PropertyHeading prop = new PropertyHeading();
            prop.setId(colMeta.getName());
            prop.setName(nameResolver.getAttributeDisplayName(colMeta));
            prop.setSortable(true);
            prop.setType(PropertyHeading.TYPE_ATTRIBUTE);
            prop.setLinkType(PropertyHeading.URL_LINK_NONE);
            viewerDimension.addProperty(prop);
        }
        return viewerDimension;
		
	}
	 
	 /**
	  * Returns the ids of the root's direct children under the cached dimensional-view clause,
	  * leaving out id 0. The rollup is limited to the first level and needs only one measure.
	  */
	 public Set<Integer> getNodeList(String dimensionName) {
	        Set<Integer> nodeList  = new HashSet<Integer>();
	    	try {
	    		Dimension dimension = _cube.getDimension(dimensionName);
	            TreeNodeAttributes attr = new TreeNodeAttributes();
	            attr.setVirtualCurrencyConversionFactor(zsession.getVirtualCurrencyConversionFactor());
	            attr.setLocale(zsession.getUser().getLocale());
	            attr.setDimensionName(dimension.getName());
	            attr.setDimensionDisplayName(dimension.getDisplayName() != null ? dimension.getDisplayName() : dimension.getName());
	            attr.setRootNodeId(0);
	            attr.setRootLevel(0);
	            attr.setBeginIndex(1);
	            attr.setUsername(this.username);
	            attr.setTotalDimensionLevels(dimension.getLevels());
	            attr.setDefaultExpandLevel(1);
	            attr.setDesiredLevel(1);
	            if(null == dimensionalViewClause){
	            	dimensionalViewClause = FilterService.getInstance().getLeafConstraintClause(_cube, zsession, sessionFilterIncluded,true);
	            }
	            attr.setFilterSqlWhereClause(dimensionalViewClause);
	            // only the first measure is needed to list the nodes
	            for(Iterator<Measure> measureIterator = getMeasures(_cube).iterator(); measureIterator .hasNext();) {
	            	Measure measure = measureIterator.next();
	                attr.addMeasure(measure);
	                break;
	            }
	            TreeNode rootTreeNode = CubeServiceProvider.getOlapService().getDimensionRollup(dimension, attr, false);
	            for (TreeNode child : rootTreeNode.getChildren()) {
	            	if (child.getId() != 0) {
	            		nodeList.add(child.getId());
	            	}
	            }
	        	return nodeList;
	        } catch (CubeException ce) {
	    		EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", "Error " +ce.getMessage() , ce);
	    		logger.error("getNodeList", err.getMessage(), err);
	    		throw err; 
		}
	}
	 
	 /**
	  * Returns the union of node ids applied by the user's session filters and by the current
	  * context filters, read through the DAO for this cube; data-access errors are wrapped as
	  * EmSystemException.
	  */
	 public Set<Integer> getFilterMembersApplied(){
		 Set<Integer> filters = new HashSet<Integer>();
		 try{
			 SavServicesDAO dao = new SavServicesDAOImpl(zsession.getCubeMeta().getId());
			 List<DimensionFilter> dimSessionFilters = dao.getSessionFilters(zsession.getUser().getName());
			 List<DimensionFilter> dimContextFilters = dao.getContextFilters(zsession);
			 for (DimensionFilter filter:dimSessionFilters){
			   filters.addAll(filter.getAppliedFilterNodeIds());
			 }
			 for (DimensionFilter filter:dimContextFilters){
			   filters.addAll(filter.getAppliedFilterNodeIds());
			 }
			 return filters; 
		 }catch(DataAccessException re){
			 EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", "Error " +re.getMessage() , re);
	    	 logger.error("getFilterMembersApplied", err.getMessage(), err);
	    	 throw err;
		 }
	}
	 
	 /**
	  * Expands each checked node to its leaves and returns them all, stopping early once
	  * filterNodesSize plus the leaves found exceeds the configured maximum. For example, with a
	  * maximum of 1000 and 900 existing filter nodes, a node that brings the total to 150 leaves
	  * (1050) ends the scan and returns those 150. The result can therefore be partial, and the
	  * nodes processed depend on map iteration order.
	  */
	 public Set<Integer> getCheckedNodesLeafNodes(Map<String, Set<Integer>> checkedNodes, int filterNodesSize){
		    Set<Integer> leafNodes  = new HashSet<Integer>();
	    	if(checkedNodes.isEmpty())
			{
				return leafNodes;
			}
	    	int maxLimit = ExpenseMapAppProperties.getEmMaxNodeApplyLimit();
	        Iterator<Map.Entry<String, Set<Integer>>> itr = checkedNodes.entrySet().iterator();
	        ICubeService cubeService = CubeServiceProvider.getCubeService();
	        while(itr.hasNext()){
	        	Map.Entry<String, Set<Integer>> entry = itr.next();
	        	String key = entry.getKey();
	        	Dimension dimension = _cube.getDimension(key);
	        	Set<Integer> nodes = entry.getValue();
	        	if(nodes != null){
	        	   	 for(Integer nodeId : nodes){
	        	        DimensionNode node = cubeService.getNode(_cube, dimension, nodeId);
	        	        DimensionNodeLeafDetail detail = cubeService.getLeafNodesForDimensionalViewer(_cube, dimension, node);
	        	        leafNodes.addAll(detail.getLeafNodes());
	        	        // Checking for maxlimit here for each leafnodes found for the checked node
	        	   		int allowedLimit = filterNodesSize + leafNodes.size();
	        			  if(allowedLimit > maxLimit){
	        			  logger.debug("getCheckedNodesLeafNodes()", "\nLEAFNODE COUNT IS EXCEEING MAXLIMIT : " + maxLimit + ". ABORTING FURTHER NODE CALCULATION ...... !!!!");
	        			  return leafNodes;
	        			  }
	        	   }
	        	}
	        }
	        return leafNodes;
	}
	/**
	 * Adds the colon-separated node ids to the dimension's checked set, creating the map and set
	 * if needed, and ignores ids of 0 or less. For example, "12:0:15" adds 12 and 15. The view
	 * cache is then turned off so the next render shows the change.
	 */
	public void checkNode(String dimId, String nodeIdStr){

		StringTokenizer token = new StringTokenizer(nodeIdStr,":");
		Map<String,Set<Integer>> dimNodeList = locateCheckedNodeCollection(dimId);
      	Set<Integer> checkedNodes = dimNodeList.get(dimId);
      	while(token.hasMoreTokens()){
	        int nodeId = Integer.parseInt(token.nextToken());
	        if(nodeId >0){
	          checkedNodes.add(nodeId);
			}
      	}
	    TableView tv= zsession.getContextView().getTableView(dimId);
	    tv.setUseViewCache(false);
	}
	
	
	/**
	 * Unchecks nodes given as colon-separated ids. When an ancestor of a node is checked, each
	 * checked ancestor is replaced by its immediate children, walking upward, so the rest of the
	 * branch stays checked. Then any ancestors recorded during the walk, the node itself and all
	 * its descendants are removed. For example, with only P checked, unchecking its child C leaves
	 * all of C's siblings checked. An empty set removes the dimension's entry.
	 */
	public void uncheckNode(String dimId, String nodeIdStr){
	    StringTokenizer token = new StringTokenizer(nodeIdStr,":");
	    Dimension dimension = _cube.getDimension(dimId);
	    Set<Integer> alreadyRemovedNodes = new HashSet<Integer>();
	    TreeNodeAttributes attr = new TreeNodeAttributes();
	        String filterClause = FilterService.getInstance().getLeafConstraintClause(this._cube, this.zsession, this.sessionFilterIncluded, true);
	        attr.setFilterSqlWhereClause(filterClause);
			while(token.hasMoreTokens()){
	            int nodeId = Integer.parseInt(token.nextToken());
				if(nodeId >0){
					DimensionNode node = CubeServiceProvider.getCubeService().getNode(_cube, dimension, nodeId);
					int parentNodeId = node.getParentId();
					Map<String,Set<Integer>> dimNodeList = locateCheckedNodeCollection(dimId);
		        	Set<Integer> checkedNodes = dimNodeList.get(dimId);
					if(parentNodeId > 0 && checkedNodes.contains(parentNodeId)){
					   // The ancestor walk locks on the session because it changes the checked
					   // set, which is stored in the session.
					   synchronized(zsession){
					       while(parentNodeId > 0 && checkedNodes.contains(parentNodeId)){
					    	   Set<Integer> siblings = getImmediateChildren(dimId, parentNodeId, attr);
		                       checkedNodes.remove(parentNodeId);
		                       alreadyRemovedNodes.add(parentNodeId);
		                       checkedNodes.addAll(siblings);
		                       parentNodeId = CubeServiceProvider.getCubeService().getNode(_cube, dimension, parentNodeId).getParentId();                                                        
	                       }
					    }
					}
						checkedNodes.removeAll(alreadyRemovedNodes);
						checkedNodes.remove(nodeId);  
						checkedNodes.removeAll(this.getAllChildren(dimId, nodeId));
						if(checkedNodes.isEmpty()){
							dimNodeList.remove(dimId);
						}
					}
			}
	}	

	
	/**
	 * Wraps the OLAP call for a node's direct children under the given filter clause, turning
	 * CubeException into EmSystemException.
	 */
	private Set<Integer> getImmediateChildren(String dimensionName, int nodeId, TreeNodeAttributes attr){
        try {
        	return CubeServiceProvider.getOlapService().getImmediateChildren(zsession.getCubeMeta().getId(), dimensionName, nodeId, attr);
        } catch (CubeException ce) {
    		EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", "Error " +ce.getMessage() , ce);
    		logger.error("getImmediateChildren", err.getMessage(), err);
    		throw err; 
        }
	}

	
	
			/**
			 * Wraps the OLAP call for all descendants of a node, turning CubeException into
			 * EmSystemException.
			 */
			private Set<Integer> getAllChildren(String dimensionName, int nodeId){
		        try {
		            return CubeServiceProvider.getOlapService().getAllChildren(zsession.getCubeMeta().getId(), dimensionName, nodeId);
		        } catch (CubeException ce) {
		    		EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", "Error " +ce.getMessage() , ce);
		    		logger.error("getAllChildren", err.getMessage(), err);
		    		throw err; 
		        }		
			}
			
			
	/**
	 * Makes sure the session has a checked-node map with a set for the dimension, creating a new
	 * map and a sorted set as needed. The map is returned, so callers can always get a set for
	 * dimId.
	 */
	private Map<String,Set<Integer>> locateCheckedNodeCollection(String dimId){
		Map<String,Set<Integer>> dimNodeList = null;
		if(zsession.getCheckedNodeMap() != null){
			dimNodeList =	zsession.getCheckedNodeMap();
		}else{
			dimNodeList = new HashMap<String,Set<Integer>>();
			zsession.setCheckedNodeMap(dimNodeList);
		}
		Set<Integer> checkedNodes = dimNodeList.get(dimId);
		if(checkedNodes == null){
			checkedNodes = new TreeSet<Integer>();
			dimNodeList.put(dimId, checkedNodes);
		}
		return dimNodeList;
	}
			 
          /**
           * Returns only the node ids applied by the user's session filters, without the context
           * filters included by getFilterMembersApplied.
           */
          public Set<Integer> getSessionFilterMembersApplied(){
        		 Set<Integer> filters = new HashSet<Integer>();
        		 try{
        			 SavServicesDAO dao = new SavServicesDAOImpl(zsession.getCubeMeta().getId());
        			 List<DimensionFilter> dimSessionFilters = dao.getSessionFilters(zsession.getUser().getName());
        			 for (DimensionFilter filter:dimSessionFilters){
        			   filters.addAll(filter.getAppliedFilterNodeIds());
        			 }
        			 return filters; 
        		 }catch(DataAccessException re){
        			 EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", "Error " +re.getMessage() , re);
        	    	 logger.error("getSessionFilterMembersApplied", err.getMessage(), err);
        	    	 throw err;
        		 }
        	}	
        		
         /**
          * Returns the deepest level among the expanded nodes, which getNode uses to make the
          * desired level deep enough to show them.
          */
         public int getMaxLevelOfExpandedNode(String dimName,List<Integer> expandedNodes){
        	 try{
         		return CubeServiceProvider.getOlapService().getMaxLevelOfExpandedNode(zsession.getCubeMeta().getId(), dimName, expandedNodes);
         	 } catch (CubeException ce) {
            		EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001","Error " + ce.getMessage() , ce);
            		logger.error("getMaxLevelOfExpandedNode", err.getMessage(), err);
            		throw err; 
            } 
         }
		/**
		 * Measures of the cube together with currency-conversion info from the cube meta.
		 */
		private List<Measure> getMeasures(Cube cube) {
			
			return CubemUtil.getMeasuresWithCurrencyConverionInfo(cube, zsession.getCubeMeta());
		}
		
		 /**
		  * Reads the dimension and vendor scope from the request, where scope "1" gives node type
		  * 1 and anything else 0. It then renders the export rollup of that dimension as XML for
		  * the session user.
		  */
		 public String exportToSP(HttpServletRequest request, JspWriter out) throws Exception{
                 String dimension = request.getParameter("dimension");
                 String scope = request.getParameter("vendorScope");
                 int nodeType = "1".equals(scope)? 1:0;
                 TreeNode rootNode = getNodeForExportToESP(dimension);
                 return TableViewUtil.renderDimensionDataAsXML(zsession.getUser(), dimension, nodeType, rootNode);
         }		
		 
		 /**
		  * Returns the cube service's mapping for the given ids in the data set, or null when the
		  * user lacks view-data permission on the dimension.
		  */
		 public Map<String,List<Integer>> getSpendNodesByVSMId(String dimensionName, Set<String> vsmNodeIds)throws CubeException {
			 
			 TableView tv = zsession.getContextView().getTableView(dimensionName);
		     EMDimensionPreferences dimPrefs = tv.getDimensionPreferences();
		     DimensionMeta dimMeta = dimPrefs.getDimensionMeta();
		     try {
		         if(!CubemACLUtil.hasViewDataPermission(zsession.getUser(), dimMeta)){
		              return null;
		         }
			} catch (Exception ex) {
				EmSystemException err = new EmSystemException("errkey.viewer.cube.exception.10001", ex.getMessage(), ex);
				logger.error("getFilterNodes(String dimensionName)", err.getMessage(), err);
				throw err;
			}
			 return CubeServiceProvider.getCubeService().getSpendNodesForVSMIds( this._cube,dimensionName,  vsmNodeIds, this.zsession.getDataSet());
		 }
		 
		 /**
		  * Returns the node ids of the time dimension between the two dates, delegating the date
		  * handling to the cube service.
		  */
		 public int[] getNodesForTimePeriod(String timeDimension, String startDate, String endDate) {
			 return CubeServiceProvider.getCubeService().getNodesForTimePeriod(this._cube, timeDimension, startDate, endDate, this.zsession.getDataSet());
		 }
		 
}
