package com.melnenix.spendmanager.components.knowledgebase.spi.classification.domainsemantics;

import com.melnenix.kdd.analysis.projectionapi.DimensionEntry;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.ParseException;

/**
 * The interface is used for the transformation of the original document text to 
 * make it comparable with the data from the dictionary. This is the place
 * to do any domain specific text transformation like getting rid of any text fragments
 * not participating in the similarity between document and concept  such as 
 * punctuation, symbols, misspellings etc. or transform the text into lower/upper case, 
 * assemble collocations, extract nouns and verbs, separate compound words etc...
 */

public interface DomainSemantics {
    
    /**
     * Make the text uniform so it can be processed by analyzer
     * @param text - the text to be pre-processed
     * @return - uniform text
     */
    public String makeUniformForProcessing(String text);

    /**
     * Filter incoming text
     * @param text - the text to be filtered 
     * @return - filtered text
     */
    public String filterForIndexing(String text);    
    
    /**
     * Form string descriptor to be put into attributes describing 
     * equivalence classes. 
     * 
     * @param de - dimension entry to be describes
     * @param idx - index of the entry
     * @param penalty - the dissimilarity coefficient of the other entries
     * to be described
     * @return a descriptor to be put in the attribute describing the equivalence class
     *
     * @throws ParseException 
     * @throws IOException 
     */
    public String formEquivalenceDescriptor(DimensionEntry de, Integer idx, double penalty, boolean otherSimilar)
    throws ParseException, IOException;
    
    /**
     * Return terms describing the element.
     * @return - the terms in this element
     */
    public String [] getTerms ();

    /**
     * Validate the similarity between two concepts. 
     * @param first - the first dimension entry to compare
     * @param firstSize - the first size to compare
     * @param second - the second dimension entry to compare
     * @param secondSize - the second size to compare
     * @param simResult - the similarity result to be checked
     * @param senseResult - the sense cosine between the two concepts
     * @return True or False depending on validity determined by the local domain semantics
     */
    public boolean validateSimilarity (DimensionEntry first, Integer firstSize, DimensionEntry second, 
            Integer secondSize, double simResult, double senseResult);

    /**
     * Validate if alternative entry candidate is a valid one
     * 
     * @param maxPenalty - the maximum penalty found thus far
     * @param senseResult - the sense cosine of the current candidate being examined
     * @param nextTerms - the amount of terms found in the equivalence class 
     * @param minimumNumberOfConcepts - the predefined minimum amount of alternatives
     * in an equivalence class
     * @return true or false depending if the equivalence class has been formed fine
     */
    public boolean isEquivalenceClassFormed(double maxPenalty, double senseResult, 
            int nextTerms, int minimumNumberOfConcepts); 

    /**
     * @return analyzer that corresponds to this domain semantics
     */
    Analyzer getAnalyzer();
}
