/*
 * Adapts the Classifier interface to the static SdmClassification routines. The one piece of state
 * it holds is the current ClassifierConfiguration, which classification and top-match lookups both
 * receive; it stays null until setConfiguration is called. Replacing the configuration, or
 * finalizing this object, releases the indices of the configuration it held.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel;

import com.melnenix.kdd.analysis.projectionapi.DimensionEntry;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.BestMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.ClassificationMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.Classifier;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;

import java.util.Collection;

/**
 * The SDM Classifier implementation based on the vector space
 * model paradigm.
 */
public class SdmClassifierImpl implements Classifier{

	private ClassifierConfiguration configuration;

	public BestMatch classify(Example example) throws Exception {
		return SdmClassification.classify( example, configuration );
	}

	public Collection<ClassificationMatch> getTopMatches(
			DimensionEntry dimensionEntry) {
		return SdmClassification.getTopMatchingEntriesForDim(dimensionEntry, configuration);
	}


	public ClassifierConfiguration getConfiguration() {
		return configuration;
	}


	public void setConfiguration(ClassifierConfiguration classifierConfiguration) {
		// The outgoing configuration's indices are released before the new one is stored, so only
		// the current configuration keeps its indices open.
		if( configuration != null )	configuration.releaseIndices();
		configuration = classifierConfiguration;
	}

	/**
	 * Builds a configuration from training data files but does not store it; the caller must pass
	 * it to setConfiguration before classifying with it.
	 */
	public ClassifierConfiguration buildClassifierConfiguration(String kbTrainingDataFilesLocation, boolean isCommodityClassification) {
     return SdmClassification.buildClassifierConfigurationForApplyingModel(kbTrainingDataFilesLocation, isCommodityClassification);
	}

	/**
	 * Runs at garbage collection and releases the held configuration's indices if one is still
	 * set.
	 */
	protected void finalize() {
		if( configuration != null ) 	configuration.releaseIndices();
	}


}
