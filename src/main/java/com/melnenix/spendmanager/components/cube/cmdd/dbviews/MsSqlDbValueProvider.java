/*
 * Maps attribute data type names to MS SQL column types, SQL default values and java.sql.Types
 * codes through one lookup table filled in the constructor. Each getter reads one slot of a table
 * entry through getValue. Entity names are formatted by SqlUtils.
 */
package com.melnenix.spendmanager.components.cube.cmdd.dbviews;

import com.melnenix.spendmanager.utility.SqlUtils;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple database value provider.
 * 
 *
 */
public class MsSqlDbValueProvider  implements DbValueProvider {

    /**
     * The key is the attribute data type. Each array holds the SQL type, the SQL default and the
     * JDBC type code as text, in the order given by the three index fields. Keys match exactly and
     * are case-sensitive, so "Boolean" must be written with a capital B to reach the BIT entry.
     */
    private Map<String,String[]> dataTypeMap;
    private int INDEX_SQL_TYPE = 0;
    private int INDEX_SQL_DEFAULT =1;
    private int INDEX_JDBC_TYPE =2;

	/**
	 * Constructor.
	 */
    public MsSqlDbValueProvider() {
        dataTypeMap = new HashMap<String,String[]>();
        //attrDataType:{sqlDataType, sqlDefaultValue, jdbcType}
        dataTypeMap.put("numeric",new String[]{"NUMERIC","0", String.valueOf(Types.NUMERIC)});
        dataTypeMap.put("int",new String[]{"INT","0", String.valueOf(Types.INTEGER)});
        dataTypeMap.put("string",new String[]{"NVARCHAR","",String.valueOf(Types.VARCHAR)});
        dataTypeMap.put("date",new String[]{"DATE","1/1/1970",String.valueOf(Types.DATE)});
        // datetime maps to the JDBC TIMESTAMP type, not DATE.
        dataTypeMap.put("datetime",new String[]{"DATETIME","1/1/1970 00:00:00",String.valueOf(Types.TIMESTAMP)});
        dataTypeMap.put("timestamp",new String[]{"TIMESTAMP","1/1/1970 00:00:00",String.valueOf(Types.TIMESTAMP)});
        dataTypeMap.put("Boolean",new String[]{"BIT","0",String.valueOf(Types.BOOLEAN)});
        dataTypeMap.put("double",new String[]{"DOUBLE","0.0", String.valueOf(Types.DOUBLE)});
    }

    /**
     * Returns null when the key is absent, which leaves each caller to choose its own fallback.
     */
    private String getValue(String key, int index) {
        String value = null;
        String[] values = dataTypeMap.get(key);
        if ( values!=null ) {
            value = values[index];
        }
        return value;
    }
    private static int DEFAULT_JDBC_TYPE = Types.VARCHAR;

    public int getJdbcType(String attrDataType) {
        // Unknown types fall back to Types.VARCHAR. For known types the stored code is parsed back
        // into an int; for example, "int" yields Types.INTEGER.
        String value = getValue(attrDataType, INDEX_JDBC_TYPE);
        int jdbcType =0;
        if(value!=null){
        	jdbcType = Integer.parseInt(value);
        }
        else jdbcType =DEFAULT_JDBC_TYPE;
    	return jdbcType;
    }
    /**
     * There is no fallback here: an unknown type gives null, unlike getJdbcType.
     */
    public String getSqlDataType(String attrDataType) {
        return getValue(attrDataType,INDEX_SQL_TYPE);
    }

    /**
     * Returns null for an unknown type, just as getSqlDataType does.
     */
    public String getSqlDefaultValue(String attrDataType) {
        return getValue(attrDataType, INDEX_SQL_DEFAULT);
    }

    public String formatEntityForSql(String fieldName) {
        return SqlUtils.formatEntityForSQL(fieldName);
    }
}
