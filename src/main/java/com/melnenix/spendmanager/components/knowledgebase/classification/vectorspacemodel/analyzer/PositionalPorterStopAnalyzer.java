/*
 * A Lucene analyzer that lower-cases text and splits it into letter runs, drops stop words through
 * PositionalStopFilter, and Porter-stems the remaining tokens. The stop-word set comes from a
 * classpath resource or an explicit list and is fixed at construction.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer;

import java.io.Reader;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseTokenizer;
import org.apache.lucene.analysis.PorterStemFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;

/**
 * An analyzer which supports re-mapping positions of tokens.
 */
public class PositionalPorterStopAnalyzer extends Analyzer{
	
	private Set stopWords;
	
	public PositionalPorterStopAnalyzer(String stopWordsResource){
		this( ConfigurationLoader.loadStopWords( stopWordsResource ));
	}
	
	public PositionalPorterStopAnalyzer( String[] stopList ){
		// The set is built once and shared by every token stream this analyzer creates.
		stopWords = StopFilter.makeStopSet( stopList );
	}

	public TokenStream tokenStream(String fieldName, Reader reader) {
		return new PorterStemFilter(  new PositionalStopFilter( new LowerCaseTokenizer(reader), stopWords ));
	}
}
