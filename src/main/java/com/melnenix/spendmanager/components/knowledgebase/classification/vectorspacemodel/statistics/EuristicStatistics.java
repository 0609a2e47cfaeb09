/*
 * Builds a heuristic term-to-category weighting into a GenericStatisticalModel, in three stages
 * that the model drives. buildDocumentStatistics counts, per category, how many training documents
 * contain each term; buildCategoryStatistics turns each count into a squared, size-scaled weight
 * and adds it to the model-wide term total; finalizeStatistics then divides each weight by that
 * total, giving for each term the share of each category in categoriesDistributionByTerms. The
 * probability lookups used for labelling are not supported here.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.statistics;

import com.melnenix.spendmanager.components.knowledgebase.spi.classification.statistics.StatisticalModel;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.statistics.StatisticalModel.Category;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.statistics.StatisticalModel.Distribution;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.statistics.StatisticalModel.Document;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.statistics.StatisticalModel.Statistics;

public class EuristicStatistics implements Statistics {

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

		// Each distinct term adds 1 whatever its count in the document, so frequencies count
		// documents containing the term; termsSize grows by the number of distinct terms, e.g. a
		// document {pump=3, valve=1} adds 1 to each term and 2 to termsSize.
		for ( String term : document.keySet() ) {
			Double termFrequencyInCategory = categoryStatistics.termFrequencies.get(term);
			if ( termFrequencyInCategory == null ) {
				termFrequencyInCategory = 0D;
			}
				
			termFrequencyInCategory++;
			categoryStatistics.termsSize++;
			categoryStatistics.termFrequencies.put(term, termFrequencyInCategory);
		}
		
		categoryStatistics.samplesSize++;
		
		return;
	}

	public void buildCategoryStatistics(String category,
    		                            StatisticalModel statisticalModel) {
		if ( category == null)
			return;

		GenericStatisticalModel model = (GenericStatisticalModel)statisticalModel;
		Category categoryStatistics = model.categories.get(category);
		if ( categoryStatistics == null )
			return;
		// Repeated calls are ignored once the category is collected or finalized, so a term's
		// weight is added to the model total only once.
		if ( categoryStatistics.isSampleSetCollected() || categoryStatistics.isFinalized() ) {
			return;
		}

		for ( String term : categoryStatistics.termFrequencies.keySet() ) {
			double termFrequencyInCategory = categoryStatistics.termFrequencies.get(term);
			// The weight is f * f / termsSize: a term seen in 3 documents of a category with
			// termsSize 10 gets 3 * 0.3 = 0.9.
			termFrequencyInCategory = termFrequencyInCategory * (termFrequencyInCategory / categoryStatistics.termsSize);
			categoryStatistics.termsConditionalDistribution.put(term, termFrequencyInCategory);

			Double termFrequency = model.termsDistribution.get(term);
			if ( termFrequency == null ) {
				termFrequency = 0D;
			}

			termFrequency = termFrequency + termFrequencyInCategory;
			model.termsDistribution.put(term, termFrequency);
		}

		// The category prior is left at 0; this weighting does not use one.
		categoryStatistics.probability = 0D;
		
		categoryStatistics.setSampleSetCollected(true);

		return;
		
	}

	public void finalizeStatistics(StatisticalModel statisticalModel) {
		GenericStatisticalModel model = (GenericStatisticalModel)statisticalModel;

		// Finalizing twice throws; categories never closed through buildCategoryStatistics are
		// collected here first, because buildCategoriesDistribution reads the totals they add.
		for ( Category categoryStatistics : model.categories.values() ) {
			if ( categoryStatistics.isFinalized() ) {
				throw new IllegalStateException("Statistics for category:" + categoryStatistics.name + " are already finalized ");
			}
			if ( !categoryStatistics.isSampleSetCollected() ) {
				buildCategoryStatistics(categoryStatistics.name, model);
			}
		}
		
		buildCategoriesDistribution(model);
		
		return;
	}

	private void buildCategoriesDistribution(GenericStatisticalModel model) {

		for ( String category : model.categories.keySet() ) {
			Category categoryStatistics = model.categories.get(category);
			for ( String term : categoryStatistics.termsConditionalDistribution.keySet() ) {
				Double termWeightedFrequencyInCategory = categoryStatistics.termsConditionalDistribution.get(term);
				Double totalTermWeightedFrequency = model.termsDistribution.get(term);
				// A zero total would divide by zero, so it is treated as 1 and the raw weight is
				// stored.
				if ( totalTermWeightedFrequency == 0.0D ) {
					totalTermWeightedFrequency = 1.0D;
				}

				Distribution categoriesDistribution = model.categoriesDistributionByTerms.get(term);
				if ( categoriesDistribution == null ) {
					categoriesDistribution = new Distribution(); 
					model.categoriesDistributionByTerms.put(term, categoriesDistribution);
				}
				
				// Stores this category's share of the term: weights 0.9 in A and 0.1 in B give a
				// total of 1.0, so A gets 0.9 and B 0.1.
				categoriesDistribution.put(category, termWeightedFrequencyInCategory / totalTermWeightedFrequency);
			}
			
			categoryStatistics.setFinalized(true);
		}
	}
	

	/**
	 * Not applicable
	 */
	public double getAposteriorProbability(String category,
			                               Document document,
            							   StatisticalModel statisticalModel) {
		// GenericStatisticalModel.labelDocument calls this for each known candidate category, so
		// labelling with a model built on this statistics throws.
		throw new UnsupportedOperationException();
	}

	/**
	 * Not applicable
	 */
	public double getConditionalProbability(String term,
			                                Document document,
                                            StatisticalModel statisticalModel) {
		throw new UnsupportedOperationException();
	}

}
