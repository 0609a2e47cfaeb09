package com.dorsavik.expensemap.view;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.ICubeService;
import com.melnenix.service.cube.dao.CubeMetadataDao;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.dbaccess.DBConnectionParameters;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.model3.SecurityFilter;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view2.ContextState;
import com.dorsavik.expensemap.view2.ContextView;
import com.dorsavik.expensemap.view2.DimensionState;
import com.dorsavik.expensemap.view2.InitialPreferenceValues;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.View2Util;
import com.dorsavik.expensemap.view2.ZSession;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * Builds and keeps up to date the view structure of a ZSession (context state, context view with
 * one table view per dimension, the initial preference values), makes MeasureInfo objects, and
 * reads the identity of published cubes from their databases.
 * <p>
 * The user's session filter (cube preferences) sets the dimension roots: per dimension, the
 * members it keeps (filter type 3) become the dimension preferences' root preference filter and the
 * table view's starting keeps; a single drilled member (type 2), or a single kept member, becomes
 * the root member the table view starts at.
 */
public class CubeUtil {

	private static final ClassLogger LOGGER = ClassLogger.getInstance(CubeUtil.class);

	/**
	 * Usage events name the data set they happened in; a changed cube meta id is carried over to
	 * them.
	 */
	private static final String UPDATE_USAGE_CUBE_META_ID_SQL =
		"UPDATE event_records_tbl SET dataset_id = ? WHERE dataset_id = ?";

	private CubeUtil() {
	}

	/*
	 * Measures
	 */

	public static MeasureInfo genMeasureInfo(MeasureMeta measure) {
		return new MeasureInfo(measure);
	}

	/**
	 * @param virtualCurrencySymbol the session's virtual currency symbol; null or blank keeps the
	 *            measure's own symbol
	 */
	public static MeasureInfo genMeasureInfo(MeasureMeta measure, String virtualCurrencySymbol) {
		MeasureInfo info = new MeasureInfo(measure);
		info.setVirtualCurrencySymbol(virtualCurrencySymbol);
		return info;
	}

	/*
	 * Building the view structure
	 */

	/**
	 * Builds the session's view structure for the data set from the user's preferences: one table
	 * view per dimension the user may view, in display order, each starting at its dimension root,
	 * the first one (the main view) expanded. Replaces any context state, context view and initial
	 * preference values the session had.
	 */
	public static void buildCubeStuff(ACUser user, DataSet ds, ZSession zs) {
		zs.setDataSetRetainState(ds);

		UserPreferencesService prefsService = getPreferencesService();
		EMCubePreferences cubePrefs = prefsService.getCubePreferences(user, ds.getCubeMeta());
		Filter sessionFilter = cubePrefs.getSessionFilter();

		ContextState cs = View2Util.getContextStateHome().create();
		ContextView cv = View2Util.getContextViewHome().create();
		cv.setZSession(zs);
		// Cleared so the next line creates a fresh set. Otherwise values recorded for an earlier
		// data set's dimensions would stay beside the new ones and act as stale baselines for the
		// checkAndUpdate methods.
		zs.setInitialPreferenceValues(null);
		InitialPreferenceValues ipv = getInitialPreferenceValues(zs);

		List<EMDimensionPreferences> dimPrefs = prefsService.getVisibleDimensionPreferences(user, ds.getCubeMeta());
		for (EMDimensionPreferences dp : dimPrefs) {
			// Must run before the dimension state and the root keeps below are set. It writes both
			// the root member and the root preference filter that those steps read from dp.
			applyRootPreferences(dp, sessionFilter);

			DimensionState dimState = View2Util.getDimensionStateHome().create();
			dimState.setName(dp.getDimensionMeta().getName());
			dimState.setMember(dp.getRootMember());
			cs.getDimensionStates().add(dimState);

			TableView tv = View2Util.getTableViewHome().create();
			tv.setContextView(cv);
			tv.setDimension(dp.getDimensionMeta());
			tv.setDimensionPreferences(dp);
			tv.setDimensionState(dimState);
			tv.setVisible(dp.isVisible());
			tv.setExpanded(!dp.isMinimized());
			tv.setNumRowsVisible(dp.getViewHeight());
			tv.setExpandToLevel(0);
			tv.resetRowOffsetOnTableView();
			if (dp.getRootPreferenceFilter() != null) {
				for (FilterMember root : dp.getRootPreferenceFilter().getFilterMembers()) {
					addleafmemberToConstraints(tv, dimState.getName(), root.getNode());
				}
			}
			cv.getTableViews().add(tv);
			// Recorded after applyRootPreferences, so the stored root is the one derived from the
			// session filter. Later preference changes are compared against these values.
			recordPreferenceValues(ipv, dimState.getName(), dp);
		}
		if (!cv.getTableViews().isEmpty()) {
			cv.getMainDimensionView().setExpanded(true);
		}

		// The new state and view are attached only once complete, so a failure in the loop leaves
		// the session's earlier ones in place. Its initial preference values, though, were already
		// replaced.
		zs.setContextState(cs);
		zs.setContextView(cv);
		LOGGER.debug("buildCubeStuff", "Built " + cv.getTableViews().size() + " table views for user " + user.getName()
				+ " and data set " + ds.getName());
	}

