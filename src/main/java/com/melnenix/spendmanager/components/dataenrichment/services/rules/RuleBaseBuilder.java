package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.comparator.RulesComparator;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.optimizer.RuleOptimizer;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.ConflictResolutionInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesConditionInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesConditionProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesConsequenceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesConsequenceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.SimpleRulesConditionProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.RulesBuildingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.drools.RuleBase;
import org.drools.RuleBaseFactory;
import org.drools.RuleIntegrationException;
import org.drools.base.ClassObjectType;
import org.drools.rule.Column;
import org.drools.rule.DuplicateRuleNameException;
import org.drools.rule.InvalidRuleException;
import org.drools.rule.Rule;

public class RuleBaseBuilder {

	private static final Logger log = Logger.getLogger(RuleBaseBuilder.class);
	public ClassObjectType factData =  new ClassObjectType( FactData.class );
	private Map dimentionTableInfo = null;
	
	private int mapRule = 4;
	private RuleDao rulesDaoImplObject;

	private ConflictResolutionInfo conflictResolutionInfo;
	private Map fieldsUsedInRules = null;
    private DataSource dataSource = null;
	private DimensionDaoInterface dimensionDao = null;
	
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public RuleBase buildRuleBase() throws RulesBuildingFailedException { 
			
		log.debug("rulesBuilder method Started");
		
		RuleBase ruleBase = null;
		org.drools.rule.Package ruleSet = null;
		
		try { 
				ruleSet = createRuleSet();
				log.debug("ruleSet*****"+ruleSet);
		       ruleBase = RuleBaseFactory.newRuleBase();       
		       ruleBase.addPackage( ruleSet );  
		}
		
		catch( InvalidRuleException exp )
		{   
		  log.error("Exception in rulesBuilder method ", exp);
	   	  throw new RulesBuildingFailedException( "Exception in rulesBuilder method", exp );
		}
		catch( DuplicateRuleNameException exp )
		{  
		 log.error("Exception in rulesBuilder method ", exp);
	   	  throw new RulesBuildingFailedException( "Exception in rulesBuilder method", exp );
		}
		catch( RuleIntegrationException exp )
		{  
		 log.error("Exception in rulesBuilder method ", exp);
	   	  throw new RulesBuildingFailedException( "Exception in rulesBuilder method", exp );
		}
		catch( Exception exp )
		{  
		 log.error("Exception in rulesBuilder method ", exp);
	   	  throw new RulesBuildingFailedException( "Exception in rulesBuilder method", exp );
		}
		
		log.debug("rulesBuilder method end");
		return ruleBase;
		}
	
	private org.drools.rule.Package createRuleSet()
			throws RulesBuildingFailedException, DaoFailedException {
		
			log.debug("Process method started");
			RuleInfoValue[] ruleInfoValueArray = null;
			Map fieldIndexMap = new HashMap();
		   
			ruleInfoValueArray = rulesDaoImplObject.getRules(mapRule);
		
			log.info("Loaded rules from DB: " + ruleInfoValueArray.length + " rules");
			log.info("Parsing rules conditions.");
			
			ruleInfoValueArray = 
				RuleBreakDownInfoHandler.getInstance().parseRuleConditions(ruleInfoValueArray);
		
			log.info("Parsed rules conditions.");
			
			dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();
			dimensionDao.init(dataSource,null);
			dimensionDao.intiSqlMapClientTemplate();
			
			long time = System.currentTimeMillis();
			List rulesList = null;
			rulesList = buildRulesBasedOnTransformedRules( 
					ruleInfoValueArray, fieldIndexMap);
			
			log.info("Built rules for Rete network: " 
					+ rulesList.size() + " rules, Time taken: " + (System.currentTimeMillis()-time) );
			
			Object[] rulesArray = rulesList.toArray();
		
			RulesComparator rulesComparator =
				new RulesComparator( conflictResolutionInfo, dataSource, dimentionTableInfo );
			
			time = System.currentTimeMillis();
			log.info("Sorting the rules and identifing salience.");
		
			Arrays.sort(rulesArray, rulesComparator);
			
		
			log.info("Sorted the rules and identified salience, Time taken: " + (System.currentTimeMillis()-time) ); 
		
			RuleOptimizer ruleOptimizer = new RuleOptimizer( rulesArray, fieldIndexMap, factData );
		
			org.drools.rule.Package ruleSet = ruleOptimizer.optimizeRules();
			
			log.info("Optimized rules with the same signatures.");
		
			fieldsUsedInRules = fieldIndexMap; 
		
			log.debug("process method end");
		
			return ruleSet;
	}
	
