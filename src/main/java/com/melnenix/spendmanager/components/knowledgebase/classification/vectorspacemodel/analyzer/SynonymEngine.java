/*
 * Loads a comma-separated synonym file once, at construction, into a map from each stemmed term to
 * the other terms on its line, and answers lookups by stemmed word. Load errors are logged, and
 * the map keeps whatever was read before the error.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;

/**
 * A basic synonym terms storage.
 */
public class SynonymEngine {
	
	private static final Logger logger = Logger.getLogger( SynonymEngine.class );
	
	HashMap<String, ArrayList<String>> terms  = new HashMap<String, ArrayList<String>>();
	
	public SynonymEngine( String file, Analyzer analyzer ){
		loadTermsFile( file, analyzer );
	}
	
	private void loadTermsFile( String file, Analyzer analyzer ){
		
		try{
			LineNumberReader lnr = new LineNumberReader( new FileReader( file ) );
			String line = null;
			
			while( (line = lnr.readLine()) != null ){
				if( line.length() == 0 ) continue;
				// Splits on runs of commas, so "a,,b" gives ["a","b"]. Lines with fewer than two
				// fields are skipped.
				String[] res = line.split(",+");
				if( res.length < 2 )continue;
				ArrayList<String> allTerms = new ArrayList<String>();
				String allTermsStr  = "";
				for( String term: res) allTermsStr = allTermsStr.concat(term+" ");
				// The fields are joined with spaces and analyzed together, so a field with several
				// words becomes several terms. Stop words may drop out, which means the term count
				// after stemming can differ from the field count.
				res = Stemmer.applyStemmer(allTermsStr,analyzer);
				// Only the case of exactly two equal stems is skipped. A line that reduces to a
				// single term stores that term with an empty list.
				if( res.length == 2 && res[0].equals( res[1] )) continue;
				for( String term: res) allTerms.add( term );
				for( String term: res) {
					ArrayList<String> allTerms_i = new ArrayList<String>(); 
					allTerms_i.addAll(allTerms); allTerms_i.remove( term );
					// ArrayList.remove drops only the first occurrence, so a term repeated on a
					// line keeps one copy of itself in its list. A later line overwrites an
					// earlier one for the same term.
					terms.put( term, allTerms_i );
				}
			}
			
		} catch( Exception ignore ){
			logger.error("While loading file with terms",ignore);
		}
	}
	
	public String[] getSynonyms(String word) throws IOException {

			ArrayList<String> synList = terms.get( word );

			// Returns null, not an empty array, for a word with no entry.
			if( synList == null ) return null;

			return synList.toArray( new String[0] );
	}
}
