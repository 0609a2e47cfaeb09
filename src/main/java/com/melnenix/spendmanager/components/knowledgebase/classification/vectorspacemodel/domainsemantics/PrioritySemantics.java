package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.domainsemantics;

import com.melnenix.kdd.analysis.projectionapi.DimensionEntry;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer.ConfigurationLoader;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer.PositionalPorterStopAnalyzer;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.domainsemantics.DomainSemantics;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.ParseException;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

/**
 * <p/>
 * Search semantics that reflect priority:
 * terms starting from the first priority indicator word
 * are treated with lower value than the terms before it.
 */
public class PrioritySemantics implements DomainSemantics {
    /**
     * Keys are matched against tokens from the standard analyzer, and only a non-null value counts
     * as an indicator.
     */
    private Map priorityIndicatorWords = ConfigurationLoader.
            loadLowerPriorityIndicatorWords("PriorityIndicatorWordsForCommodityKB.properties");
    private Analyzer luceneAnalyzer = null;
    private Analyzer priorityIndicatorAnalyzer = null;
    /**
     * Rebuilt on every formEquivalenceDescriptor call, so getTerms reflects only the most recent
     * name and the instance is not safe to share across threads.
     */
    ArrayList<String> termList = null;
    private static final int MAX_NUMBER_OF_MATCHES = 32;


    public PrioritySemantics() {
        // Query terms and normalized names both go through this analyzer, so indexed text and
        // query text are stemmed and stop-filtered the same way.
        luceneAnalyzer = new PositionalPorterStopAnalyzer("StopWordsForCommodityKB.properties");
        // An empty stop list keeps words like "for" as tokens, so they can still act as priority
        // indicators.
        priorityIndicatorAnalyzer = new StandardAnalyzer(new String[0]);
    }

    /**
     * This is used to convert the name into uniformed format to be indexed
     * @param name
     * @return
     */
    public String makeUniformForProcessing(String name) {
        // Null and empty input come back unchanged rather than as an empty string.
        if (name == null || name.length() < 1)
            return name;
        Reader nameReader = null;
        TokenStream luceneTokenizer = null;
        Token tokenData;
        StringBuffer normalizedNameBuffer = new StringBuffer();
        try {
            nameReader = new StringReader(name);
            luceneTokenizer = getAnalyzer().tokenStream("instance_name", nameReader);

            while ((tokenData = luceneTokenizer.next()) != null) {
                String token = tokenData.termText();
                normalizedNameBuffer.append(token);
                normalizedNameBuffer.append(' ');
            }
        } catch (Exception ex) {
            throw new RuntimeException("Cannot normalize name:" + name, ex);
        } finally {
            try {
                // If the analyzer call threw, the tokenizer is still null here; the resulting
                // exception is swallowed by the empty catch.
                luceneTokenizer.close();
            } catch (Exception ignore) {
            }
            try {
                nameReader.close();
            } catch (Exception ignore) {
            }
        }
        String normalizedName = normalizedNameBuffer.toString().trim();
        // If every token was filtered out, the raw name is returned so the caller never gets an
        // empty result from non-empty input.
        return normalizedName.length() > 0 ? normalizedName : name;
    }


    /**
     * This is used to convert the name into uniformed format to be indexed
     * @param name
     * @return
     */
    public String filterForIndexing(String name) {
        // nothing to do here
        return name;
    }

