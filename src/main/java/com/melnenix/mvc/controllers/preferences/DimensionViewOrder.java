package com.melnenix.mvc.controllers.preferences;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.bookmark.service.BookmarkService;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.EMWindowState;
import com.dorsavik.cubem.model.impl.EMWindowStateImpl;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.DimensionState;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.expensemap.view2.impl.DimensionStateImpl;
import com.dorsavik.expensemap.view2.impl.TableViewImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * This controller provide a underlying context which is used to manage the
 * dimension display order.
 * 
 * The GET handlers expose the visible and available dimensions, the POST
 * handlers apply the submitted ordering.
 */

@Controller
@RequestMapping("/manageDimensionDisplayOrder.shtm")
public class DimensionViewOrder {

	@Autowired
	private BookmarkService bookmarkService;

	@Autowired
	private UserPreferencesService preferencesService;

	/**
	 * Renders the basic environment used to manage dimension display order.
	 * 
	 * <p>
	 * Visible dimensions, up to the configured maximum, are shown; the first one
	 * is the main view dimension. All others are offered as available dimensions.
	 * </p>
	 */
	@RequestMapping(method = RequestMethod.GET, params = "cubeId")
	public String showDimensionDisplayOrderForm(ModelMap modelMap) {
		ACUser acUser = UserUtils.getLoggedinUser();
		DataSet ds = UserUtils.getCurrentZSession().getDataSet();
		if (!PermissionCacheImpl.getInstance().hasPermission(acUser, ds.getACObject(), false, new String[] { "ViewDimensionalExplorer" })) {
			return "";
		}
		CubeMeta cubeMeta = UserUtils.getCurrentZSession().getCubeMeta();
		List<EMDimensionPreferences> dimMetas = preferencesService.getVisibleDimensionPreferences(acUser, cubeMeta);
		int maxDimsToDisplay = ExpenseMapAppProperties.getMaxNoOfDimenstionInDimensionPageToView();
		List<EMDimensionPreferences> visible = new ArrayList<EMDimensionPreferences>();
		List<EMDimensionPreferences> hidden = new ArrayList<EMDimensionPreferences>();
		Map<String, String> txtprops = new HashMap<String, String>();
		for (EMDimensionPreferences dp : dimMetas) {
			txtprops.put(dp.getDimensionMeta().getId(), TableViewUtil.decode(dp.getDimensionMeta().getDisplayName()));
			// Visible dimensions past the limit go to hidden, keeping the service's order; with a
			// limit of 3 and five visible preferences, the first three are shown and the last two
			// are offered as available.
			if (dp.isVisible() && visible.size() < (maxDimsToDisplay)) {
				visible.add(dp);
			} else {
				hidden.add(dp);
			}
		}
		modelMap.addAttribute("txtprops", txtprops);

		modelMap.addAttribute("maxDimsToDisplay", maxDimsToDisplay);

		// visible.get(0) throws IndexOutOfBoundsException when no preference is both visible and
		// within maxDimsToDisplay, including a maximum of zero; the page needs at least one main
		// dimension.
		modelMap.addAttribute("mainViewDimension", visible.get(0));
		// Math.min keeps the start index within range for the subList call.
		modelMap.addAttribute("leftViewDimensions", visible.subList(Math.min(1, visible.size()), visible.size()));
		modelMap.addAttribute("availableDimensions", hidden);
		return "preferenceManagement/dimsDisplayOrder";
	}