	private List buildRulesBasedOnTransformedRules( 
			RuleInfoValue[] ruleInfoValueArray, Map fieldIndexMap ) throws RulesBuildingFailedException,DaoFailedException {
			ArrayList rulesList = new ArrayList () ;
			Map cachedConditions = new HashMap();
			log.info("Transforming Rules");
			
			if( ruleInfoValueArray != null )
			{ 
				long time = System.currentTimeMillis();
				int ruleId=0;
				for ( int i = 0; i < ruleInfoValueArray.length; i++ ) 
				{
					RuleInfoValue ruleInfoValue = ruleInfoValueArray[i];
					List[] parsedRuleConditions = ruleInfoValue.getParsedRuleConditions();
			
					if( parsedRuleConditions == null ||
						parsedRuleConditions.length < 1 )
					{  
						log.error("A rule " + ruleInfoValue.getFeedbackId() + " has no conditions - skipping");
						continue;
					}
					
					boolean isVirtualNode = null != ruleInfoValue.getParentRule();
					String destinationNode = null;
					if ( isVirtualNode  ) {
						destinationNode = 
							rulesDaoImplObject.getVirtualDestinationNodeId(ruleInfoValue.getParentRule());
					}
					
					RulesConsequence consequenceTemplate = (RulesConsequence) getRuleConsequence( 
							ruleInfoValue.getRuleConsequence(), destinationNode,""+ruleInfoValue.getRuleId(),
							ruleInfoValue.getFeedbackId(), fieldIndexMap );
					
					if ( ruleInfoValue.isNormalized() ) {
						ruleId = buildNormalizedRules(fieldIndexMap, rulesList, cachedConditions, ruleId, ruleInfoValue,
								parsedRuleConditions, consequenceTemplate);
					} else {
						ruleId = buildNotNormalizedRules(fieldIndexMap, rulesList, cachedConditions, ruleId, ruleInfoValue,
								parsedRuleConditions, consequenceTemplate);
					}
					
					if( (i+1)%1000 == 0 ) {
						log.info("Transformed Rules: " + (i-998) + "-" + (i+1) + " , Time taken: " + (System.currentTimeMillis()-time) );
						time = System.currentTimeMillis();
					} else if ( ruleInfoValueArray.length == i+1 ) {
						  if( ruleInfoValueArray.length < 1000 ) {
							  log.info("Transformed Rules: " + "1-" + (i+1) + " , Time taken: " + (System.currentTimeMillis()-time) );
						  } else {
							  log.info("Transformed Rules: " + (i-998) + "-" + (i+1) + " , Time taken: " + (System.currentTimeMillis()-time) );
						  }
					} 
				} 		
			}
			return rulesList;
		}

