/*
 * Records and queries the progress of dataset loading jobs through JPA. Steps are stored under a
 * compound key of dataset id, job id and numeric step id. createStep and updateStep write steps,
 * and the two finder methods read them back by status. getJobId draws a new job number and stamps
 * it on the dataset row. The change-log methods turn a stored XML change description into entity
 * references and later bulk-delete it, all through the one injected EntityManager.
 */
package com.melnenix.cubem.service.impl;

import com.melnenix.cubem.service.support.DatasetChangeInfo;
import com.melnenix.cubem.service.support.DatasetChangeMeta;
import com.melnenix.cubem.service.support.IdGenerator;
import com.melnenix.cubem.service.support.StepUpdateService;
import com.thoughtworks.xstream.XStream;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.impl.ColumnMetaImpl;
import com.dorsavik.cubem.model.impl.DimensionMetaImpl;
import com.dorsavik.cubem.model.impl.MeasureMetaImpl;
import com.dorsavik.expensemap.model3.DatasetChangeLog;
import com.dorsavik.expensemap.model3.DatasetLoadingStep;
import com.dorsavik.expensemap.model3.impl.CompoundKey;
import com.dorsavik.expensemap.model3.impl.DatasetLoadingStepImpl;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("stepUpdateService")
@Transactional(propagation=Propagation.SUPPORTS)
public class StepUpdateServiceImpl implements StepUpdateService {
	
	@PersistenceContext
	private EntityManager em;

	/**
	 * REQUIRES_NEW commits the step in its own transaction, so the record stays even if the
	 * caller's work later rolls back.
	 */
	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public DatasetLoadingStep createStep(String datasetId,int jobId,String stepId, String stepName,
			String stepStatus) {
		DatasetLoadingStep step = new DatasetLoadingStepImpl();
		CompoundKey cmdkey = new CompoundKey();
		cmdkey.setDatasetId(datasetId);
		cmdkey.setJobId(jobId);
		// stepId must be a decimal integer string, or NumberFormatException is thrown before
		// anything is written.
		cmdkey.setStepId(Integer.valueOf(stepId));
		step.setComId(cmdkey);
		step.setStepName(stepName);
		step.setStepStatus(stepStatus);
		step.setCreatedDate(new Date());
		// The caller receives the managed copy that merge returns, not the object built above.
		step = em.merge(step);
		return step;
	}

	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public void updateStep(DatasetLoadingStep step, String stepStatus) {
		step.setLastModifiedDate(new Date());
		step.setStepStatus(stepStatus);
		// The caller's object is changed in place, but the managed copy returned by merge is
		// discarded.
		em.merge(step);
	}

	@SuppressWarnings("unchecked")
	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public List<DatasetLoadingStep> getLastFailedStep(String dsId, int jobId) {
		
		// Matches every FAILED step of this dataset and job except step 1, in no set order, so the
		// list may hold several rows or none.
		String query="from DatasetLoadingStepImpl d where d.comId.datasetId = ?1 and d.comId.jobId = ?2 and d.stepStatus = ?3 and d.comId.stepId != ?4";
		Query q =em.createQuery(query);
		List<DatasetLoadingStep> steps=null;
		q.setParameter(1, String.valueOf(dsId));
		q.setParameter(2, Integer.valueOf(jobId));
		q.setParameter(3, "FAILED");
		q.setParameter(4,Integer.valueOf(1));
		steps = q.getResultList();
		
		return steps;
	}

	@SuppressWarnings("unchecked")
	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public List<DatasetLoadingStep> getLastInProgressStep(String dsId,
			int jobId) {
		// Returns every IN-PROGRESS step of the dataset and job, unordered, and an empty list
		// means none matched.
		String query="select d from DatasetLoadingStepImpl d where d.comId.datasetId = ?1 and d.comId.jobId = ?2 and d.stepStatus = ?3";
		
		List<DatasetLoadingStep> steps=null;
		steps = em.createQuery(query).setParameter(1,String.valueOf(dsId))
				.setParameter(2, Integer.valueOf(jobId))
				.setParameter(3,"IN-PROGRESS")
				.getResultList();
		
		return steps;
		
	}