    /**
     * This will form the equivalence descriptor that specifies the similarity criteria.
     * From here on will start the vector space model framework
     * @param original
     *            Original object
     * @param parentIdOfOriginal
     *            Hierarchy id the result is restricted to, if not null
     * @param minScore
     *            Specifies the minimum required score for equivalence
     * @param isUsingFuzzyMatch
     *            Specifies if the fuzzy match will be
     * @return Descriptor for identifying similarity relation
     */
    public String formEquivalenceDescriptor(DimensionEntry original, Integer parentIdOfOriginal, double minScore, boolean isUsingFuzzyMatch) throws ParseException, IOException {
        if (original == null || original.getFilteredName() == null)
            return null;
        Reader nameReader = null;
        TokenStream luceneTokenizer = null;
        Token tokenData;
        StringBuffer standardPriorityTerms = new StringBuffer();
        StringBuffer lowerPriorityTerms = new StringBuffer();
        StringBuffer queryStr = new StringBuffer();
        try {
            // substitute periods and commas to semicolons
            String name = original.getFilteredName().replace('.', ';').replace(',', ';');
            nameReader = new StringReader(name);

            luceneTokenizer = getPriorityIndicatorAnalyzer().tokenStream("instance_name", nameReader);
            boolean isLowPriorityIndicatorFound = false;
            // Cleared before tokenizing so the terms collected by both weighted passes belong to
            // this name alone.
            termList = new ArrayList<String>();
            while ((tokenData = luceneTokenizer.next()) != null) {
                String token = tokenData.termText();

                //scan for beginning of priority - negative
                if (!isLowPriorityIndicatorFound &&
                        priorityIndicatorWords.get(token) != null)
                    isLowPriorityIndicatorFound = true;

                if (isLowPriorityIndicatorFound) {
                    // collect additional information into secondary query
                    lowerPriorityTerms.append(" ");
                    lowerPriorityTerms.append(token);
                } else {
                    standardPriorityTerms.append(" ");
                    standardPriorityTerms.append(token);
                }
            }

            String standardEquivalenceDescriptor =
                    formWeightedEquivalenceDescriptor(standardPriorityTerms.toString(), minScore, isUsingFuzzyMatch, false);

            String lowerPriorityEquivalenceDescriptor =
                    formWeightedEquivalenceDescriptor(lowerPriorityTerms.toString(), minScore, isUsingFuzzyMatch, true);

            // Null when neither part produced a usable term, which happens for a name made only of
            // short or stop words.
            if (standardEquivalenceDescriptor == null && lowerPriorityEquivalenceDescriptor == null)
                return null;

            // With only one part present, it is used alone and no OR is added.
            if ((standardEquivalenceDescriptor == null || lowerPriorityEquivalenceDescriptor == null))
                if (standardEquivalenceDescriptor == null)
                    queryStr.append(lowerPriorityEquivalenceDescriptor);
                else queryStr.append(standardEquivalenceDescriptor);

            if (standardEquivalenceDescriptor != null && lowerPriorityEquivalenceDescriptor != null) {
                queryStr.append(standardEquivalenceDescriptor).append(" OR ").append(lowerPriorityEquivalenceDescriptor);
            }
        } finally {
            try {
                luceneTokenizer.close();
            } catch (Exception ignore) {
            }
            try {
                nameReader.close();
            } catch (Exception ignore) {
            }
        }
        // The parentheses make the parent restriction apply to the whole OR expression, giving for
        // example "( a OR b^0.1 ) AND instance_pid:1".
        if (parentIdOfOriginal != null) {
            queryStr.insert(0, "( ");
            queryStr.append(" ) AND ").append("instance_pid:").append(parentIdOfOriginal);
        }
        return queryStr.toString();

    }

    /**
     * this will form weighted equivalence descriptor
     * @param pattern search pattern
     * @param minScore minimum search score
     * @param isUsingFuzzyMatch specifies if fuzzy match must be used
     * @param isLowPriority marks if priority is low and shall be aligned with boost
     * @return weighted equivalence descriptor
     */
    private String formWeightedEquivalenceDescriptor(String pattern, double minScore,boolean isUsingFuzzyMatch, boolean isLowPriority) throws IOException {
        if (pattern == null)
            return null;
        Reader nameReader = null;
        TokenStream luceneTokenizer = null;
        Token tokenData;
        StringBuffer queryStr = new StringBuffer();


        try {
            nameReader = new StringReader(pattern);
            // no io exceptions for IO operation against the String
            luceneTokenizer = getAnalyzer().tokenStream("instance_name", nameReader);
            boolean isTockenFirst = true;
            ArrayList<String> localEntries = new ArrayList<String>();
            while ((tokenData = luceneTokenizer.next()) != null) {
                String token = tokenData.termText();
                // Tokens shorter than the cut-off are dropped; with the default of 2, only
                // single-character tokens are removed.
                if (token == null || token.length() < getCutOffLength())
                    continue;

                // Every token that passes the length check is recorded, repeats included, even
                // though each repeat appears only once in the query.
                termList.add(token);

                //avoid terms repetition in the query
                boolean ct = localEntries.contains(token.toLowerCase());
                // Repeats are checked only within this pattern, so a word can still appear in both
                // the standard and the lower-priority parts.
                if (ct)
                    continue;
                localEntries.add(token.toLowerCase());

                if (!isTockenFirst) {
                    queryStr.append(" OR ");
                }
                queryStr.append(token);
                if (isUsingFuzzyMatch) {
                    // Gives the Lucene fuzzy syntax, for example "gas~0.7".
                    queryStr.append("~").append(minScore);
                }
                if (isTockenFirst)
                    isTockenFirst = false;
                if (isLowPriority)
                    //0.1 will be the boost if low priority
                    queryStr.append("^0.1");
            }
        } finally {
            try {
                luceneTokenizer.close();
            } catch (Exception ignore) {
            }
            try {
                nameReader.close();
            } catch (Exception ignore) {
            }
        }
        // Null tells the caller this part yielded no terms.
        if (queryStr.length() < 1)
            return null;
        return queryStr.toString();
    }

