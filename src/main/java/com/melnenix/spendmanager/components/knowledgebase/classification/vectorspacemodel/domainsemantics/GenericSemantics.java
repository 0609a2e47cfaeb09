/*
 * Normalizes names and builds Lucene query strings that look up equivalent entries, using an
 * analyzer configured with a stop-word resource. formEquivalenceDescriptor drops short tokens and
 * ORs the distinct remaining ones. It can make each term fuzzy and restrict results to a parent
 * id. It stores the kept tokens in the terms field, which getTerms returns. Both text methods
 * reach the analyzer through getAnalyzer and the cut-off through getCutOffLength, so subclasses
 * change behavior by overriding those two methods.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.domainsemantics;

import com.melnenix.kdd.analysis.projectionapi.DimensionEntry;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer.PositionalPorterStopAnalyzer;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.domainsemantics.DomainSemantics;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.ParseException;

public class GenericSemantics implements DomainSemantics {

    /**
     * Built per instance from the named stop-word resource and returned by getAnalyzer unless a
     * subclass overrides it.
     */
    private Analyzer luceneAnalyzer = new PositionalPorterStopAnalyzer("StopWordsForCommodityKB.properties");

    /**
     * Tokens kept by the last formEquivalenceDescriptor call that built a query. It is null before
     * any call and left unchanged when a call returns null early, so getTerms then still reports
     * the previous entry's tokens.
     */
    private String[] terms;

    /**
     * Match-count limit that isEquivalenceClassFormed compares against.
     */
    private static final int MAX_NUMBER_OF_MATCHES = 32;

    /**
     * Returns the analyzer's tokens joined by single spaces and trimmed; null or empty input is
     * returned as is. If the analyzer yields no tokens, the original name comes back instead of an
     * empty string. Tokenizer errors are rethrown unchecked with the name attached.
     */
    public String makeUniformForProcessing(final String name) {
        if (name == null || (name.length() < 1)) {
            return name;
        }
        Reader nameReader = null;
        TokenStream luceneTokenizer = null;

        StringBuffer normalizedNameBuffer = new StringBuffer();

        try {
            nameReader = new StringReader(name);
            luceneTokenizer = getAnalyzer().tokenStream("instance_name", nameReader);
            Token tokenData;

            while ((tokenData = luceneTokenizer.next()) != null) {
                String token = tokenData.termText();
                // read the token
                normalizedNameBuffer.append(token);
                normalizedNameBuffer.append(' ');
            }
        } catch (Exception ex) {
            throw new RuntimeException("Cannot normalize name:" + name, ex);

        } finally {
            // Close failures are swallowed so they never replace the result or the exception
            // already in flight.
            try {
                luceneTokenizer.close();
            } catch (Exception ignore) {
            }

            try {
                nameReader.close();
            } catch (Exception ignore) {
            }
        }

        String normalizedName = normalizedNameBuffer.toString().trim();
        return normalizedName.length() > 0 ? normalizedName : name;
    }

    public String filterForIndexing(final String value) {
        return value;
    }

    /**
     * Returns null for a missing entry or name, or when no token survives filtering. There is no
     * catch, so tokenizer errors propagate to the caller.
     */
    @Override
    public String formEquivalenceDescriptor(final DimensionEntry entry,
                                            final Integer parentId,
                                            final double minScore,
                                            boolean isUsingFuzzyMatch) throws ParseException, IOException {

        if (entry == null || entry.getFilteredName() == null) {
            return null;
        }

        Reader nameReader = null;
        TokenStream luceneTokenizer = null;

        StringBuffer queryStr = new StringBuffer();
        ArrayList<String> termList = new ArrayList<String>();

        try {
            // Dots and commas are turned into semicolons before tokenizing, so the analyzer sees
            // one separator for all three.
            nameReader =
                new StringReader(entry.getFilteredName().replace('.',
                                                                 ';').replace(',',
                                                                              ';'));
            luceneTokenizer = getAnalyzer().tokenStream("instance_name", nameReader);
            boolean isTockenFirst = true;
            Token tokenData;

            ArrayList<String> localEntries = new ArrayList<String>();

            while ((tokenData = luceneTokenizer.next()) != null) {
                String token = tokenData.termText();

                if (token == null) { // omit empty tokens
                    continue;
                }
                // With the cut-off of 3 here, one- and two-character tokens are dropped; the
                // length check applies to the analyzer's output, not the raw word.
                if (token.length() < getCutOffLength()) { // omit tokens shorter than the cut-off length
                    continue;
                }

                // termList keeps every surviving token, including repeats. The query below gets
                // each token only once, with repeats detected case-insensitively and the first
                // spelling kept.
                termList.add(token);

                boolean ct = localEntries.contains(token.toLowerCase());
                if (ct) {
                    continue;
                }

                localEntries.add(token.toLowerCase());

                if (!isTockenFirst) {
                    queryStr.append(" OR ");
                }
                // read the token
                queryStr.append(token);

                // in case of fuzzy match
                if (isUsingFuzzyMatch) {
                    // Fuzzy mode adds "~minScore" to each term: tokens steel, pipe, steel with
                    // minScore 0.7 give "steel~0.7 OR pipe~0.7".
                    queryStr.append("~");
                    queryStr.append(minScore);
                }

                if (isTockenFirst) {
                    isTockenFirst = false;
                }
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

        if (queryStr.length() < 1) {
            return null;
        }

        // With parentId 5 the query becomes "( steel~0.7 OR pipe~0.7 ) AND instance_pid:5", so
        // only entries under that parent match.
        if (parentId != null) {
            queryStr.insert(0, "( ");
            queryStr.append(" ) AND ");
            queryStr.append("instance_pid");
            queryStr.append(':');
            queryStr.append(parentId);
        }

        terms = termList.toArray(new String[0]);

        return queryStr.toString();
    }

    /**
     * Minimum token length kept by formEquivalenceDescriptor; subclasses override it.
     */
    protected int getCutOffLength() {
        return 3;
    }

    @Override
    public String[] getTerms() {
        return terms;
    }

    /**
     * Only checks that both entries are present; ids and scores do not affect the answer.
     */
    public boolean validateSimilarity(final DimensionEntry original,
                                      final Integer parentIdOfOriginal,
                                      final DimensionEntry similarEntry,
                                      final Integer parentIdOfSimilarEntry,
                                      final double minScore,
                                      final double score) {
        if (original == null || similarEntry == null) {
            return false;
        }

        return true;
    }

    public boolean isEquivalenceClassFormed(final double minScore,
                                            final double currentScoreOfClass,
                                            final int currentNumberOfMatches,
                                            final int totalNumberOfMatches) {
        // True only when the class score is below minScore and more than 32 matches were seen.
        // Score 0.4 with minScore 0.5 gives true at 33 matches and false at 32.
        return (currentScoreOfClass < minScore) && (currentNumberOfMatches > MAX_NUMBER_OF_MATCHES);
    }

    @Override
    public Analyzer getAnalyzer() {
        return luceneAnalyzer;
    }

    /**
     * @param args arguments for main method
     */
    public static void main(String[] args) {
        Reader nameReader = null;
        TokenStream luceneTokenizer = null;

        StringBuffer queryStr = new StringBuffer();
        boolean isUsingFuzzyMatch = false;

        try {
            nameReader =
                new StringReader("GAS, .., NITROGEN,LQ240L,IND.,W/WHEEL BASE".replace('.',
                                                                                      ';').replace(',',
                                                                                                   ';'));
            luceneTokenizer =
                new PositionalPorterStopAnalyzer((String)null).tokenStream("instance_name", nameReader);
            boolean isTockenFirst = true;
            Token tokenData;

            while ((tokenData = luceneTokenizer.next()) != null) {
                String token = tokenData.termText();

                if (!isTockenFirst) {
                    queryStr.append(" OR ");
                }
                // read the token
                queryStr.append(token);

                // in case of fuzzy match
                if (isUsingFuzzyMatch) {
                    queryStr.append("~");
                    queryStr.append(0.5);
                }

                if (isTockenFirst) {
                    isTockenFirst = false;
                    // The boost follows the first token and any fuzzy suffix: tokens a then b give
                    // "a^10 OR b".
                    queryStr.append("^10");
                }
            }

        } catch (Exception ignore) {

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
        System.out.println(queryStr.toString());
    }

}
