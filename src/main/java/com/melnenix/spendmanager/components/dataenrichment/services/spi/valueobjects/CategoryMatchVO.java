package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds one candidate category match; the filtered hierarchy path is worked out lazily from
 * matchedHirarchyPath on first read.
 */
public class CategoryMatchVO {

	private int parentDimentionId;
	private String parentDimentionName;
	private String matchId;
	private String matchedHirarchyPath;
	private String matchedHirarchyIdPath;
	private boolean isInstanceMatch;
	private List filteredHirarchyPath;
	private int targetParent;
	private boolean isPreviouslyAcceptedMatch;
	private String score;
	private Integer status;
	/**
	 * @return the isPreviouslyAcceptedMatch
	 */
	public boolean isPreviouslyAcceptedMatch() {
		return isPreviouslyAcceptedMatch;
	}
	/**
	 * @param isPreviouslyAcceptedMatch the isPreviouslyAcceptedMatch to set
	 */
	public void setPreviouslyAcceptedMatch(boolean isPreviouslyAcceptedMatch) {
		this.isPreviouslyAcceptedMatch = isPreviouslyAcceptedMatch;
	}
	/**
	 * @return the score
	 */
	public String getScore() {
		return score;
	}
	/**
	 * @param score the score to set
	 */
	public void setScore(String score) {
		this.score = score;
	}
	/**
	 * @return the status
	 */
	public Integer getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}
	/**
	 * @return the targetParent
	 */
	public int getTargetParent() {
		return targetParent;
	}
	/**
	 * @param targetParent the targetParent to set
	 */
	public void setTargetParent(int targetParent) {
		this.targetParent = targetParent;
	}
	/**
	 * @return the dimentionId
	 */
	public int getDimentionId() {
		// Reads and writes parentDimentionId even though the accessor is named dimentionId.
		return parentDimentionId;
	}
	/**
	 * @param dimentionId the dimentionId to set
	 */
	public void setDimentionId(int dimentionId) {
		this.parentDimentionId = dimentionId;
	}
	/**
	 * @return the dimentionName
	 */
	public String getDimentionName() {
		return parentDimentionName;
	}
	/**
	 * @param dimentionName the dimentionName to set
	 */
	public void setDimentionName(String dimentionName) {
		this.parentDimentionName = dimentionName;
	}
	/**
	 * @return the matchedHirarchyPath
	 */
	public String getMatchedHirarchyPath() {
		return matchedHirarchyPath;
	}
	/**
	 * @param matchedHirarchyPath the matchedHirarchyPath to set
	 */
	public void setMatchedHirarchyPath(String matchedHirarchyPath) {
		this.matchedHirarchyPath = matchedHirarchyPath;
	}
	
	/**
	 * @return the matchId
	 */
	public String getMatchId() {
		return matchId;
	}
	/**
	 * @param matchId the matchId to set
	 */
	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}
	/**
	 * Splits matchedHirarchyPath on '>' and drops the first node; for an instance match the last
	 * node is dropped too. Example: "Root>A>B>C" gives [A, B, C], or [A, B] for an instance match.
	 */
	private void filterHirarchyPath(){
		// A null matchedHirarchyPath makes StringTokenizer throw, so the path must be set before
		// the filtered path is read.
		StringTokenizer st  = new StringTokenizer(matchedHirarchyPath, ">");
		ArrayList nodeNameList = new ArrayList();
		String eachNodeName = null;
		
		
		//First node of the hirarchy path is the root, so skip it
		eachNodeName = st.nextToken();
		
		//For an instance match, leave out the last node
		while(st.hasMoreTokens() && (!this.isInstanceMatch
									|| st.countTokens()!=1)){
			// For an instance match, countTokens()==1 stops the loop before the last node is
			// taken.
			eachNodeName = st.nextToken();
			nodeNameList.add(eachNodeName);
		}
	
		this.filteredHirarchyPath =  nodeNameList;
	}
	
	/**
	 * The result is cached, so changing matchedHirarchyPath or isInstanceMatch afterwards leaves a
	 * stale list unless setFilteredHirarchyPath(null) is called.
	 */
	public List getFilteredHirarchyPath(){
		if(null==this.filteredHirarchyPath){
			filterHirarchyPath();
		}
		
		return this.filteredHirarchyPath ;
	}
	/**
	 * @param filteredHirarchyPath the filteredHirarchyPath to set
	 */
	public void setFilteredHirarchyPath(List filteredHirarchyPath) {
		this.filteredHirarchyPath = filteredHirarchyPath;
	}
	/**
	 * @return the isInstanceMatch
	 */
	public boolean isInstanceMatch() {
		return isInstanceMatch;
	}
	/**
	 * @param isInstanceMatch the isInstanceMatch to set
	 */
	public void setInstanceMatch(boolean isInstanceMatch) {
		this.isInstanceMatch = isInstanceMatch;
	}
	/**
	 * @return the matchedHirarchyIdPath
	 */
	public String getMatchedHirarchyIdPath() {
		return matchedHirarchyIdPath;
	}
	/**
	 * @param matchedHirarchyIdPath the matchedHirarchyIdPath to set
	 */
	public void setMatchedHirarchyIdPath(String matchedHirarchyIdPath) {
		this.matchedHirarchyIdPath = matchedHirarchyIdPath;
	}
	
}
