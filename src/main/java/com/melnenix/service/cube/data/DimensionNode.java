/*
 * Holds one node of a dimension hierarchy: its id, parent id, level and name, plus named string
 * attributes. Attribute names are lowercased both when stored and when looked up, and the name
 * full_nm is reserved for the node name, so it never enters the map.
 */
package com.melnenix.service.cube.data;

import com.dorsavik.cubem.model.ColumnMeta;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DimensionNode {

	private int id;
	private int parentId;
	private int level;
	private String name;
	private Map<String, String> attributes;

	public DimensionNode(int id, int parentId, int level, String name) {

		this.id = id;
		this.parentId = parentId;
		this.level = level;
		this.name = name;
		// HashMap rounds capacity 15 up to 16 and resizes once more than 12 entries are stored at
		// load factor 0.75.
		this.attributes = new HashMap<String, String>(15, 0.75f);
	}

	public int getId() {
		return id;
	}

	public int getParentId() {
		return parentId;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	/**
	 * Matching ignores case because this method and addAttribute both lowercase the name; FULL_NM
	 * returns getName, a name never added returns null, and a null name throws
	 * NullPointerException.
	 */
	public String getAtributeValue(String attributeName) {
        if("full_nm".equalsIgnoreCase(attributeName.toLowerCase()))
            return name;
        else
		    return attributes.get(attributeName.toLowerCase());
	}

    public String getAtributeValue(ColumnMeta columnMeta, String dateFormat) {
        String result = getAtributeValue(columnMeta.getName());
        // date and datetime columns are stored as yyyy-MM-dd and reformatted
        if (result != null && (columnMeta.getType() == ColumnMeta.TYPE_DATE || columnMeta.getType() == ColumnMeta.TYPE_DATETIME)) {
            DateFormat formatter = new SimpleDateFormat(dateFormat);
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
            Date parseDate = null;
            try {
                // A value not in yyyy-MM-dd form takes the ParseException branch and is returned
                // unchanged, so callers get the raw text rather than an error.
                parseDate = date.parse(result);
                return formatter.format(parseDate);
            } catch (ParseException e) {
                return result;
            }
        }
        return result;
    }

	public void addAttribute(String attributeName, String value) {
        if(!"full_nm".equalsIgnoreCase(attributeName.toLowerCase()))
	    this.attributes.put(attributeName.toLowerCase(), value);
	}
}
