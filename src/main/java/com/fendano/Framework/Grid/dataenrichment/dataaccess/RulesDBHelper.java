/*
 * Reads rule records through a RuleDao and turns each row into a struct for callers. Rules are
 * listed or searched as RulesInfoStruct arrays; rules to apply come back as ApplyRulesStruct
 * arrays. Each public method builds an anonymous RowHandler that converts a row and appends it to
 * a local list. It then inits the DAO with the cube id, lets the DAO stream rows into the handler
 * and copies the list into an array. DaoFailedException is logged and rethrown as
 * EPASSApplicationException with a key for each method. Status 1 maps to "Active", 0 to
 * "InActive", and any other value leaves the status unset.
 */
package com.fendano.Framework.Grid.dataenrichment.dataaccess;

import com.fendano.Struct.RulesInfoStruct;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ApplyRulesStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.SearchRulesQuery;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.xml.sax.helpers.AttributeListImpl;

public class RulesDBHelper
{
    private static final Logger log = Logger.getLogger(RulesDBHelper.class);
    /**
     * Used as the zero start value for counters and status variables.
     */
    private static int MIN_SIZE = 0;

    public RulesInfoStruct[] getDataFromRuleInfoTable(int ruleType,String cubeId)
            throws EPASSApplicationException,
            RemoteException,
            DataAccessException
    {
        log.debug("In getDataFromRuleInfoTable method ... start");
        RulesInfoStruct[] rulesStructs = null;
        // Declared final so the anonymous handler can append to it. A new list is created on every
        // call, so concurrent calls do not share rows.
        final List list = new ArrayList();
        RowHandler rowHandler = new RowHandler()
        {
            public void handleRow(Object valueObject)
            {
                RuleInfoValue ruleInfoValue = (RuleInfoValue) valueObject;
                int ruleStatus = MIN_SIZE;
                
                RulesInfoStruct ruleInfo = new RulesInfoStruct();
                // The rule id is cast to int, so a value beyond int range wraps around.
                ruleInfo.setRuleId((int)ruleInfoValue.getRuleId());
                ruleInfo.setRuleConditions(formatCondition(ruleInfoValue.getRuleConditions()));
                // Appending "" turns each value into a String. A null description or author
                // becomes the text "null".
                ruleInfo.setRuleSource(ruleInfoValue.getRuleSourceId()+"");
                ruleInfo.setRuleConsequence(ruleInfoValue.getRuleConsequence() +
                        "");
                ruleInfo.setRuleDescription(ruleInfoValue.getDescription() +
                        "");
                ruleInfo.setRuleAuthor(ruleInfoValue.getRuleAuthor() +
                        "");
                ruleInfo.setCreationDate(ruleInfoValue.getCreationDate());
               
                ruleStatus = ruleInfoValue.getStatus();
                // Only 1 and 0 are mapped. Any other status leaves the struct's status at its
                // default.
                if (ruleStatus == 1){
                	ruleInfo.setStatus("Active");
                }
                else if (ruleStatus == 0){
                	ruleInfo.setStatus("InActive");
                }
                ruleInfo.setResourceLink(ruleInfoValue.getResourceLink());
                ruleInfo.setCSV(ruleInfoValue.isCSV());
                list.add(ruleInfo);
            }
        };
        
        RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
        // init must run before the query so the DAO targets this cube. A null cubeId becomes the
        // text "null" here.
        ruleDao.init(cubeId+"");
        
        try
        {
        	ruleDao.getRulesWithCustomHandler(ruleType,rowHandler);
     	    // The array is sized to the list, and toArray fills it in place. No matching rules
     	    // gives an empty array, not null.
     	    rulesStructs = new RulesInfoStruct[list.size()];
			rulesStructs = (RulesInfoStruct[])list.toArray(rulesStructs);
        }
        catch (DaoFailedException dataRetrievalException)
        {
            log.error("err.dataenrich.failed.to.retrieve.rulesinfo.table.data.from.db",
                    dataRetrievalException);
            
            throw new EPASSApplicationException("err.dataenrich.failed.to.retrieve.rulesinfo.table.data.from.db",
                                                 null,
                                                 dataRetrievalException);
        }
        log.debug("In getDataFromRuleInfoTable method ... end");
        return rulesStructs;
    }

    public RulesInfoStruct[] searchDataFromRuleInfoTable(
            SearchRulesQuery searchQuery,String cubeId)
            throws EPASSApplicationException,
            DataAccessException
    {
        log.debug("In searchDataFromRuleInfoTable method ... start");
        final List list = new ArrayList();
        RulesInfoStruct[] rulesStructs = null;
        RowHandler rowHandler = new RowHandler()
        {
            public void handleRow(Object valueObject)
            {
                RuleInfoValue ruleInfoValue = (RuleInfoValue) valueObject;
                new AttributeListImpl();
                int ruleStatus = MIN_SIZE;
                
                RulesInfoStruct ruleInfo = new RulesInfoStruct();
                ruleInfo.setRuleId((int)ruleInfoValue.getRuleId());
                // Search results get the same condition formatting and status mapping as
                // getDataFromRuleInfoTable, so both return identical struct shapes.
                ruleInfo.setRuleConditions(formatCondition(ruleInfoValue.getRuleConditions()));
                ruleInfo.setRuleSource(ruleInfoValue.getRuleSourceId()+"");
                ruleInfo.setRuleConsequence(ruleInfoValue.getRuleConsequence() +
                        "");
                ruleInfo.setRuleDescription(ruleInfoValue.getDescription() +
                        "");
                ruleInfo.setRuleAuthor(ruleInfoValue.getRuleAuthor() +
                        "");
                ruleInfo.setCreationDate(ruleInfoValue.getCreationDate());
               
                ruleStatus = ruleInfoValue.getStatus();
                if (ruleStatus == 1)
                	ruleInfo.setStatus("Active");
                else if (ruleStatus == 0)
                	ruleInfo.setStatus("InActive");
                ruleInfo.setResourceLink(ruleInfoValue.getResourceLink());
                ruleInfo.setCSV(ruleInfoValue.isCSV());
                list.add(ruleInfo);
            }
        };
        
        RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
        ruleDao.init(cubeId);
        
        try
        {
            ruleDao.searchRulesWithCustomHandler(searchQuery,rowHandler);
         
            // A zero-length array makes toArray allocate one of the right size. No matches gives
            // an empty array.
            rulesStructs = (RulesInfoStruct[]) list.toArray(new RulesInfoStruct[0]);
        }
        catch (DaoFailedException dataRetrievalException)
        {
            log.error("err.dataenrich.failed.to.search.rulesinfo.table.data.from.db",
                    dataRetrievalException);
            
            throw new EPASSApplicationException("err.dataenrich.failed.to.search.rulesinfo.table.data.from.db",
                                                 null,
                                                 dataRetrievalException);
        }
        log.debug("In searchDataFromRuleInfoTable method ... end");
        return rulesStructs;
    }
    
