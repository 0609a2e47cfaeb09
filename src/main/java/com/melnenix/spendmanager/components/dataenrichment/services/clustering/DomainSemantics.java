package com.melnenix.spendmanager.components.dataenrichment.services.clustering;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.ParseException;

/**
 *  This interface is supposed to "hide" domain specific semantics of the clustering 
 *  process from the logic of the clustering process itself
 */
public interface DomainSemantics 
{
	public String makeUniformForClustering( String name );
	
	public String filterForIndexing( String value );
	
	/**
	 * Returns a Lucene query string for entries similar to entry, optionally restricted to
	 * parentId. It may return null when there is nothing to query.
	 */
	public String formClusterEquivalenceDescriptor( ClusterEntry entry, Integer parentId, double minScore ) throws ParseException, IOException;
	
	//In this method we can finally decide on whether the cluster entry found in the index 
	//makes a "good match" for the entry passed to the formClusterEquivalenceDescriptor method
	public boolean validateSimilarity( ClusterEntry original, Integer parentIdOfOriginal, ClusterEntry similarEntry, Integer parentIdOfSimilarEntry, double minScore, double score );
	
	/**
	 * Decides when collecting index matches for one equivalence class should stop.
	 */
	public boolean isEquivalenceClassFormed( double minScore, double currentScoreOfClass, int currentNumberOfMatches, int totalNumberOfMatches );
	
	public Analyzer getAnalyzer();
}