	/**
	 * Builds the session's view structure for the security filter's data set, seen through the
	 * security filter: its members become the context state and are applied as the session's
	 * override security filters.
	 */
	public static void buildCubeStuff(ZSession zs, SecurityFilter sf) {
		DataSet ds = sf.getDataSet();
		buildCubeStuff(zs.getUser(), ds, zs);
		// Replaces the context state built from the preferences. The table views still hold the
		// dimension states created for them in the call above.
		zs.setContextState(BookMarkUtil.contextStateFromFilter(sf));

		ICubeService cubeService = CubeServiceProvider.getCubeService();
		Cube cube = cubeService.getCube(ds.getCubeMeta().getId());
		Map<String, List<DimensionNode>> overrideMap = new HashMap<String, List<DimensionNode>>();
		for (FilterMember fm : sf.getFilterMembers()) {
			// Members with node 0 add no override node. A dimension whose members are all 0 gets
			// no entry in the map.
			if (fm.getNode() == 0) {
				continue;
			}
			// keyed by table token, as FilterService keys the user's own security filters
			String key = fm.getDimensionMeta().getTableToken();
			List<DimensionNode> nodes = overrideMap.get(key);
			if (nodes == null) {
				nodes = new ArrayList<DimensionNode>();
				overrideMap.put(key, nodes);
			}
			// Several members of one dimension share one list, in the order the security filter
			// gives them.
			nodes.add(cubeService.getNode(cube, cube.getDimension(fm.getDimensionMeta().getName()), fm.getNode()));
		}
		// The override flag is set even when every member was skipped and the map is empty.
		zs.setOverrideSecurityFilters(true);
		zs.setOverrideSecurityFilterMap(overrideMap);
		// views filtered this way must not come from or go to the default view cache
		zs.setUseViewCache(false);
		for (TableView tv : zs.getContextView().getTableViews()) {
			tv.setUseViewCache(false);
		}
	}

	/**
	 * Links a session built from a bookmark (or otherwise restored) to its run-time parts: the
	 * context view to the session and each table view to the context view, so that the table views
	 * find the user's dimension preferences, and sets whether the session and its table views use
	 * the default dimension view cache. Records the initial preference values if the session has
	 * none.
	 */
	public static void updateRuntimeStuff(ZSession zs, boolean useViewCache) {
		ContextView cv = zs.getContextView();
		if (cv != null) {
			cv.setZSession(zs);
			for (TableView tv : cv.getTableViews()) {
				tv.setContextView(cv);
				tv.setUseViewCache(useViewCache);
			}
		}
		zs.setUseViewCache(useViewCache);
		// Only a session without recorded values is recorded, so values recorded earlier stay the
		// baseline for the checkAndUpdate methods. Without a context view nothing is recorded.
		if (zs.getInitialPreferenceValues() == null && cv != null) {
			recordPreferenceValues(zs);
		}
	}

