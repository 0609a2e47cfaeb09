package com.melnenix.viewer.transaction.data;

import com.melnenix.service.cube.data.DetailColumn;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
* This contains all the details needed to create
* a transaction query to be executed in data base
*/
public class TransactionAttributes {


    private String cubeName ;
    private String selectedDimension ;
    /**
     * This defaults to 0 when no member is set.
     */
    private int selectedDimMember = 0; //This is the member of the dimension
    private List dimColsChosen ;
    private List factColsChosen ; 
    /**
     * These are boxed, but the setters take int, so they stay non-null unless changed outside the
     * setters. Both default to 0.
     */
    private Integer offset = 0 ;
    private Integer limit = 0 ;
    private int txncnt = 0 ; //These are the no of transaction records.    
    private Map<String, String> columnsToDisplay;
    //This is the select clause   
    private String selectClause ;
    private boolean includeConstraints ;
    private int currentPageNo ;
    private int exportOption;
    private Map<String, String> filterMap;
    private DetailColumn factSpendTransKeyColumn ;    

    private String selectedDimDisplayName ;

    /**
     * Only the two column lists and filterMap start non-null; columnsToDisplay stays null until
     * set. The setters accept null, so the non-null start is not a lasting guarantee.
     */
    public TransactionAttributes() {
    	dimColsChosen = new ArrayList() ;
    	factColsChosen = new ArrayList() ;
    	filterMap = new HashMap<String, String>();
    }
    
    /**
     *@return the factSpendTransKeyColumn
     */
    public DetailColumn getFactSpendTransKeyColumn() {
        return factSpendTransKeyColumn;
    }


    
    
    /**
     *@param factSpendTransKeyColumn the factSpendTransKeyColumn to set
     */
    public void setFactSpendTransKeyColumn( DetailColumn factSpendTransKeyColumn ) {
        this.factSpendTransKeyColumn = factSpendTransKeyColumn;
    }


    
    /**
     *@return the includeConstraints
     */
    public boolean isIncludeConstraints() {
        return includeConstraints;
    }


    
    /**
     *@param includeConstraints the includeConstraints to set
     */
    public void setIncludeConstraints(boolean includeConstraints) {
        this.includeConstraints = includeConstraints;
    }


    /**
     * @return the cubeName
     */
    public String getCubeName() {
        return cubeName;
    }
    
    /**
     * @param cubeName the cubeName to set
     */
    public void setCubeName(String cubeName) {
        this.cubeName = cubeName;
    }
    
    
    /**
     * @return the dimColsChosen
     */
    public List getDimColsChosen() {
        // This returns the held list itself, so a caller's changes alter what this object holds.
        // The same applies to factColsChosen and filterMap.
        return dimColsChosen;
    }
    
    /**
     * @param dimColsChosen the dimColsChosen to set
     */
    public void setDimColsChosen(List dimColsChosen) {
        // This stores the caller's list without copying it, so later changes by the caller show
        // through here.
        this.dimColsChosen = dimColsChosen;
    }
    
    /**
     * @return the factColsChosen
     */
    public List getFactColsChosen() {
        return factColsChosen;
    }
    
    /**
     * @param factColsChosen the factColsChosen to set
     */
    public void setFactColsChosen(List factColsChosen) {
        this.factColsChosen = factColsChosen;
    }
    
    /**
     * @return the selectedDimension
     */
    public String getSelectedDimension() {
        return selectedDimension;
    }
    
    /**
     * @param selectedDimension the selectedDimension to set
     */
    public void setSelectedDimension(String selectedDimension) {
        this.selectedDimension = selectedDimension;
    }
    
    /**
     * @return the selectedDimMember
     */
    public int getSelectedDimMember() {
        return selectedDimMember;
    }
    
    /**
     * @param selectedDimMember the selectedDimMember to set
     */
    public void setSelectedDimMember(int selectedDimMember) {
        this.selectedDimMember = selectedDimMember;
    }
    
    /**
     * @return the limit
     */
    public Integer getLimit() {
        return limit;
    }
    
    /**
     * @param limit the limit to set
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }
    
    /**
     * @return the offset
     */
    public Integer getOffset() {
        return offset;
    }
    
    /**
     * @param offset the offset to set
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public Map<String, String> getColumnsToDisplay() {
        return columnsToDisplay;
    }

    public void setColumnsToDisplay( Map<String, String> reportColumns ) {
        this.columnsToDisplay = reportColumns;
    }


    /**
     * Returns null, not an empty set, whenever CollectionOperations.isEmpty holds for the map.
     * Otherwise it returns the map's live key view, so removing a name here also removes that
     * column.
     */
    public Set<String> getReportColumnNames(){
        if(CollectionOperations.isEmpty(this.columnsToDisplay)) {
            return null;
        } 
        return this.columnsToDisplay.keySet();
    }
    
    /**
     * Null means either the map is empty or columnId has no entry; callers cannot tell which.
     */
    public String getReportColumnDisplayName(String columnId) {
        if(CollectionOperations.isEmpty(this.columnsToDisplay)) {
            return null;
        } 
        return this.columnsToDisplay.get(columnId);
    }



    
    /**
     *@return the selectClause
     */
    public String getSelectClause() {
        return selectClause;
    }



    
    /**
     *@param selectClause the selectClause to set
     */
    public void setSelectClause(String selectClause) {
        this.selectClause = selectClause;
    }

    
    /**
     *@return the txncnt
     */
    public int getTxncnt() {
        return txncnt;
    }



    
    /**
     *@param txncnt the txncnt to set
     */
    public void setTxncnt(int txncnt) {
        this.txncnt = txncnt;
    }


    /**
     *@return the selectedDimDisplayName
     */
    public String getSelectedDimDisplayName() {
        return selectedDimDisplayName;
    }


    
    /**
     *@param selectedDimDisplayName the selectedDimDisplayName to set
     */
    public void setSelectedDimDisplayName(String selectedDimDisplayName) {
        this.selectedDimDisplayName = selectedDimDisplayName;
    }


	public final Map<String, String> getFilterMap() {
		return filterMap;
	}


	public final void setFilterMap(Map<String, String> filterMap) {
		this.filterMap = filterMap;
	}


	public int getCurrentPageNo() {
		return currentPageNo;
	}


	public void setCurrentPageNo(int currentPageNo) {
		this.currentPageNo = currentPageNo;
	}


    public int getExportOption() {
        return exportOption;
    }


    public void setExportOption(int exportOption) {
        this.exportOption = exportOption;
    }



}
