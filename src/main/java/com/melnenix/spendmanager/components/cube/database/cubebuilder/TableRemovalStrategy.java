/*
 * Decides, by table name, whether an existing table is kept; a table is dropped only when none of
 * the keep checks matches it. Both setters must run before keepTable, because both name sets start
 * out null. setCmddTableNames also derives the fact/dimension tables, meaning names without an aux
 * suffix. Those names are then used to check whether an aux table belongs to a known fact or
 * dimension.
 */
package com.melnenix.spendmanager.components.cube.database.cubebuilder;

import java.util.HashSet;
import java.util.Set;

/**
 * This utility class decides what tables need to be removed.
 *
 */
public class TableRemovalStrategy {
    private Set<String> systemTableNames;
    private Set<String> cmddTableNames;
    private Set<String> factOrDimensionTableNames;
    
    public void setSystemTableNames(Set<String> tableNames) {
        systemTableNames = tableNames;
    }
    
    public void setCmddTableNames(Set<String> tableNames) {
        cmddTableNames = tableNames;
        
        // Rebuilt on every call, so it always reflects the latest cmdd set rather than adding to
        // an earlier one.
        factOrDimensionTableNames = new HashSet<String>();
        
        for (String tableName: cmddTableNames) {
            if (!isAuxTable(tableName)) {
                factOrDimensionTableNames.add(tableName);
            }
        }
    
    }
    
    public boolean keepTable(String tableName) {
        boolean keep = true;
        
        // Keeps the table if any check matches. The system and cmdd checks are exact and
        // case-sensitive, while the Liquibase, hier-node and multi-currency checks ignore case.
        // Example: "SALES_AUX" is kept when "SALES" is a non-aux cmdd table.
        if (!isSystemTable(tableName) && !isCmddTable(tableName) && !isAuxTableForFactOrDimension(tableName) && !isLiquiBaseTable(tableName) &&
        		!isHierNodeTimeDimensionTable(tableName) && !isMultiCurrencyConversionTable(tableName)) {
            keep = false;
        }
        
        return keep;
    }
    
    private boolean isCmddTable(String tableName) {
        return cmddTableNames.contains(tableName);
    }
    
    private boolean isAuxTable(String tableName) {
        boolean isAuxTable = false;
        
        
        // The suffix match is case-sensitive, so "_aux" does not count; a null name is not an aux
        // table.
        if (tableName != null && (tableName.endsWith("_Rules") ||
                                  tableName.endsWith("_rollups") || 
                                  tableName.endsWith("_training_set") ||
                                  tableName.endsWith("_AUX") )) {
            isAuxTable = true;
        }
        
        return isAuxTable;
    }
    
    private boolean isLiquiBaseTable(String tableName) {
    	boolean isLiquiBaseTable = false;
    	if ( "DATABASECHANGELOG".equalsIgnoreCase(tableName) || "DATABASECHANGELOGLOCK".equalsIgnoreCase(tableName) ) {
    		isLiquiBaseTable = true;
    	}
    	return isLiquiBaseTable;
    }
    
    private boolean isFactOrDimensionTableExists(String auxTableName) {
        boolean isPrefixOk = false;
        
        for (String olapTableName: factOrDimensionTableNames) {
            // A prefix match: any fact or dimension name that starts the aux name qualifies. For
            // example, "SALES" also matches "SALES2_AUX".
            if (auxTableName.startsWith(olapTableName)) {
                isPrefixOk = true;
                break;
            }
        }
        
        return isPrefixOk;
    }
    
    private boolean isAuxTableForFactOrDimension(String auxTableName) {
        return isAuxTable(auxTableName) && isFactOrDimensionTableExists(auxTableName);
    }
    
    private boolean isSystemTable(String tableName) {
        return systemTableNames.contains(tableName);
    }
    
    private boolean isHierNodeTimeDimensionTable(String tableName) {
    	return "hier_node_dimtime".equalsIgnoreCase(tableName);
    }
    

    private boolean isMultiCurrencyConversionTable(String tableName) {
    	return ("multi_currency_conversion".equalsIgnoreCase(tableName));
    }
    
    
}
