/*
 * Assembles the transaction-detail query for a session and runs it through TransactionDAO.
 * getTransRS walks the user's report columns and sends each one to a fact or dimension helper.
 * Those helpers append to one shared select-clause builder and one header map. Each filter source
 * is turned into a map from dimension to comma-separated node ids. These maps are folded pairwise
 * through getIntersectionOfFilters, which expands ids to leaf nodes through the OLAP service.
 * Every result is stored on the TransactionAttributes before executeQuery, so the DAO reads the
 * whole query from that object; getTotalTransactionCount is a separate entry point that counts
 * rows under one node.
 */
package com.melnenix.viewer.transaction.logic;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.transaction.dao.TransactionDAO;
import com.melnenix.viewer.transaction.data.TransactionAttributes;
import com.melnenix.viewer.transaction.data.ZResultSet;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.SecurityFilter;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view2.DimensionState;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Builds and runs the transaction query for the current {@link ZSession}: the chosen fact and dimension
 * columns form the select clause, and the security, session, overridden and context filters are
 * intersected into a single filter map.
 */
public class TransactionLogic
{
	
	/**
	 * Table name that getFactSpendTransKeyColumnInfo matches, ignoring case, to pick the
	 * transaction key column from the cube's detail columns.
	 */
	public static final String FACT_SPEND_TRANS = "FACT_SPEND_TRANSACTION";
	public static final String FACT_SPEND_TRANS_DETAIL = "FACT_SPEND_TRANSACTION_";
	public static final String FACT = "FACT";
	
	private static final ClassLogger logger = ClassLogger.getInstance(TransactionLogic.class);
	
