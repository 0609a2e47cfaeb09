/*
 * Supplies the default clustering semantics on top of Lucene's StandardAnalyzer. Names are
 * normalized into space-joined analyzer tokens. Equivalence descriptors are Lucene query strings
 * that OR a name's tokens, optionally fuzzy, and restrict them to a parent id. Similarity checks
 * compare only parent ids, and a class counts as formed once its score drops below the minimum
 * after more than 32 matches.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.clustering;

import com.fendano.Utility.PerfStats;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.GridTasksPropertyHandler;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.ParseException;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

public class GenericSemantics implements DomainSemantics
{
	/**
	 * One static analyzer is shared by all instances and returned by getAnalyzer.
	 */
	private static StandardAnalyzer luceneAnalyzer = new StandardAnalyzer();
	private static final int MAX_NUMBER_OF_MATCHES = 32;

	/**
	 * This is read once when the class loads and defaults to false; only
	 * formClusterEquivalenceDescriptor consults it.
	 */
	protected static final boolean isUsingFuzzyMatch = Boolean.valueOf(GridTasksPropertyHandler.getInstance().getProperty("IS_USING_FUZZY_MATCH_FOR_LUCENE_BASED_CLASSIFICATION", "false"));
		
	/**
	 * Creates a "uniform" representation of the provided name for the purposes of clustering
	 */
	public String makeUniformForClustering( String name )
	{
		if (( name == null )||( name.length()<1))
		{
			return name;
		}
		
		PerfStats.EventDuration event = new PerfStats.EventDuration( "Clustering:make_uniform_for_clustering" );
		Reader nameReader = null;
		TokenStream luceneTokenizer = null;
		Token tokenData;
		String token;
		StringBuffer normalizedNameBuffer = new StringBuffer();
		String normalizedName;
		
		try
		{
			nameReader = new StringReader(name);
			luceneTokenizer = luceneAnalyzer.tokenStream( "instance_name", nameReader );
							
			while ( ( tokenData = luceneTokenizer.next() ) != null )
			{
				token = tokenData.termText();				
				normalizedNameBuffer.append( token );
				normalizedNameBuffer.append ( ' ' );
			}				
		}
		catch( Exception ex )
		{
			throw new RuntimeException ( "Cannot normalize name:"+name, ex );
		}
		finally
		{
			try
			{
				// If tokenStream threw, luceneTokenizer is still null, and the empty catch also
				// absorbs that NullPointerException.
				luceneTokenizer.close();
			}
			catch ( Exception ignore ) {  }
			
			try
			{
				nameReader.close();
			}
			catch ( Exception ignore ) {  }		
					
			event.endEvent();
		}
		
		// Tokens are joined by single spaces. When the analyzer yields none, the original name is
		// returned, so a non-empty name never becomes empty.
		normalizedName = normalizedNameBuffer.toString().trim();
		return normalizedName.length() > 0 ? normalizedName : name;
	}
	
	public String filterForIndexing( String value )
	{
		return value;
	}
	
	/**
	 * This method creates a Lucene query descriptor of the cluster, which is used
	 * later for querying the index 
	 */
	public String formClusterEquivalenceDescriptor( ClusterEntry entry, Integer parentId, double minScore ) throws ParseException, IOException
	{
		if ( entry == null || entry.getName() == null )
		{
			return null;
		}
		
		PerfStats.EventDuration event = new PerfStats.EventDuration( "Clustering:create_equivalence_descriptor" );
		Reader nameReader = null;
		TokenStream luceneTokenizer = null;
		Token tokenData;
		String token;
		StringBuffer queryStr = new StringBuffer();
		
		try
		{
			nameReader = new StringReader(entry.getName());
			luceneTokenizer = luceneAnalyzer.tokenStream( "instance_name", nameReader );
			
			boolean isTockenFirst= true;
			
			// Example: the name "acme steel" with parentId 7 gives "( acme OR steel ) AND
			// instance_pid:7". With fuzzy matching on and minScore 0.8, each term becomes
			// acme~0.8. Tokenizer exceptions propagate here, unlike in makeUniformForClustering.
			while ( ( tokenData = luceneTokenizer.next() ) != null )
			{
				token = tokenData.termText();
								
				if (isTockenFirst) {
					isTockenFirst=false;
				} else {
					queryStr.append(" OR ");
				}
				
				queryStr.append( token );
				
				if (isUsingFuzzyMatch) {
					queryStr.append("~");
					queryStr.append(minScore);
				}
			}				
		}
		finally
		{
			try
			{
				luceneTokenizer.close();
			}
			catch ( Exception ignore )
			{
			}
			
			try
			{
				nameReader.close();
			}
			catch ( Exception ignore )
			{
			}		
					
			event.endEvent();
		}
		
		// No tokens means no query, so null is returned before the parent filter is added.
		if ( queryStr.length() < 1 )
		{
			return null;
		}
		
		if ( parentId != null )
		{
			queryStr.insert( 0, "( " );
			queryStr.append ( " ) AND " );
			queryStr.append( "instance_pid:" );
			queryStr.append( parentId );
		}
		
		return queryStr.toString();
	}

	public boolean validateSimilarity( ClusterEntry original, Integer parentIdOfOriginal, ClusterEntry similarEntry, Integer parentIdOfSimilarEntry, double minScore, double score )
	{
		if ( original == null || similarEntry == null )
		{
			return false;
		}
		
		// A null parent on the original accepts any parent. Otherwise the ids must be equal, so a
		// null parent on the similar entry fails; the scores play no part.
		if ( parentIdOfOriginal != null && !parentIdOfOriginal.equals( parentIdOfSimilarEntry ) )
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Example: with minScore 0.7, a class scoring 0.65 is formed at 33 matches but not at 32;
	 * totalNumberOfMatches is not consulted.
	 */
	public boolean isEquivalenceClassFormed( double minScore, double currentScoreOfClass, int currentNumberOfMatches, int totalNumberOfMatches )
	{
		//A cluster is returned when:
		// -weight of the current probable record is less than the minimum match 
		// -number of the probable records of this cluster is larger than minimum defined
		return ( currentScoreOfClass < minScore && currentNumberOfMatches > MAX_NUMBER_OF_MATCHES ) ? true : false ;
	}
	
	public Analyzer getAnalyzer()
	{
		return luceneAnalyzer;
	}
}
