/*
 * Reads knowledge-base examples one row at a time, stems each instance name, and tallies per
 * concept how many instances it has and how many distinct stemmed terms they use.
 * collectStatsByConcept drives the work: it fills the three per-concept maps, then collectCounts
 * and count derive min, max, median and mean into the shared fields. printOverallResults then
 * reports those figures on the console, and outputUnderrepresentedConcepts writes concepts below
 * the configured thresholds to the result file through the shared out stream.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.utils.kbanalyzer;

import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer.PositionalPorterStopAnalyzer;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer.Stemmer;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;

/**
 *
 * Collects statistics about the available knowledge base instances by concept
 *
 * Allows to identify concepts without sufficient examples in the knowledge base database
 */
public class DBStatsCollector {
    private HashMap<Integer, Integer> instanceCountByConcept = new HashMap<Integer, Integer>(); //concept id to number of instances
    private HashMap<Integer, Integer> wordCountByConcept = new HashMap<Integer, Integer>(); //concept id to number of terms in instances

    /**
     * Stores a copy of each concept's raw, unstemmed instance names in the order they were read.
     */
    private HashMap<Integer, ArrayList<String>> instancesByConcept = new HashMap<Integer, ArrayList<String>>(); //concept id and list of all instances

    //collects general counts in the knowledge base
    int minEntCount = 0, maxEntCount = 0, medEntCount = 0;
    double meanEntCount = 0;
    /**
     * Word statistics use the number of distinct terms per concept, not the total number of
     * tokens; all eight values stay zero until count has run.
     */
    int minWordCount = 0, maxWordCount = 0, medWordCount = 0;
    double meanWordCount = 0;

    /**
     * Opened and closed inside collectStatsByConcept; outputUnderrepresentedConcepts writes to it
     * and relies on that call having opened it.
     */
    PrintStream out; //output stream for writing results
    int entCountThreshold;
    int wordCountThreshold;


    /**
     * Analyze data
     *
     * @param examples
     */
    public void collectStatsByConcept(Example examples, DBAnalyzerConfiguration config){
        // The examples must arrive grouped by concept_id: a concept's totals are closed out only
        // when the id changes, so a concept whose rows appear in two separate runs ends up with
        // the later run's counts.
        try {
            String currentConcept = "";
            int entryCount = 0;
            Set<String> words = new HashSet<String>();
            ArrayList<String> allEntries = new ArrayList<String>();

            // Creates or truncates the result file; its first line is the CSV header for the
            // underrepresented rows written at the end.
            out = new PrintStream(config.getStatResultFileName());

            out.println("concept,# entries or words, entries(e)/words(w)");
            entCountThreshold = config.getEntryCountTarget();
            wordCountThreshold = config.getWordCountTarget();

            Analyzer analyzer = new PositionalPorterStopAnalyzer("StopWordsForCommodityKB.properties");
            
            while(examples.next()){
                String line = examples.getAttribute("instance_name");
                String[] resWords = Stemmer.applyStemmer(line, analyzer);

                //get the concept name
                String entConcept = examples.getAttribute("concept_id");

                // An empty currentConcept means nothing has been read yet; the first row only
                // adopts its concept and falls through to the counting below.
                if(currentConcept.length() == 0) //first entry
                    currentConcept = entConcept;
                else if(!currentConcept.equals(entConcept)) { //found new concept
                    //close out the counts of the old concept
                    int wordCount = words.size();
                    // Concept ids are parsed as integers here; a non-numeric id throws
                    // NumberFormatException, which ends the whole run in the catch below.
                    wordCountByConcept.put(new Integer(currentConcept), wordCount);
                    instanceCountByConcept.put(new Integer(currentConcept), entryCount);
                    instancesByConcept.put(new Integer(currentConcept), new ArrayList<String>(allEntries));

                    //reset the variables for the new concept
                    words = new HashSet<String>();
                    allEntries = new ArrayList<String>();

                    currentConcept = entConcept;
                    entryCount =0;
                }

                // Runs for every row, including the one that opened a new concept, so that row
                // counts toward the new concept.
                entryCount++;//increment the entry count
                allEntries.add(line);
                
                for(String term : resWords){//for each word in the stemmed instance
                    // Only terms of two or more characters count, and they go lowercased into a
                    // set, so the terms 'bolt', 'Bolt' and 'a' give a word count of 1.
                    if(term.length() >= 2){
                        term = term.toLowerCase();
                        words.add(term);
                    }
                }
            }

            //write out the last words
            int wordCount = words.size();
            // The loop closes a concept only when the id changes, so the last concept is stored
            // here; with no rows at all currentConcept is still empty, and the parse throws into
            // the catch.
            wordCountByConcept.put(new Integer(currentConcept), wordCount);
            instanceCountByConcept.put(new Integer(currentConcept), entryCount);
            instancesByConcept.put(new Integer(currentConcept), new ArrayList<String>(allEntries));

            // Order matters: the statistics must be computed before printOverallResults reads
            // them, and out must still be open for outputUnderrepresentedConcepts.
            collectCounts();
            printOverallResults();
            outputUnderrepresentedConcepts();
            out.close();
        }
        catch(Exception e){
           // Any failure is only printed; the caller gets no signal, and the maps keep whatever
           // was stored before the failure.
           e.printStackTrace();
        }
    }


