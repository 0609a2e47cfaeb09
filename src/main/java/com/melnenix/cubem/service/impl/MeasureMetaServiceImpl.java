/*
 * Manages measure metadata through JPA: looking measures up, deleting them, saving them and
 * marking them exportable. Deletion detaches a measure from its fact, its dimensions, any
 * dimension preferences that sort by it, its chart states and any cube summary items before
 * removing the row. Saving first syncs each cube dimension's measure list to the measure's own
 * dimension set, then either persists a new calculation measure and grants the user's self role
 * all permissions on it, or merges an existing one. Both delete and save clear the cube's default
 * and filter dimension view caches. The class is read-only transactional by default; the writing
 * methods join or start a read-write transaction.
 */
package com.melnenix.cubem.service.impl;

import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.cubem.service.DatasetService;
import com.melnenix.cubem.service.DefaultDimViewCacheService;
import com.melnenix.cubem.service.FilterDimViewCacheService;
import com.melnenix.cubem.service.MeasureMetaService;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubeSummaryItem;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.impl.MeasureMetaImpl;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * JPA implementation for MeasureMetaService interface
 */
@Repository("measureMetaService")
@Transactional(readOnly = true)
public class MeasureMetaServiceImpl implements MeasureMetaService {
	/**
	 * One logger shared by all instances of the service.
	 */
	private static ClassLogger LOGGER = ClassLogger.getInstance(MeasureMetaServiceImpl.class);

    /**
     * Container-injected entity manager that takes part in the current Spring-managed transaction.
     */
    @PersistenceContext private EntityManager em;

    @Autowired private ACManagerSession acManagerSession;
    @Autowired private DefaultDimViewCacheService defaultDimViewCacheService;
    @Autowired private FilterDimViewCacheService filtertDimViewCacheService;
    @Autowired private DatasetService datasetService;
    @Autowired private AnalyticsFacade analyticsFacade;
	
    
    /**
     * @see MeasureMetaService#getMeasureMetaById(String)
     */
	public MeasureMeta getMeasureMetaById(String id) {
		// Returns null when no measure has this id, which callers use to skip unknown ids.
		return em.find(MeasureMetaImpl.class, id);
	}

    /**
     * @see MeasureMetaService#removeMeasureMeta(String, boolean, String...)
     */
    @Transactional(propagation = Propagation.REQUIRED)
	public int removeMeasureMeta(String cubeMetaId, boolean forceDelete, String...ids) {
        // Counts only measures that were actually removed; this is also the return value.
        int count = 0;
	    for (String id : ids) {
	        // Unknown ids are skipped without error and do not add to the count.
	        MeasureMeta measure = getMeasureMetaById(id);

	        if(measure != null) {
                int csCount = 0;
                // With forceDelete the usage check is skipped, so a measure still referenced by
                // chart states is removed; removeMeasure then unlinks it from those states.
                if (!forceDelete) {// if only not force delete, then check if measure is used in CS
                    Query query = em.createNamedQuery("EMChartState.selectCountByMeasureMeta").setParameter(1, measure);
                    // The count is read through Number because the JPA provider decides the
                    // concrete numeric type of a COUNT result.
                    csCount = ((Number) query.getSingleResult()).intValue();
                }
                // A measure used by one or more chart states is kept and not counted.
                if (csCount == 0) {
                    removeMeasure(measure);
                    count++;
                }
	        }
        }
        // Caches are cleared and analytics status refreshed once per call, and only when something
        // was removed. For example, with ids a and b where only a is used in a chart state and
        // forceDelete is false, count is 1 and the cleanup runs for cubeMetaId.
        if(count > 0) {
            deleteDimensionViewCache(cubeMetaId);
            analyticsFacade.updateAnalyticStatus(cubeMetaId);
        }
		return count;
	}

	/**
	 * Every association that points at the measure is cleared before em.remove, so no managed
	 * entity still refers to the deleted row when the transaction flushes.
	 */
	private void removeMeasure(MeasureMeta measure) {
		LOGGER.info("removeMeasure:: Measure not found in collection - removing "+measure.getName());

		FactMeta fact = measure.getFactMeta();
		CubeMeta cubeMeta = fact.getCubeMeta();
		fact.getMeasureMetas().remove(measure);
		// Only dimensions of the measure's own cube that the measure is linked to are unlinked.
		for(DimensionMeta dimMeta : cubeMeta.getDimensionMetas()) {
			if(measure.getDimensionMetas().contains(dimMeta)) {
				dimMeta.removeMeasure(measure);
				LOGGER.debug("MeasureMetaUpdateLogic", "Removed measure "  + measure.getName() + " from dimension " + dimMeta.getName());
			}
		}

		// Dimension preferences that sort by this measure need a new sort key.
		List<EMDimensionPreferences> dimPrefsAffected = em.createNamedQuery("EMDimensionPreferences.bySortByMeasureID")
				.setParameter(1, measure.getId()).getResultList();
		for(EMDimensionPreferences dimensionPref : dimPrefsAffected) {
			DimensionMeta dimMeta = dimensionPref.getDimensionMeta();
            MeasureMeta firstAvailableMeasure = null;
            // The replacement is the first measure in the dimension's measure collection, in that
            // collection's iteration order. If the collection is empty, sorting falls back to the
            // dimension's FULL_NM column.
            if(!dimMeta.getMeasureMetas().isEmpty()) {
            	firstAvailableMeasure = dimMeta.getMeasureMetas().iterator().next();
            	dimensionPref.setSortByMeasure(firstAvailableMeasure);
                LOGGER.info("Updating EMDimensionPreferences " + dimensionPref.getId() + ": resetting SORT_BY to " + firstAvailableMeasure.getName());
            } else {
            	dimensionPref.setSortByMeasure(null);
            	dimensionPref.setSortByColumn(dimMeta.getColumnByName("FULL_NM"));
                LOGGER.info("Updating EMDimensionPreferences " + dimensionPref.getId() + ": resetting SORT_BY to FULL_NM");
            }
		}

		// Eliminate measure references from the em chart states
		removeChartStateMeasureMetaLink(measure);
		
		// Remove the measure meta from any cube summary item that refers it
		List<CubeSummaryItem> cubeSummaryItems = em.createNamedQuery("CubeSummaryItem.byMeasureMetaID")
				.setParameter(1, measure.getId()).getResultList();
		// The item is taken out of its parent summary's collection instead of being removed
		// through the entity manager.
		for(CubeSummaryItem cubeSummaryItem : cubeSummaryItems) {
			cubeSummaryItem.getCubeSummary().getCubeSummaryItems().remove(cubeSummaryItem);
		}
		// The delete comes last, after every reference above has been cleared.
		em.remove(measure);

	}

