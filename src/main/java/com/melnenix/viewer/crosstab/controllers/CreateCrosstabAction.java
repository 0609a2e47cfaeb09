/*
 * Prepares the Create Crosstab panel. After a dataset permission check, it works out whether an
 * existing crosstab is being edited and sets the bookmark id for the page. It then fills the
 * CreateCrosstabForm with defaults from the user's global preferences, the visible dimensions and
 * measures, graph types and top-report categories. When a chart state is in the session,
 * populateFormFromLastCrosstab overwrites those defaults with the saved selections, so it must run
 * last. If no measure can be shown, the request still continues: the form is filled and the
 * forward becomes crosstabError.
 */
package com.melnenix.viewer.crosstab.controllers;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.ReportViewType;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.crosstab.common.exceptions.CrosstabBusinessException;
import com.melnenix.viewer.crosstab.forms.CreateCrosstabForm;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMCrossTabDimensionDetails;
import com.dorsavik.cubem.model.EMGlobalPreferences;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.BooleanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.LabelValueBean;

/**
 * Responsible for initializing the Create Crosstab Panel.
 */
public class CreateCrosstabAction extends CrosstabAction
{
    private static final ClassLogger LOGGER = ClassLogger.getInstance(CreateCrosstabAction.class);
    

    /** Initializes the Create Crosstab Panel. */
    protected String executeCrosstabLogic(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws CrosstabBusinessException, Exception
    {
        // Starts as success. Only the measure failure below changes it; the permission failure
        // returns fail directly.
        String forward = "success";
        CreateCrosstabForm crFrm = (CreateCrosstabForm) form;

        ZSession zs = getZSession(request);
        DataSet ds = zs.getDataSet();
        // Checks the CreateTabulation right on the current dataset's access object. Without it the
        // user gets a global message and the fail forward before any session or form state is
        // touched.
        if (!PermissionCacheImpl.getInstance().hasPermission(zs.getUser(), ds.getACObject(), false,
                new String[] { "CreateTabulation" }))
        {
            ActionMessages errors = getMessageCollection(request);
            errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.usability.no.view.permission"));
            saveMessages(request, errors);
            return "fail";
        }

        // A missing parameter means false. Otherwise BooleanUtils parses the value, so words such
        // as true, yes or on turn it on and anything else leaves it off; fromListpage below is
        // parsed the same way.
        boolean editCrosstab = request.getParameter("edit") != null ? BooleanUtils.toBoolean(request
                .getParameter("edit")) : false;
        boolean fromListPage = request.getParameter("fromListpage") != null ? BooleanUtils.toBoolean(request
                .getParameter("fromListpage")) : false;
        if (editCrosstab)
        {
            request.setAttribute("editcrosstab", true);

            // When the user comes from the crosstab itself, the bookmark is found through the
            // chart state already in the session. From the list page, the session's last bookmark
            // id is used instead and the session chart state is rebuilt from that bookmark.
            if (!fromListPage)
            {
                EMChartState chartState = zs.getChartState();
                request.setAttribute("bkid", BookmarkServiceFactory.getBookmarkService().findByEMChartStateID(
                        chartState.getId()).getId());
            }
            else
            {
                // retrieve the last bookmark kept in the session
                EMBookmark bookmark = BookmarkServiceFactory.getBookmarkService().getBookmarkById(
                        zs.getLastBookmarkID());

                request.setAttribute("bkid", zs.getLastBookmarkID());
                // The user's crosstab for this bookmark supplies the tabulation preference used to
                // rebuild the chart state below.
                CrossTab crsstab = CrosstabService.getInstance().findCrosstabFromBookmarkAndUser(bookmark.getId(), getZSession(request).getUser());

                // Initialize chart state properties in the session
                zs.setChartState(populateChartStateInZsession(bookmark.getEmChartState(), crsstab
                        .getTabulationPreference()));
            }
        }
        else
        {
            // A new crosstab must not stay tied to a previously opened bookmark, so both
            // remembered bookmark ids are cleared.
            zs.setLastBookmarkID(null);
            zs.setLastSelectedBookmarkID(null);
        }

        zs.setMainViewMode("Chart");

        // Prepare the other things required by the Create Crosstab panel
        EmResourceBundle bundle = EmLocalizationManager.getBundle(
                "ExpensemapMessagesBundle", zs.getUser().getLocale());
        UserPreferencesService prefMgr = ApplicationContextLocator.getBean(
                "userPreferencesManager", UserPreferencesService.class);
        EMGlobalPreferences globalPrefs = prefMgr.getGlobalPreferences(zs.getUser());
        // Sets the default view to chart when the global display type is GRAPH; a saved chart
        // state may override it later.
        crFrm.setDisplayChart(ReportViewType.GRAPH.equals(globalPrefs.getDisplayType()));

        // Type 2 is used for a top session and 1 otherwise. populateFormFromLastCrosstab can
        // change this for non-top sessions based on the saved category.
        if (zs.getIsTop())
        {
            crFrm.setCrosstabType(2);
        }
        else
        {
            crFrm.setCrosstabType(1);
        }

        crFrm.setOverridePreferences(true);

        // register the list of visible dimensions for this user
        List<DimensionMeta> visibleDimensions = CubemUtil.getDimensionMetas(zs.getCubeMeta(), zs.getUser(),
                new String[] { "View" });
        // The same visible-dimension list feeds both the dimension options and the measure filter,
        // so the measures offered follow the dimensions the user may view.
        crFrm.setDimensions(populateDimensions(zs, visibleDimensions));
		// Must run after setDimensions, because it reads the sorted dimension list just stored in
		// the form.
		setSelectedDimensions(crFrm);

        // Populate measures
        try
        {
            // A CrosstabBusinessException here turns its message into a global action message and
            // switches the forward to crosstabError. The rest of the form is still filled so the
            // page can render.
            populateMeasures(zs, visibleDimensions, crFrm);
        }
        catch (CrosstabBusinessException cr)
        {
            LOGGER.debug("executeCrosstabLogic", "Failed to populate measures.", cr);

            ActionMessages actionMsgs = getMessageCollection(request);
            actionMsgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(cr.getLocalizedMessage()));
            saveMessages(request, actionMsgs);
            forward = "crosstabError";
        }

        List<LabelValueBean> graphList = new ArrayList<LabelValueBean>();
        populateGraphTypeList(graphList, bundle);
        crFrm.setGraphTypes(graphList);
        // The graph type is stored as the ordinal of the preference's enum value.
        crFrm.setGraphType(globalPrefs.getGraphType().ordinal());

        if (TopnReportsLogic.getInstance().canCreateTopReports(zs))
        {
            List<LabelValueBean> topReportCategoriesList = TopnReportsLogic.getInstance().getReportCategories(
                    zs.getUser().getLocale());
            crFrm.setTopReportCategoriesList(topReportCategoriesList);
            crFrm.setCanCreateTopReport(true);
        }
        else
        {
            crFrm.setCanCreateTopReport(false);
        }

        // if user comes back to Create Crosstab mode, need to populate all the
        // values from the session
        if (zs.getChartState() != null)
        {
            // Runs after every default is set, because it overwrites name, measures, dimensions,
            // type and display choices with the saved chart state.
            populateFormFromLastCrosstab(zs, crFrm, editCrosstab);
        }

        return forward;
    }

