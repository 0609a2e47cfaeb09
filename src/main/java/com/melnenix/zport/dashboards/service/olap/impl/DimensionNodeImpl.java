/*
 * Represents one member of a dimension hierarchy with its id, parent id, level and name, plus a
 * map of extra attribute values keyed by lower-cased name. The name doubles as the attribute
 * "full_nm": lookups for that key return it, and addAttribute refuses to store a separate value
 * under it. A second lookup turns Date and DateTime values into display text using two given
 * formats.
 */
package com.melnenix.zport.dashboards.service.olap.impl;

import com.melnenix.zport.dashboards.service.olap.DetailColumn;
import com.melnenix.zport.dashboards.service.olap.DimensionNode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DimensionNodeImpl implements DimensionNode {

    private int id;

    private int parentId;

    private int level;

    private String name;

    private Map<String, String> attributes;

    public DimensionNodeImpl(int id, int parentId, int level, String name) {
        this.id = id;
        this.parentId = parentId;
        this.level = level;
        this.name = name;
        this.attributes = new HashMap<String, String>();
    }

    public int getId() {
        return this.id;
    }

    public int getParentId() {
        return this.parentId;
    }

    public int getLevel() {
        return this.level;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Lookups ignore case: "FULL_NM" returns the name, and "Region" reads the key "region". A null
     * attribute name throws.
     */
    public synchronized String getAtributeValue(String attributeName) {

        if ("full_nm".equalsIgnoreCase(attributeName.toLowerCase())) {
            return this.name;
        } else {
            return attributes.get(attributeName.toLowerCase());
        }

    }
    
    /**
     * The raw value is parsed with the first format and re-rendered with the second only for Date
     * or DateTime columns, in any case; a null value or any other column type is returned as it
     * is.
     */
    public synchronized String getAtributeValue(DetailColumn columnMeta, SimpleDateFormat date, DateFormat formatter) {
        
        String result = this.getAtributeValue(columnMeta.getName());
        if (result != null && (columnMeta.getColumnType().equalsIgnoreCase("Date")
            || columnMeta.getColumnType().equalsIgnoreCase("DateTime")))
        {
            Date parseDate = null;
            
            try {
                parseDate = date.parse(result);
                return formatter.format(parseDate);
            } catch (ParseException e) {
                // unparseable values are returned unchanged
            }
        }
        return result;
    }    
    
    
    public void addAttribute(String attributeName, String value) {
        // Names are lower-cased on the way in so that getAtributeValue finds them regardless of
        // case. A value under "full_nm" is dropped because that key always resolves to the node
        // name.
        if (!"full_nm".equalsIgnoreCase(attributeName.toLowerCase())) {
            this.attributes.put(attributeName.toLowerCase(), value);
        }
    }

}
