/*
 * Builds per-concept sets of stemmed nouns and qualifiers from a CSV lexicon, optionally expanded
 * with synonyms from a separate file. The three-argument collectLexiconData fills the synonyms map
 * first and then runs the lexicon pass, because enrichWithSynonyms looks up each stemmed word in
 * that map. Calling the two-argument overload alone uses whatever synonyms are already loaded.
 * Results accumulate in the public maps across calls, and a later row for the same concept
 * replaces an earlier one.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer;

import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.example.CsvBasedExample;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Lexicon parser
 *
 */
public class LexiconAnalyzer {

	/**
	 * Column headers looked up in each lexicon row through CsvBasedExample.getAttribute.
	 */
	public static String CONCEPT_ID = "Concept Id";
	
	public static String NOUNS = "noun";
	
	public static String QUALIFIERS = "qualifier";
	
	public static String KEYWORDS = "keyword";
	
	private static final Logger logger = Logger.getLogger( LexiconAnalyzer.class );
	
	public HashMap<String, Collection<String>> nounsByConcept = new HashMap<String, Collection<String>>();
	
	public HashMap<String, Collection<String>> qualifiersByConcept = new HashMap<String, Collection<String>>();
	
	public HashMap<String, Collection<String>> synonyms = new HashMap<String, Collection<String>>();
	
	
	public void    collectLexiconData( String lexiconFile, String synonymsFile, ClassifierConfiguration classifierConfig){

		try{
			
			LineNumberReader lineWithSynonyms = new LineNumberReader( new FileReader( synonymsFile ));
			
			String line;
			
			while( (line = lineWithSynonyms.readLine()) != null ){
				
				if( line.length() == 0 ) continue;
				// The configured analyzer tokenizes and stems each line, so synonym keys share the
				// form of the lexicon words that are looked up later.
				String[] synonymousTerms = Stemmer.applyStemmer( line, classifierConfig.getDomainSematics().getAnalyzer());
				// Reads as (two terms that are equal) or (one term). Such lines, for example one
				// whose two words reduce to the same stem, add nothing. A line that yields no
				// terms also adds nothing, because the loops below do not run.
				if( synonymousTerms.length == 2 && synonymousTerms[0].equals(synonymousTerms[1]) || synonymousTerms.length == 1 ) continue;
				ArrayList<String> allTerms = new ArrayList<String>();
				for( String term: synonymousTerms) allTerms.add( term );
				for( String term: synonymousTerms) {
					// Each term maps to a sorted, duplicate-free set of the other terms on its
					// line, so "a b c" gives a→{b,c}, b→{a,c} and c→{a,b}. A term that appears on
					// several lines keeps only the last line's set.
					TreeSet<String> allTerms_i = new TreeSet<String>(); 
					allTerms_i.addAll(allTerms); allTerms_i.remove( term );
					synonyms.put( term, allTerms_i );
				}
			}
			
			// The lexicon pass runs only if the whole synonym file was read without an exception;
			// a failure there skips it.
			collectLexiconData( lexiconFile, classifierConfig );
		} catch( Exception ignore){
			logger.error("While parsing lexicon file", ignore);
		}
	}
	
	public void    collectLexiconData( String lexiconFile, ClassifierConfiguration classifierConfig ){
		
		try {

		CsvBasedExample lexiconData 		   = new CsvBasedExample( lexiconFile );
			
			while( lexiconData.next() ){
				// A missing column is treated as an empty string, so every row exposes all four
				// fields.
				String nouns = lexiconData.getAttribute(NOUNS); nouns = (nouns==null)?"":nouns.trim();
				String concept = lexiconData.getAttribute(CONCEPT_ID); concept = (concept==null)? "": concept.trim();
				String qualifiers = lexiconData.getAttribute(QUALIFIERS); qualifiers = (qualifiers==null)? "":qualifiers.trim();
				String keywords = lexiconData.getAttribute( KEYWORDS ); keywords = (keywords==null)?"":keywords.trim();
				// Keywords are appended to qualifiers, separated by a space when both are present.
				qualifiers = ( qualifiers.length() > 0 && keywords.length() > 0 ) ? qualifiers + " " + keywords : qualifiers + keywords;
				// A row is skipped only when nouns, concept and qualifiers are all empty. A row
				// with words but no concept is stored under an empty concept key.
				if ( nouns.length() < 1 && concept.length() < 1 && qualifiers.length() < 1 ) continue;
				
				String[] nounArray  = Stemmer.applyStemmer(nouns,classifierConfig.getDomainSematics().getAnalyzer());
				String[] qualifierArray = Stemmer.applyStemmer( qualifiers, classifierConfig.getDomainSematics().getAnalyzer() );
				nounsByConcept.put( concept, this.enrichWithSynonyms(nounArray ));
				qualifiersByConcept.put( concept, this.enrichWithSynonyms(qualifierArray) );
			}
		} catch(Exception ignore){
			logger.error("While parsing lexicon file", ignore);
		}
	}
	
	/**
	 * Returns the words plus their direct synonyms, sorted and without duplicates. Synonyms of
	 * synonyms are not added.
	 */
	private Collection<String> enrichWithSynonyms( String[] words ){
		TreeSet<String> enrichedList = new TreeSet<String>();
		for( String noun: words ){ 
			enrichedList.add( noun );
			Collection<String> synonymList = synonyms.get(noun);
			if( synonymList != null ) enrichedList.addAll( synonymList );
		}
		return enrichedList;
	}
	
	public static void main( String[] params ){
		ClassifierConfiguration config = new ClassifierConfiguration();
		LexiconAnalyzer la = new LexiconAnalyzer();
		la.collectLexiconData("F:\\Research Projects\\SDM\\Data\\TempResults\\LexiconClean.csv", "F:\\Research Projects\\SDM\\Data\\TempResults\\synonyms.csv", config );

	}
}