	/**
	 * Order matters here: the select clause and header map must be built before the filters are
	 * folded, and all of them must be set on trasnAttributes before executeQuery reads them.
	 */
	public static ZResultSet getTransRS(ZSession zs , TransactionAttributes trasnAttributes) 
	{
		ZResultSet zRs = null;
		try 
		{
			// The cube supplies both the fact detail columns and the per-dimension detail columns
			// that the chosen report columns are matched against.
			Cube objCube = CubeServiceProvider.getCubeService().getCube(zs.getCubeMeta().getId());
			EMCubePreferences m_CubePrefs = ApplicationContextLocator
					.getBean("userPreferencesManager", UserPreferencesService.class)
					.getCubePreferences(zs.getUser(), zs.getCubeMeta());
			// The order of this list fixes the column order in the select clause and in the header
			// map.
			List<ColumnMeta> vecTransactionFields_voList = ApplicationContextLocator
					.getBean("userPreferencesManager", UserPreferencesService.class)
					.getTransactionReportColumns(zs.getUser(), zs.getCubeMeta());
			List<DetailColumn> factColsChosen = new ArrayList<DetailColumn>();  // stores columns chosen from the fact table
			List<DetailColumn> dimColsChosen = new ArrayList<DetailColumn>();  // stores columns chosen from the dim table
			DetailColumn [ ] arrDetailColumns = objCube.getTxnDetailColumns();
			// This is null when no detail column belongs to the spend-transaction table; it is
			// passed on to the DAO as is.
			DetailColumn columnFactSpendTrans = getFactSpendTransKeyColumnInfo(arrDetailColumns);
			
			// A LinkedHashMap keeps the headers in the same order as the select clause; keys are
			// "table:column" and values are display names.
			Map<String , String> map = new LinkedHashMap<String, String>(10);  // stores the table:col_name and user_name tuples
			
			StringBuilder selectClause = new StringBuilder();
			// measure columns whose values get multiplied by the virtual currency conversion factor
			Set<String > eligibleMeasuresCurrencyConversion = new HashSet<String>();
			for (String measure : CubemUtil.getEligibleMeasuresForCurrencyCoversion(zs.getCubeMeta())) 
			{
				// The prefix makes these entries comparable with fact column names, which
				// getFactSelectClause checks against this set.
				eligibleMeasuresCurrencyConversion.add("MEASURE_"+measure);
			}
			
			for (ColumnMeta col : vecTransactionFields_voList) 
			{
				// A column with fact metadata goes to the fact path, even if it also carries
				// dimension metadata.
				if(col.getFactMeta() != null) 
				{
					getFactSelectClause(factColsChosen , arrDetailColumns, map, 
							selectClause, col, zs.getUser().getLocale() , 
							eligibleMeasuresCurrencyConversion, zs.getVirtualCurrencyConversionFactor());
				}
				else if(col.getDimensionMeta() != null) 
				{
					getDimensionSelectClause(objCube , dimColsChosen, map, 
							selectClause, col , zs.getUser().getLocale() );
				}
				else 
				{ throw new RuntimeException("Dont know how to process column:"+col.getName()); }
			}
			
			Map<String, String> securityFiltersMap = processSecurityFilters(zs);
			
			Map<String, String > sessionFilterMap = processSessionFilters(m_CubePrefs);
			
			// handle overidden session filters too
			Map<String, String > overiddenSessionFilterMap = processOveriddenSessionFilters(zs);
			
			// Each step below keeps every dimension from both sides and narrows the shared ones,
			// so the final map is security ∩ session ∩ overridden ∩ context (∩ the selected
			// member). getIntersectionOfFilters removes matched dimensions from its second
			// argument, so the later maps are changed in place.
			Map<String , String> filterMap = getIntersectionOfFilters(zs.getCubeMeta().getId(), securityFiltersMap, sessionFilterMap);
			// keep track both on session, security & overidden filters
			filterMap = getIntersectionOfFilters(zs.getCubeMeta().getId(), filterMap, overiddenSessionFilterMap);
			
			Map<String , String > contextFilterMap = processContextFilters(zs, trasnAttributes);
			
			filterMap = getIntersectionOfFilters(zs.getCubeMeta().getId(), filterMap, contextFilterMap);
			
			// A selected member of 0 or less means no drill-down member, and no extra narrowing is
			// applied.
			if(trasnAttributes.getSelectedDimMember() > 0 )
			{
				Map<String, String> userInterestedNodeMap = new HashMap<String, String>(1);
				userInterestedNodeMap.put(trasnAttributes.getSelectedDimension(), String.valueOf(trasnAttributes.getSelectedDimMember()));
				filterMap = getIntersectionOfFilters(zs.getCubeMeta().getId(), filterMap,userInterestedNodeMap);
			}
			
			trasnAttributes.setFilterMap(filterMap);
			
			trasnAttributes.setCubeName(zs.getCubeMeta().getId());
			trasnAttributes.setDimColsChosen(dimColsChosen);
			trasnAttributes.setFactColsChosen(factColsChosen);
			trasnAttributes.setColumnsToDisplay(map);
			trasnAttributes.setSelectClause(selectClause.toString());
			trasnAttributes.setFactSpendTransKeyColumn(columnFactSpendTrans);
			
			TransactionDAO transDAO = new TransactionDAO(objCube.getName());
			
			zRs = transDAO.executeQuery(trasnAttributes);
			
			return zRs;
		}
		catch (Exception e) 
		{
			// An EmSystemException is rethrown unchanged; any other exception is logged and
			// wrapped under the transaction-page error key.
			if( e instanceof EmSystemException ) { throw (EmSystemException) e; }
			
			EmSystemException err = new EmSystemException("errkey.transaction.page.exception.10001", e.getMessage(), e);
			logger.error("getTransRs :: ", "Transaction Page Exception : "+e.getMessage(), err);
			
			throw err;
		}

	}

	/** handle context filters: builds a Map of dimension table token to a comma-delimited string of the
	 * kept node id's of each table view (only when constraints are to be included)
	 * @param zs 
	 */
	private static Map<String, String> processContextFilters(ZSession zs, TransactionAttributes transAttributes)
	{
		// When several table views share a table token, their ids build up in one string: a view
		// giving "4,8" followed by another giving 6 yields "4,8,6".
		Map <String,String> 	contextFilterMap	= new HashMap<String, String>();
		
		for( TableView tv : zs.getContextView().getTableViews() )
		{
			DimensionMeta dim = tv.getDimension();
			List<DimensionState> keeps = tv.getMultipleKeeps();
			String dimName = dim.getTableToken();
			String dimNodeIds = contextFilterMap.get( dimName );
			// Starting from "" means every id is added as ",id"; the single leading comma is
			// removed further down.
			if( dimNodeIds == null ) { dimNodeIds = ""; }
			
			if( transAttributes.isIncludeConstraints() )
			{
				if( keeps.size() > 0 )
				{	// multi-keep filtering
					for(DimensionState dimState : keeps )
					{
						// Members equal to 0 are skipped, so keeps 4, 0 and 8 build ",4,8", which
						// is stored as "4,8".
						if(dimState.getMember() != 0)
							dimNodeIds += "," + dimState.getMember();
					}
				}
				else if( tv.getDimensionState().getMember() != PreferenceUtil.ROOT_NODE_ID )
				{
					// single keep
					int memberId = tv.getDimensionState().getMember();
					// Only positive member ids are added; a non-root member of 0 or less adds
					// nothing for this view.
					if(memberId > 0)
						dimNodeIds += "," + memberId;
				}
			}
			
			if(dimNodeIds.indexOf(',') == 0 )
				dimNodeIds = dimNodeIds.substring(1);
			// A view that added no ids leaves the map unchanged, so its dimension does not
			// constrain the query.
			if(dimNodeIds != null && dimNodeIds.length() > 0)
				contextFilterMap.put(dimName,dimNodeIds);
		}
		
		return contextFilterMap;
	}

