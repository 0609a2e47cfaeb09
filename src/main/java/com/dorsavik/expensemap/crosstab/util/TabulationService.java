/*
 * Lists crosstabs visible to a session and brings the stored status of unfinished jobs up to date
 * from the tabulation engine at a given URL.
 */
package com.dorsavik.expensemap.crosstab.util;

import com.melnenix.service.zport.RemoteTaskState;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.List;
import java.util.Map;

public interface TabulationService {

	List<CrossTab> getCrosstabList(ZSession zs, String searchString, Map<String, CrossTab> updateStatusCrossTabsMap) throws ObjectNotFoundException, ZPortConnectionException;

	List<RemoteTaskState> getCrosstabRequestStatus(String tabulationEngineUrl, List<String> crossTabIds) throws ZPortConnectionException;

	/**
	 * In TabulationServiceImpl these two methods differ only in transaction propagation: this one
	 * joins the caller's transaction, while updateCrossTabStatus always runs in a new one.
	 */
	List<CrossTab> updateCrosstabStatus(String tabulationEngineUrl, List<CrossTab> ivCrossTabsList) throws ZPortConnectionException;

	List<CrossTab> updateCrossTabStatus(String tabulationEngineUrl, List<CrossTab> ivCrossTabsList) throws ZPortConnectionException;
}