	private int buildNormalizedRules(Map fieldIndexMap, ArrayList rulesList, Map cachedConditions,
			int ruleId, RuleInfoValue ruleInfoValue, List[] parsedRuleConditions, RulesConsequence consequenceTemplate) throws RulesBuildingFailedException, DaoFailedException {
		long time = System.currentTimeMillis();
		log.debug("start buildNormalizedRules");
		
		for( int orConditionsIndex = 0; orConditionsIndex < parsedRuleConditions.length; orConditionsIndex++ ) 
		{

			org.drools.rule.Rule rule = new org.drools.rule.Rule("Rule" + ruleId); 
			rule.setNoLoop( true );
			Column dataDeclaration = null;
			dataDeclaration = new Column( ruleId, factData, "Rule" + ruleId); 
			List condtions = parsedRuleConditions[orConditionsIndex];
			
			List andConditions = getNormalizedRuleConditions( condtions , cachedConditions, fieldIndexMap );
			
			if ( andConditions != null && !andConditions.isEmpty() )
			{
				for (Iterator andConditionItr = andConditions.iterator(); andConditionItr.hasNext(); )
				{
					RulesConditionInterface condition = (RulesConditionInterface)andConditionItr.next(); 
					dataDeclaration.addConstraint( condition ); 
				}
				
			
				rule.addPattern ( dataDeclaration ); 
				//creation per or condition
				List[] singleList = new List[1];
				singleList[0] = parsedRuleConditions[orConditionsIndex];
				ruleInfoValue.setParsedRuleConditions( singleList);
				
				RulesConsequence consequence = (RulesConsequence)consequenceTemplate.clone();
				
				consequence.setAndConditions( andConditions );
			    consequence.setCreationTime(ruleInfoValue.getRealCreationTime());
			    consequence.setWeight(ruleInfoValue.getWeight());
			    
			    List[] parsedRulesList = new List[1];
			    parsedRulesList[0] = ruleInfoValue.getParsedRuleConditions()[0];
			    consequence.setParsedRuleConditions( parsedRulesList );
		
			    setRulesWeightValueArray(consequence);
			    
				rule.setConsequence( consequence );
				rulesList.add( rule ); 
			}
			
			ruleId++;	
		}
		
		log.debug("end buildNormalizedRules: " + (System.currentTimeMillis() - time) );
		return ruleId;						
	}

	private int buildNotNormalizedRules(Map fieldIndexMap, ArrayList rulesList, Map cachedConditions,
			int ruleId, RuleInfoValue ruleInfoValue,
			List[] parsedRuleConditions, RulesConsequence consequenceTemplate) throws RulesBuildingFailedException, DaoFailedException {
		long time = System.currentTimeMillis();
		log.debug("start buildNotNormalizedRules");
		
		org.drools.rule.Rule rule = new org.drools.rule.Rule("Rule" + ruleId); 
		rule.setNoLoop( true );
		Column dataDeclaration = null;
		dataDeclaration = new Column( ruleId, factData, "Rule" + ruleId); 
		

		List andConditions = new ArrayList();
		boolean hasConstraint = false;
		for( int andConditionsIndex = 0; andConditionsIndex < parsedRuleConditions.length; andConditionsIndex++ ) 
		{

			RulesConditionInterface compositeCondition = getNotNormalizedRuleConditions(
				parsedRuleConditions[ andConditionsIndex ], cachedConditions, fieldIndexMap );
			if ( compositeCondition != null )
			{
				dataDeclaration.addConstraint(compositeCondition);
				hasConstraint = true;
			}
			
			andConditions.add(compositeCondition);
		}
	
		if ( !hasConstraint ) {
			log.error("A rule " + ruleInfoValue.getFeedbackId() + " has no valid conditions - skipping");
			return ruleId + 1;
		}
	
		rule.addPattern(dataDeclaration); 

		ruleInfoValue.setParsedRuleConditions( parsedRuleConditions);
		
		RulesConsequence consequence = (RulesConsequence)consequenceTemplate.clone();
		
		consequence.setAndConditions( andConditions );
	    consequence.setCreationTime(ruleInfoValue.getRealCreationTime());
	    consequence.setWeight(ruleInfoValue.getWeight());
	    
	    List[] parsedRulesList = new List[1];
	    parsedRulesList[0] = assembleRuleCondition(ruleInfoValue.getParsedRuleConditions());
	    consequence.setParsedRuleConditions(parsedRulesList);

	    setRulesWeightValueArray(consequence);
	    
		rule.setConsequence( consequence );
		rulesList.add( rule ); 
		ruleId++;	
		
		log.debug("end buildNotNormalizedRules: " + (System.currentTimeMillis() - time) );
		return ruleId;						
	}

	private List assembleRuleCondition(List[] parsedRuleConditions) {
		List andConditions = new ArrayList();
		
		for ( List orConditions : parsedRuleConditions ) {
			andConditions.add(orConditions.get(0));
		}
		
		return andConditions;
	}