	/** handle overridden security filters of the session
	 * @param zs
	 * @return
	 */
	private static Map<String, String> processOveriddenSessionFilters(ZSession zs)
	{
		Map<String, String > overiddenSessionFilterMap =  new HashMap<String, String>();
		
		// Override entries count only when the session's override flag is set; otherwise an empty
		// map is returned, and intersecting with it changes nothing.
		if (zs.getOverrideSecurityFilters() && zs.getOverrideSecurityFilterMap()!=null)
		{
			for (Iterator<String> iter = zs.getOverrideSecurityFilterMap().keySet().iterator(); iter.hasNext();) 
			{
				String dimensionName = iter.next();
				// Each map value is cast to ArrayList, so values of any other List type would
				// throw ClassCastException here.
				ArrayList<DimensionNode> al = (ArrayList<DimensionNode>) zs.getOverrideSecurityFilterMap().get(dimensionName);
				for (DimensionNode node : al) 
				{
					String dimNodeIds = overiddenSessionFilterMap.get(dimensionName);
					// Ids of one dimension are joined in list order, e.g. nodes 3 then 7 give
					// "3,7".
					if(dimNodeIds == null ) { dimNodeIds = String.valueOf(node.getId()); }
					else { dimNodeIds = dimNodeIds+","+node.getId(); }
					overiddenSessionFilterMap.put(dimensionName, dimNodeIds);
				}
			}
		}
		
		return overiddenSessionFilterMap;
	}

	
	
	/** handle session filters as delivered
	 * @param m_CubePrefs
	 * @return
	 */
	private static Map<String, String> processSessionFilters(EMCubePreferences m_CubePrefs)
	{
		Map<String, String > sessionFilterMap =  new HashMap<String, String>();
		
		// Without a session filter an empty map is returned.
		Filter sessionFilter = m_CubePrefs.getSessionFilter(); 
		if (sessionFilter != null) 
		{
			List<FilterMember> fmCollection = sessionFilter.getFilterMembers();
			for (FilterMember fm : fmCollection) 
			{
				// Members are grouped by the dimension meta's name, so several members of one
				// dimension become one comma-separated id string.
				String dimensionName = fm.getDimensionMeta().getName();
				String dimNodeIds = sessionFilterMap.get(dimensionName);
				if(dimNodeIds == null ) { dimNodeIds = String.valueOf(fm.getNode()); }
				else { dimNodeIds = dimNodeIds+","+fm.getNode(); }
				sessionFilterMap.put(dimensionName, dimNodeIds);
			}
		}
		return sessionFilterMap;
	}
	
	/** handle security filters as delivered
	 * @param zs
	 * @return
	 */
	private static Map<String, String> processSecurityFilters(ZSession zs)
	{
		Map<String, String > securityFiltersMap = new HashMap<String, String>();
		
		// Only the security filters that the user may view are used, and they are empty when any
		// one of them has no members.
		List<Filter> securityFilters = getSecurityFilters(zs.getDataSet(), zs.getUser());
		for (Filter securityFilter : securityFilters) 
		{
			List<FilterMember> fmCollection = securityFilter.getFilterMembers();
			for (FilterMember fm : fmCollection) 
			{
				// Ids from different filters on the same dimension are joined into one string, and
				// getAllLeafChildren later expands that whole string. For one dimension they
				// therefore act as a union, not an intersection.
				String dimensionName = fm.getDimensionMeta().getName();
				String dimNodeIds = securityFiltersMap.get(dimensionName);
				if(dimNodeIds == null ) { dimNodeIds = String.valueOf(fm.getNode()); }
				else { dimNodeIds = dimNodeIds+","+fm.getNode(); }
				securityFiltersMap.put(dimensionName, dimNodeIds);
			}
		}
		
		return securityFiltersMap;
	}

