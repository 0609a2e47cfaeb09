/*
 * Weights matches by how many accepted matches share their concept_id. Matches are grouped per
 * concept in a Clusters map of match positions, and each group's size is divided by the size of
 * the largest group. Matches below the rejection score join no group and keep the neutral weight
 * 1.0. A caller-supplied array is reused when it is long enough, so the return value must be used.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.boosting;

import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;

public class BoostingOfMatchesWithMostRepresentedCategoriesInSearchResults {
	private static final Logger logger = Logger.getLogger(BoostingOfMatchesWithMostRepresentedCategoriesInSearchResults.class);
	
	/**
	 * Promote matches with the concept represented by the most matches
	 */
	public static double[] getWeights(double[] resultWeights, ScoreDoc[] scoredMatches, ClassifierConfiguration classifierConfig) {
		Clusters clusters = new Clusters();

		if(resultWeights == null || resultWeights.length < scoredMatches.length) {
			resultWeights = new double[scoredMatches.length];
		}

		try {
			IndexSearcher indexSearcher = classifierConfig.getIndexSearcher();
			
			int matchIndex = -1;
			int maxClusterSize = 0;
			
			// matchIndex tracks the position in scoredMatches so that weights line up with
			// matches.
			for (ScoreDoc scoredMatch : scoredMatches) {
				matchIndex++;
				resultWeights[matchIndex] = 1.0;

				if (scoredMatch.score < classifierConfig.getRejectionScore())
					continue;
				
				int documentIndex = scoredMatch.doc;
				
				Document document = indexSearcher.doc(documentIndex);
				String concept = document.get("concept_id");
				ArrayList<Integer> matchesWithTheSameConcept = clusters.get(concept);
				if (matchesWithTheSameConcept == null) {
					matchesWithTheSameConcept = new ArrayList<Integer>();
					clusters.put(concept, matchesWithTheSameConcept);
				}
				matchesWithTheSameConcept.add(matchIndex);
				
				if(matchesWithTheSameConcept.size() > maxClusterSize) {
					maxClusterSize = matchesWithTheSameConcept.size();
				}
			}

			// Zero means every match was rejected, so all weights stay 1.0.
			if(maxClusterSize == 0) {
				return resultWeights;
			}
			
			// For example, accepted concepts A, A, A, B, C give A the weight 3/3 = 1.0 and B and C
			// 1/3 each. A rejected match keeps 1.0 and so outranks B and C.
			for (ArrayList<Integer> docsWithTheSameClassification : clusters.values()) {
				double score = (double)docsWithTheSameClassification.size()/(double)maxClusterSize;
				for (int currentMatchIndex : docsWithTheSameClassification) {
					resultWeights[currentMatchIndex] = score;
				}
			}
		} 
		catch (Exception ignore) {
			logger.error("While calculating the weights based on frequency of category in match set got an exception", ignore);
		}
		
		return resultWeights;
	}	
	
	/**
	 * Maps a concept_id to the positions in scoredMatches of the accepted matches with that
	 * concept.
	 */
	private static class Clusters extends HashMap<String, ArrayList<Integer>> {
		private static final long serialVersionUID = -2263203219274016650L;
	
		public Clusters() {
			super();
		}
	
		public Clusters(int initialCapacity, float loadFactor) {
			super(initialCapacity, loadFactor);
		}
	
		public Clusters(int initialCapacity) {
			super(initialCapacity);
		}
	
		public Clusters(Map<? extends String, ? extends ArrayList<Integer>>  m) {
			super(m);
		}
	}
}
