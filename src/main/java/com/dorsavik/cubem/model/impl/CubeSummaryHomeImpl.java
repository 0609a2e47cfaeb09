/*
 * Creates and looks up CubeSummary records, each tied to a cube meta and a where clause, through
 * named queries run by the inherited executeQuery with positional parameters.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubeSummary;
import com.dorsavik.cubem.model.CubeSummaryHome;
import com.dorsavik.dao.impl.AbstractGenericHomeImpl;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The Home class implementation for the CubeSummary domain.
 */
@Repository("cubeSummaryHome")
@Transactional(propagation=Propagation.SUPPORTS)
public class CubeSummaryHomeImpl extends AbstractGenericHomeImpl<CubeSummary>
		implements CubeSummaryHome {

	public CubeSummaryHomeImpl() {
		super(CubeSummaryImpl.class);
	}
	
	@Override
	public CubeSummary create(CubeMeta cubeMeta, String whereClause, Date lastUpdateTime){
		CubeSummary summary = new CubeSummaryImpl();
		summary.setCubeMeta(cubeMeta);
		// Sets both sides of the link: the summary's cubeMeta is what the mapping stores, while
		// adding to the cube's list keeps the in-memory cube consistent without a reload.
		cubeMeta.getCubeSummaries().add(summary);
		summary.setLastUpdateTime(lastUpdateTime);
		summary.setWhereClause(whereClause);

		save(summary);
		return summary;
	}

	@Override
	public List<CubeSummary> findByCubeMetaID(String cubeMetaId) throws ObjectNotFoundException{
		return executeQuery("CubeSummary.byCubeMetaID", false, new Object[] { cubeMetaId });
	}

	@Override
	public CubeSummary findByCubeMetaIDAndWhereClause(String cubeMetaId, String whereClause) throws ObjectNotFoundException {
		// Returns only the first element of the query's result list, so if one cube has several
		// summaries with the same clause, the rest are ignored.
		return executeQuery("CubeSummary.byCubeMetaIDAndWhereClause", true, new Object[] { cubeMetaId, whereClause }).get(0);
	}
	
	@Override
	public CubeSummary findByWhereClause(String whereClause) throws ObjectNotFoundException {
		// Searches by clause alone across all cubes and likewise returns the first result.
		return  executeQuery("CubeSummary.byWhereClause", true, new Object[] {  whereClause }).get(0);
	}

	@Override
	public void preRemove(CubeSummary object){}	
}
