/*
 * Serves the admin page for defining a usage report and the POST lookups that fill its chained
 * choices: organization, then dataset, then roles, then users. The GET handler builds an empty
 * form with localized validation strings. Each lookup returns id and name rows to the "jsonView"
 * view under "ResultSet". Every handler first checks the RunUsageReports application permission,
 * and datasets are also filtered by ViewData permission. Submitting the form validates it, copies
 * it into a UsageReportVO for the facade, and on any error shows the page again after rebuilding
 * the same chain of choices, reusing the show-disabled choice kept from the last user lookup.
 */
package com.melnenix.mvc.controllers.admin.system;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.arf.support.intf.ResourceBundleManager;
import com.melnenix.cubem.service.DatasetService;
import com.melnenix.mvc.controllers.AbstractController;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.util.DateUtil;
import com.melnenix.viewer.admin.srvrmgmt.data.UsageReportVO;
import com.melnenix.viewer.controllers.admin.srvrmgmt.common.exceptions.UsageReportBusinessException;
import com.melnenix.viewer.controllers.admin.srvrmgmt.model.ejb.UsageReportFacade;
import com.dorsavik.acl.model.ACCompany;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.view.LocaleUtil;
import com.dorsavik.expensemap.view.TableViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class CreateUsageReport extends AbstractController {

	public static final String COMMAND_NAME = "usageReportForm";
	
	private static final ClassLogger LOGGER = ClassLogger.getInstance(CreateUsageReport.class);
	
	@Autowired
	private ACManagerSession acManagerSession;
	
	@Autowired
	private UsageReportFacade usageReportFacade;

	@Autowired
	private ResourceBundleManager resourceBundleManager;
	
	@Autowired
	private DatasetService datasetService;
	
	// the last chosen preference to show/hide disabled users, kept on the controller
	private boolean showDisabledUsers;
		
	/**
	 * A user without RunUsageReports gets IllegalAccessError, which is an Error rather than an
	 * Exception, so catch blocks for Exception do not handle it.
	 */
	@RequestMapping(value = "/admin/createUsageReport.shtm", method = RequestMethod.GET)
	public String showForm(ModelMap model) {
		ACUser user = UserUtils.getLoggedinUser();
		if (!PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.RunUsageReports)) {
			throw new IllegalAccessError("user " + user.getName() + " does not have permission to run the usage reports");
		}
		
		UsageReport usageReport = BeanUtils.instantiateClass(UsageReport.class);
		
		model.addAttribute(COMMAND_NAME, usageReport);
		model.addAttribute("languageLocale", user.getLocale().toString());
		model.addAttribute("dateFormatPattern", LocaleUtil.getJSDateFormatString(user.getDateFormat()));
		
		// Only organizations are loaded up front; datasets, roles and users arrive later through
		// the POST lookup handlers as the user makes choices.
		populateCompanies(model, user);
		
		// Resource strings for int-l8
		model.addAttribute("reportNameRequired", resourceBundleManager.getString("errors.required", new Object[] {resourceBundleManager.getString("ui.label.Name")}));
		model.addAttribute("sDateRequired", resourceBundleManager.getString("errors.required", new Object[] {resourceBundleManager.getString("ui.usability.startdate")}));
		model.addAttribute("eDateRequired", resourceBundleManager.getString("errors.required", new Object[] {resourceBundleManager.getString("ui.usability.enddate")}));
		model.addAttribute("orgRequired", resourceBundleManager.getString("errors.required", new Object[] {resourceBundleManager.getString("ui.error.usability.organization")}));
		model.addAttribute("dsRequired", resourceBundleManager.getString("errors.required", new Object[] {resourceBundleManager.getString("ui.label.Dataset")}));
		model.addAttribute("selectedUsersRequired", resourceBundleManager.getString("errors.required", new Object[] {resourceBundleManager.getString("ui.error.usability.selected.users")}));
		model.addAttribute("usageInfoRequired", resourceBundleManager.getString("errors.required", new Object[] {resourceBundleManager.getString("ui.usability.selectinformation")}));
		model.addAttribute("roleRequired", resourceBundleManager.getString("errors.required", new Object[] {resourceBundleManager.getString("ui.label.Role")}));
		model.addAttribute("missingOptions", resourceBundleManager.getString("missingOptions"));
	
		return "admin/system/createUsageReport";
	}
	
	/**
	 * Collects the company of each dataset on which the user has ViewData. The LinkedHashSet drops
	 * repeats, so a company with two visible datasets is listed once, in the order its datasets
	 * were first met.
	 */
	private void populateCompanies(ModelMap model, ACUser user) {
		Set<ACCompany> allCompanies = new LinkedHashSet<ACCompany>();
		
		List<DataSet> dsList = datasetService.getAllDataSets();
		for(DataSet ds : dsList) {
			if (PermissionCacheImpl.getInstance().hasPermission(user, ds.getACObject(), false, new String[] { "ViewData" })) {
				allCompanies.add(ds.getAcCompany());
			}
		}
		
		model.addAttribute("organizations", allCompanies);
	}
	
	/**
	 * Removes datasets without ViewData through the iterator, which avoids the
	 * ConcurrentModificationException a for-each removal would throw; the list returned by the
	 * service is itself trimmed and returned.
	 */
	private List<DataSet> getDatasets(String companyId, ACUser user ) {
		List<DataSet> dsList = datasetService.getDataSetsByCompany(acManagerSession.getCompanyById(companyId));
		Iterator<DataSet> iter = dsList.iterator();
		while(iter.hasNext()) {
			DataSet ds = iter.next();
			if (!PermissionCacheImpl.getInstance().hasPermission(user, ds.getACObject(), false, new String[] { "ViewData" })) {
				iter.remove();
			}
		}
		return dsList;
	}

	@RequestMapping(value = "/admin/getDatasetsForOrg.shtm", method = RequestMethod.POST)
	public ModelAndView getDatasetsForOrganization(ModelMap model, @RequestParam("organization") String companyId) {
		ACUser user = UserUtils.getLoggedinUser();
		if (!PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.RunUsageReports)) {
			throw new IllegalAccessError("user " + user.getName() + " does not have permission to run the usage reports");
		}
		
		List<DataSet> dsList = getDatasets(companyId, user);
		
		// Each dataset becomes a two-entry row of id and display name with version, in the order
		// of the filtered list.
		List<Map<String, Object>> dsInfo = new ArrayList<Map<String, Object>>(dsList.size());
		for(DataSet ds : dsList) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(2);
			row.put("id", ds.getId());
			row.put("name", ds.getDisplayNameWithVersion());
			dsInfo.add(row);
		}
		
		return new ModelAndView("jsonView", "ResultSet", dsInfo);
	}

	@RequestMapping(value = "/admin/getRolesForDataset.shtm", method = RequestMethod.POST)
	public ModelAndView getRolesForDataset(ModelMap model, @RequestParam("dsId") String dsId) {
		ACUser user = UserUtils.getLoggedinUser();
		if (!PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.RunUsageReports)) {
			throw new IllegalAccessError("user " + user.getName() + " does not have permission to run the usage reports");
		}

		// The dataset is looked up from the posted id and checked again for ViewData, because the
		// id comes from the request and need not be one the organization lookup offered.
		DataSet ds = datasetService.getDataSetById(dsId);
		if (!PermissionCacheImpl.getInstance().hasPermission(user, ds.getACObject(), false, new String[] { "ViewData" })) {
			throw new IllegalAccessError("user " + user.getName() + " does not have permission to run the usage reports for dataset " + ds.getName());
		}
		
		List<ACRole> allRoles = getRoles(ds);
		
		List<Map<String, Object>> roleInfo = new ArrayList<Map<String,Object>>();
		for(ACRole role : allRoles) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", role.getId());
			row.put("name", role.getName());
			roleInfo.add(row);
		}
		
		return new ModelAndView("jsonView", "ResultSet", roleInfo);
	}
	
	/**
	 * Starts from the roles getACRoles returns for an empty string and false, and keeps a role
	 * only when it has ViewData on the dataset and is not a super role; every other role is
	 * removed in place.
	 */
	private List<ACRole> getRoles(DataSet ds) {
		List<ACRole> allRoles = acManagerSession.getACRoles("", false);
		Iterator<ACRole> iter = allRoles.iterator();
		while(iter.hasNext()) {
			ACRole role = iter.next();
			if (acManagerSession.hasPermission(role, "ViewData", ds.getACObject()) && !role.isSuperRole()) {
				// do nothing ..
			} else {
				iter.remove();
			}
		}
		return allRoles;
	}
	
	@RequestMapping(value = "/admin/getUsersForRoles.shtm", method = RequestMethod.POST)
	public ModelAndView getUsersForRoles(ModelMap model, @RequestParam("roleId") List<String> roleIds, @RequestParam(value="selectedUserId", required=false) List<String> selectedUserIds, @RequestParam(value="userNameCriterion", required=false) String userNameCriterion, @RequestParam(value="showDisabledUsers", required=false) boolean showDisabledUsers) {
		ACUser user = UserUtils.getLoggedinUser();
		if (!PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.RunUsageReports)) {
			throw new IllegalAccessError("user " + user.getName() + " does not have permission to run the usage reports");
		}

		// Kept so that populateReferenceData, which gets no such parameter, can rebuild the
		// available-user list with the same choice after a failed submit. The field belongs to the
		// controller instance, so its value is shared by every request that reaches it.
		this.showDisabledUsers = showDisabledUsers;
		
		Set<ACUser> users = getAvailableUsers(roleIds, selectedUserIds, userNameCriterion, showDisabledUsers);
		
		List<Map<String, Object>> userInfo = new ArrayList<Map<String,Object>>(users.size());
		for(ACUser acUser : users) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(2);
			row.put("id", acUser.getId());
			row.put("name", acUser.getDisplayName());
			userInfo.add(row);
		}
		
		return new ModelAndView("jsonView", "ResultSet", userInfo);
	}
	
	/**
	 * Returns list of disabled users who are mapped to the given roles.
	 */
	@RequestMapping(value = "/admin/getDisabledUsersForRoles.shtm", method = RequestMethod.POST)
	public ModelAndView getDisabledUsersForRoles(ModelMap model, @RequestParam("roleId") List<String> roleIds) {
		ACUser user = UserUtils.getLoggedinUser();
		if (!PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.RunUsageReports)) {
			throw new IllegalAccessError("user " + user.getName() + " does not have permission to run the usage reports");
		}

		Set<ACUser> users = getDisabledUsers(roleIds);
		
		List<Map<String, Object>> userInfo = new ArrayList<Map<String,Object>>(users.size());
		for(ACUser acUser : users) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(2);
			row.put("id", acUser.getId());
			row.put("name", acUser.getDisplayName());
			userInfo.add(row);
		}
		
		return new ModelAndView("jsonView", "ResultSet", userInfo);
	}
	
	/**
	 * Gathers users from every listed role into a LinkedHashSet, so a user in two roles appears
	 * once, in the order first met. A role id with no matching role throws
	 * IllegalArgumentException and stops the whole lookup.
	 */
	private Set<ACUser> getAvailableUsers(List<String> roleIds, List<String> selectedUserIds, String userNameCriterion, boolean showDisabledUsers) {
		Set<ACUser> users = new LinkedHashSet<ACUser>();

		// sort the selected userids, so that they can be looked up efficiently
		String[] selectedUsers = null;
		// The copy is sorted because Arrays.binarySearch below is only correct on a sorted array.
		// With ids {"9","3"} sorted to {"3","9"}, a search for "3" returns 0, so that user is left
		// out. Null means no user is excluded.
		if (selectedUserIds != null) {
			selectedUsers = selectedUserIds.toArray(new String[selectedUserIds.size()]);
			Arrays.sort(selectedUsers);
		}
		
		// A blank criterion is left unchanged, and the test below then lets every user through.
		// For example, "Jo" becomes "jo" and matches the name "john" or the display name "Jones,
		// Ann".
		if (StringUtils.isNotBlank(userNameCriterion)) {
			// make the userNameCriterion case-insensitive
			userNameCriterion = userNameCriterion.toLowerCase();
		}
		
		for(String roleId : roleIds) {
			ACRole role = acManagerSession.getRoleById(roleId);
			if (role == null) {
				throw new IllegalArgumentException("No matching role found with id " + roleId);
			}
			for(ACUser acUser : role.getUsers()) {
				// add into available list only if following conditions are passed.
				//     Non-disabled user or if showDisabled is true
				//     User's username or displayname matches the userNameCriterion that is specified (both checks are done, case-insensitively)
				//     This user is not already selected, based on the selectedUserIds input parameter
				if ( (! acUser.isDisabled() || showDisabledUsers) && 
					 (StringUtils.isBlank(userNameCriterion) || acUser.getName().toLowerCase().startsWith(userNameCriterion) || acUser.getDisplayName().toLowerCase().startsWith(userNameCriterion)) && 
					 (selectedUsers == null || Arrays.binarySearch(selectedUsers, acUser.getId()) < 0)) {
					users.add(acUser);
				}
			}
		}
		
		return users;
	}
	
	/**
	 * Unlike getAvailableUsers, there is no name filter and no exclusion of selected users: the
	 * disabled flag alone decides. An unknown role id throws IllegalArgumentException in the same
	 * way.
	 */
	private Set<ACUser> getDisabledUsers(List<String> roleIds) {
		Set<ACUser> users = new LinkedHashSet<ACUser>();
		
		for(String roleId : roleIds) {
			ACRole role = acManagerSession.getRoleById(roleId);
			if (role == null) {
				throw new IllegalArgumentException("No matching role found with id " + roleId);
			}
			for(ACUser acUser : role.getUsers()) {
				if (acUser.isDisabled()) {
					users.add(acUser);
				}
			}
		}
		
		return users;
	}
	
	/**
	 * Runs in this order: permission check, validation, dataset ownership check, building the VO,
	 * then the facade call. Validation errors and facade business errors show the same view again
	 * with rebuilt choices; success redirects to the report list.
	 */
	@RequestMapping(value = "/admin/createUsageReport.shtm", method = RequestMethod.POST)
	public String createUsageReport(@ModelAttribute(COMMAND_NAME) UsageReport usageReport, BindingResult bindingResult, ModelMap model) {
		ACUser user = UserUtils.getLoggedinUser();
		if (!PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.RunUsageReports)) {
			throw new IllegalAccessError("user " + user.getName() + " does not have permission to run the usage reports");
		}
		
		// validate records messages in the model instead of throwing, and it runs every check, so
		// the user sees all problems at once; hasErrorMessages then decides whether to stop.
		validate(usageReport, model);
		if (hasErrorMessages(model)) {
			populateReferenceData(model, usageReport, user);
			return "admin/system/createUsageReport";
		}

		UsageReportVO usageReportVo = new UsageReportVO();
		// An OLF report only sets its flag and skips organization, dataset, users and option
		// flags; the dates, name and columns set below apply to both kinds.
		if (usageReport.isOlfUsageReport()) {
			usageReportVo.setOlfUsageReportRequest(true);
		} else {
			DataSet reportDs = usageReport.getDataset();
			// Rejects a posted dataset the user cannot view, or one whose company differs from the
			// posted organization. Both ids are compared as text through String.valueOf, so the
			// number 12 and the string "12" match, and a null id becomes "null".
			if (!PermissionCacheImpl.getInstance().hasPermission(user, reportDs.getACObject(), false, new String[] { "ViewData" })
					|| !String.valueOf(reportDs.getAcCompany().getId()).equals(String.valueOf(usageReport.getOrganization().getId()))) {
				throw new IllegalAccessError("user " + user.getName() + " does not have permission to run the usage reports for dataset " + reportDs.getName());
			}
			usageReportVo.setCompanyId(usageReport.getOrganization().getId());
			usageReportVo.setCompanyName(TableViewUtil.decode(usageReport.getOrganization().getName()));
			
			usageReportVo.setDatasetName(TableViewUtil.decode(usageReport.getDataset().getName()));
			usageReportVo.setDatasetId(usageReport.getDataset().getId());		
	
			// Selected ids become user names. Ids with no user are dropped, and a name already
			// present is not added again, so ids ["5","5"] yield a single name.
			List<String> users = new ArrayList<String>(usageReport.getSelectedUserIds().size());
			for(String acUserId : usageReport.getSelectedUserIds()) {
				ACUser acUser = acManagerSession.getUserById(acUserId);
				if (acUser != null && !users.contains(acUser.getName())) {
					users.add(acUser.getName());
				}
			}
			usageReportVo.setUsers(users);
			
			usageReportVo.setReportColumns(usageReport.getReportOptions());
			// Each option is matched case-insensitively to one flag, so "clicks" sets the click
			// flag. An option matching none sets no flag but stays among the report columns.
			for(String userOption : usageReport.getReportOptions()) {
				if (userOption.equalsIgnoreCase("Login")) {
					usageReportVo.setLogin(true);
				} else if (userOption.equalsIgnoreCase("Clicks")) {
					usageReportVo.setClick(true);
				} else if (userOption.equalsIgnoreCase("Feedbacks")) {
					usageReportVo.setFeedback(true);
				} else if (userOption.equalsIgnoreCase("Dashboards")) {
					usageReportVo.setDashboard(true);
				} else if (userOption.equalsIgnoreCase("Analytics")) {
					usageReportVo.setAnalytic(true);
				} else if (userOption.equalsIgnoreCase("Bookmark")) {
					usageReportVo.setBookmark(true);
				} else if (userOption.equalsIgnoreCase("Crosstab")) {
					usageReportVo.setTabulation(true);
				} else if (userOption.equalsIgnoreCase("Dataset")) {
					usageReportVo.setDatasetAccess(true);
				}
			}
		}
		
		usageReportVo.setCreationDate(new Date());

		Date fromDate = DateUtil.convertSOD(usageReport.getFromDate());
		usageReportVo.setStartDate(LocaleUtil.getServerDate(fromDate, user.getTimeZone()));
		
		Date toDate = DateUtil.convertEOD(usageReport.getToDate());
		usageReportVo.setEndDate(LocaleUtil.getServerDate(toDate, user.getTimeZone()));

		// Set again here so that OLF reports, which skip the block above, also carry the chosen
		// options as columns.
		usageReportVo.setReportColumns(usageReport.getReportOptions());
		
		usageReportVo.setReportName(usageReport.getReportName());
		
		// A UsageReportBusinessException becomes an error message under its own key and the form
		// is shown again; any other exception from the facade propagates.
		try {
			usageReportFacade.createUsageReport(usageReportVo);
			return "redirect:showAllUsageReports.shtm";
		} catch(UsageReportBusinessException e) {
			saveErrorMessage(model, e.getIl8nKey());
			populateReferenceData(model, usageReport, user);
			return "admin/system/createUsageReport";
		}
	}
	
	/**
	 * Appends one message for each failed rule. Report options, organization, dataset and selected
	 * users are required only when the report is not an OLF report.
	 */
	private void validate(UsageReport usageReport, ModelMap model) {
		if (StringUtils.isBlank(usageReport.getReportName())) {
			saveErrorMessage(model, "errors.required", new Object[] {resourceBundleManager.getString("ui.label.Name")});
		}

		if(CollectionOperations.isEmpty(usageReport.getReportOptions())) {
			if (!usageReport.isOlfUsageReport()) {
				saveErrorMessage(model, "ui.error.usability.informationneeded");
			}
		}
		
		if (usageReport.getFromDate() == null) {
			saveErrorMessage(model, "errors.required", new Object[] {resourceBundleManager.getString("ui.usability.startdate")});
		}
		
		if (usageReport.getToDate() == null) {
			saveErrorMessage(model, "errors.required", new Object[] {resourceBundleManager.getString("ui.usability.enddate")});
		}
		
		// The DateUtil checks report a failure by returning true. They run even when a date was
		// already reported missing above.
		if(DateUtil.validateStartDate(usageReport.getFromDate())){
			saveErrorMessage(model, "ui.search.error.checkFromDateForCurrentDate");
		}

		if(DateUtil.validateEndDate(usageReport.getToDate())){
			saveErrorMessage(model, "ui.search.error.checkToDateForCurrentDate");
		}
		
		if(DateUtil.validateDateRange(usageReport.getFromDate(), usageReport.getToDate())){
			saveErrorMessage(model, "ui.search.date.range.error.alertmsg");
		}
		
		// Uniqueness is checked through the facade even when a blank name was already reported.
		if (!usageReportFacade.isUsageReportUnique(usageReport.getReportName())) {
			saveErrorMessage(model, "ui.usability.reports.duplicateReport", new Object[] {usageReport.getReportName()});
		}
		
		if (!usageReport.isOlfUsageReport()) {
			if (usageReport.getOrganization() == null) {
				saveErrorMessage(model, "errors.required", new Object[] {resourceBundleManager.getString("ui.error.usability.organization")});
			}
			
			if (usageReport.getDataset() == null) {
				saveErrorMessage(model, "errors.required", new Object[] {resourceBundleManager.getString("ui.label.Dataset")});
			}
			
			if (CollectionOperations.isEmpty(usageReport.getSelectedUserIds())) {
				saveErrorMessage(model, "errors.required", new Object[] {resourceBundleManager.getString("ui.error.usability.selected.users")});
			}
		}
	}

	/**
	 * Rebuilds the choices from what was submitted: companies always, then datasets, roles,
	 * available users and selected users, each only when its parent value is present. Unlike
	 * showForm, it does not add the localized validation strings again.
	 */
	private void populateReferenceData(ModelMap model, UsageReport usageReport, ACUser user) {
		populateCompanies(model, user);
		
		if (usageReport.getOrganization() != null) {
			model.addAttribute("datasets", getDatasets(usageReport.getOrganization().getId(), user));
		}

		if (usageReport.getDataset() != null) {
			model.addAttribute("roles", getRoles(usageReport.getDataset()));
		}

		if (!CollectionOperations.isEmpty(usageReport.getSelectedRoleIds())) {			
			// A blank name criterion lets every user through, the stored showDisabledUsers choice
			// decides whether disabled users appear, and users already selected are left out.
			model.addAttribute("availableUsers", getAvailableUsers(usageReport.getSelectedRoleIds(), usageReport.getSelectedUserIds(), "", showDisabledUsers));
		}
		
		if (!CollectionOperations.isEmpty(usageReport.getSelectedUserIds())) {			
			List<ACUser> users = new ArrayList<ACUser>(usageReport.getSelectedUserIds().size());
			for(String acUserId : usageReport.getSelectedUserIds()) {
				// Ids with no matching user are skipped. Repeated ids are kept here, unlike the
				// name list built on submit.
				ACUser acUser = acManagerSession.getUserById(acUserId);
				if (acUser != null) {
					users.add(acUser);
				}
			}
			model.addAttribute("selectedUsers", users);
		}

		model.addAttribute("languageLocale", user.getLocale().toString());
		model.addAttribute("dateFormatPattern", LocaleUtil.getJSDateFormatString(user.getDateFormat()));
	}
	
	/**
	 * Editors are registered only for POST, since only a submission binds request values into the
	 * form. They turn posted ids into ACCompany and DataSet objects and parse dates in the
	 * logged-in user's date format.
	 */
	@InitBinder("usageReportForm")
	public void initBinder(WebDataBinder binder, HttpServletRequest request) {
		if ("POST".equals(request.getMethod())) {
	          ACUser user = UserUtils.getLoggedinUser();
	          binder.registerCustomEditor(ACCompany.class, new ACCompanyPropertyEditor(acManagerSession));
	          binder.registerCustomEditor(DataSet.class, new DatasetPropertyEditor(datasetService));
	          binder.registerCustomEditor(Date.class, new DatePropertyEditor(user.getDateFormat()));
		}
	}
}
