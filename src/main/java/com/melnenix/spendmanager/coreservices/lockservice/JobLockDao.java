/*
 * Stores, finds and deletes job lock rows in the control database through named iBATIS statements.
 * Each operation gets its SqlMapClientTemplate from JobSqlMapConfigurer. A lock can be taken in
 * two ways: a plain insert that relies on the database to reject a conflicting row, or a
 * check-and-insert that first runs a LockQuery inside a serializable transaction and inserts only
 * when nothing matches. Both insert paths turn a DataIntegrityViolationException into false. Other
 * data access exceptions propagate to the caller.
 */
package com.melnenix.spendmanager.coreservices.lockservice;

import com.melnenix.spendmanager.coreservices.jobs.util.JobSqlMapConfigurer;

import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.orm.ibatis.SqlMapClientTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

class JobLockDao
{
    private static final Logger logger =
        Logger.getLogger(JobLockDao.class);
        
    private DataSource ds = null;
    /**
     * Built from the same data source in the constructor. It is used only by the two-argument
     * insertLock.
     */
    private PlatformTransactionManager tm = null;
    
    JobLockDao(DataSource ds)
    {
        this.ds = ds;
        DataSourceTransactionManager tm = new DataSourceTransactionManager();
        tm.setDataSource(ds);
        this.tm = tm;
    }
    
    List<Lock> findLocks(LockQuery query)
    {
        SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
        return (List<Lock>) sqlMapTemplate.queryForList("selectLocks", query);        
    }
    
    /**
     * The lock is not checked against existing rows first. Only a DataIntegrityViolationException
     * raised by the insert, such as a duplicate key, makes the result false.
     */
    boolean insertLock(Lock lock)
    {
        SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
        boolean result = false;
        try
        {
            sqlMapTemplate.insert("insertLock", lock);
            result = true;
        }
        catch (DataIntegrityViolationException e)
        {
            result = false;
            logger.info("Lock already exists: " + lock, e);
        }
        return result;
    }
    
    boolean insertLock(Lock lock, LockQuery query)
    {
        // Serializable isolation applies to the transaction that wraps the conflict query and the
        // insert below.
        DefaultTransactionDefinition txnDef = new DefaultTransactionDefinition();
        txnDef.setIsolationLevel(TransactionDefinition.ISOLATION_SERIALIZABLE);
        TransactionTemplate txnTemplate = new TransactionTemplate(tm, txnDef);
        boolean result = false;
        try
        {
            // The callback returns only true or false, so the Boolean it returns unboxes without a
            // null.
            result = (Boolean)txnTemplate.execute(new TransactionCallback()
            {
                public Object doInTransaction(TransactionStatus txStatus)
                {
                    SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
                    List<Lock> results = (List<Lock>) sqlMapTemplate.queryForList("selectLocks", query);
                    // Any matching row counts as a conflict. The transaction is marked
                    // rollback-only and false is returned. For example, if the query matches one
                    // existing lock, results.size() is 1 and no insert runs.
                    if (results.size() > 0)
                    {
                        txStatus.setRollbackOnly();
                        logger.info("Couldn't obtain lock: " + lock + ", Conflicting lock already exists.");
                        return false;
                    }
                    sqlMapTemplate.insert("insertLock", lock);
                    
                    return true;
                }
            });
        }
        catch (DataIntegrityViolationException e)
        {
            // When the insert throws, TransactionTemplate rolls back and rethrows the exception.
            // It is caught here and becomes false, like the conflict case.
            result = false;
            logger.info("Lock already exists: " + lock, e);
        }
        return result;
    }
    
    void removeLock(Lock lock)
    {
        SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
        sqlMapTemplate.delete("deleteLock", lock);        
    }

    /**
     * The int job id is boxed to an Integer to serve as the parameter of the deleteJobLocks
     * statement.
     */
    void removeJobLocks(int jobId)
    {
        SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
        sqlMapTemplate.delete("deleteJobLocks", jobId);
    }

    void removeLocks(LockQuery lockQuery)
    {
        SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
        sqlMapTemplate.delete("deleteLocks", lockQuery);
    }

    /**
     * Calls JobSqlMapConfigurer on every use. Each DAO operation therefore passes through that
     * class-wide synchronized method and uses the vendor configured at that moment.
     */
    private SqlMapClientTemplate getSqlMapClientTemplate()
    {
        return JobSqlMapConfigurer.createSqlMapClientTemplate(ds);
    }
    
}
