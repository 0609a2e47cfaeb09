/*
 * Trains and applies a probabilistic, TF-IDF-like weighting through GenericStatisticalModel.
 * Training sums each document's relative term frequencies per category, averages them over the
 * category's documents to get P(term | category), then sets category priors from document counts
 * and P(term) as the prior-weighted sum over categories. getAposteriorProbability combines these
 * with a document's own term frequencies into a Bayes-like score for one category, using the
 * priors and P(term) that finalizeStatistics sets.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.statistics;

import com.melnenix.spendmanager.components.knowledgebase.spi.classification.statistics.StatisticalModel;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.statistics.StatisticalModel.Category;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.statistics.StatisticalModel.Document;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.statistics.StatisticalModel.Statistics;

public class ProbabalisticTfidf implements Statistics {

	public void buildDocumentStatistics(String category,
			                            Document document,
            				            StatisticalModel statisticalModel) {
		if ( category == null || document == null ) {
			return;
		}
		
		GenericStatisticalModel model = (GenericStatisticalModel)statisticalModel;

		Category categoryStatistics = model.categories.get(category);
		if ( categoryStatistics == null ) {
			categoryStatistics = new Category(category);
			model.categories.put(category, categoryStatistics);
		}
		
		// Each term adds count / getDocumentLength() to the category's running sum; with a length
		// of 3, a term counted twice adds about 0.667.
		double documentSize = document.getDocumentLength();
		for ( String term : document.keySet() ) {
			Double termConditionalProbabilityOnCategory = categoryStatistics.termsConditionalDistribution.get(term);
			if ( termConditionalProbabilityOnCategory == null ) {
				termConditionalProbabilityOnCategory = 0D;
			}

			termConditionalProbabilityOnCategory = termConditionalProbabilityOnCategory + document.get(term)/documentSize;
			
			categoryStatistics.termsConditionalDistribution.put(term, termConditionalProbabilityOnCategory);
		}
		
		categoryStatistics.samplesSize++;
		
		return;
	}

	public void buildCategoryStatistics(String category,
			                            StatisticalModel statisticalModel) {
		if ( category == null ) {
			return;
		}

		GenericStatisticalModel model = (GenericStatisticalModel)statisticalModel;
		
		Category categoryStatistics = model.categories.get(category);
		if ( categoryStatistics == null ) {
			return;
		}
		if ( categoryStatistics.isSampleSetCollected() || categoryStatistics.isFinalized() ) {
			// Unlike EuristicStatistics, closing a category twice is an error here, since dividing
			// by samplesSize again would shrink the averages.
			throw new IllegalStateException("Statistics for category:" + category + " are already collected or finalized ");
		}

		double termConditionalProbability = 0;
    	
		for ( String term : categoryStatistics.termsConditionalDistribution.keySet() ) {
			termConditionalProbability = categoryStatistics.termsConditionalDistribution.get(term);
			// Turns the running sum into a mean over the category's documents: contributions 0.5
			// and 1.0 from two documents give 0.75.
			termConditionalProbability = termConditionalProbability / categoryStatistics.samplesSize;
			categoryStatistics.termsConditionalDistribution.put(term, termConditionalProbability);
		}

		// The prior stays 0 until finalizeStatistics computes it from document counts.
		categoryStatistics.probability = 0;
		
		categoryStatistics.setSampleSetCollected(true);

		return;
	}

	public void finalizeStatistics(StatisticalModel statisticalModel) {
		int numberOfDocumentsInAllCategories = 0; 

		GenericStatisticalModel model = (GenericStatisticalModel)statisticalModel;
		
		for ( Category categoryStatistics : model.categories.values() ) {
			if ( categoryStatistics.isFinalized() ) {
				throw new IllegalStateException("Statistics for category:" + categoryStatistics.name + " are already finalized ");
			}
			if ( !categoryStatistics.isSampleSetCollected() ) {
				buildCategoryStatistics(categoryStatistics.name, model);
			}

			// Priors need the total over all categories, so they are set in a separate pass after
			// this one.
			numberOfDocumentsInAllCategories += categoryStatistics.samplesSize;
		}
		
		for ( Category categoryStatistics : model.categories.values() ) {
			// The prior is the share of training documents: categories with 3 and 1 documents get
			// 0.75 and 0.25.
			categoryStatistics.probability = (double)categoryStatistics.samplesSize / (double)numberOfDocumentsInAllCategories;
		}
		
		for ( Category categoryStatistics : model.categories.values() ) {
			for ( String word : categoryStatistics.termsConditionalDistribution.keySet() ) {
				Double wordProbability = model.termsDistribution.get(word);
				// P(word) is computed once per word and reused for every category containing it.
				if ( wordProbability != null ) { // already calculated
					continue;
				}
				
				wordProbability = 0D;
				for ( Category category : model.categories.values() ) { 
					Double conditionalWordProbabilityInCategory = category.termsConditionalDistribution.get(word);
					if ( conditionalWordProbabilityInCategory == null ) { // word is not represented in this category
						continue;
					}

					// P(word) is the sum over categories of P(c) * P(word | c), e.g. 0.75 * 0.4 +
					// 0.25 * 0.8 = 0.5; this needs every prior from the previous pass.
					wordProbability += category.probability * conditionalWordProbabilityInCategory;
				}
				
				model.termsDistribution.put(word, wordProbability);
			}
			
			categoryStatistics.setFinalized(true);
		}
		
		return;
	}

	public double getConditionalProbability(String term,
			                                Document document,
                                            StatisticalModel statisticalModel) {
		if ( term == null || document == null ) {
			return 0;
		}
		
		return (double)document.get(term) / (double)document.getDocumentLength();
	}

	public double getAposteriorProbability(String category,
			                               Document documentWordFrequency,
					                       StatisticalModel statisticalModel) {
		GenericStatisticalModel model = (GenericStatisticalModel)statisticalModel;
		Category categoryStatistics = model.categories.get(category);
		if ( categoryStatistics == null ) {
			return 0;
		}
		
		double aposterioryProbability = 0;

		// Sums, over the document's words, P(word | category) * P(category) * P(word | document) /
		// P(word). Words the category never saw, or with a zero probability, add nothing instead
		// of zeroing the whole score, so the result is a relative score that can exceed 1.
		for ( String word : documentWordFrequency.keySet() ) {
			double probabilityOfWordInDocumentToClassify = (double)documentWordFrequency.get(word) / (double)documentWordFrequency.getDocumentLength();

			Double conditionalProbabilityOfWordInCategory = categoryStatistics.termsConditionalDistribution.get(word);
			if ( conditionalProbabilityOfWordInCategory == null || conditionalProbabilityOfWordInCategory == 0 ) {
				continue;
			}
			
			double categoryProbability = categoryStatistics.probability;
			if ( categoryProbability == 0 ) {
				continue;
			}
			
			Double wordProbability = model.termsDistribution.get(word);
			if ( wordProbability == null ||  wordProbability == 0 ) {
				continue;
			}
			
			// For example, P(word | c) = 0.5, P(c) = 0.25, P(word | d) = 0.5 and P(word) = 0.25
			// add 0.25.
			aposterioryProbability += conditionalProbabilityOfWordInCategory * categoryProbability * probabilityOfWordInDocumentToClassify / wordProbability; 
		}
		
		return aposterioryProbability;
	}
}
