package com.melnenix.spendmanager.coreservices.dbcopy.ftpserver;

import java.io.File;

/**
 * Settings of the embedded FTP server that serves the packed database files (see
 * DbCopyConfiguration, settings epass.sa.ftpserver.*): the host name and port the grid nodes
 * connect to, the one account they log in with, and the home directory the archives are written to
 * and served from. passwordEncrypted tells whether the password is still encoded; the server and
 * the grid nodes are both handed the password as it is held here.
 */
public class FtpServerProperties {

    /**
     * The setters store what they are given, null included; no value is checked.
     */
    private String host;
    private int port;
    private String user;
    private String password;
    private boolean passwordEncrypted;
    private File home;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Any int is kept; there is no range check.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Only a flag; this class neither encodes nor decodes the password.
     */
    public boolean isPasswordEncrypted() {
        return passwordEncrypted;
    }

    public void setPasswordEncrypted(boolean passwordEncrypted) {
        this.passwordEncrypted = passwordEncrypted;
    }

    public File getHome() {
        return home;
    }

    public void setHome(File home) {
        this.home = home;
    }
}