	private static void getDimensionSelectClause(Cube objCube, List<DetailColumn> dimColsChosen,
			Map<String, String> map, StringBuilder selectClause, 
			ColumnMeta col, Locale locale ) 
	{
		DimensionMeta dimMeta = col.getDimensionMeta();
		// Looks up the cube dimension by the dimension meta's name, then its detail column by
		// column name, ignoring case; if no column matches, nothing is added for this column.
		Dimension dimension = objCube.getDimension(dimMeta.getName());
		
		DetailColumn dimDetailColumn = null;
		for(DetailColumn column : dimension.getDetailColumns())
		{
			if(column.getName().equalsIgnoreCase(col.getName())) 
			{ 
				dimDetailColumn = column;
				break;
			}
		}
		if(dimDetailColumn != null) 
		{
			DetailColumn columnImpl = new DetailColumn();
			columnImpl.setTableName(dimMeta.getName());
			// The alias is built from the dimension name, so every column of one dimension shares
			// the alias "D_detail_<dimension>".
			columnImpl.setTableAlias("D_detail_"+dimMeta.getName());
			columnImpl.setDataType(dimDetailColumn.getDataType());
			columnImpl.setName(dimDetailColumn.getName());
			dimColsChosen.add(columnImpl);
			
			// When the display name only repeats the column name, the dimension's display name is
			// prefixed. A column CITY shown as "City" under a dimension displayed as "Region" gets
			// the header "Region.City".
			if(!columnImpl.getName().equalsIgnoreCase(CustomLocalizationFactory.getInstance(locale).getAttributeDisplayName(col)) )
			{
				map.put(dimMeta.getName()+":"+columnImpl.getName(), CustomLocalizationFactory.getInstance(locale).getAttributeDisplayName(col));
			}
			else
			{
				map.put(dimMeta.getName()+":"+columnImpl.getName(),dimMeta.getDisplayName() + "." + CustomLocalizationFactory.getInstance(locale).getAttributeDisplayName(col)); 
			}
			// The ", " separator goes before every column but the first, across both fact and
			// dimension columns, because they share this builder.
			if(selectClause.length() > 0)
				selectClause.append(", ");
			
			selectClause.append(columnImpl.getTableAlias()).append(".").append(columnImpl.getName());
		}
	}

	private static void getFactSelectClause(List<DetailColumn> factColsChosen,
			DetailColumn [ ] arrDetailColumns, Map<String, String> map, 
			StringBuilder selectClause, ColumnMeta col, Locale locale,
			Set<String> eligibleMeasuresCurrencyConversion, double virtualCurrencyConversionFactor) 
	{
				// A fact column matches only when both its column name and its table name equal
				// the ColumnMeta's, ignoring case; if none match, the column is skipped.
				DetailColumn factDetailColumn = locateDetailColumn(arrDetailColumns, col);
				if(factDetailColumn != null) 
				{
					DetailColumn columnImpl = new DetailColumn();
					columnImpl.setTableName(factDetailColumn.getTableName());
					columnImpl.setTableAlias(factDetailColumn.getTableAlias());
					columnImpl.setDataType(factDetailColumn.getDataType());
					columnImpl.setName(factDetailColumn.getName());
					factColsChosen.add(columnImpl);
					
					// If the display name only repeats the column name, the header gets a "FACT."
					// prefix instead.
					if(!columnImpl.getName().equalsIgnoreCase(CustomLocalizationFactory.getInstance(locale).getFactAttributeDisplayName(col)) )
					{
						map.put(factDetailColumn.getTableName()+":"+columnImpl.getName(), CustomLocalizationFactory.getInstance(locale).getFactAttributeDisplayName(col));
					}
					else
					{
						map.put(factDetailColumn.getTableName()+":"+columnImpl.getName(),"FACT."+ CustomLocalizationFactory.getInstance(locale).getFactAttributeDisplayName(col) );
					}
					if(selectClause.length() > 0)
						selectClause.append(", ");
					
					// Conversion applies only for a nonzero factor and a column listed as
					// "MEASURE_<measure>". With factor 1.5, alias F and column MEASURE_AMOUNT this
					// emits "(F.MEASURE_AMOUNT * 1.5) MEASURE_AMOUNT", so the result column keeps
					// its original name.
					if(virtualCurrencyConversionFactor != 0 && eligibleMeasuresCurrencyConversion.contains(columnImpl.getName()))
					{
						
						selectClause.append("(").append(columnImpl.getTableAlias()).append(".").append(columnImpl.getName())
								.append(" * ").append(virtualCurrencyConversionFactor).append(") ").append(columnImpl.getName()); 
					}
					else
					{
						selectClause.append(columnImpl.getTableAlias()).append(".").append(columnImpl.getName());
					}
					
				}
			
	}

