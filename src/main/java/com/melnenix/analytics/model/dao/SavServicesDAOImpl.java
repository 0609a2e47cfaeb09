/*
 * Serves metadata, user preferences and filters for one cube, keyed by the id given to the
 * constructor. Each public method looks up the cube metadata, data set or loaded cube by that id
 * on every call. Items are checked against the user's "View" right where the method asks for it,
 * then copied into value objects. Security, session and context filters go through the same steps:
 * members are grouped into one filter per dimension name, each chosen node is recorded, and each
 * node is expanded into leaf node ids using the loaded cube. Lookups that fail are wrapped as
 * DataAccessException.
 */
package com.melnenix.analytics.model.dao;

import com.melnenix.analytics.common.exceptions.DataAccessException;
import com.melnenix.analytics.common.valueobjects.AttributeVO;
import com.melnenix.analytics.common.valueobjects.ColumnVO;
import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.common.valueobjects.MeasureVO;
import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.DimensionNodeLeafDetail;
import com.melnenix.service.cube.logic.FilterService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.analytic.ColumnType;
import com.dorsavik.expensemap.analytic.DimensionFilterType;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.model3.SecurityFilter;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implementation for SAV Services Data Access Object !!
 */
public class SavServicesDAOImpl implements SavServicesDAO {

	private static final ClassLogger LOGGER = ClassLogger.getInstance(SavServicesDAOImpl.class);

	/**
	 * Key for every metadata, data set and cube lookup. It is set only by the constructor, so one
	 * instance always serves one cube.
	 */
	private String cubeId = null;

	public SavServicesDAOImpl(final String cubeId) {
		this.cubeId = cubeId;
	}

	/**
	 * Looks up the cube metadata by primary key. A not-found lookup is logged and rethrown as
	 * DataAccessException, so callers never handle ObjectNotFoundException themselves.
	 */
	private CubeMeta getCubeMeta() throws DataAccessException {
		CubeMeta cubeMeta = null;
		try {
			cubeMeta = ModelUtil.getCubeMetaHome().findByPrimaryKey(cubeId);
		} catch (ObjectNotFoundException e) {
			LOGGER.error("getCubeMeta", "ObjectNotFoundException while looking up CubeMeta : " + cubeId, e);
			throw new DataAccessException(e);
		}
		return cubeMeta;
	}

	/**
	 * Finds the data set by the same cube id. The security filters are read from this data set.
	 */
	private DataSet getDataSet() throws DataAccessException {
		DataSet ds = null;
		try {
			ds = Model3Util.getDataSetHome().findByCubeMetaID(cubeId);
		} catch (ObjectNotFoundException e) {
			LOGGER.error("getDataSet", "ObjectNotFoundException while looking up DataSetEB : " + cubeId, e);
			throw new DataAccessException(e);
		}
		return ds;
	}

	/**
	 * Gets the in-memory cube from the cube service. A null result means the cube is not loaded,
	 * and it is turned into an exception. Callers can therefore expand filter nodes without a null
	 * check.
	 */
	private Cube getCube() throws DataAccessException {
		Cube cube = CubeServiceProvider.getCubeService().getCube(cubeId);
		if (null == cube) {
			throw new DataAccessException(new Exception("Cube " + cubeId + " is not loaded."));
		}
		return cube;
	}

	/**
	 * Maps a column type code to a coarse type. Decimal, number and int become NUMERIC, and date
	 * and datetime become DATE. String and any unknown code fall back to STRING. For example,
	 * TYPE_DATETIME gives DATE and an unlisted code gives STRING.
	 */
	private ColumnType getTypeFromCode(int typeCode) {
		ColumnType type = ColumnType.STRING;
		switch (typeCode) {
			case ColumnMeta.TYPE_DECIMAL:
			case ColumnMeta.TYPE_NUMBER:
			case ColumnMeta.TYPE_INT:
				type = ColumnType.NUMERIC;
				break;
			case ColumnMeta.TYPE_DATE:
			case ColumnMeta.TYPE_DATETIME:
				type = ColumnType.DATE;
				break;
			case ColumnMeta.TYPE_STRING:
				type = ColumnType.STRING;
				break;
			default:
				type = ColumnType.STRING;
		}
		return type;
	}

