/*
 * Holds SQL query text and a matching error-message text for four stages (after dimension load,
 * after integrity check, after load and after measure load), each as getter and setter pairs, plus
 * an id and a customSqlExists check. CmddModel keeps one instance per model through getCustomSql
 * and setCustomSql.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

public interface CustomSql {

    public String getAfterDimensionLoadErrorMsg();

    public void setAfterDimensionLoadErrorMsg(String afterDimensionLoadErrorMsg);

    public String getAfterDimensionLoadSqlQueries();

    public void setAfterDimensionLoadSqlQueries(String afterDimensionLoadSqlQueries);

    public String getAfterIntegrityChkSqlErrorMsg();

    public void setAfterIntegrityChkSqlErrorMsg(String afterIntegrityChkSqlErrorMsg);

    public String getAfterIntegrityChkSqlQueries();

    public void setAfterIntegrityChkSqlQueries(String afterIntegrityChkSqlQueries);

    public String getAfterLoadSqlErrorMsg();

    public void setAfterLoadSqlErrorMsg(String afterLoadSqlErrorMsg);

    public String getAfterLoadSqlQueries();

    public void setAfterLoadSqlQueries(String afterLoadSqlQueries);

    public String getAfterMeasureLoadErrorMsg();

    public void setAfterMeasureLoadErrorMsg(String afterMeasureLoadErrorMsg);

    public String getAfterMeasureLoadSqlQueries();

    public void setAfterMeasureLoadSqlQueries(String afterMeasureLoadSqlQueries);

    /**
     * The id is a boxed Integer, so it can be null and callers must allow for that.
     */
    public Integer getId();

    public void setId(Integer id);

    public boolean customSqlExists();
}