	/**
	 * Returns the first detail column whose name and table name equal the ColumnMeta's, ignoring
	 * case, or null if none match.
	 */
	private static DetailColumn locateDetailColumn(DetailColumn[] arrDetailColumns, ColumnMeta col) 
	{
		DetailColumn factDetailColumn = null;
		for                   (int i = 0; i < arrDetailColumns.length; i++) 
		{
			DetailColumn column = arrDetailColumns[i];
			if(column.getName().equalsIgnoreCase(col.getName()) 
					&& 
					column.getTableName().equalsIgnoreCase(col.getTableName())) 
			{
				factDetailColumn = column;
				break;
			}
		}
		return factDetailColumn;
	}
	
	  // an unrestricted viewable filter lifts all restrictions, so an empty list is returned then
	  private static List<Filter> getSecurityFilters(DataSet ds, ACUser user)
	  {
	    List<Filter> userFilters = new ArrayList<Filter>();
	    
	    // Filters are checked in the data set's order against the "View" permission on each
	    // filter's access-control object; filters the user cannot view are ignored.
	    for (SecurityFilter filter : ds.getSecurityFilters())
	    {
	      if (ACManager.getManager().hasPermission(user, "View", filter.getACObject()))
	      {
	        if (!isRestrictedFilter(filter.getFilter())) {
		        userFilters.clear();
		        return userFilters;
		      }
	        userFilters.add(filter.getFilter());
	      }
	    }
	    
	    return userFilters;
	  }
	  
	  	/**
	  	 * A filter is restricted when it has at least one member; a filter with no members limits
	  	 * nothing.
	  	 */
	  	private static boolean isRestrictedFilter(Filter filter)
	  	{
	  		return Integer.valueOf(filter.getFilterMembers().size()) > 0;
	  	}
	  
	  /**
	   * Returns the first detail column whose table name equals FACT_SPEND_TRANSACTION, ignoring
	   * case, or null if none does.
	   */
	  private static DetailColumn getFactSpendTransKeyColumnInfo(DetailColumn[] arrDetailColumns) 
	  {
			DetailColumn column = null;
			for (DetailColumn dc : arrDetailColumns) 
			{
				if(dc.getTableName().equalsIgnoreCase(FACT_SPEND_TRANS) && ! dc.getTableName().equalsIgnoreCase(FACT_SPEND_TRANS_DETAIL)) 
				{
					column = dc;
					break;
				}
			}
			return column;
	}
	  
		 /**
		  * The filter handling works on criterion that the more constrained filter(s) should win.
		  * Both filters are expanded to their leaf node id's per dimension; for dimensions present in both,
		  * retainAll() keeps only the common nodes, and the resulting node id's are pushed into the intersect map.
	   * @throws CubeException 
	   **/
	  	private static Map<String, String> getIntersectionOfFilters(String cubeName, Map<String, String> filter1, Map<String, String> filter2) throws CubeException
	  	{
	  		Map<String, String> intersectFilter = new HashMap<String, String>();
	  		// When both sides are null or empty, the result is an empty map, which the DAO gets as
	  		// no filtering.
	  		if ((filter1 == null || filter1.isEmpty()) && (filter2 == null || filter2.isEmpty())) { return intersectFilter; }
	  		
	  		// The first pass narrows the dimensions both maps share and removes them from filter2.
	  		// The second pass then adds filter2's remaining dimensions, expanded to their leaves.
	  		// Example: leaves {10,11,12} against {11,12,13} give "11,12" for that dimension.
	  		processFilters(cubeName, filter1, filter2, intersectFilter);
	  		processFilters(cubeName, filter2, null, intersectFilter);
	  		
	  		return intersectFilter;
	  	}

