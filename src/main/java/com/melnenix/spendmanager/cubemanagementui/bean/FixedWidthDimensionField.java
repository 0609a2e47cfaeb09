package com.melnenix.spendmanager.cubemanagementui.bean;

import java.io.Serializable;

/**
 * One column of a fixed-width file as the import wizard edits it: the field name and the start
 * and end positions of its characters (a line "name|start|end" of the file's .fmt format file).
 */
public class FixedWidthDimensionField implements Serializable {

    /**
     * Fixed serialization id; keep it unless the stored form of this class changes incompatibly.
     */
    private static final long serialVersionUID = -4350957446301467913L;

    /**
     * A null or empty name marks a blank row; blank rows are dropped before the format file is
     * written.
     */
    private String fieldName;

    /**
     * Read from and written back to the .fmt line unchanged; no ordering of start against end is
     * enforced here.
     */
    private int startIndex;

    private int endIndex;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }
}
