/*
 * Builds commodity or vendor classifiers from a training-data location and a knowledge-base
 * version string, and classifies single text entries. Both getters take a classifier from
 * SdmClassificationProvider, derive a directory from the version and install a configuration built
 * for it. classify wraps the text in a Sample, runs the classifier and passes all its matches
 * through filterWeakMatches. That step keeps only the best match per concept at or above a minimum
 * score. main chains these steps for one entry and releases the configuration's indices at the
 * end.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.utils;

import com.melnenix.spendmanager.components.knowledgebase.spi.classification.BestMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.ClassificationMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.Classifier;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.SdmClassificationProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * SDM Classifier proxy class.
 */
public class ClassifierProxy
{
	protected static final Logger log = Logger.getLogger(ClassifierProxy.class);
	
	/**
	 * Every member is static, so instances are only made by subclasses or from within the package.
	 */
	protected ClassifierProxy() {}
		
	public static Classifier getCommodityClassifier(String kbTrainingDataFilesLocation, String kbVersion) 
	{
		Classifier classifier = SdmClassificationProvider.getClassifier();
		log.info("ClassifierProxy.getCommodityClassifier kbVersion before " + kbVersion);
		// A version such as "Kb(1.2)" becomes "Kb/_1_2": the text before "(" plus "/_"
		// plus the bracketed part with dots turned into underscores. A "("
		// with no ")" throws StringIndexOutOfBoundsException.
		if (kbVersion != null && (!kbVersion.trim().equals("")) && kbVersion.indexOf("(") != -1)
		{
			kbVersion = kbVersion.substring(0, kbVersion.indexOf("(")) +
			"/_" + kbVersion.substring(kbVersion.indexOf("(") + 1, kbVersion.indexOf(")")).replace('.', '_');
			log.info("ClassifierProxy.getCommodityClassifier kbVersion after " 
					+ kbVersion);
		}
		// Unlike getVendorClassifier, no separator is added, so the location must already end with
		// one. For example, "/kb/" plus "Kb(1.2)" gives "/kb/kb/_1_2". A null kbVersion passes the
		// guard above and throws NullPointerException here.
		kbTrainingDataFilesLocation += kbVersion.toLowerCase();
		boolean commodityClassifier = true;
		ClassifierConfiguration config = 
			classifier.buildClassifierConfiguration(kbTrainingDataFilesLocation, 
			commodityClassifier);
		classifier.setConfiguration(config);
		return classifier;
	}
	
	public static Classifier getVendorClassifier(String kbTrainingDataFilesLocation, String kbVersion) 
	{
		Classifier classifier = SdmClassificationProvider.getClassifier();
		log.info("ClassifierProxy.getVendorClassifier kbVersion before " + kbVersion);
		if (kbVersion != null && (!kbVersion.trim().equals("")) && kbVersion.indexOf("(") != -1)
		{
			kbVersion = kbVersion.substring(0, kbVersion.indexOf("(")) +
			"/_" + kbVersion.substring(kbVersion.indexOf("(") + 1, kbVersion.indexOf(")")).replace('.', '_');
			log.info("ClassifierProxy.getVendorClassifier kbVersion after " 
					+ kbVersion);
		}
		// Adds "/" only when the location ends with neither separator. For example, "C:\kb" with
		// "Vendor(2.0)" becomes "C:\kb/vendor/_2_0".
		if (!kbTrainingDataFilesLocation.endsWith("\\") &&
				!kbTrainingDataFilesLocation.endsWith("/"))
		{
			kbTrainingDataFilesLocation += "/";
		}
		kbTrainingDataFilesLocation += kbVersion.toLowerCase();
		boolean commodityClassifier = false;
		ClassifierConfiguration config = 
			classifier.buildClassifierConfiguration(kbTrainingDataFilesLocation, 
			commodityClassifier);
		classifier.setConfiguration(config);
		return classifier;
	}
	
