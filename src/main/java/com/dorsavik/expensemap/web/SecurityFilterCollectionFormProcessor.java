/*
 * Backs a page that lists, creates, renames, re-sources and deletes the security filters of one
 * data set. populateFromModel runs before display: in edit mode it builds a single
 * SecurityFilterForm item offering bookmarks as filter sources, otherwise it lists the filters the
 * session may view, skipping the built-in one. process reads the triggered action and the items
 * built earlier, then switches sub-forms, validates and saves an edited filter, or removes
 * selected filters. The two methods share state through the form across requests: formSelected,
 * idSelected, cubeMetaID and the container id and permissions.
 */
package com.dorsavik.expensemap.web;

import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.analytics.service.AnalyticsServiceFactory;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.dorsavik.acl.model.ACPermissionACRoleRef;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.model3.SecurityFilter;
import com.dorsavik.util.Util;
import com.dorsavik.web.ActionResult;
import com.dorsavik.web.DefaultListItem;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;
import com.dorsavik.web.FormUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  Form processor that backs the SecurityFilterCollectionForm
 */
public class SecurityFilterCollectionFormProcessor implements FormProcessor {

	/**
	 * Name of the built-in filter, which is neither listed nor deletable
	 */
	private static final String EVERYTHING_FILTER_NAME = "Everything";

