/*
 * Keeps the knowledge base lock as rows in the KB database, running SQL map statements through a
 * template built fresh from the KB data source in each method. A lock is a row flagged with
 * LOCKED: acquiring inserts one, and releasing deletes those matching user and KB type. Checking
 * and acquiring are separate calls, so callers check with canAquireKbLock before calling
 * aquireKbLock.
 */
package com.melnenix.spendmanager.components.knowledgebase.services.dao;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * Provides methods for locking of knowledge base
 */
public class KnowledgeBaseLockDaoImpl implements KnowledgeBaseLockDao {
    private static final Logger logger = Logger.getLogger(KnowledgeBaseLockDaoImpl.class);
   
    /**
     * Key handed to SqlMapConfigurer to select the SQL map configuration used by every statement
     * in this class.
     */
    String knowledgeBaseKey = "knowledgeBaseKey";
    
    static final Integer LOCKED = 1;

	@Override
	public void aquireKbLock(final String owner, final String userId, final String kbType) throws DaoFailedException {
        try {
            final DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
            final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey, dataSource); 
            
            final Map parameterMap = new HashMap();
            
            parameterMap.put("locked",LOCKED);
            parameterMap.put("owner",owner);
            parameterMap.put("userId",userId);
            parameterMap.put("kbType",kbType);

            // Inserts without condition; this method does not itself look for an existing lock.
            sqlMapTemplate.insert("aquireKbLock", parameterMap);
        } 
        catch (DataAccessException sqlException) {
            final String message = "Failed to aquire kb lock.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
	}

	@Override
	public boolean canAquireKbLock() throws DaoFailedException {
		// Starts true, so a null or empty result from getKbLockEntries means the lock is free and
		// any returned row makes it false. Only the locked flag is passed, so the check is not
		// narrowed by user or KB type from here.
		boolean canAquireLock = true;
        try {
            final DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
            final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey, dataSource); 
            
            final Map parameterMap = new HashMap();
            parameterMap.put("locked", LOCKED);
   
            List results = sqlMapTemplate.queryForList("getKbLockEntries", parameterMap);
            if(null != results && results.size() > 0){
            	canAquireLock = false;
            }

            
        } 
        catch (DataAccessException sqlException) {
            // Only DataAccessException is converted here; a DaoFailedException from obtaining the
            // data source passes through unchanged.
            final String message = "Failed to check kb lock.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
        
        return canAquireLock;
	}

	@Override
	public void releaseKbLock(final String userId, final String kbType) throws DaoFailedException {
        try {
            final DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
            final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey, dataSource); 
            
            final Map parameterMap = new HashMap();
            parameterMap.put("userId", userId);
            parameterMap.put("kbType", kbType);
             
            sqlMapTemplate.delete("releaseKbLock", parameterMap);
        } 
        catch (DataAccessException sqlException) {
            final String message = "Failed to relese kb lock.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }        
	}
}