	private RulesConditionInterface getNotNormalizedRuleConditions( 
			List ruleConditions, Map cachedConditions, Map fieldIndexMap ) throws RulesBuildingFailedException, DaoFailedException {
		log.debug("getNotNormalizedRuleConditions method Started");
		if ( ruleConditions == null ) return null;
		 
		List elementaryConditions = 
				getNormalizedRuleConditions( ruleConditions, cachedConditions, fieldIndexMap);
		
		if ( elementaryConditions == null || elementaryConditions.size() < 1 ) return null;
		
		
		if( elementaryConditions.size() == 1 ) {
			return (RulesConditionInterface)elementaryConditions.get(0);
		}
				
		RulesCondition elementaryCondition = null;
		RulesConditionInterface compositeCondition = null;
		
		HashMap mergedIdsFromTheSameDimension = new HashMap();
		
		int dimensionPosition = -1;
		String dimension = null;
		for( Iterator it = elementaryConditions.iterator(); it.hasNext(); ) 
		{ 
			elementaryCondition = (RulesCondition)it.next();
			
			if ( dimensionPosition == -1 ) {
				dimensionPosition = elementaryCondition.getFieldExtractor().getIndex();
				dimension = ((FactFieldExtractor)elementaryCondition.getFieldExtractor()).getFieldName();
			} 
			
			if ( dimensionPosition != elementaryCondition.getFieldExtractor().getIndex() ) {
				throw new IllegalStateException("An unnormalized rule may have only conditions for the same dimension");
			}
			
			if ( elementaryCondition.getField().getValue() instanceof Map) {
				mergedIdsFromTheSameDimension.putAll((Map)elementaryCondition.getField().getValue());
			} else {
				mergedIdsFromTheSameDimension.put(elementaryCondition.getField().getValue(), 
						elementaryCondition.getField().getValue());
			}
			
		}
		
		compositeCondition = 
			SimpleRulesConditionProvider.getNewRuleCondition( dimension, mergedIdsFromTheSameDimension, fieldIndexMap);
		compositeCondition.setConditionLeafNode( false );
		log.debug("getNotNormalizedRuleConditions method end ");
		return compositeCondition;
	}

	private List getNormalizedRuleConditions( List ruleConditions, Map cachedConditions, Map fieldIndexMap ) 
											throws RulesBuildingFailedException, DaoFailedException {
		log.debug("getNormalizedRuleConditions method Started");
		if ( ruleConditions == null ) return null;
		String dimName_ext = "";
		String idValue = "";
		String level = "";
		String dimColId = "";
		String dimParentId = "";
		String conditionTxt = null;

		List idList = null;
		StringTokenizer conditionTokenizer = null;
		RulesConditionInterface elementaryCondition=null;
		List returnConditions = new ArrayList ();
		DimentionTableInfo rt = null;
		for( Iterator it = ruleConditions.iterator(); it.hasNext(); ) 
		{ 
			conditionTxt = (String)it.next();
			elementaryCondition = (RulesConditionInterface)cachedConditions.get( conditionTxt );
			
			if ( elementaryCondition == null )
			{
				conditionTokenizer = new StringTokenizer( conditionTxt, "\u0005");
				
				if (conditionTokenizer.hasMoreElements()) {
					dimName_ext=conditionTokenizer.nextToken();
				}
				
				if (conditionTokenizer.hasMoreElements()) {
					idValue=conditionTokenizer.nextToken();
				}
				
				if (conditionTokenizer.hasMoreElements()) {
					level=conditionTokenizer.nextToken();
				}
				
			rt=(DimentionTableInfo) dimentionTableInfo.get(dimName_ext.toLowerCase());
			
			if (null == rt) {

				log.error("ERROR: Non existing dimension " + dimName_ext + " found during building a rule condition.");
				continue;
			}
			
			dimParentId = 
				DetailDimensionDbViewHelper.getParentSysIdColumnName();
		
			dimColId = rt.getSysCol();
			
			idList = getChildIds(dimName_ext.toLowerCase(), dimColId,dimParentId,idValue,level);
			
			if ( fieldIndexMap.get(dimColId) == null ) 
				fieldIndexMap.put( dimColId, new Integer(fieldIndexMap.size()+1) );
			elementaryCondition = 
				RulesConditionProvider.getNewRuleCondition( dimColId, idList, fieldIndexMap);
			if ( 2 == idList.size() )
			{
				elementaryCondition.setConditionLeafNode(true);
			}
			cachedConditions.put(conditionTxt, elementaryCondition);
			}
			
			returnConditions.add( elementaryCondition ); 
		}

		log.debug("getNormalizedRuleConditions method end ");
		return returnConditions; 
	} 
	
