/*
 * Gathers the crosstabs a session user may see, asks the remote engine for the status of the
 * unfinished ones, and writes the answers back through JPA. getCrosstabList picks a query by the
 * user's role, filters the rows by chart name, and fills both the caller's map and a list of
 * crosstabs to refresh. It then hands that list to updateCrosstabStatus through the Spring bean,
 * so the transactional proxy applies. Both update methods share updateCrosstabState, which polls
 * the engine once for all eligible ids, merges each changed entity and flushes.
 */
package com.dorsavik.expensemap.crosstab.util;

import com.melnenix.service.zport.RemoteTaskState;
import com.melnenix.service.zport.ZPortException;
import com.melnenix.service.zport.impl.ZPortServiceImpl;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * TabulationService implementation class
 *
 *
 */
@Repository("tabulationService")
public class TabulationServiceImpl implements TabulationService {
	
	/**
	 * Container-injected entity manager used to merge and flush refreshed crosstabs.
	 */
	@PersistenceContext
	private EntityManager em;
	

	@SuppressWarnings("unchecked")
	public List<CrossTab> getCrosstabList(ZSession zs,String searchString,Map<String,CrossTab> crosstabMap)
	throws ObjectNotFoundException,ZPortConnectionException{
		// Root is checked before admin rights, so a root user takes the root query even when
		// isAdminUser is false. The admin flag is still what populateCrosstabListAndMap receives.
		boolean isAdminUser = ExpensemapACLUtil.hasTabulationAdminPermission(zs.getUser(),zs.getDataSet());
		boolean isRootUser = zs.getUser().isRootUser();
		ACUser loggedInUser = zs.getUser();	
		List<CrossTab> ctList = new ArrayList<CrossTab>(); 
		List<CrossTab> ivCrossTabsList = new ArrayList<CrossTab>();
		 
		// Root sees only rows of the dataset that have a crosstab id, admins see every row of the
		// dataset, and other users see only their own rows.
		if(isRootUser){
			ctList = Model3Util.getCrossTabHome().findByDatasetIDandNotNullCrosstabIDs(zs.getDataSet().getId());
		}else if(isAdminUser){
			ctList = Model3Util.getCrossTabHome().findByDatasetID(zs.getDataSet().getId());
		}else{
			ctList = Model3Util.getCrossTabHome().findByDatasetandUser(zs.getDataSet().getId(),zs.getUser().getId());
		}
		
		for (CrossTab ct: ctList) {
			// StringUtils.isNotEmpty treats a search of spaces as present. Such a search trims to
			// "" in isMatchingCrosstab, and indexOf("") is 0, so every crosstab still matches.
			if(StringUtils.isNotEmpty(searchString)){
				if(isMatchingCrosstab(TableViewUtil.decode(ct.getBookmark().getEmChartState().getChartName()), searchString)){
					populateCrosstabListAndMap(ct,isAdminUser,loggedInUser,crosstabMap,ivCrossTabsList);
				}
			}else{
				populateCrosstabListAndMap(ct,isAdminUser,loggedInUser,crosstabMap,ivCrossTabsList);
			}
		}
		
		// The call goes through the bean named "tabulationService" rather than this, so the
		// @Transactional setting on updateCrosstabStatus takes effect. Only ivCrossTabsList is
		// refreshed; entries put only into crosstabMap are returned to the caller unrefreshed
		// through that map.
		return ApplicationContextLocator.getBean("tabulationService",TabulationService.class).updateCrosstabStatus(zs.getDataSet().getTabulationReportingEngineUrl(), ivCrossTabsList);
	}
	
	
	@Transactional(propagation = Propagation.REQUIRED)
	public List<CrossTab> updateCrosstabStatus(String tabulationEngineUrl,	List<CrossTab> crossTabs) throws ZPortConnectionException {
		return updateCrosstabState(tabulationEngineUrl, crossTabs);
	}
	
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public List<CrossTab> updateCrossTabStatus(String tabulationEngineUrl,
			List<CrossTab> crossTabs) throws ZPortConnectionException {
		return updateCrosstabState(tabulationEngineUrl, crossTabs);
	}
	
