/*
 * Weights each Lucene match by how many of the document's stemmed terms appear in the lexicon
 * nouns and qualifiers registered for that match's concept. Both counts start at 1 and are
 * multiplied, so a match with no lexicon hits keeps the neutral weight 1 and hits in both lists
 * compound.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.boosting;

import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer.Stemmer;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;

public class LexiconBasedBoosting {

    private static final Logger logger = Logger.getLogger(LexiconBasedBoosting.class);

    public String[] weights;

    /**
     * Calculates weights for a classification results set based on how many terms within the document match
     * nouns and qualifiers within the lexicon.
     *
     * @param result result array
     * @param scoredMatches list of the scored matches
     * @param terms list of tokens comprising the document to classify
     * @param config the classifier configuration
     * @return array of weights corresponding to result array
     */
    public double[] getWeights(double[] result,
                               ScoreDoc[] scoredMatches,
                               String[] terms,
                               ClassifierConfiguration config) {
        // Reuses the caller's array when it is long enough; slots past scoredMatches.length are
        // left as they were.
        if (result == null || result.length < scoredMatches.length) {
            result = new double[scoredMatches.length];
        }

        double[] nounScore = new double[scoredMatches.length];
        double[] qualifierScore = new double[scoredMatches.length];

        String allTerms = "";
        for (String term : terms) {
            allTerms = allTerms.concat(term);
            allTerms = allTerms + " ";
        }

        // Starting both counts at 1 keeps the product from being zero when one list has no hits.
        for (int i = 0; i < scoredMatches.length; i++) {
            result[i] = 1;
            nounScore[i] = 1;
            qualifierScore[i] = 1;
        }

        // Stemming runs outside the try, so a failure here reaches the caller instead of being
        // logged. The stemmed terms are not deduplicated, so a repeated term scores once per
        // occurrence.
        terms = Stemmer.applyStemmer(allTerms, config.getDomainSematics().getAnalyzer());

        try {
            IndexSearcher indexSearcher = config.getIndexSearcher();
            for (int i = 0; i < scoredMatches.length; i++) {
                ScoreDoc scoreDoc = scoredMatches[i];
                int documentIndex = scoreDoc.doc;
                Document document = indexSearcher.doc(documentIndex);
                String concept = document.get("concept_id");
                Collection<String> lexiconNouns = config.getLexiconNounsByConcept().get(concept);
                Collection<String> lexiconQualifiers = config.getLexiconQualifiersByConcept().get(concept);

                // A concept with no lexicon entry is treated as having an empty list, so it scores
                // no hits.
                if (lexiconNouns == null) {
                    lexiconNouns = new ArrayList<String>();
                }
                if (lexiconQualifiers == null) {
                    lexiconQualifiers = new ArrayList<String>();
                }

                for (String term : terms) {
                    if (lexiconNouns.contains(term)) {
                        nounScore[i] += 1;
                    }
                    if (lexiconQualifiers.contains(term)) {
                        qualifierScore[i] += 1;
                    }
                }
            }

            for (int i = 0; i < scoredMatches.length; i++) {
                // Two noun hits and one qualifier hit give (1 + 2) * (1 + 1) = 6; no hits give 1 *
                // 1 = 1.
                result[i] = nounScore[i] * qualifierScore[i];
            }
        } catch (Exception ignore) {
            // Errors are logged, not rethrown; if the failure came before this loop, every weight
            // is still the initial 1.
            logger.error("While calculating the weights based on lexicon", ignore);
        }

        return result;
    }

}
