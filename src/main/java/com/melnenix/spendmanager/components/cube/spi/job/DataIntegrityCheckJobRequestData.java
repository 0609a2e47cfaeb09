/*
 * Holds a data integrity check request and turns it into a flat string map and back. Scalar fields
 * go under class-name-prefixed keys, and each rule info goes under the prefix plus its dimension
 * name, as a comma-separated list of its enabled flags found by reflection over
 * DataIntegrityJobRuleInfo's declared fields. toVo rebuilds rule infos only for the names in the
 * dimensions string, so the rule list survives a round trip only when that string names the same
 * dimensions as the infos.
 */
package com.melnenix.spendmanager.components.cube.spi.job;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class DataIntegrityCheckJobRequestData {

    private String cubeId;
    private String dimensions;
    private boolean acquireCubeLock = false;
    private boolean releaseCubeLock = true;
    private String userId;
    /**
     * toMap iterates this list directly, so it must be non-null before toMap is called; toVo
     * leaves it null when the dimensions string is null or empty.
     */
    private List<DataIntegrityJobRuleInfo> dataIntegrityJobInfo;
    private boolean checkFactNullTransactionId;

    public List<DataIntegrityJobRuleInfo> getDataIntegrityJobInfo() {
        return dataIntegrityJobInfo;
    }

    public void setDataIntegrityJobInfo(
            List<DataIntegrityJobRuleInfo> dataIntegrityJobInfo) {
        this.dataIntegrityJobInfo = dataIntegrityJobInfo;
    }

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

    public boolean isCheckFactNullTransactionId() {
        return checkFactNullTransactionId;
    }

    public void setCheckFactNullTransactionId(boolean checkFactNullTransactionId) {
        this.checkFactNullTransactionId = checkFactNullTransactionId;
    }

    private static String uniquePrefix = DataIntegrityCheckJobRequestData.class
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
     * This key holds the checkFactNullTransactionId flag.
     */
    private static String FACT_DATA_INTEGRITY_RULE = uniquePrefix
    + ".FACT_DATA_INTEGRITY_RULE";

    /**
     * Declares Exception because reading the rule flags by reflection in getRuleInfoString can
     * fail.
     */
    public static Map<String, String> toMap(
            DataIntegrityCheckJobRequestData vo) throws Exception {
        if (vo == null) {
            return null;
        }
        Map<String, String> data = new HashMap<String, String>();

        data.put(CUBE_ID, vo.getCubeId());
        data.put(DIMENSIONS, vo.getDimensions());
        data.put(USER_ID, vo.getUserId());
        data.put(RELEASE_CUBE_LOCK, String
                .valueOf(vo.isReleaseCubeLock()));
        data.put(ACQUIRE_CUBE_LOCK, String
                .valueOf(vo.isAcquireCubeLock()));
        data.put(FACT_DATA_INTEGRITY_RULE, String
                .valueOf(vo.isCheckFactNullTransactionId()));
        
        StringBuffer buffer;
        // Each rule key is the prefix, a dot and the dimension name, so when two infos share a
        // dimension name, the later one overwrites the earlier.
        for (DataIntegrityJobRuleInfo info : vo.getDataIntegrityJobInfo()) {
            buffer = getRuleInfoString(info);

            // An info with no enabled flag writes no entry; toVo then finds null for that
            // dimension and rebuilds it with every flag false.
            if (buffer.length() > 0) {
                // Cuts off the trailing comma, so "checkNullFullNmRuleEnable:true," is stored as
                // "checkNullFullNmRuleEnable:true".
                data.put(uniquePrefix + "." + info.getDimensionName(), buffer
                        .toString().substring(0, buffer.toString().lastIndexOf(",")));
            }
        }

        return data;
    }

    /**
     * Lists the enabled rule flags of the given info as "name:true," entries.
     */
    private static StringBuffer getRuleInfoString(DataIntegrityJobRuleInfo info)
            throws Exception {
        StringBuffer buffer = new StringBuffer();
        // getDeclaredFields returns fields in no guaranteed order, so entry order may vary;
        // getRuleInfo sets each flag by name and does not depend on it.
        Field[] fields = info.getClass().getDeclaredFields();
        for (Field aField : fields) {
            // dimensionName is skipped because it is not boolean and getBoolean would throw on it;
            // the name travels in the map key instead.
            if (aField.getName().equals("dimensionName")) {
                continue;
            }

            // Needed because the flags are private fields.
            aField.setAccessible(true);
            boolean enabled = false;
            try {
                enabled = aField.getBoolean(info);
            } catch (Exception e) {
                throw e;
            }

            // Only true flags are written, because a freshly built info in getRuleInfo starts with
            // every flag false, so an absent flag decodes correctly.
            if (enabled) {
                buffer.append(aField.getName()).append(":")
                .append(enabled).append(",");
            }
        }
        return buffer;
    }

    public static DataIntegrityCheckJobRequestData toVo(
            Map<String, String> data) throws Exception {

        if (data == null) {
            return null;
        }

        DataIntegrityCheckJobRequestData vo = new DataIntegrityCheckJobRequestData();

        vo.setCubeId(data.get(CUBE_ID));
        vo.setDimensions(data.get(DIMENSIONS));
        vo.setUserId(data.get(USER_ID));

        vo.setAcquireCubeLock(Boolean.valueOf(data.get(ACQUIRE_CUBE_LOCK)));
        vo.setReleaseCubeLock(Boolean.valueOf(data.get(RELEASE_CUBE_LOCK)));
        vo.setCheckFactNullTransactionId(Boolean.valueOf(data.get(FACT_DATA_INTEGRITY_RULE)));
        
        String[] dimensions = null;

        List<DataIntegrityJobRuleInfo> ruleList;

        // A null or empty dimensions string leaves the rule list null, and any rule entries in the
        // map are ignored.
        if (data.get(DIMENSIONS) != null && !data.get(DIMENSIONS).isEmpty()) {
            // The split does not trim, so "A, B" looks up rules under the key for " B" with its
            // leading space.
            dimensions = data.get(DIMENSIONS).split(",");

            ruleList = new ArrayList<DataIntegrityJobRuleInfo>();
            vo.setDataIntegrityJobInfo(ruleList);
            for (String dim : dimensions) {
                String jobRules = data.get(uniquePrefix + "." + dim);
                // When the dimension has no entry, jobRules is null and the info comes back with
                // only its name set.
                DataIntegrityJobRuleInfo info = getRuleInfo(dim, jobRules);
                ruleList.add(info);
            }
        }

        return vo;
    }

    /**
     * Rebuilds a rule info from the "name:value" entries written by getRuleInfoString.
     */
    private static DataIntegrityJobRuleInfo getRuleInfo(String dim,
            String jobRules) throws Exception {
        DataIntegrityJobRuleInfo info = new DataIntegrityJobRuleInfo();
        info.setDimensionName(dim);
        // Null or empty rules leave every flag at its default of false.
        if (jobRules != null && !jobRules.isEmpty()) {
            StringTokenizer stringTokenizer = new StringTokenizer(jobRules, ",");
            while (stringTokenizer.hasMoreTokens()) {
                String rule = stringTokenizer.nextToken();
                // Each token has the form "fieldName:value"; a name that is not a declared field
                // makes getDeclaredField throw NoSuchFieldException, which is rethrown unchanged.
                String[] arr = rule.split(":");
                Field field;
                try {
                    field = info.getClass().getDeclaredField(arr[0]);
                    field.setAccessible(true);
                    // The Boolean from valueOf is unboxed by Field.set into the primitive flag,
                    // and a token without a colon makes arr[1] throw.
                    field.set(info, Boolean.valueOf(arr[1]));
                } catch (Exception e) {
                    throw e;
                }
            }
        }
        return info;
    }
}
