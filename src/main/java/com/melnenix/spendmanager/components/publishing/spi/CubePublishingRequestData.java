/*
 * Holds the values of a publish cube job request and turns them into, or back from, a map of
 * string keys and values. toMap and toVo list the same eleven keys field by field. A field added
 * to one method but not the other is lost on a round trip.
 */
package com.melnenix.spendmanager.components.publishing.spi;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Request values for a publish cube job: the destination database (by name on the publishing
 * server, or host, port, service, user, password and type of an Oracle or DB2 server), the cube
 * format version and the lock flags. toMap and toVo convert it to and from the job's flat string
 * properties; the expiration and scheduled start dates belong to the job request and stay out of
 * the map.
 */
public class CubePublishingRequestData {

    private String destinationCubeDbName;
    private String cubeFormatVersion;
    /**
     * Defaults to false, while releaseCubeLock defaults to true. Both defaults hold only for
     * objects built directly, since toVo overwrites both flags from the map.
     */
    private boolean acquireCubeLock = false;
    private boolean releaseCubeLock = true;
    private String userId;

    /**
     * The destination server fields below are only held here and copied to and from the map. None
     * is checked, and the port stays text.
     */
    private String destinationDbType;
    private String destinationDbHost;
    private String destinationDbPort;
    private String destinationDbService;
    private String destinationDbUser;
    private String destinationDbPassword;

    /**
     * toMap never writes the two dates and toVo never reads them, so they exist only on this
     * object and come back null after a round trip.
     */
    private Date expirationDate;
    private Date scheduledStartDate;

    public String getDestinationCubeDbName() {
        return destinationCubeDbName;
    }

    public void setDestinationCubeDbName(String destinationCubeDbName) {
        this.destinationCubeDbName = destinationCubeDbName;
    }

    public String getCubeFormatVersion() {
        return cubeFormatVersion;
    }

    public void setCubeFormatVersion(String cubeFormatVersion) {
        this.cubeFormatVersion = cubeFormatVersion;
    }

    public boolean isAcquireCubeLock() {
        return acquireCubeLock;
    }

    public void setAcquireCubeLock(boolean acquireCubeLock) {
        this.acquireCubeLock = acquireCubeLock;
    }

    public boolean isReleaseCubeLock() {
        return releaseCubeLock;
    }

