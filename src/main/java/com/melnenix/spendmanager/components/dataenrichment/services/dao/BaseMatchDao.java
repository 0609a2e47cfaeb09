/*
 * Declares the data access for category matches: a lookup by string, and two status updates keyed
 * by a match id, all reporting failure as DaoFailedException.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CategoryMatchVO;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.List;

public interface BaseMatchDao {

	CategoryMatchVO getMatch(String string) throws DaoFailedException;

	void updateMatchStatus(Integer match_id, List<CategoryMatchVO> results) throws DaoFailedException;

	/**
	 * Unlike the list overload, this one returns an int.
	 */
	int updateMatchStatus(Integer match_id, String CPID, int dimensionId) throws DaoFailedException;

}
