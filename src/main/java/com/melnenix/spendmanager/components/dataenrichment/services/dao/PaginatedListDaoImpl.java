/*
 * Fetches one page of rows from an arbitrary select query for a cube. It passes the query, a
 * generated ORDER BY body and a row window to the getPaginatedList SQL map statement.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;

import java.util.HashMap;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class PaginatedListDaoImpl  implements PaginatedListDao {
	String cubeId;
	private static final Logger logger=Logger.getLogger(PaginatedListDaoImpl.class);	
	
	public void init(String cubeId){
		this.cubeId = cubeId;
	}
	
	   /**
	    * Neither bound may be null, because the subtraction below unboxes both. A
	    * DataAccessException is logged and wrapped in a DaoFailedException.
	    */
	   public List getPaginatedList(String selectQuery,String sqlSortColumnName,String sqlIdColumnName,boolean ascending,Integer lowerRownum,Integer upperRownum) throws DaoFailedException{
			List paginatedList = null;
			try{
				//storing cube datasource and then injecting to pointed SqlMaoPointer(SqlMapClientPointer)
				DataSource  dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
				SqlMapClientTemplate sqlMapClientTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId.toString(),dataSource);
			
			    String orderByClause=buildOrderBy(sqlSortColumnName,ascending,sqlIdColumnName);
				
				HashMap parameters  =new HashMap();
				parameters.put("selectQuery",selectQuery);
				parameters.put("orderByClause",orderByClause);
				parameters.put("startRowNumber",lowerRownum);
				// Example: lowerRownum 20 and upperRownum 40 give startRowNumber 20 and noOfRows
				// 20.
				parameters.put("noOfRows",(upperRownum-lowerRownum));
		
				paginatedList = sqlMapClientTemplate.queryForList("getPaginatedList",parameters);	
			}catch (DataAccessException dataAccessException) {
				String  errorMessage ="Failed to get paginated list.";
				logger.error(errorMessage, dataAccessException);
				throw new DaoFailedException(errorMessage, dataAccessException);
			}		 	
			return paginatedList;
		}
	   
		/**
		 * Builds the ORDER BY body without the keyword: the optional sort column, then the id
		 * column with the same direction. Rows that tie on the sort column therefore still come
		 * back in a fixed order, so pages do not overlap. Example: fieldName spend, ascending
		 * false and idColName id give "spend ASC, id ASC".
		 */
		public  static  String buildOrderBy(String fieldName,boolean ascending,String idColName) {
			// The id column is required because the tie-breaker is always appended; a null or
			// blank value throws IllegalArgumentException.
			if(idColName==null|| idColName.trim().length()==0){
				throw new IllegalArgumentException("Missing parameter value: uniqueIdColName can't be null or empty string");
			}
			String sortStr = "";
			//only when a sorting column's name is given
			if (fieldName != null && fieldName.trim().length() > 0) {
				sortStr +=  fieldName;
				if(ascending==true){
					sortStr+=" DESC";
				}else{
					sortStr+=" ASC";
				}
			}
		
			//================ fixing sorting column (always appending with primary key)=======
			
			if(ascending==true){
				sortStr+=", "+idColName +" DESC";
				//whether to apply asc or desc on primaryKey
			}else{
				sortStr +=", "+idColName +" ASC";
			}

			return sortStr;
	   }


}