	/**
	 * @see com.melnenix.analytics.model.dao.SavServicesDAO#getDimensions(java.lang.String)
	 */
	public DimensionVO[] getDimensions(final String user) throws DataAccessException {

		CubeMeta cubeMeta = this.getCubeMeta();
		List<DimensionVO> dimensions = new ArrayList<DimensionVO>();

		ACUser acUser = com.dorsavik.acl.model.ModelUtil.getACManagerSession().getUserByName(user);
		// The dimension list comes from a helper that is given the user and the "View" right. Each
		// returned dimension is converted in the order the helper yields it.
		Collection<DimensionMeta> dimMetas = CubemUtil.getDimensionMetas(cubeMeta, acUser, "View");
		for (DimensionMeta dimMeta : dimMetas) {
			dimensions.add(this.extractDimensionDetails(dimMeta, acUser));
		}

		DimensionVO[] result = new DimensionVO[dimensions.size()];
		dimensions.toArray(result);

		LOGGER.info("Returned " + result.length + " dimensions!");
		return result;

	}

	/**
	 * Builds one dimension value object. Measures and extra columns are kept only when the user
	 * holds "View" on their access object. List order follows the metadata's iteration order.
	 */
	private DimensionVO extractDimensionDetails(DimensionMeta dimMeta, ACUser acUser) {

		DimensionVO dim = new DimensionVO();
		dim.setName(dimMeta.getName());
		dim.setDisplayName(dimMeta.getDisplayName());
		dim.setLevels(dimMeta.getLevels());

		List<MeasureVO> measures = new ArrayList<MeasureVO>();
		for (MeasureMeta measureMeta : dimMeta.getMeasureMetas()) {
			if (ACManager.getManager().hasPermission(acUser, "View", measureMeta.getACObject())) {
				// A measure that is not a cube measure is dropped even when the user may view it.
				if (measureMeta.isCubeMeasure()) {
					MeasureVO measure = this.populateMeasure(measureMeta);
					measures.add(measure);
				}
			}
		}
		dim.setMeasures(measures);

		List<AttributeVO> attributes = new ArrayList<AttributeVO>();
		for (ColumnMeta col : dimMeta.getAdditionalColumns()) {
			if (ACManager.getManager().hasPermission(acUser, "View", col.getACObject())) {
				AttributeVO attibute = new AttributeVO();
				attibute.setName(col.getName());
				attibute.setDisplayName(col.getDisplayName());
				attibute.setType(this.getTypeFromCode(col.getType()));
				attributes.add(attibute);
			}
		}
		dim.setAttributes(attributes);
		dim.setTimeDimension(dimMeta.isTimeDimension());
		return dim;
	}

	/**
	 * @see com.melnenix.analytics.model.dao.SavServicesDAO#getTransactionAttributes(
	 *      java.lang.String)
	 */
	public AttributeVO[] getTransactionAttributes(final String user) throws DataAccessException {
		// Gathers the extra columns of every fact table into one flat array. Columns with the same
		// name in two facts both appear, because nothing merges them.
		ACUser acUser = com.dorsavik.acl.model.ModelUtil.getACManagerSession().getUserByName(user);
		CubeMeta cubeMeta = this.getCubeMeta();
		List<AttributeVO> attributes = new ArrayList<AttributeVO>();
		for (FactMeta fact : cubeMeta.getFactMetas()) {
			for (ColumnMeta col : fact.getAdditionalColumns()) {
				if (ACManager.getManager().hasPermission(acUser, "View", col.getACObject())) {
					AttributeVO attribute = new AttributeVO();
					attribute.setName(col.getName());
					attribute.setDisplayName(col.getDisplayName());
					attribute.setType(this.getTypeFromCode(col.getType()));
					attributes.add(attribute);
				}
			}
		}
		AttributeVO[] result = new AttributeVO[attributes.size()];
		attributes.toArray(result);

		return result;
	}