    public ApplyRulesStruct[] getRulesToApply(String cubeId)
            throws EPASSApplicationException,
            RemoteException,
            DataAccessException
    {
        log.debug("In getRulesToApply method ... start");
        ApplyRulesStruct[] rulesStructs = null;
		final List list = new ArrayList();
      
        RowHandler rowHandler = new RowHandler()
        {
            public void handleRow(Object valueObject)
            {
                // Rows here are maps keyed by column name, unlike the two methods above, which
                // receive RuleInfoValue objects.
                Map row = (Map) valueObject;
                
                int ruleSourceStatus = 0;
                ApplyRulesStruct ruleInfo = new ApplyRulesStruct();
                
                // toString is called on each value, so every key used below must be present and
                // non-null in the row.
                ruleInfo.setRuleId(row.get("id").toString());
                ruleInfo.setFileName(row.get("file_name").toString());
                // A creation_date that is not a Date throws ClassCastException. It is swallowed
                // and the creation date is left unset.
                try{
	                ruleInfo.setCreationDate((Date)row.get("creation_date"));
                }catch(Exception e){}
                ruleInfo.setRuleType(row.get("type").toString());
                // Numeric columns are parsed from their string form, so "1" becomes 1. A
                // non-numeric value throws NumberFormatException.
                ruleInfo.setRuleTypeMap(new Integer(row.get("map").toString()));
                ruleInfo.setRuleTypeAdd(new Integer(row.get("add").toString()));
                ruleInfo.setRuleTypeMove(new Integer(row.get("move").toString()));
                ruleInfo.setRuleTypeRename(new Integer(row.get("rename").toString()));
                ruleSourceStatus = new Integer(row.get("status").toString());
                if(ruleSourceStatus ==1)
                	ruleInfo.setStatus("Active");
                else if(ruleSourceStatus==0)
                	ruleInfo.setStatus("InActive");
                // For the link "rules/map.csv" the resource name below is "map.csv". A link with
                // no '/' is used whole, and an empty link leaves the name unset.
                ruleInfo.setResourceLink(row.get("resource_link").toString());
                // Parsed from the string form: only "true", in any letter case, gives true.
                ruleInfo.setCSV(new Boolean(row.get("isCSV").toString()));
                // resource name is the part of the link after the last '/'
                if((row.get("resource_link").toString()!=null) &&(row.get("resource_link").toString().length()!=0))
                	ruleInfo.setResourceName(row.get("resource_link").toString().substring(row.get("resource_link").toString().lastIndexOf('/')+1));
                list.add(ruleInfo);
            }
        };
        try
        {
        	RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
            ruleDao.init(cubeId);
            ruleDao.getRulesToApplyWithCustomHandler(rowHandler);
            rulesStructs = (ApplyRulesStruct[]) list.toArray(new ApplyRulesStruct[0]);            
        }
        catch (DaoFailedException dataRetrievalException)
        {
            log.error("err.dataenrich.failed.to.retrieve.rulesinfo.table.data.from.sourcedb",
                    dataRetrievalException);
            
            throw new EPASSApplicationException("err.dataenrich.failed.to.retrieve.rulesinfo.table.data.from.sourcedb",
                                                 null,
                                                 dataRetrievalException);
        }
        log.debug("In getRulesToApply method ... end");
        return rulesStructs;
    }

    
    // Puts each ';'-separated condition on its own line
    private String formatCondition(String condition)
    {
        StringTokenizer conditionTokenizer = null;
        int noOfConditions = MIN_SIZE;
        int iCounter = MIN_SIZE;
        StringBuffer actualRuleCondition = new StringBuffer();
        // A null condition yields an empty string. For "a=1;b=2;;c=3" the tokenizer skips the
        // empty piece and returns a=1, b=2 and c=3, which are joined as "a=1\nb=2\nc=3".
        if (condition != null)
        {
            conditionTokenizer = new StringTokenizer(
                    condition,
                    ";");
            noOfConditions = conditionTokenizer.countTokens();
            iCounter = MIN_SIZE;
            while (conditionTokenizer.hasMoreElements())
            {
            	actualRuleCondition.append(conditionTokenizer.nextToken());
                // The token count is taken up front so a newline goes only between conditions,
                // never after the last one.
                if (iCounter < noOfConditions - 1)
                    actualRuleCondition.append("\n");
                iCounter++;
            }
        }
        return actualRuleCondition.toString();
    }
}
