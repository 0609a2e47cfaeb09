/*
 * Spring MVC controller for the feedback list screen of the session's current data set.
 * showFeedbackListForm seeds the default search window from values saved on the ZSession, or else
 * from the current time and the cube's last build time. fetchFeedbackList checks the dates,
 * resolves which users to search, queries once per selected feedback type, filters by keyword and
 * turns the entities into FeedbackVOs. It then sets button flags from the user's permissions,
 * sorts and pages the list, and returns it as JSON. The open, accept, reject, delete and submit
 * handlers check a permission, act on the selected ids and then return fetchFeedbackList, so each
 * answers with a refreshed list. The two export handlers write straight to the response and return
 * null.
 */
package com.melnenix.viewer.controllers.feedback;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.arf.support.intf.ResourceBundleManager;
import com.melnenix.mvc.controllers.AbstractController;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.service.cube.logic.FilterService;
import com.melnenix.util.DateUtil;
import com.melnenix.util.Pagination;
import com.melnenix.viewer.controllers.ApplicationController;
import com.melnenix.viewer.controllers.LabelPropertyVO;
import com.melnenix.viewer.controllers.feedback.form.FeedbackListModel;
import com.melnenix.viewer.controllers.feedback.util.FeedbackWebUtil;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.feedback.FeedbackMemberVO;
import com.melnenix.viewer.feedback.FeedbackSessionDelegator;
import com.melnenix.viewer.feedback.FeedbackVO;
import com.melnenix.viewer.feedback.remote.SAEMResponse;
import com.melnenix.viewer.feedback.service.FeedbackService;
import com.melnenix.viewer.feedback.service.FeedbackServiceFactory;
import com.melnenix.viewer.feedback.util.FeedbackExportUtil;
import com.ibm.icu.util.Calendar;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMFeedbackHome;
import com.dorsavik.cubem.model.EMFeedbackMeasure;
import com.dorsavik.cubem.model.EMFeedbackMember;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.exception.FeedbackException;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.DataSetHome;
import com.dorsavik.expensemap.model3.OnlineFeedbackConfiguration;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.WebUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.util.LabelValueBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * Every handler binds the same FeedbackListModel under COMMAND_NAME, so search criteria, selected
 * ids and pagination come from the request, and flags written here reach the JSON output.
 */
@Controller
public class FeedbackListAction extends AbstractController {

	public static final String COMMAND_NAME = "feedbackListModel";

	private static final ClassLogger LOGGER = ClassLogger
			.getInstance(FeedbackListAction.class);

	/**
	 * Used only to turn the typed user search text into matching ACUser records.
	 */
	@Autowired
	ACManagerSession acManagerSession;

	/**
	 * Resolves message keys into the localized strings placed under errorMsg_search and
	 * errorMsg_grid, and the status labels.
	 */
	@Autowired
	private ResourceBundleManager resourceBundleManager;

	/**
	 * Supplies the count of all data sets stored on the model; that count is not limited to the
	 * current user.
	 */
	@Autowired
	DataSetHome dataSetHome;

	/**
	 * Used for deletion; fetchFeedbackList and changeDisposition get their service from
	 * FeedbackServiceFactory instead.
	 */
	@Autowired
	FeedbackService feedbackService;

	/**
	 * Serves the search when no user filter applies, and the workflow lookup in addAdditionalInfo.
	 */
	@Autowired
	EMFeedbackHome emFeedbackHome;

	/**
	 * Renders the initial page. The JSON list is loaded afterwards through fetchFeedbackList, so
	 * this method only prepares default search bounds, measure column names and the data set
	 * count.
	 */
	@RequestMapping("/showFeedBackListform.xhtm")
	public String showFeedbackListForm(
			@ModelAttribute(COMMAND_NAME) FeedbackListModel feedbackListModel,
			BindingResult errors, HttpServletRequest request, ModelMap model) {
		ZSession zs = UserUtils.getCurrentZSession();
		// The formatter uses the user's time zone, so the yyyy-MM-dd text matches the calendar day
		// the user sees.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		formatter.setTimeZone(zs.getUser().getTimeZone());

		// An ICU Calendar in the same zone, so the hour and minute read below are the user's local
		// clock.
		Calendar currentTime = Calendar.getInstance(com.ibm.icu.util.TimeZone.getTimeZone(zs.getUser().getTimeZone().getID()));

		Date searchToDate = null;
		// A value saved on the session by an earlier fetchFeedbackList wins over "now", so the
		// form reopens with the last search.
		if (zs.getFeedbackSearchToDate() != null) {
			searchToDate = zs.getFeedbackSearchToDate();
		} else{
			searchToDate = currentTime.getTime();
		}
		model.addAttribute("defaultEndSearchDate", formatter.format(searchToDate));

		String searchToTime = null;
		if (zs.getFeedbackSearchToTime() != null) {
			searchToTime = zs.getFeedbackSearchToTime();
		} else {
			// Zero-pads the hour to two digits: 7 gives "07" and 14 stays "14". The ternary yields
			// either an Integer or a String, and String.valueOf turns either into text.
			String hourTime = String.valueOf((currentTime.get(Calendar.HOUR_OF_DAY)) >= 10 ? 
					(currentTime.get(Calendar.HOUR_OF_DAY)) : ("0" + (currentTime.get(Calendar.HOUR_OF_DAY))));
			String minuteTime =String.valueOf((currentTime.get(Calendar.MINUTE)) >= 10 ? 
					(currentTime.get(Calendar.MINUTE)) : ("0" + (currentTime.get(Calendar.MINUTE))));
			// Builds the time in the form the view expects; for example 9:05 gives "T09:05".
			searchToTime = "T" + hourTime + ":" + minuteTime;
		}
		model.addAttribute("defaultEndSearchTime",searchToTime);

		// When nothing is saved, the start of the window defaults to the cube's last build time,
		// so the default list covers feedback made since the last build.
		Calendar cubeLastBuiltTime = Calendar.getInstance(com.ibm.icu.util.TimeZone.getTimeZone(zs.getUser().getTimeZone().getID()));
		cubeLastBuiltTime.setTime(zs.getDataSet().getCubeMeta().getLastBuiltTime());

		Date searchFromDate = null;
		if (zs.getFeedbackSearchFromDate() != null) {
			searchFromDate = zs.getFeedbackSearchFromDate();
		} else{
			searchFromDate = cubeLastBuiltTime.getTime();
		}
		model.addAttribute("defaultStartSearchDate",formatter.format(searchFromDate));

		String searchFromTime = null;
		if (zs.getFeedbackSearchFromTime() != null) {
			searchFromTime = zs.getFeedbackSearchFromTime();
		} else {
			String hourTime = String.valueOf((cubeLastBuiltTime.get(Calendar.HOUR_OF_DAY)) >= 10 ? 
					(cubeLastBuiltTime.get(Calendar.HOUR_OF_DAY)) : ("0" + (cubeLastBuiltTime.get(Calendar.HOUR_OF_DAY))));
			String minuteTime = String.valueOf((cubeLastBuiltTime.get(Calendar.MINUTE)) >= 10 ? 
					(cubeLastBuiltTime.get(Calendar.MINUTE)) : ("0" + (cubeLastBuiltTime.get(Calendar.MINUTE))));

			searchFromTime = "T" + hourTime + ":" + minuteTime;
		}
		model.addAttribute("defaultStartSearchTime", searchFromTime);

		// Holds the display names of preferences flagged as visible feedback measures, leaving out
		// hybrid and calc-in-calc measures. A restricted user gets none, so no measure columns
		// appear.
		List<String> measureNames = new ArrayList<String>();
		Set<EMMeasurePreferences> measurePrefs = null;
		/**
		 * If the User is restricted, he will not be initialized with Measure Preferances 
		 */
		boolean isUserRestricted = FilterService.getInstance().isRestrictedUser(zs.getDataSet(), zs.getUser());
		if (!isUserRestricted) {
			// Any exception leaves measurePrefs null and the page renders without measure columns;
			// fetchFeedbackList instead stops with an error in the same case.
			try {
				measurePrefs = PreferenceUtil.getMeasurePreferences(zs.getDataSet().getCubeMeta(), zs.getUser());
			} catch (Exception e) {

			}
			if (measurePrefs != null) {
				for (EMMeasurePreferences preference : measurePrefs) {
					if (preference.isVisibleFeedbackMeasures()
							&& !preference.getMeasureMeta().isHybridMeasure()
							&& !preference.getMeasureMeta().isCalInCalMeasure()) {
						measureNames.add(TableViewUtil.decode(preference.getMeasureMeta().getDisplayName()));
					}
				}
			}
		}

		feedbackListModel.setTotalDataSetCount(dataSetHome.findAll().size());

		model.addAttribute("measureNames",measureNames);
		model.addAttribute(COMMAND_NAME,feedbackListModel);

		return "/feedback/feedBackList";
	}


