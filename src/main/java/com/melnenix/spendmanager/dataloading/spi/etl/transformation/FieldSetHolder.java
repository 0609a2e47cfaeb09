/*
 * Wraps a FieldSet with the name and line of the resource it came from, so error text can point at
 * the source; all three values can be changed after construction.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

import org.springframework.batch.item.file.mapping.FieldSet;

/**
 * Attaches resource/ref. line information to a cell.
 */
public class FieldSetHolder {

    private FieldSet fieldSet;
    // no resource information by default
    private String resourceName = null;
    /**
     * A line of -1 with a null name means no source position was recorded.
     */
    private int resourceLine = -1;

    public FieldSetHolder(FieldSet fieldSet){
        this.fieldSet = fieldSet;
    }

    public FieldSet getFieldSet() {
        return fieldSet;
    }

    public void setFieldSet(FieldSet fieldSet) {
        this.fieldSet = fieldSet;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public int getResourceLine() {
        return resourceLine;
    }

    public void setResourceLine(int resourceLine) {
        this.resourceLine = resourceLine;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Throws NullPointerException when the wrapped FieldSet is null; an unset name prints as
        // "null".
        return fieldSet.toString() +
                "; resource: " + resourceName +
                ", line: " + resourceLine;
    }
}
