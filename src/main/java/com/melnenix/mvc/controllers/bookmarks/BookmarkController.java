/*
 * Spring MVC controller behind the bookmark dialog: a GET renders the form, and three POST
 * handlers share one URL, told apart by the "action" parameter (save as new, update, rename). Each
 * POST handler follows the same path. It reads the ZSession from the request, loads the bookmark
 * named by the bean's id, checks the user's permission on it, and calls isDuplicateBookMark to
 * reject a name already used by one of the user's visible bookmarks in the current cube. It then
 * changes or creates a bookmark, sets a MessageBean on the bean, and returns the single view
 * "bookmark/showBookmark". The bean's saveType, set by show and reset by the handlers, tells the
 * duplicate check and the form which mode is active.
 */
package com.melnenix.mvc.controllers.bookmarks;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.arf.support.intf.ResourceBundleManager;
import com.melnenix.mvc.beans.bookmark.BookmarkBean;
import com.melnenix.mvc.beans.bookmark.MessageBean;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.bookmark.service.BookmarkService;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMCrossTabDimensionDetails;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.impl.EMChartStateImpl;
import com.dorsavik.cubem.model.impl.EMCrossTabColumnDimensionDetailsImpl;
import com.dorsavik.cubem.model.impl.EMCrossTabRowDimensionDetailsImpl;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.TabulationPreferences;
import com.dorsavik.expensemap.model3.impl.TabulationPreferencesImpl;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view.HelpUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.expensemap.web.ClickTrace;

import java.beans.PropertyEditor;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Handles both the dialog page and its form posts; every handler except showBookmarkList returns
 * the same "bookmark/showBookmark" view.
 */
@Controller
public class BookmarkController {
    /**
     * Logger
     */
    private static final ClassLogger logger = ClassLogger
            .getInstance(BookmarkController.class);

    /**
     * Source of every localized message shown in the dialog, looked up by key; the null
     * initializer is replaced by injection.
     */
    @Autowired
    private ResourceBundleManager resourceBundleManager = null;

    /**
     * Used to load bookmarks by id and to run the name-clash query in duplicateBookmark.
     */
    @Autowired
    private BookmarkService bookmarkService;

    /** "All Bookmarks": the bookmark list, which AlertsListAction serves */
    @RequestMapping("/showBookmarkListPage.xhtm")
    public String showBookmarkList() {
        // A server-side forward, so the browser keeps this URL while the alerts list action
        // renders the full list.
        return "forward:/bookmark/viewAllAlerts.do?theAction=showAll";
    }