	private RulesConsequenceInterface getRuleConsequence( String ruleConsequence, String destinationNode, 
			String ruleId, String feedbackId, Map fieldIndexMap )
	{
		log.debug("getRuleConsequence method Started ");
		StringTokenizer conditionTokenizer = new StringTokenizer( ruleConsequence, "=");
		String dimName_ext="";
		String dimColId="";
		String value="";
		String tableName="";

		if (conditionTokenizer.hasMoreElements()) {
			dimName_ext=conditionTokenizer.nextToken();
		}
		if (conditionTokenizer.hasMoreElements()) {
			if (null != destinationNode) {
				
				value = destinationNode;
			} else {
			
				value=conditionTokenizer.nextToken();
			}
		}
		 
		DimentionTableInfo rt= (DimentionTableInfo)dimentionTableInfo.get(dimName_ext.toLowerCase());
		dimColId=rt.getSysCol();
		tableName=rt.getTableName();
		
		RulesConsequenceInterface consequence = RulesConsequenceProvider.getRulesConsequenceProvider();
		
		consequence.setTargetedFactColumn( dimColId );
		consequence.setRuleValue( new Integer( value ) );
		consequence.setRuleID( ruleId );
		consequence.setTargetedDimension( tableName );
		consequence.setRuleFeedbackId(feedbackId);
		
		if ( fieldIndexMap.get(dimColId) == null ) 
			fieldIndexMap.put( dimColId, new Integer(fieldIndexMap.size()+1) );
		log.debug("getRuleConditions method end ");
		return consequence;
	}
	
	private List getChildIds( String dimension, String dimIdName, String dimParentIdName, String parentId,
							  String levelId ) throws RulesBuildingFailedException, DaoFailedException{
		
		log.debug("getChildIds method Started ");
		List idList = new ArrayList();
		idList.add(new Integer(parentId));
		
		dimensionDao.setDimensionName(dimension);
		
		List sysIds = 
			dimensionDao.getChildIdsForGivenSysId(parentId);
		if ( sysIds != null && sysIds.size() > 0 ) {
			idList.addAll(sysIds);
		}
		
		log.debug("getChildIds method end ");
		return idList;
	}
	
	public RuleDao getRulesDaoProvider() {
		return rulesDaoImplObject;
	}
	
	public void setRulesDaoImplObject( RuleDao rulesDaoImplObject ) {
		this.rulesDaoImplObject = rulesDaoImplObject;
	}
	
	public void setDimentionTableInfo(Map dimentionTableInfo) {
		this.dimentionTableInfo = dimentionTableInfo;
	}

	public ConflictResolutionInfo getConflictResolutionInfo() {
		return conflictResolutionInfo;
	}

	public void setConflictResolutionInfo(
			ConflictResolutionInfo conflictResolutionInfo) {
		this.conflictResolutionInfo = conflictResolutionInfo;
	}

	public Map getFieldsUsedInRules()
	{
		return fieldsUsedInRules;
	}
	
	public void setRulesWeightValueArray(RulesConsequenceInterface consequence)
	{
		double[] rulesWeightArray = new double[4];
		double weight = consequence.getWeight();
		double specificity = 0;
		double nodeDepth = 0;
		double time = consequence.getCreationTime().getTime();
		
		rulesWeightArray[0] = weight;
		rulesWeightArray[1] = specificity;
		rulesWeightArray[2] = nodeDepth;
		rulesWeightArray[3] = time;
		
		consequence.setWeightsArray(rulesWeightArray);
	}

}
