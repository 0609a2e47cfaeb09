/*
 * Creates cube summaries from a cube, the selected facts and a snapshot date, and looks them up by
 * cube id, by where clause or by both; each finder declares ObjectNotFoundException.
 */
package com.dorsavik.cubem.model;

import com.dorsavik.dao.GenericHome;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;

import java.util.Date;
import java.util.List;

public interface CubeSummaryHome extends GenericHome<CubeSummary> {
    public CubeSummary create(CubeMeta cubeMeta, String selectedFacts, Date snapshotDate);

    public CubeSummary findByWhereClause(String whereClause) throws ObjectNotFoundException;

    public List<CubeSummary> findByCubeMetaID(String cubeMetaID) throws ObjectNotFoundException;

    public CubeSummary findByCubeMetaIDAndWhereClause(String cubeMetaID, String whereClause) throws ObjectNotFoundException;
}