	/**
	 * @see com.melnenix.analytics.model.dao.SavServicesDAO#getMeasures()
	 */
	public MeasureVO[] getMeasures() throws DataAccessException {
		// Unlike getDimensions, this checks no permission and keeps every measure, cube measure or
		// not.
		CubeMeta cubeMeta = this.getCubeMeta();
		List<MeasureVO> measures = new ArrayList<MeasureVO>();
		for (MeasureMeta measureMeta : cubeMeta.getMeasureMetas()) {
			measures.add(this.populateMeasure(measureMeta));
		}

		return measures.toArray(new MeasureVO[measures.size()]);
	}

	/**
	 * @see com.melnenix.analytics.model.dao.SavServicesDAO#getMeasuresList()
	 */
	public List<MeasureVO> getMeasuresList() throws DataAccessException {
		// Same contents and order as getMeasures, but returned as a list sized up front to the
		// number of measure metas.
		CubeMeta cubeMeta = this.getCubeMeta();
		List<MeasureMeta> measureMetas = cubeMeta.getMeasureMetas();
		List<MeasureVO> measures = new ArrayList<MeasureVO>(measureMetas.size());
		for (MeasureMeta measureMeta : measureMetas) {
			measures.add(this.populateMeasure(measureMeta));
		}
		return measures;
	}

	/**
	 * @see com.melnenix.analytics.model.dao.SavServicesDAO#getBaseMeasuresList()
	 */
	public List<MeasureVO> getBaseMeasuresList() throws DataAccessException {
		// Keeps only cube measures, with no permission check, so the result is a subset of
		// getMeasuresList.
		CubeMeta cubeMeta = this.getCubeMeta();
		List<MeasureMeta> measureMetas = cubeMeta.getMeasureMetas();
		List<MeasureVO> measures = new ArrayList<MeasureVO>();
		for (MeasureMeta measureMeta : measureMetas) {
			if (measureMeta.isCubeMeasure()) {
				measures.add(this.populateMeasure(measureMeta));
			}
		}
		return measures;
	}

	/**
	 * Copies one measure's metadata into a value object. The type string "SPEND" gives AMOUNT and
	 * "COUNT" gives COUNT. Any other value, null included, gives NUMERIC, because equals is called
	 * on the literal.
	 */
	private MeasureVO populateMeasure(MeasureMeta measureMeta) {
		MeasureVO measure = new MeasureVO();
		measure.setFieldName(measureMeta.getFieldName());
		measure.setName(measureMeta.getName());
		measure.setDisplayName(measureMeta.getDisplayName());
		if ("SPEND".equals(measureMeta.getType())) {
			measure.setType(ColumnType.AMOUNT);
		} else if ("COUNT".equals(measureMeta.getType())) {
			measure.setType(ColumnType.COUNT);
		} else {
			measure.setType(ColumnType.NUMERIC);
		}
		measure.setCurrencySymbol(measureMeta.getCurrencySymbol());
		measure.setSignificantDigits(measureMeta.getSignificantDigits());
		measure.setFormula(measureMeta.getFormula());
		measure.setCalInCalMeasure(measureMeta.isCalInCalMeasure());
		measure.setRollupType(measureMeta.getRollupType());
		measure.setPercentageOfMeasure(measureMeta.getPercentageOfMeasure());
		return measure;
	}

	/**
	 * A filter with at least one member restricts data. An empty filter restricts nothing.
	 */
	private boolean isRestrictedFilter(Filter filter) {
		return (filter.getFilterMembers().size() > 0);
	}