	/**
	 * Main JSON endpoint. The steps run in order: permission flags, saving the search on the
	 * session, date check, user resolution, measure columns, one query per type, button flags,
	 * then sort and page. Every action handler ends by calling this method.
	 */
	@RequestMapping("/fetchFeedbackList.jxhtm")
	public ModelAndView fetchFeedbackList(
			@ModelAttribute(COMMAND_NAME) FeedbackListModel feedbackListModel,
			BindingResult errors, HttpServletRequest request, ModelMap model) {
		ZSession zs = UserSessionUtil.getZSession(request);
		DataSet dataset = zs.getDataSet();
		String cubeId = dataset.getCubeMeta().getId();
		List<FeedbackVO> feedbackList = new ArrayList<FeedbackVO>();

		// Supplies the status dropdown items as built by getStatusType.
		model.addAttribute("processingStatus", getStatusType());

		// Must run before the button flags below, which read the permission fields it sets on the
		// model.
		initiatePermissionAndIntigration(feedbackListModel);

		if(feedbackListModel.isEnableOnlineFeedback()){
			feedbackListModel.setTotalDataSetCount(dataSetHome.findAll().size());
		}

		String user = feedbackListModel.getSearch().getUser();
		String keyword = feedbackListModel.getSearch().getSearchKeyword();
		String disposition = feedbackListModel.getSearch().getDisposition();

		Date searchFromDate = feedbackListModel.getSearch().getFormDate();
		Date searchToDate = feedbackListModel.getSearch().getToDate();

		String searchFromTime = feedbackListModel.getSearch().getStartSearchTime();
		String searchToTime = feedbackListModel.getSearch().getEndSearchTime();

		// Only non-null fields overwrite the session, so a request that leaves out a bound keeps
		// the earlier value for the next form load.
		if (searchFromDate != null)
			zs.setFeedbackSearchFromDate(searchFromDate);
		if (searchToDate != null)
			zs.setFeedbackSearchToDate(searchToDate);
		if (searchFromTime != null)
			zs.setFeedbackSearchFromTime(searchFromTime);
		if (searchToTime != null)
			zs.setFeedbackSearchToTime(searchToTime);

		// validateDate returns a message key, or an empty result when the range is valid. On a
		// key, an empty list and the localized error are returned before any query runs.
		String validateDateKey = DateUtil.validateDate(searchToDate, searchFromDate);
		if (StringUtils.isNotEmpty(validateDateKey)) {
			model.addAttribute("feedbackList", feedbackList);
			model.addAttribute("errorMsg_search", resourceBundleManager.getString(validateDateKey));
			return new ModelAndView("jacksonJsonViewResolver", model);
		}

		// An empty list means "no user filter" when the user text is blank. When text was typed
		// and nothing matched, the empty list gives an empty result further down.
		List<ACUser> searchUserList = new ArrayList<ACUser>(0);
		List<String> measureNames = new ArrayList<String>();
		Set<EMMeasurePreferences> measurePrefs = null;
		boolean isUserRestricted = false;
		if (StringUtils.isNotBlank(user)) {
			searchUserList = acManagerSession.getACUsers(user);
		}

		isUserRestricted = FilterService.getInstance().isRestrictedUser(zs.getDataSet(), zs.getUser());
		/**
		 * If the User is Restricted, he should have RestrictedUserViewFeedback Permission to view all feedback.
		 * Else the Search User is implicitly Initialized as zs.getUser() 
		 */
		if(isUserRestricted && !ACManager.getManager().hasPermission(zs.getUser(), 
				"RestrictedUserViewFeedback", zs.getDataSet().getACObject())) {
			if(StringUtils.isNotBlank(user)){
				if (!searchUserList.contains(zs.getUser())) {
					searchUserList.clear();
				}
			} else {
				searchUserList.clear();
				searchUserList.add(zs.getUser());
			} 
		} 

		if (!isUserRestricted) {
			// Unlike the form load, a failure to read preferences here ends the request with an
			// error and no list.
			try {
				measurePrefs = PreferenceUtil.getMeasurePreferences(dataset.getCubeMeta(), zs.getUser());
			} catch (Exception e) {
				model.addAttribute("errorMsg_grid", resourceBundleManager.getString("error.msg.fetch.measure.preferences"));
				return new ModelAndView("jacksonJsonViewResolver", model);
			}
			if (measurePrefs != null) {
				for (EMMeasurePreferences preference : measurePrefs) {
					if (preference.isVisibleFeedbackMeasures()
							&& !preference.getMeasureMeta().isHybridMeasure()
							&& !preference.getMeasureMeta().isCalInCalMeasure()) {
						measureNames.add(TableViewUtil.decode(preference.getMeasureMeta().getDisplayName()));
					}
				}
			}
		}

		feedbackListModel.setMeasureNameList(measureNames);

		FeedbackService fbService = FeedbackServiceFactory.getFeedbackService();

		// Workflow ids of extended feedbacks. getFeedbackVOs copies a workflow id onto a VO only
		// when it is in this list, and addAlterInfos pairs VOs by that id.
		List<String> workflowIdlst = fbService.getWorkFlowIdsForExtendedFeedbacks(cubeId);
		int sumAllFeedbackType = 0;
		// Each selected type is queried on its own. "All" is skipped because its count is the sum
		// of the others: Map 3 plus Move 2 gives "All (5)".
		for (String typeItem : feedbackListModel.getSearch().getFeedbackTypeSelected()) {
			if (!typeItem.equalsIgnoreCase("All")) {
				List<EMFeedback> feedbackResults = new ArrayList<EMFeedback>();

				try {
					// The user ids are passed as plain strings to the service query.
					if (searchUserList.size() > 0) {
						List<String> searchUsers = new ArrayList<String>(0); 
						for (ACUser searchUser : searchUserList) {
							searchUsers.add(searchUser.getId());
						} 
						feedbackResults.addAll(fbService.findByCubeandDateandDispandTypeandUser(cubeId,
										searchFromDate, searchToDate,disposition, typeItem, searchUsers));
					} else if (StringUtils.isNotBlank(user)) {
						feedbackResults = new ArrayList<EMFeedback>(0); 
					} else {
						feedbackResults = emFeedbackHome.findByCubeandDateandDispandType(cubeId,
								searchFromDate, searchToDate,disposition, typeItem);
					} 
				} catch (ObjectNotFoundException e) {
					model.addAttribute("errorMsg_grid", resourceBundleManager.getString("error.msg.fetch.feedback.list"));
				}

				// Keyword filtering runs in memory after the query, so the per-type counts reflect
				// it.
				if (StringUtils.isNotBlank(keyword)) {
					filterByKeyword(feedbackResults, keyword.trim() );
				}
				sumAllFeedbackType +=  feedbackResults.size();
				// The count is stored as text in parentheses, for example "(4)".
				feedbackListModel.getSearch().getFeedbackTypeCountMap().put(typeItem, "(" +feedbackResults.size()+")");
				feedbackList.addAll(getFeedbackVOs(zs, feedbackResults,
						workflowIdlst, measurePrefs, typeItem, isUserRestricted));
				// Runs on the whole list built so far, which includes VOs added for types handled
				// earlier in this loop.
				if(ExpenseMapAppProperties.isEmAppAlterFilterOnAdditionalFeedback() &&
						typeItem.equalsIgnoreCase("Map")){
					addAlterInfos(feedbackList);
				}
			}
		}

		feedbackListModel.getSearch().getFeedbackTypeCountMap().put("All", "(" +sumAllFeedbackType+")");

		OnlineFeedbackConfiguration onlineFeedbackconfiguration = dataset.getOnlineFeedbackConfiguration();

		if(onlineFeedbackconfiguration != null){
			feedbackListModel.setAddFeedbackEnabled(onlineFeedbackconfiguration.isAddFeedbackEnabled());
			feedbackListModel.setMoveFeedbackEnabled(onlineFeedbackconfiguration.isMoveFeedbackEnabled());
			feedbackListModel.setRenameFeedbackEnabled(onlineFeedbackconfiguration.isRenameFeedbackEnabled());
			feedbackListModel.setMapFeedbackEnabled(onlineFeedbackconfiguration.isMapFeedbackEnabled());
		}
		
		// A pending or running job hides the online-feedback submit button.
		boolean isFeedbackJobInProgess = ApplicationController
				.getInstance().isSDMJobPendingOrRunning();

		// Button flags are set only when results exist. "Open" is matched case-sensitively; the
		// other dispositions ignore case.
		if (!feedbackList.isEmpty()) {
			if ("Rejected".equalsIgnoreCase(feedbackListModel.getSearch().getDisposition())) {
				feedbackListModel.setShowOpenButton(true);
			}
			if ("Open".equals(feedbackListModel.getSearch().getDisposition())){
				feedbackListModel.setShowAcceptButton(feedbackListModel.isManagePermission() || feedbackListModel.isApprovePermission());
				feedbackListModel.setShowRejectButton(feedbackListModel.isManagePermission() || feedbackListModel.isRejectPermission());
			}
			if ("Accepted".equalsIgnoreCase(feedbackListModel.getSearch().getDisposition())) {
				if (dataset.isOnlineFeedbackEnabled() && feedbackListModel.isManagePermission()
						&& feedbackListModel.isEnableOnlineFeedback() && !isFeedbackJobInProgess) {
					feedbackListModel.setShowSubmitOLFButton(true);
				}
				if(feedbackListModel.isManagePermission() || feedbackListModel.isSubmitPermission()){
					feedbackListModel.setShowSubmitButton(true);
				}
			}
			if (feedbackListModel.isManagePermission() || feedbackListModel.isDeletePermission()) {
				feedbackListModel.setShowDeleteButton(true);
			}
			if (feedbackListModel.isExportToExcelCSV()) {
				feedbackListModel.setShowExportButton(true);
			}
		}

		// Sorting comes before paging, so the page is a slice of the sorted order. totalRec keeps
		// the full count, while feedbackList is cut down to one page in place.
		if( feedbackList.size() > 0){
			sortFeedbackList(feedbackList,feedbackListModel,measureNames);
			feedbackListModel.getPagination().setTotalRec(feedbackList.size());
			updatePaginationInfo(feedbackListModel.getTheAction(), feedbackList.size(), feedbackListModel.getPagination());
			trim(feedbackList,feedbackListModel.getPagination().getStartRec(),feedbackListModel.getPagination().getLimitRec());
		} else {
			model.addAttribute("errorMsg_grid", resourceBundleManager.getString("ui.label.search.feedback.NotFound"));
		}

		model.addAttribute("feedbackList", feedbackList);
		return new ModelAndView("jacksonJsonViewResolver", model);
	}