	/**
	 * Only the first branch whose action name matches runs, and the method always returns null, so
	 * the page shown next is decided by formSelected. Validation failures add an error and return
	 * early, leaving formSelected as it was so the same sub-form is shown again.
	 */
	public ActionResult process(FormContext context) throws Exception {

		SecurityFilterCollectionForm mainForm =
			(SecurityFilterCollectionForm) context.getForm();
		String containerACObjectID = null;
		String[] createPermissions = null;

		// Get the access control user
		ACUser user = ACUtil.getUser(context);
		EmResourceBundle bundle = null;
		bundle =
			EmLocalizationManager.getBundle(
				"ExpensemapMessagesBundle",
				context.getLocale());

		containerACObjectID = mainForm.getContainerACObjectID();
		if (mainForm.getContainerCP() != null) {
			// The container's create permissions arrive as one string and are split on commas
			// before being checked on the create branch.
			createPermissions = Util.parse(mainForm.getContainerCP(), ",");
		}

		/****************************************************
		 *  Handle any pending actions
		 ****************************************************/

		if (mainForm
			.getCreateAction()
			.equals(mainForm.getTriggeredAction())) {
			// check create permission on Container 
			ACManager.getManager().checkPermission(
					context.getAppSession(),
					createPermissions,
					containerACObjectID);
			// create and display new Security filter Editor Form
			mainForm.setFormSelected("editForm");
			// Clearing idSelected makes populateFromModel build a blank editor rather than load an
			// existing filter.
			mainForm.setIdSelected(null);
		} else if (mainForm
			.getExportQryAction()
			.equals(mainForm.getTriggeredAction())) {
				mainForm.setFormSelected("exportForm");
		} else if (mainForm
			.getDeleteAction()
			.equals(mainForm.getTriggeredAction())) {
			DataSet ds =
				Model3Util.getDataSetHome().findByCubeMetaID(
					mainForm.getCubeMetaID());
			// This check runs before any removal, so a selection that includes the built-in filter
			// removes nothing at all.
			if (isEverythingFilterSelected(mainForm.getFilterItems())) {
				mainForm.getFormErrors().add(
					bundle.getValue(
						"ui.message.Security.Filter.Everything.cannot.be.deleted"));
				return null;
			}
			removeFromDataSetSecurityFilterCollection(
				user,
				ds,
				mainForm.getFilterItems());
		} else if (mainForm.getTriggeredAction().equals(mainForm.getEditAction())) {
			mainForm.setFormSelected("editForm");
		} else if (mainForm.getTriggeredAction().equals(mainForm.getCancelAction())) {
			mainForm.setFormSelected("listForm");
		} else if (
			mainForm.getTriggeredAction().equals(mainForm.getUpdateAction())) {
			// In edit mode populateFromModel adds exactly one item, so the filter being edited is
			// at index 0.
			SecurityFilterForm itemForm =
				(SecurityFilterForm) mainForm.getFilterItems().getAt(0);

			if (itemForm.getName() == null
				|| itemForm.getName().trim().equals("")) {
				itemForm.addNameError(
					bundle.getValue("ui.message.Name.cannot.be.empty"));
				return null;
			}

			// Length is measured after trimming, but the untrimmed name is what gets stored.
			if (itemForm.getName().trim().length()
				> 255) {
				itemForm.addNameError(
					bundle.getValue(
						"ui.message.name.is.too.long.please.enter.maximum.255.characters.in.name.field"));
				return null;
			}

			List<SecurityFilter> existingFilters =
				Model3Util.getSecurityFilterHome().findBySecurityFilterName(
					itemForm.getName());

			if (mainForm.getIdSelected() != null) {
				SecurityFilter filterToBeUpdated =
					Model3Util
						.getSecurityFilterHome()
						.findByPrimaryKey(
						mainForm.getIdSelected());
				// Editing keeps its own name: a match counts as a duplicate only if it is a
				// different object, compared by reference, and only the first match is checked.
				if (!existingFilters.isEmpty()
					&& filterToBeUpdated != existingFilters.get(0)) {
					itemForm.addNameError(
						bundle.getValue(
							"ui.message.duplicate.security.filter",
							new Object[] { itemForm.getName()}));
					return null;
				}

			} else if (!existingFilters.isEmpty()) {
				itemForm.addNameError(
					bundle.getValue(
						"ui.message.duplicate.security.filter",
						new Object[] { itemForm.getName()}));
				return null;
			}

			if (itemForm.getItems().size() > 0) {
				// The first selected list item names the source: a bookmark id, or "None" to keep
				// the current filter and only rename it.
				String bkId = itemForm.getItems().findFirstSelected().getName();

				SecurityFilter securityFilter = null;
				String currentFilterString = null;
				if (itemForm.getId() != null) {
					securityFilter =
						Model3Util.getSecurityFilterHome().findByPrimaryKey(
							itemForm.getId());

					// The rendered text of the current filter is used as a fingerprint; if the
					// chosen bookmark renders the same text, ignoring case, only the name changes
					// and no copy is made.
					currentFilterString = getFilter(securityFilter.getFilter());

				}

				if (!"None".equalsIgnoreCase(
					bkId)) // not blank filter option
				{
					EMBookmark bk =
						BookmarkServiceFactory.getBookmarkService().getBookmarkById(
							bkId);
					Filter sourceFilter = bk.getFilter();

					if (currentFilterString != null
						&& currentFilterString.equalsIgnoreCase(
							getFilter(sourceFilter))) {
						securityFilter.setName(itemForm.getName());
					} else {
						DataSet ds =
							Model3Util.getDataSetHome().findByCubeMetaID(
								mainForm.getCubeMetaID());

						Filter newFilter = null;
						if (itemForm.getId() != null) {
							newFilter = securityFilter.getFilter();
						}

						// An existing filter passes its own Filter as the target and a new one
						// passes null; the returned object is used in both cases.
						newFilter =
							CubemUtil.duplicateFilter(sourceFilter, newFilter);

						newFilter.setName(itemForm.getName());
						if (itemForm.getId() == null) {
							securityFilter =
								Model3Util.getSecurityFilterHome().create(
									itemForm.getName(),
									ds,
									newFilter);
							// Assign all permissions for the new filter 
							ACUtil.setHasAllPermissions(context, securityFilter);
						}
						// Only renames and re-sources of an existing filter notify observers; a
						// newly created filter does not.
						if (itemForm.getId() != null) {
							securityFilter.setName(itemForm.getName());
							// notify observers to update the dataset security information
							notifySecurityFilterChange(mainForm, securityFilter);

						}
					}

				} else {
					securityFilter.setName(itemForm.getName());
				}

				mainForm.setFormSelected("listForm");
			}
		}

		return null; // no action result
	}
	
	/**
	 * Collects the ids of the non-super roles allowed on the filter and sends them, with the cube
	 * id, to the "update.security.filter" observable after attaching the "summary" observer.
	 * Nothing is sent when no roles are allowed; if every allowed role is a super role, an empty
	 * list is still sent.
	 */
	private void notifySecurityFilterChange(SecurityFilterCollectionForm mainForm, SecurityFilter securityFilter)
	{
		// send notification to update the security filter information.
		if (securityFilter.getACObject().getRolesAllowed().size() > 0) {
			List<String> roleIdList = new ArrayList<String>();
			for (ACPermissionACRoleRef permRole : securityFilter
				.getACObject()
				.getRolesAllowed()) {
				if(!permRole.getRole().isSuperRole())
				{
					roleIdList.add(permRole.getRole().getId());
				}
			}
			EmObservable obsrvb =
				ListenerRegistry.getInstance().getObservable(
					"update.security.filter",
					true);
			EmObserver observer =
				ListenerRegistry.getInstance().getObserver("summary");
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("roleIds", roleIdList);
			hm.put("cubeMetaID", mainForm.getCubeMetaID());
			obsrvb.addObserver(observer);
			obsrvb.notify(hm);
			
		}

	}

