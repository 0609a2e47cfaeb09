/*
 * Holds database-copy settings that are read once from EPASSConfig when the class initialises: the
 * FTP server properties, the source data directory, and a mapping from database host and port to
 * grid node id. The FTP accessors and the mapping methods are synchronized on the single instance,
 * so callers on several threads see consistent values.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.configuration;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.coreservices.dbcopy.ftpserver.FtpServerProperties;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DbCopyConfiguration {

    /**
     * Created eagerly during class initialisation, so every property is read exactly once, and
     * later changes to the configuration are not seen.
     */
    private static DbCopyConfiguration instance = new DbCopyConfiguration();

    private FtpServerProperties ftpServerProperties;
    private Map<String, String> databaseHostToGridNodeMapping =
                                            new HashMap<String, String>();
    private String sourceDatabaseDataDir;

    private DbCopyConfiguration() {
        ftpServerProperties = new FtpServerProperties();

        EPASSConfig cfg = EPASSConfig.getInstance();
        String homeDir = cfg.getProperty("epass.sa.ftpserver.homedir");
        File home = new File(homeDir);
        ftpServerProperties.setHome(home);
        ftpServerProperties.setUser(
                cfg.getProperty("epass.sa.ftpserver.user"));
        ftpServerProperties.setPassword(
                cfg.getProperty("epass.sa.ftpserver.password"));
        ftpServerProperties.setHost(
                cfg.getProperty("epass.sa.ftpserver.hostname"));
        ftpServerProperties.setPort(
                cfg.getIntParameter("epass.sa.ftpserver.port"));
        ftpServerProperties.setPasswordEncrypted(
                cfg.getBooleanParameter("epass.sa.ftpserver.password_encrypted"));

        sourceDatabaseDataDir=cfg.getProperty(
                "epass.sa.source.database.data.dir");

        // The grid node beside each destination database server, as the PlinthOS node screen
        // (ManagePlinthOSNodeConfig) writes it: "host,port,node id" entries separated by ';'.
        String mapping = cfg.getProperty("epass.sa.destinationserver.plinthosid.mapping", "");
        // Parses entries such as "db1,3306,node7;db2,3307,node9" into the keys db1:3306 and
        // db2:3307. The empty default splits into one empty entry, which is skipped because it has
        // only one part.
        for (String entry : mapping.split(";")) {
            String[] parts = entry.split(",");
            if (parts.length == 3) {
                // A port that is not numeric makes parseInt throw NumberFormatException, which
                // aborts construction.
                registerGridNodeForDatabaseHost(parts[0], Integer.parseInt(parts[1]), parts[2]);
            }
        }
    }

    public static DbCopyConfiguration getInstance() {
        return instance;
    }

    /**
     * @return the ftpServerProperties
     */
    public synchronized FtpServerProperties getFtpServerProperties() {
        return this.ftpServerProperties;
    }

    /**
     * @param props
     *            the ftpServerProperties to set
     */
    public synchronized void setFtpServerProperties(
            FtpServerProperties props) {
        this.ftpServerProperties = props;
    }

    /**
     * Returns null when no node was registered for that exact host and port.
     */
    public synchronized String findGridNodeIdForDatabaseHost(
            String databaseHost, int port) {
        return this.databaseHostToGridNodeMapping.get(getKey(databaseHost, port));
    }

    public synchronized void registerGridNodeForDatabaseHost(
            String databaseHost, int port, String gridNodeId) {
        this.databaseHostToGridNodeMapping.put(getKey(databaseHost, port), gridNodeId);
    }

    private String getKey(String databaseHost, int port) {
        return databaseHost + ":" + String.valueOf(port);
    }

    public String getSourceDatabaseDataDir() {
        return sourceDatabaseDataDir;
    }
}
