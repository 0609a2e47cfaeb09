/*
 * Holds one cube's settings as a mutable bean: identity and revision ids, the CMDD text and its
 * change state, status and audit fields, three JDBC connection descriptions, and the directories
 * used for feed and error files. A grid flag gates a subset of accessors through checkGrid, which
 * throws a RuntimeException when the flag is true. Callers must therefore read and set those
 * values, including setFeedDirectory, before calling setRunningOnGrid(true). The error-path
 * methods read the rootDir and feedDirectory fields directly rather than through guarded getters,
 * so they still work in grid mode.
 */
package com.melnenix.spendmanager.components.cube.spi.cuberegistry;

import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.services.DatabaseInfo;

import java.io.File;
import java.util.Date;

/**
 * Configuration information for a specific cube.
 *
 */
public class CubeConfiguration {

    private Integer id;
    private String name;
    private String description;
    private String cmdd;
    private String lastProcessedCmdd;
    private Boolean isCmddModified;
    private String exportedCmddPath;
    private String feedDirectory;
    private Date lastCmddChangeDate;
    private Integer status;
    private Date creationDate;
    private Date lastModifiedDate;
    private Integer lastModifiedBy;
    private String cubeFamilyGUID;
    private Long cubeRevision;
    private String cubeGUID;
    private String userId;
    private String acobjId;
    private String companyId;

    private JdbcInfo cubeDatabaseJdbcInfo;
    private JdbcInfo defaultDatabaseJdbcInfo;
    private JdbcInfo controlDatabaseJdbcInfo;

    /**
     * Defaults to false, so every accessor is available until setRunningOnGrid(true) is called.
     */
    private boolean isRunningOnGrid = false;

    private DatabaseInfo cubeDatabaseInfo;

    private String rootDir;

    /**
     * Protected, so instances come from subclasses or from code in this package.
     */
    protected CubeConfiguration() {
    }

    public boolean isRunningOnGrid() {
        return isRunningOnGrid;
    }

    /**
     * Guard called at the start of the grid-restricted accessors; it does nothing while
     * isRunningOnGrid is false.
     */
    private void checkGrid() {
        if (isRunningOnGrid)
            throw new RuntimeException("This property is not available when running on grid.");
    }

    public void setRunningOnGrid(boolean isRunningOnGrid) {
        this.isRunningOnGrid = isRunningOnGrid;
    }

    public String getCmdd() {
        return cmdd;
    }

    public void setCmdd(String cmdd) {
        this.cmdd = cmdd;
    }