		/**
		 * Each dimension of filter1 is expanded to its leaf ids through the OLAP service. The
		 * result is narrowed by filter2 when filter2 has that dimension, and then always written
		 * to intersectFilter. A later write for the same dimension replaces an earlier one.
		 */
		private static void processFilters(String cubeName,Map<String, String> filter1, Map<String, String> filter2, Map<String, String> intersectFilter) throws CubeException
		{
			if(filter1 != null)
			{
				Iterator<String> filterIter = filter1.keySet().iterator();
				while (filterIter.hasNext()) 
				{
					String filterDimension = filterIter.next();
					Set<Integer> leafChildrenSet1 = CubeServiceProvider.getOlapService().getAllLeafChildren(cubeName, filterDimension,filter1.get(filterDimension));
					
					// When filter2 is null (as in the second pass) or empty, the leaves of filter1
					// are stored unchanged.
					if(filter2 != null && !filter2.isEmpty() ) 
					{ retainSecondFilterDim(cubeName, filter2, filterDimension, leafChildrenSet1); }
					
					addNodesForDim(intersectFilter, filterDimension,
							leafChildrenSet1);
				}
			}
		}

		private static void retainSecondFilterDim(String cubeName,
				Map<String, String> filter2, String filterDimension,
				Set<Integer> leafChildrenSet1) throws CubeException 
		{
			if(filter2.containsKey(filterDimension)) 
			{
				Set<Integer> leafChildrenSet2 = CubeServiceProvider.getOlapService().getAllLeafChildren(cubeName, filterDimension,filter2.get(filterDimension));
				// retainAll changes leafChildrenSet1 itself, and this narrowed set is what
				// addNodesForDim writes.
				leafChildrenSet1.retainAll(leafChildrenSet2);
				// Removing the dimension keeps the second pass from writing filter2's own, wider
				// leaf set over the narrowed result.
				filter2.remove(filterDimension);
			}
		}

		private static void addNodesForDim(Map<String, String> intersectFilter,
				String filterDimension, Set<Integer> leafChildrenSet1) 
		{
			if(leafChildrenSet1.size() > 0 )
			{
				intersectFilter.put(filterDimension, getDelimetedStringForSet(leafChildrenSet1));
			}
			else
			{	// no leaf node in common: the dimension keeps a node id that no node has, so it matches no transaction
				intersectFilter.put(filterDimension, "-1");
			}
		}
	  
		private static String getDelimetedStringForSet(Set<Integer> leafChildrenSet)
		{
			// Returns null for an empty set, but addNodesForDim calls this only with a non-empty
			// one, so no null reaches the filter map from there.
			if(leafChildrenSet == null || leafChildrenSet.isEmpty() ) { return null; }
			
			StringBuilder leafIds = new StringBuilder( );

			for (Integer id : leafChildrenSet) { leafIds.append(id).append(","); }

			// Removes the trailing comma, so {11,12} becomes "11,12"; the order follows the set's
			// iteration order.
			leafIds.setLength(leafIds.length() - 1);

			return leafIds.toString();
		}

	/**
	 * The DAO gets the leaf ids of nodeId, or null when nodeId is 0 or less, together with the
	 * caller's filter clause; the cubeId also names the DAO's cube.
	 */
	public static int getTotalTransactionCount(String cubeId,	
	  	 String dimension, String filterClause, int nodeId)	throws CubeException 
	{
		TransactionDAO transDAO = new TransactionDAO(cubeId);
		Set<Integer> leafNodesOfSelectedNode = null;
		
		if(nodeId > 0) 
		{
			// if the user has chosen a dimension member, retrieve its leaf children
			leafNodesOfSelectedNode = CubeServiceProvider.getOlapService().getAllLeafChildren(cubeId, dimension, String.valueOf(nodeId));
		}
				
		return transDAO.getTotalTransactionCount(dimension, leafNodesOfSelectedNode, filterClause);
	}
   
}