    public void setReleaseCubeLock(boolean releaseCubeLock) {
        this.releaseCubeLock = releaseCubeLock;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDestinationDbType() {
        return destinationDbType;
    }

    public void setDestinationDbType(String destinationDbType) {
        this.destinationDbType = destinationDbType;
    }

    public String getDestinationDbHost() {
        return destinationDbHost;
    }

    public void setDestinationDbHost(String destinationDbHost) {
        this.destinationDbHost = destinationDbHost;
    }

    public String getDestinationDbPort() {
        return destinationDbPort;
    }

    public void setDestinationDbPort(String destinationDbPort) {
        this.destinationDbPort = destinationDbPort;
    }

    public String getDestinationDbService() {
        return destinationDbService;
    }

    public void setDestinationDbService(String destinationDbService) {
        this.destinationDbService = destinationDbService;
    }

    public String getDestinationDbUser() {
        return destinationDbUser;
    }

    public void setDestinationDbUser(String destinationDbUser) {
        this.destinationDbUser = destinationDbUser;
    }

    /**
     * The password as stored in the settings (encoded); the job decodes it.
     */
    public String getDestinationDbPassword() {
        return destinationDbPassword;
    }

    public void setDestinationDbPassword(String destinationDbPassword) {
        this.destinationDbPassword = destinationDbPassword;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Date getScheduledStartDate() {
        return scheduledStartDate;
    }

    public void setScheduledStartDate(Date scheduledStartDate) {
        this.scheduledStartDate = scheduledStartDate;
    }

    /**
     * Every key starts with this class's fully qualified name; the cube format version key, for
     * example, is that name followed by ".CUBE_FORMAT_VERSION". This field has to be declared
     * above the keys, because a static initialiser cannot read a static field declared further
     * down by its simple name.
     */
    private static String uniquePrefix = CubePublishingRequestData.class.getName();
    /**
     * Public, so that the published database's name can be read from a job's properties.
     */
    public static String DESTINATION_CUBE_DB_NAME = uniquePrefix + ".DESTINATION_CUBE_DB_NAME";
    private static String CUBE_FORMAT_VERSION = uniquePrefix + ".CUBE_FORMAT_VERSION";
    private static String ACQUIRE_CUBE_LOCK = uniquePrefix + ".ACQUIRE_CUBE_LOCK";
    private static String RELEASE_CUBE_LOCK = uniquePrefix + ".RELEASE_CUBE_LOCK";
    private static String USER_ID = uniquePrefix + ".USER_ID";
    private static String DESTINATION_DB_TYPE = uniquePrefix + ".DESTINATION_DB_TYPE";
    private static String DESTINATION_DB_HOST = uniquePrefix + ".DESTINATION_DB_HOST";
    private static String DESTINATION_DB_PORT = uniquePrefix + ".DESTINATION_DB_PORT";
    private static String DESTINATION_DB_SERVICE = uniquePrefix + ".DESTINATION_DB_SERVICE";
    private static String DESTINATION_DB_USER = uniquePrefix + ".DESTINATION_DB_USER";
    private static String DESTINATION_DB_PASSWORD = uniquePrefix + ".DESTINATION_DB_PASSWORD";

    /**
     * Returns null for a null request; values left null are stored as null entries.
     */
    public static Map<String, String> toMap(CubePublishingRequestData vo) {
        if (vo == null) {
            return null;
        }
        Map<String, String> data = new HashMap<String, String>();
        // HashMap accepts null values, so a field left null becomes a key mapped to null rather
        // than a missing key. toVo reads both cases the same way, as null.
        data.put(DESTINATION_CUBE_DB_NAME, vo.getDestinationCubeDbName());
        data.put(CUBE_FORMAT_VERSION, vo.getCubeFormatVersion());
        // String.valueOf writes the flags as "true" or "false", the form Boolean.valueOf in toVo
        // reads back.
        data.put(ACQUIRE_CUBE_LOCK, String.valueOf(vo.isAcquireCubeLock()));
        data.put(RELEASE_CUBE_LOCK, String.valueOf(vo.isReleaseCubeLock()));
        data.put(USER_ID, vo.getUserId());
        data.put(DESTINATION_DB_TYPE, vo.getDestinationDbType());
        data.put(DESTINATION_DB_HOST, vo.getDestinationDbHost());
        data.put(DESTINATION_DB_PORT, vo.getDestinationDbPort());
        data.put(DESTINATION_DB_SERVICE, vo.getDestinationDbService());
        data.put(DESTINATION_DB_USER, vo.getDestinationDbUser());
        // The password is put in as it is held, with no decoding, so the map carries the same form
        // the getter returns.
        data.put(DESTINATION_DB_PASSWORD, vo.getDestinationDbPassword());
        return data;
    }

    /**
     * Returns null for a null map. A missing or non-"true" lock entry reads as false.
     */
    public static CubePublishingRequestData toVo(Map<String, String> data) {
        if (data == null) {
            return null;
        }
        // A new object starts with the defaults, but every field is then set from the map. A
        // missing string key therefore gives null, not the earlier value.
        CubePublishingRequestData vo = new CubePublishingRequestData();
        vo.setDestinationCubeDbName(data.get(DESTINATION_CUBE_DB_NAME));
        vo.setCubeFormatVersion(data.get(CUBE_FORMAT_VERSION));
        vo.setAcquireCubeLock(Boolean.valueOf(data.get(ACQUIRE_CUBE_LOCK)));
        // Boolean.valueOf ignores case, so "TRUE" also reads as true. A map without this key gives
        // releaseCubeLock false, even though the field's default is true.
        vo.setReleaseCubeLock(Boolean.valueOf(data.get(RELEASE_CUBE_LOCK)));
        vo.setUserId(data.get(USER_ID));
        vo.setDestinationDbType(data.get(DESTINATION_DB_TYPE));
        vo.setDestinationDbHost(data.get(DESTINATION_DB_HOST));
        vo.setDestinationDbPort(data.get(DESTINATION_DB_PORT));
        vo.setDestinationDbService(data.get(DESTINATION_DB_SERVICE));
        vo.setDestinationDbUser(data.get(DESTINATION_DB_USER));
        vo.setDestinationDbPassword(data.get(DESTINATION_DB_PASSWORD));
        return vo;
    }
}
