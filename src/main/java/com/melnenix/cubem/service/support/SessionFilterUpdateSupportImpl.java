/*
 * Deletes session filter members that no longer match cube data after a refresh. Within one
 * required transaction, it first bulk-deletes every filter member of a dropped dimension. Then,
 * for each dimension still in the cube, it gathers the distinct nodes used by session filters of
 * this cube's preferences. It asks the OLAP service which of those have no spend and deletes the
 * matching members in batches. OLAP failures surface as DatasetSaveException.
 */
package com.melnenix.cubem.service.support;

import com.melnenix.cubem.service.DatasetSaveException;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.exception.CubeException;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("sessionFilterUpdateSupport")
@Transactional(propagation = Propagation.SUPPORTS)
public class SessionFilterUpdateSupportImpl implements DatasetUpdateSupport {
  private static final ClassLogger LOGGER = ClassLogger
          .getInstance(SessionFilterUpdateSupportImpl.class);
  private static final Logger dataRefreshLogger = Logger.getLogger("DataRefreshLogger");


  @PersistenceContext
  private EntityManager em;


  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public void updateOnCubeRefresh(DataSet ds, DatasetChangeInfo datasetChangeInfo)
      throws DatasetSaveException {
      // deleting all filter members of dropped dimensions
      for(DimensionMeta dim : datasetChangeInfo.getDimensionsDropped()){
        String delete = "delete from FilterMemberImpl fm where fm.dimensionMeta = ?1";
        em.createQuery(delete).setParameter(1, dim).executeUpdate();
        dataRefreshLogger.info("deleting all filter members that are associated with deleted dimension "+dim.getDisplayName());
      }
      CubeMeta cubeMeta = ds.getCubeMeta();
    for (DimensionMeta dim : cubeMeta.getDimensionMetas()) {
      updateDetailsOfFilterMember(cubeMeta, dim);
    }
  }



  /**
   * Works in three steps: find distinct filtered nodes, ask the OLAP service which have no spend,
   * then look up and delete the filter members on those nodes; it returns early when either of the
   * first two steps yields nothing.
   */
  private void updateDetailsOfFilterMember(CubeMeta cubeMeta, DimensionMeta dim)
          throws DatasetSaveException {
    // Selecting distinct nodes means each node is sent to the OLAP check once, however many users'
    // session filters use it.
    String select = "select distinct fm.node from EMCubePreferencesImpl cp join cp.sessionFilter f join f.filterMembers fm where cp.cubeMeta = ?1 and fm.dimensionMeta = ?2";
    List filteredNodes = em.createQuery(select).setParameter(1, cubeMeta)
            .setParameter(2, dim).getResultList();
    try {
      if (filteredNodes.isEmpty()) {
        return;
      }
      Collection<Integer> noSpendNodeIds = CubeServiceProvider.getOlapService()
              .getNoSpendNodes(cubeMeta.getId(), dim.getName(), filteredNodes);

      if (noSpendNodeIds.isEmpty()) {
        LOGGER.info("There are no dropped nodes for dimension " + dim.getName());
        return;
      }
      // The node list is bound as a collection parameter in chunks of at most 1000, as each chunk's
      // size is passed straight to the IN list of the generated SQL.
      String select2 = "select fm.id from EMCubePreferencesImpl cp join cp.sessionFilter f join f.filterMembers fm where cp.cubeMeta = ?1 and fm.dimensionMeta = ?2 and fm.node in (?3)";
      List fmIds = new ArrayList();
      // Copied into a List so it can be sliced; 2500 nodes are queried as [0,1000), [1000,2000)
      // and [2000,2500).
      List<Integer> nodeIdList = new ArrayList<Integer>(noSpendNodeIds);
      for (int from = 0; from < nodeIdList.size(); from += 1000) {
        fmIds.addAll(em.createQuery(select2).setParameter(1, cubeMeta)
                .setParameter(2, dim)
                .setParameter(3, new ArrayList<Integer>(
                        nodeIdList.subList(from, Math.min(from + 1000, nodeIdList.size()))))
                .getResultList());
      }
      String fmId;
      int count = 0;
      int batchSize = 1000;
      Collection<String> filterMemberIds = new ArrayList<String>();
      String delete = "delete from FilterMemberImpl fm where fm.id in (?1)";
      for (Iterator iterator = fmIds.iterator(); iterator.hasNext(); ) {
        // The cast assumes filter member ids come back as Strings.
        fmId = (String) iterator.next();
        filterMemberIds.add(fmId);
        count++;
        // Batch n times(Given n to be considered as batch size.)
        if (count % batchSize == 0) {
          em.createQuery(delete).setParameter(1, filterMemberIds).executeUpdate();
          // Clearing after each executed batch lets the same collection gather the next 1000 ids.
          filterMemberIds.clear();
        }
      }
      // Once you get the filter member List,delete the same from
      // FilterMemberImpl
      if (filterMemberIds.size() > 0) {
        // Deletes the partial last batch; when the total is an exact multiple of 1000, such as
        // 2000, nothing is left and this is skipped.
        em.createQuery(delete).setParameter(1, filterMemberIds).executeUpdate();
      }
      LOGGER.info("Check for dropped filter members of bookmarks completed for dimension "
              + dim.getName() + ".");
    } catch (CubeException e) {
      throw new DatasetSaveException(e.getIl8nKey(), e.getMessage(), e);
    }
  }

}
