/*
 * Turns a user's security filters, saved session filter and current view context into an SQL WHERE
 * fragment that limits fact rows to allowed dimension leaf ids. Each source is first collected
 * into a map from dimension key to a list of DimensionNode objects, with node levels looked up
 * through the cube service. The maps are then expanded to sets of leaf ids and combined: security
 * leaves come first, and session and context leaves are intersected into them dimension by
 * dimension. An empty intersection yields a clause that matches no rows. The two data-refresh
 * methods prune filter members whose dimension was dropped or whose node the OLAP service reports
 * as having no spend.
 */
package com.melnenix.service.cube.logic;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.ICubeService;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.DimensionNodeLeafDetail;
import com.melnenix.service.olap.exception.OlapException;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.SecurityFilter;
import com.dorsavik.expensemap.view2.DimensionState;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.SetUtils;

public class FilterService {
	
    private static final ClassLogger logger = ClassLogger.getInstance(FilterService.class);
    private FilterService() {
    }

    /**
     * Eagerly created single shared instance; the private constructor means getInstance is the
     * only way to obtain it, and the class holds no mutable fields.
     */
    private static FilterService _instance = new FilterService();
    
    public static FilterService getInstance() {
        return _instance;
    }

    /**
     * Both flags choose whether the session filter and the context filters are intersected into
     * the security constraint; security filters are always applied.
     */
    public String getLeafConstraintClause(Cube cube, ZSession zs, boolean includeSession, boolean includeContext) {

        // A user who can view no security filter at all is rejected here, before any other work,
        // with the error key and the user and cube names.
        if (!hasSecurityFilter(zs.getDataSet(), zs.getUser()))
            throw new EmSystemException("errkey.security.filter.exception.10001", zs.getUser().getName()+" user doesn't have any security filter for the cube "+cube.getName(), null);
        ACUser user = zs.getUser();
        DataSet ds = zs.getDataSet();

        // Step 1: Get all applicable filters for the user
        List<Filter> securityFilters = getSecurityFiltersForUser(ds, user);
        // The security map exists when the user has restricting filters or the session carries
        // overrides; otherwise it stays null and only session or context filters can constrain the
        // clause.
        boolean hasSecurityFilters = securityFilters.size() > 0 || zs.getOverrideSecurityFilters();

        Map<String, List<DimensionNode>> securityMap = null; //dimension-name -> list of nodes
        
        if (hasSecurityFilters)
            securityMap = new TreeMap<String, List<DimensionNode>>();

        // Each filter member is keyed by its dimension's table token, so members of different
        // filters on the same dimension collect into one list.
        for (Filter filter: securityFilters) {
            for (FilterMember fm: filter.getFilterMembers()) {
                String dimName = fm.getDimensionMeta().getTableToken();
                addNodeToTheFiltersList(cube, securityMap, dimName, fm.getNode());
            }
        }
        
        // Override nodes are appended to the security nodes of the same dimension rather than
        // replacing them; null or empty override lists are skipped so they cannot create an empty
        // entry.
        if (zs.getOverrideSecurityFilters()) {
        	Set<String> dimensions = zs.getOverrideSecurityFilterMap().keySet();
        	for (String dimension: dimensions){
        		List<DimensionNode> copyFrom = zs.getOverrideSecurityFilterMap().get(dimension);
        		if (copyFrom != null && !copyFrom.isEmpty()){
        			if (securityMap.get(dimension) == null)
        				securityMap.put(dimension, new ArrayList<DimensionNode>());
        			
        			securityMap.get(dimension).addAll(copyFrom);
        		}
        	}
        }
       

        // Step 2: Get all applicable session filters for this context
        Map<String, List<DimensionNode>> sessionMap = null; //dimension-name -> list of nodes
        
        if (includeSession)
            sessionMap = getSessionFilters(cube, user, ds);

        // Step 3: Get all applicable context filters for this context
        Map<String, List<DimensionNode>> contextMap = null; //dimension-name -> list of nodes
        
        if (includeContext)
            contextMap = getContextFilters(cube, zs);

        // Step 4: Build the final where clause
        String finalFilterClause = buildSqlWhereClause(cube, securityMap, sessionMap, contextMap);
        return finalFilterClause;
    }
    
