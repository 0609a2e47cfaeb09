/*
 * Serves the sharing page for bookmarks, crosstabs, analytics and dashboards. GET handlers check
 * the logged-in user's access to the object and, if it passes, fill the model for the
 * shareObjectPage view with two lists of roles and users. POST handlers grant or revoke a view
 * permission for the selected role ids, then redirect back to the form. Each per-type populate
 * method collects the roles already holding permissions on the object and the roles reported for
 * the related dataset. populateAllowedRoles and populatePossibleRoles then flatten those roles
 * into view entries, with each group role followed by its enabled members.
 */
package com.melnenix.mvc.controllers;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.bookmark.service.BookmarkService;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACPermission;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.view.HelpUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/shareObject.shtm")
public class ShareObject {
	
	private static final Logger LOGGER = Logger.getLogger(ShareObject.class);
	/**
	 * Values compared against, or passed on as, the viewType request parameter;
	 * populateAllowedRoles and the bookmark populate method use them to pick behaviour.
	 */
	private static final String BOOKMARK="bookmark",CROSSTAB="crosstab",ANALYTICS="analytic",DASHBOARD="dashboard";
	
	/**
	 * Resolves permissions by name and roles by id for every handler; the role ids in requests are
	 * looked up here before any grant or revoke.
	 */
	@Autowired(required=true)
	private ACManagerSession acManagerSession;
	
	@Autowired(required=true)
	private DashboardService dashboardService;

	@Autowired(required=true)
	private BookmarkService bookmarkService;
	
