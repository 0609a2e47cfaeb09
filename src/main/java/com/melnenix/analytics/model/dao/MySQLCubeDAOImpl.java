/*
 * Reads and writes stored analytic report data for one cube, whose id is fixed when the object is
 * built. createReportHeader saves a new report master built from a request. createReportConditions
 * and createReportFilters build condition and filter objects from request data without saving
 * them. The read methods look up a stored master or analytic record by a numeric id string, copy
 * its fields into fresh objects or value objects, and wrap a failed lookup in DataAccessException.
 * Filter and trend reads also ask the cube service about this cube, to expand filter nodes into
 * leaf ids and to turn time periods into hierarchy strings.
 */
package com.melnenix.analytics.model.dao;

import com.melnenix.analytics.common.exceptions.DataAccessException;
import com.melnenix.analytics.common.util.AnalyticUtility;
import com.melnenix.analytics.common.valueobjects.AnalyticReportHeaderVO;
import com.melnenix.analytics.common.valueobjects.AnalyticTemplateVO;
import com.melnenix.analytics.common.valueobjects.AnalyticsRequest;
import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.analytics.model.helpers.XStreamHelper;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.ICubeService;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.DimensionNodeLeafDetail;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.expensemap.analytic.Analytic;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.AnalyticFilter;
import com.dorsavik.expensemap.analytic.AnalyticFilterMember;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.DimensionFilterType;
import com.dorsavik.expensemap.analytic.TopnAnalyticCondition;
import com.dorsavik.expensemap.analytic.TrendAnalyticCondition;
import com.dorsavik.expensemap.analytic.impl.AnalyticConditionImpl;
import com.dorsavik.expensemap.analytic.impl.AnalyticFilterImpl;
import com.dorsavik.expensemap.analytic.impl.AnalyticFilterMemberImpl;
import com.dorsavik.expensemap.analytic.impl.AnalyticMasterImpl;
import com.dorsavik.expensemap.analytic.impl.TopnAnalyticConditionImpl;
import com.dorsavik.expensemap.analytic.impl.TrendAnalyticConditionImpl;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.Model3Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * MySQl implementation for the CubeDAo
 * 
 */
public class MySQLCubeDAOImpl implements CubeDAO {

	private final static ClassLogger LOGGER = ClassLogger.getInstance(MySQLCubeDAOImpl.class);
	/**
	 * Cube id set once by the constructor and used by populateFilterMembers,
	 * getTrendAnalyticCondition and getCubeMeta to fetch the cube or its metadata, so one instance
	 * serves only that cube.
	 */
	private String cubeId = null;

	/**
	 * Constructor
	 */
	public MySQLCubeDAOImpl(String cubeId) {
		this.cubeId = cubeId;
	}

	/**
	 * @see com.melnenix.analytics.model.dao.CubeDAO#createReportHeader(com.melnenix.analytics.common.valueobjects.AnalyticsRequest, com.dorsavik.cubem.model.CubeMeta, com.dorsavik.acl.model.ACUser)
	 */
	public AnalyticMaster createReportHeader(AnalyticsRequest request, CubeMeta cubeMeta, ACUser acUser) {
		AnalyticMaster analyticMaster = new AnalyticMasterImpl();
		analyticMaster.setCubeMeta(cubeMeta);
		analyticMaster.setReportName(request.getReportName());
		analyticMaster.setReportDescription(request.getDescription());
		analyticMaster.setReportType(request.getReportType());
		// The submitted date must be a numeric string of milliseconds since the epoch, because
		// Long.parseLong throws NumberFormatException on anything else, including null.
		analyticMaster.setDateCreated(new Date(Long.parseLong(request.getDateSubmitted())));
		analyticMaster.setAcUser(acUser);
		// The creator is also recorded as the last accessor, with the current time as the access
		// date.
		analyticMaster.setLastAccessedBy(acUser);
		analyticMaster.setLastAccessedDate(new Date());
		// The whole request is kept as XML on the master, so the stored report still has the exact
		// input it was built from.
		analyticMaster.setRequestXml(XStreamHelper.getAnalyticRequestXML(request));
		// Only the master is saved here; conditions and filters come from the separate create
		// methods, which do not save.
		Model3Util.getAnalyticMasterHome().save(analyticMaster);
		
		return analyticMaster;
	}

