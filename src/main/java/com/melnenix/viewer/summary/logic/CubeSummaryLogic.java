/*
 * Builds and caches per-cube summary records, each holding the leaf-member count of every
 * dimension and the top-of-cube value of measures tied to at least one dimension, computed through
 * the OLAP service under the user's top-of-cube filter clause. Records are keyed by a where-clause
 * string: the user's id when the user has restricting filters, or the literal "null" shared by all
 * unrestricted users. updateAll stamps the cube's last summary time and rebuilds stale records for
 * every user allowed to view data, while getSummary does the same for one user on demand. Both
 * compare a record's update time with the cube's summary time and recreate it through
 * createNewSummary when it is older or missing.
 */
package com.melnenix.viewer.summary.logic;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.data.TreeNodeAttributes;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.cube.logic.FilterService;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubeSummary;
import com.dorsavik.cubem.model.CubeSummaryHome;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.framework.exception.CubeSummaryException;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.exception.ParserException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.SecurityFilter;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.MeasureInfo;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Class to handle operations on cube summaries.
 * A utility for getting, creating, and updating {@link CubeSummary},
 * which holds pre-computed summary values for this cube.
 * This is used as the default, top-of-cube dimension and measures which are shown in the summary
 *
 */

public class CubeSummaryLogic {
	
	
	private static final ClassLogger logger = ClassLogger.getInstance(CubeSummaryLogic.class);
		
	/**
	 * Eagerly created single instance; the private constructor keeps callers on getInstance.
	 */
	private static CubeSummaryLogic _instance = new CubeSummaryLogic();

	public static CubeSummaryLogic getInstance(){
		return _instance;
	}

    private CubeSummaryLogic(){}
	
	/**
	 * Refreshes the cached summaries of every user; with force set, an existing summary is rebuilt
	 * whatever its age.
	 */
	public void updateAll(DataSet ds, boolean force)
	{
		try {
			CubeMeta cubeMeta = ds.getCubeMeta();
	
			// get this regardless in case they don't have permission to view data.  in which case we don't create a summary
			cubeMeta.setLastSummaryTime(new Timestamp(System.currentTimeMillis()));
	
			if (cubeMeta.getCubeSummaries().isEmpty())
				return;
	
			// get all users
			Date lastSummarized = cubeMeta.getLastSummaryTime();
			ACManagerSession acManagerSession = ModelUtil.getACManagerSession();
			List<ACUser> users = acManagerSession.getACUsers("");

			for (ACUser user : users) {

				// Users without the ViewData permission on the data set get no summary at all.
				if (!PermissionCacheImpl.getInstance().hasPermission(user, ds.getACObject(), false, "ViewData"))
					continue;

				boolean hasFilters=false;
				try
				{
					hasFilters = userHasValidFiltersOnDataset(ds, user);
				}catch(com.dorsavik.acl.util.SecurityException e)
				{
					//user does not have a security filter hence we cannot check the summary cache.we just skip this.
					logger.debug("updateAll","Security Filter is not applied to the user "+user.getDisplayName());
					continue;
				}
				logger.info("Checking cube summary for user : "+user.getName());
				
				// An unrestricted user shares the "null" keyed summary, so only restricted users
				// get a summary of their own.
				String summaryKey = user.getId();
				
				CubeSummary summary; 
				if (!hasFilters)
					summaryKey = "null";
				
				CubeSummaryHome home = com.dorsavik.cubem.model.ModelUtil.getCubeSummaryHome();
				// Any lookup failure, not just a missing record, is treated as no summary, which
				// leads to creating one.
				try {
					summary= home.findByCubeMetaIDAndWhereClause(ds.getCubeMeta().getId(), summaryKey);
				}
				catch (Exception e) {
					summary = null;
				}
				// Because lastSummarized was stamped at the start of this call, a summary stored
				// before the call counts as stale. The shared "null" summary is rebuilt for the
				// first unrestricted user, stamped no earlier than lastSummarized, and so is kept
				// for later unrestricted users unless force rebuilds it each time.
				if ((summary != null) && (force || summary.getLastUpdateTime().before(lastSummarized))) {
					cubeMeta.getCubeSummaries().remove(summary);
					home.remove(summary);
					summary = null;
				}
				if (summary == null) {
					summary = createNewSummary (summaryKey, ds, user);
				}
			}
		}
		catch (CubeException e) {
			// CubeException is rethrown as the unchecked CubeSummaryException, keeping its i18n
			// key and message.
			CubeSummaryException err = new CubeSummaryException(e.getIl8nKey(), e.getMessage(), e);
			logger.error("updateAll :: ","CubeException while updating cube summary : "+e.getMessage(),err);
			throw err;
		}		

	}
	