	/**
	 * Builds one FeedbackVO for the curFeedbackId request parameter. An unknown id is only logged,
	 * and the JSON is returned without summaryInfo.
	 */
	@RequestMapping("/showSummary.jxhtm")
	public ModelAndView showSummary(
			@ModelAttribute(COMMAND_NAME) FeedbackListModel feedbackListModel,
			BindingResult errors, HttpServletRequest request, ModelMap model) {
		String feedbackId = request.getParameter("curFeedbackId");
		ZSession zs = UserUtils.getCurrentZSession();
		// User date format plus the application time format, applied in the user's time zone.
		String userDateTimeFormat  = zs.getUser().getDateFormat() + " " + ExpenseMapAppProperties.getTimeFormat();
		DateFormat formatter= new SimpleDateFormat(userDateTimeFormat);
		formatter.setTimeZone(zs.getUser().getTimeZone());
		try {
			EMFeedback feedbackEntity = ModelUtil.getEMFeedbackHome()
					.findByPrimaryKey(feedbackId);

			FeedbackVO feedbackvo = new FeedbackVO(feedbackEntity.getId());
			feedbackvo.setName(feedbackEntity.getName());
			feedbackvo.setUser(feedbackEntity.getAcUser().getDisplayName());
			feedbackvo.setComments(feedbackEntity.getComments());
			feedbackvo.setFeedBackType(feedbackEntity.getFeedbackType());
			if (feedbackEntity.getDateCreated() != null) {
				feedbackvo.setDateCreated(feedbackEntity.getDateCreated());
				feedbackvo.setDateCreatedStr(formatter.format(feedbackEntity
						.getDateCreated()));
			}
			feedbackvo.setWorkFlowID(feedbackEntity.getWorkFlowId());

			if (feedbackEntity.getDispositionDate() != null) {
				feedbackvo.setDispositionDateStr(formatter
						.format(feedbackEntity
								.getDispositionDate()));
				feedbackvo.setDispositionDate(feedbackEntity
						.getDispositionDate());
			}
			feedbackvo.setDispositionComments(feedbackEntity
					.getDispositionComments());
			feedbackvo.setDisposition(feedbackEntity.getDisposition());

			if (feedbackEntity.getDispositionAcUser() != null) {
				// Starts with the login name and replaces it with the display name only when that
				// is not blank.
				feedbackvo.setDispositionUser(feedbackEntity
						.getDispositionAcUser().getName());
				if (feedbackEntity.getDispositionAcUser().getDisplayName() != null
						&& feedbackEntity.getDispositionAcUser()
						.getDisplayName().trim().length() > 0){
					feedbackvo.setDispositionUser(feedbackEntity
							.getDispositionAcUser().getDisplayName());	
				}
			}

			// Each source member is added after a single space, so two members give " Region: East
			// Region: West". When there are several destination members, the last one is kept.
			String source = "";
			String semicolon = " ";
			for (EMFeedbackMember fbm : feedbackEntity.getEMFeedbackMembers()) {
				FeedbackMemberVO membervo = new FeedbackMemberVO(fbm.getId());
				membervo.setMember(fbm.getMember());

				if (fbm.getCollectionMemberType().equalsIgnoreCase("source")) {
					source += semicolon
							+ fbm.getDimensionMeta().getDisplayName()
							+ ": "
							+ fbm.getMember();
				} else if (fbm.getCollectionMemberType().equalsIgnoreCase(
						"destination")) {
					feedbackvo.setDestination(fbm.getDimensionMeta()
							.getDisplayName()
							+ ": "
							+ fbm.getMember());
				}
				feedbackvo.addEMFeedbackMember(membervo);
			}

			feedbackvo.setSource(source);

			EMBookmark bookmark = feedbackEntity.getEmBookmark();
			// Drill points are the bookmark's filter members, one per line, or "None" when there
			// is no bookmark or it has no members. Member names are not HTML-encoded here, unlike
			// in getFeedbackVOs.
			String drillpoints = "";
			if (bookmark != null) {
				Filter filter = bookmark.getFilter();
				for (FilterMember mem : filter.getFilterMembers()) {
					drillpoints += mem.getDimensionMeta().getDisplayName()
							+ ":" + mem.getMemberName() + "\n";
				}

			}
			if (drillpoints.length() == 0)
				drillpoints = "None";

			feedbackvo.setDrillPoints(drillpoints);

			// A Map feedback with no source members shows its drill points as the source, which is
			// at least "None".
			if (feedbackvo.getFeedBackType().equalsIgnoreCase("Map")) {
				if (feedbackvo.getSource().equals("")) {
					feedbackvo.setSource(feedbackvo.getDrillPoints());
				}
			}

			if (ExpenseMapAppProperties.isEmAppAlterFilterOnAdditionalFeedback()) {
				addAdditionalInfo(feedbackvo);
			}
			model.addAttribute("summaryInfo", feedbackvo);
		} catch (ObjectNotFoundException onf) {
			LOGGER.warn("Show Feedback Summary "+onf.getMessage());
		}
		return new ModelAndView("jacksonJsonViewResolver", model);
	}

