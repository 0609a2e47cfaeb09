/*
 * Holds the connection settings of one database as plain bean properties and turns them into a
 * JdbcInfo on demand. createJdbcInfo copies the driver, user and password as they stand. It builds
 * the url from the url template, host, port and database, and does not use the JNDI name.
 */
package com.melnenix.spendmanager.components.cube.services;

import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.services.DatabaseInfo;
import com.melnenix.spendmanager.framework.database.JdbcDriverUrlTemplate;

/**
 * The settings of one database as the configuration discovery strategies find them; the password is
 * kept as given (encoded).
 */
public class DatabaseInfoImpl implements DatabaseInfo
{
  private String user;
  private String password;
  private String database;
  private String host;
  private String port;
  private String jdbcDriverClassname;
  private String jdbcDriverUrlTemplate;
  /**
   * Only getJndiName reads this; createJdbcInfo does not use it.
   */
  private String jndiName;

  /**
   * The url is the template filled with host, port and database name ({$host}, {$port},
   * {$dbname} or {$sid}).
   */
  public JdbcInfo createJdbcInfo()
  {
    // Each call makes a new JdbcInfo, so a later setter call leaves earlier results unchanged.
    JdbcInfo jdbcInfo = new JdbcInfo();
    jdbcInfo.setDriver(jdbcDriverClassname);
    // A new JdbcDriverUrlTemplate is made on every call from the current template, host, port and
    // database values.
    jdbcInfo.setUrl(new JdbcDriverUrlTemplate(jdbcDriverUrlTemplate).parse(host, port, database));
    jdbcInfo.setUser(user);
    jdbcInfo.setPassword(password);
    return jdbcInfo;
  }

  public String getUser()
  {
    return user;
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public String getDatabase()
  {
    return database;
  }

  public void setDatabase(String database)
  {
    this.database = database;
  }

  public String getHost()
  {
    return host;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  public String getPort()
  {
    return port;
  }

  public void setPort(String port)
  {
    this.port = port;
  }

  public String getJdbcDriverClassname()
  {
    return jdbcDriverClassname;
  }

  public void setJdbcDriverClassname(String jdbcDriverClassname)
  {
    this.jdbcDriverClassname = jdbcDriverClassname;
  }

  /**
   * Returns the value that setJdbcDriverUrlTemplate stores and that createJdbcInfo fills in.
   */
  public String getJdbcUrlTemplate()
  {
    return jdbcDriverUrlTemplate;
  }

  public void setJdbcDriverUrlTemplate(String jdbcDriverUrlTemplate)
  {
    this.jdbcDriverUrlTemplate = jdbcDriverUrlTemplate;
  }

  public String getJndiName()
  {
    return jndiName;
  }

  public void setJndiName(String jndiName)
  {
    this.jndiName = jndiName;
  }
}