	/**
	 * REQUIRED joins the caller's transaction, so the new id and the dataset update commit or roll
	 * back together.
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public int getJobId(String dsId) {
		String maxJobIdQuery = "select max(f.jobId) from DataSetImpl f";
		IdGenerator idGenerator = new IdGenerator(em ,  "dataset_ID" ,
				"dataset", 1, 1, maxJobIdQuery);
		int id = idGenerator.getNextId();
		// A bulk JPQL update bypasses the persistence context, so a DataSetImpl already loaded
		// keeps its old jobId until refreshed. If no row has this id, the new number is still
		// returned.
		String updateQuery = "UPDATE DataSetImpl d SET d.jobId = :jobId WHERE d.id = :dsId";
		Query query = em.createQuery(updateQuery);
		query.setParameter("jobId", id);
		query.setParameter("dsId", dsId);
		query.executeUpdate();
		return id;
	}

	@SuppressWarnings("unchecked")
	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public DatasetChangeInfo getDatasetChangeInfo(String dsId) {
		DatasetChangeInfo info = new DatasetChangeInfo();
		String query = "select d from DatasetChangeLogImpl d where d.datasetId = ?1";
		List<DatasetChangeLog> list = em.createQuery(query)
				.setParameter(1, dsId)
				.getResultList();
		DatasetChangeLog log = null;
		// Only the first change-log row is read, and with none the empty info object is returned.
		if(!list.isEmpty()) {
			log = list.get(0);
		} else {
			return info;
		}
		
		
		XStream xStream = new XStream();
		xStream.processAnnotations(DatasetChangeMeta.class);
		DatasetChangeMeta meta = (DatasetChangeMeta)  xStream.fromXML(log.getChangeMeta());
		
		for (String measureAdded: meta.getMeasuresAdded()){
			// em.find returns null for an id with no row, and that null is added as is.
			MeasureMeta measure = em.find(MeasureMetaImpl.class, measureAdded);
			info.getMeasuresAdded().add(measure);
		}
		
		for (String measuresDropped: meta.getMeasuresDropped()){
			MeasureMeta measure = em.find(MeasureMetaImpl.class, measuresDropped);
			info.getMeasuresDropped().add(measure);
		}
		
		for (String factAttributesDropped: meta.getFactAttributesDropped()){
			ColumnMeta fact = em.find(ColumnMetaImpl.class, factAttributesDropped);
			info.getFactAttributesDropped().add(fact);
		}
		
		for (String dimAttributesDropped: meta.getDimAttributesDropped()){
			ColumnMeta dim = em.find(ColumnMetaImpl.class, dimAttributesDropped);
			info.getDimAttributesDropped().add(dim);
		}
		
		for (String dimensionsDropped: meta.getDimensionsDropped()){
			DimensionMeta dim = em.find(DimensionMetaImpl.class, dimensionsDropped);
			info.getDimensionsDropped().add(dim);
		}
		
		for (String dimensionsAdded: meta.getDimensionsAdded()){
			DimensionMeta dim = em.find(DimensionMetaImpl.class, dimensionsAdded);
			info.getDimensionsAdded().add(dim);
		}
		
		// Bookmark and dashboard entries are copied as plain strings, with no lookup.
		for (String bookmarksDropped: meta.getBookmarksDropped()){
			info.getBookmarksDropped().add(bookmarksDropped);
		}
		for (String dashboardsDropped: meta.getDashboardsDropped()){
			info.getDashboardsDropped().add(dashboardsDropped);
		}
		
		return info;
	}

	@Transactional(propagation=Propagation.REQUIRED)
	public void deleteDatasetChangeInfo(String dsId) {
		// With one bound value, in (?1) acts as equality and removes every change-log row of this
		// dataset.
		String deleteDatasetChangeInfo="delete DatasetChangeLogImpl dcl where dcl.datasetId in (?1)";
		em.createQuery(deleteDatasetChangeInfo)
		.setParameter(1, dsId)
		.executeUpdate();
	}

}
