/*
 * Weights each search match by how strongly its concept is backed in a second, accumulated index.
 * The same query is run there, and a match takes the score of the first hit in that list whose
 * concept_id equals the match's own. Document numbers in scoredMatches are resolved through the
 * main index searcher, and those of the accumulated hits through the accumulated searcher. The
 * explanation field is refilled on each call with "concept;instance_name" for supported matches,
 * and the caller reads it after getWeights returns.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.boosting;

import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;

public class BoostingBasedOnIndexOfAccumulatedSamplesForCategories {
	private static final Logger logger = Logger.getLogger(BoostingBasedOnIndexOfAccumulatedSamplesForCategories.class);
	
	public String[] explanation; 

	/**
	 * Weight every match by the score of the best match of the same concept in the accumulated index;
	 * if no match is supported by the accumulated index, all weights are 1
	 */
	public double[] getWeights(double[] result, ScoreDoc[] scoredMatches, Query query, ClassifierConfiguration config, int NUMBER_OF_BEST_MATCHES) throws IOException, ParseException {
		IndexSearcher indexSearcher = config.getIndexSearcher();
		IndexSearcher accumulatedIndexSearcher = config.getAccumulatedIndexSearcher();
		// The caller's array is reused when it is long enough; otherwise a new one sized to the
		// matches is returned, so callers must use the return value.
		if(result == null || result.length < scoredMatches.length) {
			result = new double[scoredMatches.length];
		}
		this.explanation = new String[scoredMatches.length];
		// Zeroing first means that once any match is supported, unsupported matches keep weight 0
		// and cancel out in a product of weights.
		for(int i = 0; i < scoredMatches.length; i++) {
			result[i] = 0d;
		}
		int numberOfMatchesSupportedByAccumulatedIndex = 0;
		try {
			// Lucene returns hits in descending score order, so the break below picks the
			// highest-scoring hit of the concept.
			TopDocs topDocs = accumulatedIndexSearcher.search(query, null, NUMBER_OF_BEST_MATCHES);
			ScoreDoc[] accumulatedScoredMatches = topDocs.scoreDocs;
			
			for(int i = 0; i < scoredMatches.length; i++) {
				ScoreDoc scoreDoc = scoredMatches[i];
				int documentIndex = scoreDoc.doc;
				Document match = indexSearcher.doc(documentIndex);
				String concept = match.get("concept_id");
				
				// Get concept id of a supporting match
				for(ScoreDoc scoredAccumulatedSamplesPerCategory: accumulatedScoredMatches) {
					int accumulatedDocumentIndex = scoredAccumulatedSamplesPerCategory.doc;
					Document accumulatedSamplesPerCategory = accumulatedIndexSearcher.doc(accumulatedDocumentIndex);
					String supportingConcept = accumulatedSamplesPerCategory.get("concept_id");

					if(supportingConcept.equals(concept)) {
						result[i] = scoredAccumulatedSamplesPerCategory.score;
						this.explanation[i] = supportingConcept + ";" + accumulatedSamplesPerCategory.get("instance_name") ;
						numberOfMatchesSupportedByAccumulatedIndex++;
						break;
					}					
				}				
			}
		}
		catch(Exception ignore) {
			logger.error("While calculating the weights based on accumulated index", ignore);
		}
		finally {
			// Because this runs in finally, the all-1.0 fallback applies both when nothing matched
			// and when the search threw before any support was counted.
			if(numberOfMatchesSupportedByAccumulatedIndex == 0) {
				// Case when accumulated index is not available or there is no support
				for(int i = 0; i < scoredMatches.length; i++) {
					result[i] = 1.0;
				}				
			}
		}
		
		return result;
	}	
}