	/**
	 * @see com.melnenix.analytics.model.dao.CubeDAO#createReportConditions(java.util.List)
	 */
	public List<AnalyticCondition> createReportConditions(List<AnalyticCondition> conditions) {

		// Builds new condition objects rather than reusing the caller's, and the sequence numbers
		// follow the input list's order.
		List<AnalyticCondition> returnConditions = new ArrayList<AnalyticCondition>();
		int seq=0;
		for (AnalyticCondition tempCondition : conditions) {
			AnalyticCondition temp = new AnalyticConditionImpl();

			temp.setCategory(tempCondition.getCategory());
			temp.setAttribute(tempCondition.getAttribute());
			temp.setOperator(tempCondition.getOperator());
			temp.setHighLimit(tempCondition.getHighLimit());
			temp.setLowLimit(tempCondition.getLowLimit());
			temp.setPercentTotalOption(tempCondition.getPercentTotalOption());
			temp.setCumulative(tempCondition.isCumulative());
			temp.setType(tempCondition.getType());
			// Post-increment gives the first condition sequence 0, the second 1, and so on; any
			// sequence numbers on the input are ignored.
			temp.setSequenceNo(seq++);
			temp.setLevel(tempCondition.getLevel());
			temp.setHiddenRule(tempCondition.isHiddenRule());
			
			returnConditions.add(temp);
		}
		
		return returnConditions;
	}

	/**
	 * @see com.melnenix.analytics.model.dao.CubeDAO#getTemplateDetails(java.lang.String)
	 */
	public AnalyticTemplateVO getTemplateDetails(String templateId) throws DataAccessException {
		AnalyticTemplateVO template = new AnalyticTemplateVO();
		// Conditions are loaded first through their own lookup, so a missing template fails there,
		// outside this try, though it still ends as a DataAccessException.
		template.setConditions(getAnalyticsConditions(templateId));
		try {
			// new Integer throws NumberFormatException for a non-numeric id; that exception is not
			// caught here.
			AnalyticMaster analyticMaster = Model3Util.getAnalyticMasterHome().findByPrimaryKey(new Integer(templateId));
			template.setTemplateName(analyticMaster.getReportName());
			template.setTemplateDesc(analyticMaster.getReportDescription());
			template.setReportType(analyticMaster.getReportType());
			// The creator is stored as the owning user's name rather than the user object.
			template.setCreator(analyticMaster.getAcUser().getName());
			template.setTrendAnalyticCondition(analyticMaster.getTrendCondition());
			template.setTopnAnalyticCondition(analyticMaster.getTopnCondition());
			
			return template;
		} catch(ObjectNotFoundException ex) {
			LOGGER.debug("MySQLCubeDAOImpl.getTemplateDetails()", "ObjectNotFoundException " + ex);
			throw new DataAccessException(ex);
		}
	}

	/**
	 * @see com.melnenix.analytics.model.dao.CubeDAO#getAnalyticsConditions(java.lang.String)
	 */
	public List<AnalyticCondition> getAnalyticsConditions(String id) throws DataAccessException{
		List<AnalyticCondition> conditions = new ArrayList<AnalyticCondition>();

		try {
			// Each stored condition is copied into a new object, so callers can change the list
			// without touching the persisted master.
			AnalyticMaster analyticMaster = Model3Util.getAnalyticMasterHome().findByPrimaryKey(new Integer(id));
			for (AnalyticCondition tempCondition : analyticMaster.getConditions()) {
				AnalyticCondition condition = new AnalyticConditionImpl();
				condition.setCategory(tempCondition.getCategory());
				condition.setAttribute(tempCondition.getAttribute());
				// Limits are passed through AnalyticUtility.getDecodeName, which
				// createReportConditions does not do when it builds new conditions.
				condition.setLowLimit(AnalyticUtility.getDecodeName(tempCondition.getLowLimit()));
				// A missing high limit becomes an empty string, so callers always get a non-null
				// high limit; for example a single-bound condition with no high limit returns "".
				if (null != tempCondition.getHighLimit()) {
					condition.setHighLimit(AnalyticUtility.getDecodeName(tempCondition.getHighLimit()));
				} else {
					condition.setHighLimit("");
				}
				condition.setOperator(tempCondition.getOperator());
				condition.setType(tempCondition.getType());
				condition.setCumulative(tempCondition.isCumulative());
				condition.setPercentTotalOption(tempCondition.getPercentTotalOption());
				condition.setLevel(tempCondition.getLevel());
				condition.setHiddenRule(tempCondition.isHiddenRule());
				
				conditions.add(condition);
			}

			return conditions;
		} catch(ObjectNotFoundException ex) {
			LOGGER.debug("MySQLCubeDAOImpl.getAnalyticsConditions()", "ObjectNotFoundException " + ex);
			throw new DataAccessException(ex);
		}
	}

