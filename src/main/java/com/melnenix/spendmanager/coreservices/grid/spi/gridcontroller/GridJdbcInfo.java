/*
 * Carries the connection details of a grid job's database as plain fields. Each field has a getter
 * and setter that store and return it with no checks or conversion.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

/**
 * Connection details of the database a grid job works on, handed to each task as task properties
 * (see GridNodeJobSplitter).
 */
public class GridJdbcInfo {

    private String driver;
    private String url;
    private String user;
    private String password;
    /**
     * A ready url and a url template, together with host and port, are held side by side. Nothing
     * here builds the url from the template, host and port, or checks that they agree.
     */
    private String jdbcUrlTemplate;
    private String host;
    /**
     * The port is held as text and is never parsed here, so a value that is not a number is kept
     * as it is.
     */
    private String port;

    public String getDriver() {
        return driver;
    }

    public void setDriver( String driver ) {
        this.driver = driver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl( String url ) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser( String user ) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword( String password ) {
        this.password = password;
    }

    public String getJdbcUrlTemplate() {
        return jdbcUrlTemplate;
    }

    public void setJdbcUrlTemplate( String jdbcUrlTemplate ) {
        this.jdbcUrlTemplate = jdbcUrlTemplate;
    }

    public String getHost() {
        return host;
    }

    public void setHost( String host ) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort( String port ) {
        this.port = port;
    }
}