    /**
     * The same pipeline without context filters, always including the session filter; when an
     * override map is passed, the security nodes are added straight into that caller-owned map
     * instead of into a fresh one.
     */
    public String getTopOfCubeFilterClause(Cube cube, DataSet ds, ACUser user, Map<String, List<DimensionNode>> overrideSecFilterMap) {
        if (!hasSecurityFilter(ds, user))
            throw new EmSystemException("errkey.security.filter.exception.10001", user.getName()+" user doesn't have any security filter for the cube "+cube.getName(), null);

        List<Filter> securityFilters = getSecurityFiltersForUser(ds, user);

        Map<String, List<DimensionNode>> securityMap = null; //dimension-name -> list of nodes
        if (null == overrideSecFilterMap)
            securityMap = new HashMap<String, List<DimensionNode>>();
        else 
            securityMap = overrideSecFilterMap;

        for (Filter filter: securityFilters) {
            for (FilterMember fm: filter.getFilterMembers()) {
                String dimName = fm.getDimensionMeta().getTableToken();
                addNodeToTheFiltersList(cube, securityMap, dimName, fm.getNode());
            }
        }

        // Step 2: Get all applicable session filters for this context
        Map<String, List<DimensionNode>> sessionMap = null; //dimension-name -> list of nodes
        
        sessionMap = getSessionFilters(cube, user, ds);
        
        // Step 3: Build the final where clause
        String finalFilterClause = buildSqlWhereClause(cube, securityMap, sessionMap, null);
        return finalFilterClause;
    }
    
    /**
     * Keeps only the nodes that are not an ancestor of another node in the list, so the most
     * specific selection wins. Example: with A at level 2 and B at level 4 whose grandparent is A,
     * walking up from B reaches A as a parent, so A is dropped and only B is returned.
     */
    private List<DimensionNode> createFilterIntersection(Cube cube, String dimension, List<DimensionNode> filters) {
    	boolean addToIntersection = true;
    	
    	ICubeService cubeService = CubeServiceProvider.getCubeService();
        String cubeName = cube.getName();
    	
        List<DimensionNode> intersectionNodes = new ArrayList<DimensionNode>();
    	
        if (null != filters && filters.size() > 0) {
        	Dimension dim = cube.getDimension(dimension);
        	// Each node is compared against every node in the list, itself included; a node is
        	// never deeper than itself, so the self comparison does nothing.
        	for (DimensionNode currNode : filters) {
        		addToIntersection = true;
        		for (int j = 0; j < filters.size(); j++) {
        			DimensionNode node = filters.get(j);
        			// Only deeper nodes can descend from the current one; the walk reloads the
        			// node and climbs parent by parent until it reaches the current node's level.
        			if (currNode.getLevel() < node.getLevel()) {
        				node = cubeService.getNode(cubeName, dim, node.getId());
        				do {
        					if (currNode.getId() == node.getParentId()) {
        						addToIntersection = false;
        						break;
        					}
        					node = cubeService.getNode(cubeName, dim, node.getParentId());
        				} while (currNode.getLevel() < node.getLevel());
        			}
        			if (!addToIntersection) {
        				break;
        			}
        		}
        		if (addToIntersection) {
        			intersectionNodes.add(currNode);
        		}
        	}
        }
        return intersectionNodes;
    }