	/** 
	 * Populate the mainform with data
	 */
	public void populateFromModel(FormContext context) throws Exception {
		EmResourceBundle bundle = EmLocalizationManager.getBundle(
				"ExpensemapMessagesBundle", context.getLocale());

		SecurityFilterCollectionForm mainForm = 
				(SecurityFilterCollectionForm)context.getForm();
		// The item list is rebuilt on each call, so items never pile up across requests.
		mainForm.getFilterItems().clear();

		ParamsAllSecurityFilters params = 
				(ParamsAllSecurityFilters) context.getParameters();
		String cubeMetaID = params.getCubeMetaID();
		String previousCubeMetaID = mainForm.getCubeMetaID();
		// On first display previousCubeMetaID is null, and the current sub-form is kept.
		if (previousCubeMetaID != null && !previousCubeMetaID.equals(cubeMetaID))
		{ // Moved from one DS to another, reset to list form
			mainForm.setFormSelected("listForm");

		} //Otherwise, maintain the active tab (i.e. 'EDIT')
		mainForm.setCubeMetaID(cubeMetaID);

		// Get the container id
		mainForm.setContainerACObjectID(params.getContainerACObjectID());
		mainForm.setContainerCP(params.getCreatePermissions());

		SecurityFilterForm template = 
				(SecurityFilterForm)EMFormUtil.getUtil().
				getFormFactory().getForm(
				"com.dorsavik.expensemap.web.SecurityFilterForm");

		DataSet ds = 
			Model3Util.getDataSetHome().findByCubeMetaID(cubeMetaID);

		// In edit mode the page holds one template item whose list offers the visible bookmarks of
		// this cube as filter sources.
		if ("editForm".equals(
				mainForm.getFormSelected())){

			if (mainForm.getIdSelected() != null){
				SecurityFilter filter = 
						Model3Util.getSecurityFilterHome().
						findByPrimaryKey(mainForm.getIdSelected());

				template.setId(mainForm.getIdSelected());

				template.setName(filter.getName());
				template.setFilter(getFilter(filter.getFilter()));

				// "None" is added only when editing an existing filter, and it goes first; since
				// nothing is preselected, index 0 becomes the default, so saving without a choice
				// only renames. A new filter defaults to the first bookmark instead.
				template.getItems().add(new DefaultListItem(
						"None",
						bundle.getValue("ui.label.None")));

			}
			List<EMBookmark> bks =
				BookmarkServiceFactory.getBookmarkService().findByCubeAndStatus(
					cubeMetaID,
					EMBookmarkStatus.STATUS_VISIBLE);

			FormUtil.addItems(template.getItems(), bks, "Id", "Name");
			if (template.getItems().findFirstSelected() == null && 
					template.getItems().size() > 0){
				template.getItems().get(0).setSelected(true);
			}

			mainForm.getFilterItems().add(template);
		}else{
			// List mode forgets any edited id, so the next create or edit starts fresh.
			mainForm.setIdSelected(null);
			for (SecurityFilter filter: ds.getSecurityFilters()){
				if (filter.getName().equals(EVERYTHING_FILTER_NAME)) {
					continue;
				}	
				// Only filters on which the session holds "View" are listed.
				if (ACManager.getManager().hasPermission(context.getAppSession(), 
						new String[]{"View"}, filter.getACObject())){

					SecurityFilterForm sfForm = (SecurityFilterForm)template.duplicate();

					FormUtil.getUtil().updateFormFromObject(sfForm, 
							filter, 
							FormUtil.getPropertiesWithTag(sfForm, "load"), context);
					sfForm.setFilter(getFilter(filter.getFilter()));

					// The viewer link is shown only when the data set status is "LOADED" and it is
					// enabled; otherwise the link is an empty string.
					if ("LOADED".equals(ds.getStatus()) &&
							ds.isEnabled()){
						sfForm.setLink(getDimensionalViewerLink(
								bundle, 
								filter));
					}else{
						sfForm.setLink("");
					}
					mainForm.getFilterItems().add(sfForm);
				}

			}
		}

	}

