/*
 * Reweights the candidate matches of a Lucene search by comparing the stemmed terms of the
 * document being classified with per-category term statistics, but only when the top two Lucene
 * scores are close. getWeights returns neutral weights of 1 when the best score leads clearly.
 * Otherwise it stems and deduplicates the terms and sums each term's conditional score over the
 * matched categories. It then log-scales those sums and splits each category's terms into strong
 * "noun" hits and weaker "qualifier" hits. The public explanation field is rebuilt on each call
 * and holds a per-match trace of that split for the most recent call.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.boosting;

import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer.Stemmer;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.statistics.GenericStatisticalModel;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.statistics.StatisticalModel;

import java.util.ArrayList;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;

public class LatentSemanticsBoosting {

    private static final Logger logger = Logger.getLogger(LatentSemanticsBoosting.class);

    /**
     * One entry per scored match, filled by the last getWeights call: ";n:term:value" for strong
     * hits, ";d:term:value" for weaker ones, then ";tn:" and ";td:" totals. Entries stay null if
     * the method returns early on a clear score gap, and are "" for matches whose concept has no
     * statistics.
     */
    public String[] explanation;

    /**
     * Gets the weights for a results set by checking latent semantics of the document against latent semantics of the 
     * relevant categories.
     * 
     * @param result result array
     * @param scoredMatches list of the scored matches
     * @param documentTerms list of all unique tokens comprising document
     * @param config the classifier configuration
     * @return array of weights corresponding to results set array
     */
    public double[] getWeights(double[] result,
                               ScoreDoc[] scoredMatches,
                               String[] documentTerms,
                               ClassifierConfiguration config) {
        // A caller's array is reused when it is long enough, so slots past scoredMatches.length
        // keep their old values; scoredMatches and documentTerms must be non-null.
        if (result == null || result.length < scoredMatches.length) {
            result = new double[scoredMatches.length];
        }

        double[] nounScore = new double[scoredMatches.length];
        double[] qualifierScore = new double[scoredMatches.length];

        explanation = new String[scoredMatches.length];

        // Joins the raw terms, each followed by a space, so the stemmer can re-tokenize them as
        // one text.
        String allTerms = "";
        for (String term : documentTerms) {
            allTerms = allTerms.concat(term);
            allTerms = allTerms + " ";
        }


        // Neutral weights of 1 are what every early exit returns.
        for (int i = 0; i < scoredMatches.length; i++) {
            result[i] = 1;
        }

        double maxLuceneScore = 0;
        double nextMaxLuceneScore = 0;
        int maxScoreMatchIndex = 0;
        double maxScore = 0;

        // The strict comparison keeps the first index of the highest score. The next loop excludes
        // only that index, so a tie for first gives a second score equal to the first and a gap of
        // 0.
        for (int i = 0; i < scoredMatches.length; i++) {
            if (scoredMatches[i].score > maxLuceneScore) {
                maxLuceneScore = scoredMatches[i].score;
                maxScoreMatchIndex = i;
            }
        }

        for (int i = 0; i < scoredMatches.length; i++) {
            if (i != maxScoreMatchIndex && scoredMatches[i].score > nextMaxLuceneScore) {
                nextMaxLuceneScore = scoredMatches[i].score;
            }
        }

        // Relative lead of the best match: scores 10 and 7 give 0.3, above 0.2, so the method
        // returns all 1s; scores 10 and 9 give 0.1 and reweighting goes on. If every score is 0
        // the division yields NaN, the comparison is false and the method carries on.
        double gap = (maxLuceneScore - nextMaxLuceneScore) / maxLuceneScore;

        if (gap > 0.2) {
            return result;
        }

        // Stems the joined text with the domain's analyzer. The loop below drops repeats while
        // keeping first-seen order, so termCounts has one slot per distinct stem.
        documentTerms = Stemmer.applyStemmer(allTerms, config.getDomainSematics().getAnalyzer());

        ArrayList<String> termSet = new ArrayList<String>();

        for (String term : documentTerms) {
            if (!termSet.contains(term)) {
                termSet.add(term);
            }
        }

        documentTerms = termSet.toArray(new String[0]);

        double[] termCounts = new double[documentTerms.length];

        try {
            IndexSearcher indexSearcher = config.getIndexSearcher();
            // Sums, over every match, the term's conditional score in that match's category,
            // counting a category only when the term's frequency there exceeds 1. A concept
            // appearing in several matches is added once per match. A statistical model that is
            // not a GenericStatisticalModel throws here and ends in the catch.
            for (ScoreDoc scoredMatch : scoredMatches) {
                int documentIndex = scoredMatch.doc;
                Document document = indexSearcher.doc(documentIndex);
                String concept = document.get("concept_id");
                StatisticalModel.Category categoryStatistics =
                    ((GenericStatisticalModel)config.getStatisticalModel()).categories.get(concept);

                if (categoryStatistics != null) {
                    StatisticalModel.Distribution termStatistics = categoryStatistics.termFrequencies;
                    StatisticalModel.Distribution termScores = categoryStatistics.termsConditionalDistribution;

                    for (int i = 0; i < documentTerms.length; i++) {
                        String term = documentTerms[i];
                        Double termCount = termStatistics.get(term);
                        double count = termCount == null ? 0 : termCount;
                        Double weightedTermCount = termScores.get(term);
                        double score = weightedTermCount == null ? 0 : weightedTermCount;
                        if (count > 1) {
                            termCounts[i] += score;
                        }
                    }
                }
            }

            double maxCount = 0;

            // Log-scales each sum as log(x + 1), so a zero sum stays 0, and records the largest
            // value for the threshold below.
            for (int i = 0; i < documentTerms.length; i++) {
                termCounts[i] = Math.log(termCounts[i] + 1);
                if (maxCount < termCounts[i]) {
                    maxCount = termCounts[i];
                }
            }

            for (int i = 0; i < scoredMatches.length; i++) {
                explanation[i] = "";
                int documentIndex = scoredMatches[i].doc;
                Document document = indexSearcher.doc(documentIndex);

                String concept = document.get("concept_id");

                StatisticalModel.Category categoryStatistics =
                    ((GenericStatisticalModel)config.getStatisticalModel()).categories.get(concept);

                if (categoryStatistics != null) {
                    StatisticalModel.Distribution termStatistics = categoryStatistics.termFrequencies;
                    StatisticalModel.Distribution termScores = categoryStatistics.termsConditionalDistribution;

                    Set<String> termValues = termScores.keySet();
                    for (int j = 0; j < documentTerms.length; j++) {
                        String term = documentTerms[j];

                        Double termFrequencyInCategory = termStatistics.get(term);
                        double count = termFrequencyInCategory == null ? 0 : termFrequencyInCategory;

                        if (termValues.contains(term) && count > 1) {
                            // A term counts as a noun when its scaled sum reaches 70% of the
                            // maximum. With maxCount 2.0 the cut is 1.4, so 1.5 is a noun and 0.9
                            // a qualifier; values under 0.0001 are skipped.
                            if (termCounts[j] >= maxCount * 0.7) {
                                nounScore[i] += 1;
                                explanation[i] += (";n:" + term + ":" + termCounts[j]);
                            } else {
                                if (termCounts[j] >= 0.0001) {
                                    qualifierScore[i] += 1;
                                    explanation[i] += (";d:" + term + ":" + termCounts[j]);
                                }
                            }
                        }
                    }
                    explanation[i] += (";tn:" + nounScore[i] + ";td:" + qualifierScore[i]);
                }
            }

            for (int i = 0; i < scoredMatches.length; i++) {
                // Qualifiers weigh double: 1 noun and 2 qualifiers give 1 + 2*2 = 5.
                result[i] = nounScore[i] + 2 * qualifierScore[i];
                if (result[i] > maxScore) {
                    maxScore = result[i];
                }
            }

        } catch (Exception ignore) {
            // Any failure, such as an IO error from the searcher, is logged and not rethrown; the
            // finally block then decides the outcome.
            logger.error("While calculating the weights based on latent semantics", ignore);
        } finally {
            // maxScore stays 0 when a failure stopped the pass before the weighting loop, or when
            // no match earned any hit. All weights are then set to 1, so an all-zero result is
            // never returned.
            if (maxScore == 0) {
                for (int i = 0; i < scoredMatches.length; i++) {
                    result[i] = 1;
                }
            }
        }

        return result;
    }

}
