/*
 * A Lucene analyzer that chains lower-case tokenizing, positional stop-word removal against
 * Lucene's English stop list, Porter stemming, and a SynonymFilter backed by a SynonymEngine. The
 * engine's file is loaded once in the constructor, and its terms are stemmed with the analyzer
 * passed in.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseTokenizer;
import org.apache.lucene.analysis.PorterStemFilter;
import org.apache.lucene.analysis.StopAnalyzer;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;

/**
 * Analyzer supporting synonyms.
 */
public class SynonymAnalyzer extends Analyzer{

	private SynonymEngine engine;
	
	public SynonymAnalyzer( String file, Analyzer analyzer){
		engine = new SynonymEngine( file, analyzer );
	}
	
	public TokenStream tokenStream(String fieldName, Reader reader) {
        // Stop words are matched against unstemmed lower-case tokens, and the SynonymFilter sees
        // only stemmed tokens, because each filter wraps the output of the one before it.
        TokenStream result = new SynonymFilter(
        		new PorterStemFilter(
        				new PositionalStopFilter(
        						new LowerCaseTokenizer(reader),
        						StopFilter.makeStopSet(StopAnalyzer.ENGLISH_STOP_WORDS))),engine );
        return result;
	}
}