    /**
     * The intersection result is not assigned here; the leaf sets used for the clause come from
     * organizeFilters on the maps as passed in.
     */
    private String buildSqlWhereClause(Cube cube, Map<String, List<DimensionNode>> securityMap, Map<String, List<DimensionNode>> sessionMap, Map<String, List<DimensionNode>> contextMap) {
        if (CollectionOperations.isNotEmpty(securityMap))
            for (String dimension : securityMap.keySet()) {
            	List<DimensionNode> filters = securityMap.get(dimension);
            	createFilterIntersection(cube, dimension, filters);
            }
        Map<String, Set<Integer>> finalFilters = null;
        try {
            // An OlapException from organizeFilters means some dimension's filters do not overlap,
            // so the clause below matches no rows at all.
            finalFilters = organizeFilters(cube, securityMap, sessionMap, contextMap);
        }
        catch (OlapException e) {
            return " WHERE 1 = 2";
        }
        
        // No constraints in any map gives an empty string, so the query runs unfiltered.
        if (CollectionOperations.isEmpty(finalFilters))
            return "";
        
        //Final Step. Once all the filters have been calculated build the SQL fragment.
        StringBuilder sqlWhereClause = new StringBuilder(" WHERE ");
        
        // Each dimension becomes "<dim>_id in (...)", joined with AND. Example: {"REGION": {3, 7},
        // "VENDOR": {12}} produces " WHERE region_id in (3,7) AND vendor_id in (12)".
        for (Iterator<String> dimIter = finalFilters.keySet().iterator(); dimIter.hasNext(); ) {
            //add dim_id IN (<node-list>)
            String dimName = dimIter.next();
            sqlWhereClause.append(dimName.toLowerCase()).append("_id").append(" in ").append('(');
            for (Iterator<Integer> nodeIter = finalFilters.get(dimName).iterator(); nodeIter.hasNext(); ) {
                Integer node = nodeIter.next();
                sqlWhereClause.append(node);
                //if node id isn't the last node then add comma else close the list
                if (nodeIter.hasNext())
                    sqlWhereClause.append(',');
            }
            //close the bracket
            sqlWhereClause.append(')');
            //if more dimensions to be constrained then add AND operator to the statement
            if (dimIter.hasNext())
                sqlWhereClause.append(" AND ");
        }
        return sqlWhereClause.toString();
    }

    /**
     * Returns null for none of the maps but the shared immutable empty map when all three are
     * empty; otherwise a TreeMap ordered by dimension key, which fixes the column order in the
     * SQL.
     */
    private Map<String, Set<Integer>> organizeFilters(Cube cube, Map<String, List<DimensionNode>> securityMap, Map<String, List<DimensionNode>> sessionMap, Map<String, List<DimensionNode>> contextMap) throws OlapException {
        
        if (CollectionOperations.isEmpty(securityMap) && CollectionOperations.isEmpty(sessionMap) && CollectionOperations.isEmpty(contextMap))
            return MapUtils.EMPTY_MAP;

        Map<String, Set<Integer>> finalResult = new TreeMap<String, Set<Integer>>();

        //First iterate through security map and add all the leaf nodes for each dimension in the final result collection
        if (CollectionOperations.isNotEmpty(securityMap))
            for (String dim : securityMap.keySet()) {
                // A security dimension whose nodes expand to no leaves is left out of the result
                // and so does not restrict that dimension.
                Set<Integer> leafNodes = getLeafNodes(cube, cube.getDimension(dim), securityMap.get(dim));
                if (CollectionOperations.isNotEmpty(leafNodes))
                    finalResult.put(dim, leafNodes);
            }

        // Session filters are merged before context filters; both narrow the same sets in place.
        calculateIntersection(cube, sessionMap, finalResult);

        calculateIntersection(cube, contextMap, finalResult);

        return finalResult;
    }

    /**
     * A dimension new to the result is added as is, while one already present is narrowed with
     * retainAll. Example: security leaves {1, 2, 3} and session leaves {2, 5} leave {2}; session
     * leaves {5} leave nothing and raise the exception.
     */
    private void calculateIntersection(Cube cube, Map<String, List<DimensionNode>> filterMapToMerge, Map<String, Set<Integer>> finalResult) throws OlapException {
        //if there is nothing to merge then simply return
        if (CollectionOperations.isEmpty(filterMapToMerge))
            return;
        for (String dim : filterMapToMerge.keySet()) {
            //for each dimension get all the leaf nodes
            Set<Integer> leafNodes = getLeafNodes(cube, cube.getDimension(dim), filterMapToMerge.get(dim));
            //if there are no leaf nodes... move on to the next dimension
            if (CollectionOperations.isEmpty(leafNodes))
                continue;
            //if current dimension doesn't exist in the final result then add it as is
            if (finalResult.get(dim) == null)
                finalResult.put(dim, leafNodes);
            else {
                //else only keep those elements of the existing list that also appear in the merged list
                Set<Integer> securityLeafNodes = finalResult.get(dim);
                // retainAll changes the set stored in finalResult, so later merges see the
                // narrowed set.
                securityLeafNodes.retainAll(leafNodes);
                if (securityLeafNodes.isEmpty())
                    throw new OlapException("errkey.lmyra.empty.resultset", "No intersection! ", null);
            }
        }
    }

