package com.dorsavik.expensemap.model3;

/**
 * This interface defines a remote server that represents a single node in an engine cluster.
 * Each agent is tied to a {@link DataSet}.
 *
 */
public interface OlapAgent {

    /**
     * A single node in an engine cluster, with JDBC connection details and retry and timeout
     * settings.
     */
    int getOlapId();

    void setOlapId(int olapId);

    /**
     * Has no setter here, unlike most properties.
     */
    String getDataSourceName();

    DataSet getDataSet();

    void setDataSet(DataSet dataSet);

    String getJdbcDriver();

    void setJdbcDriver(String jdbcDriver);

    String getJdbcPassword();

    void setJdbcPassword(String jdbcPassword);

    String getJdbcUrl();

    void setJdbcUrl(String jdbcUrl);

    String getJdbcUserName();

    void setJdbcUserName(String jdbcUserName);

    int getLogicalNodes();

    void setLogicalNodes(int logicalNodes);

    String getName();

    void setName(String name);

    /**
     * Retry count and retry interval are separate settings. The interval is a long whose unit is
     * not stated here.
     */
    int getRetry();

    void setRetry(int retry);

    long getRetryInterval();

    void setRetryInterval(long retryInterval);

    /**
     * This timeout is given in milliseconds. The query time limit below states no unit.
     */
    long getTimeoutMilliseconds();

    void setTimeoutMilliseconds(long timeoutMilliseconds);

    long getMaxOlapQueryExecTime();

    void setMaxOlapQueryExecTime(long maxOlapQueryExecTime);

    /**
     * The name of the cube in the engine.
     * @return the cubeName
     */
    String getCubeName();

}
