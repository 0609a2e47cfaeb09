/*
 * Cleans up per-user preference rows after a cube refresh has dropped dimensions, measures,
 * dimension or fact attributes, or bookmarks. updateOnCubeRefresh runs in one required transaction
 * and works in a fixed order. It first bulk-deletes dimension and measure preferences tied to
 * dropped dimensions and measures. It then reassigns dimension sort settings that point at a
 * dropped or calculated measure, and next resets or deletes preferences that reference dropped
 * attributes. Last, it sends cube preferences that opened on a dropped bookmark back to the
 * dimension view. Bulk JPQL statements go straight to the database, while sort reassignment loads
 * entities and merges them through the same EntityManager.
 */
package com.melnenix.cubem.service.support;

import com.melnenix.cubem.service.DatasetSaveException;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * SUPPORTS at class level lets private helpers join whatever transaction is active, and
 * updateOnCubeRefresh overrides it with REQUIRED so the whole cleanup commits or rolls back
 * together.
 */
@Repository("preferencesUpdateSupport")
@Transactional(propagation = Propagation.SUPPORTS)
public class PreferencesUpdateSupportImpl implements DatasetUpdateSupport {

  private static final ClassLogger LOGGER = ClassLogger
          .getInstance(PreferencesUpdateSupportImpl.class);
  @PersistenceContext
  private EntityManager em;
  @Autowired(required = false)
  private ACManagerSession acManagerSession;

  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public void updateOnCubeRefresh(DataSet ds, DatasetChangeInfo datasetChangeInfo)
      throws DatasetSaveException {
    // One bulk delete runs per dropped dimension, so an empty dropped list issues no queries; as
    // JPQL bulk statements, these do not update entities already loaded in the persistence
    // context.
    for (DimensionMeta dim : datasetChangeInfo.getDimensionsDropped()) {
      String deleteDimPrefs = "delete from EMDimensionPreferencesImpl dp where dp.dimensionMeta = ?1";
      em.createQuery(deleteDimPrefs).setParameter(1, dim).executeUpdate();
      LOGGER.info("Removed dimension preferences associated with dropped dimension "
              + dim.getName());
    }
    for (MeasureMeta m : datasetChangeInfo.getMeasuresDropped()) {
      String deleteMeasurePrefs = "delete from EMMeasurePreferencesImpl mp where mp.measureMeta = ?1";
      em.createQuery(deleteMeasurePrefs).setParameter(1, m).executeUpdate();
      LOGGER.info("Removed measure preferences associated with dropped measure "
              + m.getName());
    }

    // The dropped-measure names are collected once and used to keep a dropped measure from being
    // chosen as a replacement sort measure.
    Map<String, String> droppedMeasures = getDroppedMeasureMetaMap(datasetChangeInfo);
    CubeMeta cubeMeta = ds.getCubeMeta();
    // For every dimension still in the cube, preferences sorted by a dropped measure are
    // reassigned, and so are preferences sorted by any calculated measure, since the replacement
    // search below only accepts cube measures.
    for (DimensionMeta dimensionMeta : cubeMeta.getDimensionMetas()) {
      for (MeasureMeta droppedMeasure : datasetChangeInfo.getMeasuresDropped()) {
        updateDimensionPreferencesForMeasures(cubeMeta, dimensionMeta,
                droppedMeasure, droppedMeasures);
      }
      for (MeasureMeta calcMeasure : cubeMeta.getCalculatedMeasures()) {
        updateDimensionPreferencesForMeasures(cubeMeta, dimensionMeta,
                calcMeasure, droppedMeasures);
      }
    }
    for (ColumnMeta columnMeta : datasetChangeInfo.getDimAttributesDropped()) {
      updatePrefsForDroppedDimAttribute(columnMeta.getDimensionMeta(), columnMeta);
    }
    for (ColumnMeta columnMeta : datasetChangeInfo.getFactAttributesDropped()) {
      updatePrefsForDroppedFactAttribute(columnMeta);
    }

    // The update query is built once and rebound per bookmark id; for example, dropped bookmark
    // "b1" turns every cube preference with intialPageObjectID "b1" into viewInitialPage
    // "Dimensions" with a null object id.
    if (datasetChangeInfo.getBookmarksDropped().size() > 0) {
      Query updQuery = em
              .createQuery("update EMCubePreferencesImpl cp set cp.viewInitialPage = ?1, "
                      + "intialPageObjectID = null where intialPageObjectID = ?2");
      for (String bkId : datasetChangeInfo.getBookmarksDropped()) {
        int updCount = updQuery.setParameter(1, "Dimensions").setParameter(2,
                bkId).executeUpdate();
        if (updCount > 0) {
          LOGGER.info("Reset Initial View in the cube preferences to default "
                  + "dimension view as the original bookmark view is no longer available. id ["
                  + bkId + "]");
        }
      }
    }
  }