    /**
     * It may be a reasonable to define the length of terms taken into the account as tokens
     *
     * @return cut off length - a size that corresponds to the length of token at which it will be taken into the scoring formula
     */
    protected int getCutOffLength() {
        // Subclasses may override this; tokens shorter than the returned value never enter the
        // query or the term list.
        return 2;
    }

    /**
     * Different implementations may populate this list
     *
     * @return preprocessed term list, tokenized term list
     */
    public String[] getTerms() {
        // Null until formEquivalenceDescriptor has run at least once.
        return termList == null ? null : termList.toArray(new String[0]);
    }


    /**
     * Validates similarity based on minimum score, passed original and similar object,
     * and the actual score returned
     *
     * @param original             this is presumably tested object for which similarity was computed
     * @param parentIdOFOriginal   this is hierarchy id of the original candidate
     * @param similarEntry         this is object found being similar
     * @param parentIdOfSimilarObj this is hierarchy id of the similar object candidate
     * @param minimumScore         minimum score for accepting similarity
     * @param actualScore          actual score
     * @return flag if similarity was confirmed
     */
    public boolean validateSimilarity(DimensionEntry original, Integer parentIdOFOriginal, DimensionEntry similarEntry,
                                      Integer parentIdOfSimilarObj, double minimumScore, double actualScore) {
        boolean isSimilar = false;

        // Only the presence of both entries decides the result; the scores and parent ids are not
        // consulted.
        if(original == null || similarEntry == null)
            isSimilar = false;
        else isSimilar = true;

        return isSimilar;
    }

    /**
     * Checks if equivalence class is formed, such that further processing
     * is not necessary
     *
     * @param miminumScore              minimum score for accepting similarity
     * @param currentScoreOfBestMatches current score of best matches
     * @param currentNumberOfMatches    current number of matches
     * @param totalNumberOfMatches      total number of hits generated by search mechanism
     * @return if enough output has been already produced
     */
    public boolean isEquivalenceClassFormed(double miminumScore, double currentScoreOfBestMatches,
                                            int currentNumberOfMatches, int totalNumberOfMatches) {

        // Both conditions must hold: the best score has fallen below the minimum and more than 32
        // matches have been seen.
        return currentScoreOfBestMatches < miminumScore &&
                currentNumberOfMatches > MAX_NUMBER_OF_MATCHES;
    }







    public Analyzer getAnalyzer() {
        return luceneAnalyzer;
    }

    public Analyzer getPriorityIndicatorAnalyzer() {
        return priorityIndicatorAnalyzer;
    }

    /**
     * Prints the query built for a sample name with parent id 1, a score of 0.7 and fuzzy matching
     * turned on.
     */
    public static void main(String args[]) throws Exception {
        DomainSemantics semantics = new PrioritySemantics();

        DimensionEntry entry = new DimensionEntry();
        entry.setName("GAS, .., NITROGEN,FOR LQ240L,IND.,W/WHEEL BASE");
        entry.setFilteredName("GAS, .., NITROGEN,FOR LQ240L,IND.,W/WHEEL BASE");
        String query = semantics.formEquivalenceDescriptor(entry, 1, 0.7, true);
        System.out.println(query);

    }

}
