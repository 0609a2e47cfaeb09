/*
 * Saves a crosstab from the create form after checking the user's CreateTabulation right on the
 * session dataset. It first builds an EMChartState from the form, then walks the selected column
 * and row dimensions to fill a per-dimension override map and comma-joined display names. With
 * edit=true it updates the bookmark in bkid, regenerates its crosstab and rewrites preferences on
 * every crosstab of that bookmark; otherwise it submits a new crosstab request and, when a
 * response code comes back, creates a bookmark and crosstab reference. Both paths store the
 * bookmark id and a refreshed chart state in the ZSession and forward to "refreshCrosstab".
 */
package com.melnenix.viewer.crosstab.controllers;

import com.melnenix.charts.ChartType;
import com.melnenix.cubem.service.MeasureMetaService;
import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.ReportViewType;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.crosstab.common.exceptions.CrosstabBusinessException;
import com.melnenix.viewer.crosstab.forms.CreateCrosstabForm;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.melnenix.viewer.reports.TopnReportMeta;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkType;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMCrossTabDimensionDetails;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMGlobalPreferences;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.impl.EMChartStateImpl;
import com.dorsavik.cubem.model.impl.EMCrossTabColumnDimensionDetailsImpl;
import com.dorsavik.cubem.model.impl.EMCrossTabRowDimensionDetailsImpl;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.model3.TabulationPreferences;
import com.dorsavik.expensemap.model3.impl.TabulationPreferencesImpl;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.expensemap.web.ClickTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.BooleanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Overrides executeCrosstabLogic from CrosstabAction and returns one of "success", "fail" or
 * "refreshCrosstab" as the forward name; editBookmarkForCrosstab is public static so it can be
 * called without an instance.
 */
public class SaveCrosstabAction extends CrosstabAction {

	/**
	 * Used only for the error logged when submitting a crosstab fails.
	 */
	private static final ClassLogger LOGGER = ClassLogger
			.getInstance(SaveCrosstabAction.class);
	
	/**
	 * Logger registered under the shared crosstab logger name and used for the timing debug lines.
	 */
	private static final ClassLogger loggerCrossTab = ClassLogger
	.getInstance("com.dorsavik.expensemap.crosstab");