	/**
	 * Removes the selected security filters from the data set and marks
	 * the analytics of the super role users as stale.
	 */
	private void removeFromDataSetSecurityFilterCollection(
		ACUser currentUser,
		DataSet ds,
		com.dorsavik.web.FormCollection col)
		throws ObjectNotFoundException {
		SecurityFilterForm itemForm;
		SecurityFilter filter;
		AnalyticsFacade facade =
			AnalyticsServiceFactory.getAnalyticsService();
		// Only items whose selected flag is the string "true" are processed.
		for (int index = 0; index < col.size(); index++) {
			itemForm = (SecurityFilterForm) col.getAt(index);
			if ("true".equals(itemForm.getSelected())) {
				String id = itemForm.getId();
				filter =
					Model3Util
						.getSecurityFilterHome()
						.findByPrimaryKey(
						id);
				// check delete permission on the filter, as the create path checks it on the container
				if (!ACManager.getManager().hasPermission(currentUser, SecurityFilter.PERM_DELETE, filter.getACObject())) {
					// This exception stops the loop, so selected filters earlier in the collection
					// have already been removed while later ones stay.
					throw new EmSystemException("security.noaccess", "You are not authorized to use this feature",
						new SecurityException("You are not authorized to use this feature"));
				}

				// Only super-role users have their analytics marked stale; each of them is marked
				// once per super role that grants access, so a user in two such roles is marked
				// twice.
				for (ACPermissionACRoleRef permRole : filter
					.getACObject()
					.getRolesAllowed()) {
					if(!permRole.getRole().isSuperRole())
					{
						continue;
					}
					for (ACUser user :
						permRole.getRole().getUsers()) {
								facade.markAllAnalyticsStale(user);
					}
				}
				// The filter leaves the data set's collection here; no separate delete call is
				// made.
				ds.getSecurityFilters().remove(filter);
			}
		}
	}

	/**
	 * Returns security filter drill points displayable
	 * in the UI tables.
	 * 
	 * @param filter the filter to describe
	 * @return the filter members with their nodes
	 */
	private String getFilter(Filter filter) {
		// Renders one line per member as name(node): a member "A" on node "B" gives "A(B)\n". This
		// string is shown in the list and also compared in process to detect an unchanged source.
		List<FilterMember> members = filter.getFilterMembers();

		StringBuffer drillpoints = new StringBuffer();

		String filterName = filter.getName();

		// A name starting with "Invalid:" puts a bold blue "INVALID FILTER " marker before the
		// members.
		if (filterName.startsWith("Invalid:")) {
			drillpoints.append("<b>");
			drillpoints.append("<Font color=BLUE>");
			drillpoints.append("INVALID FILTER ");
			drillpoints.append("</Font>");
			drillpoints.append("</b>");
		}

		for (FilterMember mem : members) {
			//		member name
			drillpoints.append(mem.getMemberName());

			// node
			drillpoints.append("(");
			drillpoints.append(mem.getNode());
			drillpoints.append(")\n");
		}

		return drillpoints.toString();
	}

	private String getDimensionalViewerLink(
		EmResourceBundle bundle,
		SecurityFilter sf) {
		// Builds a relative link to the dimensional view of this filter by its id, labelled from
		// the resource bundle.
		return "<a href='"
			+ "/expensemap/getDimensionalView.do?"
			+ "viewSelected=dimension"
			+ "&sfId="
			+ sf.getId()
			+ "' >"
			+ bundle.getValue("ui.label.ViewSecurityFilter.View")
			+ "</a>";
	}
	
	/**
	 * @param col
	 * @return true, if Everything Filter is one of the selected filters.
	 * 
	 * @throws ObjectNotFoundException
	 */
	private boolean isEverythingFilterSelected(
			FormCollection col)
			throws ObjectNotFoundException {
		SecurityFilterForm itemForm;
		SecurityFilter filter;
	
		// Returns at the first selected item whose filter has the built-in name; each selected
		// item costs one lookup by id.
		for (int index = 0; index < col.size(); index++) {
			itemForm = (SecurityFilterForm) col.getAt(index);
			if ("true".equals(itemForm.getSelected())) {
				String id = itemForm.getId();
				filter = Model3Util.getSecurityFilterHome()
								.findByPrimaryKey(id);
				String filterName = filter.getName();
				if (filterName.equals(EVERYTHING_FILTER_NAME)) {
					return true;
				}
			}
		}
		return false;
	}

}
