package com.melnenix.spendmanager.components.cube.database.cubebuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * The class for the field data type to sql type conversion
 * 
 */
public class FieldDataTypeToSqlTypeConverter {

  private Map<String, String> typeMap;

  {
    // Keys are matched exactly and case-sensitively: "Boolean" maps but "boolean" does not.
    typeMap = new HashMap<String, String>();
    typeMap.put("string", "VARCHAR");
    typeMap.put("numeric", "DOUBLE");
    typeMap.put("datetime", "DATE");
    typeMap.put("Boolean", "BOOLEAN");
    typeMap.put("double", "DOUBLE");
    typeMap.put("int", "INTEGER");
    typeMap.put("date", "DATE");
    typeMap.put("timestamp", "TIMESTAMP");
  }

  /**
   * Converts from CMDD field data type into SQL data type
   * 
   * @param cmddFieldDataType the CMDD field data type
   * @return string represents the SQL type
   */
  public String toSqlType(String cmddFieldDataType) {
    String sqlType = typeMap.get(cmddFieldDataType);

    // An unknown or null type fails with an exception instead of producing a null SQL type.
    if (sqlType == null) {
      throw new RuntimeException("Failed to map field type into sql type. Field data type: '"
              + cmddFieldDataType + "'.");
    }

    return sqlType;
  }

}