	/**
	 * Served only when viewType=crosstab is present. A failed permission check still renders the
	 * page, just with an empty model.
	 */
	@RequestMapping(method=RequestMethod.GET, params={"viewType=crosstab"})
	public String showCrosstabShareForm(@RequestParam("id")String objectId, Map modelMap){
		try{
			EMBookmark bk  = bookmarkService.getBookmarkById(objectId);
			// The share form is populated only if the user holds ViewData on the bookmark's
			// ACObject; otherwise no list attributes are put in the model.
			if(PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), bk.getACObject(), false, new String[]{"ViewData"})){
				populateAllowedRestrictedItemsForBookmark(objectId,CROSSTAB,modelMap);
			}
			return "shareObjectPage";
		}catch (Exception e) {
			throw new RuntimeException("exception while displaying the share form ",e);
		}
	}
	
	/**
	 * Same flow as the crosstab form; only the viewType passed down differs, which switches
	 * permission names, help topic and the crosstab filter.
	 */
	@RequestMapping(method=RequestMethod.GET, params={"viewType=bookmark"})
	public String showBookmarkShareForm(@RequestParam("id")String objectId, Map modelMap){
		try{
			EMBookmark bk  = bookmarkService.getBookmarkById(objectId);
			if(PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), bk.getACObject(), false, new String[]{"ViewData"})){
				populateAllowedRestrictedItemsForBookmark(objectId,BOOKMARK,modelMap);
			}
			return "shareObjectPage";
		}catch (Exception e) {
			throw new RuntimeException("exception while displaying the share form ",e);
		}
	}

	/**
	 * Matches any POST with action=share. For viewType=analytic or dashboard, Spring prefers the
	 * mappings that also name viewType, so this one handles bookmark and crosstab posts.
	 */
	@RequestMapping(method=RequestMethod.POST, params={"action=share"})
	public String shareBookmark(@RequestParam("id")String objectId,@RequestParam("viewType") String viewType,@RequestParam("role") String[] selectedRoles){
		try{
			EMBookmark bk  = bookmarkService.getBookmarkById(objectId);
			// Sharing requires being root or the bookmark's owner, and in both cases also holding
			// ViewData on the bookmark.
			if((UserUtils.getLoggedinUser().isRootUser() || bk.getAcUser().getId().equals(UserUtils.getLoggedinUser().getId())) &&
			   PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), bk.getACObject(), false, new String[]{"ViewData"})){
				ACPermission acPerm = acManagerSession.getACPermissionByName("ViewData");
				// Each selected role gets ViewData through the bookmark service; an unknown role
				// id or a failure mid-loop ends in the RuntimeException below, and grants already
				// made are not undone here.
				for(String roleId : selectedRoles){
					ACRole role = acManagerSession.getRoleById(roleId);
					BookmarkServiceFactory.getBookmarkService().allowSharing(bk,role.getId(), acPerm.getId());
				}
			}
		}catch (Exception e) {
			throw new RuntimeException("exception while processing the share request ",e);
		}
		// The redirect carries viewType and id back, so the GET mapping for that viewType
		// re-renders the updated lists.
		return "redirect:shareObject.shtm?action=shareForm&viewType="+viewType+"&id="+objectId;
	}
	

	/**
	 * Revocation is gated by the ViewData permission alone; the role parameter is required, so a
	 * post with no role selected does not reach this method.
	 */
	@RequestMapping(method=RequestMethod.POST, params={"action=unshare"})
	public String unshareBookmark(@RequestParam(value="id",required=true)String objectId,@RequestParam("viewType") String viewType,@RequestParam(value="role",required=true) String[] selectedRoles,HttpServletRequest request){
		try{
			// The session's dataset id is passed to revokeSharing for each role, so the user must
			// have a ZSession with a dataset loaded.
			ZSession zs = UserSessionUtil.getZSession(request);
			EMBookmark bk  = bookmarkService.getBookmarkById(objectId);
			if(PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), bk.getACObject(), false, new String[]{"ViewData"})){
				ACPermission acPerm = acManagerSession.getACPermissionByName("ViewData");
				for(String roleId : selectedRoles){
					ACRole role = acManagerSession.getRoleById(roleId);
					BookmarkServiceFactory.getBookmarkService().revokeSharing(bk,role.getId(), acPerm.getId(),zs.getDataSet().getId());
				}	
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("exception while processing the unshare request ",e);
		}
		return "redirect:shareObject.shtm?action=shareForm&viewType="+viewType+"&id="+objectId;
	}
	
	/**
	 * Loads the bookmark, chooses permission names and help topic by viewType, builds allowed and
	 * restricted lists and stores seven model attributes read by shareObjectPage.
	 */
	private void populateAllowedRestrictedItemsForBookmark(String id,String viewType,Map modelMap) {
		EMBookmark bk  = bookmarkService.getBookmarkById(id);
		ACObject acObject = bk.getACObject();
		ACUser owner = bk.getAcUser();
	    // The dataset comes from the current user's session, not from the bookmark, so candidate
	    // roles depend on which dataset the user has open.
	    DataSet dataset = UserUtils.getCurrentZSession().getDataSet();
		ACPermission createPerm = null, viewPerm = null;
	    String helpURL = null;
	    // Only "bookmark" (any case) selects the bookmark permissions; every other value,
	    // including "crosstab", falls to the tabulation branch.
	    if(viewType.equalsIgnoreCase(BOOKMARK)) {
	    	createPerm = acManagerSession.getACPermissionByName("CreateBookmark");
			viewPerm = acManagerSession.getACPermissionByName("ViewBookmarks");
	    	helpURL = HelpUtil.getHelpUtil().getHelpURLString("views.sharing.bookmark", UserUtils.getDisplayLocale());
	    } else {
	    	createPerm = acManagerSession.getACPermissionByName("CreateTabulation");
			viewPerm = acManagerSession.getACPermissionByName("ViewTabulations");
			helpURL = HelpUtil.getHelpUtil().getHelpURLString("views.sharing.tabulation", UserUtils.getDisplayLocale());
	    }
		// inUseRoles are roles with permissions on the object itself; possibleRoles are those
		// ACUtil reports for the dataset with the create and view permission ids.
		Set<ACRole> inUseRoles = ACUtil.getRolesWithPermissions(acObject);
	    Set<ACRole> possibleRoles = ACUtil.getRolesWithPermissions(dataset.getACObject(), 
	                                     new String[]{createPerm.getId(),viewPerm.getId()});
	    LOGGER.info("************ size of possibleRoles after 2 ********* "+ possibleRoles.size()); 
	    // The bookmark id is passed through so that, for crosstabs, populateAllowedRoles can keep
	    // only users who have a crosstab for this bookmark.
	    List<ShareObjectVO> allowedItems = populateAllowedRoles(inUseRoles, owner, id, viewType);
	    List<ShareObjectVO> restrictedItems = populatePossibleRoles(inUseRoles, possibleRoles, owner);	    
	    modelMap.put("restrictedItems", restrictedItems);
	    modelMap.put("allowedItems", allowedItems);
	    modelMap.put("objectName", bk.getName());
	    modelMap.put("viewType", viewType);
	    modelMap.put("helpURL", helpURL);
	    // Both counts are list sizes, so group header entries are counted with users; a group of
	    // two enabled users adds 3.
	    modelMap.put("invisibleUserCount", restrictedItems.size());
	    modelMap.put("visibleUserCount", allowedItems.size());
	}
	
	/**
	 * Spring converts the id parameter to Integer before the method runs. The analytic is then
	 * looked up by primary key through the model home.
	 */
	@RequestMapping(method=RequestMethod.GET, params={"viewType=analytic"})
	public String showAnalyticsShareForm(@RequestParam("id")Integer objectId, Map modelMap){
		try{
			AnalyticMaster master  = 
				(AnalyticMaster)Model3Util.getAnalyticMasterHome().findByPrimaryKey(objectId);
			// As with bookmarks, ViewData on the analytic's ACObject decides whether the lists are
			// built at all.
			if(PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), master.getACObject(), false, new String[]{"ViewData"})){
				populateAllowedRestrictedItemsForAnalytics(objectId,ANALYTICS,modelMap);
			}
			return "shareObjectPage";
		}catch (Exception e) {
			throw new RuntimeException("exception while displaying the share form ",e);
		}
	}
	
	/**
	 * Grants go straight onto the analytic's ACObject via ACUtil rather than through a service; no
	 * owner check is made, only ViewData.
	 */
	@RequestMapping(method=RequestMethod.POST, params={"action=share", "viewType=analytic"})
	public String shareAnalytics(@RequestParam("id")Integer objectId, @RequestParam("role") String[] selectedRoles){
		try{
			AnalyticMaster master  = 
				(AnalyticMaster)Model3Util.getAnalyticMasterHome().findByPrimaryKey(objectId);
			if(PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), master.getACObject(), false, new String[]{"ViewData"})){
				ACPermission acPerm = acManagerSession.getACPermissionByName("ViewData");
				for(String roleId : selectedRoles){
					ACRole role = acManagerSession.getRoleById(roleId);
					ACUtil.addPermission(master.getACObject(), role.getId(), acPerm.getId());
				}
			}
		}catch (Exception e) {
			throw new RuntimeException("exception while processing the share request ",e);
		}
		// The redirect omits action, which the GET mappings ignore; viewType=analytic alone routes
		// back to showAnalyticsShareForm.
		return "redirect:shareObject.shtm?viewType=analytic&id="+objectId;
	}
	
	@RequestMapping(method=RequestMethod.POST, params={"action=unshare", "viewType=analytic"})
	public String unshareAnalytics(@RequestParam(value="id",required=true)Integer objectId, @RequestParam(value="role",required=true) String[] selectedRoles){
		try{
			AnalyticMaster master  = 
				(AnalyticMaster)Model3Util.getAnalyticMasterHome().findByPrimaryKey(objectId);
			if(PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), master.getACObject(), false, new String[]{"ViewData"})){
				ACPermission acPerm = acManagerSession.getACPermissionByName("ViewData");
				for(String roleId : selectedRoles){
					ACRole role = acManagerSession.getRoleById(roleId);
					// Removes ViewData for each selected role from the analytic's ACObject.
					ACUtil.removePermission(master.getACObject(), role.getId(), acPerm.getId());
				}
			}
		}catch (Exception e) {
			throw new RuntimeException("exception while processing the unshare request ",e);
		}
		return "redirect:shareObject.shtm?viewType=analytic&id="+objectId;
	}
	
	/**
	 * The dataset is found from the analytic's cube meta id, so candidate roles come from the
	 * analytic's own data, not from the session.
	 */
	private void populateAllowedRestrictedItemsForAnalytics(Integer id,String viewType,Map modelMap) throws Exception {
		AnalyticMaster master  = 
			(AnalyticMaster)Model3Util.getAnalyticMasterHome().findByPrimaryKey(id);
		ACObject acObject = master.getACObject();
		ACUser owner = master.getAcUser();
		DataSet dataset = Model3Util.getDataSetHome().findByCubeMetaID(master.getCubeMeta().getId());
		ACPermission viewPerm = acManagerSession.getACPermissionByName("ViewAnalytics");
		ACPermission createPerm = acManagerSession.getACPermissionByName("CreateAnalytic");
	    Set<ACRole> inUseRoles = ACUtil.getRolesWithPermissions(acObject);
	    Set<ACRole> possibleRoles = ACUtil.getRolesWithPermissions(dataset.getACObject(), 
	                                     new String[]{createPerm.getId(),viewPerm.getId()});
	    LOGGER.info("************ size of possibleRoles after 2 ********* "+ possibleRoles.size()); 
	    // The id is passed as null because the crosstab filter in populateAllowedRoles never runs
	    // for viewType analytic.
	    List<ShareObjectVO> allowedItems = populateAllowedRoles(inUseRoles, owner, null, viewType);
	    List<ShareObjectVO> restrictedItems = populatePossibleRoles(inUseRoles, possibleRoles, owner);	    
	    modelMap.put("restrictedItems", restrictedItems);
	    modelMap.put("allowedItems", allowedItems);
	    modelMap.put("objectName", master.getReportName());
	    modelMap.put("viewType", "analytic");
	    String helpURL = HelpUtil.getHelpUtil().getHelpURLString("views.sharing.analytics", UserUtils.getDisplayLocale());
	    modelMap.put("helpURL", helpURL);
	    modelMap.put("invisibleUserCount", restrictedItems.size());
	    modelMap.put("visibleUserCount", allowedItems.size());
	}
	
	/**
	 * Root users see the form without a permission check; others need View on the dashboard's
	 * ACObject.
	 */
	@RequestMapping(method=RequestMethod.GET, params={"viewType=dashboard"})
	public String showDashboardShareForm(@RequestParam("id")String objectId, Map modelMap){
		try{
			final Dashboard dashboard = DashboardServiceImpl.getInstance().getDashboard(objectId);
			// Dashboards use the View permission, not ViewData as bookmarks and analytics do.
			if(UserUtils.getLoggedinUser().isRootUser() || 
			   PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), dashboard.getACObject(), false, new String[]{"View"})){
				populateAllowedRestrictedItemsForDashboard(objectId,DASHBOARD,modelMap);
			}
			return "shareObjectPage";
		}catch (Exception e) {
			throw new RuntimeException("exception while displaying the share form ",e);
		}
	}
	
	/**
	 * Unlike the other handlers, there is no try/catch here, so lookup or grant failures propagate
	 * unwrapped.
	 */
	@RequestMapping(method=RequestMethod.POST, params={"action=share", "viewType=dashboard"})
	public String shareDashboard(@RequestParam("id")String objectId, @RequestParam("role") String[] selectedRoles){
		final Dashboard db = DashboardServiceImpl.getInstance().getDashboard(objectId);
		// Root may share any dashboard; anyone else must be the owner and also hold View on it.
		if(UserUtils.getLoggedinUser().isRootUser() || 
		   (db.getAcUser().getId().equals(UserUtils.getLoggedinUser().getId()) &&
		   PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), db.getACObject(), false, new String[]{"View"}))){
			for(String roleId : selectedRoles){
				ACRole role = acManagerSession.getRoleById(roleId);
				dashboardService.grantViewOnDashboard(db, role);
			}
		}
		return "redirect:shareObject.shtm?viewType=dashboard&id="+objectId;
	}
	
	/**
	 * Uses the same root-or-owner-with-View rule as shareDashboard before revoking view for each
	 * role.
	 */
	@RequestMapping(method=RequestMethod.POST, params={"action=unshare", "viewType=dashboard"})
	public String unshareDashboard(@RequestParam(value="id",required=true)String objectId, @RequestParam(value="role",required=true) String[] selectedRoles){
		final Dashboard db = DashboardServiceImpl.getInstance().getDashboard(objectId);
		if(UserUtils.getLoggedinUser().isRootUser() || 
		   (db.getAcUser().getId().equals(UserUtils.getLoggedinUser().getId()) &&
		   PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), db.getACObject(), false, new String[]{"View"}))){
			for(String roleId : selectedRoles){
				ACRole role = acManagerSession.getRoleById(roleId);
				dashboardService.revokeViewOnDashboard(db, role);
			}
		}
		return "redirect:shareObject.shtm?viewType=dashboard&id="+objectId;
	}
	
	/**
	 * The dashboard is loaded through the injected dashboardService, while the show method uses
	 * the DashboardServiceImpl singleton. The dataset is taken from the dashboard itself.
	 */
	private void populateAllowedRestrictedItemsForDashboard(String id,String viewType,Map modelMap) {
		final Dashboard db = dashboardService.getDashboard(id);
		ACObject acObject = db.getACObject();
		ACUser owner = db.getAcUser();
		ACPermission viewPerm = acManagerSession.getACPermissionByName("ViewNewDashboard");
		ACPermission createPerm = acManagerSession.getACPermissionByName("CreateNewDashboard");
	    Set<ACRole> inUseRoles = ACUtil.getRolesWithPermissions(acObject);
	    Set<ACRole> possibleRoles = ACUtil.getRolesWithPermissions(db.getDataSet().getACObject(), 
	                                     new String[]{createPerm.getId(),viewPerm.getId()});
	    LOGGER.info("************ size of possibleRoles after 2 ********* "+ possibleRoles.size()); 
	    List<ShareObjectVO> allowedItems = populateAllowedRoles(inUseRoles, owner, null, viewType);
	    List<ShareObjectVO> restrictedItems = populatePossibleRoles(inUseRoles, possibleRoles, owner);	    
	    modelMap.put("restrictedItems", restrictedItems);
	    modelMap.put("allowedItems", allowedItems);
	    modelMap.put("objectName", db.getName());
	    modelMap.put("viewType", DASHBOARD);
	    String helpURL = HelpUtil.getHelpUtil().getHelpURLString("views.sharing.dashboard2", UserUtils.getDisplayLocale());
	    modelMap.put("helpURL", helpURL);
	    modelMap.put("invisibleUserCount", restrictedItems.size());
	    modelMap.put("visibleUserCount", allowedItems.size());
	}
	
	/**
	 * Builds the restricted list from possibleRoles without removing roles already in use.
	 * hasSelfPermissions marks users whose self role is already in inUseRoles.
	 */
	private List<ShareObjectVO> populatePossibleRoles(Set<ACRole> inUseRoles, Set<ACRole> possibleRoles, ACUser owner) {
		List<ShareObjectVO> restrictedItems = new ArrayList<ShareObjectVO>();
		for (ACRole  role : possibleRoles) {
			ShareObjectVO sharedObject = null;
			// Roles named root.self or admin.self, in any case, never appear in either list.
			if(role.getName().equalsIgnoreCase("root.self") || role.getName().equalsIgnoreCase("admin.self")) {
				continue;
			}
		    // Read before the self-role test, but only group roles are skipped when it is zero.
		    final int nNumOfEnabledUsersInRole = role.getCountOfActiveUsers();
			if(!role.isSelfRole()){
				if(nNumOfEnabledUsersInRole==0) {
					continue;
				}
				sharedObject = new ShareObjectVO();
				sharedObject.setViewerId(role.getId());
				sharedObject.setName(role.getName());
				sharedObject.setSelf(false);					
				sharedObject.setHasSelfPermissions(false);
				sharedObject.setGroup(true);
				sharedObject.setInGroup(false);
				sharedObject.setLastInGroup(false);
				sharedObject.setUserCount(nNumOfEnabledUsersInRole);
				restrictedItems.add(sharedObject);	
				// tCount counts only enabled members, so the entry whose tCount reaches the role's
				// active-user count is flagged lastInGroup. With 3 active users, the third enabled
				// one gets the flag.
				int tCount=0;
				for (ACUser self : role.getUsers()) {
					if(self.isDisabled()) continue; 		    		
					tCount++;
					sharedObject = new ShareObjectVO();
					if(owner.getId().equals(self.getId())) sharedObject.setOwner(true);
					sharedObject.setViewerId(self.getSelfRole().getId());
					sharedObject.setName(self.getDisplayName());
					sharedObject.setSelf(true);					
					sharedObject.setHasSelfPermissions(inUseRoles.contains(self.getSelfRole()));
					sharedObject.setInGroup(true);
					sharedObject.setLastInGroup(tCount == nNumOfEnabledUsersInRole);
					sharedObject.setUserCount(nNumOfEnabledUsersInRole);
					restrictedItems.add(sharedObject);					
				}
			}else {
				// A self role is represented by the first user in its user set; if that user is
				// disabled, nothing is added for the role.
				sharedObject = new ShareObjectVO();
				ACUser self = (ACUser)role.getUsers().iterator().next();
				if(self.isDisabled()) continue; 		    		
				if(owner.getId().equals(self.getId())) sharedObject.setOwner(true);
				sharedObject.setViewerId(self.getSelfRole().getId());
				sharedObject.setName(self.getDisplayName());
				sharedObject.setSelf(true);					
				sharedObject.setHasSelfPermissions(inUseRoles.contains(self.getSelfRole()));
				restrictedItems.add(sharedObject);
			}		
		}		
		return restrictedItems;
	}
	
	/**
	 * Builds the allowed list from the roles already holding permissions on the object, using the
	 * same header-then-members layout, plus the crosstab-only filter.
	 */
	private List<ShareObjectVO> populateAllowedRoles(Set<ACRole> inUseRoles, ACUser owner, String id, String viewType) {
	    List<ShareObjectVO> allowedItems = new ArrayList<ShareObjectVO>();
	    for (ACRole  role : inUseRoles) {
			ShareObjectVO sharedObject = null;
			if(role.getName().equalsIgnoreCase("root.self") || role.getName().equalsIgnoreCase("admin.self")) {
				continue;
			}
		    int nNumOfEnabledUsersInRole = role.getCountOfActiveUsers();
		    // Here the zero-count skip comes before the self-role test, so self roles with no
		    // active users are dropped as well.
		    if(nNumOfEnabledUsersInRole==0) {
		    	continue;
		    }
		    if(!role.isSelfRole()){
		    	ShareObjectVO sharedObjectGrp = new ShareObjectVO();
		    	sharedObjectGrp.setViewerId(role.getId());
		    	sharedObjectGrp.setName(role.getName());
		    	sharedObjectGrp.setGroup(true);
		    	allowedItems.add(sharedObjectGrp);	
		    	// The group header is added before its members are scanned; its user count is
		    	// filled in after the loop, once crosstab filtering may have lowered it.
		    	int tCount=0;
		    	for (ACUser self : role.getUsers()) {
		    		if(self.isDisabled()) continue; 		    		
		    		// for crosstabs, only users who have a crosstab for this bookmark are listed
		    		if(viewType.equalsIgnoreCase(CROSSTAB)) {
		    			// For crosstabs, each user without a crosstab for this bookmark is removed
		    			// from the count, so the header shows only listed users.
		    			CrossTab crosstab = CrosstabService.getInstance().findCrosstabFromBookmarkAndUser(id, self);
		    			if(crosstab==null){
		    				nNumOfEnabledUsersInRole--;
		    				continue;
		    			}
		    		}
		    		tCount++;
		    		sharedObject = new ShareObjectVO();
		    		sharedObject.setViewerId(self.getSelfRole().getId());
		    		sharedObject.setName(self.getDisplayName());
		    		sharedObject.setSelf(true);
		    		sharedObject.setHasSelfPermissions(inUseRoles.contains(self.getSelfRole()));
		    		sharedObject.setInGroup(true);
		    		// Compares against the count as reduced so far. With 3 active users where the
		    		// second has no crosstab, the third gets tCount 2 against count 2 and is
		    		// marked last.
		    		sharedObject.setLastInGroup(tCount == nNumOfEnabledUsersInRole);
		    		allowedItems.add(sharedObject);		    		
		    	}
		    	sharedObjectGrp.setUserCount(nNumOfEnabledUsersInRole);
		    }else {
		    	sharedObject = new ShareObjectVO();
		    	// As in populatePossibleRoles, the self role's first user stands for the role, and
		    	// the owner flag is set when that user owns the object.
		    	ACUser self = (ACUser)role.getUsers().iterator().next();
		    	if(self.isDisabled()) continue; 		    			    	
		    	if(owner.getId().equals(self.getId())) sharedObject.setOwner(true);
		    	sharedObject.setViewerId(self.getSelfRole().getId());
		    	sharedObject.setName(self.getDisplayName());
		    	sharedObject.setSelf(true);
		    	sharedObject.setHasSelfPermissions(inUseRoles.contains(self.getSelfRole()));
		    	allowedItems.add(sharedObject);
		    }		
	    }
	    return allowedItems;
	}
		
}