	/**
	 * Accepts a delimmited list of dimension names and updates the 'live'
	 * ZSession.
	 */
	@RequestMapping(method = RequestMethod.POST, params = "!bkId")
	public final String savePreferences(@RequestParam("request") String prefs, ModelMap modelMap) {
		ZSession zs = UserUtils.getCurrentZSession();
		// Each entry must have the form name:flag; an entry without ':' makes dimensionName[1]
		// throw ArrayIndexOutOfBoundsException, and an unknown name leaves tv null.
		String[] prefsArray = prefs.split("\\|");
		for (int i = 0; i < prefsArray.length; i++) {
			String[] dimensionName = prefsArray[i].split(":");
			TableView tv = zs.getContextView().getTableView(dimensionName[0]);
			EMDimensionPreferences dp = tv.getDimensionPreferences();
			// The display order is the entry's position in the request, so "a:1|b:0" gives a order
			// 0 and b order 1 and hidden.
			dp.setDisplayOrder(i);
			dp.setVisible(!dimensionName[1].equals("0"));
			tv.setVisible(dp.isVisible());
			if (i == 0) {
				// force it to expand if its main dimension
				tv.setExpanded(true);
			}
		}
		// notify the context view that the table view visbility / order has been
		// changed and thus needs to be reloaded
		EmObservable obsrvb = ListenerRegistry.getInstance().getObservable("delete.view", true);
		// The observer is attached just before notify so the dimension view sees the delete.view
		// event carrying this user and cube.
		EmObserver dimensionViewObserver = ListenerRegistry.getInstance().getObserver("dimensionView");
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("userID", zs.getUser().getId());
		hm.put("cubeMetaID", zs.getCubeMeta().getId());
		obsrvb.addObserver(dimensionViewObserver);
		obsrvb.notify(hm);
		// Sorting comes after the order values are written, so the context view's table views
		// follow the new display order.
		CubeUtil.sortTableViews(zs);
		modelMap.addAttribute("Result", "Success");
		return "jsonView";
	}

	/**
	 * Renders the basic environment used to manage dimension display order when
	 * executed against a specific bookmarks context.
	 */
	@RequestMapping(method = RequestMethod.GET, params = "bkId")
	public String showDimensionDisplayOrderFormForBookmark(@RequestParam("bkId") String bkId, ModelMap modelMap) {
		ACUser acUser = UserUtils.getLoggedinUser();
		EMBookmark bk = bookmarkService.getBookmarkById(bkId);
		if (!PermissionCacheImpl.getInstance().hasPermission(acUser, bk.getACObject(), false, new String[] { "Edit" })) {
			return "";
		}
		ZSession zs = UserUtils.getCurrentZSession();
		List<EMDimensionPreferences> dimMetas = preferencesService.getVisibleDimensionPreferences(acUser, bk.getCubeMeta());
		int maxDimsToDisplay = ExpenseMapAppProperties.getMaxNoOfDimenstionInDimensionPageToView();
		List<EMDimensionPreferences> visible = new ArrayList<EMDimensionPreferences>();
		List<EMDimensionPreferences> hidden = new ArrayList<EMDimensionPreferences>();
		for (TableView tv : zs.getContextView().getTableViews()) {
			// The check is <=, so up to maxDimsToDisplay + 1 dimensions can land in visible,
			// unlike the < used for the session form; with a maximum of 5, six visible table views
			// are all kept.
			if (tv.isVisible() && visible.size() <= maxDimsToDisplay) {
				visible.add(tv.getDimensionPreferences());
			} else {
				hidden.add(tv.getDimensionPreferences());
			}
			// Removal relies on equals() between the table view's preferences and those from the
			// service; a dimension that does not match stays in dimMetas and so also shows up in
			// availableDimensions.
			dimMetas.remove(tv.getDimensionPreferences());
		}
		// dimensions without a table view are offered as available
		hidden.addAll(dimMetas);
		modelMap.addAttribute("maxDimsToDisplay", maxDimsToDisplay);
		// visible.get(0) throws when no table view is visible; at least one must be, so there is a
		// main view dimension.
		modelMap.addAttribute("mainViewDimension", visible.get(0));
		modelMap.addAttribute("leftViewDimensions", visible.subList(Math.min(1, visible.size()), visible.size()));
		if (bk.getEmChartState() != null) {
			modelMap.addAttribute("requiredDims", bk.getEmChartState().getDimensionMetas());
		}
		modelMap.addAttribute("availableDimensions", hidden);
		return "preferenceManagement/dimsDisplayOrder";
	}

