/*
 * Groups entries into clusters one seed at a time: for each entry in list order,
 * clusterEquivalenceClass normalizes its name, fetches a cloud of candidate matches from the
 * clustering index service, drops entries already claimed, normalizes the rest and hands them to a
 * ClusteringDomain to cluster and persist. A HashMap of used ids, created per
 * clusterWithPartitioning call and threaded through every step, is the shared state that stops an
 * entry from joining two equivalence classes. The startIndex field sets the overlap rule: a cloud
 * holding any id below it is marked used as a whole and is not clustered.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.clustering;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.ClusteringFailedException;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.queryParser.ParseException;

/**
 * Clusters entries one equivalence class at a time, skipping entries that
 * were already used by an earlier equivalence class. When a cloud of matches
 * overlaps with entries below the start index, the whole cloud is marked as
 * used and not clustered again.
 * Several variables are passed to most of the calls, so they are kept
 * as member variables of this class.
 */
public class Partitioning {
	private static final 
		Logger log = Logger.getLogger(Partitioning.class);

	
	/**
	 * Used for every name normalization, of the seed and of each cloud entry; unlike the index
	 * service the constructor accepts it unchecked, so it must be non-null before clustering
	 * starts.
	 */
	private DomainSemantics domainSemantics = null;
	/**
	 * Lowest id treated as new; any id below it in a match cloud triggers the whole-cloud flush in
	 * removeUsedElements.
	 */
	private int startIndex;
	private int endIndex;
	private ClusteringIndexService clusteringIndexService = null;
	
	public Partitioning(ClusteringIndexService clusteringIndexService,
			DomainSemantics domainSemantics,
			int startIndex, 
			int endIndex){
		if (clusteringIndexService == null) 
			throw new IllegalArgumentException(
					"Partitioning object requires a clustering index service");
		this.clusteringIndexService = clusteringIndexService;
		this.domainSemantics = domainSemantics;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}
	
	
	
    public void clusterWithPartitioning(
    		Integer parentId, 
    		List<ClusterEntry> dimensionEntryList,
    		double minMatchScore, 
    		ClusteringDomain clustering)
    			throws IOException, ParseException, ClusteringFailedException{
    	if (dimensionEntryList == null || 
    			dimensionEntryList.isEmpty() || clustering == null)
    		throw new IllegalArgumentException(
    				"No entries provided or no clustering domain was defined");
    	
    	// Each used id maps to itself, so the map acts as a set; it lives only for this call, so
    	// separate calls do not see each other's claims.
    	HashMap<Integer, Integer> usedElements = new HashMap<Integer, Integer>();
    	// Order matters: an earlier entry claims its matches first, and a later entry that was
    	// claimed is skipped at the top of clusterEquivalenceClass.
    	for (ClusterEntry entryE : dimensionEntryList){
    		
    		clusterEquivalenceClass(parentId, 
    				entryE,
    				minMatchScore, 
    				clustering, 
    				usedElements);
    	}
		
    }
    /**
     * Finds the matches of the given entry in the index,
     * filters out entries already used, unifies their presentation,
     * then clusters and persists them.
     */
	public void clusterEquivalenceClass(
			Integer parentId, 
			ClusterEntry similarityBasis,
			double minMatchScore, 
			ClusteringDomain clustering,
			HashMap<Integer, Integer> usedElements
			)
			throws IOException, ParseException, ClusteringFailedException {
    	if (clustering == null)
    		throw new IllegalArgumentException(
    				"No clustering domain was defined");
		// A seed already claimed by an earlier class is skipped before any normalization or index
		// lookup.
		if (similarityBasis == null || 
				(usedElements != null && usedElements.get(
						similarityBasis.getId()) != null)) {
			return;
		}
		
		similarityBasis.setName(
				this.domainSemantics.makeUniformForClustering(
						similarityBasis.getName()));

		// The index is queried with the complement of the match score, e.g. minMatchScore 0.8
		// passes 0.2, while clusterNodes below receives 0.8 unchanged.
		List<ClusterEntry> clusterCloud = 
			this.clusteringIndexService.findMatchesUsingIndex( 
									similarityBasis, 
		                            parentId, 
		                            1.0 - minMatchScore);
		
		if (clusterCloud != null && !clusterCloud.isEmpty()){
			
    		// Returns null when the cloud overlaps ids below startIndex; the two helpers below
    		// then return early and clusterNodes receives null.
    		clusterCloud=removeUsedElements(clusterCloud, usedElements, this.startIndex);

    		makeEntriesUniform(clusterCloud);
		
    		// Claiming happens before clustering, so every remaining cloud entry is marked used
    		// even if clusterNodes leaves it out of all clusters.
    		registerUsedEntries(clusterCloud, usedElements);
			
			List<Cluster> clusters = 
				clustering.clusterNodes(
						clusterCloud, 
						minMatchScore);

			
			if (clusters != null && !clusters.isEmpty()){

				clustering.persistClusters(clusters);			
    		}
			
		}
	}
	