    public String getDescription() {
        checkGrid();
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Parses the text with Integer.valueOf, so a null, blank or non-numeric string throws
     * NumberFormatException and leaves the current id unchanged.
     */
    public void setId(String id) {
        this.id = Integer.valueOf(id);
    }

    public Boolean isCmddModified() {
        checkGrid();
        return isCmddModified;
    }

    public void setCmddModified(Boolean isCmddModified) {
        this.isCmddModified = isCmddModified;
    }

    public String getLastProcessedCmdd() {
        checkGrid();
        return lastProcessedCmdd;
    }

    public void setLastProcessedCmdd(String lastProcessedCmdd) {
        this.lastProcessedCmdd = lastProcessedCmdd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExportedCmddPath() {
        checkGrid();
        return exportedCmddPath;
    }

    public void setExportedCmddPath(String exportedCmddPath) {
        this.exportedCmddPath = exportedCmddPath;
    }

    public String getFeedDirectory() {
        checkGrid();
        return feedDirectory;
    }

    /**
     * Unlike the other setters, this one is guarded too, so the feed directory cannot be changed
     * once grid mode is on.
     */
    public void setFeedDirectory(String feedDirectory) {
        checkGrid();
        this.feedDirectory = feedDirectory;
    }

    public Integer getStatus() {
        checkGrid();
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public JdbcInfo getCubeDatabaseJdbcInfo() {
        return cubeDatabaseJdbcInfo;
    }

    public void setCubeDatabaseJdbcInfo(JdbcInfo cubeDatabaseJdbcInfo) {
        this.cubeDatabaseJdbcInfo = cubeDatabaseJdbcInfo;
    }

    public JdbcInfo getDefaultDatabaseJdbcInfo() {
        return defaultDatabaseJdbcInfo;
    }

    public void setDefaultDatabaseJdbcInfo(JdbcInfo defaultDatabaseJdbcInfo) {
        this.defaultDatabaseJdbcInfo = defaultDatabaseJdbcInfo;
    }

    public JdbcInfo getControlDatabaseJdbcInfo() {
        return controlDatabaseJdbcInfo;
    }

    public void setControlDatabaseJdbcInfo(JdbcInfo controlDatabaseJdbcInfo) {
        this.controlDatabaseJdbcInfo = controlDatabaseJdbcInfo;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getLastCmddChangeDate() {
        checkGrid();
        return lastCmddChangeDate;
    }

    public void setLastCmddChangeDate(Date lastCmddChangeDate) {
        this.lastCmddChangeDate = lastCmddChangeDate;
    }

    public Integer getLastModifiedBy() {
        checkGrid();
        return lastModifiedBy;
    }

    public void setLastModifiedBy(Integer lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public Date getLastModifiedDate() {
        checkGrid();
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }


    String errorFilePaths = null;


    /**
     * Joins the normalized rootDir with feedDirectory, adds a separator if one is missing, then
     * appends the Error folder. For example, rootDir "/data/" and feedDirectory "feeds" give
     * "/data/feeds/Error/" on a system whose separator is "/".
     */
    public String getErrorFilesPath() {
        return addFileSeparatorIfMissing(rootDir + feedDirectory) + "Error" + File.separator;
    }

    /**
     * Builds a per-job folder under the error root. For example, root "/data/feeds/Error/" and
     * jobId "42" take the first branch and give "/data/feeds/Error/42/". The result always ends
     * with the platform separator.
     */
    public String getErrorDirectoryPathForJob(String jobId) {
        String errorRootDir = getErrorFilesPath();
        if (null == errorRootDir) return null;
        String errorDirectory = null;
        String subDir = String.valueOf(jobId);

        // append a separator only if the root does not end with one
        if (errorRootDir.endsWith("/") || errorRootDir.endsWith("\\")) {
            errorDirectory = errorRootDir + subDir + File.separator;
        } else {
            errorDirectory = errorRootDir + File.separator + subDir + File.separator;
        }

        return errorDirectory;
    }

    /**
     * Converts with String.valueOf, so a null Integer becomes the text "null" and yields a folder
     * of that name.
     */
    public String getErrorDirectoryPathForJob(Integer jobId) {
        return getErrorDirectoryPathForJob(String.valueOf(jobId));
    }

    public DatabaseInfo getCubeDatabaseInfo() {
        return cubeDatabaseInfo;
    }

    public void setCubeDatabaseInfo(DatabaseInfo cubeDatabaseInfo) {
        this.cubeDatabaseInfo = cubeDatabaseInfo;
    }

    public String getRootDir() {
        checkGrid();
        return rootDir;
    }

    public void setRootDir(String rootDir) {
        // Stored with a trailing separator so that getErrorFilesPath can append feedDirectory
        // directly without inserting one; null stays null.
        this.rootDir = addFileSeparatorIfMissing(rootDir);
    }

    /**
     * Treats either slash style as already terminated, so a path ending in "\" or "/" is returned
     * unchanged, while "C:\cubes" becomes "C:\cubes" plus File.separator.
     */
    private String addFileSeparatorIfMissing(String in) {
        if (null == in) return null;
        String ret = (in.endsWith("\\") || in.endsWith("/")) ? in : in + File.separator;
        return ret;
    }

    public String getCubeFamilyGUID() {
        return cubeFamilyGUID;
    }

    public void setCubeFamilyGUID(String cubeFamilyGUID) {
        this.cubeFamilyGUID = cubeFamilyGUID;
    }

    public Long getCubeRevision() {
        return cubeRevision;
    }

    public void setCubeRevision(Long cubeRevision) {
        this.cubeRevision = cubeRevision;
    }

    public String getCubeGUID() {
        return cubeGUID;
    }

    public void setCubeGUID(String cubeGUID) {
        this.cubeGUID = cubeGUID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAcobjId() {
        return acobjId;
    }

    public void setAcobjId(String acobjId) {
        this.acobjId = acobjId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }
}
