/*
 * Drops records that repeat the last kept record and writes the kept lines to the input path with
 * "_1" appended, then prints how many were dropped. A record counts as a repeat when its trimmed
 * name field matches case-insensitively and its concept field is numerically equal. Only
 * neighbours are compared, so repeats separated by other records stay.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.utils;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintStream;

import org.apache.log4j.Logger;

/**
  * Toolkit to cleanup the training sets from the classifier benchmark
 */

public class SetCleanUp {

    private static final Logger logger = Logger.getLogger(SetCleanUp.class);

    public void cleanUp(String file){
        try{
            PrintStream out = null;
            out = new PrintStream(file + "_1");
            LineNumberReader lnr = new LineNumberReader(new FileReader(file));
            String line;
            String currentConcept = "";
            String currentName = "";
            int dupCount = 0;
            while((line = lnr.readLine()) != null){
                if (line.length() == 0) continue;
                // The pattern splits on each "@@". Lines need at least three fields, and a shorter
                // or non-numeric line throws into the catch below, which ends the whole pass.
                String[] res = line.split("@{2}+");
                if (currentConcept.length() == 0){
                    currentConcept = res[2];
                    currentName = res[1];
                } else {
                    // Comparing the concepts as Double makes "5" and "5.0" equal.
                    if (currentName.trim().equalsIgnoreCase(res[1].trim()) && (new Double(currentConcept)).equals(new Double(res[2]))){
                        dupCount++;
                    } else {
                        out.println(line);
                        currentConcept = res[2];
                        currentName = res[1];
                    }
                }
            }

            System.out.println(" dup count " + dupCount);
            out.flush();
            out.close();
        }catch (Exception ignore){
           logger.error("While cleaning data set got an exception", ignore);
        }
    }

    /**
     * Temporary method for development purposes. TODO Remove.
     * @param parameters application parameters
     */
    public static void main(String[] parameters){
        SetCleanUp db = new SetCleanUp();
        db.cleanUp("F:\\Research Projects\\SDM\\Data\\TempResults\\kb_air_product.dat");
    }
}