	/**
	 * Returns null for a null or empty input, but an empty list when every match falls below
	 * minScore. For each concept id it keeps the highest score; on a tie the earlier match stays,
	 * because the comparison is strict. Example with minScore 0.3: A 0.4, A 0.7, B 0.2 leaves only
	 * A 0.7. The result is ordered by the matches' own natural ordering.
	 */
	public static List<ClassificationMatch> filterWeakMatches(ArrayList<ClassificationMatch> allMatches, double minScore)
	{
		if (allMatches == null || allMatches.size() < 1)
		{
			return null;
		}
		HashMap<String, ClassificationMatch> bestMatches = new HashMap<String, ClassificationMatch>();
		
		ClassificationMatch match, alternative = null;
		for (Iterator<ClassificationMatch> mit = allMatches.iterator(); mit.hasNext();)
		{
	 		match = mit.next();
			// A score equal to minScore is kept.
			if (match == null || match.getScore() < minScore) continue;
			
			alternative = bestMatches.get(match.getConceptId());
			if (alternative == null || alternative.getScore() < match.getScore())
			{
				bestMatches.put(match.getConceptId(), match);
			}
		}
		List<ClassificationMatch> sortedBestMatches =
			new ArrayList<ClassificationMatch> (bestMatches.values());
		Collections.sort(sortedBestMatches);
		return sortedBestMatches;
	}
	
	/**
	 * Returns null when the entry is null, when the classifier throws (the exception is logged,
	 * not rethrown) or when it returns no result.
	 */
	public static List<ClassificationMatch> classify(Classifier classifier, String entryToClassify, double minScore) 
	{
		if (entryToClassify == null) return null;
		Sample sample = new Sample();
		BestMatch bestMatchWithAlternatives = null;
		sample.setEntry(entryToClassify);
		try {
			bestMatchWithAlternatives = classifier.classify(sample);
		} catch (Exception ignore) {
			log.error("Got an exception while classifying an entry:" + entryToClassify, ignore);
		}
		return bestMatchWithAlternatives != null ?
				filterWeakMatches(bestMatchWithAlternatives.getAllMatches(), minScore) : null;
	}

	/**
	 * Single-entry example: every attribute tag yields the same entry text, and next reports no
	 * further examples.
	 */
	public static class Sample implements Example
	{
		private String entry = null;

		public String getAttribute(String tag) throws Exception {
			return entry;
		}

		public boolean next() throws Exception {
			return false;
		}

		public void setEntry(String entry)
		{
			this.entry = entry;
		}
	}

	/**
	 * Expects the location, the version and the entry text in that order. A minScore of 0.0 keeps
	 * every non-null match whose score is non-negative.
	 */
	public static void main(String[] args)
	{
		if (args.length < 3)
		{
			throw new IllegalArgumentException("Please provide parameters: KB location, KB version and entry for classification");
		}
		//0 trainingdata, 1 version, 2 entry
		String kbTrainingDataFilesLocation = args[0];
		String kbVersion = args[1];
		String entry = args[2];
			Classifier classifier = null;
		try {
			classifier = getCommodityClassifier(kbTrainingDataFilesLocation, kbVersion);
			System.out.println("Concept ID; Path; Match Score; Matched Instance");
			// If classify returns null, this loop throws NullPointerException, which is caught and
			// logged below.
			for (ClassificationMatch bestMatch : classify(classifier, entry, 0.0))
			{
				System.out.println(""+ bestMatch.getConceptId() + ";" +
						bestMatch.getFullTreePath() + ";" + 
						bestMatch.getScore() + ";" + 
						bestMatch.getInstanceName());
			}
		} catch (Exception ignore) {
			log.error("Got an exception while classifying an entry:" + entry, ignore);
		}
		finally
		{
			// Runs even after a failure, so the indices are released whenever a classifier was
			// obtained.
			if (classifier != null) classifier.getConfiguration().releaseIndices();
		}
	}
}
