/*
 * Holds string keys shared by the transaction viewer as interface fields, so each is implicitly
 * public, static and final; MEASURE_PREFIX is the leading text of MEASURE_COLUMNMAP.
 */
package com.melnenix.viewer.transaction.common.constant;

/**
 * Transaction viewer constant variables to be kept here
 */
public interface TransactionConstant {
    String SHOW_DATA 								= "showData";
    String TRANSACTION_COLUMN_PREF_NOT_EXIST 		= "preferenceTransactionColumnsNotExist";
    String COLUMN_LEVEL_PERMISSION_NOT_EXIST 		= "transactionColumnLevelPermissionNotExist";
    String MEASURE_PREFIX                           = "MEASURE_";
    String MEASURE_COLUMNMAP                        = "MEASURE_COLUMNMAP";
    String SPEND_COLUMNMAP                          = "SPEND_COLUMNMAP";
    String SOME_SQLEXCEPTION                        = "someSqlException";
    String FAIL                                     = "fail";
}