	/**
	 * Handles workflows with exactly two feedbacks. Ids must start with a number followed by "_";
	 * a missing "_" makes substring throw, and a non-numeric prefix makes Long parsing throw. When
	 * this feedback's prefix is the larger one, the other feedback's destination is appended: ids
	 * "12_a" and "10_b" give drill points ending in "(Region: East)*" on 12.
	 */
	private void addAdditionalInfo(FeedbackVO feedbackvo) throws ObjectNotFoundException {
		List<EMFeedback> EMFeedbackList = emFeedbackHome.findByFeedbackWorkFlowID(feedbackvo.getWorkFlowID());
		long first= new Long(feedbackvo.getId().substring(0, feedbackvo.getId().indexOf("_")));
		if (EMFeedbackList != null && EMFeedbackList.size() == 2) {
			for (EMFeedback emFeedback : EMFeedbackList) {
				if (!emFeedback.getId().equals(feedbackvo.getId())) {
					long second = new Long(emFeedback.getId().substring(0, emFeedback.getId().indexOf("_")));
					if(first > second){
						StringBuilder displayName = new StringBuilder();
						for (EMFeedbackMember fbm : emFeedback.getEMFeedbackMembers()) {
							if ("destination".equalsIgnoreCase(fbm.getCollectionMemberType())){
								displayName.append(fbm.getDimensionMeta().getDisplayName()).append(": ").append(fbm.getMember());
							}
						}
						feedbackvo.setDrillPoints(feedbackvo.getDrillPoints()+"("+displayName.toString()+")*");
					}
				}
			}
		}
	}

	/**
	 * Passes true with four permission names, while the other handlers pass false with one. When
	 * the check fails, the list is refreshed with the disposition filter unchanged.
	 */
	@RequestMapping("/openFeedback.jxhtm")
	public ModelAndView openFeedback(
			@ModelAttribute(COMMAND_NAME) FeedbackListModel feedbackListModel,
			BindingResult errors, HttpServletRequest request, ModelMap model) {
		ZSession zs = UserSessionUtil.getZSession(request);
		if (!PermissionCacheImpl.getInstance().hasPermission(zs.getUser(),
				zs.getDataSet().getACObject(), true,
				new String[] { "ApproveFeedback", "RejectFeedback","SubmitFeedback","DeleteFeedback" })) {
			model.addAttribute("errorMsg_grid", resourceBundleManager.getString("ui.feedback.validate.manage.access.violation"));			
		}else{
			// The filter moves to the new disposition, so the refreshed list shows the items just
			// reopened.
			changeDisposition(request, feedbackListModel, "Open");
			feedbackListModel.getSearch().setDisposition("Open");		
		}
		return fetchFeedbackList(feedbackListModel, errors, request, model);
	}

	@RequestMapping("/acceptFeedback.jxhtm")
	public ModelAndView acceptFeedback(
			@ModelAttribute(COMMAND_NAME) FeedbackListModel feedbackListModel,
			BindingResult errors, HttpServletRequest request, ModelMap model) {
		ZSession zs = UserSessionUtil.getZSession(request);
		if (!PermissionCacheImpl.getInstance().hasPermission(zs.getUser(),
				zs.getDataSet().getACObject(), false, new String[] { "ApproveFeedback" })) {			
			model.addAttribute("errorMsg_grid", resourceBundleManager.getString("ui.feedback.validate.approve.access.violation"));

		} else {
			// The filter moves to "Accepted" so the user sees the items just accepted.
			changeDisposition(request, feedbackListModel, "Accepted");
			feedbackListModel.getSearch().setDisposition("Accepted");
		}
		return  fetchFeedbackList(feedbackListModel, errors, request, model);
	}

	@RequestMapping("/rejectFeedback.jxhtm")
	public ModelAndView rejectFeedback(
			@ModelAttribute(COMMAND_NAME) FeedbackListModel feedbackListModel,
			BindingResult errors, HttpServletRequest request, ModelMap model) {
		ZSession zs = UserSessionUtil.getZSession(request);
		if (!PermissionCacheImpl.getInstance().hasPermission(zs.getUser(),
				zs.getDataSet().getACObject(), false, new String[] { "RejectFeedback" })) {
			model.addAttribute("errorMsg_grid", resourceBundleManager.getString("ui.feedback.validate.reject.access.violation"));

		} else {
			// The filter moves to "Rejected" so the refreshed list holds the items just rejected.
			changeDisposition(request, feedbackListModel, "Rejected");
			feedbackListModel.getSearch().setDisposition("Rejected");
		}
		return fetchFeedbackList(feedbackListModel, errors, request, model);
	}

	@RequestMapping("/deleteFeedback.jxhtm")
	public ModelAndView deleteFeedback(
			@ModelAttribute(COMMAND_NAME) FeedbackListModel feedbackListModel,
			BindingResult errors, HttpServletRequest request, ModelMap model) {
		ZSession zs = UserUtils.getCurrentZSession();
		if (!PermissionCacheImpl.getInstance().hasPermission(zs.getUser(),
				zs.getDataSet().getACObject(), false,
				new String[] { "DeleteFeedback" })) {
			model.addAttribute("errorMsg_grid", resourceBundleManager.getString("ui.feedback.validate.delete.access.violation"));

		} else {
			// Ids are deleted one by one through the injected service; the selected ids array must
			// be non-null for the loop.
			String[] selectedFeedback = feedbackListModel.getFeedbackIds();
			for (int index = 0; index < selectedFeedback.length; index++) {
				String feedbackId = selectedFeedback[index];
				feedbackService.deleteFeedback(feedbackId);
			}
		}
		return fetchFeedbackList(feedbackListModel, errors, request, model);
	}

