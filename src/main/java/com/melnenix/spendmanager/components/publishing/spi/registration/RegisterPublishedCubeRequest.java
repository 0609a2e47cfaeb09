/*
 * holds the settings for registering a published database and converts them to and from a flat map
 * of strings. toMap writes each field under a key that starts with this class's full name, with
 * booleans written as "true" or "false". toVo reads the same keys back into a new instance.
 */
package com.melnenix.spendmanager.components.publishing.spi.registration;

import java.util.HashMap;
import java.util.Map;

/**
 * data to register the published database.
 *
 */
public class RegisterPublishedCubeRequest {

    private String dbName;
    private String originalCubeId;
    /**
     * a new instance starts with acquireCubeLock false, releaseCubeLock true, skipRegistration
     * false and copyMetadataIfAvailable true.
     */
    private boolean acquireCubeLock = false;
    private boolean releaseCubeLock = true;
    private String userId;

    private boolean skipRegistration = false;

    private boolean copyMetadataIfAvailable = true;

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getOriginalCubeId() {
        return originalCubeId;
    }

    public void setOriginalCubeId(String originalCubeId) {
        this.originalCubeId = originalCubeId;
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

    public boolean isSkipRegistration() {
        return skipRegistration;
    }

    public void setSkipRegistration(boolean skipRegistration) {
        this.skipRegistration = skipRegistration;
    }


    /**
     * every key starts with the fully qualified class name, so the keys stay distinct from map
     * keys that don't use this prefix.
     */
    private static String uniquePrefix = RegisterPublishedCubeRequest.class.getName();
    /**
     * this is the only public key, so callers can read the database name from a map made by toMap
     * without calling toVo.
     */
    public static String CUBE_DB_NAME = uniquePrefix + ".CUBE_DB_NAME";
    private static String ORIGINAL_CUBE_ID = uniquePrefix + ".ORIGINAL_CUBE_ID";
    private static String ACQUIRE_CUBE_LOCK = uniquePrefix + ".ACQUIRE_CUBE_LOCK";
    private static String RELEASE_CUBE_LOCK = uniquePrefix + ".RELEASE_CUBE_LOCK";
    private static String USER_ID = uniquePrefix + ".USER_ID";
    private static String SKIP_REGISTRATION = uniquePrefix + ".SKIP_REGISTRATION";
    private static String COPY_METADATA_IF_AVAILABLE = uniquePrefix + ".COPY_METADATA_IF_AVAILABLE";

    /**
     * all seven keys are always written, and a null dbName, originalCubeId or userId is stored as
     * a null value; passing a null vo throws NullPointerException.
     */
    public static Map<String, String> toMap(RegisterPublishedCubeRequest vo) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(CUBE_DB_NAME, vo.getDbName());
        data.put(ORIGINAL_CUBE_ID, vo.getOriginalCubeId());
        data.put(RELEASE_CUBE_LOCK, String.valueOf(vo.isReleaseCubeLock()));
        data.put(ACQUIRE_CUBE_LOCK, String.valueOf(vo.isAcquireCubeLock()));
        data.put(USER_ID, vo.getUserId());
        data.put(SKIP_REGISTRATION, String.valueOf(vo.isSkipRegistration()));
        data.put(COPY_METADATA_IF_AVAILABLE, String.valueOf(vo.isCopyMetadataIfAvailable()));
        return data;
    }

    /**
     * Boolean.valueOf returns true only for "true" in any case, so a missing key, a null value or
     * other text reads as false. An empty map therefore gives releaseCubeLock false and
     * copyMetadataIfAvailable false, not the true defaults a new instance has. A map made by toMap
     * round-trips every field.
     */
    public static RegisterPublishedCubeRequest toVo(Map<String, String> data) {
        RegisterPublishedCubeRequest vo = new RegisterPublishedCubeRequest();
        vo.setDbName(data.get(CUBE_DB_NAME));
        vo.setOriginalCubeId(data.get(ORIGINAL_CUBE_ID));
        vo.setAcquireCubeLock(Boolean.valueOf(data.get(ACQUIRE_CUBE_LOCK)));
        vo.setReleaseCubeLock(Boolean.valueOf(data.get(RELEASE_CUBE_LOCK)));
        vo.setUserId(data.get(USER_ID));
        vo.setSkipRegistration(Boolean.valueOf(data.get(SKIP_REGISTRATION)));
        vo.setCopyMetadataIfAvailable(Boolean.valueOf(data.get(COPY_METADATA_IF_AVAILABLE)));
        return vo;
    }


    public boolean isCopyMetadataIfAvailable() {
        return copyMetadataIfAvailable;
    }

    public void setCopyMetadataIfAvailable(boolean copyMetadataIfAvailable) {
        this.copyMetadataIfAvailable = copyMetadataIfAvailable;
    }
}
