/*
 * Holds the settings for command-line classification runs on top of the base classifier
 * configuration. These are the output file path, database driver and URL, report mode, sample and
 * summary file names, test-set counters, match counts, whether all matches are reported, and an
 * analysis fraction. The result stream is opened lazily from outputFilePath on the first
 * getResultOutputStream call and reused after that, so the path has to be set before that first
 * call.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.utils;

import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;

import java.io.FileNotFoundException;
import java.io.PrintStream;

public class ClassifierConfigurationForCommandLineUtilities extends ClassifierConfiguration
{
	private static final long serialVersionUID = -1101922166377367886L;
	
	public static final String ID_ATTRIBUTE = "instance_id";
	public static final String NAME_ATTRIBUTE = "instance_name";
    public static final String CONCEPT_ATTRIBUTE = "concept_id";

	/**
	 * Relative to the working directory; setOutputFilePath ignores null, so a missing property
	 * keeps this default.
	 */
	private String outputFilePath = "./ClassificationResults.csv";
	private String dbUrl;
	/**
	 * JDBC driver class name loaded by ExampleSetProcessor before connecting; setDbDriver ignores
	 * null, so this default survives an unset property.
	 */
	private String dbDriver = "net.sourceforge.jtds.jdbc.Driver";
	/**
	 * ExampleSetProcessor.filterMatches checks whether this contains "report-errors" to decide
	 * which matches are written; unlike the path and driver setters, setMode stores null as given.
	 */
	private String mode = "report-errors";
	private String sampleFileName;
	private String summaryFileName;
	private int numberTestSets, numberTestSetsStart;
	private int numberOfBestMatches, numberOfRawMatches;
	private String sampleFileNameTempl;
	/**
	 * Not serialized; built on demand by getResultOutputStream and shared by every caller until
	 * closeOutputStream.
	 */
	private transient PrintStream outputStream = null;
	/**
	 * When true, ExampleSetProcessor writes a line for every match of an entry instead of only the
	 * top one.
	 */
	private boolean accumulatingMatches = true;
	private double analysisFractionTop = 0.5;
	
	
	/**
	 * Creates the stream only when the field is null, so repeated calls append to one file rather
	 * than truncating it. The boolean from checkError is not used; a new stream on the same path
	 * is opened only if that call itself throws.
	 */
	public PrintStream getResultOutputStream() throws FileNotFoundException 
	{
		if (outputStream == null)
		{
			outputStream = new PrintStream(outputFilePath);
		}
		try
		{
			outputStream.checkError();
		}
		catch (Exception ignore)
		{
			outputStream = new PrintStream(outputFilePath);
		}
		return outputStream;
	}

	/**
	 * Close failures are swallowed. The field is not cleared, so a later getResultOutputStream
	 * call hands back this same closed stream instead of reopening the file.
	 */
	public void closeOutputStream()
	{
		try
		{
			if (outputStream != null) outputStream.close();
		}
		catch (Exception e) {
		}
	}
	
	public String getOutputFilePath() {
		return outputFilePath;
	}

	/**
	 * Null is ignored so the current path stays in place.
	 */
	public void setOutputFilePath(String outputFilePath) {
		if (outputFilePath == null) return;
		this.outputFilePath = outputFilePath;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}

	public String getDbDriver() {
		return dbDriver;
	}

	public void setDbDriver(String dbDriver) {
		if (dbDriver == null) return;
		this.dbDriver = dbDriver;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setSampleFileName(String name) 
	{
		sampleFileName = name;
	}
	
	public String getSampleFileName()
	{
		return sampleFileName;
	}
	
	public void setSampleFileNameTemplate(String name) 
	{
		sampleFileNameTempl = name;
	}
	
	public String getSampleFileNameTemplate()
	{
		return sampleFileNameTempl;
	}

	public void setSummaryFileName(String name) 
	{
		summaryFileName = name;
	}
	
	public String getSummaryFileName()
	{
		return summaryFileName;
	}

	public void setNumberTestSets(int val) 
	{
		numberTestSets = val;
	}

	public int getNumberTestSets() 
	{
		return numberTestSets;
	}

	public void setNumberTestSetsStart(int val)
	{
		numberTestSetsStart = val;
	}

	public int getNumberTestSetsStart()
	{
		return numberTestSetsStart;
	}

	public int getNumberOfBestMatches() {
		return numberOfBestMatches;
	}

	public void setNumberOfBestMatches(int numberOfBestMatches) {
		this.numberOfBestMatches = numberOfBestMatches;
	}

	public int getNumberOfRawMatches() {
		return numberOfRawMatches;
	}

	public void setNumberOfRawMatches(int numberOfRawMatches) {
		this.numberOfRawMatches = numberOfRawMatches;
	}

	
	public void setAccumulatingMatches(boolean val)
	{
		accumulatingMatches = val;
	}

	public boolean isAccumulatingMatches()
	{
		return accumulatingMatches;
	}

	public double getAnalysisFractionTop() {
		return analysisFractionTop;
	}

	public void setAnalysisFractionTop(double val) {
		this.analysisFractionTop = val;
	}
}