	@RequestMapping("/submitFeedback.jxhtm")
	public ModelAndView submitFeedback(
			@ModelAttribute(COMMAND_NAME) FeedbackListModel feedbackListModel,
			BindingResult errors, HttpServletRequest request, ModelMap model) {
		ZSession zs = UserSessionUtil.getZSession(request);
		DataSet dataset = zs.getDataSet();
		if (!PermissionCacheImpl.getInstance().hasPermission(zs.getUser(),
				dataset.getACObject(), false, new String[] { "SubmitFeedback" })) {
			model.addAttribute("errorMsg_grid", resourceBundleManager.getString("ui.feedback.validate.submit.access.violation"));
		} else {
			// With integration on, feedback goes to the remote server. With it off, the selected
			// ids are only marked for submission.
			boolean feedbackReconfiguration = ExpenseMapAppProperties.isEmsaIntegrationEnable();
			if (feedbackReconfiguration) {
				// With no feedback server set on the data set, the handler shows the connection
				// error and returns the refreshed list without trying to submit.
				if(StringUtils.isEmpty(dataset.getFeedbackServer())){
					model.addAttribute("errorMsg_grid", resourceBundleManager.getString("errkey.zportconnection.10001"));
					return fetchFeedbackList(feedbackListModel, errors, request, model);
				}
				String[] feedbackIds = feedbackListModel.getFeedbackIds();
				String hostUrl = WebUtil.genServerURL(request);
				try {
					SAEMResponse saResponse = FeedbackSessionDelegator.getInstance().submitFeedbacks(feedbackIds, feedbackListModel.getSearch().getFeedbackTypeSelected(), 
							hostUrl , zs);
					// Only a successful remote response moves the filter to "Submitted". A failure
					// shows a generic message and logs the remote code, message and stack trace.
					if (saResponse.isSuccess()) {
						model.addAttribute("errorMsg_grid", resourceBundleManager.getString("info.feedback.submission.passed"));
						feedbackListModel.getSearch().setDisposition("Submitted");
					} else {
						model.addAttribute("errorMsg_grid", resourceBundleManager.getString("errors.feedback.submission.failed"));
						StringBuffer buf = new StringBuffer("Remote ErrorCode: ");
						buf.append(saResponse.getErrorCode()).append(", Message: ").append(saResponse.getErrorMessage());
						buf.append(" Stack Trace: ").append(saResponse.getErrorStackTrace());
						LOGGER.error("submitToSpendAnalysisServer", buf.toString(), null);
					}
				} catch (ZPortConnectionException ex) {
					LOGGER.error("submit", "Connection error to spend analyzer server.", ex);
					model.addAttribute("errorMsg_grid", resourceBundleManager.getString(ex.getIl8nKey()));
				} catch (FeedbackException err) {
					LOGGER.error("submit", "Feedback submit error", err);
					LOGGER.error("submit", "Feedback submit error", err);
					model.addAttribute("errorMsg_grid", resourceBundleManager.getString(err.getIl8nKey()));
				}
			} else {
				LOGGER.debug("submit","Feedbackserver URL not configured. Marking feedbacks for submission");
				String[] feedbackIds = feedbackListModel.getFeedbackIds();
				// Marks the ids and moves the filter to "Submitted" without any remote call.
				FeedbackSessionDelegator.getInstance().markFeedbackForSubmition(feedbackIds);
				feedbackListModel.getSearch().setDisposition("Submitted");	
			}
		}
		return fetchFeedbackList(feedbackListModel, errors, request, model);

	}

	/**
	 * Writes the XML export as a download and returns null, so Spring renders no view. The bytes
	 * are decoded with the web encoding and passed to parse before the response is reset and
	 * written.
	 */
	@RequestMapping("/exportFeedbackAsXml.xhtm")
	public ModelAndView exportAsXML(
			@ModelAttribute(COMMAND_NAME) FeedbackListModel feedbackListModel,
			HttpServletRequest request, HttpServletResponse response) {
		ZSession zs = UserSessionUtil.getZSession(request);
		String[] feedbackIds = feedbackListModel.getFeedbackIds();
		String hostUrl = WebUtil.genServerURL(request);
		byte[] data =  FeedbackExportUtil.getXML(feedbackIds,zs.getUser(),zs.getDataSet(),hostUrl);
		try {
			String xml = new String(data, WebUtil.getEncoding());
			FeedbackExportUtil.parse(xml);
			response.reset();
			response.setHeader("Content-Type", "application/octetstream; charset="+WebUtil.getEncoding());
			// Sets both a plain filename and an RFC 5987 filename* parameter, and gives the file
			// the ".xmlt" extension.
			response.setHeader("Content-Disposition", new StringBuilder().append("attachment;filename=ExportFeedbackXml_").append(System.currentTimeMillis()).append(".xmlt").append("; filename*=UTF-8''").append("ExportFeedbackXml_").append(System.currentTimeMillis()).append(".xmlt").toString());
			response.getOutputStream().write(data);
		} catch (UnsupportedEncodingException uee) {
			LOGGER.warn("exportFeedbackAsXml"+uee.getMessage());
		} catch (IOException ioe) {
			LOGGER.warn("exportFeedbackAsXml"+ioe.getMessage());
		}
		return null;
	}

	/**
	 * Writes the Excel export as text through the response writer and returns null. The
	 * feedbackIndexIds request parameter must be present; it is split on commas before being
	 * passed on with the ids.
	 */
	@RequestMapping("/exportFeedbackAsExl.xhtm")
	public ModelAndView exportAsExl(
			@ModelAttribute(COMMAND_NAME) FeedbackListModel feedbackListModel,
			HttpServletRequest request, HttpServletResponse response,
			ModelMap model) {
		ZSession zs = UserSessionUtil.getZSession(request);
		String[] feedbackIds = feedbackListModel.getFeedbackIds();
		String feedbackIndexIds = request.getParameter("feedbackIndexIds");
		String[] feedbackIndexIdsArr = feedbackIndexIds.split(",");
		String resultExcel = FeedbackWebUtil.createFeedbackExcel(feedbackIds,feedbackIndexIdsArr,zs);

		response.reset();
		WebUtil.addNoCache(response);
		response.setContentType("application/vnd.ms-excel; charset="+WebUtil.getEncoding());
		response.setHeader("Content-Disposition", new StringBuilder().append("attachment;filename=ExportFeedbackExcel_").append(System.currentTimeMillis()).append(".xls").append("; filename*=UTF-8''").append("ExportFeedbackExcel_").append(System.currentTimeMillis()).append(".xls").toString());
		try {
			response.getWriter().write(resultExcel);
		} catch (IOException ioe) {
			LOGGER.warn("exportFeedbackAsExcel"+ioe.getMessage());
		}
		return null;
	}


