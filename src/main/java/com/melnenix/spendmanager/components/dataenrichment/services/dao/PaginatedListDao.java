/*
 * Contract for reading one page of rows from a caller-supplied select query for a cube; init must
 * receive the cubeId before getPaginatedList is called.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.List;

/**
 * contract of the pagination 
 * @see PaginatedListDaoImpl
 *
 */
public interface PaginatedListDao {
	public void init(String cubeId);

    public List getPaginatedList(String sqlQuery, String columnName, String idColumnName, boolean ascending, Integer lowerRownum, Integer upperRownum) throws DaoFailedException;

}