    /**
     * bkId is optional: without it the dialog works on the session's last selected bookmark, or on
     * a new one if there is none.
     */
    @RequestMapping(value = "/show.shtm", method = RequestMethod.GET)
    public final String show(ModelMap model, @RequestParam(value = "bkId",required=false) String bkId, HttpServletRequest request) {
    	
    	BookmarkBean bookmarkBean = BeanUtils.instantiateClass(BookmarkBean.class);
    	
    	ZSession zs = UserSessionUtil.getZSession(request);
    	
    	//if bookmark id is blank, check for last selected bookmark 
    	String bookmarkId = (StringUtils.isBlank(bkId)) ? zs.getLastSelectedBookmarkID() : bkId;
    	
    	// Set only when the loaded bookmark is both hidden and crosstab-defined; it then overrides
    	// the computed saveType below.
    	boolean isCrosstabBookmark = false;
        // The extra check against the literal text "null" skips lookups when that string arrives
        // as the id.
        if(StringUtils.isNotBlank(bookmarkId) && !bookmarkId.trim().equals("null")){
        	EMBookmark objBookmark = bookmarkService.getBookmarkById(bookmarkId);
        	// Opening the dialog needs only ViewData permission; on denial the view is returned at
        	// once with the error set on the bean.
        	if(!PermissionCacheImpl.getInstance().hasPermission(zs.getUser(),objBookmark.getACObject(), false, new String[] {"ViewData"})){
        		bookmarkBean.setMessage(new MessageBean("Error",resourceBundleManager.getString("bookmark.edit.access.denied")));
        		return "bookmark/showBookmark";
        	}
            String bookmarkDescription = objBookmark.getDescription();
            String bookmarkName = objBookmark.getName();
            
            bookmarkBean.setId(bookmarkId);
			bookmarkBean.setName(bookmarkName);
			bookmarkBean.setDescription(bookmarkDescription);        
			
            // A hidden, crosstab-defined bookmark is one that update later promotes to a visible
            // user-defined bookmark.
            if (EMBookmarkStatus.STATUS_HIDDEN.equals(objBookmark.getStatus())
                    && EMBookmarkType.CROSSTAB_DEFINED.equals(objBookmark.getType())) {
                isCrosstabBookmark = true;
            }
            
            // The name shown as the currently open bookmark is the stored name, not any edited
            // value.
            bookmarkBean.setCurrentOpenBookmarkName(bookmarkName);
        }
        
        // Mode depends on whether bkId was passed, not on the resolved id. For example, bkId="42"
        // gives "Rename"; no bkId with a last selected id in the session gives "Update"; neither
        // gives "Save".
        String saveType = StringUtils.isBlank(bkId) ? 
        		(StringUtils.isNotBlank(zs.getLastSelectedBookmarkID())?"Update":"Save"): 
        			"Rename";
        
        // Takes priority over all three modes above, whether the hidden crosstab bookmark came
        // from bkId or from the session.
        if(isCrosstabBookmark){
        	saveType = "SaveCrosstab";
        }
        bookmarkBean.setSaveType(saveType);
        bookmarkBean.setBookmarkTitle(ExpenseMapAppProperties.getExpensemapTitle());

        // Adds the help link and the bean to the model; the handlers' early error returns skip
        // this step.
        populateBookmarkAttributes(model, bookmarkBean);
         
        return "bookmark/showBookmark";
    }

    private void populateBookmarkAttributes(ModelMap model,	BookmarkBean bookmarkBean) {
		String helpKey = "help.url.bookmark.create.page";
        if(StringUtils.isNotBlank(bookmarkBean.getId())){
        	helpKey = "help.url.bookmark.edit.page";
        }
        String helpURL = HelpUtil.getHelpUtil().getHelpURLString(helpKey, UserUtils.getDisplayLocale());
        model.addAttribute("helpURL", helpURL);
		model.addAttribute("bookmarkBean", bookmarkBean);
	}

    /**
     * Needs edit permission on the existing bookmark, which is stricter than the ViewData check
     * used by save.
     */
    @RequestMapping(value = "/save.shtm", method = RequestMethod.POST, params = "action=rename")
    public final String rename(@ModelAttribute("bookmarkBean") BookmarkBean bookmarkBean, HttpServletRequest request, ModelMap model)
            throws Exception {    	
        ZSession zs = UserSessionUtil.getZSession(request);
        ACUser user = zs.getUser();
        EMBookmark oldBk = null;
        if(StringUtils.isNotBlank(bookmarkBean.getId())){
        	oldBk = bookmarkService.getBookmarkById(bookmarkBean.getId());
        }	
        if(oldBk != null && !BookMarkUtil.hasEditPermission(user,oldBk.getACObject())){
    		bookmarkBean.setMessage(new MessageBean("Error",resourceBundleManager.getString("bookmark.edit.access.denied")));
    		return "bookmark/showBookmark";
    	}
        
        // Passing oldBk lets the duplicate check skip a name equal, ignoring case, to the current
        // one when saveType is Update or Rename.
        if(isDuplicateBookMark(oldBk, bookmarkBean, zs, user)){
        	return "bookmark/showBookmark";
        }
        // Changes the loaded bookmark object in place; the id, status and type stay the same.
        oldBk.setName(bookmarkBean.getName());
        oldBk.setDescription(bookmarkBean.getDescription());
        bookmarkBean.setMessage(new MessageBean("Message", "SUCESSFULLY_RENAMED"));
        populateBookmarkAttributes(model, bookmarkBean);
        return "bookmark/showBookmark";
    }