	/**
	 * Sorts in place, and the caller ignores the return value. No sort column leaves the order as
	 * it is, and a blank order means "desc". Source and destination use locale-aware comparators,
	 * while a column that names a visible measure sorts by that measure's value. Any other column,
	 * or an order other than "asc" or "desc", leaves the list unchanged.
	 */
	private List<FeedbackVO> sortFeedbackList(List<FeedbackVO> listToSort, FeedbackListModel listModel, List<String> measureNames) {
		if (StringUtils.isEmpty(listModel.getPagination().getListSortColumnName())) {
			return listToSort;
		}
		String sortBy = listModel.getPagination().getListSortColumnName();
		String sortOrder = listModel.getPagination().getListSortOrder();
		Locale locale = UserUtils.getCurrentZSession().getUser().getLocale();

		if(StringUtils.isBlank(sortOrder)){
			sortOrder="desc";
		}

		if (sortBy.equalsIgnoreCase("source")) {
			if (StringUtils.isNotEmpty(sortOrder) && sortOrder.equals("asc")) {
				Collections.sort(listToSort, new FeedbackListComparator.FeedbackSourceComparatorASC(locale));
			} else if (StringUtils.isNotEmpty(sortOrder) && sortOrder.equals("desc")) {
				Collections.sort(listToSort, new FeedbackListComparator.FeedbackSourceComparatorDESC(locale));
			}
		}
		if (sortBy.equalsIgnoreCase("DESTINATION")) {
			if (StringUtils.isNotEmpty(sortOrder) && sortOrder.equals("asc")) {
				Collections.sort(listToSort, new FeedbackListComparator.FeedbackDestinationComparatorASC(locale));
			} else if (StringUtils.isNotEmpty(sortOrder) && sortOrder.equals("desc")) {
				Collections.sort(listToSort, new FeedbackListComparator.FeedbackDestinationComparatorDESC(locale));
			}
		}

		if( measureNames!=null && measureNames.contains(sortBy)){
			if (StringUtils.isNotEmpty(sortOrder) && sortOrder.equals("asc")) {
				Collections.sort(listToSort,
						new FeedbackListComparator.FeedbackMeasureComparatorASC(sortBy));
			} else if (StringUtils.isNotEmpty(sortOrder) && sortOrder.equals("desc")) {
				Collections.sort(listToSort,
						new FeedbackListComparator.FeedbackMeasureComparatorDESC(sortBy));
			}
		}
		return listToSort;
	}