	/**
	 * @see com.melnenix.analytics.model.dao.CubeDAO#createReportFilters(java.util.List)
	 */
	public List<AnalyticFilter> createReportFilters(List<DimensionFilter> dimFiltersList) {
		// A null input list gives an empty list, not null.
		List<AnalyticFilter> analyticFilterList = new ArrayList<AnalyticFilter>(0);
		if (dimFiltersList != null) {
			AnalyticFilter analyticFilter = null;
			AnalyticFilterMember filterMember = null;
			for (DimensionFilter dimFilter : dimFiltersList) {
				analyticFilter = new AnalyticFilterImpl();
				analyticFilter.setType(dimFilter.getType());
				analyticFilter.setDimensionName(dimFilter.getDimension());
				// Each node id becomes one filter member, so a filter with node ids 5 and 9 gets
				// two members in that order.
				for (int nodeId : dimFilter.getFilterNodeIds()) {
					filterMember = new AnalyticFilterMemberImpl();
					filterMember.setNodeId(nodeId);
					analyticFilter.addFilterMember(filterMember);
				}
				analyticFilterList.add(analyticFilter);
			}
		}
		return analyticFilterList;
	}

	/**
	 * @see com.melnenix.analytics.model.dao.CubeDAO#getAnalyticReportHeaderVO(java.lang.String)
	 */
	public AnalyticReportHeaderVO getAnalyticReportHeaderVO(String reportId) throws DataAccessException {

		AnalyticReportHeaderVO analyticReportHeaderVO = null;
		try {
			// Looks up the analytic owned by the report's owner; when none is found the method
			// returns null instead of throwing.
			Analytic analytic = Model3Util.getAnalyticHome().findOwnerAnalyticByReportID(new Integer(reportId));
			if (analytic != null) {
				analyticReportHeaderVO = new AnalyticReportHeaderVO();
				analyticReportHeaderVO.setName(analytic.getMaster().getReportName());
				analyticReportHeaderVO.setDescription(analytic.getMaster().getReportDescription());
				analyticReportHeaderVO.setType(analytic.getMaster().getReportType());
				analyticReportHeaderVO.setDateCreated(analytic.getMaster().getDateCreated());
				analyticReportHeaderVO.setTemplate(analytic.getMaster().isTemplate());
				analyticReportHeaderVO.setStatus(analytic.getStatus());
				// Unlike the overload below, this version takes the header user from the analytic
				// record, not from its master.
				analyticReportHeaderVO.setEriId(analytic.getEriReportId());
				analyticReportHeaderVO.setId(reportId);
				analyticReportHeaderVO.setUser(analytic.getAcUser());
			}
			return analyticReportHeaderVO;
		} catch(ObjectNotFoundException ex) {
			LOGGER.error("MySQLCubeDAOImpl.getAnalyticReportHeaderVO()", "ObjectNotFoundException", ex);
			throw new DataAccessException(ex);
		}
	}

	/**
	 * @see com.melnenix.analytics.model.dao.CubeDAO#getAnalyticReportHeaderVO(java.lang.String, com.dorsavik.acl.model.ACUser)
	 */
	public AnalyticReportHeaderVO getAnalyticReportHeaderVO(String reportId, ACUser loggedInUser) throws DataAccessException {

		AnalyticReportHeaderVO header = null;
		try {
			Analytic analytic = null;
			// A root user may see the owner's analytic for any report; any other user gets only an
			// analytic linked to their own id, otherwise null is returned.
			if(loggedInUser.isRootUser()) {
				analytic = Model3Util.getAnalyticHome().findOwnerAnalyticByReportID(new Integer(reportId));
			} else {
				analytic = Model3Util.getAnalyticHome().findByACUserIDAndReportID(loggedInUser.getId(), new Integer(reportId));
			}
			if (analytic != null) {
				AnalyticMaster analyticMaster = analytic.getMaster();

				header = new AnalyticReportHeaderVO();
				header.setName(analyticMaster.getReportName());
				header.setDescription(analyticMaster.getReportDescription());
				header.setType(analyticMaster.getReportType());
				header.setDateCreated(analyticMaster.getDateCreated());
				header.setTemplate(analyticMaster.isTemplate());
				header.setId(reportId);
				// Here the user is the master's creator, not the analytic's user.
				header.setUser(analyticMaster.getAcUser());
				header.setStatus(analytic.getStatus());
				header.setEriId(analytic.getEriReportId());
			}

			return header;
		} catch(ObjectNotFoundException ex) {
			LOGGER.error("MySQLCubeDAOImpl.getAnalyticReportHeaderVO()", "ObjectNotFoundException", ex);
			throw new DataAccessException(ex);
		}
	}

