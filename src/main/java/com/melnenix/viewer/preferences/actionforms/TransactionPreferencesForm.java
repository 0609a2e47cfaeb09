package com.melnenix.viewer.preferences.actionforms;

/**
 * Command bean of the transaction attribute page: the ids of the columns chosen for the
 * transaction report, in the order chosen.
 */
public class TransactionPreferencesForm {

    /**
     * Starts empty rather than null, so an unset selection reads as no columns.
     */
    private String[] viewableFields = new String[0];

    public String[] getViewableFields() {
        return viewableFields;
    }

    public void setViewableFields(String[] viewableFields) {
        this.viewableFields = viewableFields;
    }
}