    /**
     * Always creates a new bookmark; an id in the bean only marks the existing bookmark as the
     * source to copy from and switches the mode label to "Update".
     */
    @RequestMapping(value = "/save.shtm", method = RequestMethod.POST, params = "action=save")
    public final String save(@ModelAttribute("bookmarkBean") BookmarkBean bookmarkBean, HttpServletRequest request, ModelMap model)
            throws Exception {    	
        ZSession zs = UserSessionUtil.getZSession(request);
        ACUser user = zs.getUser();
        EMBookmark oldBk = null;
        
        String saveType = "Save";
        if(StringUtils.isNotBlank(bookmarkBean.getId())){
        	oldBk = bookmarkService.getBookmarkById(bookmarkBean.getId());
        	saveType = "Update";
        }
        // The source bookmark is only read, never changed, so ViewData permission on it is enough
        // here.
        if(oldBk != null && !PermissionCacheImpl.getInstance().hasPermission(user,oldBk.getACObject(), false, new String[] {"ViewData"})){
        	bookmarkBean.setMessage(new MessageBean("Error",resourceBundleManager.getString("bookmark.edit.access.denied")));
        	return "bookmark/showBookmark";
        }
        // oldBk is passed as null so the name is always checked, even when it equals the source's
        // name.
        if(isDuplicateBookMark(null, bookmarkBean, zs, user)){
        	// saveType is reset on both paths so the form re-renders in the same mode it was
        	// submitted in.
        	bookmarkBean.setSaveType(saveType);
        	return "bookmark/showBookmark";
        }
        
        bookmarkBean.setSaveType(saveType);
        EMChartState cs = null;
    	// The source's chart state is deep-copied under the new bookmark's name, so the two
    	// bookmarks do not share chart state objects.
    	if(oldBk != null && oldBk.getEmChartState() != null) {
    		cs = duplicate(oldBk.getEmChartState(),bookmarkBean.getName());
    	}
    	// The new bookmark is always created as user-defined and visible, whatever the type and
    	// status of the source.
    	EMBookmark newBk = BookMarkUtil.genEMBookMark(zs,
                bookmarkBean.getName(), bookmarkBean.getDescription(),
                EMBookmarkType.USER_DEFINED, EMBookmarkStatus.STATUS_VISIBLE,
                false,cs);
        logger.info(newBk.getName() + " new bookmark created. User - " + user.getName());
        // Runs only after newBk exists, because the copied crosstab reference is created for it.
        associateCrosstabtoBookmark(user, oldBk, newBk);
        bookmarkBean.setMessage(new MessageBean("Message", resourceBundleManager.getString(
                "ui.message.Your.bookmark.has.been.created.")));
        // Records a bookmark-creation event against the request and session.
        ClickTrace.doTrace("BOOKMARK_CREATE_EVENT", request, zs);
        populateBookmarkAttributes(model, bookmarkBean);
        return "bookmark/showBookmark";
    }

    /**
     * Does nothing when there is no source bookmark or when the user has no crosstab for it.
     * Otherwise it copies each display setting, one field at a time, into a fresh
     * TabulationPreferencesImpl and creates a crosstab reference for newBk on the same dataset id.
     * Any field added to TabulationPreferences is left out of the copy unless it is added here
     * too.
     */
    private void associateCrosstabtoBookmark(ACUser user, EMBookmark oldBk,
            EMBookmark newBk) {
        if (oldBk != null) {
            CrossTab crosstab = CrosstabService.getInstance()
                    .findByBookmarkandUser(oldBk.getId(), user.getId());
            if (crosstab != null) {
                TabulationPreferences preferences = new TabulationPreferencesImpl();

                TabulationPreferences crossTabulationPreferences = crosstab
                        .getTabulationPreference();
                preferences.setViewType(crossTabulationPreferences.getViewType());

                preferences.setChartType(crossTabulationPreferences
                        .getChartType());
                preferences.setLegendPosition(crossTabulationPreferences
                        
                        .getLegendPosition());
                preferences.setLegendVisible(crossTabulationPreferences
                        .isLegendVisible());
                preferences.setNumOfChars(crossTabulationPreferences
                        .getNumOfChars());
                preferences.setShowDataPoints(crossTabulationPreferences
                        .isShowDataPoints());
                preferences.setXgrid(crossTabulationPreferences.isXgrid());
                preferences.setYgrid(crossTabulationPreferences.isYgrid());

                preferences.setHeader(crossTabulationPreferences.getHeader());
                preferences.setFooter(crossTabulationPreferences.getFooter());
                preferences.setXtitle(crossTabulationPreferences.getXtitle());
                preferences.setYtitle(crossTabulationPreferences.getYtitle());
                preferences.setFontName(crossTabulationPreferences
                        .getFontName());
                preferences.setFontSize(crossTabulationPreferences
                        .getFontSize());
                preferences.setFontStyle(crossTabulationPreferences
                        .getFontStyle());
                preferences.setRotation(crossTabulationPreferences.getRotation());
                preferences.setElevation(crossTabulationPreferences
                        
                        .getElevation());
                preferences.setProjection(crossTabulationPreferences
                        .getProjection());
                preferences.setDepth(crossTabulationPreferences.getDepth());
                preferences.setDepthGap(crossTabulationPreferences
                        .getDepthGap());

                // The new reference points at the source crosstab's dataset id, so the dataset is
                // reused, not copied.
                CrosstabService.getInstance().createCrosstabRefForOwner(newBk,
                        crosstab.getDataset().getId(), null, -1,
                        preferences);

                logger.info(newBk.getName() + " new crossstab associated with bookmark saved as new operation." +
                    " User - " + user.getName());
            }
        }
    }

