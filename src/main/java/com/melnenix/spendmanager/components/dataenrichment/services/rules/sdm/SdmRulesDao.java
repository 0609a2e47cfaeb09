/*
 * Saves rule information into the rule dimension tables of one input set. init derives the numeric
 * input set id from the cube id. saveRulesDimentionInfo resolves the data source for that id when
 * needed and passes control to saveRuleDimInfoDB. That method maps each case-sensitive table name
 * to its dimension's name column, fetches the dimensions excluded from rule-based mappings, and
 * hands everything to the rule dimension helper.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.sdm;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.Utility.Spend.RuleDimension.RuleDimDataHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.AbstractRulesDao;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;

public class SdmRulesDao extends AbstractRulesDao {

	public int getInputsetId() {return inputsetId;}
	public void setInputsetId(int inputsetId) {this.inputsetId = inputsetId;}

	private static final Logger log = Logger.getLogger(SdmRulesDao.class);
	private SessionService sessionService;
	private int inputsetId;

	/**
	 * init must run before saving, since the save path depends on the input set id set here.
	 */
	public void init(String cubeId){
		super.init(cubeId);
		
		try{
			// A non-numeric cube id throws here and is swallowed, so inputsetId keeps its earlier
			// value (0 on a new instance).
			this.inputsetId=new Integer(cubeId);
		}catch(Exception e){
			//cubeId is not numeric; the current inputsetId is kept
		}
	}
	
	public SessionService getSessionService() {return sessionService;}
	public void setSessionService(SessionService sessionService) {this.sessionService = sessionService;}
	
	public void saveRulesDimentionInfo(RuleInfoValue[] ruleInfoValueArry)  throws DaoFailedException {
		// The data source is looked up by the input set id as a string, for example 42 becomes
		// "42", and is kept for later calls.
		if (null == dataSource){			
			dataSource = DataEnrichmentDaoHelper.getCubeDataSource(inputsetId+"");
		}
		
		saveRuleDimInfoDB(sessionService,ruleInfoValueArry,inputsetId,dataSource);
	}
	/**
	 * Saves the given rule info values into the rule dimension tables.
	 * 
	 * @param sessionService
	 * @param ruleInfoValueArry
	 * @param inputsetId
	 * @param dataSource
	 * @throws DaoFailedException 
	 */
	private void saveRuleDimInfoDB(SessionService sessionService, RuleInfoValue[] ruleInfoValueArry, int inputsetId, DataSource dataSource) throws DaoFailedException {
		log.debug("In saveReviewInfo method ... start");		
		try {				
			String cubeId=inputsetId+"";
			Map<String,String> tableNameMap = DataEnrichmentDaoHelper.getCaseSensitiveTableNameMap(cubeId);		
			Map<String,String> nameColumnMap=new HashMap<String,String>();
			// Map values are the table names; each is turned into its dimension name, then into
			// that dimension's name column, so nameColumnMap is keyed by table name.
			for(String tableName : tableNameMap.values()){
				String dimensionName= DetailDimensionDbViewHelper.getDimensionNameFromTableName(tableName);
				String columnName = DataEnrichmentDaoHelper.getDimensionNameColumnName(cubeId, dimensionName);
				nameColumnMap.put(tableName, columnName);
			}
			List<String> dimListNotRulebased = DataEnrichmentDaoHelper.getDimensionsNotEligibaledForRuleBasedMappings(cubeId);
			RuleDimDataHelper.getInstance().saveRuleIntoRuleDim(cubeId, ruleInfoValueArry, tableNameMap, dataSource,	dimListNotRulebased, nameColumnMap);
		} catch (DataAccessException dataAccessException) {
			log.error("Failed to get connection", dataAccessException);
			throw new DaoFailedException("Failed to get connection", dataAccessException);
		} catch (Exception ex) {
			log.error("Failed to save rules dimension info", ex);
			throw new DaoFailedException("Failed to save rules dimension info", ex);
		}
	}
	
}
