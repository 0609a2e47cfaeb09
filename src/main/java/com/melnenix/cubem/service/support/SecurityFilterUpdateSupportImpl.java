/*
 * Prunes a dataset's security filter members that no longer point at valid data after a refresh
 * and flags the filters that lost members. It makes two passes over ds.getSecurityFilters(). The
 * first pass removes members of dropped dimensions and gathers the remaining node ids per
 * dimension name. The OLAP service is then asked once per dimension which of those nodes have no
 * spend, and the second pass removes members on those nodes. Every filter that lost a member gets
 * an "Invalid: " name prefix, and the change info records whether any filter was affected.
 */
package com.melnenix.cubem.service.support;

import com.melnenix.cubem.service.DatasetSaveException;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.exception.CubeException;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.SecurityFilter;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("securityFilterUpdateSupport")
@Transactional(propagation = Propagation.SUPPORTS)
public class SecurityFilterUpdateSupportImpl implements DatasetUpdateSupport {

  private static final ClassLogger LOGGER = ClassLogger
          .getInstance(SecurityFilterUpdateSupportImpl.class);
  private static final Logger dataRefreshLogger = Logger.getLogger(
          "DataRefreshLogger");

  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public void updateOnCubeRefresh(DataSet ds, DatasetChangeInfo datasetChangeInfo)
      throws DatasetSaveException {
    // Holds the ids of filters that lost at least one member in either pass.
    Set<String> invalidSecFilters = new HashSet<String>();
    // Keyed by dimension name; after the OLAP call each value is replaced by the no-spend subset
    // of its ids, e.g. {"Region": [5, 7, 9]} becomes {"Region": [7]} when only node 7 has no
    // spend.
    Map<String, Collection<Integer>> mapOfNodeIdsToCheck = new HashMap<String, Collection<Integer>>();
    for (SecurityFilter filter : ds.getSecurityFilters()) {
      for (Iterator<FilterMember> fmIterator = filter.getFilterMembers().iterator(); fmIterator
              .hasNext(); ) {
        FilterMember fm = fmIterator.next();
        String dimName = fm.getDimensionMeta().getName();
        // for a deleted dimension remove it right away
        if (datasetChangeInfo.getDimensionsDropped().contains(
                fm.getDimensionMeta())) {
          invalidSecFilters.add(filter.getId());
          LOGGER.info("Removed security filter member for dropped dimension "
                  + dimName);
          dataRefreshLogger.info("Removed security filter member id:"
                  + filter.getId() + " for dropped dimension " + dimName);
          // Removing through the iterator avoids a ConcurrentModificationException and keeps
          // dropped-dimension members out of the OLAP check below.
          fmIterator.remove();
          continue;
        }
        Collection<Integer> nodeIds = mapOfNodeIdsToCheck.get(dimName);
        if (nodeIds == null) {
          nodeIds = new HashSet<Integer>();
          mapOfNodeIdsToCheck.put(dimName, nodeIds);
        }
        nodeIds.add(fm.getNode());
      }
    }
    //Check the filter members against the cube whether they are still valid.
    for (String dimName : mapOfNodeIdsToCheck.keySet()) {
      try {
        Collection<Integer> noSpendNodes = CubeServiceProvider.getOlapService()
                .getNoSpendNodes(ds.getCubeMeta().getId(), dimName,
                mapOfNodeIdsToCheck.get(dimName));
        mapOfNodeIdsToCheck.put(dimName, noSpendNodes);
      } catch (CubeException e) {
        // A CubeException on any dimension aborts the whole update, wrapped with its i18n key and
        // message.
        throw new DatasetSaveException(e.getIl8nKey(), e.getMessage(), e);
      }
    }
    for (SecurityFilter filter : ds.getSecurityFilters()) {
      for (Iterator<FilterMember> fmIterator = filter.getFilterMembers().iterator(); fmIterator
              .hasNext(); ) {
        FilterMember fm = fmIterator.next();
        String dimName = fm.getDimensionMeta().getName();
        // The key is present because the first pass recorded the dimension of every member it
        // kept.
        Collection<Integer> noSpendNodes = mapOfNodeIdsToCheck.get(dimName);
        if (noSpendNodes.contains(fm.getNode())) {
          invalidSecFilters.add(filter.getId());
          LOGGER.debug(
                  "updateSecurityFiltersOnDataRefresh",
                  "Removed filter member for dropped/no spend node "
                          + fm.getNode() + "(" + fm.getMemberName() + ")");
          dataRefreshLogger.info("updateSecurityFiltersOnDataRefresh: Removed "
                  + "filter member for NO spend node " + fm.getNode() + "("
                  + fm.getMemberName() + ")");
          fmIterator.remove();
        }
      }
      if (invalidSecFilters.contains(filter.getId())) {
        // The prefix check stops a filter already marked on an earlier refresh from being prefixed
        // a second time.
        if (!filter.getName().startsWith("Invalid:")) {
          filter.setName("Invalid: " + filter.getName());
          dataRefreshLogger.info("Security Filter '" + filter.getName()
                  + "' having id:" + filter.getId() + " is marked as invalid.");
        }
      }
    }
    // The flag is true only when this run removed at least one member from some filter.
    datasetChangeInfo.setSecuityFiltersAffected(!invalidSecFilters.isEmpty());
  }

}