	/**
	 * Adds the member to the dimension's kept members, unless it is kept already.
	 */
	public static void addleafmemberToConstraints(ZSession zs, String dimensionName, int member) {
		// The session needs a context view holding a table view for this dimension name.
		addleafmemberToConstraints(zs.getContextView().getTableView(dimensionName), dimensionName, member);
	}

	private static void addleafmemberToConstraints(TableView tv, String dimensionName, int member) {
		// Checked by dimension name and member, so a member given twice, or added again later, is
		// kept once.
		if (!TableViewUtil.hasDimensionState(tv.getMultipleKeeps(), dimensionName, member)) {
			DimensionState ds = View2Util.getDimensionStateHome().create();
			ds.setName(dimensionName);
			ds.setMember(member);
			tv.getMultipleKeeps().add(ds);
		}
	}

	/**
	 * @return true when the dimension state stands at the top of its dimension (the root node)
	 */
	public static boolean isTop(DimensionState ds) {
		return PreferenceUtil.isPreferenceRootedAtTop(ds.getMember());
	}

	/*
	 * Keeping the view structure in line with changed preferences. The initial preference values
	 * hold, per dimension name, the preference values the table views were last set from.
	 */

	/**
	 * @return true when a dimension's display order differs from the one the table views were
	 *         last ordered by
	 */
	public static boolean isListOrderModified(ZSession zs) {
		InitialPreferenceValues ipv = zs.getInitialPreferenceValues();
		if (ipv == null || ipv.getListOrderStates() == null || zs.getContextView() == null) {
			return false;
		}
		for (TableView tv : zs.getContextView().getTableViews()) {
			Integer order = ipv.getListOrderStates().get(tv.getDimensionState().getName());
			// A dimension with no recorded order never counts as modified.
			if (order != null && order.intValue() != tv.getDimensionPreferences().getDisplayOrder()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Orders the table views by their dimensions' display order; the first is the main view.
	 */
	public static void sortTableViews(ZSession zs) {
		// Sorts the context view's own list in place. isListOrderModified stays true until
		// resetListOrder records the new orders.
		Collections.sort(zs.getContextView().getTableViews(), new TableViewComparator());
	}

	/**
	 * Records the current display orders as the ones the table views are ordered by.
	 */
	public static void resetListOrder(ZSession zs) {
		// Unlike the checkAndUpdate methods, this has no guard, so the session must have a context
		// view.
		InitialPreferenceValues ipv = getInitialPreferenceValues(zs);
		for (TableView tv : zs.getContextView().getTableViews()) {
			ipv.getListOrderStates().put(tv.getDimensionState().getName(),
					Integer.valueOf(tv.getDimensionPreferences().getDisplayOrder()));
		}
	}

	/**
	 * Expands or collapses the table views whose dimension's minimized preference changed.
	 */
	public static void checkAndUpdateDimMins(ZSession zs) {
		if (zs.getContextView() == null) {
			return;
		}
		Hashtable<String, Boolean> mins = getInitialPreferenceValues(zs).getDimensionMins();
		for (TableView tv : zs.getContextView().getTableViews()) {
			String name = tv.getDimensionState().getName();
			boolean minimized = tv.getDimensionPreferences().isMinimized();
			Boolean recorded = mins.get(name);
			// Only a change against the recorded value moves the view. When nothing was recorded,
			// the value is just recorded, so the user's own expanded or collapsed state is left
			// alone.
			if (recorded != null && recorded.booleanValue() != minimized) {
				tv.setExpanded(!minimized);
			}
			// The current value becomes the next baseline, so each change is applied once. For
			// example, minimized going from false to true collapses the view on one call and not
			// again on the next.
			mins.put(name, Boolean.valueOf(minimized));
		}
	}

	/**
	 * Gives the table views whose dimension's view height preference changed the new number of
	 * visible rows.
	 */
	public static void checkAndUpdateDimHeights(ZSession zs) {
		if (zs.getContextView() == null) {
			return;
		}
		Hashtable<String, Integer> heights = getInitialPreferenceValues(zs).getDimensionHeights();
		for (TableView tv : zs.getContextView().getTableViews()) {
			String name = tv.getDimensionState().getName();
			int height = tv.getDimensionPreferences().getViewHeight();
			Integer recorded = heights.get(name);
			// As with minimized, only a change against the recorded height applies. For example,
			// recorded 10 and preference 15 set 15 visible rows and restart the row offset; equal
			// values leave the view alone.
			if (recorded != null && recorded.intValue() != height) {
				tv.setNumRowsVisible(height);
				tv.resetRowOffsetOnTableView();
			}
			heights.put(name, Integer.valueOf(height));
		}
	}

	/**
	 * Collapses the table views whose dimension's expand levels preference changed, so that they
	 * open again to the new level.
	 */
	public static void checkAndUpdateExpandLevels(ZSession zs) {
		if (zs.getContextView() == null) {
			return;
		}
		Hashtable<String, Integer> levels = getInitialPreferenceValues(zs).getDimExpandLevels();
		for (TableView tv : zs.getContextView().getTableViews()) {
			String name = tv.getDimensionState().getName();
			int expandLevels = tv.getDimensionPreferences().getExpandLevels();
			Integer recorded = levels.get(name);
			// The view is collapsed, not opened to the new level here. It opens to that level the
			// next time it is expanded.
			if (recorded != null && recorded.intValue() != expandLevels) {
				tv.collapseAll();
			}
			levels.put(name, Integer.valueOf(expandLevels));
		}
	}

	/**
	 * Shows or hides each table view as its dimension's visible preference says.
	 */
	public static void updateZSessionForDimVisibleTag(ZSession zs) {
		if (zs == null || zs.getContextView() == null) {
			return;
		}
		for (TableView tv : zs.getContextView().getTableViews()) {
			tv.setVisible(tv.getDimensionPreferences().isVisible());
		}
	}

	/**
	 * The session's initial preference values, with every table in place.
	 */
	private static InitialPreferenceValues getInitialPreferenceValues(ZSession zs) {
		InitialPreferenceValues ipv = zs.getInitialPreferenceValues();
		// Each table is filled in on its own, so values restored with only some tables keep them
		// and get the missing ones empty.
		if (ipv == null) {
			ipv = View2Util.getInitialPreferenceValuesHome().create();
			zs.setInitialPreferenceValues(ipv);
		}
		if (ipv.getDimensionRoots() == null) {
			ipv.setDimensionRoots(new Hashtable<String, Integer>());
		}
		if (ipv.getListOrderStates() == null) {
			ipv.setListOrderStates(new Hashtable<String, Integer>());
		}
		if (ipv.getDimensionMins() == null) {
			ipv.setDimensionMins(new Hashtable<String, Boolean>());
		}
		if (ipv.getDimensionHeights() == null) {
			ipv.setDimensionHeights(new Hashtable<String, Integer>());
		}
		if (ipv.getDimExpandLevels() == null) {
			ipv.setDimExpandLevels(new Hashtable<String, Integer>());
		}
		return ipv;
	}

	/**
	 * Records the preference values of every table view's dimension.
	 */
	private static void recordPreferenceValues(ZSession zs) {
		InitialPreferenceValues ipv = getInitialPreferenceValues(zs);
		for (TableView tv : zs.getContextView().getTableViews()) {
			recordPreferenceValues(ipv, tv.getDimensionState().getName(), tv.getDimensionPreferences());
		}
	}

	private static void recordPreferenceValues(InitialPreferenceValues ipv, String name, EMDimensionPreferences dp) {
		ipv.getDimensionRoots().put(name, Integer.valueOf(dp.getRootMember()));
		ipv.getListOrderStates().put(name, Integer.valueOf(dp.getDisplayOrder()));
		ipv.getDimensionMins().put(name, Boolean.valueOf(dp.isMinimized()));
		ipv.getDimensionHeights().put(name, Integer.valueOf(dp.getViewHeight()));
		ipv.getDimExpandLevels().put(name, Integer.valueOf(dp.getExpandLevels()));
	}

	/**
	 * Sets the dimension's root member and root preference filter from the session filter's
	 * members of that dimension; without a session filter the dimension is rooted at the top.
	 */
	private static void applyRootPreferences(EMDimensionPreferences dp, Filter sessionFilter) {
		String dimId = dp.getDimensionMeta().getId();
		List<FilterMember> keeps = new ArrayList<FilterMember>();
		FilterMember drilled = null;
		if (sessionFilter != null) {
			for (FilterMember fm : sessionFilter.getFilterMembers()) {
				// Members of other dimensions are told apart by dimension meta id, not by name.
				if (!dimId.equals(fm.getDimensionMeta().getId())) {
					continue;
				}
				// Every kept member is gathered. Of several drilled members, the last one in the
				// filter wins.
				if (fm.getFilterType() == FilterMember.TYPE_MULTIKEEP) {
					keeps.add(fm);
				} else if (fm.getFilterType() == FilterMember.TYPE_DIMENSIONSTATE) {
					drilled = fm;
				}
			}
		}

		// Kept members win over a drilled member. Keeps {A} root the dimension at A. Keeps {A, B}
		// root it at the top, with both as the root filter. No keeps and drilled D root it at D
		// with no root filter. Neither roots it at the top.
		if (!keeps.isEmpty()) {
			dp.setRootPreferenceFilter(new RootPreferenceFilter(sessionFilter, keeps));
			dp.setRootMember(keeps.size() == 1 ? keeps.get(0).getNode() : PreferenceUtil.ROOT_NODE_ID);
		} else {
			// Clears a root filter that an earlier build left on the same preferences object.
			dp.setRootPreferenceFilter(null);
			dp.setRootMember(drilled != null ? drilled.getNode() : PreferenceUtil.ROOT_NODE_ID);
		}
	}

	/**
	 * The members of one dimension taken from the session filter; it lives with the dimension
	 * preferences only and is never stored.
	 */
	private static class RootPreferenceFilter implements Filter {

		private static final long serialVersionUID = -2206164826826430170L;

		private String id;

		private String name;

		private List<FilterMember> filterMembers;

		RootPreferenceFilter(Filter sessionFilter, List<FilterMember> filterMembers) {
			this.id = sessionFilter.getId();
			this.name = sessionFilter.getName();
			// The list is held as given, not copied, so addFilterMember adds to the caller's list.
			this.filterMembers = filterMembers;
		}

		public String getId() {
			return this.id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<FilterMember> getFilterMembers() {
			return this.filterMembers;
		}

		public void addFilterMember(FilterMember filterMember) {
			this.filterMembers.add(filterMember);
		}
	}

	private static UserPreferencesService getPreferencesService() {
		return ApplicationContextLocator.getBean("userPreferencesManager",
				UserPreferencesService.class);
	}

	/*
	 * Published cubes
	 */

	/**
	 * Reads the cube id (its input set, the CUBE.INPUTSET attribute) from a published cube's
	 * database.
	 *
	 * @param dataSet a data set's JDBC URL (user:password@jdbc:...), or a data set id whose
	 *            database is read
	 * @return the cube id, or null when the database holds none
	 */
	public static String getCubeInputSet(String dataSet) {
		SingleConnectionDataSource dataSource = openCubeDatabase(dataSet);
		try {
			return getCubeMetadataDao(dataSource).getCubeId();
		} finally {
			// Destroyed in finally so the single connection is closed even when reading the
			// attribute fails.
			dataSource.destroy();
		}
	}

	/**
	 * @param jdbcUrl a data set's JDBC URL (user:password@jdbc:...), or a data set id
	 * @return true when the cube in that database was built by the SDM (its SDM.BUILD attribute),
	 *         in which case its cube id may differ from the one the data set knows
	 */
	public static boolean isSDMProcessedCube(String jdbcUrl) {
		SingleConnectionDataSource dataSource = openCubeDatabase(jdbcUrl);
		try {
			return getCubeMetadataDao(dataSource).isSEMProcessedCube();
		} finally {
			dataSource.destroy();
		}
	}

	/**
	 * Lists the cube databases of the data sets whose cubes were built by the SDM and carry a cube
	 * id.
	 *
	 * @return database name to data set id, sorted by database name
	 */
	public static Map<String, String> getSEMCompatibleCubeDbNames() {
		Map<String, String> dbNames = new TreeMap<String, String>();
		// Data sets are opened one at a time, and each connection is destroyed before the next one
		// is opened.
		for (DataSet ds : Model3Util.getDataSetHome().findAll()) {
			if (StringUtils.isBlank(ds.getJdbcURL())) {
				continue;
			}
			DBConnectionParameters dbParams = new DBConnectionParameters(ds.getJdbcURL());
			SingleConnectionDataSource dataSource = null;
			try {
				dataSource = new SingleConnectionDataSource(dbParams.getJdbcUrl(), dbParams.getUserName(),
						dbParams.getPassword(), true);
				CubeMetadataDao dao = getCubeMetadataDao(dataSource);
				if (dao.isSEMProcessedCube() && StringUtils.isNotBlank(dao.getCubeId())) {
					// Keyed by schema: when two data sets share one cube database, the one found
					// later replaces the earlier id.
					dbNames.put(dbParams.getSchema(), ds.getId());
				}
			} catch (RuntimeException e) {
				// a database that can't be read, or has no cube attributes, is not compatible
				LOGGER.debug("getSEMCompatibleCubeDbNames", "Skipping cube database of data set " + ds.getName() + ": "
						+ e.getMessage());
			} finally {
				if (dataSource != null) {
					dataSource.destroy();
				}
			}
		}
		return dbNames;
	}

	/**
	 * Replaces a cube meta id by another in the usage database.
	 *
	 * @return the number of usage rows changed
	 */
	public static int updateCubeMetaIdToUsageDb(String oldCubeMetaId, String newCubeMetaId) {
		// Parameters follow the statement's placeholders: the new id for SET first, the old id for
		// WHERE second. An old id that no row carries changes 0 rows.
		List<Object> params = new ArrayList<Object>(2);
		params.add(newCubeMetaId);
		params.add(oldCubeMetaId);
		try {
			List<?> result = DataAccessServiceFactory.getNamedService(ExpenseMapAppProperties.getUsageJndiName())
					.execute(UPDATE_USAGE_CUBE_META_ID_SQL, params);
			int rows = ((Number) result.get(0)).intValue();
			LOGGER.info("updateCubeMetaIdToUsageDb " + rows + " rows updated in usage database from " + oldCubeMetaId
					+ " to " + newCubeMetaId);
			return rows;
		} catch (SQLException e) {
			throw new EmSystemException("errkey.unknown.10001", "Failed to update cube meta id " + oldCubeMetaId
					+ " in the usage database", e);
		}
	}

	/**
	 * Opens one connection to the cube database of a data set JDBC URL or of a data set id.
	 */
	private static SingleConnectionDataSource openCubeDatabase(String dataSet) {
		String jdbcUrl = dataSet;
		// Any value without "jdbc:" is looked up as a data set id, and an unknown id ends in
		// EmSystemException. A null value fails here.
		if (dataSet.indexOf("jdbc:") < 0) {
			try {
				// The stored URL carries the user name and password as well, which
				// DBConnectionParameters splits out below.
				jdbcUrl = Model3Util.getDataSetHome().findByPrimaryKey(dataSet).getJdbcURL();
			} catch (ObjectNotFoundException e) {
				throw new EmSystemException("errkey.unknown.10001", "No data set with id " + dataSet, e);
			}
		}
		DBConnectionParameters dbParams = new DBConnectionParameters(jdbcUrl);
		// suppressClose: the DAO's close calls leave the single connection open until destroy
		return new SingleConnectionDataSource(dbParams.getJdbcUrl(), dbParams.getUserName(), dbParams.getPassword(),
				true);
	}

	private static CubeMetadataDao getCubeMetadataDao(SingleConnectionDataSource dataSource) {
		CubeMetadataDao dao = new CubeMetadataDao();
		dao.setDataSource(dataSource);
		return dao;
	}
}
