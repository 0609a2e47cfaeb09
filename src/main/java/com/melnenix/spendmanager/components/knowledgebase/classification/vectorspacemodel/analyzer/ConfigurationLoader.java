/*
 * Reads classpath resources that hold one word per line into word collections for text analysis:
 * stop words as an array, lower-priority indicator words as a map. Both methods trim each line,
 * skip blank lines, and log failures instead of throwing them.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.StopAnalyzer;

/**
 * Default configuration reader.
 */
public class ConfigurationLoader {
    
	private static final Logger logger = Logger.getLogger(ConfigurationLoader.class);
	
	public static String[] loadStopWords(String resourceName){
		InputStream  is   = null;
		LineNumberReader lnr = null;
		ArrayList  stopWords = new ArrayList();
		
		try {
			is = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);
			lnr = new LineNumberReader(new InputStreamReader(is));
			
			String line = null;
			
			while( (line=lnr.readLine())!= null ){
				line = line.trim();
				if( line.length() == 0 ) continue;
				stopWords.add(line);
			}
		} catch(Exception ignore){
			logger.error("Could not load stop words from the following configuration file:"+resourceName+". Useng the standard stop list for English",ignore);
		}
		
		// Falls back to Lucene's English stop words when nothing was collected, whether the
		// resource was missing, empty or failed before its first word. A read that fails part-way
		// keeps the words already read.
		return stopWords.size() < 1? StopAnalyzer.ENGLISH_STOP_WORDS : (String[]) stopWords.toArray(new String[stopWords.size()]);
	}

	public static Map loadLowerPriorityIndicatorWords(String resourceName){
		InputStream      is  = null;
		LineNumberReader lnr = null;
		HashMap          indicatorWords = new HashMap();
		
		try {
			is = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);
			lnr = new LineNumberReader(new InputStreamReader(is));
			
			String line = null;

			while(  (line=lnr.readLine() ) != null ){
				line = line.trim();
				if( line.length() == 0 ) continue;
				// Each word is its own key and value, so duplicate lines collapse into one entry.
				indicatorWords.put(line, line);
			}
		} catch( Exception ignore ){
			logger.error("Could not load lower priority indicator words from the following configuration file:"+resourceName+". Using an empty indicator list.",ignore);
			// Unlike the stop-word loader, a failure discards any entries read so far and returns
			// an empty map.
			indicatorWords = new HashMap();
		}
		return indicatorWords;
	}
}