	/**
	 * Save the crosstab info in bookmark
	 * 
	 */
	protected String executeCrosstabLogic(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws CrosstabBusinessException,
			Exception {

		// Stays "success" when viewCrossTab is true, and also when the submit returns without a
		// usable response code.
		String forward = "success";
		long beginTime=System.currentTimeMillis();
		loggerCrossTab.debug("SaveCrosstabAction : executeCrosstabLogic ","Start of Method");
		
		CreateCrosstabForm crFrm = (CreateCrosstabForm) form;

		ZSession zs = getZSession(request);
		
		// Obtaining the currentUser's Global Preferences for initializing the ChartState Object while creating the crosstab.
		UserPreferencesService userPrefsMngr = ApplicationContextLocator.getBean("userPreferencesManager",UserPreferencesService.class);
		// Only the default chart size from these global preferences is read, inside
		// populateChartState.
		EMGlobalPreferences gp = userPrefsMngr.getGlobalPreferences(zs.getUser());
		
		//Check Permissions for CreateTabulation on Cube 		
		DataSet ds = zs.getDataSet();		
		// The rights array holds only CreateTabulation, checked against the access object of the
		// session's dataset.
		boolean xChk = PermissionCacheImpl.getInstance()
		                              	.hasPermission(zs.getUser(), ds.getACObject(), false,
		                              			new String[] { "CreateTabulation" });
        if (!xChk) {
	    	ActionMessages errors = getMessageCollection(request);
			errors.add(ActionMessages.GLOBAL_MESSAGE,new ActionMessage("ui.usability.no.view.permission"));
			saveMessages(request,errors);
			// Returns before any form data is read, so a user without the right changes no
			// bookmark or session state.
			return "fail";
	    }
				
		// These buffers collect display names as "A,B," and have the trailing comma cut before
		// setRowColumnDimensionDisplayNames receives them.
		StringBuffer displayRowDimension = new StringBuffer();
		StringBuffer displayColumnDimension = new StringBuffer();
		String viewCr = request.getParameter("viewCrossTab");
		// A missing parameter counts as false; Boolean.valueOf yields true only for "true" in any
		// letter case.
		boolean isViewCrosstab = viewCr != null?Boolean.valueOf(viewCr):false; 
	
		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(zs.getUser().getLocale());
		// All creation and edit work sits inside this branch, so a view request skips straight to
		// the timing log and returns "success".
		if (!isViewCrosstab) {
			
			//Creating ChartState Object which would encapsulate User preferences for this crosstab.
			EMChartState chartState = populateChartState(crFrm, gp, zs.getCubeMeta().getId(), crFrm.isOverridePreferences(), zs.getCubeMeta());
			
			// Vectors start with room for two names and grow as needed; they carry the dimension
			// names in form order to submitCrosstabRequest.
			Vector<String> columnDimensions = new Vector<String>(2);
			Vector<String> rowDimensions = new Vector<String>(2);
			// Keys are a dimension name, mapped to its max row value, and the same name plus
			// "_level", mapped to its max level; both are -1 when the user keeps default
			// preferences.
			Map<String, Integer> userOverrideValuesMap = new HashMap<String, Integer>();

			// True when the form does not override preferences, so the loops below store -1
			// instead of reading the user's values.
			boolean useDimPref = crFrm.isOverridePreferences() ? false : true; // to
																				// decide
																				// which
																				// dim
																				// pref
																				// to
																				// use

			String responseCode = "";
			// Read after populateChartState, which replaces this array with an empty one when the
			// form's content type is true, so this loop then adds no column dimensions.
			String[] columnDimArray = crFrm
					.getSelectedColumnDimension();

			List<String> columnDimDisplayNameList = new ArrayList<String>(0);
			//if None is selected for column dim and if it is the only element in column dim then we won't come into this block.
			boolean isColumnDimSelected = false;
			
			// Index i also indexes the parallel value and level arrays, so a "None" entry keeps
			// its slot; for ["None","Region"], Region reads position 1 of each array.
			for (int i = 0; i < columnDimArray.length; i++) {
				long beginColDimLoopTime=System.currentTimeMillis();
				loggerCrossTab.debug("SaveCrosstabAction : executeCrosstabLogic","Start of for loop of columnDimArray ");
				String columnDim = columnDimArray[i];
				if (!"None"
						.equalsIgnoreCase(columnDim)) {
					isColumnDimSelected = true;
					columnDimensions.add(columnDim);
					if (useDimPref) {
						userOverrideValuesMap.put(columnDim, new Integer("-1"));
						userOverrideValuesMap.put(columnDim + "_level",
								new Integer("-1"));

					} else {
						String xdimensionVal = crFrm
								.getSelectedColumnDimensionVal()[i];
						String xdimensionLevel = crFrm
								.getSelectedColumnDimensionLevel()[i];
						// new Integer throws NumberFormatException when the submitted value is not
						// a whole number, which escapes this method.
						userOverrideValuesMap.put(columnDim + "", new Integer(
								xdimensionVal));
						userOverrideValuesMap.put(columnDim + "_level",
								new Integer(xdimensionLevel));
					}
					String displayName = TableViewUtil.decode(nameResolver.getDimensionDisplayName(zs.getCubeMeta().getDimensionByName(columnDim)));

					columnDimDisplayNameList.add(displayName);
					displayColumnDimension.append(displayName).append(",");
					loggerCrossTab.debug("SaveCrosstabAction : executeCrosstabLogic ","Time Taken for loop execution of columnDimArray  :"+(System.currentTimeMillis()-beginColDimLoopTime));
				}
			}
			// The guard matters because an empty buffer would give replace a start of -1; for
			// "Region,Product," this leaves "Region,Product".
			if (isColumnDimSelected) {
				displayColumnDimension.replace(displayColumnDimension
						.length() - 1, displayColumnDimension.length(),
						"");
			}
			// The list holds the decoded display names without separators, in the order the form
			// sent them.
			request.setAttribute("ColumnDimDisplayName",
					columnDimDisplayNameList);
			String[] rowDimArray = crFrm.getSelectedRowDimension();
			List<String> rowDimDisplayNameList = new ArrayList<String>(0);
			boolean isRowDimSelected = false;
			for (int i = 0; i < rowDimArray.length; i++) {
				long beginRowDimLoopTime=System.currentTimeMillis();
				loggerCrossTab.debug("SaveCrosstabAction : executeCrosstabLogic ","Start of for loop of rowDimArray ");
				String rowDim = rowDimArray[i];
				if (!"None"
						.equalsIgnoreCase(rowDim)) {
					isRowDimSelected = true;
					rowDimensions.add(rowDim);
					if (useDimPref) {
						userOverrideValuesMap.put(rowDim, new Integer("-1"));
						userOverrideValuesMap.put(rowDim + "_level",
								new Integer("-1"));
					} else {
						String rowDimensionVal = crFrm
								.getSelectedRowDimensionVal()[i];
						String rowDimensionLevel = crFrm
								.getSelectedRowDimensionLevel()[i];
						userOverrideValuesMap.put(rowDim + "", new Integer(
								rowDimensionVal));
						userOverrideValuesMap.put(rowDim + "_level",
								new Integer(rowDimensionLevel));
					}

					String displayName = TableViewUtil.decode(nameResolver.getDimensionDisplayName(zs.getCubeMeta()
							.getDimensionByName(rowDim)));

					rowDimDisplayNameList.add(displayName);
					displayRowDimension.append(displayName).append(",");
					loggerCrossTab.debug("SaveCrosstabAction : executeCrosstabLogic","Time Taken for loop execution of rowDimArray  :"+(System.currentTimeMillis()-beginRowDimLoopTime));
				}
			}
			// Same trailing-comma removal as for columns, skipped when every row entry was "None".
			if (isRowDimSelected) {
				displayRowDimension.replace(displayRowDimension.length() - 1,
						displayRowDimension.length(), "");
			}

			request.setAttribute("RowDimDisplayName", rowDimDisplayNameList);

			setRowColumnDimensionDisplayNames(request, zs,
					crFrm.getName(), displayColumnDimension.toString(),
					displayRowDimension.toString());

			// Check If the user is editing the crosstab
			boolean editCrosstabRequest = request.getParameter("edit") != null ? BooleanUtils
					.toBoolean(request.getParameter("edit"))
					: false;
			
			// Editing returns from inside this branch, so the bookmark-creation block below runs
			// only for new crosstabs.
			if (editCrosstabRequest) {
				
				// The bookmark id comes from the bkid request parameter.
				EMBookmark bookmark = BookmarkServiceFactory.getBookmarkService()
		                                               .getBookmarkById(request.getParameter("bkid"));
				// Calling static method on this class for updating the persistent properties.
				bookmark = SaveCrosstabAction.editBookmarkForCrosstab(zs, bookmark,
						crFrm.getName(), crFrm.isOverridePreferences(), chartState);
				
				// Persisting the bookmark.
				BookmarkServiceFactory.getBookmarkService().saveBookmark(bookmark);
				// The saved bookmark's id is exposed to the forwarded view.
				request.setAttribute("bkid", bookmark.getId());
				
				// The regenerated crosstab's id is compared inside the loop so that this one
				// crosstab keeps its state.
				CrossTab crosstab = CrosstabService.getInstance().regenerateCrosstab(bookmark, zs);
				TabulationPreferences preferences=null;
				// Every crosstab of the bookmark gets the same view type, chart type, visible
				// legend and 5 characters; all except the regenerated one then get state -1; after
				// the loop preferences holds the last crosstab's settings, or null if none were
				// found.
				for (CrossTab ct : Model3Util.getCrossTabHome().findByBookmark(bookmark.getId())) {
					preferences= ct.getTabulationPreference();
					preferences.setViewType(crFrm.isDisplayChart() ? ReportViewType.GRAPH : ReportViewType.TABLE);
					// ChartType.valueOf throws IllegalArgumentException when the form's graph type
					// is not an enum constant name.
					preferences.setChartType(ChartType.valueOf(crFrm.getGraphType()));
					preferences.setLegendVisible(true);				
					preferences.setNumOfChars(5);
					ct.setTabulationPreference(preferences);
					preferences.setRefBkCrosstab(ct);
					if (crosstab.getId() == ct.getId()) {
						continue;
					}
					ct.setState(-1);
				}					
				zs.setLastBookmarkID(bookmark.getId());
				zs.setLastSelectedBookmarkID(bookmark.getId());
		  
				// Combines the bookmark's stored chart state with the preferences left by the loop
				// to form the session chart state.
				zs.setChartState(populateChartStateInZsession(bookmark.getEmChartState(), preferences));
				
				forward = "refreshCrosstab";
				return forward;
			// submit the request to server for processing	
			} else {
				// On any exception the forward becomes "fail" and responseCode keeps its initial
				// value, so the block below is skipped and the error message is shown.
				try {

					responseCode = CrosstabService
							.getInstance()
							.submitCrosstabRequest(zs,
									crFrm.getName(), rowDimensions,
									columnDimensions, userOverrideValuesMap,
									crFrm.isOverridePreferences(),chartState.getMeasures());

				} catch (Exception e) {
					LOGGER.error("executeCrosstabLogic",
							"Exception while submitting a crosstab", e);
					ActionMessages actionMsgs = getMessageCollection(request);
					actionMsgs
							.add(
									ActionMessages.GLOBAL_MESSAGE,
									new ActionMessage(
											"ui.error.Zport.unavailable"));
					saveMessages(request, actionMsgs);
					forward = "fail";

				}
			}
			// Reached only after a submit; the bookmark and crosstab reference are created just
			// when the service returned a code.
			if (responseCode != null
					&& responseCode != "") {

				// Creating the bookmark for the crosstab.
				EMBookmark bk = BookMarkUtil.createBookmarkForCrosstab(zs,
						crFrm.getName(), userOverrideValuesMap, crFrm
								.isOverridePreferences(),chartState);
				
				// Create reference to the CrossTab created
				// in the bookmark
				TabulationPreferences preferences = new TabulationPreferencesImpl();
				// These four settings match those applied in the edit path, so new and edited
				// crosstabs open with the same display defaults.
				preferences.setViewType(crFrm.isDisplayChart() ? ReportViewType.GRAPH : ReportViewType.TABLE);				
				preferences.setChartType(ChartType.valueOf(crFrm.getGraphType()));
				preferences.setLegendVisible(true);	
				preferences.setNumOfChars(5);				
				// Links the new bookmark to the submitted crosstab by the response code within the
				// session dataset, with the preferences built above.
				CrosstabService.getInstance().createCrosstabRefForOwner(
						bk, zs.getDataSet().getId(), responseCode,
						1, preferences);	
				
				// The response code doubles as the crosstab id given to the view.
				request.setAttribute("crosstabid", responseCode);
				request.setAttribute("bkid", bk.getId());
				// Records the run under CROSSTAB_RUN_EVENT for the current request and session.
				ClickTrace.doTrace("CROSSTAB_RUN_EVENT", request, zs);
				
				//To show the just-created crosstab (in the user session), we set it in zs .
				zs.setLastBookmarkID(bk.getId());
				zs.setLastSelectedBookmarkID(bk.getId());
			
				zs.setChartState(populateChartStateInZsession(bk.getEmChartState(), preferences));
				
				forward = "refreshCrosstab";
			}
	}
		// Logs total elapsed time; edit requests and permission failures return earlier and are
		// not timed here.
		loggerCrossTab.debug("SaveCrosstabAction : executeCrosstabLogic ","Time taken is for execution of SaveCrosstabAction is |" +(System.currentTimeMillis()-beginTime));
		return forward;
	}

	/*
	 * Edits the crosstab and updates with the latest tabulation preferences.
	 */
	public static EMBookmark editBookmarkForCrosstab(ZSession zsession,
			EMBookmark bookmark, String bkmarkName, boolean overrideLevel, EMChartState chartState) {
		EMBookmark bk = null;
		bkmarkName = TableViewUtil.decode(bkmarkName);
		// A user-defined bookmark keeps its stored name and description, with only the chart name
		// set to the new name; any other type gets the decoded new name as both name and
		// description.
		if (bookmark.getType() == EMBookmarkType.USER_DEFINED) {
			String bkmarkorigName = bookmark.getName();
			String bkdesc = bookmark.getDescription();			

			// updating the chartState object with the editing bookmark details.
			chartState.setChartName(bkmarkName);
			bk = BookMarkUtil.updateEMBookMark(zsession, bookmark,
					bkmarkorigName, bkdesc, true, chartState);
		} else {			
			// updating the chartState object with the editing bookmark details.
			chartState.setChartName(bkmarkName);
			bk = BookMarkUtil.updateEMBookMark(zsession, bookmark, bkmarkName,
					bkmarkName, true, chartState);
		}
		// Category id is read from the updated bookmark's chart state; populateChartState sets it
		// only for crosstab type 2.
		int catId = bk.getEmChartState().getCategoryId();
		// Updating overrides state in chartState too
		bk.getEmChartState().setOverride(overrideLevel);
		// Bookmark ids that already have a top report of type id 1 in this dataset, the same type
		// id given to newly created reports below.
		List<String> topReportBookmarkIds = TopnReportsLogic.getInstance()
				.getTopReportBookMarkIds(zsession.getDataSet().getId(),
						1);
		// If category is selected, then save topn report meta information
		if (catId > 0) {
			// The bookmark description is replaced with a localized label in the user's locale.
			EmResourceBundle bundle = EmLocalizationManager
					.getBundle("ExpensemapMessagesBundle",zsession.getUser().getLocale());

			bk.setDescription(bundle
					.getValue("ui.label.Top.NReport.Bookmark"));

			TopnReportMeta reportMeta = null;
			// An existing report is updated with the new category and name; otherwise a new type-1
			// report is created for this bookmark, user and dataset.
			if (topReportBookmarkIds.contains(bk.getId())) {
				reportMeta = TopnReportsLogic.getInstance().getTopReports(
						bk.getId());
				TopnReportsLogic.getInstance().updateReport(
						reportMeta.getReportId(), catId, bk.getName());
			} else {
				reportMeta = new TopnReportMeta();
				reportMeta.setReportTypeId(1);
				reportMeta.setName(bk.getName());
				reportMeta.setCategoryId(catId);
				reportMeta.setCreatorId(zsession.getUser().getId());
				reportMeta.setBookmarkId(bk.getId());
				reportMeta.setDatasetId(zsession.getDataSet().getId());
				TopnReportsLogic.getInstance().createTopnReport(reportMeta);
			}
		}
		// When the user's cube preferences hold a session filter, it is copied into the bookmark's
		// filter before returning.
		UserPreferencesService user = ApplicationContextLocator.getBean("userPreferencesManager",UserPreferencesService.class);			
		EMCubePreferences cubePrefs = user.getCubePreferences(zsession.getUser(),zsession.getCubeMeta());
		Filter currentSessionFilter = cubePrefs.getSessionFilter();
		if(currentSessionFilter !=null){			
			BookMarkUtil.copySessionFilter(currentSessionFilter, bk.getFilter());
		}
		return bk;
	}

	// This method builds the ChartState object from the CreateCrosstabForm and updates the dimension information.
	//Additional method call 'updateDimensionDetailList' for the dimensions preserves the ordering/sequence of dimensions.	
	private EMChartState populateChartState(CreateCrosstabForm crForm, EMGlobalPreferences gp, String cubeId, boolean isOverridePreferences, CubeMeta cubeMeta){
		
		// Column details are built before row details; that column call may empty the form's
		// column selection, which executeCrosstabLogic then reads.
		List <EMCrossTabDimensionDetails> columnDimList = new ArrayList<EMCrossTabDimensionDetails>(0);
		List <EMCrossTabDimensionDetails> rowDimList = new ArrayList<EMCrossTabDimensionDetails>(0);
		EMChartState emcs = new EMChartStateImpl();
		
		updateDimensionDetailList(cubeMeta, crForm, cubeId, isOverridePreferences, columnDimList, emcs, false);
		updateDimensionDetailList(cubeMeta, crForm, cubeId, isOverridePreferences, rowDimList, emcs, true);
		
		emcs.setLegacyCrossTab(false);
		emcs.setColumnDimensions(columnDimList);
		emcs.setRowDimensions(rowDimList);
		emcs.setAsPercentage(crForm.isShowAsPercent());
		// A chart shows only the single selected measure, while a table takes every selected
		// measure.
		if(crForm.isDisplayChart()){
			emcs.setMeasures(getSelectedMeasures(new String[]{crForm.getSelectedMeasure()}));
		}else{
			emcs.setMeasures(getSelectedMeasures(crForm.getSelectedMeasures()));
		}
		emcs.setChartSize(gp.getDefaultChartSize());
		
		/*
		 * For Top N report, the only tabular crosstab creation takes place.
		 * Therefore, it is safe to use crosstab type.
		 */
		if(crForm.getCrosstabType() == 2){
			// Integer.valueOf throws NumberFormatException when the category is not a whole
			// number.
			emcs.setCategoryId(Integer.valueOf(crForm.getTopReportCategory()));
		}
		
		return emcs;
	}
	
	/*
	 * Generic method to update either column or row dimensions for the detail list supplied to it.
	 */
	private void updateDimensionDetailList(CubeMeta cubeMeta, CreateCrosstabForm crForm, String cubeId, boolean isOverridePreferences, List <EMCrossTabDimensionDetails> dimList, EMChartState emcs, boolean isRowDimUpdate){
		
		String []dimNames = null;
		String []selectedMaxDimLevel = null;
		String []selectedDimMaxRowValue = null;
		if(isRowDimUpdate){
			dimNames = crForm.getSelectedRowDimension();
			selectedMaxDimLevel = crForm.getSelectedRowDimensionLevel();
			selectedDimMaxRowValue = crForm.getSelectedRowDimensionVal();
		}else{
			// When the content type is true the form's column selection is replaced by an empty
			// array, so no column details are built and later readers of the form also see none.
			if(crForm.getContentType()){
				String [] emptyDimArray = new String[0];
				crForm.setSelectedColumnDimension(null);
				crForm.setSelectedColumnDimension(emptyDimArray);
			}
			dimNames = crForm.getSelectedColumnDimension();
			selectedMaxDimLevel = crForm.getSelectedColumnDimensionLevel();
			selectedDimMaxRowValue = crForm.getSelectedColumnDimensionVal();
		}
		
		// Sequence numbers are the original form positions, gaps included; for ["None","Product"]
		// Product gets sequence 1.
		for(int i = 0 ; i<dimNames.length; i++){
			String dimName = dimNames[i];
			if(!"None".equalsIgnoreCase(dimName)){
				EMCrossTabDimensionDetails details = null;
				if (isRowDimUpdate) {
					details = new EMCrossTabRowDimensionDetailsImpl();
				}else{
					details = new EMCrossTabColumnDimensionDetailsImpl();
				}				
				details.setDimensionMeta(cubeMeta.getDimensionByName(dimName));
				details.setSequenceNumber(i);
				// Without overrides the max level and max row count are left unset here.
				if(isOverridePreferences){
					details.setMaxLevelNodeToDisplay(Integer.valueOf(selectedMaxDimLevel[i]));
					details.setMaxNoOfRowToDisplay(Integer.valueOf(selectedDimMaxRowValue[i]));
				}
				// Each detail points back to the chart state that will hold it.
				details.setEmChartState(emcs);
				dimList.add(details);
			}
		}
	}
	
	private Set<MeasureMeta> getSelectedMeasures(String []measureIDs){
		// LinkedHashSet keeps the form's measure order and drops repeated MeasureMeta entries.
		Set<MeasureMeta> measures = new LinkedHashSet<MeasureMeta>();
		MeasureMetaService measureMetaService = ApplicationContextLocator.getBean("measureMetaService", MeasureMetaService.class);
		
		for(String measureId : measureIDs){
			measures.add(measureMetaService.getMeasureMetaById(measureId));
		}
		return measures;
	}
}