	/**
	 * Set selected dimensions in the crosstab form
	 * @param crFrm
	 */
    private void setSelectedDimensions(CreateCrosstabForm crFrm) {
    	// Uses only the first two entries of the sorted dimension list: entry 0 becomes the
    	// default column dimension and entry 1 the default row dimension. cnt ends the loop once
    	// both are placed.
    	int cnt=0;
    	
    	for(LabelValueBean lv:crFrm.getDimensions()){
    		if(cnt>1)
    			break;
    		if(cnt==0){
    			// When content type is set, no column dimension is preselected and an empty array
    			// is stored. Otherwise an array of getMaxNoOfColumn slots is created, and slot 0
    			// gets the value only if there is at least one slot.
    			if(crFrm.getContentType()){
    				String[] str = new String[0];
        			crFrm.setSelectedColumnDimension(str);
    			}				
    			else
    			{
    				String[] str = new String[crFrm.getMaxNoOfColumn()];
        			crFrm.setSelectedColumnDimension(str);
        			if(crFrm.getSelectedColumnDimension().length>0)
        				crFrm.getSelectedColumnDimension()[0] = lv.getValue();
    			}
    		}
			else if(cnt==1){
				// Writes into the row array the form already holds, so that array must exist with
				// at least one slot. With fewer than two dimensions nothing is written here.
				crFrm.getSelectedRowDimension()[0] = lv.getValue();
			}
    		cnt++;
    	}
	}

