/*
 * Builds the Spring iBATIS SqlMapClientTemplate for the jobs and lock code. It chooses an Oracle
 * or a MySQL SQL map configuration from the configured control database vendor.
 */
package com.melnenix.spendmanager.coreservices.jobs.util;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;

import javax.sql.DataSource;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class JobSqlMapConfigurer
{
    /**
     * Each vendor has one classpath resource, held statically and shared by every call. Only the
     * resource matching the vendor is passed on.
     */
    private static Resource mysqlResource =
        new ClassPathResource("com/melnenix/spendmanager/coreservices/jobs/sql/sql-map-config_mysql.xml");
    private static Resource oracleResource =
        new ClassPathResource("com/melnenix/spendmanager/coreservices/jobs/sql/sql-map-config_oracle.xml");
        
    public static synchronized SqlMapClientTemplate createSqlMapClientTemplate(DataSource dataSource)
    {
        try
        {
            // The vendor is looked up on every call rather than cached here, so each template is
            // built from the current setting.
            String dbVendor = EPASSConfig.getInstance().getStringParameter(
                "epass.sa.ddl.controldb.vendor");
                
            // equalsIgnoreCase also matches "oracle" or "ORACLE". Any other value, including null,
            // falls to the MySQL map.
            if ("Oracle".equalsIgnoreCase(dbVendor))
            {
                return SqlMapConfigurer.createSqlMapClientTemplate(null, dataSource, oracleResource);
            }
            else
            {
                return SqlMapConfigurer.createSqlMapClientTemplate(null, dataSource, mysqlResource);
            }
        }
        catch (DaoFailedException e)
        {
            // The checked DaoFailedException is wrapped in an unchecked RuntimeException, so
            // callers such as JobLockDao need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
