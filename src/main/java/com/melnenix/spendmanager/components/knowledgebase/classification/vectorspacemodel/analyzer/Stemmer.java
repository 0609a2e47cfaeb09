/*
 * Runs text through a given Lucene analyzer and returns the token texts in stream order, so what
 * is removed or stemmed depends entirely on that analyzer. A read error is logged, and the tokens
 * collected up to that point are still returned.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

/**
 * Stemmer for text analysis.
 */
public class Stemmer {

	private static final Logger logger = Logger.getLogger( Stemmer.class );
	
	public static String[] applyStemmer(String text, Analyzer analyzer ){
		Token[] tokens = tokensFromAnalysis( analyzer, text );
		String[] result = new String[tokens.length];
		for( int i = 0; i < tokens.length; i++){
			Token token = tokens[i];	result[i] = token.termText();
		}
		return result;
	}
	
	private static Token[] tokensFromAnalysis(Analyzer analyzer, String text) {
        
		TokenStream stream =
          analyzer.tokenStream("contents", new StringReader(text));
        ArrayList tokenList = new ArrayList();
    
        try {
          // next() returns null at the end of the stream, which is the only normal exit from this
          // loop.
          while (true) {
            Token token = stream.next();
            if (token == null) break;
    
            tokenList.add(token);
          }
        } catch (IOException ignore) {
          logger.error("While parsing text got an exception", ignore);
        }
    
        return (Token[])tokenList.toArray(new Token[tokenList.size()]);
      }
}