	/**
	 * Returns the same list it was given; the entities in it carry the new state, because the
	 * setters run before merge.
	 */
	private List<CrossTab> updateCrosstabState(String tabulationEngineUrl,
			List<CrossTab> crossTabs) throws ZPortConnectionException {
		Map<String,CrossTab> updateStatusCrossTabsMap = new HashMap<String,CrossTab>();
		for(CrossTab crossTab:crossTabs){
			// Example: a crosstab in state 10 (CANCELED) with a null completed date is polled
			// again, while the same state with a completed date set is left as stored. Keying by
			// crosstab id means duplicate ids are polled once, and the last one in the list is the
			// one updated.
			if (crossTab.getState()== 1 || crossTab.getState()== CrosstabServiceIntf.STATUS_MISSING || crossTab.getState()== CrosstabServiceIntf.STATUS_PENDING || crossTab.getState()== CrosstabServiceIntf.STATUS_RUNNING ||crossTab.getState()== CrosstabServiceIntf.STATUS_UNKNOWN || (crossTab.getState()== CrosstabServiceIntf.STATUS_CANCELED && crossTab.getCompletedDate()==null)){
				updateStatusCrossTabsMap.put(crossTab.getCrossTabId(), crossTab);
			}
		}
		
		// With nothing eligible, the engine is not called and no flush happens.
		if(updateStatusCrossTabsMap.size()>0){
			List<RemoteTaskState> remoteTaskStates = this.getCrosstabRequestStatus(tabulationEngineUrl,new ArrayList<String>(updateStatusCrossTabsMap.keySet()) );
			for(RemoteTaskState remoteTaskState:remoteTaskStates){
				CrossTab crossTab = updateStatusCrossTabsMap.get(remoteTaskState.getRemoteNodeRequestId());
				// The engine's task status is converted into one of the codes above before any
				// date is copied, so the MISSING check that follows sees the converted value.
				crossTab.setState(CrosstabService.convertStatus(remoteTaskState.getRemoteTaskStatus()));		
				// For a missing job the stored submit and completion dates are kept, while the ETC
				// is still overwritten from the engine.
				if (crossTab.getState() != CrosstabServiceIntf.STATUS_MISSING) {
					crossTab.setSubmittedDate(remoteTaskState.getSubmitDate());
					crossTab.setCompletedDate(remoteTaskState.getCompletionDate());
				}
				crossTab.setEtc(remoteTaskState.getEtc());
				// merge returns a managed copy. The reassignment affects only this loop variable,
				// so the caller's list keeps the instance that was already updated.
				crossTab = em.merge(crossTab);
			}
			// Flushes once after all merges, so the database writes happen within the current
			// transaction before the method returns.
			em.flush();
		}
		
		return crossTabs;
	}


	public List<RemoteTaskState> getCrosstabRequestStatus(String tabulationEngineUrl, List<String> crossTabIds)throws ZPortConnectionException {
		List<RemoteTaskState> statusList;
		try {
			// A new ZPortServiceImpl is built for each call; its ZPortException is wrapped so
			// callers deal only with ZPortConnectionException.
			statusList = new ZPortServiceImpl().getStatus(tabulationEngineUrl, crossTabIds);
		}catch (ZPortException e) {
			throw new ZPortConnectionException(e);
		}
		return statusList;
	}
	/**
	 * populate Crosstab list and map based on Type of Crosstab.
	 * @param crosstabMap 
	 * @throws ObjectNotFoundException 
	 */
	private void populateCrosstabListAndMap(CrossTab ct,boolean adminUser,ACUser user,Map<String,CrossTab> crosstabMap,List<CrossTab> ivCrossTabsList) throws ObjectNotFoundException{
		// A row with no crosstab id stands for a bookmark shared with its user. It is used only
		// when the logged-in user holds that row but does not own the bookmark; other id-less rows
		// are dropped.
		if(ct.getCrossTabId()==null){
			if(user.equals(ct.getAcUser()) && !user.equals(ct.getBookmark().getAcUser())){
				CrossTab ownerCt = Model3Util.getCrossTabHome().findByBookmarkandUser(ct.getBookmark().getId(), ct.getBookmark().getAcUser().getId());
				// Admins get the owner's crosstab keyed by bookmark id and left out of the refresh
				// list. Other users get it keyed by its crosstab id and added to the list, so its
				// status is polled.
				if(adminUser){
					crosstabMap.put(ct.getBookmark().getId(), ownerCt);
				}else{
					ivCrossTabsList.add(ownerCt);
					crosstabMap.put(ownerCt.getCrossTabId(), ownerCt);
				}	
			}
		}else{
			ivCrossTabsList.add(ct);
			crosstabMap.put(ct.getCrossTabId(), ct);
		}
	}
	/**
	 * check if crosstab name contains search string
	 * @param crosstabName,searchString
	 * @return boolean
	 */
	private boolean isMatchingCrosstab(String crosstabName,String searchString){
		// Only the search string is trimmed; both sides are lowercased. Example: name "Q3 Travel"
		// and search " travel " give "travel" at index 3, so the result is true.
		if((crosstabName.toLowerCase().indexOf(searchString.toLowerCase().trim()))>=0){
			return true;
		}else{
			return false;
		}
	}

}