    /**
     * Expands nodes to a sorted, duplicate-free set of leaf ids; an empty or null node list
     * returns the shared immutable empty set.
     */
    private Set<Integer> getLeafNodes(Cube cube, Dimension dimension, List<DimensionNode> dimensionNodes) {
        if (CollectionOperations.isEmpty(dimensionNodes))
            return SetUtils.EMPTY_SET;
        Set<Integer> leafNodes = new TreeSet<Integer>();
        for (DimensionNode node : dimensionNodes) {
            //if the node is a leaf node then directly add it to the leafnodes list
            if (node.getLevel() == dimension.getLevels()) {
                leafNodes.add(node.getId());
                continue;
            }
            //else get all the leafnodes based on this node seed and add it to the final list
            DimensionNodeLeafDetail detail = CubeServiceProvider.getCubeService().getLeafNodesForDimensionalViewer(cube, dimension,
                    node);
            int[] nodeIds = detail.getLeafNodeIds();
            for (int i = 0; i < nodeIds.length; i++)
                leafNodes.add(nodeIds[i]);
        }
        return leafNodes;
    }

    

    /**
     * Returns null, not an empty map, when the user has no session filter or it has no members;
     * callers treat null and empty the same.
     */
    private Map<String, List<DimensionNode>> getSessionFilters(Cube cube, ACUser user, DataSet ds){
        
        Map<String, List<DimensionNode>> sessionMap = null;
        
        // The preferences service is fetched from the application context by bean name on every
        // call.
        UserPreferencesService uPrefs = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class);
        EMCubePreferences cubePrefs = uPrefs.getCubePreferences(user, ds.getCubeMeta());
        Filter sessionFilter = cubePrefs.getSessionFilter();
        if (sessionFilter!=null && sessionFilter.getFilterMembers().size()>0){		//if session filters exist
            sessionMap = new TreeMap<String, List<DimensionNode>>();
            for (FilterMember fm: sessionFilter.getFilterMembers()) {
                String dimName = fm.getDimensionMeta().getTableToken();
                addNodeToTheFiltersList(cube, sessionMap, dimName, fm.getNode());
            }            
        }
        return sessionMap;
    }
    
    /**
     * A node id of 0 is ignored before the dimension gets a list, so it never adds an entry or a
     * constraint.
     */
    private void addNodeToTheFiltersList(Cube cube, Map<String, List<DimensionNode>> filterMap, String dimName, int nodeId) {
    	if (nodeId == 0) {
    		return;
    	}
        if (filterMap.get(dimName)==null)
            filterMap.put(dimName, new ArrayList<DimensionNode>());
        List<DimensionNode> list = filterMap.get(dimName);
    	// The level is read from the cube service because the filter member only carries the node
    	// id; createFilterIntersection and getLeafNodes both depend on this level.
    	int nodeLevel = getNodeLevelInfoFromCache(cube, cube.getDimension(dimName), nodeId);
        DimensionNode dimNode = new DimensionNode(nodeId, 0, nodeLevel, null);
        list.add(dimNode);
    }
    
    private int getNodeLevelInfoFromCache(Cube cube, Dimension dimension, int nodeId) {
        DimensionNode node = CubeServiceProvider.getCubeService().getNode(cube, dimension, nodeId);
    	return node.getLevel();
    }
    
    /**
     * Context filters are keyed by the view dimension's name, unlike security and session filters,
     * which use the table token.
     */
    public Map<String, List<DimensionNode>> getContextFilters(Cube cube, ZSession zs) {
        Map<String, List<DimensionNode>> contextMap = new HashMap<String, List<DimensionNode>>();
        for (TableView tv: zs.getContextView().getTableViews()) {
            String dimName = tv.getDimension().getName();
            // When a table view has multiple kept members, each of them constrains the dimension;
            // otherwise the view's single current member is used.
            Collection<DimensionState> keeps = tv.getMultipleKeeps();
            if (!keeps.isEmpty())
                for (DimensionState dimState: keeps) {
                    addNodeToTheFiltersList(cube, contextMap, dimName, dimState.getMember());
                }
            else 
                addNodeToTheFiltersList(cube, contextMap, dimName, tv.getDimensionState().getMember());
        }
        return contextMap;
    }
    
    /**
     * Collects the filters the user may view. Any viewable filter without members lifts every
     * restriction, so an empty list returns at once even if restricting filters were already
     * collected.
     */
    public List<Filter> getSecurityFiltersForUser(DataSet ds, ACUser user) {
        List<Filter> filters = new ArrayList<Filter>();
        for (SecurityFilter filter: ds.getSecurityFilters()) {
            if (ACManager.getManager().hasPermission(user, "View", filter.getACObject()))
                if (filter.getFilterMembers().size() == 0)          //a filter without members lifts all restrictions
                {
                    filters.clear();
                    return filters;
                }
                else
                    filters.add(filter.getFilter());
        }
        return filters;
    }
    

    /**
     * True as soon as the user can view any one security filter, even one without members; such a
     * user can pass the checks above and still be unrestricted.
     */
    public boolean hasSecurityFilter(DataSet ds, ACUser user) {
        for (SecurityFilter filter: ds.getSecurityFilters()) {
            if (ACManager.getManager().hasPermission(user, "View", filter.getACObject()))
                return true;
        }
        return false;
    }
    
    /**
     * A user is restricted only when at least one viewable filter has members and no viewable
     * filter is empty.
     */
    public boolean isRestrictedUser(DataSet ds, ACUser user){
    	return getSecurityFiltersForUser(ds, user).size() > 0;
    }
    
    
    /**
     * Returns true only when no security filter had a member removed. Members on dropped
     * dimensions go in the first pass; the remaining node ids are grouped by dimension name,
     * checked for spend, and no-spend members are removed in the second pass.
     */
    public boolean updateSecurityFiltersOnDataRefresh(DataSet ds, Cube cube, List<String> droppedDimensionIds) throws Exception {
        
        Set<String>  invalidSecFilters = new HashSet<String>();

        Map<String, Collection<Integer>>  mapOfNodeIdsToCheck = new HashMap<String, Collection<Integer>>();

        //Prepare a list of nodes to check for spends.
        for (SecurityFilter filter : ds.getSecurityFilters()) {
            // The explicit iterator is needed so members can be removed from the filter's own
            // collection while it is traversed.
            for(Iterator<FilterMember> fmIterator = filter.getFilterMembers().iterator(); fmIterator.hasNext(); ){
                FilterMember fm = fmIterator.next();
                String  dimId = fm.getDimensionMeta().getId();
                String  dimName = fm.getDimensionMeta().getName();
                if (droppedDimensionIds.contains(dimId)) {
                    invalidSecFilters.add(filter.getId());
                    logger.debug("updateSecurityFiltersOnDataRefresh","Removed filter member for dropped dimension " + dimName);
                    fmIterator.remove();
                } else {
                    // Node ids are collected per dimension into a set, so each distinct node is
                    // sent to the OLAP service once.
                    Collection<Integer> nodeIds = mapOfNodeIdsToCheck.get(dimName);
                    if (nodeIds == null)
                        mapOfNodeIdsToCheck.put(dimName, (nodeIds = new HashSet<Integer>()));
                    nodeIds.add(fm.getNode());
                }
            }
            
        }

        //Check for no spend nodes.
        for (String dimName : mapOfNodeIdsToCheck.keySet()) {        
            // The map's value for each dimension is replaced by the node ids reported as having no
            // spend, so the second pass only tests membership.
            Collection<Integer> noSpendNodes = CubeServiceProvider.getOlapService().getNoSpendNodes(cube.getName(), dimName, mapOfNodeIdsToCheck.get(dimName));
            mapOfNodeIdsToCheck.put(dimName, noSpendNodes);
        }        

        //Remove all filter members for which the nodes should not have been use.
        for (SecurityFilter filter : ds.getSecurityFilters()) {
            for(Iterator<FilterMember> fmIterator = filter.getFilterMembers().iterator(); fmIterator.hasNext(); ){
                FilterMember fm = fmIterator.next();
                String  dimName = fm.getDimensionMeta().getName();

                // Every member left after the first pass has its dimension name in the map, so the
                // lookup finds a collection for it.
                Collection<Integer> noSpendNodes = mapOfNodeIdsToCheck.get(dimName);
                if (noSpendNodes.contains(fm.getNode())) {
                    invalidSecFilters.add(filter.getId());
                    logger.debug("updateSecurityFiltersOnDataRefresh","Removed filter member for dropped/no spend node " + fm.getNode() + "(" + fm.getMemberName() + ")");
                    fmIterator.remove();
                }
            }
            // The "Invalid:" prefix check keeps repeated refreshes from stacking the prefix on an
            // already marked filter.
            if (invalidSecFilters.contains(filter.getId()) && !filter.getName().startsWith("Invalid:")) {
                filter.setName("Invalid: " + filter.getName());
            }
        }        

        return invalidSecFilters.isEmpty();
    }
    
    /**
     * Applies the same two-pass pruning to each user's session filter, skipping users without
     * "ViewData" permission on the dataset and users with no session filter, then saves the filter
     * even when nothing was removed.
     */
    public void updateSessionFiltersOnDataRefresh(DataSet ds, Cube cube, List<String> droppedDimensionIds) throws Exception {
        ACManagerSession acManagerSession = ModelUtil.getACManagerSession();
        // The empty string passed here is handed straight to the session's user lookup, and every
        // user returned is checked in turn.
        List<ACUser> users = acManagerSession.getACUsers("");
        for(ACUser   user : users) {
            if (!PermissionCacheImpl.getInstance().hasPermission(user, ds.getACObject(), false, "ViewData"))
                continue;

            //Gets session prefs for this user
            EMCubePreferences prefs = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class)
                    .getCubePreferences(user, ds.getCubeMeta());
            Filter sessionFilter = prefs.getSessionFilter();

            //if no session filters exist... move on to the next user
            if (sessionFilter == null) {
                continue;
                }

            //Otherwise remove references to deleted dimensions and nodes
            logger.debug("updateSessionFiltersOnDataRefresh", "Updating session filter for user " + user.getName());

            // A fresh map per user keeps one user's no-spend results from being applied to another
            // user's filter.
            Map<String, Collection<Integer>>  mapOfNodeIdsToCheck = new HashMap<String, Collection<Integer>>();
            for(Iterator<FilterMember> fmIterator = sessionFilter.getFilterMembers().iterator(); fmIterator.hasNext(); ){
                FilterMember fm = fmIterator.next();
                String  dimId = fm.getDimensionMeta().getId();
                String  dimName = fm.getDimensionMeta().getName();
                if (droppedDimensionIds.contains(dimId)) {
                    logger.debug("updateSessionFiltersOnDataRefresh","Removed filter member for dropped dimension " + dimName);
                    fmIterator.remove();
                } else {
                    Collection<Integer> nodeIds = mapOfNodeIdsToCheck.get(dimName);
                    if (nodeIds == null)
                        mapOfNodeIdsToCheck.put(dimName, (nodeIds = new HashSet<Integer>()));
                    nodeIds.add(fm.getNode());
                }
            }
            for (String dimName : mapOfNodeIdsToCheck.keySet()) {
                Collection<Integer> noSpendNodes = CubeServiceProvider.getOlapService().getNoSpendNodes(cube.getName(), dimName, mapOfNodeIdsToCheck.get(dimName));
                mapOfNodeIdsToCheck.put(dimName, noSpendNodes);
            }
            for(Iterator<FilterMember> fmIterator = sessionFilter.getFilterMembers().iterator(); fmIterator.hasNext(); ){
                FilterMember fm = fmIterator.next();
                String  dimName = fm.getDimensionMeta().getName();

                Collection<Integer> noSpendNodes = mapOfNodeIdsToCheck.get(dimName);
                if (noSpendNodes.contains(fm.getNode())) {
                    logger.debug("updateSessionFiltersOnDataRefresh","Removed filter member for dropped/no spend node " + fm.getNode() + "(" + fm.getMemberName() + ")");
                    fmIterator.remove();
                }
            }

            //Save the updated session filter for this user
            com.dorsavik.cubem.model.ModelUtil.getFilterHome().save(sessionFilter);
        }
    }
}
