/*
 * Normalizes names and builds OR query strings from their tokens with one default Lucene
 * StandardAnalyzer, shared by all instances through a static field. makeUniformForProcessing
 * returns a name as space-joined tokens. formEquivalenceDescriptor turns a name into a query that
 * can be fuzzy and limited to a parent id. Unlike GenericSemantics it keeps every token regardless
 * of length or repetition, records no terms, and always answers null from getTerms.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.domainsemantics;

import com.melnenix.kdd.analysis.projectionapi.DimensionEntry;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.domainsemantics.DomainSemantics;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.ParseException;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

public class GenericSemanticsForGermanLanguage implements DomainSemantics {

    /**
     * Static, so every instance and the static main share this one analyzer. The methods here use
     * it directly rather than through getAnalyzer.
     */
    private static Analyzer luceneAnalyzer = new StandardAnalyzer();


    private static final int MAX_NUMBER_OF_MATCHES = 32;

    /**
     * Joins the analyzer's tokens with single spaces and trims; null or empty input comes back
     * unchanged. Input that yields no tokens returns the original name rather than "". Tokenizer
     * failures are rethrown as a RuntimeException carrying the name.
     */
    @SuppressWarnings("deprecation")
    public String makeUniformForProcessing(final String name) {
        if (name == null || (name.length() < 1)) {
            return name;
        }
        Reader nameReader = null;
        TokenStream luceneTokenizer = null;

        StringBuffer normalizedNameBuffer = new StringBuffer();

        try {
            nameReader = new StringReader(name);
            luceneTokenizer = luceneAnalyzer.tokenStream("instance_name", nameReader);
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
            // Close failures are ignored so they cannot replace the result or the exception being
            // thrown.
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
     * Always null, since this class keeps no term list; callers must handle null.
     */
    @Override
    public String[] getTerms() {
        return null;
    }

    /**
     * Returns null for a missing entry or filtered name, or when the analyzer produces no tokens;
     * tokenizer errors propagate to the caller.
     */
    @Override
    @SuppressWarnings("deprecation")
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

        try {
            // Dots and commas become semicolons before tokenizing, as in GenericSemantics.
            nameReader =
                new StringReader(entry.getFilteredName().replace('.',
                                                                 ';').replace(',',
                                                                              ';'));
            luceneTokenizer = luceneAnalyzer.tokenStream("instance_name", nameReader);
            boolean isTockenFirst = true;
            Token tokenData;

            // Every token is appended, so repeats appear twice: tokens gas, gas give "gas OR gas",
            // or "gas~0.5 OR gas~0.5" with fuzzy matching and minScore 0.5.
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

        // A parentId of 7 wraps the terms: "( gas OR pipe ) AND instance_pid:7".
        if (parentId != null) {
            queryStr.insert(0, "( ");
            queryStr.append(" ) AND ");
            queryStr.append("instance_pid");
            queryStr.append(':');
            queryStr.append(parentId);
        }
        return queryStr.toString();
    }

    /**
     * Returns false only when either entry is null; ids and scores play no part.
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
        // Both conditions must hold, a class score under minScore and more than 32 matches, so 32
        // matches never yield true whatever the score.
        return (currentScoreOfClass < minScore) &&
            (currentNumberOfMatches > MAX_NUMBER_OF_MATCHES);
    }

    @Override
    public Analyzer getAnalyzer() {
        return luceneAnalyzer;
    }

    /**
     * @param args arguments for main method
     */
    @SuppressWarnings("deprecation")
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
                    luceneAnalyzer.tokenStream("instance_name", nameReader);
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
