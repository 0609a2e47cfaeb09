/*
 * Holds a cyclic reference check request (cube id, dimension names string, user id and lock flags)
 * and turns it into a flat string map and back. toMap and toVo share the same class-name-prefixed
 * keys, so a field added to one method must be added to the other.
 */
package com.melnenix.spendmanager.components.cube.spi.job;

import java.util.HashMap;
import java.util.Map;

public class CyclicReferenceCheckJobRequestData {

    private String cubeId;
    private String dimensions;
    private boolean acquireCubeLock = false;
    private boolean releaseCubeLock = true;
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getCubeId() {
        return cubeId;
    }

    public void setCubeId(String cubeId) {
        this.cubeId = cubeId;
    }

    public String getDimensions() {
        return dimensions;
    }

    public void setDimensions(String dimensions) {
        this.dimensions = dimensions;
    }

    /**
     * Because the prefix is this class's name, these keys differ from the otherwise identical keys
     * of the other request data classes.
     */
    private static String uniquePrefix = CyclicReferenceCheckJobRequestData.class
            .getName();

    private static String CUBE_ID = uniquePrefix + ".CUBE_ID";

    private static String USER_ID = uniquePrefix + ".USER_ID";

    private static String ACQUIRE_CUBE_LOCK = uniquePrefix
            + ".ACQUIRE_CUBE_LOCK";

    private static String RELEASE_CUBE_LOCK = uniquePrefix
            + ".RELEASE_CUBE_LOCK";

    private static String DIMENSIONS = uniquePrefix
    + ".DIMENSIONS";

    /**
     * A null request gives null, not an empty map.
     */
    public static Map<String, String> toMap(CyclicReferenceCheckJobRequestData vo) {
        if (vo == null) {
            return null;
        }
        Map<String, String> data = new HashMap<String, String>();

        data.put(CUBE_ID, vo.getCubeId());
        // The dimensions string is stored as it is, without splitting, so a null or blank value
        // comes back unchanged from toVo.
        data.put(DIMENSIONS, vo.getDimensions());
        data.put(USER_ID, vo.getUserId());
        data.put(RELEASE_CUBE_LOCK, String
                .valueOf(vo.isReleaseCubeLock()));
        data.put(ACQUIRE_CUBE_LOCK, String
                .valueOf(vo.isAcquireCubeLock()));

        

        return data;
    }

    public static CyclicReferenceCheckJobRequestData toVo(
            Map<String, String> data) {

        if (data == null) {
            return null;
        }

        CyclicReferenceCheckJobRequestData vo = new CyclicReferenceCheckJobRequestData();

        vo.setCubeId(data.get(CUBE_ID));
        vo.setDimensions(data.get(DIMENSIONS));
        vo.setUserId(data.get(USER_ID));
        
        vo.setAcquireCubeLock(Boolean.valueOf(data.get(ACQUIRE_CUBE_LOCK)));
        // Boolean.valueOf is false for a missing key or any text other than a case-insensitive
        // "true", so an empty map gives false for both lock flags, overriding the true default of
        // releaseCubeLock.
        vo.setReleaseCubeLock(Boolean.valueOf(data.get(RELEASE_CUBE_LOCK)));

        

        return vo;
    }
}
