/*
 * Computes per-match weights from the Jaro-Winkler TF-IDF string similarity between each match's
 * stored instance_name and the text being classified. The weights are scaled so that the most
 * similar accepted match gets 1.0. The distance object is built once in a static initializer and
 * shared by all calls.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.boosting;

import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;
import com.wcohen.ss.JaroWinklerTFIDF;
import com.wcohen.ss.api.StringDistance;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;

public class BoostingBasedOnSimilarity {
	private static final Logger logger = Logger.getLogger(BoostingOfMatchesWithMostRepresentedCategoriesInSearchResults.class);
	
	private static JaroWinklerTFIDF jwt = null;
	private static StringDistance similarity = null;
		
	static {
		try {
			jwt = new JaroWinklerTFIDF();
			similarity = jwt.getDistance();
		}
		catch (Exception ignore) {
			logger.error("While initializing distance got an exception", ignore);
		}		
	}
	
	/**
	 * Assign weights to the matches based on the similarity of the matched text to the original item,
	 * normalised by the highest similarity found
	 */
	public static double[] getWeights(double[] result, ScoreDoc[] scoredMatches, ClassifierConfiguration classifierConfig, String sample) {
		if(result == null || result.length < scoredMatches.length) {
			result = new double[scoredMatches.length];
		}
		double[] similarities = new double[scoredMatches.length];
		
		try {
			IndexSearcher indexSearcher = classifierConfig.getIndexSearcher();
			
			int matchIndex = -1;
			double maxSimilarity = 0d;
			
			for (ScoreDoc scoredMatch : scoredMatches) {
				matchIndex++;
				result[matchIndex] = 1.0;
				
				// Matches scoring below the rejection score are skipped and keep similarity 0.
				if (scoredMatch.score < classifierConfig.getRejectionScore())
					continue;
				
				int documentIndex = scoredMatch.doc;
				
				Document document = indexSearcher.doc(documentIndex);
				String text = document.get("instance_name");
				similarities[matchIndex] = similarity.score(text, sample);
				if(similarities[matchIndex] > maxSimilarity) {
					maxSimilarity = similarities[matchIndex];
				}
			}
			
			// When no similarity is positive, every entry stays at the neutral 1.0 set in the
			// loop.
			if(maxSimilarity == 0d) {
				return result;
			}
			
			// This rewrites every entry, so rejected matches drop from 1.0 to 0. For example,
			// similarities 0.8 and 0.4 become 1.0 and 0.5.
			for(int i = 0; i < similarities.length; i++) {
				double score = similarities[i]/maxSimilarity;
				result[i] = score;
			}
		}
		catch (Exception ignore) {
			logger.error("While calculating the weights based on similarity of matches to the original item", ignore);
		}
		
		return result;
	}
}
