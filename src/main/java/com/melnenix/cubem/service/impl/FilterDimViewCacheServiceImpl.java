/*
 * Caches filter dimension views as JPA entities keyed by a cache key. lastUpdatedDate serves as a
 * recency stamp. A lookup that finds exactly one entry refreshes its stamp and records a hit.
 * Every save refreshes the stamp and records a miss, both in the DimensionFilterCleanup singleton.
 * Eviction removes the entries with the oldest stamps. Bulk deletes can also clear the whole cache
 * or one cube's entries, as DatasetServiceImpl does after a dataset update. Every method overrides
 * the class-level SUPPORTS with REQUIRED, so each one runs in a transaction.
 */
package com.melnenix.cubem.service.impl;

import com.melnenix.cubem.service.FilterDimViewCacheService;
import com.melnenix.viewer.core.DimensionFilterCleanup;
import com.dorsavik.cubem.model.FilterDimensionView;
import com.dorsavik.cubem.model.FilterDimensionViewImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("filterDimViewCacheService")
@Transactional(propagation = Propagation.SUPPORTS)
public class FilterDimViewCacheServiceImpl implements FilterDimViewCacheService{

    private static final ClassLogger logger = ClassLogger.getInstance(FilterDimViewCacheServiceImpl.class);

    @PersistenceContext
    private EntityManager em;

    /**
     * {@inheritDoc}
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public FilterDimensionView getFilterDimensionView(String key) {

        // All entries with the key are fetched so that zero and several matches can both be
        // handled without exceptions.
        List<FilterDimensionView> listfilterDimView = em
                .createQuery("FROM FilterDimensionViewImpl filDimView WHERE filDimView.cacheDimensionKey = ?1")
                    .setParameter(1, key).getResultList();
        FilterDimensionView filterDimView = null;
        // Only a single match counts as found. Zero or two or more entries leave the result null.
        if (listfilterDimView.size() == 1){
            filterDimView = listfilterDimView.get(0);
            // Refreshing the stamp moves this entry to the back of the eviction order.
            filterDimView.setLastUpdatedDate(new Date());
            filterDimView = em.merge(filterDimView);
        }
        // The hit counter goes up on every call, including calls that return null.
        DimensionFilterCleanup.getInstance().addHitCount();
        return filterDimView;
    }
    /**
     * {@inheritDoc}
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public Integer getFilterDimensionViewCount() {

        Number filterDimViewCount = (Number) em
                .createQuery("SELECT COUNT(*) FROM FilterDimensionViewImpl filDimView").getSingleResult();
        // COUNT yields a Number, often a Long, and intValue narrows it to int.
        return filterDimViewCount.intValue();
    }
    /**
     * {@inheritDoc}
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public int deleteFilterDimensionView(int deleteRecordCnt) {

        // Ascending stamp order picks the least recently used ids first. For example, with a limit
        // of 3 and five entries, the three oldest ids are chosen.
        List<Integer> listFilterDimView = em
                .createQuery(
                        "select filDimView.id from FilterDimensionViewImpl filDimView order by filDimView.lastUpdatedDate")
                .setMaxResults(deleteRecordCnt).getResultList();

        String deleteDimPrefs = "DELETE FROM FilterDimensionViewImpl filDimView WHERE filDimView.id IN (:filterIds)";
        // The ids are bound as one collection parameter for the IN list.
        Query qry = em.createQuery(deleteDimPrefs).setParameter("filterIds", listFilterDimView);
        // A bulk JPQL delete runs straight against the database and skips the persistence context.
        // It can delete fewer rows than requested when fewer entries exist.
        int deletedRecords = qry.executeUpdate();
        if (logger.isDebugEnabled()) {
            logger.debug("deleteFilterDimensionView", "Deleted a filter cache  : "
                        + deletedRecords + " with criteria : "
                        + deleteRecordCnt);
        }
        // Returns the number of rows the database reports deleted, not the requested count.
        return deletedRecords;
    }
    /**
     * {@inheritDoc}
     */
    @Transactional(propagation = Propagation.REQUIRED)
    synchronized public void saveDimensionFilter(FilterDimensionView filterDimView) {
        filterDimView.setLastUpdatedDate(new Date());
        // Merge inserts a new entry or overwrites an existing one with the same id.
        em.merge(filterDimView);
        // A save is counted as a cache miss.
        DimensionFilterCleanup.getInstance().addMissCount();
        if (logger.isDebugEnabled()) {
            logger.debug("saveDimensionFilter",
                                "Saved a filter cache having attributes : "
                                + filterDimView);
        }

    }
    /**
     * {@inheritDoc}
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteAllFilterDimensionView() {

        String deleteDimPrefs = "DELETE FROM FilterDimensionViewImpl filDimView";
        Query qry = em.createQuery(deleteDimPrefs);
        // Removes every entry in one bulk statement. The count is used only for debug logging.
        int count = qry.executeUpdate();
        if (logger.isDebugEnabled()) {
            logger.debug("deleteAllFilterDimensionView","Deleted all filter dimension which has count : " + count);
        }
    }
    /**
     * {@inheritDoc}
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteFilterDimensionViewForCube(String cubeMetaId) {
        String deleteDimPrefs = "DELETE FROM FilterDimensionViewImpl filDimView WHERE filDimView.cubeMetaId = ?1";
        // Removes only the entries whose cubeMetaId matches the argument.
        Query qry = em.createQuery(deleteDimPrefs).setParameter(1, cubeMetaId);
        int count = qry.executeUpdate();
        if (logger.isDebugEnabled()) {
            logger.debug("deleteAllFilterDimensionView","Deleted all filter dimension which has count : " + count);
        }
        // The new instance below is not managed, so em.remove is only called if the context holds it.
        FilterDimensionView filterDimView = new FilterDimensionViewImpl();
        filterDimView.setCubeMetaId(cubeMetaId);
        if (em.contains(filterDimView)) {
            em.remove(filterDimView);
        }
    }
}
