/*
 * Groups name entries into clusters around chosen centers, measuring distance as 1 minus the
 * configured metric's score. clusterNodes drains the caller's list and tries each removed entry as
 * a center. buildCluster fills that center's cluster from the pending entries and from the shared
 * list of rejected centers, and an acceptable cluster may then win members from clusters already
 * formed. A cluster below the expected member count is passed to dismissCluster, which sends its
 * members back to the pending or rejected list.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.clustering;

import com.fendano.Utility.PerfStats;
import com.wcohen.ss.api.StringDistance;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ClusteringProcessor
{
	public static String MIN_NUMBER_OF_ELEMENTS_IN_CLUSTER = "MIN_NUMBER_OF_ELEMENTS_IN_CLUSTER";
	private StringDistance metric=null;
	int noOfExpectedMembers;
	
	public ClusteringProcessor( StringDistance metric, int noOfExpectedMembers )
	{
		if ( metric == null )
		{
			throw new IllegalArgumentException ( "Incorrect configuration for clustering algorithm" );
		}
		
		this.metric = metric;
		this.noOfExpectedMembers = noOfExpectedMembers;
	}
	
	public List<Cluster> clusterNodes ( List<ClusterEntry> entries, double diameter )
	{
		
		// Fewer than two entries return null rather than an empty list, so callers must handle
		// both. The input list is consumed: when a list is returned, the input is empty.
		if ( entries == null || entries.size() < 2 )
		{
			return null;
		}
		
		List<Cluster> clusters = new LinkedList<Cluster>();
		List<ClusterEntry> discardedClusterCenters = new LinkedList<ClusterEntry>();
		
		ClusterEntry possibleCenter;
		Cluster newCluster = new Cluster(diameter);
		
		while ( !entries.isEmpty() )
		{
			// Taking the head guarantees progress, and the flag set below keeps this entry from
			// re-entering the pending list if its cluster is dismissed.
			possibleCenter = entries.remove(0);
			
			if ( possibleCenter == null )
			{
				continue;
			}
			
			newCluster = new Cluster( diameter );
			newCluster.setCenter( possibleCenter );
			possibleCenter.setTriedAsClusterCenter(true);
			
			newCluster = buildCluster( newCluster, entries, clusters, discardedClusterCenters );
			
			if ( isClusterAcceptable (newCluster ) )
			{
				newCluster.onFormed();
				clusters.add( newCluster );
			}
			else
			{
				// Example: with 3 expected members, a center that gathered one other entry is
				// dismissed; that entry returns to the pending list and may later become a center
				// itself.
				dismissCluster( newCluster, discardedClusterCenters, entries );
			}
		}
		
		return clusters;
	}
	
	private Cluster buildCluster ( Cluster newCluster, List<ClusterEntry> entries, List<Cluster> clusters, List<ClusterEntry> discardedClusterCenters )
	{
		if ( newCluster == null || newCluster.getCenter() == null || newCluster.getDiameter() < 0 )
		{
			throw new IllegalArgumentException ( "Cannot build cluster without the specified center and diameter" );
		}
		
		PerfStats.EventDuration methodEvent = new PerfStats.EventDuration( "Clustering:build_cluster" );
		PerfStats.EventDuration subEvent = new PerfStats.EventDuration( "Clustering:build_using_available_elements" );
		
		// Pending entries are tried first, then rejected centers, which can still join as members
		// but are never tried as centers again.
		addElementsToCluster( newCluster, entries );
		addElementsToCluster( newCluster, discardedClusterCenters );

		subEvent.endEvent();
		
		//Only an acceptable new cluster tries to win elements
		//from the existing clusters
		if ( isClusterAcceptable(newCluster) )
		{
			subEvent = new PerfStats.EventDuration( "Clustering:build_by_winning_from_existing_clusters" );
			Cluster existingCluster = null;
			Iterator<Cluster> clusterIterator;
			LinkedList<Cluster> dismissedClusters = new LinkedList<Cluster>();

			clusterIterator = clusters.iterator();
			while ( clusterIterator.hasNext() )
			{
				existingCluster = clusterIterator.next();
				
				if ( existingCluster == null || existingCluster.getCenter() == null )
				{
					continue;
				}
				
				// Periphery entries move only when they are closer to this center, which can leave
				// the existing cluster below the expected size.
				addElementsToCluster( newCluster, existingCluster.getPeriphery() );
				
				if ( !isClusterAcceptable (existingCluster) )
				{
					//Take the elements that are currently occupied by 
					//this cluster and make them available for other clusters
					boolean unconditionalTransferalOfElements = true;
					// The unconditional transfer skips the closer-center test but still requires a
					// distance below this cluster's diameter.
					addElementsToCluster( newCluster, existingCluster.getCore(), unconditionalTransferalOfElements );

					dismissCluster( existingCluster, discardedClusterCenters, entries );
					dismissedClusters.add(existingCluster);
				}
			}
			
			if ( !dismissedClusters.isEmpty() )
			{
				// Removal waits until the loop ends, because removing through the list while
				// iterating over it would break the iterator.
				clusters.removeAll( dismissedClusters );
			}

			subEvent.endEvent();
		}
		
		methodEvent.endEvent();
		
		return newCluster;
	}
	
	private void addElementsToCluster( Cluster cluster, List<ClusterEntry> entries )
	{
		addElementsToCluster ( cluster, entries, false);
	}
	
	private void addElementsToCluster( Cluster cluster, List<ClusterEntry> entries, boolean unconditional )
	{
		if ( cluster == null || entries == null || entries.isEmpty() )
		{
			return;
		}

		Iterator<ClusterEntry> entryIterator;
		ClusterEntry entry = null;
		Entry center = cluster.getCenter();
		double distance;
		List<ClusterEntry> removedElements = new LinkedList<ClusterEntry>();
			
		entryIterator = entries.iterator();
		while ( entryIterator.hasNext() )
		{
			entry = entryIterator.next();
			
			if ( entry == null )
			{
				continue;
			}
				
			PerfStats.EventDuration event = new PerfStats.EventDuration( "Clustering:jaro_score" );
			// A score of 0.92 gives a distance of 0.08, which fits a diameter of 0.1. An entry
			// whose distanceToCenter is -1.0 joins as soon as it is in range. An entry already
			// 0.05 from another center moves only if this distance is smaller, or when
			// unconditional is set.
			distance = 1.0-metric.score( center.getName(), entry.getName() );				
			event.endEvent();					

			//Two checks are performed - we first confirm the largest distance and
			// then make sure that this cluster is closer to this element that the 
			// rest
			if ( distance < cluster.getDiameter() && ( entry.getDistanceToCenter() == -1.0D || distance < entry.getDistanceToCenter() || unconditional ) )
			{
				cluster.addEntry( entry, distance );
				removedElements.add( entry );
			}
		}					
		
		// Matches are removed after the loop so the iterator over entries stays valid.
		if ( !removedElements.isEmpty() )
		{
			entries.removeAll( removedElements );
		}
	}
	
	private boolean isClusterAcceptable ( Cluster cluster)
	{
		if ( noOfExpectedMembers <= cluster.getSize() )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private void dismissCluster( Cluster clusterToDismiss, List<ClusterEntry> discardedClusterCenters, List<ClusterEntry> entries )
	{
		
		//discardedClusterCenters - this list should be maintained in order
		//to avoid multiple attempts to fly with the same Icarus 
		discardedClusterCenters.add( clusterToDismiss.getCenter() );
		
		// The center stays reachable as a member through the rejected list, which buildCluster
		// also scans; dismiss() supplies the members to redistribute.
		List<ClusterEntry> entriesForFollowUp = clusterToDismiss.dismiss();	
		
		for ( ClusterEntry entry : entriesForFollowUp )
		{
			if ( entry == null )
			{
				continue;
			}
				
			// Members already tried as centers go to the rejected list. The rest return to the
			// pending list, so clusterNodes keeps looping until each has been tried.
			if ( entry.isTriedAsClusterCenter() )
			{
				discardedClusterCenters.add( entry );
			}
			else
			{
				entries.add( entry );
			}
		}
	}
}