    /**
     * Calculate outstanding statistics about overall frequencies
     */
    private void collectCounts(){
        Collection<Integer> instCount = instanceCountByConcept.values();
        ArrayList<Integer> iCounts = new ArrayList<Integer>();
        iCounts.addAll(instCount);
        // The values are copied into an array so they can be sorted; count relies on ascending
        // order for min, max and median.
        Integer[] iCountsA = iCounts.toArray(new Integer[0]);
        Arrays.sort(iCountsA);

        Collection<Integer> termCount = wordCountByConcept.values();
        ArrayList<Integer> tCounts = new ArrayList<Integer>();
        tCounts.addAll(termCount);
        Integer[] tCountsA = tCounts.toArray(new Integer[0]);
        Arrays.sort(tCountsA);

        count(tCountsA, false);
        count(iCountsA, true);
    }


    /**
     * Computes min, max, median and mean of the sorted counts
     *
     * @param counts
     * @param entry
     */
    private void count(Integer[] counts, boolean entry){
        // Expects a non-empty sorted array; min and max are its two ends. The median is the
        // element at length/2, so for an even count it is the upper middle value: [1,3,5,9] gives
        // 5, while the mean is 18/4 = 4.5.
        int min = counts[0];
        int max = counts[counts.length-1];
        int med = counts[counts.length/2];

        double sum = 0;
        for(Integer count : counts){
            sum += count.intValue();
        }
        double mean = sum / counts.length;

        if(entry){
            minEntCount = min;
            maxEntCount = max;
            medEntCount = med;
            meanEntCount = mean;

        }else {
            minWordCount = min;
            maxWordCount = max;
            medWordCount = med;
            meanWordCount = mean;
        }

    }

    /**
     * Identify possibly underrepresented concepts
     */
    private void outputUnderrepresentedConcepts(){
        int countE = 0;
        int countW = 0;
        for( Map.Entry<Integer, Integer> e : instanceCountByConcept.entrySet()){
            // A concept is listed only when its count is strictly below the threshold: with a
            // target of 5, a concept with 4 instances is written as 'id,4,e' and one with 5 is
            // not. A concept can appear twice, once for each criterion.
            if(e.getValue().intValue() < entCountThreshold){
                out.println(e.getKey() + "," + e.getValue() + "," + "e");
                countE++;
            }
        }

        for( Map.Entry<Integer, Integer> e : wordCountByConcept.entrySet()){
            if(e.getValue().intValue() < wordCountThreshold){
                out.println(e.getKey() + "," + e.getValue() + "," + "w");
                countW++;
            }
        }

        // The summary counts go to the console, not to the result file.
        System.out.println(" Entry count threshold " + entCountThreshold);
        System.out.println(" Word count threshold " + wordCountThreshold);
        System.out.println(" Number of concepts underrepresented by entry count " + countE);
        System.out.println(" Number of concepts underrepresented by word count " + countW);


    }


    /**
     * Print out outstanding and overall statistics over concept representation
     */
    private void printOverallResults(){
        System.out.println(" Entry count, min, max, median, mean: " + minEntCount + " " + maxEntCount + " " + medEntCount + " " + meanEntCount);
        System.out.println(" Word count, min, max, median, mean: " + minWordCount + " " + maxWordCount + " " + medWordCount + " " + meanWordCount);
        System.out.println(" Total covered concepts " + instanceCountByConcept.size());
    }


    /**
     * Both getters return the live maps rather than copies; the maps are empty until
     * collectStatsByConcept has run.
     */
    public HashMap<Integer, Integer> getInstanceCountByConcept() {
        return instanceCountByConcept;
    }

    public HashMap<Integer, ArrayList<String>> getInstancesByConcept() {
        return instancesByConcept;
    }



    public static void main(String[] parameters) {

    }
}