  /**
   * Maps each dropped measure name to itself so containsKey works as a set lookup; duplicate names
   * collapse into one entry and an empty dropped list gives an empty map.
   */
  private Map<String, String> getDroppedMeasureMetaMap(
          DatasetChangeInfo datasetChangeInfo) {
    Map<String, String> droppedMeasureMap = new HashMap<String, String>();
    for (MeasureMeta measure : datasetChangeInfo.getMeasuresDropped()) {
      droppedMeasureMap.put(measure.getName(), measure.getName());
    }
    return droppedMeasureMap;
  }

  /**
   * Loads the dimension preferences of dimensionMeta that sort by measureMeta and picks a
   * replacement per preference, using that preference's own user for the permission check. When no
   * measure qualifies, the sort column is set to the dimension's FULL_NM column and the measure
   * cleared; otherwise the column is cleared and the new measure set.
   */
  private void updateDimensionPreferencesForMeasures(CubeMeta cubeMeta,
                                                     DimensionMeta dimensionMeta, MeasureMeta measureMeta,
                                                     Map<String, String> droppedMeasures) {
    String dpQuery = "select dp from EMDimensionPreferencesImpl dp where dp.dimensionMeta = ?1 and dp.sortByMeasure = ?2";
    List<EMDimensionPreferences> dps = em.createQuery(dpQuery).setParameter(1,
            dimensionMeta).setParameter(2, measureMeta).getResultList();
    for (EMDimensionPreferences dp : dps) {
      MeasureMeta newSortByMeasure = getNewSortMeasure(dimensionMeta,
              dp.getAcUser(), measureMeta, droppedMeasures);
      ColumnMeta newSortByColumn = null;
      if(newSortByMeasure == null) {
        newSortByColumn = dimensionMeta.getColumnByName("FULL_NM");
        // The log reads the old sort measure from dp before the setters below overwrite it.
        LOGGER.info("updateDimensionPreferences Sort by Measure : "
                + dp.getSortByMeasure().getName() + ", changed to dim attribute "
                + newSortByColumn.getName() + " , for user "
                + dp.getAcUser().getName());
      } else {
        LOGGER.info("updateDimensionPreferences Sort by Measure : "
                + dp.getSortByMeasure().getName() + ", changed to measure "
                + newSortByMeasure.getName() + " , for user "
                + dp.getAcUser().getName());
      }
      dp.setSortByColumn(newSortByColumn);
      dp.setSortByMeasure(newSortByMeasure);
      // Each changed preference is merged one at a time, unlike the bulk statements elsewhere in
      // this class.
      dp = em.merge(dp);
    }
  }

  /**
   * Walks the dimension's measures in getMeasureMetas order and returns the first that is a cube
   * measure, passes the permission cache check for View/ViewData for acUser, and is not named in
   * droppedMeasures; it returns null when none qualify. For example, with measures [Calc1 (not a
   * cube measure), Spend (dropped), Count] and the user allowed to view Count, the result is
   * Count.
   */
  private MeasureMeta getNewSortMeasure(DimensionMeta dimensionMeta,
                                         ACUser acUser, MeasureMeta droppedMeasureMeta,
                                        Map<String, String> droppedMeasures) {
    // To sort by any of the measures.
    for (MeasureMeta m : dimensionMeta.getMeasureMetas()) {
      if (!m.isCubeMeasure()
              || !PermissionCacheImpl.getInstance().hasPermission(acUser,
              m.getACObject(), true, "View", "ViewData")) {
        continue;
      }
      if (droppedMeasures.containsKey(m.getName())) {
        continue;
      }
      return m;
    }

    return null;
  }

