/*
 * Carries the cube id, user id and lock flags of a cube processing request and turns them into a
 * flat string map and back. toMap writes each field under a key prefixed with this class's name,
 * and toVo reads the same keys back, so a field added to one method must be added to the other.
 */
package com.melnenix.spendmanager.components.cube.spi.job;

import java.util.HashMap;
import java.util.Map;

public class CubeProcessingRequestData {

    private String cubeId;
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

    /**
     * Using the full class name as prefix keeps these keys apart from the same-named keys of the
     * other request data classes, which use their own class names.
     */
    private static String uniquePrefix = CubeProcessingRequestData.class
            .getName();

    private static String CUBE_ID = uniquePrefix + ".CUBE_ID";

    private static String USER_ID = uniquePrefix + ".USER_ID";

    private static String ACQUIRE_CUBE_LOCK = uniquePrefix
            + ".ACQUIRE_CUBE_LOCK";

    private static String RELEASE_CUBE_LOCK = uniquePrefix
            + ".RELEASE_CUBE_LOCK";

    /**
     * A null request gives null, not an empty map; the booleans are stored as the text "true" or
     * "false".
     */
    public static Map<String, String> toMap(CubeProcessingRequestData vo) {
        if (vo == null) {
            return null;
        }
        Map<String, String> data = new HashMap<String, String>();

        data.put(CUBE_ID, vo.getCubeId());
        data.put(USER_ID, vo.getUserId());
        data.put(RELEASE_CUBE_LOCK, String
                .valueOf(vo.isReleaseCubeLock()));
        data.put(ACQUIRE_CUBE_LOCK, String
                .valueOf(vo.isAcquireCubeLock()));

        return data;
    }

    public static CubeProcessingRequestData toVo(
            Map<String, String> data) {

        if (data == null) {
            return null;
        }

        CubeProcessingRequestData vo = new CubeProcessingRequestData();

        vo.setCubeId(data.get(CUBE_ID));
        vo.setUserId(data.get(USER_ID));

        // Any value other than a case-insensitive "true", including a missing key, becomes false,
        // so a map without the RELEASE_CUBE_LOCK key yields false rather than the field default of
        // true.
        vo.setAcquireCubeLock(Boolean.valueOf(data.get(ACQUIRE_CUBE_LOCK)));
        vo.setReleaseCubeLock(Boolean.valueOf(data.get(RELEASE_CUBE_LOCK)));

        return vo;
    }
}