	/**
     * Builds the sorted list of dimensions shown on the page.
     * @param zs ZSession instance
     * @param dimensions list of dimensions
     * @return list of label value bean
     */
    private List<LabelValueBean> populateDimensions(ZSession zs, Collection< DimensionMeta > dimensions)
    {
        // Skips search-only dimensions. Each remaining one becomes a bean whose label is the
        // decoded localized display name and whose value is the dimension name.
        List<LabelValueBean> list = new ArrayList<LabelValueBean>(dimensions.size());
        MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(zs.getUser().getLocale());

        // sort by the dimension name and retrieve the appropriate values
        for (DimensionMeta meta : dimensions)
        {
            if (!meta.isSearchOnly())
            {
                LabelValueBean bean = new LabelValueBean(TableViewUtil.decode(nameResolver
                        .getDimensionDisplayName(meta)), meta.getName());
                // Insertion keeps the list ordered by label, ignoring case, so the order follows
                // the shown display name rather than the input order.
                CollectionOperations.addInSortedOrder(list, bean, LabelValueBean.CASE_INSENSITIVE_ORDER);
            }
        }

        return list;
    }
    
    
    /**
     * Populate list of user visible and available measures.
     * @param zs ZSession instance
     * @param visibleDims list of visible dimensions
     * @param crFrm crosstab form
     * @throws Exception exception
     */
    private void populateMeasures(ZSession zs, Collection<DimensionMeta> visibleDims, CreateCrosstabForm crFrm)
            throws Exception
    {
        ACUser user = zs.getUser();
        List<LabelValueBean> list = new ArrayList<LabelValueBean>();

        EMMeasurePreferences[] measurePrefs = PreferenceUtil.getAllVisibleMeasures(visibleDims, user);
        
        List<String> selectedMeasures = new ArrayList<String>();
        MetadataNameResolver nameResolver = CustomLocalizationFactory
		.getInstance(zs.getUser().getLocale());
        
        for (int mIndex = 0; mIndex < measurePrefs.length; mIndex++)
        {
            MeasureMeta m = measurePrefs[mIndex].getMeasureMeta();

            // Keeps a measure only when it is a cube measure or its percentage-of-measure value is
            // 0; all other measures are left out.
            if (m.isCubeMeasure() || 0 == m.getPercentageOfMeasure())
            {
                LabelValueBean bean;                
                bean = new LabelValueBean(TableViewUtil.decode(nameResolver
                        .getMeasureDisplayName(m)), m.getId());
                CollectionOperations.addInSortedOrder(list, bean, LabelValueBean.CASE_INSENSITIVE_ORDER);
                
                // Measures flagged as chart defaults become the preselected ones. Their ids are
                // collected in input order, not sorted like the display list.
                if(measurePrefs[mIndex].isDefaultForChart())
                	selectedMeasures.add(bean.getValue());
            }
        }

        // The selection is stored before the empty check, so on failure the form holds an empty
        // selection while its display measures stay unset.
        crFrm.setSelectedMeasures(selectedMeasures.toArray(new String[]{}));
        
        if (list.isEmpty())
        {
            LOGGER.debug("populateMeasures", "No measures to display.");
            // executeCrosstabLogic catches this and uses its localized message as the action
            // message key.
            throw new CrosstabBusinessException("crosstab.no.measure.to.display", "", null);
        }        
        crFrm.setDisplayMeasures(list);
    }