	/**
	 * @see com.melnenix.analytics.model.dao.CubeDAO#getAnalyticFilters(java.lang.String)
	 */
	public Map<DimensionFilterType, List<DimensionFilter>> getAnalyticFilters(String reportId) throws DataAccessException {
		AnalyticMaster analyticMaster = null;
		// Sized for the three filter types that are stored below.
		Map<DimensionFilterType, List<DimensionFilter>> map = new HashMap<DimensionFilterType, List<DimensionFilter>>( 3 );
		List<DimensionFilter> securityFilterList = new ArrayList<DimensionFilter>();
		List<DimensionFilter> sessionFilterList = new ArrayList<DimensionFilter>();
		List<DimensionFilter> contextFilterList = new ArrayList<DimensionFilter>();
		
		try {
			DimensionFilter dimensionFilter = null;
			analyticMaster = Model3Util.getAnalyticMasterHome().findByPrimaryKey(new Integer(reportId));

			for(AnalyticFilter analyticFilter : analyticMaster.getFilters()) {
				dimensionFilter = new DimensionFilter();
				dimensionFilter.setType(analyticFilter.getType());
				dimensionFilter.setDimension(analyticFilter.getDimensionName());
				// Expands the stored members against the live cube, so the resulting leaf ids
				// reflect the cube as it is now.
				populateFilterMembers(dimensionFilter, analyticFilter);

				// A filter whose type is none of the three listed types is not added to any list.
				if(analyticFilter.getType().equals(DimensionFilterType.SECURITY_FILTER)) {
					securityFilterList.add(dimensionFilter);
				}
				else if(analyticFilter.getType().equals(DimensionFilterType.SESSION_FILTER)) {
					sessionFilterList.add(dimensionFilter);
				}
				else if(analyticFilter.getType().equals(DimensionFilterType.CONTEXT_FILTER)) {
					contextFilterList.add(dimensionFilter);
				}
			}
		} catch(ObjectNotFoundException fe) {
			LOGGER.error("MySQLCubeDAOImpl.getAnalyticFilters", "ObjectNotFoundException", fe);
			throw new DataAccessException(fe);
		}


		// These puts come after the try, so every call that returns has all three keys, each
		// mapped to a list that may be empty.
		map.put(DimensionFilterType.CONTEXT_FILTER, contextFilterList);
		map.put(DimensionFilterType.SESSION_FILTER, sessionFilterList);
		map.put(DimensionFilterType.SECURITY_FILTER, securityFilterList);
		
		return map;
	}

	/**
	 * Copies the filter members into the dimension filter and expands
	 * non-leaf nodes into their leaf node ids.
	 * @param dimensionFilter DimensionFilter
	 * @param analyticFilter AnalyticFilter
	 */
	private void populateFilterMembers(DimensionFilter dimensionFilter, AnalyticFilter analyticFilter) {
		// The cube and dimension are fetched again for each filter from the cube id set at
		// construction.
		Cube cube = CubeServiceProvider.getCubeService().getCube(this.cubeId);
		Dimension dimension = cube.getDimension(dimensionFilter.getDimension());
		for (AnalyticFilterMember filterMember : analyticFilter.getFilterMembers()) {
			// Every stored node id is kept as a selected filter node, while the leaf ids added
			// below go to a separate list.
			dimensionFilter.addFilterNodeId(filterMember.getNodeId());
			DimensionNode dNode = CubeServiceProvider.getCubeService().getNode(cube, dimension, filterMember.getNodeId());
			// A node whose level equals the dimension's level count is treated as a leaf and added
			// directly. For example, with 3 levels a level-3 node adds its own id, while a level-2
			// node is replaced by the ids of the leaves under it.
			if(dNode.getLevel() == dimension.getLevels()) {
				dimensionFilter.addNodeId(filterMember.getNodeId());
			}
			else {
				DimensionNodeLeafDetail l = CubeServiceProvider.getCubeService().getLeafNodes(cube, dimension, dNode);
				// When two members' subtrees overlap, each one adds its own leaf ids.
				for(int j : l.getLeafNodeIds()) {
					dimensionFilter.addNodeId(j);
				}
			}
		}
	}