	/**
	 * Returns the user's cached summary, creating it when absent or older than the cube's last
	 * summary time; a user with no viewable security filter gets a CubeSummaryException instead.
	 */
	public CubeSummary getSummary (ACUser user, DataSet ds){
		CubeSummary summary = null;
		try {
			boolean hasFilters=userHasValidFiltersOnDataset(ds, user);

			String whereClause = null;
			if (!hasFilters)
				whereClause= "null";
			else
				whereClause= user.getId();


			// If cube summary not created, create cached summary.

			CubeSummaryHome home = com.dorsavik.cubem.model.ModelUtil.getCubeSummaryHome();

			// Only ObjectNotFoundException means no record here; other lookup failures propagate.
			try {
				summary = home.findByCubeMetaIDAndWhereClause(ds.getCubeMeta().getId(), whereClause);
			}
			catch (ObjectNotFoundException ignore) {}

			// The stale record is dropped both from the cube's collection and from storage before
			// being rebuilt.
			if ((summary != null) && (summary.getLastUpdateTime().before(ds.getCubeMeta().getLastSummaryTime()))) {
				ds.getCubeMeta().getCubeSummaries().remove(summary);
				home.remove(summary);
				summary = null;
			}
			if (summary == null) {
				summary = this.createNewSummary (whereClause, ds, user);
			}
			return summary;
		}
		catch (CubeException e) {
			CubeSummaryException err =  new CubeSummaryException(e.getIl8nKey(), e.getMessage(), e);
			logger.error("getSummary :: ","CubeException while getting cube summary : "+e.getMessage(),err);
			throw err;
		}catch (com.dorsavik.acl.util.SecurityException e) {
			// The security message becomes the exception's key and its message is left empty.
			CubeSummaryException err =  new CubeSummaryException(e.getMessage(), "", e);
			logger.error("getSummary :: ","SecurityException: security filter not applied to the user "+e.getMessage(),err);
			throw  err;
		}
		
	}
	
	/**
	 * The summary record is created first with the current time, then one item is added per
	 * dimension and per qualifying measure, all computed under the same top-of-cube clause.
	 */
	private CubeSummary createNewSummary (String whereClause, DataSet ds, ACUser user) throws CubeException {
		CubeSummary summary = null;
		CubeMeta cubeMeta = ds.getCubeMeta();
		summary =  com.dorsavik.cubem.model.ModelUtil.getCubeSummaryHome().create(cubeMeta, whereClause, new Timestamp(System.currentTimeMillis()));
		Cube cube = CubeServiceProvider.getCubeService().getCube(ds.getCubeMeta().getId());
		// The clause depends on the given user, so a shared "null" summary reflects whichever user
		// triggered its creation.
		String topClause = FilterService.getInstance().getTopOfCubeFilterClause(cube, ds, user,null);
		// insert dimensions
		for (DimensionMeta dimMeta : cubeMeta.getDimensionMetas()) {
			logger.info("Get total dimension count for : "+dimMeta.getName());
			int dimCount = this.getDimensionTotalCount(dimMeta.getName(), topClause,cube);
			com.dorsavik.cubem.model.ModelUtil.getCubeSummaryItemHome().create(summary, dimMeta, dimCount);
		}
		// insert measures
		TreeNode treeNode = this.getTopOfCube(cube,topClause);
		for (MeasureMeta measureMeta : cubeMeta.getMeasureMetas()) {
			// Measures not tied to any dimension are left out of the summary.
			if (measureMeta.getDimensionMetas().size() > 0) {
				double measureValue = this.getMeasureValue(treeNode, measureMeta, cube, cubeMeta);
				// Infinite results, such as from a division by zero, are stored as 0.0.
				if (Double.isInfinite(measureValue))
					measureValue = 0.0;
				com.dorsavik.cubem.model.ModelUtil.getCubeSummaryItemHome().create(summary, measureMeta, measureValue);
			}
		}
		return summary;
	}

   
	
	/**
	 * Counts leaf members of the named dimension that satisfy the filter clause.
	 */
	private int getDimensionTotalCount(String dimensionName, String topClause, Cube cube)
			throws CubeException {
		Dimension dimension = cube.getDimension(dimensionName);
        TreeNodeAttributes attr = new TreeNodeAttributes();
        attr.setDimensionName(dimensionName);
        attr.setFilterSqlWhereClause(topClause);
		return CubeServiceProvider.getOlapService().getDimensionLeafCount(dimension, attr);
	}
	
	/**
	 * Fetches the filtered root node with every cube measure attached, including currency
	 * conversion info, so one node serves all measure lookups.
	 */
	private  TreeNode getTopOfCube(Cube cube, String topClause)
			throws CubeException {
		TreeNodeAttributes attr = new TreeNodeAttributes();
        attr.setFilterSqlWhereClause(topClause);
        List<Measure> measures = CubemUtil.getMeasuresWithCurrencyConverionInfo(cube, null);
        for (Measure measure : measures)
        	attr.addMeasure(measure);
        TreeNode node = null;
		
		node = CubeServiceProvider.getOlapService().getRootNode                                  
				(cube, attr);
		return node;
	}