    /**
     * Promotes a hidden bookmark to a visible one in place; otherwise it updates the existing
     * visible bookmark through BookMarkUtil.
     */
    @RequestMapping(value = "/save.shtm", method = RequestMethod.POST, params = "action=update")
    public final String update(@ModelAttribute("bookmarkBean") BookmarkBean bookmarkBean, HttpServletRequest request, ModelMap model)
            throws Exception {
        
        ZSession zs = UserSessionUtil.getZSession(request);
        ACUser user = zs.getUser();
        
        EMBookmark oldBk = null;
        if(StringUtils.isNotBlank(bookmarkBean.getId())){
        	oldBk = bookmarkService.getBookmarkById(bookmarkBean.getId());
        }
        // The name check runs before the permission check, so a user without edit rights can still
        // get the duplicate-name error first.
        if(isDuplicateBookMark(oldBk, bookmarkBean, zs, user)){
        	return "bookmark/showBookmark";
        }
        // False when no bookmark was loaded, which sends a blank id to the ordinary update branch.
        boolean hiddenBookmark = (oldBk!=null) ? oldBk.getStatus().equals(EMBookmarkStatus.STATUS_HIDDEN) : false;
        
        // Requires edit permission, the same check rename uses.
        if(oldBk != null && !BookMarkUtil.hasEditPermission(user,oldBk.getACObject())){
    		bookmarkBean.setMessage(new MessageBean("Error",resourceBundleManager.getString("bookmark.edit.access.denied")));
    		return "bookmark/showBookmark";
    	}
        
        // Promotes the hidden bookmark in place: it keeps its id and becomes a visible,
        // user-defined bookmark with a fresh last-updated time.
        if (hiddenBookmark){
            // When no name was submitted, the bookmark's id serves as its name so it is never left
            // unnamed.
            if(bookmarkBean.getName()==null){
                oldBk.setName(oldBk.getId());
            }else{
                oldBk.setName(bookmarkBean.getName());
            }
            oldBk.setDescription(bookmarkBean.getDescription().trim());
            oldBk.setDateLastUpdated(new Timestamp(System.currentTimeMillis()));
            oldBk.setStatus(EMBookmarkStatus.STATUS_VISIBLE);
            oldBk.setType(EMBookmarkType.USER_DEFINED);

            // The reply reuses the "created" message, since from the user's view a new bookmark
            // appears.
            logger.info(oldBk.getName() + " crosstab bookmark made visible. Name " + bookmarkBean.getName());
            bookmarkBean.setMessage(new MessageBean("Message", resourceBundleManager.getString(
                                                                        "ui.message.Your.bookmark.has.been.created.")));
        }
        else{
            // In this branch hiddenBookmark is false, so !hiddenBookmark always passes true; the
            // returned bookmark replaces oldBk for the steps below.
            oldBk = BookMarkUtil.updateEMBookMark(zs, oldBk, bookmarkBean.getName(), bookmarkBean.getDescription().trim(),
            		!hiddenBookmark,null);
            
            if (logger.isDebugEnabled()) {
                logger.debug("process",oldBk.getName() + " bookmark updated. Updating user - " + user.getName());
            }
             
            // Only bookmarks whose main view mode is "Chart", compared ignoring case, notify
            // listeners of the update.
            if ("Chart".equalsIgnoreCase(oldBk.getMainViewMode())) {
                //notify in case of a view update
                EmObservable observable = ListenerRegistry.getInstance().getObservable("bookmark.update", true);
                EmObserver observer = ListenerRegistry.getInstance().getObserver("crosstab");
                observable.addObserver(observer);
        
                //used by other observers to keep hold of bookmark id
                HashMap<String,String> map = new HashMap<String,String>();
                // Observers read the updated bookmark's id from the "BookmarkId" key.
                map.put("BookmarkId", oldBk.getId());
                
                observable.notify(map);
            }
            // Uses the submitted name, so the dialog shows the new name as the open bookmark.
            bookmarkBean.setCurrentOpenBookmarkName(bookmarkBean.getName());
            bookmarkBean.setMessage(new MessageBean("Message", resourceBundleManager.getString(
                                                    "ui.message.Your.bookmark.has.been.updated.")));
        }
       
        populateBookmarkAttributes(model, bookmarkBean);
        
        return "bookmark/showBookmark";
    }
    
