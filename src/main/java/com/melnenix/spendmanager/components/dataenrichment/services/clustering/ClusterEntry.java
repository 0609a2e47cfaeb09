/*
 * Tracks which Cluster an entry belongs to and how far it sat from that cluster's center. It keeps
 * one step of history so the entry can fall back to its previous cluster. Cluster.addEntry calls
 * setCluster, which allows a move only to an equal or closer center and backs up the old
 * placement. Cluster.dismiss calls restoreCluster to return to that backup.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.clustering;

// Entries can be added only into 1 cluster.
public class ClusterEntry extends Entry
{	
	/**
	 * A marker for an unset distance, not a real infinity; setCluster rejects negative distances,
	 * so -1 never arrives through a placement.
	 */
	public static final double INFINITY 	= -1;
	private Cluster	cluster;
	
	// Distance to cluster center measured when this entry was placed into cluster.
	private double 	distanceToCenter = INFINITY;
	
	private Cluster 	previousCluster = null;
	private double 	previousDistanceToCenter = INFINITY;
	
	private boolean	triedAsClusterCenter = false;
	
	private String		signature = null;
	
	public ClusterEntry () 
	{
		super ();
	}
	
	public Cluster getCluster() 
	{
		return cluster;
	}
	
	public void setCluster(Cluster cluster, double distance) 
	{
		if (cluster == null || distance < 0)
			throw new IllegalArgumentException ("Setting a non-existing cluster or incorrect distance to the cluster center: " +
					"cluster - " + cluster + ", distance to center - " + distance);
		
		if (this.cluster != null)
		{
			// Moving to a cluster whose center is farther away than the current one is an error
			
			if (distanceToCenter < distance)
			{
				throw new IllegalArgumentException ("The current cluster to which this node belongs is a better choice: " + 
						distanceToCenter + " vs the new one with " + distance);
			}
			
			backupCurrentClusterInfo ();
		}
			
		this.cluster = cluster;
		distanceToCenter = distance;
	}
	
	public boolean isTriedAsClusterCenter() 
	{
		return triedAsClusterCenter;
	}

	public void setTriedAsClusterCenter(boolean triedAsClusterCenter) 
	{
		this.triedAsClusterCenter = triedAsClusterCenter;
	}

	public double getDistanceToCenter() 
	{
		return distanceToCenter;
	}

	private void backupCurrentClusterInfo ()
	{
		if (cluster != null)
		{	
			previousCluster = cluster;
			previousDistanceToCenter = distanceToCenter;
		}
	}
	
	public boolean restoreCluster ()
	{
		cluster = previousCluster;
		
		distanceToCenter = previousDistanceToCenter;
		previousCluster = null;
		previousDistanceToCenter = INFINITY;
		
		if (cluster == null || (cluster.isDismissed () || !cluster.isInitialized ()))
		{
			cluster = null;
			distanceToCenter = INFINITY;
			
			return false;
		}
		else
		{
			// addEntry calls setCluster while cluster already points here with the same distance.
			// The equality passes the distance check, and backupCurrentClusterInfo records this
			// same cluster as previous, so the next two lines clear that self-reference again. If
			// the distance is not below the cluster's diameter, addEntry returns without adding
			// the entry to a list.
			cluster.addEntry (this, distanceToCenter);
			previousCluster = null;
			previousDistanceToCenter = INFINITY;
		}
		
		return true;
	}
	
	public Cluster getPreviousCluster() 
	{
		return previousCluster;
	}

	public double getPreviousDistanceToCenter() 
	{
		return previousDistanceToCenter;
	}

	public String getSignature() 
	{
		return signature;
	}

	public void setSignature(String signature) 
	{
		this.signature = signature;
	}

	@Override
	public void setName (String name)
	{
		super.setName (name);
		// Drops any signature set for the previous name, so a caller must set it again after a
		// rename.
		signature = null;
	}

	public void setDistanceToCenter (double distanceToCenter)
	{
		this.distanceToCenter = distanceToCenter;
	}
}
