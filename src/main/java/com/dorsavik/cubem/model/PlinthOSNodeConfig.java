/*
 * Declares get/set pairs for a node's id, URL, type, status, database-copy flag and database
 * server name and port, all strings except the flag.
 */
package com.dorsavik.cubem.model;

public interface PlinthOSNodeConfig {
	String getId();
	void setId(String id);
	String getUrl();
	void setUrl(String url);
	String getType();
	void setType(String type);
	String getStatus();
	void setStatus(String status);
    boolean isDbCopy();
    void setDbCopy(boolean dbCopy);
    String getDbServer();

    void setDbServer(String dbName);
    String getDbServerPort();
    void setDbServerPort(String dbServerPort);
}
