/*
 * Struts form bean holding the target cube version and connection settings for two databases, one
 * Oracle and one DB2, each as host, port, a service or database name, a user name and a password.
 * It only stores values: accessors read and write the fields directly, with no validation and no
 * reset override, so values stay as the framework last set them.
 */
package com.melnenix.spendmanager.cubemanagementui.forms.jobs;

import org.apache.struts.action.ActionForm;

/**
 *
 * Form bean for Publish Input Version job details
 */
public class PublishInputSetJobForm extends ActionForm
{
    private static final long serialVersionUID = 3758047585793812952L;
    private String cubeVersionInExternalForm;
	/**
	 * Oracle settings; the DB2 group below mirrors this layout, with a database name in place of a
	 * service name.
	 */
	private String oracleHost;
    /**
     * Ports are Integer rather than int, so null can stand for a port that was never set.
     */
    private Integer oraclePort;
    private String oracleServiceName;
    private String oracleUserName;
    private String oraclePassword;
    private String db2Host;
    private Integer db2Port;
    private String db2DatabaseName;
    private String db2Username;
    private String db2Password;
    public String getOracleHost() {
		return oracleHost;
	}
	public Integer getOraclePort() {
		return oraclePort;
	}
	public String getOracleServiceName() {
		return oracleServiceName;
	}
	public String getOracleUserName() {
		return oracleUserName;
	}
	public String getOraclePassword() {
		return oraclePassword;
	}
	public void setOracleHost(String oracleHost) {
		this.oracleHost = oracleHost;
	}
	public void setOraclePort(Integer oraclePort) {
		this.oraclePort = oraclePort;
	}
	public void setOracleServiceName(String oracleServiceName) {
		this.oracleServiceName = oracleServiceName;
	}
	public void setOracleUserName(String oracleUserName) {
		this.oracleUserName = oracleUserName;
	}
	public void setOraclePassword(String oraclePassword) {
		this.oraclePassword = oraclePassword;
	}
	/**
	 * No-argument constructor, which the framework needs to create the bean by reflection.
	 */
	public PublishInputSetJobForm(){}
    
	/**
	 * Getting the cube version name 
	 * @return String cubeVersionInExternalForm
	 */
	public String getCubeVersionInExternalForm() {
		return cubeVersionInExternalForm;
	}
	/**
	 * Setting the cube version name
	 * @param cubeVersionInExternalForm
	 */
	public void setCubeVersionInExternalForm(String cubeVersionInExternalForm) {
		this.cubeVersionInExternalForm = cubeVersionInExternalForm;
	}
	public String getDb2Host() {
		return db2Host;
	}
	public Integer getDb2Port() {
		return db2Port;
	}
	public String getDb2DatabaseName() {
		return db2DatabaseName;
	}
	public String getDb2Username() {
		return db2Username;
	}
	public String getDb2Password() {
		return db2Password;
	}
	public void setDb2Host(String db2Host) {
		this.db2Host = db2Host;
	}
	public void setDb2Port(Integer db2Port) {
		this.db2Port = db2Port;
	}
	public void setDb2DatabaseName(String db2DatabaseName) {
		this.db2DatabaseName = db2DatabaseName;
	}
	public void setDb2Username(String db2Username) {
		this.db2Username = db2Username;
	}
	public void setDb2Password(String db2Password) {
		this.db2Password = db2Password;
	}
}