	// Remove measure references from emChartStates
	private void removeChartStateMeasureMetaLink(MeasureMeta measure) {
		LOGGER.info("Clearing em chart states for measure : "+measure.getName());

		// The measure is removed from each chart state's measure list, and then the measure's own
		// chart state set is emptied, so both sides of the link agree.
		Iterator<EMChartState> iter = measure.getEmChartStates().iterator();
		while(iter.hasNext()) {
			EMChartState chartState = iter.next();
			chartState.getMeasures().remove(measure);
		}
		measure.getEmChartStates().clear();
	}

    /**
     * @see MeasureMetaService#save(ACUser, CubeMeta, MeasureMeta)
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void save(ACUser user, CubeMeta cubeMeta, MeasureMeta measureMeta) {
		// Passes a null datasetId, so this overload never triggers the tabulation notification.
		save(user, cubeMeta, measureMeta, null);
    }

    /**
     * @see MeasureMetaService#save(ACUser, CubeMeta, MeasureMeta, String)
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void save(ACUser user, CubeMeta cubeMeta, MeasureMeta measureMeta, String datasetId) {
        // Stays null when no cube dimension matches the masking dimension id, and null is then
        // stored on the measure.
        DimensionMeta localdim=null;
        for (DimensionMeta dim : cubeMeta.getDimensionMetas()) {
            //modifies object model
            if(measureMeta.getDimensionMetas().contains(dim)) {
                dim.addMeasure(measureMeta);
            } else {
                dim.removeMeasure(measureMeta);
            }

            // getMaskingMeasureDimension() must not be null, because equals is called on it for
            // every dimension.
            if(measureMeta.getMaskingMeasureDimension().equals(dim.getId())){
                localdim=dim;
            }
        }
        measureMeta.setDimensionMeta(localdim);
        // A null id marks a measure that has not been persisted yet.
        if (measureMeta.getId() == null) {

            // Treat as new CALCULATION
            measureMeta.setDataClass("CALCULATION");
            // Uses the first fact in the cube's collection order; a cube with no facts makes
            // next() throw NoSuchElementException.
            measureMeta.setFactMeta(cubeMeta.getFactMetas().iterator().next());
            // For example, a measure named Margin gets the field name MEASURE_Margin.
            measureMeta.setFieldName("MEASURE_"+measureMeta.getName());
            em.persist(measureMeta);

            // Grant the user's own role all permissions on the new measure
            acManagerSession.setHasAllPermissions(user.getSelfRole(), measureMeta.getACObject(), true);
        } else {
			em.merge(measureMeta);
			// The crosstab notification fires only for existing hybrid or
			// calculation-in-calculation measures and only when a datasetId is given.
			if(datasetId!=null && (measureMeta.isHybridMeasure() || measureMeta.isCalInCalMeasure()))
				updateTabulation(datasetId);
        }
        // A new measure always reaches this branch because its data class was just set to
        // CALCULATION; an existing measure reaches it only if its class is CALCULATION in any
        // letter case.
        if ("CALCULATION".equalsIgnoreCase(measureMeta.getDataClass())) {
            analyticsFacade.updateAnalyticStatus(cubeMeta.getId());
        }

        // Every save stamps the cube's last summary time and clears its view caches, whether the
        // measure is new or existing.
        cubeMeta.setLastSummaryTime(new Timestamp(System.currentTimeMillis()));
        deleteDimensionViewCache(cubeMeta.getId());
    }
    
    /**
     * Attaches the observer registered as crosstab to the observable named
     * crosstab.hybridmeasure.changed, then notifies it with a map whose only entry is datasetId.
     */
    private void updateTabulation(String datasetId) {
    	EmObservable obsrvb=ListenerRegistry.getInstance().getObservable("crosstab.hybridmeasure.changed",true);
		EmObserver observer=ListenerRegistry.getInstance().getObserver("crosstab");
		obsrvb.addObserver(observer);
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("datasetId",datasetId);
		obsrvb.notify(map);
	}

	/**
     * Deletes any stale Default and Filter level Dimension View cache of the cube.
     * @param cubeMetaId
     */
    private void deleteDimensionViewCache(String cubeMetaId) {
        // Both cache kinds are keyed by cube id, so a measure change clears every cached default
        // and filter dimension view of that cube.
        defaultDimViewCacheService.deleteDimensionViewForCube(cubeMetaId);
        filtertDimViewCacheService.deleteFilterDimensionViewForCube(cubeMetaId);
    }

	/**
	 * @see MeasureMetaService#markMeasureAsExportable(MeasureMeta, boolean)
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public void markMeasureAsExportable(MeasureMeta measure, boolean isExportable) {
		// merge copies the state into the managed instance; the returned managed copy is not kept
		// here.
		measure.setExportEnable(isExportable);
		em.merge(measure);
	}

}