  /**
   * Uses the dimension's FULL_NM column as the fallback: dimension sort columns and cube search
   * attributes pointing at the dropped column are repointed to it, while display-attribute,
   * snapshot-attribute and transaction preferences referencing it are deleted outright. Each bulk
   * statement matches on the column alone, and its count is logged only when nonzero.
   */
  private void updatePrefsForDroppedDimAttribute(DimensionMeta dimensionMeta,
                                                 ColumnMeta columnMeta) {
    ColumnMeta defaultSearchAttribute = dimensionMeta.getColumnByName("FULL_NM");
    LOGGER.info("dropping column meta with name " + columnMeta.getName()
            + " for dimension " + dimensionMeta.getName());
    int updCount = em
            .createQuery(
                    "update EMDimensionPreferencesImpl dp set dp.sortByColumn = :defCol "
                            + "where dp.sortByColumn = :droppedCol").setParameter(
            "defCol", defaultSearchAttribute).setParameter("droppedCol",
            columnMeta).executeUpdate();
    if (updCount > 0) {
      LOGGER
              .info("Dim prefs for some users were reset as they referenced the dropped attribute "
                      + columnMeta.getName() + ". Count affected : " + updCount);
    }
    updCount = em
            .createQuery(
                    "update EMCubePreferencesImpl cp set cp.searchAttribute = :defCol "
                            + "where cp.searchAttribute = :droppedCol")
            .setParameter("defCol", defaultSearchAttribute).setParameter(
            "droppedCol", columnMeta).executeUpdate();
    if (updCount > 0) {
      LOGGER
              .info("Cube prefs for some users were reset as they referenced the dropped attribute "
                      + columnMeta.getName() + ". Count affected : " + updCount);
    }

    updCount = em
            .createQuery(
                    "delete EMDimensionAttributePreferencesImpl dap where dap.columnMeta = :droppedCol")
            .setParameter("droppedCol", columnMeta).executeUpdate();
    if (updCount > 0) {
      LOGGER
              .info("Removed dimension display attributes from user preferences as they referenced the dropped attribute "
                      + columnMeta.getName() + ". Count affected : " + updCount);
    }
    updCount = em
            .createQuery(
                    "delete EMDimensionSnapshotAttributePreferencesImpl dap where dap.columnMeta = :droppedCol")
            .setParameter("droppedCol", columnMeta).executeUpdate();
    if (updCount > 0) {
      LOGGER
              .info("Removed dimension snapshot attributes from user preferences as they referenced the dropped attribute "
                      + columnMeta.getName() + ". Count affected : " + updCount);
    }
    updCount = em
            .createQuery(
                    "delete EMTransactionPreferencesImpl tp where tp.columnMeta = :droppedCol")
            .setParameter("droppedCol", columnMeta).executeUpdate();
    if (updCount > 0) {
      LOGGER
              .info("Removed dimension snapshot attributes from user preferences as they referenced the dropped attribute "
                      + columnMeta.getName() + ". Count affected : " + updCount);
    }
  }

  /**
   * A dropped fact column affects only transaction preferences here, so rows referencing it are
   * deleted and nothing is reset.
   */
  private void updatePrefsForDroppedFactAttribute(ColumnMeta columnMeta) {
    LOGGER.info("dropping fact column meta with name " + columnMeta.getName());
    int updCount = em
            .createQuery(
                    "delete EMTransactionPreferencesImpl tp where tp.columnMeta = :droppedCol")
            .setParameter("droppedCol", columnMeta).executeUpdate();
    if (updCount > 0) {
      LOGGER
              .info("Removed dimension snapshot attributes from user preferences as they referenced the dropped attribute "
                      + columnMeta.getName() + ". Count affected : " + updCount);
    }
  }

}
