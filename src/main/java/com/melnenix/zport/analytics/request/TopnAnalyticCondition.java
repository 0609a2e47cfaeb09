package com.melnenix.zport.analytics.request;

/**
 * Class to hold all information about topn analytic condition. Basically a topN condition represents the conditions
 * which ask us to return only the top(or bottom) n number of rows from the report result set based on 
 * a particular measure name and a particular level on dimensions chosen by the user. 
 * This is a sort of analytic condition rather than a slice condition.
 *
 */
public class TopnAnalyticCondition {
	private String topNLimitClause;
	private String topNLimitValue;
	private String sortBy;
	private String selectedLevel;
	private boolean isReportOnPercentMeasure;
	
	public String getTopNLimitClause() {
		return topNLimitClause;
	}
	public void setTopNLimitClause(String topNLimitClause) {
		this.topNLimitClause = topNLimitClause;
	}
	public String getTopNLimitValue() {
		return topNLimitValue;
	}
	public void setTopNLimitValue(String topNLimitValue) {
		this.topNLimitValue = topNLimitValue;
	}
	/**
	 * With no level selected, sortBy is returned whole with a leading space.
	 */
	public String getSortByColumnName() {
		// sortBy name will be passed in format like 'full_nm (Account)'.
		// column to sort by is something like L2_full_nm_COUNT
		// sortBy.substring(0, sortBy.indexOf(" ")) gives just the attribute name
		if(selectedLevel != null && !selectedLevel.isEmpty() && !selectedLevel.equals("-1")){
			// Level "2" with sortBy "full_nm (Account)" gives L2_full_nm_COUNT; sortBy needs a
			// space here or substring throws.
			return "L"+selectedLevel+"_"+sortBy.substring(0,sortBy.indexOf(" "))+"_COUNT";
		}
		else if(selectedLevel != null && !selectedLevel.isEmpty() && selectedLevel.equals("-1")){
			// Level "-1" gives LEAF_full_nm_COUNT instead of a numbered prefix.
			return "LEAF"+"_"+sortBy.substring(0,sortBy.indexOf(" "))+"_COUNT";
		}
		else
			return " "+sortBy;
	}
	
	/**
	 * Only "TOP" in any case sorts descending; any other clause sorts ascending, and a missing
	 * clause defaults to descending.
	 */
	public String getSortByOrder() {
		// topNLimitClause can be e.g Top/Bottom.
		if(topNLimitClause != null && !topNLimitClause.isEmpty()){
			if(topNLimitClause.equalsIgnoreCase("TOP")){
				return " DESC ";
			}else{
				return " ASC ";
			}
		}
		else{
			return " DESC ";
		}
	}
	
	public String getSQLLimitClause(){
		// topNLimitValue must hold an integer or parseInt throws; zero or less yields a blank
		// clause with no limit.
		if(Integer.parseInt(topNLimitValue) > 0)
			return " Limit "+topNLimitValue;
		else
			return " ";
	}
	
	public String getSortBy() {
		return sortBy;
	}
	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}
	public String getSelectedLevel() {
		return selectedLevel;
	}
	public void setSelectedLevel(String selectedLevel) {
		this.selectedLevel = selectedLevel;
	}
	
	public void setReportOnPercentMeasure(boolean isRoportOnPercentMeasure){
		this.isReportOnPercentMeasure = isRoportOnPercentMeasure;
	}
	
	public boolean isReportOnPercentMeasure(){
	return this.isReportOnPercentMeasure;
	}
}
