/*
 * Provides two frequency-based boosts that read per-concept statistics from a
 * GenericStatisticalModel. Both make two passes. The first pass visits each distinct concept_id
 * once, at its first match, and multiplies per-term scores into one concept weight. The second
 * pass copies that weight to every match with the same concept. The explanation field is refilled
 * on each call with the contributing term:score pairs, set only at the position of a concept's
 * first match.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.boosting;

import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer.Stemmer;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.statistics.GenericStatisticalModel;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.statistics.StatisticalModel;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;

public class FrequentistBoosting {
	private static final Logger logger = Logger.getLogger(FrequentistBoosting.class);
	
	public String[] explanation; 
	
	/**
	 * Assign weights based on the concepts' term distribution in the statistical model
	 */
	public double[] getWeightsBasedOnTermDistribution(double[] result, ScoreDoc[] scoredMatches, String documentToClassify, ClassifierConfiguration classifierConfig) {
		StatisticalModel.Distribution conceptWeights = new StatisticalModel.Distribution();
		
		if(result == null || result.length < scoredMatches.length) {
			result = new double[scoredMatches.length];
		}
		explanation = new String[scoredMatches.length];
		
		// Terms of the text being classified, as returned by Stemmer.applyStemmer with the domain
		// analyzer.
		String[] terms = Stemmer.applyStemmer(documentToClassify, classifierConfig.getDomainSematics().getAnalyzer());

		try {
			IndexSearcher indexSearcher = classifierConfig.getIndexSearcher();

			int count = -1;
			ArrayList<String> coveredConcepts = new ArrayList<String>();

			for (ScoreDoc scoredMatch : scoredMatches) {
				count++;
				result[count] = 1.0;

				// Rejected matches are left out of the first pass, so their concept is scored only
				// if an accepted match shares it.
				if (scoredMatch.score < classifierConfig.getRejectionScore()) {
					continue;
				}
				
				int documentIndex = scoredMatch.doc;
				Document document = indexSearcher.doc(documentIndex);
				String concept = document.get("concept_id");
				// Only the first accepted match of a concept computes the weight; later matches
				// keep 1.0 until the second pass.
				if(coveredConcepts.contains(concept)) {
					continue;
				}
				coveredConcepts.add(concept);
				StatisticalModel.Category categoryStatistics = ((GenericStatisticalModel)classifierConfig.getStatisticalModel()).categories.get(concept);
				if (categoryStatistics != null) {
					StatisticalModel.Distribution termScores = categoryStatistics.termsConditionalDistribution;
					double totalScore = 1;
					String buffer = "";
					for (String term : terms) {
						Double score = termScores.get(term);
						// Only term scores of at least 1 count, so the product never falls below
						// 1. For example, scores 2.0, 1.5 and 0.7 give 2.0 × 1.5 = 3.0.
						if (score != null && score >= 1) {
							totalScore *= score;
							buffer += term + ":" + score + ";";
						}
					}
					explanation[count] = buffer;
					conceptWeights.put(concept, totalScore);
				}
			}

			for (int i = 0; i < scoredMatches.length; i++) {
				int documentIndex = scoredMatches[i].doc;
				Document document = indexSearcher.doc(documentIndex);
				String concept = document.get("concept_id");
				Double score = conceptWeights.get(concept);
				// A missing weight or a weight of 1 leaves the neutral 1.0. This pass covers
				// rejected matches too, so they take their concept's weight when one exists.
				if (score == null || score <= 1)
					continue;

				result[i] = score;
			}

		} catch (Exception ignore) {
			logger.error("While calculating the weights based on weighted frequency of terms in categories", ignore);
		}

		return result;
	}

	/**
	 * Assign weights based on the distribution of categories for the given terms in the statistical model
	 */
	public double[] getWeightsBasedOnCategoryDistribution(double[] result, ScoreDoc[] scoredMatches, String[] terms, ClassifierConfiguration classifierConfig) {
		StatisticalModel.Distribution conceptWeights = new StatisticalModel.Distribution();
		
		if(result == null || result.length < scoredMatches.length) {
			result = new double[scoredMatches.length];
		}
		explanation = new String[scoredMatches.length];

		try {
			IndexSearcher indexSearcher = classifierConfig.getIndexSearcher();
			
			int count = -1;
			ArrayList<String> coveredConcepts = new ArrayList<String>();
			
			// Unlike the term-distribution method, there is no rejection check here, so every
			// match's concept is scored.
			for (ScoreDoc scoredMatch: scoredMatches) {
				count++;
				result[count] = 1.0;
				
				int documentIndex = scoredMatch.doc;
				Document document = indexSearcher.doc(documentIndex);
				String concept = document.get("concept_id");
				if(coveredConcepts.contains(concept)) {
					continue;
				}
				coveredConcepts.add(concept);
				
				double totalScore = 1;
				String buffer = ";";
				for (String term : terms) {
					StatisticalModel.Distribution scores = ((GenericStatisticalModel)classifierConfig.getStatisticalModel()).categoriesDistributionByTerms.get(term);
					if (scores != null) {
						Double score = scores.get(concept);
						if(score != null) {
							// Each score is scaled by 100, so 0.01 is neutral, larger values boost
							// and smaller ones shrink the weight. For example, 0.02 and 0.5 give 2
							// × 50 = 100. A concept with no listed terms gets 1.
							totalScore *= score*100;
							buffer += term + ":" + score*100 + ";";
						}
					}						
				}
				explanation[count] = buffer;
				conceptWeights.put(concept, totalScore);
			}

			for (int i = 0; i < scoredMatches.length; i++) {
				int documentIndex = scoredMatches[i].doc;
				Document document = indexSearcher.doc(documentIndex);
				String concept = document.get("concept_id");
				Double score = conceptWeights.get(concept);
				// Every concept got a weight in the first pass, so this assigns weights below 1 as
				// well.
				if (score != null) {
					result[i] = score;
				}
			}
		}
		catch(Exception ignore) {
			logger.error("While calculating the weights based on weighted frequency of categories for terms in the document for classification", ignore);
		}
		
		return result;
	}	
}