	/**
	 * A user counts as unrestricted as soon as one viewable security filter is empty. Otherwise
	 * the result is true, even when the user has no viewable filters at all. For example, filters
	 * with 3 members and 0 members give false, and filters with 2 and 5 members give true.
	 */
	private boolean isRestrictedUser(final ACUser user) throws DataAccessException {

		List<Filter> securityFilters = this.getSecurityFilters(user);
		for (Filter filter : securityFilters) {
			if (!this.isRestrictedFilter(filter)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Keeps the data set's security filters whose access object the user may "View", in the data
	 * set's order.
	 */
	private List<Filter> getSecurityFilters(final ACUser user) throws DataAccessException {
		DataSet ds = this.getDataSet();
		List<Filter> userFilters = new ArrayList<Filter>();
		for (SecurityFilter filter : ds.getSecurityFilters()) {
			if (ACManager.getManager().hasPermission(user, "View", filter.getACObject())) {
				userFilters.add(filter.getFilter());
			}
		}
		return userFilters;
	}

	/**
	 * Gets or creates the filter for a dimension, typed SECURITY_FILTER. Members of the same
	 * dimension from several security filters are merged into a single entry.
	 */
	private DimensionFilter locateDimSecurityFilterInMap(Map<String, DimensionFilter> dimMap, final String dimName) {

		DimensionFilter dimFilter = dimMap.get(dimName);
		if (null == dimFilter) {
			dimFilter = new DimensionFilter();
			dimFilter.setType(DimensionFilterType.SECURITY_FILTER);
			dimFilter.setDimension(dimName);
			dimMap.put(dimName, dimFilter);
		}
		return dimFilter;
	}

	/**
	 * @see com.melnenix.analytics.model.dao.SavServicesDAO#getSecurityFilters(java.lang.String)
	 */
	public List<DimensionFilter> getSecurityFilters(final String user) throws DataAccessException {

		ACUser acUser = com.dorsavik.acl.model.ModelUtil.getACManagerSession().getUserByName(user);

		List<DimensionFilter> result = new ArrayList<DimensionFilter>();
		// An unrestricted user gets an empty list. A restricted user whose filter list is empty
		// also ends with an empty list, because the loop below never runs.
		if (!this.isRestrictedUser(acUser)) {
			return result;
		}

		Map<String, DimensionFilter> dimMap = new HashMap<String, DimensionFilter>();
		// Reads the security filters again, so the data set lookup runs twice per call.
		List<Filter> securityFilters = this.getSecurityFilters(acUser);

		for (Filter filter : securityFilters) {

			Collection<FilterMember> filterMembers = filter.getFilterMembers();
			for (FilterMember fm : filterMembers) {

				DimensionFilter dimFilter = this.locateDimSecurityFilterInMap(dimMap, fm.getDimensionMeta().getName());
				int dimNodeId = fm.getNode();
				// The chosen node is recorded as the filter's selected node, separately from the
				// leaf ids added below.
				dimFilter.addFilterNodeId(dimNodeId);

				// The cube is fetched once per member, and this throws if the cube is not loaded.
				Cube cube = this.getCube();
				Dimension d = cube.getDimension(fm.getDimensionMeta().getName());
				DimensionNode dNode = CubeServiceProvider.getCubeService().getNode(cube, d, dimNodeId);
				// A node whose level equals the dimension's level count is already a leaf and is
				// added as is. Higher nodes are replaced by their leaf ids. For example, in a
				// 3-level dimension a level-2 node adds every level-3 leaf beneath it.
				if (dNode.getLevel() == d.getLevels()) { // Last Level.
					dimFilter.addNodeId(dimNodeId);
				} else {
					DimensionNodeLeafDetail l = CubeServiceProvider.getCubeService().getLeafNodesForDimensionalViewer(cube, d, dNode);
					for (int j : l.getLeafNodeIds()) {
						dimFilter.addNodeId(j);
					}
				}
			}
		}
		// The order of the result follows HashMap iteration, which is not the member order.
		result.addAll(dimMap.values());
		return result;
	}

	/**
	 * @see com.melnenix.analytics.model.dao.SavServicesDAO#close()
	 */
	public void close() {
	}

	/**
	 * @see com.melnenix.analytics.model.dao.SavServicesDAO#getTransactionPreferences(java.lang.String, java.util.Locale)
	 */
	public ColumnVO[] getTransactionPreferences(String user, Locale locale) throws DataAccessException {
		// Transaction columns come from the user's saved cube preferences, read through the
		// preferences bean. Column order follows that preference list.
		ACUser u = com.dorsavik.acl.model.ModelUtil.getACManagerSession().getUserByName(user);
		List<ColumnVO> columns = new ArrayList<ColumnVO>();
		UserPreferencesService prefMgr = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class);
		CubeMeta cube = this.getCubeMeta();
		EMCubePreferences pref = prefMgr.getCubePreferences(u, cube);
		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
		for (ColumnMeta meta : pref.getTransactionDetails()) {
			ColumnVO column = new ColumnVO();
			column.setName(meta.getName());
			column.setColumnType(this.getTypeFromCode(meta.getType()));
			// The display name is resolved for the requested locale rather than taken from the
			// column metadata.
			column.setDisplayName(nameResolver.getFactAttributeDisplayName(meta));
			column.setTableName(meta.getTableName());
			columns.add(column);
		}

		ColumnVO[] result = new ColumnVO[columns.size()];
		columns.toArray(result);
		return result;
	}

	/**
	 * Session counterpart of locateDimSecurityFilterInMap. It makes one SESSION_FILTER per
	 * dimension name.
	 */
	private DimensionFilter locateDimSessionFilterInMap(Map<String, DimensionFilter> dimMap, final String dimName) {

		DimensionFilter dimFilter = dimMap.get(dimName);
		if (null == dimFilter) {
			dimFilter = new DimensionFilter();
			dimFilter.setType(DimensionFilterType.SESSION_FILTER);
			dimFilter.setDimension(dimName);
			dimMap.put(dimName, dimFilter);
		}
		return dimFilter;
	}

	/**
	 * @see com.melnenix.analytics.model.dao.SavServicesDAO#getSessionFilters(java.lang.String)
	 */
	public List<DimensionFilter> getSessionFilters(final String userName) throws DataAccessException {
		// Session filters get no restriction test. Any failure, including a DataAccessException
		// from the lookups, is logged and wrapped again as DataAccessException.
		try {
			List<DimensionFilter> result = new ArrayList<DimensionFilter>();

			ACUser u = com.dorsavik.acl.model.ModelUtil.getACManagerSession().getUserByName(userName);
			UserPreferencesService prefMgr = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class);
			EMCubePreferences prefs = prefMgr.getCubePreferences(u, this.getCubeMeta());
			Filter sessionFilter = prefs.getSessionFilter();

			// A user with no saved session filter gets an empty list.
			if (sessionFilter != null) {

				Map<String, DimensionFilter> dimMap = new HashMap<String, DimensionFilter>();

				Collection<FilterMember> filterMembers = sessionFilter.getFilterMembers();
				for (FilterMember fm : filterMembers) {

					DimensionFilter dimFilter = this.locateDimSessionFilterInMap(dimMap, fm.getDimensionMeta().getName());
					int dimNodeId = fm.getNode();
					dimFilter.addFilterNodeId(dimNodeId);

					Cube cube = this.getCube();
					Dimension d = cube.getDimension(fm.getDimensionMeta().getName());
					DimensionNode dNode = CubeServiceProvider.getCubeService().getNode(cube, d, dimNodeId);
					// Leaf-level nodes are kept as they are, and higher nodes are expanded into
					// their leaf ids, as in getSecurityFilters.
					if (dNode.getLevel() == d.getLevels()) { // Last Level.
						dimFilter.addNodeId(dimNodeId);
					} else {
						DimensionNodeLeafDetail l = CubeServiceProvider.getCubeService().getLeafNodesForDimensionalViewer(cube, d, dNode);
						for (int j : l.getLeafNodeIds()) {
							dimFilter.addNodeId(j);
						}
					}
				}
				result.addAll(dimMap.values());
			}
			return result;
		} catch (Exception e) {
			LOGGER.error("getSecurityFilters", "Exception while getting security filters user", e);
			throw new DataAccessException(e);
		}
	}

	/**
	 * @see com.melnenix.analytics.model.dao.SavServicesDAO#getContextFilters(com.dorsavik.expensemap.view2.ZSession)
	 */
	public List<DimensionFilter> getContextFilters(final ZSession zs) throws DataAccessException {
		// Turns the session's context filters into one CONTEXT_FILTER per dimension key. A key
		// whose node list is empty still yields a filter with no node ids.
		try {
			Cube cube = this.getCube();
			Map<String, List<DimensionNode>> map = FilterService.getInstance().getContextFilters(cube, zs);
			List<DimensionFilter> filterList = new ArrayList<DimensionFilter>();
			DimensionFilter contextFilter;
			Set<String> keys = map.keySet();
			for (String dimName : keys) {
				List<DimensionNode> nodeList = map.get(dimName);
				contextFilter = new DimensionFilter();
				contextFilter.setType(DimensionFilterType.CONTEXT_FILTER);
				contextFilter.setDimension(dimName);
				Dimension dimension = cube.getDimension(dimName);
				// The level count is read once per dimension and compared with each node's level
				// to detect leaves.
				int dimLevel = dimension.getLevels();
				for (DimensionNode node : nodeList) {
					contextFilter.addFilterNodeId(node.getId());
					if (node.getLevel() == dimLevel) {
						contextFilter.addNodeId(node.getId());
					} else {
						// Non-leaf context nodes are expanded into their leaf ids through the cube
						// service.
						DimensionNodeLeafDetail detail = CubeServiceProvider.getCubeService().getLeafNodesForDimensionalViewer(cube, dimension, node);
						int[] nodeIds = detail.getLeafNodeIds();
						for (int id : nodeIds) {
							contextFilter.addNodeId(id);
						}
					}
				}
				filterList.add(contextFilter);
			}
			return filterList;
		} catch (Exception e) {
			// Every failure, including a cube that is not loaded, surfaces with this one message
			// key.
			throw new DataAccessException("error.com.melnenix.analytics.unknownError", e);
		}
	}

	/**
	 * @see com.melnenix.analytics.model.dao.SavServicesDAO#getDefaultMeasure(java.lang.String, java.lang.String)
	 */
	public List<MeasureMeta> getDefaultMeasure(final String user, final String dimension) throws DataAccessException {
		// Finds the first viewable dimension whose name matches, ignoring case. Its measure
		// preferences are sorted by display order, and the measures marked visible for analytics
		// are returned. A matching dimension with no visible measures gives an empty list.
		try {
			CubeMeta cubeMeta = this.getCubeMeta();
			ACUser acUser = com.dorsavik.acl.model.ModelUtil.getACManagerSession().getUserByName(user);
			DimensionMeta dimMeta;
			
			Collection<DimensionMeta> dAll = CubemUtil.getDimensionMetas(cubeMeta, acUser, "View");
			Iterator<DimensionMeta> iterator = dAll.iterator();
			while (iterator.hasNext()) {
				dimMeta = iterator.next();
				if (dimMeta.getName().equalsIgnoreCase(dimension)) {

					EMMeasurePreferences mPrefs[] = PreferenceUtil.getAllMeasurePreferences(acUser, dimMeta, false, false, false);
					
					// Sorts ascending by display order, with equal orders comparing as 0.
					// Arrays.sort on objects is stable, so ties keep the order the preferences
					// were returned in. For example, orders 3, 1, 3 become 1, 3, 3.
					Arrays.sort(mPrefs, new Comparator<EMMeasurePreferences>() {
						public int compare(EMMeasurePreferences o1, EMMeasurePreferences o2) {
							if (o1.getDisplayOrder() == o2.getDisplayOrder()) {
							} else if (o1.getDisplayOrder() > o2.getDisplayOrder()) {
								return 1;
							} else {
								return -1;
							}
							return 0;
						}
					});
					
					List<MeasureMeta> result = new ArrayList<MeasureMeta>(mPrefs.length);
					for(EMMeasurePreferences mPref : mPrefs) {
						// Measures hidden from analytics are skipped, so the result can be shorter
						// than the preference array.
						if (mPref.isVisibleAnalytics()) {
							result.add(mPref.getMeasureMeta());
						}
					}
					return result;
				}
			}
		} catch (Exception e) {
			throw new DataAccessException("error.com.melnenix.analytics.unknownError", e);
		}
		// Reached only when no viewable dimension matches the name. It is thrown outside the try
		// block, so callers get IllegalArgumentException rather than DataAccessException.
		throw new IllegalArgumentException("No default measure found for user " + user + " and dimension " + dimension);
	}

}
