/*
 * Holds the settings for one database analysis run: the connection, the query, the thresholds and
 * the names of the result files. A reader fills it through its setters, and the analyzers read it
 * back through getters. Each result file getter derives its name from one template by adding a
 * fixed suffix.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.utils.kbanalyzer;

import java.io.Serializable;

public class DBAnalyzerConfiguration  implements Serializable
{
    /**
     * Default output path; the setter below keeps it when the configured value is null.
     */
    private String outputFilePath = "./ClassificationResults.csv";

    private String dataQuery;

    private String dbUrl;

    /**
     * Default JDBC driver class name; the setter keeps it when the configured driver is null.
     */
    private String dbDriver = "net.sourceforge.jtds.jdbc.Driver";

    String sampleFileName;

    int entryCountTarget;

    int wordCountTarget;

    // threshold for concept overlap
    double overlapThreshold;

    // SDM classification configuration and results file
    String sdmConfigFile;
    String dbClassificationFile;

    boolean runClassification;


    private String resultFileNameTempl;

    public String getOutputFilePath()
    {
        return outputFilePath;
    }

    public void setOutputFilePath(String outputFilePath)
    {
        if (null == outputFilePath) return;
        this.outputFilePath = outputFilePath;
    }

    public String getDataQuery()
    {
        return dataQuery;
    }

    public void setDataQuery(String sql)
    {
        this.dataQuery = sql;
    }

    public String getDbUrl()
    {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl)
    {
        this.dbUrl = dbUrl;
    }

    public String getDbDriver()
    {
        return dbDriver;
    }

    public void setDbDriver(String dbDriver)
    {
        if (null == dbDriver) return;

        this.dbDriver = dbDriver;
    }

    public void setResultFileNameTempl(String name)
    {
        resultFileNameTempl = name;
    }

    /**
     * Each result file name is the template plus a fixed suffix, so template "out/run1" gives
     * "out/run1_stat.csv". If no template was set, string concatenation yields a name that starts
     * with "null".
     */
    public String getStatResultFileName()
    {
        return resultFileNameTempl + "_stat.csv";
    }

    public String getSimilaritySummaryResultFileName()
    {
        return resultFileNameTempl + "_similaritySummary.csv";
    }

    public String getSimilarityTwoWayDetailsResultFileName()
    {
        return resultFileNameTempl + "_similarityTwoWayDetails.dat";
    }

    public String getSimilarityOneWayDetailsResultFileName()
    {
        return resultFileNameTempl + "_similarityOneWayDetails.dat";
    }

    public String getInstanceMatchingResultFileName()
    {
        return resultFileNameTempl + "_instanceMatching.dat";
    }

    public String getInstanceDuplicatesFileName()
    {
        return resultFileNameTempl + "_instanceDuplicates.dat";
    }


    public void setWordCountTarget(int value)
    {
        wordCountTarget = value;
    }

    public int getWordCountTarget()
    {
        return wordCountTarget;
    }
    
    public void setEntryCountTarget(int value)
    {
        entryCountTarget = value;
    }

    public int getEntryCountTarget()
    {
        return entryCountTarget;
    }

    public double getOverlapThreshold()
    {
        return overlapThreshold;
    }

    /**
     * The overlap analysis compares ratios to this value with a strict greater-than, so a ratio
     * exactly equal to it does not count as overlap.
     */
    public void setOverlapThreshold(double value)
    {
        overlapThreshold = value;
    }

    public String getSDMConfigFile()
    {
        return sdmConfigFile;
    }

    public void setSDMConfigFile(String val)
    {
        sdmConfigFile = val;
    }

    public String getClassificationResultsFile()
    {
        return dbClassificationFile;
    }

    public void setClassificationResultsFile(String val)
    {
        dbClassificationFile = val;
    }


    /**
     * When true, the classifier runs first and writes the results file. When false, an existing
     * results file at that path is read as it is.
     */
    public boolean getRunClassification()
    {
        return runClassification;
    }

    public void setRunClassification(boolean val)
    {
        runClassification = val;
    }



}
