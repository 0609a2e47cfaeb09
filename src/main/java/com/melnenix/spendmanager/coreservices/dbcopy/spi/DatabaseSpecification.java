package com.melnenix.spendmanager.coreservices.dbcopy.spi;

/**
 * Where a database to copy from or to lives: the MySQL server's host and port, the database name
 * and the account to reach it with. passwordEncrypted tells whether the password is still encoded.
 */
public class DatabaseSpecification {
  private String databaseName;
  private String host;
  /**
   * Stays 0 until one of the setters is called.
   */
  private int port;
  private String username;
  private String password;
  private boolean passwordEncrypted;

  public String getDatabaseName() {
    return databaseName;
  }

  public void setDatabaseName(String databaseName) {
    this.databaseName = databaseName;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  /**
   * Takes the port as text, as the database settings hold it.
   *
   * @throws NumberFormatException when the text is no number.
   */
  public void setPort(String port) {
    // Surrounding spaces are allowed, e.g. " 3306 " gives 3306. A null text throws
    // NullPointerException.
    this.port = Integer.parseInt(port.trim());
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public boolean isPasswordEncrypted() {
    return passwordEncrypted;
  }

  /**
   * Only a flag; this class neither encodes nor decodes the password.
   */
  public void setPasswordEncrypted(boolean passwordEncrypted) {
    this.passwordEncrypted = passwordEncrypted;
  }
}
