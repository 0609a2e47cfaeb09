/*
 * Turns a rule consequence such as "dimension=id" into a DestValue. The dimension part is mapped
 * to a table and a name column through the caller's maps, and unknown names fail early. For rules
 * without a parent rule, the node name is then fetched from the dimension DAO. Results are cached
 * per helper instance under "dimension:id", so each pair is resolved once and later calls get the
 * same DestValue object.
 */
package com.fendano.Utility.Spend.RuleDimension.helper;

import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This helper class used for the destination dimension.
 *
 */

public class DestinationDimensionHelper{
	Logger logger = Logger.getLogger(DestinationDimensionHelper.class);
	

	/**
	 * Cache keyed "dimensionName:id". The first call for a key decides the stored node name. If
	 * that first rule had a parent, the id is kept as the name, and later parent-less rules with
	 * the same key reuse it without a DAO lookup.
	 */
	Map<String,DestValue> destValueMap = new HashMap<String,DestValue>();
	/**
	 * Parses a rule consequence of the form "dimension=id" into a cached destination value.
	 */
	public DestValue parseRuleDest(String cubeId, RuleInfoValue ruleInfoValue,String rawRuleConsequence,Map<String,String> tableNameMap,Map<String,String> columnNameMap) throws EPASSApplicationException{
			// StringTokenizer skips empty tokens, so "a==b" gives "a" and "b". Anything after a
			// second "=" is ignored, and a missing part stays "".
			StringTokenizer conseqTokenizer = new StringTokenizer(rawRuleConsequence,"=");
			String dimName_ext="";
			String dimensionId="";
			if(conseqTokenizer.hasMoreElements())
				dimName_ext = conseqTokenizer.nextToken();
			if(conseqTokenizer.hasMoreElements())
				dimensionId = conseqTokenizer.nextToken();
			// The dimension name is lower-cased and turned into a table name, which is then looked
			// up in tableNameMap. columnNameMap is keyed by the mapped value, not by the raw name.
			String destDimName=tableNameMap.get(DetailDimensionDbViewHelper.getTableNameFromDimensionName(dimName_ext.toLowerCase()));
			String columnName = columnNameMap.get(destDimName);
			if(destDimName==null){
				throw new EPASSApplicationException("Wrong dimension name {0} in the rules file ", new String[]{""+dimName_ext}, null);
			}
			if(columnName==null){
				throw new EPASSApplicationException("Null value for name column in dimension {0} while loading rules ", new String[]{""+dimName_ext}, null);
			}
			
			DimensionDaoInterface dimensionDao;
			// The mapped table name is turned back into a dimension name for the DAO call and the
			// cache key.
			destDimName = DetailDimensionDbViewHelper.getDimensionNameFromTableName(destDimName);
			// Defaults to the raw id. This is what stays as the node name when the DAO is skipped.
			String destNodeName = dimensionId;
			String dimValueKey = destDimName+":"+dimensionId;
			
			if(!destValueMap.containsKey(dimValueKey)){	
				if(!isVirtual(ruleInfoValue.getParentRule())){
					dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();
					dimensionDao.init(cubeId, destDimName);
					/** ----------- Get the dimension node name *** **/
					try {
						 destNodeName = dimensionDao.getDimensionNodeName(dimensionId);
						 logger.info("Got the Node name "+destNodeName+" for id "+dimensionId);
					} catch (DaoFailedException e) {
						// Nothing is cached when the lookup fails, so a later call with the same
						// key tries the DAO again.
						throw new EPASSApplicationException(null, e);
					}
				}
				destValueMap.put(dimValueKey, new DestValue(destDimName, dimensionId, destNodeName));
			}
			return destValueMap.get(dimValueKey);
		
	}
	// A rule with a parent rule is treated as virtual
	private boolean isVirtual(String target){
		boolean ret = false;
		
		ret = null != target;
		return ret;
	}
}
