/*
 * Describes the fact table a rule run works on: its data source, table name, primary key column, a
 * start and end index, and two attribute sets. Each attribute set is kept both as a
 * comma-separated string and as a List. setKnownAttributes derives the list from the string, and
 * setAttributeListUsedByRules derives the string from the list. Neither derived field has its own
 * setter, so these two setters are what keep each pair consistent.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.sql.DataSource;

/**
 * This class holds in formation pertinent to facts to be operated upon by a
 * library instance and target applications.
 */
public class FactsDaoInfo {
    /**
     * Package-private, so code in the same package can read or replace it without the accessors.
     */
    DataSource dataSource;

    private String factTableName;

    private String pkColName;

    private String knownAttributes;

    /**
     * Starts as an empty unmodifiable list, so getKnownAttributeList never returns null, even
     * before setKnownAttributes is called.
     */
    private List knownAttributeList = Collections.unmodifiableList(new ArrayList());

    /**
     * Null until set, and stored by reference; later changes to the caller's list are not
     * reflected in attributesUsedByRules, which is computed only when the setter runs.
     */
    private List attributeListUsedByRules;

    private String attributesUsedByRules;

    /**
     * startIndex and endIndex default to 0, and nothing here checks that the start is not after
     * the end.
     */
    private int startIndex;

    private int endIndex;

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public String getFactTableName() {
        return factTableName;
    }

    public void setFactTableName(String factTableName) {
        this.factTableName = factTableName;
    }

    public String getKnownAttributes() {
        return knownAttributes;
    }

    /**
     * Also splits the comma separated attributes into the known attribute list.
     * 
     * @param knownAttributes
     */
    public void setKnownAttributes(String knownAttributes) {
        this.knownAttributes = knownAttributes;
        // A null or empty string yields an empty list, while knownAttributes still keeps the value
        // passed in.
        if (knownAttributes != null && knownAttributes.length() > 0) {
            String columnName = null;
            ArrayList attributesList = new ArrayList();
            // StringTokenizer skips empty tokens and keeps surrounding spaces and duplicates, so
            // "a,,b ,a" gives ["a", "b ", "a"].
            StringTokenizer tokenizer = new StringTokenizer(knownAttributes, ",");
            while (tokenizer.hasMoreElements()) {
                columnName = tokenizer.nextToken();
                attributesList.add(columnName);
            }
            // The list is wrapped as unmodifiable, so callers of the getter cannot add or remove
            // attributes.
            this.knownAttributeList = Collections.unmodifiableList(attributesList);
        }
        else {
            this.knownAttributeList = Collections.unmodifiableList(new ArrayList());
        }
    }

    public String getPkColName() {
        return pkColName;
    }

    public void setPkColName(String pkColName) {
        this.pkColName = pkColName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public List getKnownAttributeList() {
        return knownAttributeList;
    }

    public List getAttributeListUsedByRules() {
        return attributeListUsedByRules;
    }

    /**
     * Also joins the attributes into a comma separated string.
     * 
     * @param attributeListUsedByRules
     */
    public void setAttributeListUsedByRules(List attributeListUsedByRules) {
        if (attributeListUsedByRules != null) {
            // Joins the elements with commas and no spaces, using each element's string form:
            // ["x","y","z"] gives "x,y,z", an empty list gives "", and a null element appears as
            // "null".
            String attributes = "";
            boolean isFirst = true;
            for (Iterator it = attributeListUsedByRules.iterator(); it.hasNext();) {
                if (isFirst) {
                    attributes += it.next();
                    isFirst = false;
                }
                else
                    attributes += "," + it.next();
            }
            this.attributesUsedByRules = attributes;
        }
        else {
            // A null list gives a null string, not "", unlike the empty-list case.
            this.attributesUsedByRules = null;
        }
        this.attributeListUsedByRules = attributeListUsedByRules;
    }

    public String getAttributesUsedByRules() {
        return attributesUsedByRules;
    }

}
