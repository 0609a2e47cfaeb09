/*
 * Combines the enabled boosting strategies into one weight per search match.
 * assignBoostingParameters resets the per-strategy arrays, and each strategy enabled in the
 * ClassifierConfiguration then overwrites its own array. All arrays are multiplied element-wise,
 * and the result is multiplied by each match's Lucene score. The public fields keep every
 * intermediate array, the largest boost product and a derived norm, so callers can inspect or
 * explain the result after the call. An instance can be reused across searches, and its arrays
 * grow when a larger match set arrives.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.boosting;

import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;

import org.apache.log4j.Logger;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;

public class BoostingSchema {
	
	private static final Logger log = Logger.getLogger(BoostingSchema.class);
	public double[] weightsBasedOnCategoryPopularity = null;
	public double[] weightsBasedOnSimilarity = null;
	public double[] weightsBasedOnTermDistribution = null;
	public double[] totalWeights = null;
	public double[] weightsBasedOnCategoryDistribution = null; 
	public double[] luceneWeights = null;
	public double[] weightsBasedOnLatentSemantics = null;
	public double[] weightsBasedOnAccumulatedIndex = null;
	public double[] weightsBasedOnLexicon = null;
	/**
	 * Holds the explanation of the last enabled strategy that sets one, in call order: term
	 * distribution, category distribution, latent semantics, accumulated index.
	 */
	public String[] explanation = null;
	/**
	 * Ratio of luceneSearchNorm to maxScore after a run; it stays 1.0 when maxScore is not
	 * positive.
	 */
	public double scoreNorm = 1.0;
	/**
	 * Largest product of boost factors, taken before the Lucene score is applied.
	 */
	public double maxScore = 0;
	public double luceneSearchNorm = 1.0;
	/**
	 * Largest match count seen so far; the arrays are reallocated together only when a call
	 * exceeds it.
	 */
	private int numberOfAlternatives = 0;
	
	public BoostingSchema(int numberOfRawMatches) {
		init(numberOfRawMatches);
	}

	/**
	 * Sets up the precondition for every run. Each weight array must be at least
	 * numberOfRawMatches long and hold the neutral factor 1.0 in its first numberOfAlternatives
	 * slots, so a disabled strategy leaves the product unchanged.
	 */
	private void init(int numberOfRawMatches) {
		if(numberOfRawMatches > numberOfAlternatives) {
			numberOfAlternatives = numberOfRawMatches;
			weightsBasedOnCategoryPopularity = new double[numberOfRawMatches];
			weightsBasedOnSimilarity = new double[numberOfRawMatches];
			weightsBasedOnTermDistribution = new double[numberOfRawMatches];
			totalWeights = new double[numberOfRawMatches];
			weightsBasedOnCategoryDistribution = new double[numberOfRawMatches];
			luceneWeights = new double[numberOfRawMatches];
			weightsBasedOnLatentSemantics = new double[numberOfRawMatches];
			weightsBasedOnAccumulatedIndex = new double[numberOfRawMatches];
			weightsBasedOnLexicon = new double[numberOfRawMatches];
			explanation = new String[numberOfRawMatches];			
		}

		// These checks still matter when no reallocation happened above. A strategy may have
		// replaced a field with an array of its own, such as explanation taken from a strategy
		// object sized to an earlier, smaller match set.
		if(weightsBasedOnCategoryPopularity == null || weightsBasedOnCategoryPopularity.length < numberOfRawMatches) {
			weightsBasedOnCategoryPopularity = new double[numberOfRawMatches];
		}
		if(weightsBasedOnSimilarity == null || weightsBasedOnSimilarity.length < numberOfRawMatches) {
			weightsBasedOnSimilarity = new double[numberOfRawMatches];
		}
		if(weightsBasedOnTermDistribution == null || weightsBasedOnTermDistribution.length < numberOfRawMatches) {
			weightsBasedOnTermDistribution = new double[numberOfRawMatches];
		}
		if(totalWeights == null || totalWeights.length < numberOfRawMatches) {
			totalWeights = new double[numberOfRawMatches];
		}
		if(weightsBasedOnCategoryDistribution == null || weightsBasedOnCategoryDistribution.length < numberOfRawMatches) {
			weightsBasedOnCategoryDistribution = new double[numberOfRawMatches];
		}
		if(luceneWeights == null || luceneWeights.length < numberOfRawMatches) {
			luceneWeights = new double[numberOfRawMatches];
		}		
		if(weightsBasedOnLatentSemantics == null || weightsBasedOnLatentSemantics.length < numberOfRawMatches) {
			weightsBasedOnLatentSemantics = new double[numberOfRawMatches];
		}		
		if(weightsBasedOnAccumulatedIndex == null || weightsBasedOnAccumulatedIndex.length < numberOfRawMatches) {
			weightsBasedOnAccumulatedIndex = new double[numberOfRawMatches];
		}		
		if(weightsBasedOnLexicon == null || weightsBasedOnLexicon.length < numberOfRawMatches) {
			weightsBasedOnLexicon = new double[numberOfRawMatches];
		}		
		if(explanation == null || explanation.length < numberOfRawMatches) {
			explanation = new String[numberOfRawMatches];
		}
		
		// Resets numberOfAlternatives entries, which covers the current matches because that count
		// is never below numberOfRawMatches. explanation is not cleared here.
		for(int i = 0; i < numberOfAlternatives; i++) {
			weightsBasedOnSimilarity[i] = 1.0;
			weightsBasedOnCategoryPopularity[i] = 1.0;
			weightsBasedOnTermDistribution[i] = 1.0;
			totalWeights[i] = 1.0;
			weightsBasedOnCategoryDistribution[i] = 1.0;
			weightsBasedOnLatentSemantics[i] = 1.0;
			weightsBasedOnAccumulatedIndex[i] = 1.0;
			weightsBasedOnLexicon[i] = 1.0;
			luceneWeights[i] = 1.0;
		}
		this.scoreNorm = 1.0;
		this.luceneSearchNorm = 1.0;
		this.maxScore = 0;
	}

	public double[] assignBoostingParameters(String text, Query query, ScoreDoc[] scoredMatches, ClassifierConfiguration classifierConfiguration, double luceneNorm, int NUMBER_OF_BEST_MATCHES) {
		
		// A null or empty match list yields null, not an empty array.
		if(scoredMatches == null || scoredMatches.length < 1) {
			return null;
		}
		
		this.init(scoredMatches.length);
		this.luceneSearchNorm = luceneNorm;
		
		try {
			// Each strategy receives its current array and may return a different one, so the
			// field is reassigned from the return value.
			if(classifierConfiguration.isUsingClusterBoosting()) {
				// Adjust weights according to the most frequent categories in matches
				this.weightsBasedOnCategoryPopularity = BoostingOfMatchesWithMostRepresentedCategoriesInSearchResults.getWeights(this.weightsBasedOnCategoryPopularity, scoredMatches, classifierConfiguration);
			}
			
			if(classifierConfiguration.isUsingSimilarityBoosting()) {
				// Adjust weights according to appropriate similarity measure between original item and matches found 
				this.weightsBasedOnSimilarity = BoostingBasedOnSimilarity.getWeights(this.weightsBasedOnSimilarity, scoredMatches, classifierConfiguration, text);
			}

			if(classifierConfiguration.isUsingConceptWeights()) {
				// Adjust weights according to weighted frequency of terms in every category 
				FrequentistBoosting wcs = new FrequentistBoosting();
				this.weightsBasedOnTermDistribution = wcs.getWeightsBasedOnTermDistribution(this.weightsBasedOnTermDistribution, scoredMatches, text, classifierConfiguration);
				this.explanation = wcs.explanation;
			}			
			
			
			if(classifierConfiguration.isUsingBayesianBoosting()) {
				// Adjust weights according to weighted frequency of categories for terms in the document for classification
				FrequentistBoosting wcs = new FrequentistBoosting();
				this.weightsBasedOnCategoryDistribution = wcs.getWeightsBasedOnCategoryDistribution(this.weightsBasedOnCategoryDistribution, scoredMatches, classifierConfiguration.getDomainSematics().getTerms(), classifierConfiguration);
				this.explanation = wcs.explanation;
			}

			if(classifierConfiguration.isUsingLatentSemanticsBoosting()) {
				// Adjust weights according to latent semantics of the terms
				LatentSemanticsBoosting wnd = new LatentSemanticsBoosting();
				this.weightsBasedOnLatentSemantics = wnd.getWeights(this.weightsBasedOnLatentSemantics, scoredMatches, classifierConfiguration.getDomainSematics().getTerms(), classifierConfiguration);
				this.explanation = wnd.explanation;
			}

			if(classifierConfiguration.isUsingLexiconBasedBoosting()) {
				// Adjust weights according to the lexicon
				LexiconBasedBoosting wl = new LexiconBasedBoosting();
				this.weightsBasedOnLexicon = wl.getWeights(this.weightsBasedOnLexicon, scoredMatches, classifierConfiguration.getDomainSematics().getTerms(), classifierConfiguration);
			}

			if(classifierConfiguration.isUsingAccumulatedIndexBoosting()) {
				// Adjust weights according to the best matches of the same category in the accumulated index
				BoostingBasedOnIndexOfAccumulatedSamplesForCategories wac = new BoostingBasedOnIndexOfAccumulatedSamplesForCategories();
				// Integer arithmetic asks the accumulated index for half again as many hits: 10
				// gives 15, and 5 gives 7.
				this.weightsBasedOnAccumulatedIndex = wac.getWeights(this.weightsBasedOnAccumulatedIndex, scoredMatches, query, classifierConfiguration, NUMBER_OF_BEST_MATCHES*3/2);
				this.explanation = wac.explanation;
			}
						
			// maxScore is taken over the boost products before the Lucene score is multiplied in.
			// For example, similarity 0.5 times all other factors of 1.0 gives 0.5, and a Lucene
			// score of 2.0 then makes the total weight 1.0.
			this.maxScore = 0;
			for(int i = 0; i < scoredMatches.length; i++) {
				this.totalWeights[i] = 
								this.weightsBasedOnSimilarity[i]
								*this.weightsBasedOnCategoryPopularity[i]
								*this.weightsBasedOnTermDistribution[i]
								*this.weightsBasedOnCategoryDistribution[i]
							    *this.weightsBasedOnLatentSemantics[i]
							    *this.weightsBasedOnAccumulatedIndex[i]
							    *this.weightsBasedOnLexicon[i];
								
				if(this.totalWeights[i] > maxScore) {
					this.maxScore = this.totalWeights[i];
				}
				this.totalWeights[i]  *= scoredMatches[i].score;
			}
			// With luceneNorm 1.0 and maxScore 0.5, scoreNorm becomes 2.0.
			if(scoredMatches.length > 0 && this.maxScore > 0) {
				this.scoreNorm = this.luceneSearchNorm/this.maxScore;
			}
		}
		catch (Exception ignore) {
			// On any failure the error is logged and the partly filled totalWeights is still
			// returned, with entries not yet computed left at 1.0.
			log.error("Got an exception while calculating boosting parameters", ignore);
		}

		return this.totalWeights;
	}
}