	/**
	 * Returns 0.0 when parsing a calculated measure fails, and also for a calculated measure whose
	 * percentage type is neither default, total nor drill point.
	 */
	private double getMeasureValue(TreeNode treeNode, MeasureMeta measureMeta, Cube cube, CubeMeta cubeMeta) {
		double measureTotal = 0.0;
		try{
			Measure measure = cube.getMeasure(measureMeta.getName());
			if(measureMeta.isCalculatedMeasure())
			{
				MeasureInfo info = CubeUtil.genMeasureInfo(measureMeta);
				Measure[] measures = cube.getMeasures();
				treeNode.addMeasureValueToTreeNodeIfRequired(info, cubeMeta.getCalculatedMeasures(),false);
				// Default percentage evaluates straight from the node; total and drill point first
				// need the totals filled in.
				if(info.getIvPercentageOfMeasure()==MeasureMeta.PERCENTAGE_OF_DEFAULT)
						measureTotal= info.evaluate(treeNode.getMeasures());
				else if(info.getIvPercentageOfMeasure()==MeasureMeta.PERCENTAGE_OF_TOTAL || info.getIvPercentageOfMeasure()==MeasureMeta.PERCENTAGE_OF_DRILLPOINT)
				{							
						setTotals(measures,info,treeNode);
						measureTotal = info.evaluate(treeNode.getMeasures());
				}				
			}else
			{
				measureTotal = treeNode.getMeasureValue(measure).doubleValue();
			}
		}catch(ParserException e)
		{
			logger.debug("getMeasureValue",e.getMessage(),e);
		}		
		return measureTotal;
	}
	
	/**
	 * Fills both the top-of-cube and filter totals with the same root-node values keyed by measure
	 * name, creating each map only if absent and overwriting existing entries.
	 */
	private void setTotals(Measure[] measures,MeasureInfo info, TreeNode node)
	{
		for(Measure measure: measures)
		{
			Number number = node.getMeasureValue(measure);
			if(info.getTopOfCubeTotal() == null)
				info.setTopOfCubeTotal(new HashMap<String, Double>());
			info.getTopOfCubeTotal().put(measure.getName(), new Double(number.doubleValue()));
		}
		for(Measure measure: measures)
		{
			Number number = node.getMeasureValue(measure);
			if(info.getFilterTotal() == null)
				info.setFilterTotal(new HashMap<String, Double>());
			info.getFilterTotal().put(measure.getName(), new Double(number.doubleValue()));
		}
	}
	
	
	
	/**
	 * Returns true when every security filter the user may view has members, or else when the
	 * user's session filter has members; throws when the user may view no security filter. For
	 * example, viewable filters with 3 and 0 members give false at the second, and a session
	 * filter with 2 members then turns the result back to true.
	 */
	private boolean userHasValidFiltersOnDataset(DataSet ds, ACUser user) throws com.dorsavik.acl.util.SecurityException
	{
		//first check if user has any security filter(s) applied
		boolean hasFilters = true;
		List<SecurityFilter> securityFilters = ds.getSecurityFilters();
		int numFilters=0;
        // Filters the user lacks View permission on are neither counted nor checked.
        for (SecurityFilter filter : securityFilters) {	                
			if (!ACManager.getManager().hasPermission(user,"View",filter.getACObject()))
                continue;
			numFilters += 1;
			// One viewable filter without members ends the scan at once; numFilters is already at
			// least 1 then, so no exception follows.
			if (filter.getFilterMembers().size() == 0) {
				hasFilters = false;
				break;
			}
        }
        
        if(numFilters==0)
        {
        	com.dorsavik.acl.util.SecurityException ex = new com.dorsavik.acl.util.SecurityException("errkey.security.filter.exception.10001");
        	throw ex; 
        }        
        
        // Only when a security filter leaves the user unrestricted are the session preferences
        // consulted.
        if (!hasFilters)
		{
        	//now check is user has any session filter(s) applied
        	hasFilters=false;
			UserPreferencesService userPrefMgr = ApplicationContextLocator.getBean(
					"userPreferencesManager", UserPreferencesService.class);
			EMCubePreferences prefs = userPrefMgr.getCubePreferences(user, ds.getCubeMeta());	
			Filter sessionFilter = prefs.getSessionFilter();
			if(sessionFilter!=null)
			{
				List<FilterMember> filterMembers = sessionFilter.getFilterMembers();
				if(filterMembers.size() >  0)//either security filter(s) not applied or no restrictons by user on the filters
					hasFilters =  true;
			}			
		}
        return  hasFilters;
	}

}