    /**
     * Copies the session chart state into the form, overriding the defaults set earlier in
     * executeCrosstabLogic.
     */
    private void populateFormFromLastCrosstab(ZSession zs, CreateCrosstabForm crFrm, boolean editCrossTab)
    {

        EMChartState chartState = zs.getChartState();

        if (editCrossTab)
        {
            // The crosstab name is read from the bookmark linked to this chart state. An edited
            // crosstab with no column dimension is shown in content mode.
            crFrm.setName(BookmarkServiceFactory.getBookmarkService().findByEMChartStateID(chartState.getId())
                    .getEmChartState().getChartName());
            if(chartState.getColumnDimensions().size()<1){
                crFrm.setContentType(true);
            }                            
        }
        crFrm.setTopReportCategory(String.valueOf(chartState.getCategoryId()));
        // Assumes the chart state lists at least one measure, since the first one becomes the
        // single selected measure.
        crFrm.setSelectedMeasure(chartState.getMeasuresToDisplay()[0]);
        crFrm.setSelectedMeasures(chartState.getMeasuresToDisplay());
        updateSelectedListInForm(crFrm, chartState);
        crFrm.setOverridePreferences(chartState.isOverride());
        crFrm.setShowAsPercent(chartState.isAsPercentage());
        // The type is recomputed only for non-top sessions: category id 0 gives type 1 and any
        // other id gives type 2. Top sessions keep the type 2 set earlier.
        if(!zs.getIsTop()){
        	if(chartState.getCategoryId() == 0){
        		crFrm.setCrosstabType(1); 
        	}else{
        		crFrm.setCrosstabType(2); 
        	}
        }        

        crFrm.setDisplayChart(ReportViewType.GRAPH.equals(chartState.getViewType()));
        crFrm.setGraphType(chartState.getChartType().ordinal());
    }

   
    
    
    /**
     * Copies the row and column dimensions of the chart state into the form.
     * @param crFrm crosstab form
     * @param cs chart state
     */
    private void updateSelectedListInForm(CreateCrosstabForm crFrm, EMChartState cs)
    {
        // Each output array is index-aligned with its list: slot i gets the dimension name,
        // maximum level and maximum row count of entry i, all as strings. For example, two column
        // dimensions give three column arrays of length 2.
        List<EMCrossTabDimensionDetails> xDimList = cs.getColumnDimensions();
        List<EMCrossTabDimensionDetails> yDimList = cs.getRowDimensions();
        String[] selColumnDims = new String[xDimList.size()];
        String[] selColumnLevels = new String[xDimList.size()];
        String[] selColumnValues = new String[xDimList.size()];

        String[] selRowLevels = new String[yDimList.size()];
        String[] selRowValues = new String[yDimList.size()];
        String[] selRowDims = new String[yDimList.size()];

        for (int i = 0; i < xDimList.size(); i++)
        {
            if((i == 0) && (xDimList.isEmpty()))
            {
                selColumnDims[i] = null;
                selColumnLevels[i] = null;
                selColumnValues[i] = null;
            }
            else if((i == 1) && (xDimList.size()<2))
            {
                selColumnDims[i] = null;
                selColumnLevels[i] = null;
                selColumnValues[i] = null;
            }
            else if((i == 2) && (xDimList.size()<=2))
            {
                selColumnDims[i] = null;
                selColumnLevels[i] = null;
                selColumnValues[i] = null;
            }
            else
            {
                selColumnDims[i] = xDimList.get(i).getDimensionMeta().getName();
                selColumnLevels[i] = String.valueOf(xDimList.get(i).getMaxLevelNodeToDisplay());
                selColumnValues[i] = String.valueOf(xDimList.get(i).getMaxNoOfRowToDisplay());
            }
        }

        for (int i = 0; i < yDimList.size(); i++)
        {
            if((i == 0) && (yDimList.isEmpty()))
            {
                selRowDims[i] = null;
                selRowLevels[i] = null;
                selRowValues[i] = null;
            }
            else if((i == 1) && (yDimList.size()<2))
            {
                selRowDims[i] = null;
                selRowLevels[i] = null;
                selRowValues[i] = null;
            }
            else if((i == 2) && (yDimList.size()<=2))
            {
                selRowDims[i] = null;
                selRowLevels[i] = null;
                selRowValues[i] = null;
            }
            else
            {
                selRowDims[i] = yDimList.get(i).getDimensionMeta().getName();
                selRowLevels[i] = String.valueOf(yDimList.get(i).getMaxLevelNodeToDisplay());
                selRowValues[i] = String.valueOf(yDimList.get(i).getMaxNoOfRowToDisplay());
            }
        }

        crFrm.setSelectedRowDimension(selRowDims);
        crFrm.setSelectedRowDimensionLevel(selRowLevels);
        crFrm.setSelectedRowDimensionVal(selRowValues);

        crFrm.setSelectedColumnDimension(selColumnDims);
        crFrm.setSelectedColumnDimensionLevel(selColumnLevels);
        crFrm.setSelectedColumnDimensionVal(selColumnValues);
        
        // With no column dimension and more than three row dimensions, the form switches to
        // content type.
        if(xDimList.size() == 0 && yDimList.size() > 3)
        {
            crFrm.setContentType(true);
        }
    }
}
