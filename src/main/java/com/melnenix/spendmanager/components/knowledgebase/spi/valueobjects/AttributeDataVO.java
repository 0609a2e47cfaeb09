/*
 * Holds one row of an attribute feed file, together with the header bookkeeping and error text
 * used while reading that file. setHeader must run before validateHeader or getColumnIndex,
 * because both read the column index map it creates. The caller then uses getColumnIndex to locate
 * each known column in a row, fills the fields through the setters and calls validate. Both
 * validation methods append to the one validationErrors buffer that getValidationErrors returns.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// TODO - Get rid of all extraneous fields.
public class AttributeDataVO {
    String id;
    String conceptId;
    String name;
    String dataType;
    String minRange;
    String maxRange;
    String defaultValue;
    /**
     * Text from every validateHeader and validate call on this object piles up here with no
     * separators. A successful row validation also adds a summary, so a non-empty value does not
     * by itself mean a failure.
     */
    StringBuffer validationErrors = new StringBuffer();

    /**
     * Filled by setHeader. columnIndexMap maps each recognized upper-case column name to its
     * position in the header array. numberOfColumns is the full header length, including
     * unrecognized columns.
     */
    List columnNames;
    Map columnIndexMap;
    int numberOfColumns = 0;

    public static String ATTRIBUTE_ID = "ATTRIBUTE ID";
    public static String CONCEPT_ID = "CONCEPT ID";
    public static String DATA_TYPE = "DATA TYPE";
    public static String ATTRIBUTE_NAME = "NAME";
    public static String MIN_RANGE = "MIN RANGE";
    public static String MAX_RANGE = "MAX RANGE";
    public static String DEFAULT_VALUE = "DEFAULT";

    public String getConceptId() {
        return conceptId;
    }

    public void setConceptId(String conceptId) {
        this.conceptId = conceptId;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMaxRange() {
        return maxRange;
    }

    public void setMaxRange(String maxRange) {
        this.maxRange = maxRange;
    }

    public String getMinRange() {
        return minRange;
    }

    public void setMinRange(String minRange) {
        this.minRange = minRange;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Checks id, conceptId, name and dataType for null or zero length; the range and default
     * fields are optional. Each failing check appends its own message, so a row missing both id
     * and name yields two messages run together. The "Attribute ID,Concept ID,Name = ..." line is
     * appended only when all four checks pass. A value made only of spaces passes.
     */
    public boolean validate() {
        boolean result = true;
        String message = null;
        if (isEmpty(id)) {
            result = false;
            message = "ID is NULL or Empty.";
            validationErrors.append(message);
        }

        if (isEmpty(conceptId)) {
            result = false;
            message = "Concept ID is NULL or Empty.";
            validationErrors.append(message);
        }

        if (isEmpty(name)) {
            result = false;
            message = "Attribute Name is NULL or Empty.";
            validationErrors.append(message);
        }

        if (isEmpty(dataType)) {
            result = false;
            message = "Attribute data type is NULL or Empty.";
            validationErrors.append(message);
        }

        if (result) {
            validationErrors.append("Attribute ID,Concept ID,Name = " + id + "," + conceptId + "," + name);
        }

        return result;
    }

    /**
     * Each header cell is upper-cased but not trimmed before matching, so "Concept Id" matches
     * CONCEPT ID but " NAME" does not. For {"name","Concept Id","extra"} the map holds NAME→0 and
     * CONCEPT ID→1, and numberOfColumns is 3. If a name repeats, the later index wins.
     */
    public void setHeader(String[] header) {
        columnNames = new ArrayList();
        columnNames.add(ATTRIBUTE_ID);
        columnNames.add(CONCEPT_ID);
        columnNames.add(DATA_TYPE);
        columnNames.add(ATTRIBUTE_NAME);
        columnNames.add(MIN_RANGE);
        columnNames.add(MAX_RANGE);
        columnNames.add(DEFAULT_VALUE);

        columnIndexMap = new HashMap();
        String columnName = null;
        for (int i = 0; i < header.length; i++) {
            columnName = header[i].toUpperCase();
            if (columnNames.contains(columnName)) {
                columnIndexMap.put(columnName, i);
            }
        }
        numberOfColumns = header.length;
    }

    /**
     * All seven known columns are mandatory here, and each missing one appends its own message.
     */
    public boolean validateHeader() {
        boolean result = true;
        if (!columnIndexMap.containsKey(ATTRIBUTE_ID)) {
            result = false;
            validationErrors.append("Attribute file is missing mandatory column => " + ATTRIBUTE_ID);
        }
        if (!columnIndexMap.containsKey(ATTRIBUTE_NAME)) {
            result = false;
            validationErrors.append("Attribute file is missing mandatory column => " + ATTRIBUTE_NAME);
        }
        if (!columnIndexMap.containsKey(CONCEPT_ID)) {
            result = false;
            validationErrors.append("Attribute file is missing mandatory column => " + CONCEPT_ID);
        }
        if (!columnIndexMap.containsKey(DATA_TYPE)) {
            result = false;
            validationErrors.append("Attribute file is missing mandatory column => " + DATA_TYPE);
        }
        if (!columnIndexMap.containsKey(MIN_RANGE)) {
            result = false;
            validationErrors.append("Attribute file is missing mandatory column => " + MIN_RANGE);
        }
        if (!columnIndexMap.containsKey(MAX_RANGE)) {
            result = false;
            validationErrors.append("Attribute file is missing mandatory column => " + MAX_RANGE);
        }
        if (!columnIndexMap.containsKey(DEFAULT_VALUE)) {
            result = false;
            validationErrors.append("Attribute file is missing mandatory column => " + DEFAULT_VALUE);
        }

        return result;
    }

    /**
     * Returns null for a column absent from the header. The argument must be the upper-case
     * constant, such as NAME, because the keys were upper-cased.
     */
    public Integer getColumnIndex(String name) {
        Integer index = null;
        index = (Integer) columnIndexMap.get(name);
        return index;
    }

    public String getValidationErrors() {
        return validationErrors.toString();
    }

    private boolean isEmpty(String data) {
        boolean result = false;
        if (null == data || data.length() <= 0) {
            result = true;
        }
        return result;
    }

    public int getNumberOfColumns() {
        return numberOfColumns;
    }

}