    /**
     * Returns true and puts a localized error naming the clash on the bean when the name is taken.
     * The query is skipped only when oldBk exists, its name equals the submitted one ignoring
     * case, and saveType (trimmed) is Update or Rename. For example, renaming "Q1" to "q1" with
     * saveType "Rename" skips the query, while the same names with saveType "Save" still run it.
     */
    private boolean isDuplicateBookMark(EMBookmark oldBk,
			BookmarkBean bookmarkBean, ZSession zs, ACUser user)
			throws ObjectNotFoundException, Exception {
    	// Name clashes are scoped to the cube currently open in the session.
    	String cubeId = zs.getCubeMeta().getId();
        boolean checkForDuplicateName = true;
        boolean isDuplicateBookmark = false;
        if(oldBk != null && bookmarkBean.getName().equalsIgnoreCase(oldBk.getName())){
        	checkForDuplicateName = false;
        }
       if(checkForDuplicateName || !("Update".equalsIgnoreCase(bookmarkBean.getSaveType().trim()) || "Rename".equalsIgnoreCase(bookmarkBean.getSaveType().trim()))){
        	if(duplicateBookmark(cubeId, user.getId(), bookmarkBean.getName())){
        		bookmarkBean.setMessage(new MessageBean("Error",resourceBundleManager.getString("ui.message.Your.Bookmark.already.exists.with.this.name.name",new Object[]{bookmarkBean.getName()})));
	        	isDuplicateBookmark = true;
        	}
        }
        return isDuplicateBookmark;
	}