    /**
     * Marks the center, core and periphery ids of each cluster as used.
     */
    private void registerUsedClusters(List<Cluster> clusters,
			HashMap<Integer, Integer> usedElements) {
		if (clusters == null || clusters.isEmpty()) return;
		for (Cluster cluster: clusters){
			usedElements.put(cluster.getCenter().getId(), 
					cluster.getCenter().getId());
			registerUsedEntries(cluster.getCore(), usedElements);
			registerUsedEntries(cluster.getPeriphery(), usedElements);
		}
		
	}
    /**
     * Null entries are skipped, and a null map makes this a no-op.
     */
    private void registerUsedEntries(List<ClusterEntry> 
    		clusterCloud, HashMap<Integer, Integer> usedElements) {
    	if (clusterCloud == null 
    			|| clusterCloud.isEmpty() || usedElements == null) return;
    	for (ClusterEntry entry: clusterCloud){
    		if (entry == null) continue;
    		usedElements.put(entry.getId(), entry.getId());
    	}
	}


	private List<ClusterEntry> removeUsedElements(
			List<ClusterEntry> clusterCloud, 
			HashMap<Integer, Integer> usedElements, 
			int lowerBoundary) {
		
		if (usedElements == null || clusterCloud == null || clusterCloud.isEmpty())
			return null;
		List<ClusterEntry> entriesForClustering = 
			new LinkedList<ClusterEntry>(); 
		for (ClusterEntry entry: clusterCloud){
			if (entry == null) 
				continue;
			if (usedElements.get(entry.getId()) == null)
				entriesForClustering.add(entry);
		}
		
		// This second pass scans the full cloud, including entries filtered out above, so an
		// already-used id below the boundary still triggers the flush. Example: with startIndex
		// 100 and cloud ids 5, 120 and 130, all three are registered and null is returned.
		for (ClusterEntry entry: clusterCloud){
			if (entry == null) continue;
			if (entry.getId() < lowerBoundary){
				//Found original overlap. 
				//Residual query does not eliminate all records 
				//Flushing.
				 registerUsedEntries(clusterCloud, usedElements);
				 return null;
			}
		}
		return entriesForClustering;
	}
	private void makeEntriesUniform(List<ClusterEntry> clusterCloud) {
    	if (clusterCloud == null || clusterCloud.isEmpty()) return;
    	for (ClusterEntry entry: clusterCloud){
    		if (entry == null) continue;
    		entry.setName(
    				this.domainSemantics.makeUniformForClustering(
    						entry.getName()));
    	}
	}
	/**
	 * Callbacks used in order: clusterNodes turns a filtered cloud into clusters, then
	 * persistClusters stores them, called only when the result is non-empty.
	 */
	public static interface ClusteringDomain{
	    	public List<Cluster> clusterNodes(List<ClusterEntry> clusterCloud,
	    							double minMatchScore);
	   	    	    
		    public void persistClusters(List<Cluster> clusters) throws ClusteringFailedException;
	    }
}