	/**
	 * Removes through the iterator so the list can shrink while it is walked. An entry is kept
	 * when its name or comments contain the keyword in any case, or when its display id contains
	 * the keyword as text: "12" keeps id 112.
	 */
	private void filterByKeyword(List<EMFeedback> col, final String keyword) {
		Iterator<EMFeedback> iter = col.iterator();
		while (iter.hasNext()) {
			EMFeedback fb = iter.next();
			if (StringUtils.containsIgnoreCase(fb.getName(), keyword) ||
					StringUtils.containsIgnoreCase(fb.getComments(), keyword) ||
					StringUtils.contains(String.valueOf(fb.getFeedbackDisplayId()), keyword)) {
			} else {
				iter.remove();
			}
		}
	}
	/**
	 * True only when the integration property is on and the data set's feedback server is
	 * non-null; an empty server string still counts here.
	 */
	private boolean IntegrationEnabled(DataSet ds) {
		boolean emsaIntegrationEnable = ExpenseMapAppProperties.isEmsaIntegrationEnable();
		if (emsaIntegrationEnable && ds.getFeedbackServer() != null) {
			return true;
		}
		return false;
	}
	/**
	 * Turns entities into view objects. The date format, measure handling and Map-type source rule
	 * match showSummary, but member text is decoded and drill points are encoded.
	 */
	private List<FeedbackVO> getFeedbackVOs(ZSession zs, final List<EMFeedback> feedbackResults,
			List<String> workflowIds,final Set<EMMeasurePreferences> measurePrefs,String typeItem, boolean isUserRestricted) {
		List<FeedbackVO> list = new ArrayList<FeedbackVO>();
		String userDateTimeFormat  = zs.getUser().getDateFormat() + " " + ExpenseMapAppProperties.getTimeFormat();
		DateFormat formatter= new SimpleDateFormat(userDateTimeFormat);
		formatter.setTimeZone(zs.getUser().getTimeZone());

		for (EMFeedback feedbackEntity : feedbackResults) {
			FeedbackVO feedbackvo = new FeedbackVO(feedbackEntity.getId());
			feedbackvo.setDisplayId(feedbackEntity.getFeedbackDisplayId());			
			feedbackvo.setName(feedbackEntity.getName());
			// The workflow id and its display id are copied only for extended feedbacks, so
			// addAlterInfos pairs only those.
			if(workflowIds!=null && workflowIds.contains(feedbackEntity.getWorkFlowId())){
				feedbackvo.setWorkFlowID(feedbackEntity.getWorkFlowId());
				feedbackvo.setWorkFlowDisplayId(feedbackEntity.getWorkFlowDisplayId());
			}
			// Falls back to the login name when the display name is blank.
			if(StringUtils.isNotBlank(feedbackEntity.getAcUser().getDisplayName())){
				feedbackvo.setUser(feedbackEntity.getAcUser().getDisplayName());
			} else {
				feedbackvo.setUser(feedbackEntity.getAcUser().getName());
			}
			feedbackvo.setComments(TableViewUtil.decode(feedbackEntity.getComments()));
			feedbackvo.setFeedBackType(feedbackEntity.getFeedbackType());
			if(feedbackEntity.getDateCreated() != null){
				feedbackvo.setDateCreated(feedbackEntity.getDateCreated());
				feedbackvo.setDateCreatedStr(formatter.format(feedbackEntity.getDateCreated()));
			}
			if(feedbackEntity.getDispositionDate() != null){
				feedbackvo.setDispositionDate(feedbackEntity.getDispositionDate());
				feedbackvo.setDispositionDateStr(formatter.format(feedbackEntity.getDispositionDate()));
			}
			feedbackvo.setDispositionComments(feedbackEntity.getDispositionComments());
			feedbackvo.setDisposition(feedbackEntity.getDisposition());
			if (feedbackEntity.getDispositionAcUser() != null){
				if(StringUtils.isNotBlank(feedbackEntity.getDispositionAcUser().getDisplayName())){
					feedbackvo.setDispositionUser(feedbackEntity.getDispositionAcUser().getDisplayName());
				} else {
					feedbackvo.setDispositionUser(feedbackEntity.getDispositionAcUser().getName());
				} 
			}
			List<EMFeedbackMember> fbs = feedbackEntity.getEMFeedbackMembers();
			StringBuilder source = new StringBuilder();

			for (EMFeedbackMember fbm : fbs) {
				FeedbackMemberVO membervo = new FeedbackMemberVO(fbm.getId());
				membervo.setMember(fbm.getMember());
				membervo.setType(fbm.getType());
				if (fbm.getCollectionMemberType().equalsIgnoreCase("source")) {
					source.append(fbm.getDimensionMeta().getDisplayName())
							.append(": ").append(fbm.getMember()).append('\n');
				} else if (fbm.getCollectionMemberType().equalsIgnoreCase("destination")) {
					feedbackvo.setDestination(TableViewUtil.decode(fbm.getDimensionMeta().getDisplayName() + ": " + fbm.getMember()));
				}
				feedbackvo.addEMFeedbackMember(membervo);
			}
			// Drops the trailing newline: "A: x\nB: y\n" becomes "A: x\nB: y".
			if (source.length() > 0) {
				source.setLength(source.length() - 1);
			}
			feedbackvo.setSource(source.toString());
			
			EMBookmark bookmark = feedbackEntity.getEmBookmark();
			StringBuilder drillPointsBuffer = new StringBuilder(256);
			// The bookmark is read without a null check, so every feedback listed here must have
			// one.
			feedbackvo.setEMBookmarkId(feedbackEntity.getEmBookmark().getId());
			for (FilterMember mem : bookmark.getFilter().getFilterMembers()) {
				// Member names are HTML-encoded because the drill point text is shown in the grid.
				drillPointsBuffer.append(mem.getDimensionMeta().getDisplayName())
						.append(":").append(EncodeUtil.htmlEncode(mem.getMemberName()))
						.append("\n");
				// filter type 3 marks a multi-keep filter
				if (mem.getFilterType() == FilterMember.TYPE_MULTIKEEP) {
					feedbackvo.setMultiKeep(true);
				}
			}
			feedbackvo.setDrillPoints(drillPointsBuffer.length() == 0 ? "None"
					: drillPointsBuffer.toString());
			// Flags feedback whose bookmark has dropped members after a data refresh.
			if (bookmark.isHasDropped()) {
				feedbackvo.setAffectedByDataRefresh("Yes");
			}
			if (typeItem.equalsIgnoreCase("Map")) {
				if (feedbackvo.getSource().equals("")) {
					feedbackvo.setSource(feedbackvo.getDrillPoints());
				}
			}
			// Restricted users get no measure maps, to match the empty column list built for them
			// earlier.
			if (!isUserRestricted) {
				Map<String, Double> measureValues = new HashMap<String, Double>();
				Map<String, String> measureFormattedValues = new HashMap<String, String>();
				List<EMFeedbackMeasure> fbms = feedbackEntity.getEMFeedbackMeasures();
				setMeasureValues(measurePrefs, fbms, measureValues, measureFormattedValues, zs);
				feedbackvo.setMeasureFormattedValues(measureFormattedValues);
				feedbackvo.setMeasureValues(measureValues);
			}
			list.add(feedbackvo);
		}
		return list;
	}
	/**
	 * Pairs VOs by workflow id. The first one seen goes into previousVOs, and the second creates
	 * the list [second, first]. For pairs of exactly two, the one created later gets "(earlier
	 * destination)*" appended to its drill points: B at 10:05 after A at 10:00 with "Region: East"
	 * ends in "(Region: East)*". Ties go to the one seen second. Groups of three or more are left
	 * alone, and dateCreated must be non-null.
	 */
	private void addAlterInfos(List<FeedbackVO> feedbackVOLst) {
		ArrayList<String> masterIds = new ArrayList<String>();
		ArrayList<String> actualIds = new ArrayList<String>();
		HashMap<String, ArrayList<FeedbackVO>> masterMap = new HashMap<String, ArrayList<FeedbackVO>>();
		HashMap<String, ArrayList<FeedbackVO>> resultMap = new HashMap<String, ArrayList<FeedbackVO>>();
		HashMap<String, FeedbackVO> previousVOs = new HashMap<String, FeedbackVO>();
		if( feedbackVOLst!=null && feedbackVOLst.size()>0){
			for(FeedbackVO item:feedbackVOLst){
				if(item.getWorkFlowID()!=null){
					if(masterIds.contains(item.getWorkFlowID())){
						if(masterMap.get(item.getWorkFlowID())==null){
							ArrayList<FeedbackVO> valueslst=new ArrayList<FeedbackVO>();
							valueslst.add(item);
							valueslst.add(previousVOs.get(item.getWorkFlowID()));
							masterMap.put(item.getWorkFlowID(), valueslst);
						}else{
							ArrayList<FeedbackVO> valuelst=masterMap.get(item.getWorkFlowID());
							valuelst.add(item);
						}
						actualIds.add(item.getWorkFlowID());				
					}else{
						previousVOs.put(item.getWorkFlowID(), item);
						masterIds.add(item.getWorkFlowID());
					}
				}				
			}
			if(masterMap.size()>0){
				Iterator keys = masterMap.keySet().iterator();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					if(masterMap.get(key).size()==2){
						ArrayList<FeedbackVO> voLst=masterMap.get(key);
						FeedbackVO fvo1=voLst.get(0);
						FeedbackVO fvo2=voLst.get(1);
						long first= new Long(fvo1.getDateCreated().getTime());
						long second= new Long(fvo2.getDateCreated().getTime());
						if(first<second){
							fvo2.setDrillPoints(fvo2.getDrillPoints()+"("+fvo1.getDestination()+")*");
							voLst.remove(0);
							resultMap.put(fvo2.getId(),voLst);
						}else{
							fvo1.setDrillPoints(fvo1.getDrillPoints()+"("+fvo2.getDestination()+")*");
							voLst.remove(1);
							resultMap.put(fvo1.getId(),voLst);
						}
					}
				}
			}			
			// resultMap holds the same VO that was changed, so this pass writes its drill points
			// back onto itself.
			for(FeedbackVO item:feedbackVOLst){
				if(item.getWorkFlowID()!=null && resultMap.get(item.getId())!=null){
					ArrayList<FeedbackVO> voLst=resultMap.get(item.getId());
					item.setDrillPoints(voLst.get(0).getDrillPoints());	
				}
			}
		}		
	}
	/**
	 * For each preference that is not hybrid or calc-in-calc, finds the feedback measures with an
	 * equal MeasureMeta. It stores the raw value and the text formatted with the user's number
	 * format and currency symbol, both keyed by display name. A preference with no matching
	 * measure adds no key.
	 */
	private void setMeasureValues(Set<EMMeasurePreferences> measurePrefs,
			List<EMFeedbackMeasure> fbms, Map<String, Double> measureValues,
			Map<String, String> measureFormattedValues,ZSession zs) {
		if (measurePrefs != null) {
			for (EMMeasurePreferences measurePref : measurePrefs) {
				MeasureMeta prefMeasureMeta = measurePref.getMeasureMeta();
				if (!prefMeasureMeta.isHybridMeasure() && !prefMeasureMeta.isCalInCalMeasure()) {
					for (EMFeedbackMeasure fbm : fbms) {
						if (fbm.getMeasureMeta().equals(prefMeasureMeta)) {
							MeasureInfo info = CubeUtil.genMeasureInfo(fbm.getMeasureMeta(), zs.getVirtualCurrencySymbol()); 
							String measureValue = FormatUtil.formatMeasure(info,fbm.getMeasureValue(),zs.getUser().getNumberFormat());
							measureValues.put(prefMeasureMeta.getDisplayName(),fbm.getMeasureValue());
							info.setTopOfCubeTotal(measureValues);
							measureFormattedValues.put(prefMeasureMeta.getDisplayName(),measureValue);
						}
					}
				}
			}
		}
	}
	/**
	 * Reads each permission from PermissionCacheImpl for the session user and data set, and stores
	 * the result on the model for the button logic and the view.
	 */
	private void initiatePermissionAndIntigration(FeedbackListModel feedbackListModel) {
		ZSession zs = UserUtils.getCurrentZSession();
		ACUser user = zs.getUser();
		ACObject dataSetAcObject = zs.getDataSet().getACObject();
		feedbackListModel.setManagePermission(PermissionCacheImpl.getInstance().hasPermission(user, dataSetAcObject,false, new String[] { "ManageFeedback" }));
		feedbackListModel.setApprovePermission( PermissionCacheImpl.getInstance().hasPermission(user, dataSetAcObject,false, new String[] { "ApproveFeedback" }));
		feedbackListModel.setDeletePermission( PermissionCacheImpl.getInstance().hasPermission(user, dataSetAcObject,false, new String[] { "DeleteFeedback" }));
		feedbackListModel.setRejectPermission(PermissionCacheImpl.getInstance().hasPermission(user, dataSetAcObject,false, new String[] { "RejectFeedback" }));
		feedbackListModel.setSubmitPermission(PermissionCacheImpl.getInstance().hasPermission(user, dataSetAcObject,false, new String[] { "SubmitFeedback" }));
		feedbackListModel.setViewPermission(PermissionCacheImpl.getInstance().hasPermission(user, dataSetAcObject,false, new String[] { "ViewFeedback" }));
		feedbackListModel.setIntegrationEnabled(IntegrationEnabled(zs.getDataSet()));
		feedbackListModel.setExportToExcelCSV( PermissionCacheImpl.getInstance().hasApplicationPermission(user,GlobalPermissions.ExportTo_CSV_OR_Excel));
		feedbackListModel.setEnableOnlineFeedback(PermissionCacheImpl.getInstance().hasPermission(zs.getUser(), zs.getDataSet().getACObject(), false,new String[] { "EnableOnlineFeedback" }));
	}

	/**
	 * Returns a map whose "identifier" and "label" entries name the fields of each item, with the
	 * status options as "items".
	 */
	private Map<String, Object> getStatusType() {
		Map<String, Object> categoryMap = new HashMap<String, Object>();
		categoryMap.put("identifier", "value");
		categoryMap.put("label", "label");
		categoryMap.put("items", getSortedStatusType());
		return categoryMap;
	}

	/**
	 * Adds the seven statuses one at a time with addInSortedOrder and
	 * LabelPropertyVO.CASE_INSENSITIVE_ORDER, so the list stays ordered. It then turns them into
	 * LabelValueBeans carrying the localized label and the fixed status id.
	 */
	private List<LabelValueBean> getSortedStatusType() {

		List<LabelPropertyVO> statusTypeList = new ArrayList<LabelPropertyVO>();

		CollectionOperations.addInSortedOrder(statusTypeList, new LabelPropertyVO("Open", "feedback.status.open", resourceBundleManager.getString("feedback.status.open")),LabelPropertyVO.CASE_INSENSITIVE_ORDER);

		CollectionOperations.addInSortedOrder(statusTypeList, new LabelPropertyVO("Accepted", "feedback.status.accepted", resourceBundleManager.getString("feedback.status.accepted")),LabelPropertyVO.CASE_INSENSITIVE_ORDER);

		CollectionOperations.addInSortedOrder(statusTypeList, new LabelPropertyVO("Rejected", "feedback.status.rejected", resourceBundleManager.getString("feedback.status.rejected")),LabelPropertyVO.CASE_INSENSITIVE_ORDER);

		CollectionOperations.addInSortedOrder(statusTypeList, new LabelPropertyVO("Submitted", "feedback.status.submitted", resourceBundleManager.getString("feedback.status.submitted")),LabelPropertyVO.CASE_INSENSITIVE_ORDER);

		CollectionOperations.addInSortedOrder(statusTypeList, new LabelPropertyVO("Applied","feedback.status.applied", resourceBundleManager.getString("feedback.status.applied")),LabelPropertyVO.CASE_INSENSITIVE_ORDER);

		CollectionOperations.addInSortedOrder(statusTypeList, new LabelPropertyVO("Not Applied", "feedback.status.notapplied", resourceBundleManager.getString("feedback.status.notapplied")),LabelPropertyVO.CASE_INSENSITIVE_ORDER);

		CollectionOperations.addInSortedOrder(statusTypeList, new LabelPropertyVO("Deactivated", "feedback.status.deactivated", resourceBundleManager.getString("feedback.status.deactivated")),LabelPropertyVO.CASE_INSENSITIVE_ORDER);

		List<LabelValueBean> StatusTypeBean = new ArrayList<LabelValueBean>(0);

		for (LabelPropertyVO statusType : statusTypeList) {
			StatusTypeBean.add(new LabelValueBean(statusType.getLabel(), statusType.getId()));
		}
		return StatusTypeBean;
	}

	/**
	 * Sends all selected ids in one service call, with the request's user and a null comment
	 * replaced by "".
	 */
	protected void changeDisposition(HttpServletRequest request,
			FeedbackListModel feedbackListModel, String dispositionStatus) {
		String[] items = feedbackListModel.getFeedbackIds();
		ACUser user = UserSessionUtil.getUser(request);
		String comments = feedbackListModel.getDispositionComment() == null ? ""
				: feedbackListModel.getDispositionComment();
		FeedbackServiceFactory.getFeedbackService().updateDispositionStatus(
				items, dispositionStatus, comments,
				user);
	}


	/**
	 * Works with a 0-based start and writes a 1-based startRec and an end limitRec capped at the
	 * total. Page size 0 becomes 15. NEXT from 1 gives 16-30; PREV from 16 gives 1-15; LAST with
	 * 40 records gives 3 pages and 31-40. CURRENT keeps startRec, and an unknown action gives the
	 * first page.
	 */
	private void updatePaginationInfo(final String theAction, final int totalRecord,Pagination paginationInfo) {
		int startRec = paginationInfo.getStartRec();
		String action = theAction;
		if(StringUtils.isEmpty(action)) action = Pagination.GET_FIRST;
		int pageSize = paginationInfo.getPageSize();
		pageSize = (pageSize==0)?15:pageSize;
		paginationInfo.setPageSize(pageSize);
		int start = 0;
		if (StringUtils.isNotEmpty(action)) {
			if (action.equalsIgnoreCase(Pagination.GET_FIRST)) {
				start = 0;
			} else if (action.equalsIgnoreCase(Pagination.GET_PREV)) {
				start = startRec - pageSize;
				if (--start < 0) {
					start = 0;
				}
			} else if (action.equalsIgnoreCase(Pagination.GET_NEXT)) {
				start = startRec + pageSize;
				--start;
			} else if (action.equalsIgnoreCase(Pagination.GET_LAST)) {
				int totalRecs = totalRecord;
				int numPages = 0;
				if (totalRecs % pageSize == 0) {
					numPages = totalRecs / pageSize;
				} else {
					numPages = ((totalRecs / pageSize) + 1);
				}
				start = (numPages - 1) * pageSize;
			} else if (action.equalsIgnoreCase(Pagination.GET_CURRENT)) {
				start = startRec;
				--start;
			}
			if (start < 0) {
				start = 0;
			}
			paginationInfo.setStartRec(start + 1);
			int limitRec  = start + pageSize;

			if (limitRec > totalRecord) {
				paginationInfo.setLimitRec(totalRecord);
			} else {
				paginationInfo.setLimitRec( limitRec);
			}
		} else {
			if (pageSize > 0) {
				paginationInfo.setStartRec(start+1) ;
				paginationInfo.setLimitRec(start + pageSize);
			}
		}
	}
	/**
	 * Keeps indexes start-1 up to pageSize-1, where pageSize is the end record from limitRec: 16
	 * and 30 keep indexes 15 to 29. The list is cleared and refilled so the caller's reference now
	 * holds only this page.
	 */
	private void trim(List<FeedbackVO> feedbackList,int start,int pageSize) {
		List<FeedbackVO> list = new ArrayList<FeedbackVO>();
		for (int i = start-1; i < pageSize; i++) {
			list.add(feedbackList.get(i));
		}
		feedbackList.clear();
		feedbackList.addAll(list);
	}
}
