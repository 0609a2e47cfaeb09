package com.melnenix.spendmanager.components.dataenrichment.services.review;

import com.melnenix.spendmanager.components.dataenrichment.services.dao.BaseMatchDao;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationReviewSearchCriteriaVO;

import java.util.List;

/**
 * This holds the table names, column names, filter clause, search criteria and matches used when
 * updating filtered review items. It is a plain mutable holder with no validation; any field may
 * be null until it is set. The fields have package access, so classes in this package can also
 * read or write them directly.
 */
public class FilteredReviewItemsUpdateVO
{
	String auxTableName;
	String dimensionName;
	/**
	 * The filter clause is kept as raw text and passed on as given.
	 */
	String filterClause;
	String matchId;
	String spendRollupTableName;
	String factTableName;
	ClassificationReviewSearchCriteriaVO searchCriteria;
	String spendColumnName;
	String auxTableIdColumnName;
	String auxTableNameColumnName;
	
	/**
	 * This is a raw List, so the element type is not checked when the list is set.
	 */
	List filteredMatchList;
	/**
	 * This is stored independently of dimensionName, and neither value is derived from the other.
	 */
	String targetDimension;
	/**
	 * The DAO is only carried along for whoever performs the update.
	 */
	BaseMatchDao matchDao;

	/**
	 * @return Returns the auxtablename.
	 */
	public String getAuxTableName()
	{
		return auxTableName;
	}

	/**
	 * @param auxTableName The auxtablename to set.
	 */
	public void setAuxTableName(String auxTableName)
	{
		this.auxTableName = auxTableName;
	}
	/**
	 * @return Returns the dimensionName.
	 */
	public String getDimensionName()
	{
		return dimensionName;
	}
	/**
	 * @param dimensionName The dimensionName to set.
	 */
	public void setDimensionName(String dimensionName)
	{
		this.dimensionName = dimensionName;
	}
	/**
	 * @return Returns the filterClause.
	 */
	public String getFilterClause()
	{
		return filterClause;
	}
	/**
	 * @param filterClause The filterClause to set.
	 */
	public void setFilterClause(String filterClause)
	{
		this.filterClause = filterClause;
	}
	/**
	 * @return Returns the matchId.
	 */
	public String getMatchId()
	{
		return matchId;
	}
	/**
	 * @param matchId The matchId to set.
	 */
	public void setMatchId(String matchId)
	{
		this.matchId = matchId;
	}
	/**
	 * @return Returns the searchCriteria.
	 */
	public ClassificationReviewSearchCriteriaVO getSearchCriteria()
	{
		return searchCriteria;
	}
	/**
	 * @param searchCriteria The searchCriteria to set.
	 */
	public void setSearchCriteria(ClassificationReviewSearchCriteriaVO searchCriteria)
	{
		this.searchCriteria = searchCriteria;
	}
	/**
	 * @return Returns the spendRollupTableName.
	 */
	public String getSpendRollupTableName()
	{
		return spendRollupTableName;
	}
	/**
	 * @param spendRollupTableName The spendRollupTableName to set.
	 */
	public void setSpendRollupTableName(String spendRollupTableName)
	{
		this.spendRollupTableName = spendRollupTableName;
	}
	/**
	 * @return Returns the factTableName.
	 */
	public String getFactTableName()
	{
		return factTableName;
	}
	/**
	 * @param factTableName The factTableName to set.
	 */
	public void setFactTableName(String factTableName)
	{
		this.factTableName = factTableName;
	}
	/**
	 * @return Returns the spendColumnName.
	 */
	public String getSpendColumnName()
	{
		return spendColumnName;
	}
	/**
	 * @param spendColumnName The spendColumnName to set.
	 */
	public void setSpendColumnName(String spendColumnName)
	{
		this.spendColumnName = spendColumnName;
	}
	/**
	 * @return Returns the auxTableIdColumnName.
	 */
	public String getAuxTableIdColumnName()
	{
		return auxTableIdColumnName;
	}
	/**
	 * @param auxTableIdColumnName The auxTableIdColumnName to set.
	 */
	public void setAuxTableIdColumnName(String auxTableIdColumnName)
	{
		this.auxTableIdColumnName = auxTableIdColumnName;
	}
	/**
	 * @return Returns the auxTableNameColumnName.
	 */
	public String getAuxTableNameColumnName()
	{
		return auxTableNameColumnName;
	}
	/**
	 * @param auxTableNameColumnName The auxTableNameColumnName to set.
	 */
	public void setAuxTableNameColumnName(String auxTableNameColumnName)
	{
		this.auxTableNameColumnName = auxTableNameColumnName;
	}
	
	public List getFilteredMatchList()
	{
		return filteredMatchList;
	}
	public void setFilteredMatchList(List filteredMatchList)
	{
		this.filteredMatchList = filteredMatchList;
	}
	
	public String getTargetDimension()
	{
		return targetDimension;
	}
	public void setTargetDimension(String targetDimension)
	{
		this.targetDimension = targetDimension;
	}
	public BaseMatchDao getMatchDao()
	{
		return matchDao;
	}
	public void setMatchDao(BaseMatchDao matchDao)
	{
		this.matchDao = matchDao;
	}
}
