/*
 * Supplies supplier-name semantics for clustering: one shared analyzer that wraps the standard
 * Lucene tokenizer in VendorSpecificFilter, four word maps loaded once from classpath properties
 * files, and methods built on both. Names are normalized by tokenizing, dropping excluded words
 * and replacing synonyms, and indexing uses the same normalization, so indexed and clustered forms
 * line up. Query text for finding equivalents is built the same way with a separate pair of query
 * maps, and similarity is judged by the first two letters of the first surviving token together
 * with matching parent ids.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.clustering;

import com.fendano.Utility.PerfStats;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.VendorSpecificFilter;
import org.apache.lucene.analysis.standard.ParseException;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

/**
 * Provides domain specific semantics for clustering instances of Supplier names. 
 * Does the following:
 * <LI>Normalizes Supplier names for Indexing</LI>
 * <LI>Normalizes Supplier names for clustering</LI>
 * <LI>Provides dialect specific analyzers for indexing of Supplier names</LI>
 * <LI>Creates search queries for finding equivalent Supplier names</LI>
 * <LI>Provides analyzers for queries usued to verify equivalence</LI>
 *
 */
public class VendorSemantics extends GenericSemantics {
	/**
	 * One static analyzer serves every method here and getAnalyzer, so indexing, normalization and
	 * query building all see the same token chain.
	 */
	private static VendorSpecificAnalyzer luceneAnalyzer =
		new VendorSpecificAnalyzer();
	
	/**
	 * Number of leading characters compared by validateSimilarity; shorter tokens are compared
	 * whole.
	 */
	private static final int PREFIX_LENGTH = 2;
	private static final String WORDS_EXCUDED_FROM_QUERY =
		"com/melnenix/spendmanager/components/dataenrichment/services/clustering/WordsExcludedFromQueryForVendorSemantics.properties";
	private static final String SYNONYMS_FOR_QUERY =
		"com/melnenix/spendmanager/components/dataenrichment/services/clustering/QuerySynonymsForVendorSemantics.properties";
	private static final String WORDS_EXCLUDED_FROM_CLUSTERING =
		"com/melnenix/spendmanager/components/dataenrichment/services/clustering/WordsExcludedFromClusteringForVendorSemantics.properties";
	private static final String SYNONYMS_FOR_CLUSTERING =
		"com/melnenix/spendmanager/components/dataenrichment/services/clustering/ClusteringSynonymsForVendorSemantics.properties";
	
	/**
	 * Keys are analyzed tokens; exclusion maps are checked only for a key's presence, while
	 * synonym maps return the replacement token. All four are filled once in the static block and
	 * only read afterwards.
	 */
	private static final Map wordsExcludedFromQuery = new HashMap();
	private static final Map synonymsForQuery = new HashMap();
	private static final Map wordsExcludedFromClustering = new HashMap();
	private static final Map synonymsForClustering = new HashMap();
	
	static{
		loadProperties(WORDS_EXCUDED_FROM_QUERY, wordsExcludedFromQuery);
		loadProperties(SYNONYMS_FOR_QUERY, synonymsForQuery);
		loadProperties(WORDS_EXCLUDED_FROM_CLUSTERING,
				wordsExcludedFromClustering);
		loadProperties(SYNONYMS_FOR_CLUSTERING, synonymsForClustering);
	}
	
