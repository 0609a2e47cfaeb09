/*
 * Holds one row of a concept feed file, with the header bookkeeping and error text used while
 * reading it. setHeader must run before validateHeader or getColumnIndex, which read the map it
 * builds. Rows are then read by column index into the setters and checked by validate, which also
 * rewrites the name. Header and row messages share one validationErrors buffer, returned by
 * getValidationErrors. source and language start as "kb" and "english" until set.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConceptDataVO {
    String id;
    String kbName;
    String projectionName;
    String kbParentId;
    String kbType;
    String source = "kb";
    String language = "english";
    String fullTreePath;
    String fullTreePathIds;

    StringBuffer validationErrors = new StringBuffer();

    /**
     * columnNamesMap maps each recognized upper-case header name to its index. numberOfColumns
     * counts every header cell, recognized or not.
     */
    Map columnNamesMap;
    List columnNames;
    public static final String CONCEPT_ID_COLUMN = "CONCEPT ID";
    public static String PARENT_ID_COLUMN = "PARENT ID";
    public static String CODE_COLUMN = "CODE";
    public static String NAME_COLUMN = "NAME";
    public static String DESCRIPTION_COLUMN = "DESCRIPTION";
    public static String SYNONYMS_COLUMN = "SYNONYMS";
    public static String SOURCE = "SOURCE";
    public static String LANGUAGE = "LANGUAGE";
    int numberOfColumns = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKbName() {
        return kbName;
    }

    public void setKbName(String kbName) {
        this.kbName = kbName;
    }

    public String getKbParentId() {
        return kbParentId;
    }

    public void setKbParentId(String kbParentId) {
        this.kbParentId = kbParentId;
    }

    public String getKbType() {
        return kbType;
    }

    public void setKbType(String kbType) {
        this.kbType = kbType;
    }

    public String getProjectionName() {
        return projectionName;
    }

    public void setProjectionName(String projectionName) {
        this.projectionName = projectionName;
    }

    /**
     * Header cells are upper-cased but not trimmed before matching against the eight known names.
     * For {"Concept ID","parent id","Name","Notes"} the map holds CONCEPT ID→0, PARENT ID→1 and
     * NAME→2, and numberOfColumns is 4. A repeated name keeps its last index.
     */
    public void setHeader(String[] header) {
        columnNames = new ArrayList();
        columnNames.add(CONCEPT_ID_COLUMN);
        columnNames.add(PARENT_ID_COLUMN);
        columnNames.add(CODE_COLUMN);
        columnNames.add(NAME_COLUMN);
        columnNames.add(DESCRIPTION_COLUMN);
        columnNames.add(SYNONYMS_COLUMN);
        columnNames.add(SOURCE);
        columnNames.add(LANGUAGE);

        columnNamesMap = new HashMap();
        String columnName = null;
        for (int i = 0; i < header.length; i++) {
            columnName = header[i].toUpperCase();
            if (columnNames.contains(columnName)) {
                columnNamesMap.put(columnName, i);
            }
        }
        numberOfColumns = header.length;
    }

    /**
     * Only CONCEPT ID, PARENT ID and NAME are mandatory. CODE, DESCRIPTION, SYNONYMS, SOURCE and
     * LANGUAGE may be absent, and getColumnIndex then returns null for them.
     */
    public boolean validateHeader() {
        boolean result = true;
        if (!columnNamesMap.containsKey(CONCEPT_ID_COLUMN)) {
            result = false;
            validationErrors.append("Concept file is missing mandatory column => " + CONCEPT_ID_COLUMN);
        }
        if (!columnNamesMap.containsKey(PARENT_ID_COLUMN)) {
            result = false;
            validationErrors.append("Concept file is missing mandatory column => " + PARENT_ID_COLUMN);
        }
        if (!columnNamesMap.containsKey(NAME_COLUMN)) {
            result = false;
            validationErrors.append("Concept file is missing mandatory column => " + NAME_COLUMN);
        }
        return result;
    }

    public Integer getColumnIndex(String name) {
        Integer index = null;
        index = (Integer) columnNamesMap.get(name);
        return index;
    }

    /**
     * Requires id, kbParentId and kbName to be non-null and non-empty, and appends one message per
     * failure. A non-empty name goes through filterLevelDelimiter even when the other checks fail,
     * so validate changes kbName: "Office>Paper" becomes "Office Paper". The success summary shows
     * that filtered name.
     */
    public boolean validate() {
        boolean result = true;
        String message = null;
        if (isEmpty(id)) {
            result = false;
            message = "ID is NULL or Empty.";
            validationErrors.append(message);
        }

        if (isEmpty(kbParentId)) {
            result = false;
            message = "Parent ID is NULL or Empty.";
            validationErrors.append(message);
        }

        if (isEmpty(kbName)) {
            result = false;
            message = "Concept Name is NULL or Empty.";
            validationErrors.append(message);
        } else {
            filterLevelDelimiter();
        }

        if (result) {
            validationErrors.append("ConceptID,ParentID,Name = " + id + "," + kbParentId + "," + kbName);
        }

        return result;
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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getNumberOfColumns() {
        return numberOfColumns;
    }

    // Converts the delimiter character '>' to space character.
    public void filterLevelDelimiter() {
        // kbName must be non-null; validate calls this only after its emptiness check. Each '>'
        // becomes one space, so the length stays the same.
        setKbName(kbName.replace('>', ' '));
    }

    public String getFullTreePath() {
        return fullTreePath;
    }

    public void setFullTreePath(String fullTreePath) {
        this.fullTreePath = fullTreePath;
    }

    public String getFullTreePathIds() {
        return fullTreePathIds;
    }

    public void setFullTreePathIds(String fullTreePathIds) {
        this.fullTreePathIds = fullTreePathIds;
    }
}
