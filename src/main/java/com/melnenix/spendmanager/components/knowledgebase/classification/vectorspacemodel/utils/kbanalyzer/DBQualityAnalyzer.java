/*
 * Command-line entry that loads settings from a properties file and runs the configured query. It
 * feeds the rows first to a per-concept statistics pass and then to the concept overlap analysis.
 * readDBAnalysisConfig must run before performAnalysis, since the configuration it builds supplies
 * the driver, URL, query and file names; main calls them in that order.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.utils.kbanalyzer;

import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.example.DbBasedExample;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.apache.lucene.store.RAMDirectory;

public class DBQualityAnalyzer
{
    private DBAnalyzerConfiguration dbAnalyzerConfiguration = new DBAnalyzerConfiguration();

    public void performAnalysis()
    {
        Connection connection = null;
        Statement statement = null;
        ResultSet exampleSet = null;
        RAMDirectory ramDirectory = null;

        try
        {
            connection = getDataSetConnection();
            System.out.println("Performing DB analysis");
            statement = connection.createStatement();
            exampleSet = statement.executeQuery(dbAnalyzerConfiguration.getDataQuery());

            if (null == exampleSet)
            {
                return;
            }

            Example examples = new DbBasedExample(exampleSet);

            DBStatsCollector dbStats = new DBStatsCollector();
            dbStats.collectStatsByConcept(examples, dbAnalyzerConfiguration);

            DBConceptAnalyzer dbConceptAnalyzer = new DBConceptAnalyzer();
            // Re-executing on the same Statement gives the concept analyzer a fresh result set. By
            // JDBC rules, this closes the result set handed to the statistics pass.
            exampleSet = statement.executeQuery(dbAnalyzerConfiguration.getDataQuery());
            examples = new DbBasedExample(exampleSet);
            dbConceptAnalyzer.analyseConcepts(dbStats.getInstanceCountByConcept(),
                        dbStats.getInstancesByConcept(),
                    examples, dbAnalyzerConfiguration);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (null != ramDirectory)
            {
                try
                {
                    ramDirectory.close();
                }
                catch (Exception ignore)
                {

                }
            }
            // Resources are closed in reverse order of opening, each in its own try, so one
            // failure does not stop the others from closing.
            if (null != exampleSet)
            {
                try
                {
                    exampleSet.close();
                }
                catch (Exception ignore)
                {

                }
            }

            if (null != statement)
            {
                try
                {
                    statement.close();
                }
                catch (Exception ignore)
                {

                }
            }
            if (null != connection)
            {
                try
                {
                    connection.close();
                }
                catch (Exception ignore)
                {

                }
            }
            System.out.println("Finished performing DB analysis.");
        }
    }


    /**
     * Reads ./config.properties relative to the working directory and replaces the whole
     * configuration. A missing output path or driver keeps its default because those setters skip
     * null, and a missing run.classification becomes false. A missing or non-numeric count or
     * threshold makes the number parse fail, and that failure is rethrown as an IOException
     * carrying only the message.
     */
    public void readDBAnalysisConfig() throws IOException
    {
        InputStream propertiesFile = null;
        try
        {
            propertiesFile = new FileInputStream("./config.properties");

            final Properties properties = new Properties();
            properties.load(propertiesFile);

            propertiesFile.close();

            dbAnalyzerConfiguration = new DBAnalyzerConfiguration();

            dbAnalyzerConfiguration.setOutputFilePath(properties.getProperty("output.file.path"));

            dbAnalyzerConfiguration.setDbDriver(properties.getProperty("db.driver"));
            dbAnalyzerConfiguration.setDbUrl(properties.getProperty("db.url"));

            dbAnalyzerConfiguration.setDataQuery(properties.getProperty("sql"));

            dbAnalyzerConfiguration.setResultFileNameTempl(properties.getProperty("result.file.templ"));

            dbAnalyzerConfiguration.setEntryCountTarget(new Integer(properties.getProperty("entry.count.target")));

            dbAnalyzerConfiguration.setWordCountTarget(new Integer(properties.getProperty("word.count.target")));

            dbAnalyzerConfiguration.setOverlapThreshold(new Double(properties.getProperty("overlap.threshold")));

            dbAnalyzerConfiguration.setSDMConfigFile(properties.getProperty("sdm.config.file"));

            dbAnalyzerConfiguration.setRunClassification(Boolean.valueOf(properties.getProperty("run.classification")));

            dbAnalyzerConfiguration.setClassificationResultsFile(properties.getProperty("classification.result.file"));



        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }


    }



    /**
     * Exceptions from reading the configuration end the program before any database work; analysis
     * errors are only printed.
     */
    public static void main(String[] parameters) throws Exception
    {
        DBQualityAnalyzer analyzer = new DBQualityAnalyzer();
        analyzer.readDBAnalysisConfig();
        analyzer.performAnalysis();
    }


    private Connection getDataSetConnection() throws Exception
    {
        String dbDriver = dbAnalyzerConfiguration.getDbDriver();
        String dbUrl = dbAnalyzerConfiguration.getDbUrl();
        // Loading the driver class by name registers it with DriverManager. The connection is
        // opened with the URL alone, so any credentials must be part of it.
        Class.forName(dbDriver);
        Connection dbConnection = DriverManager.getConnection(dbUrl);

        return dbConnection;
    }



    
}