	/**
	 * Copies every key/value pair of a classpath properties file into the map. Any failure,
	 * including a missing resource (getResourceAsStream yields null and load then fails), is
	 * swallowed and leaves that map empty, so tokens then pass through without exclusions or
	 * synonyms. The context class loader of the thread that initializes this class is used.
	 */
	private static void loadProperties(
			String path2Properties,
			Map wordMap){
		InputStream wordEntriesStream = null;
		try{
			wordEntriesStream = 
				Thread.currentThread().getContextClassLoader().
					getResourceAsStream(path2Properties);
			Properties wordEntries = 
				new Properties();
			wordEntries.load(wordEntriesStream);
			wordMap.putAll(wordEntries);
			
		}
		catch(Exception e){
			
		}
		finally{
			// Closing happens in finally so the stream is released even when load throws.
			try{
				if (wordEntriesStream != null) wordEntriesStream.close();
			}
			catch(Exception e){}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.
	 * services.clustering.DomainSemantics#getAnalyzer()
	 */
	@Override
	public Analyzer getAnalyzer() {
		
		return luceneAnalyzer;
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.
	 * services.clustering.DomainSemantics#filterForIndexing(
	 * java.lang.String)
	 */
	@Override
	public String filterForIndexing(String value) {		
		// Indexing reuses the clustering normalization so the index holds names in the same form
		// that seeds and clouds are compared in.
		return makeUniformForClustering(value);
	}

	/**
	 * Makes the name uniform by 
	 * <li>Expanding abbreviations
	 * <li>Normalizing spelling variaitons of the same basic form
	 * (for example I B M ==IBM)
	 */
	@Override
	public String makeUniformForClustering(String name) {		
		// Null and empty names are returned unchanged without tokenizing.
		if (name ==null || name.length() < 1) return name;
		
	    PerfStats.EventDuration event = new PerfStats.EventDuration("Clustering:make_uniform_for_clustering");
	    Reader nameReader = null;
	    TokenStream luceneTokenizer = null;
	    StringBuffer normalizedNameBuffer = new StringBuffer();
	    String firstToken = null;
	    try{
	    	nameReader = new StringReader(name);
	    	luceneTokenizer = 
	    		luceneAnalyzer.tokenStream(
	    			"instance_name",
	    			nameReader);
	    	Token tokenData;	    	
	    	while( (tokenData = luceneTokenizer.next()) != null){
	    		String token = 
	    			tokenData.termText();	
	    		// The first token is kept before filtering as a fallback for names made entirely
	    		// of excluded words.
	    		if (firstToken == null) firstToken = token;
	    		token = filterTokenForUniformPresentation(token);
	    		if (token != null){ 
	    			normalizedNameBuffer.append(token);
	    			normalizedNameBuffer.append(' ');	    		
	    		}
	    	}
	    	
	    }
	    catch(Exception ex){
	    	// Any analysis error surfaces unchecked, carrying the offending name.
	    	throw new RuntimeException("Cannot normalize name:" + name,ex);
	    }
	    finally{
	    	// Each close is guarded separately so a failure in one, or a tokenizer never created,
	    	// does not skip the other close or the end of the timing event.
	    	try{luceneTokenizer.close();}catch(Exception e){}
	    	try{nameReader.close();}catch(Exception e){}
	    	event.endEvent();
	    }

	    // Tokens are joined with single spaces and then trimmed. If every token was excluded, the
	    // raw first token is returned instead; if the analyzer produced no tokens at all, the
	    // result is null.
	    String normalizedName = normalizedNameBuffer.toString().trim();
	    return normalizedName.length()>0 ? 
	    		normalizedName: 
	    			firstToken;
	}
    private String filterTokenForUniformPresentation(String token) {
		if (token == null || token.length() < 1) return null;
		
		// Exclusion is checked first, so a token listed in both maps is dropped rather than
		// replaced.
		String match = (String) wordsExcludedFromClustering.get(token);
		if (match != null) return null;
		
		
		match = (String) synonymsForClustering.get(token);
		if (match != null) return match;
		
		return token;
	}
	private String filterTokenForEquivalenceDesciptor(String token) {
		if (token == null || token.length() < 1) return null;
		
		// Same rule as the clustering filter but against the query maps, so a word can be ignored
		// for queries yet kept for clustering, or the reverse.
		String match = (String) wordsExcludedFromQuery.get(token);
		if (match != null) return null;
		
		
		match = (String) synonymsForQuery.get(token);
		if (match != null) return match;
		
		return token;
	}
	/**
	 * Formulates Lucene query to find similar instances of Suppler names.
	 * Example of such query:
	 * ( IBM JANITOR ) AND instance_pid:1000
	 */
	@Override
	public  String formClusterEquivalenceDescriptor(
			ClusterEntry entry,
			Integer parentId, double minScore) throws ParseException, IOException {
		if (entry == null || entry.getName() == null)
			return null;
		
	    PerfStats.EventDuration event = new PerfStats.EventDuration("Clustering:create_equivalence_descriptor");
	    TokenStream luceneTokenizer = null;
	    StringBuffer queryStr = new StringBuffer();
	    Reader nameReader = null;
	    String firstToken = null;
	    try{
	    	nameReader = new StringReader(entry.getName());
	    	luceneTokenizer = luceneAnalyzer.tokenStream(
	    					"instance_name",
	    					nameReader);
	    	Token tokenData;	    	
	    	while( (tokenData = luceneTokenizer.next()) != null){
	    		String token = 
	    			tokenData.termText();
	    		if (firstToken == null) firstToken = token;
	    		token = filterTokenForEquivalenceDesciptor(token);
	    		if (token != null){ 
	    			queryStr.append(token);
	    			// isUsingFuzzyMatch comes from the superclass; when set, each term becomes a
	    			// Lucene fuzzy term, e.g. token A with minScore 0.2 yields A~0.2.
	    			if (isUsingFuzzyMatch) {
	    				queryStr.append("~");
	    				queryStr.append(minScore);
	    			}
	    			queryStr.append(' ');
	    		}
	    	}
	                
	    }
	    finally{
	    	// Unlike the normalizer there is no catch here, so analysis errors propagate as
	    	// thrown, after both closes and the end of the timing event.
	    	try{luceneTokenizer.close();}catch(Exception e){}
	    	try{nameReader.close();}catch(Exception e){}
	    	event.endEvent();
	    }
	    if (queryStr.length() < 1) return null; //All noise
		// With parentId 1000 and terms A and B the result is "( A B  ) AND instance_pid:1000", the
		// last term's trailing space staying inside the parentheses; without a parent id the bare
		// term list is returned with its trailing space.
		if (parentId != null){
			queryStr.insert(0, "( ");
			queryStr.append(" ) AND ");
			queryStr.append("instance_pid:");
			queryStr.append(parentId);			
		}		
		return queryStr.toString();
	}

	/**
	 * We do not make assumption whether equivalence class has been formed
	 * For user specified data. 
	 */
	@Override
	public boolean isEquivalenceClassFormed(
			double minScore,
			double currentScoreOfClass,
			int currentNumberOfMatches, int totalNumberOfMatches) {
		// Returns false for any inputs.
		return false;
	}

	/**
	 * Checks whether one supplier name is similar to other.
	 * Similarity exits if names begin with the same two letter prefix
	 * the value of minScore parameter is ignored.
	 * Any two different names with different prefixes are considered to be different.
	 * For example, BREW INC and BUY INC are considered to be different
	 */
	@Override
	public boolean validateSimilarity(
			ClusterEntry original,
			Integer parentIdOfOriginal, 
			ClusterEntry similarEntry, 
			Integer parentIdOfSimilarEntry, 
			double minScore,
			double score) {
		if(original == null || similarEntry == null) return false;
		//Checking parent conditions for matching elements
		String prefixForOriginalEntry =  original.getSignature();
		if (prefixForOriginalEntry == null) {
			prefixForOriginalEntry = getSignificantFirstLetters(
					original.getName());
			original.setSignature(prefixForOriginalEntry);
		}
		String prefixForSimilarEntry =  
			getSignificantFirstLetters(
					similarEntry.getName());
		// A null parent on the original accepts any candidate parent; otherwise the two ids must
		// be equal. Prefixes are compared ignoring case, e.g. BR matches br, but BR does not match
		// BU.
		return 
			( parentIdOfOriginal == null 
					|| parentIdOfOriginal.equals(
							parentIdOfSimilarEntry) ) &&
					 prefixForOriginalEntry.equalsIgnoreCase(
							 prefixForSimilarEntry);
	}

	private String getSignificantFirstLetters(String name) {
		if (name == null) return null;
		String firstToken = getFirstToken(name);
		
		// getFirstToken falls back to the whole name, so for a non-null name the prefix comes from
		// either the first surviving token or the raw name; e.g. a first token of five letters
		// gives its first two, and a one-letter token is kept whole.
		return firstToken !=null ? firstToken.substring(0, 
				java.lang.Math.min(PREFIX_LENGTH, firstToken.length())) : 
					name;
	}

	private String getFirstToken(String name) {
	    Reader nameReader = null;
	    TokenStream luceneTokenizer = null;
	    String firstToken = null;
	    PerfStats.EventDuration event = new PerfStats.EventDuration("Clustering:get_fist_significant_letters");
	    try{
	    	nameReader = new StringReader(name);
	    	luceneTokenizer = 
	    		luceneAnalyzer.tokenStream("instance_name",nameReader);
	    	Token tokenData;	    	
	    	while( (tokenData = luceneTokenizer.next()) != null){
	    		String token = tokenData.termText();
	    		// Tokens pass the clustering filter, so excluded words are skipped and a synonym's
	    		// replacement, not the original word, supplies the prefix.
	    		token = filterTokenForUniformPresentation(token);
	    		if (token != null && firstToken==null) {
	    			firstToken = token;
	    			break;
	    		}	    		    		
	    	}	    	
	    }
	    catch(Exception ex){
	    	throw new RuntimeException("Cannot normalize name:" + name,ex);
	    }
	    finally{
	    	try{luceneTokenizer.close();}catch(Exception e){}
	    	try{nameReader.close();}catch(Exception e){}
	    	event.endEvent();
	    }
	    // When no token survives filtering, the whole raw name is returned.
	    return firstToken!=null ? firstToken : name;		
	}
	/**
	 * Analyzer builds the standard token stream for the specified field
	 * and wraps it in a vendor specific filter
	 *
	 */
	public static class VendorSpecificAnalyzer extends StandardAnalyzer{
		/**
		 * Stop-word configuration in every constructor is passed unchanged to StandardAnalyzer;
		 * only tokenStream differs from the parent.
		 */
		public VendorSpecificAnalyzer() {
		}
		public VendorSpecificAnalyzer(Set stopWords) {
			super(stopWords);
		}
		public VendorSpecificAnalyzer(String[] stopWords) {
			super(stopWords);
		}
		public VendorSpecificAnalyzer(File stopwords) throws IOException {
			super(stopwords);
		}
		public VendorSpecificAnalyzer(Reader stopwords) throws IOException {
			super(stopwords);
		}
		@Override
		public TokenStream tokenStream(String fieldName, Reader reader) {
			// Every stream, for any field, passes through VendorSpecificFilter after the standard
			// chain.
			return new VendorSpecificFilter(
					super.tokenStream(fieldName, reader));
		}
	}
	

}
