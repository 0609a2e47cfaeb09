/*
 * Builds an iBatis SqlMapClientTemplate over a given DataSource, choosing one of two class-path
 * SQL map configurations by the database vendor that ExpenseMapAppProperties reports. Both
 * resources are created once, as static fields, and are shared by every call to the single static
 * factory method.
 */
package com.dorsavik.expensemap.dashboard.util;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import javax.sql.DataSource;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class DashboardMapConfigurer
{
  private static Resource mysqlResource = 
    new ClassPathResource("com/dorsavik/expensemap/dashboard/sql/sql-map-config_mysql.xml");
  private static Resource oracleResource = 
    new ClassPathResource("com/dorsavik/expensemap/dashboard/sql/sql-map-config_oracle.xml");

  /**
   * Synchronized on the class, so concurrent callers build templates one at a time. The vendor is
   * matched ignoring case, so "oracle" selects the Oracle map. Any other value falls back to the
   * MySQL map, including null, since equalsIgnoreCase(null) returns false.
   */
  public synchronized static SqlMapClientTemplate createSqlMapClientTemplate(DataSource dataSource)
  {
    try
    {
      String dbVendor = ExpenseMapAppProperties.getDatabaseVendor();
      if ("MySQL".equalsIgnoreCase(dbVendor)) {
        return 
          SqlMapConfigurer.createSqlMapClientTemplate(null, dataSource, 
          mysqlResource);
      }
      if ("Oracle".equalsIgnoreCase(dbVendor)) {
        return 
          SqlMapConfigurer.createSqlMapClientTemplate(null, dataSource, 
          oracleResource);
      }

      return 
        SqlMapConfigurer.createSqlMapClientTemplate(null, dataSource, 
        mysqlResource);
    }
    catch (DaoFailedException e) {  
    	throw 
      new RuntimeException(e);
    }
  }
}
