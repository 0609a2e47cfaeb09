/*
 * Evaluates the classifier in batch. It reads settings from a properties file, runs an SQL query,
 * classifies each returned row with SdmClassification and writes pipe-separated result lines while
 * counting correct, incorrect and unclassified rows. readPredictionModelData must run before
 * performPrediction, because the latter uses the database, query and output settings it loads.
 * performPrediction resets the counters and writes the header through setUpPredictionProcess, then
 * walks the rows through applyModelForInstance and logClassificationResults. At the end it prints
 * the summary and in its finally block releases indices and closes the result set, statement,
 * connection and output stream. The counters are shared between logClassificationResults and
 * getRatio.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.utils;

import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.SdmClassification;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.example.DbBasedExample;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.BestMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.ClassificationMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ExampleSetProcessor
{

	private static final Logger logger = Logger.getLogger(ExampleSetProcessor.class);

	/**
	 * Column names read from each query row; the query must return them.
	 */
	public static final String ID_ATTRIBUTE = "instance_id";
	public static final String NAME_ATTRIBUTE = "instance_name";
	public static final String CONCEPT_ATTRIBUTE = "concept_id";

	Example examples = null;
	/**
	 * A row counts as correct or incorrect only when it has a manual label and a top match. A row
	 * without a top match counts as not classified whether or not it is labelled. A row with a
	 * match but no label adds to no counter, yet the totals below exclude it.
	 */
	private int correctlyClassifiedInstances = 0;
	private int incorrectlyClassifiedInstances = 0;
	private int notClassifiedInstances = 0;

	//Reading properties in this object
	ClassifierConfigurationForCommandLineUtilities classifierConfiguration = new ClassifierConfigurationForCommandLineUtilities();


	void logSummaryResults()
	{
		int total = correctlyClassifiedInstances + incorrectlyClassifiedInstances + notClassifiedInstances;
		System.out.println("Correctly classified instances: " + correctlyClassifiedInstances + " |" +
			"Total: " + total + " |" +
			"Ratio " + getRatio()
		);
	}

	/**
	 * Divides correct rows by all counted rows, using 1 as the total when nothing was counted so
	 * the result is 0.0 rather than NaN. Example: 30 correct, 10 incorrect and 10 not classified
	 * gives 30/50 = 0.6.
	 */
	double getRatio()
	{
		int total =
			correctlyClassifiedInstances + incorrectlyClassifiedInstances + notClassifiedInstances;
		if (total == 0) total  = 1;
		return correctlyClassifiedInstances / ( (double) total);
	}

	/**
	 * Replaces the configuration with the object returned by the builder, cast back to this
	 * subclass. If the builder returns any other type, the ClassCastException is rethrown as a
	 * RuntimeException. Opening the stream here creates the output file and puts the header before
	 * any row.
	 */
	void setUpPredictionProcess()
	{

		try
		{
			correctlyClassifiedInstances = 0;
			incorrectlyClassifiedInstances = 0;
			notClassifiedInstances = 0;
			//Set up the classifier
			classifierConfiguration = (ClassifierConfigurationForCommandLineUtilities)
					SdmClassification.buildClassifierConfigurationForApplyingModel(classifierConfiguration, classifierConfiguration.getTrainingDataFilesLocation(), true);
			//Set up output stream
			PrintStream out = classifierConfiguration.getResultOutputStream();
			// Thirteen columns, whose order must match the fields written by logNotClassifiedEntry
			// and logClassificationMatch.
			out.println("KB instance ID| KB instance name | Manual concept ID | Matched concept ID | Similarity |Correct| " +
					"Category popularity score |Lucene score | Accumulated instances score | Lexicon score | Total matches" +
					"| Matched KB instance ID | Matched KB instance name |");
		}
		catch (Exception ex)
		{
			logger.error("Cannot initialize prediction process due to an exception", ex);
			throw new RuntimeException("Cannot initialize prediction process due to an exception:" + ex);
		}
	}


	public void cleanUpPredictionProcess()
	{
	}

	/**
	 * Runs the classifier over every example returned by the data query
	 * and writes the results to the output file.
	 */

	public void performPrediction()
	{

		Connection connection = null;
		Statement statement = null;
		ResultSet exampleSet = null;
		// Called before the try, so if it throws, the cleanup in finally does not run.
		setUpPredictionProcess();
		try
		{
			System.out.println("Applying SDM-based classifier.");
			connection = getDataSetConnection();
			statement = connection.createStatement();
			exampleSet = statement.executeQuery(classifierConfiguration.getDataQuery());
			// Returning here still runs the finally block, but no summary is printed.
			if (exampleSet == null) return;
			examples = new DbBasedExample(exampleSet);

			int instances = 0;
			while (examples.next())
			{
				applyModelForInstance(examples);
				instances++;
				// Progress and running ratio every 100 rows, e.g. after rows 100, 200 and 300.
				if (instances % 100 == 0)
				{
					System.out.println("Processed:" + instances + ". Ratio:" + getRatio());
				}
			}
			logSummaryResults();
		}
		catch (Exception ex)
		{
			System.out.println("Failed applying classifier"+ex);
			throw new RuntimeException("Failed applying classifier", ex);
		}
		finally
		{
			// Each resource is closed in its own try, so one failing close does not skip the rest.
			if (classifierConfiguration != null)
			{
				try
				{
					classifierConfiguration.releaseIndices();
				}
				catch (Exception ignore)
				{
				}
			}
			if (exampleSet != null) try
			{
				exampleSet.close();
			}
			catch (Exception e)
			{
			}
			if (statement != null) try
			{
				statement.close();
			}
			catch (Exception e)
			{
			}
			if (connection != null) try
			{
				connection.close();
			}
			catch (Exception e)
			{
			}
			if (classifierConfiguration != null) try
			{
				classifierConfiguration.closeOutputStream();
			}
			catch (Exception e)
			{
			}
			System.out.println("Finished applying SDM-based classifier.");
		}
	}

	/**
	 * A classification exception is logged and leaves the result null, so the row is recorded as
	 * not classified instead of stopping the run.
	 */
	private void applyModelForInstance(Example example) throws Exception
	{
		//Run classification
		BestMatch classification = null;
		try
		{
			classification = SdmClassification.classify(example, 
					classifierConfiguration);
		}
		catch (Exception ignore)
		{
			logger.error("Exception occured while classifying example " + example.getAttribute("instance_name") +
				". Exception ", ignore);
		}
		//Check and record classification result
		logClassificationResults(example, classification);
	}

	/**
	 * Reads the prediction configuration from the config file.
	 * @param   configFile - name of the config file
	 * @throws IOException
	 */
	public void readPredictionModelData(String configFile) throws IOException 
	{
		try
		{
			InputStream propertiesFile = new FileInputStream(configFile);

			Properties properties = new Properties();
			properties.load(propertiesFile);
			propertiesFile.close();
			classifierConfiguration = new ClassifierConfigurationForCommandLineUtilities();
			classifierConfiguration.setMode(properties.getProperty("report.mode"));
			classifierConfiguration.setOutputFilePath(properties.getProperty("output.file.path"));
			classifierConfiguration.setDbDriver(properties.getProperty("db.driver"));
			classifierConfiguration.setDbUrl(properties.getProperty("db.url"));
	        classifierConfiguration.setDataQuery(properties.getProperty("sql"));
	        classifierConfiguration.setTrainingDataFilesLocation(properties.getProperty("training.data.files.location"));
	        classifierConfiguration.setRejectionScore(
	        		Double.parseDouble(properties.getProperty("rejection.score")));
	        classifierConfiguration.setSampleFileNameTemplate(
	        		properties.getProperty("sample.file"));
	        classifierConfiguration.setUsingClusterBoosting(
	        		new Boolean(properties.getProperty("cluster.weights")).booleanValue());
	        classifierConfiguration.setUsingSimilarityBoosting(
	        		new Boolean(properties.getProperty("distance.weights")).booleanValue());
	        classifierConfiguration.setUsingConceptWeights(
	        		new Boolean(properties.getProperty("concept.weights")).booleanValue());
	        classifierConfiguration.setUsingBayesianBoosting(
	        		new Boolean(properties.getProperty("bayesian.weights")).booleanValue());
	        classifierConfiguration.setUsingLatentSemanticsBoosting(
	        		new Boolean(properties.getProperty("noun.weights")).booleanValue());
	        classifierConfiguration.setUsingAccumulatedIndexBoosting(
	        		new Boolean(properties.getProperty("accum.weights")).booleanValue());
	        classifierConfiguration.setUsingLexiconBasedBoosting(
	        		new Boolean(properties.getProperty("lexicon.weights")).booleanValue());	        
	        classifierConfiguration.setAccumulatingMatches(
	        		new Boolean(properties.getProperty("accumulate.matches")).booleanValue());	        
	        classifierConfiguration.setUsingLuceneWeights(
	        		new Boolean(properties.getProperty("lucene.weights")).booleanValue());
	        classifierConfiguration.setIdFilter(
	        		new Boolean(properties.getProperty("filter.by.id")).booleanValue());
	        classifierConfiguration.setAnalysisFractionTop(
	        		new Double(properties.getProperty("analysis.fraction.top")).doubleValue());
		}
		catch (Exception e)
		{
			throw new IOException (e.getMessage());
        }
	}

	/**
	 * Opens a database connection for the data query.
	 */
	private Connection getDataSetConnection() throws Exception
	{
		Connection cubeConnection = null;
		String dbDriver = classifierConfiguration.getDbDriver();
		String dbUrl = classifierConfiguration.getDbUrl();
		// Loads the driver class by name before asking DriverManager for the URL.
		Class.forName(dbDriver);
		cubeConnection = DriverManager.getConnection(dbUrl);
		return cubeConnection;
	}

	/**
	 * In a mode containing "report-errors", a match is written only when the row has no label or
	 * the match's concept differs from it. Example: label C1 writes a C2 match and suppresses a C1
	 * match. A null match with a label returns false. In any other mode everything is written.
	 */
	boolean filterMatches (Example example, ClassificationMatch match) throws Exception
	{
		if (classifierConfiguration.getMode().contains("report-errors"))
		{
			String label = null;
			try
			{
				label = example.getAttribute(CONCEPT_ATTRIBUTE);			
			} 
			catch (Exception ignore) {}
			return 	label == null || (label != null && match != null &&
					!label.equals(match.getConceptId()));
		}
		return true;
	}
	

	/**
	 * The counters look only at the top match, but in accumulating mode every non-null match is
	 * written, each passing through filterMatches. So in report-errors mode, a row whose top match
	 * is C1 with label C1 still writes its C2 alternative.
	 */
	private void logClassificationResults (Example example, BestMatch classification) throws Exception 
    {
        //Record classification result
		PrintStream out = classifierConfiguration.getResultOutputStream();

        String label = null;
        try
        {
            label = example.getAttribute(CONCEPT_ATTRIBUTE);
        }
        catch (Exception ignore) {}

		if (classification != null && classification.getMatch() != null)
		{
	        if (label != null && label.equals(classification.getMatch().getConceptId())) correctlyClassifiedInstances++;
	        else if (label != null) incorrectlyClassifiedInstances++;
	        
			if (classifierConfiguration.isAccumulatingMatches())
			{
				for (ClassificationMatch match : classification.getAllMatches())
				{
					if (match == null) continue;
					logClassificationMatch(example, match, label, out);
				}
			}
			else
			{
				logClassificationMatch(example, classification.getMatch(), label, out);				
			}
		}
		else
		{
			logNotClassifiedEntry(example, label, out);
			notClassifiedInstances++;
		}

    }
	
	/**
	 * Written in every mode, with fixed placeholders. A null label leaves the third column empty,
	 * producing "id|name||NA|...".
	 */
	void logNotClassifiedEntry (Example example, 
			String label, PrintStream out) throws Exception
	{
		out.println(
			""+example.getAttribute(ID_ATTRIBUTE) + "|"+
			example.getAttribute(NAME_ATTRIBUTE) + "|"+
			((label != null)?(label + "|"):"|") +
			"NA|" + //Match ID
			"0.0" + "|" + //score, similarity
			"0" + "|" + //Whether correct
			"0.0" + "|" +  //Category popularity score
			"0.0" + "|" +  //Lucene score
			"0.0" + "|" +  //Accumulated instances score
			"0.0" + "|" +  //Lexicon score
			"0" + "|" +   //Total matches
			"NA" + "|" +   //Matched instance ID
			"NA" + "|"   //Matched instance name
			);
	}
	
	
	/**
	 * The Correct column compares the match's concept id to the label, so a missing label always
	 * yields 0.
	 */
	void logClassificationMatch (Example example, 
			ClassificationMatch match, String label, PrintStream out) throws Exception
	{			
		if (filterMatches(example, match))
		{
			out.println(
				""+example.getAttribute(ID_ATTRIBUTE) + "|"+
				example.getAttribute(NAME_ATTRIBUTE) + "|"+
				((label != null)?(label + "|"):"|") + 
				match.getConceptId() + "|" + //ID 
				match.getScore() + "|" + //score , similarity
				((match.getConceptId().equals(label))? 1 : 0) + "|" + //Whether correct
				match.getWeightBasedOnCategoryPopularity() + "|" +  //Category popularity score
				match.getLuceneScore() + "|" +  //Lucene score
				match.getWeightBasedOnAccumulatedIndex() + "|" +  //Accumulated instances score
				match.getWeightBasedOnLexicon() + "|" +  //Lexicon score
				match.getTotalMatches() + "|" +  //Total matches
				match.getInstanceId() + "|" + 
				match.getInstanceName() + "|"
				);
		}
	}

	/**
	 * Start point for the batch.
	 * @param parameters  command line parameters (not used)
	 * @throws Exception on execution exception
	 */
	public static void main(String[] parameters) throws Exception
	{
		ExampleSetProcessor classifier = new ExampleSetProcessor();
		// The file path is fixed relative to the working directory, and any failure propagates out
		// of main.
		classifier.readPredictionModelData("./config.properties");
		classifier.performPrediction();
	}

}
