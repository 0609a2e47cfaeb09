/*
 * Reads and writes records of published knowledge bases by running named iBATIS statements through
 * Spring's SqlMapClientTemplate. Each public method first makes sure a DataSource is held,
 * fetching one from KnowledgeBaseDaoHelper when the field is still null. It then builds a new
 * template from that data source and the knowledgeBaseKey string for the call. Parameters go to
 * the mapped statements as a HashMap of named values, and results come back as lists or single
 * objects. Every DataAccessException is logged and rethrown as DaoFailedException with a short
 * message.
 */
package com.melnenix.spendmanager.components.knowledgebase.services.dao;

import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.PublishedKnowledgeBaseInfo;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.PublishedKnowledgeBaseInfoVo;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class KnowledgeBasePublishingInfoDaoImpl implements KnowledgeBasePublishingInfoDao {
    private static final Logger logger = Logger.getLogger(KnowledgeBasePublishingInfoDaoImpl.class);
    /**
     * Passed with the data source to SqlMapConfigurer on every call to build the template; it is
     * neither final nor private.
     */
    String knowledgeBaseKey = "knowledgeBaseKey";
    /**
     * Stays null until init runs or a method's first lazy lookup fills it, and then it is reused
     * by all later calls on this instance.
     */
    DataSource dataSource = null;
    /**
     * Stores the data source that every method uses; if init is never called they look it up
     * themselves.
     */
    public void init(DataSource dataSource) {
        this.dataSource = dataSource;

    }

    /**
     * Returns the rows of the "getMostRecentPublishedKnowledgeBaseVersions" statement, filtered by
     * kbType and limited by the requested count.
     */
    public List<PublishedKnowledgeBaseInfoVo> getMostRecentPublishedKnowledgeBaseVersions(int noOfVersionToRetrieve, String kbType) throws DaoFailedException {
        // This empty list is replaced by the query result, and a failure throws, so the empty list
        // itself is never returned.
        List<PublishedKnowledgeBaseInfoVo> results = new ArrayList<PublishedKnowledgeBaseInfoVo>();
        try {
            if(null == dataSource){
                dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
            }            
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey, dataSource);
            Map parameterMap = new HashMap();
            parameterMap.put("kbType",kbType);
            // The count is joined with an empty string so it goes into the map as a String; for
            // example, 5 becomes "5".
            parameterMap.put("noOfVersionToRetrieve",noOfVersionToRetrieve+"");
            // The raw list from iBATIS is cast without checks, so the element type depends on the
            // result map of the statement.
            results = (List<PublishedKnowledgeBaseInfoVo>) sqlMapTemplate.queryForList("getMostRecentPublishedKnowledgeBaseVersions", parameterMap);
            return results;
        } catch (DataAccessException sqlException) {
            String message = "Failed to  get Most Recent Published KnowledgeBase Versions.";            
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
    }

    /**
     * Builds a BigDecimal from the exact binary value of the double, rounds half up to scale
     * digits and converts back. For example, getScaled(2.25, 1) gives 2.3 because 2.25 is exact in
     * binary.
     */
    public static double getScaled(double value, int scale) {
        double result = value;
        result = new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        return result;
    }

    public Integer getMaxIdFieldOfPublishedKnowledgeBases()throws DaoFailedException{
        try {
            if(null == dataSource){
                dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
            }
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey, dataSource);
            // Runs without a parameter object, and the Integer cast passes a null result through
            // unchanged.
            Integer maxId = (Integer)sqlMapTemplate.queryForObject("getMaxIdFieldOfPublishedKnowledgeBases");
            return maxId;
        } catch (DataAccessException sqlException) {
            String message = "Failed to  get max id of published knowledgebases.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
    }

    /**
     * Inserts one row through "registerKnowledgeBase", passing all five arguments under their own
     * parameter names.
     */
    public void registerKnowledgeBase(String version, String kbType, String tag,String description,String id)throws DaoFailedException{
       try {
           if(null == dataSource){
               dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
           }
           SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey, dataSource);
           Map parameterMap = new HashMap();           
           parameterMap.put("version",version);
           parameterMap.put("kbType",kbType);
           parameterMap.put("description",description);
           parameterMap.put("tag",tag);
           parameterMap.put("id",id);
           sqlMapTemplate.insert("registerKnowledgeBase", parameterMap);            
       } catch (DataAccessException sqlException) {
           String message = "Failed to register knowledgebase.";
           logger.error(message, sqlException);
           throw new DaoFailedException(message, sqlException);
       }
    }        

    public String getCurrentKnowledgeBaseVersion(String kbType)throws DaoFailedException {
        try {
            if(null == dataSource){
                dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
            }
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey, dataSource);
            Map parameterMap = new HashMap();
            parameterMap.put("kbType",kbType);            
            // The statement's result is cast to Double; a null result means no version was found
            // for kbType, and the method then returns null rather than a string.
            Double currentVersion = (Double)sqlMapTemplate.queryForObject("getCurrentKnowledgeBaseVersion", parameterMap);
            if(currentVersion == null)
                return null;

            // Rounds half up to one decimal in the same way as getScaled before converting to
            // text. For example, 2.26 becomes "2.3" and 3 becomes "3.0".
            currentVersion = new BigDecimal(currentVersion.doubleValue()).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return currentVersion.toString();
        } catch (DataAccessException sqlException) {
            String message = "Failed to get current kb version.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
    }

    /**
     * Deletes through "unregisterKnowledgeBase", matching on version, tag and kbType; no id is
     * passed, unlike in registerKnowledgeBase.
     */
    public void unregisterKnowledgeBase(String version, String tag,String kbType)throws DaoFailedException {
        try {
            if(null == dataSource){
                dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
            }
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey, dataSource);
            Map parameterMap = new HashMap();
            parameterMap.put("version",version);
            parameterMap.put("kbType",kbType);           
            parameterMap.put("tag",tag);
            sqlMapTemplate.delete("unregisterKnowledgeBase", parameterMap);            
        } catch (DataAccessException sqlException) {
            String message = "Failed to unregister knowledgeBase.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
    }

    public List<PublishedKnowledgeBaseInfo> getAllPublishedKnowledgeBase() throws DaoFailedException {
        List<PublishedKnowledgeBaseInfo> results = new ArrayList<PublishedKnowledgeBaseInfo>();
        try {
            if(null == dataSource){
                dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
            }            
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey, dataSource);
            // An empty map is passed because this statement takes no filter values.
            Map parameterMap = new HashMap();
            results = (List<PublishedKnowledgeBaseInfo>) sqlMapTemplate.queryForList("getAllPublishedKnowledgeBase", parameterMap);
            return results;
        } catch (DataAccessException sqlException) {
            String message = "Failed to  get  Published KnowledgeBase Versions.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
    }
}