	/**
	 * @see com.melnenix.analytics.model.dao.CubeDAO#getTrendAnalyticCondition(java.lang.String, java.util.Locale)
	 */
	public TrendAnalyticCondition getTrendAnalyticCondition(String id, Locale locale) throws DataAccessException {
		try {
			// Cube metadata is loaded first, so a missing cube fails here as a DataAccessException
			// before the report lookup.
			CubeMeta cubeMeta = getCubeMeta();
			Cube cube = CubeServiceProvider.getCubeService().getCube(this.cubeId);
			ICubeService cubeService = CubeServiceProvider.getCubeService();
			AnalyticMaster analyticMaster = Model3Util.getAnalyticMasterHome().findByPrimaryKey(new Integer(id));
			TrendAnalyticCondition tempCondition = analyticMaster.getTrendCondition();
			TrendAnalyticCondition condition = null;
			// Returns null when the report has no trend condition.
			if (tempCondition != null) {
				condition = new TrendAnalyticConditionImpl();	             
				Dimension dimension = cube.getDimension(tempCondition.getTimeDimension());
				// The stored time dimension name must match a dimension in both the cube and its
				// metadata, since both lookups use it.
				DimensionMeta dimMeta = cubeMeta.getDimensionByName(tempCondition.getTimeDimension()); 
				condition.setTimeDimension(dimMeta.getName().trim());
				// The display name comes from the localization for the given locale and is trimmed
				// like the raw name.
				condition.setTimeDimensionDisplayName(CustomLocalizationFactory.getInstance(locale).getDimensionDisplayName(dimMeta).trim());
				// Periods are stored as node id strings; each one is parsed to an int and turned
				// into that node's hierarchy string for display. A null period leaves both its id
				// and its hierarchy string unset.
				if(tempCondition.getStartPeriod()!=null) {
					condition.setStartPeriodHierarchyStr(cubeService.getHierarchyStr(cube, dimension, Integer.parseInt(tempCondition.getStartPeriod())));
					condition.setStartPeriod(tempCondition.getStartPeriod());
				}
				if(tempCondition.getEndPeriod()!=null) {
					condition.setEndPeriodHierarchyStr(cubeService.getHierarchyStr(cube, dimension, Integer.parseInt(tempCondition.getEndPeriod())));
					condition.setEndPeriod(tempCondition.getEndPeriod());
				}
				condition.setTrendType(tempCondition.getTrendType());	                	
				condition.setTimePointLevel(tempCondition.getTimePointLevel());

			}
			return condition;
		} catch(ObjectNotFoundException ex) {
			LOGGER.debug("MySQLCubeDAOImpl.getAnalyticsTrendCondition()", "ObjectNotFoundException " + ex);
			throw new DataAccessException(ex);
		}
	}
	
	/**
	 * Get CubeMeta.
	 * @return CubeMeta
	 * @throws DataAccessException  if object cannot be found
	 */
	private CubeMeta getCubeMeta() throws DataAccessException
	{
		try 
		{
			// The cube id set at construction is the metadata's primary key.
			return ModelUtil.getCubeMetaHome().findByPrimaryKey(this.cubeId);
		} catch (ObjectNotFoundException e) { 
			LOGGER.error("getCubeMeta", "ObjectNotFoundException while looking up CubeMeta : "+this.cubeId ,e);
			throw new DataAccessException(e); 
		}
	}

	/**
	 * @see com.melnenix.analytics.model.dao.CubeDAO#getTopNAnalyticCondition(java.lang.String)
	 */
	public TopnAnalyticCondition getTopNAnalyticCondition(String reportId) throws DataAccessException {
		try {
			AnalyticMaster analyticMaster = Model3Util.getAnalyticMasterHome().findByPrimaryKey(new Integer(reportId));
			TopnAnalyticCondition tempCondition = analyticMaster.getTopnCondition();
			TopnAnalyticCondition condition = null;
			// Returns null when the report has no top-N condition; otherwise it copies the five
			// stored settings into a new object.
			if (tempCondition != null) {
				condition = new TopnAnalyticConditionImpl();
				condition.setTopNLimitClause(tempCondition.getTopNLimitClause());
				condition.setTopNLimitValue(tempCondition.getTopNLimitValue());
				condition.setSelectedLevel(tempCondition.getSelectedLevel());
				condition.setSortBy(tempCondition.getSortBy());
				condition.setReportOnPercentMeasure(tempCondition.isReportOnPercentMeasure());
			}
			return condition;
		} catch(ObjectNotFoundException ex) {
			LOGGER.debug("MySQLCubeDAOImpl.getAnalyticsTrendCondition()", "ObjectNotFoundException " + ex);
			throw new DataAccessException(ex);
		}
	}
}