	/**
	 * A pipe delimited list is passed into the method. The bookmark's window
	 * states, the tableViews and their dimensionStates are updated to reflect
	 * the new ordering and visibility.
	 * 
	 * The structure of prefs must be in the following format:
	 * dimensionName_1:visibleFlag
	 * |dimensionName_2:visibleFlag
	 * |dimensionName_3:visibleFlag...
	 * where a visibleFlag of "0" means hidden.
	 */
	@RequestMapping(method = RequestMethod.POST, params = "bkId")
	public final String saveBookmark(@RequestParam("request") String prefs, @RequestParam("bkId") String bkId, ModelMap modelMap) {
		ZSession zs = UserUtils.getCurrentZSession();
		EMBookmark bk = bookmarkService.getBookmarkById(bkId);
		// Unlike the session save, this path needs Edit permission on the bookmark and returns an
		// empty view name otherwise.
		if (!PermissionCacheImpl.getInstance().hasPermission(zs.getUser(), bk.getACObject(), false, new String[] { "Edit" })) {
			return "";
		}
		String[] prefsArray = prefs.split("\\|");
		List<TableView> tvList = new ArrayList<TableView>(prefsArray.length);
		for (int i = 0; i < prefsArray.length; i++) {
			String dimensionName = prefsArray[i].split(":")[0];
			// Any flag other than "0" counts as visible; an entry without ':' throws
			// ArrayIndexOutOfBoundsException.
			boolean visible = !prefsArray[i].split(":")[1].equals("0");
			//update window state
			EMWindowState ws = bk.getWindowStateByDimensionName(dimensionName);
			// A dimension with no window state in the bookmark gets a fresh one, scrolled to the
			// top, at level 0, and expanded only if it is visible.
			if (ws == null) {
				ws = new EMWindowStateImpl();
				EMDimensionPreferences dp = PreferenceUtil.getDimensionPreferences(zs.getUser(), zs.getCubeMeta().getDimensionByName(dimensionName));
				ws.setDimensionMeta(dp.getDimensionMeta());
				ws.setExpandToLevel(0);
				ws.setNumRowsVisible(dp.getViewHeight());
				ws.setEmBookmark(bk);
				ws.setRowOffset(0);
				ws.setRowOffsetType(0);
				ws.setExpanded(visible);
				bk.addWindowStates(ws);
			}
			ws.setVisible(visible);
			ws.setDisplayOrder(i);
			//update tableview
			TableView tv = zs.getContextView().getTableView(dimensionName);
			// A dimension not yet in the context view gets a new table view with an empty
			// collapsed set and a dimension state at member 0, so it can be rendered.
			if (tv == null) {
				tv = new TableViewImpl();
				tv.setCollapsedList(new HashSet<Integer>());
				EMDimensionPreferences dp = PreferenceUtil.getDimensionPreferences(zs.getUser(), zs.getCubeMeta().getDimensionByName(dimensionName));
				tv.setDimensionPreferences(dp);
				tv.setDimension(dp.getDimensionMeta());
				tv.setContextView(zs.getContextView());
				tv.setExpanded(visible);
				tv.setNumRowsVisible(tv.getDimensionPreferences().getEffectiveTopN());
				tv.setExpandToLevel(0);
				DimensionState ds = new DimensionStateImpl();
				ds.setName(dimensionName);
				ds.setMember(0);
				tv.setDimensionState(ds);
			}
			tv.setVisible(visible);
			tvList.add(tv);
		}
		// The list is replaced, not merged: table views left out of the request are dropped from
		// the context view, and the remaining ones follow the request order.
		zs.getContextView().getTableViews().clear();
		zs.getContextView().getTableViews().addAll(tvList);
		modelMap.addAttribute("Result", "Success");
		return "jsonView";
	}
}