    /**
     * Queries visible bookmarks for the cube, user and name, then re-checks each name ignoring
     * case. An empty result gives false, and only rows that pass the case-insensitive match count.
     */
    private boolean duplicateBookmark(final String cubeId, final String userId,final String bkName)
            throws Exception {
    	List<EMBookmark> collection = bookmarkService.getBookmarksByCubeAndStatusAndACUserAndName(cubeId,
                EMBookmarkStatus.STATUS_VISIBLE, userId, bkName);
        for (EMBookmark bookMark : collection) {
            if (bookMark.getName().equalsIgnoreCase(bkName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * @param chartState
     *            the chartState to duplicate
     * @param chartName
     *            the name given to the duplicated chart state
     * @return the duplicated EMChartState
     */
    private EMChartState duplicate(final EMChartState chartState,String chartName ) {

        // Builds a new EMChartStateImpl and copies the scalar settings from the source. The
        // dimension lists are rebuilt from new detail objects that point back to the copy, while
        // the DimensionMeta and MeasureMeta objects themselves are shared with the source.
        EMChartState cs = new EMChartStateImpl();
        cs.setAsPercentage(chartState.isAsPercentage());
        cs.setCategoryId(chartState.getCategoryId());
        // The chart state gets the name of the bookmark and not the original state name.
        cs.setChartName(chartName);
        cs.setChartSize(chartState.getChartSize());
        cs.setLegacyCrossTab(chartState.isLegacyCrossTab());
        List<EMCrossTabDimensionDetails> rowDimList = chartState
                .getRowDimensions();
        List<EMCrossTabDimensionDetails> colDimList = chartState
                .getColumnDimensions();
        // Sized to the source lists, since each source entry yields exactly one clone.
        List<EMCrossTabDimensionDetails> newRowDimList = new ArrayList<EMCrossTabDimensionDetails>(
                rowDimList.size());
        List<EMCrossTabDimensionDetails> newColDimList = new ArrayList<EMCrossTabDimensionDetails>(
                colDimList.size());
        // Row and column entries are cloned in source order with the row flag set to match, so
        // they keep their sequence numbers and concrete types.
        for (EMCrossTabDimensionDetails dimDetails : rowDimList) {
            newRowDimList.add(getEMCrossTabDimensionDetailsClone(dimDetails,
                    cs, true));
        }
        for (EMCrossTabDimensionDetails dimDetails : colDimList) {
            newColDimList.add(getEMCrossTabDimensionDetailsClone(dimDetails,
                    cs, false));
        }
        cs.setRowDimensions(newRowDimList);
        cs.setColumnDimensions(newColDimList);
        // A LinkedHashSet keeps the measures in the source's iteration order; the initial capacity
        // of 0 only sizes the empty set, which grows as measures are added.
        Set<MeasureMeta> tempMeasureSet = new LinkedHashSet<MeasureMeta>(0);
        for (MeasureMeta measureMeta : chartState.getMeasures()) {
            tempMeasureSet.add(measureMeta);
        }
        cs.setMeasures(tempMeasureSet);
        return cs;
    }

    /**
     * @param dimDetails
     *            the EMCrossTabDimensionDetail
     * @param newChartState
     *            the chart State
     * @param isRowDim
     *            check whether it is row dimension or not.
     * @return the cloned dimension details
     */
    private static EMCrossTabDimensionDetails getEMCrossTabDimensionDetailsClone(
            final EMCrossTabDimensionDetails dimDetails,
            final EMChartState newChartState, final boolean isRowDim) {
        // Chooses the row or column implementation from isRowDim, then copies the dimension meta,
        // the display limits and the sequence number. The back-reference is set to newChartState,
        // so the clone belongs to the copied chart state rather than the original.
        EMCrossTabDimensionDetails clone = null;
        Object newDetails = null;
        if (isRowDim) {
            newDetails = new EMCrossTabRowDimensionDetailsImpl();
        } else {
            newDetails = new EMCrossTabColumnDimensionDetailsImpl();
        }
        ((EMCrossTabDimensionDetails) newDetails)
                .setDimensionMeta(dimDetails.getDimensionMeta());
        ((EMCrossTabDimensionDetails) newDetails).setEmChartState(newChartState);
        ((EMCrossTabDimensionDetails) newDetails)
                .setMaxLevelNodeToDisplay(dimDetails
                        .getMaxLevelNodeToDisplay());
        ((EMCrossTabDimensionDetails) newDetails)
                .setMaxNoOfRowToDisplay(dimDetails.getMaxNoOfRowToDisplay());
        ((EMCrossTabDimensionDetails) newDetails)
                .setSequenceNumber(dimDetails.getSequenceNumber());
        return (EMCrossTabDimensionDetails) newDetails;
    }
    
    /*
     * Property editor registered for MessageBean values by the binder.
     */
    private static final PropertyEditor MESSAGE_PROPERTY_EDITOR = new MessagePropertyEditor();
    
    /* 
     * This is the binder to perform any initial binding related work. Here we add the the property editor
     * to be used.
     * 
     */
    @InitBinder
    public final void initBinder(WebDataBinder binder) {
    	// One static MessagePropertyEditor instance is registered on every request's binder for
    	// properties of type MessageBean.
    	binder.registerCustomEditor(MessageBean.class, MESSAGE_PROPERTY_EDITOR);
    }
    
    
   
}
