/*
 * Groups ClusterEntry objects around a center entry within a fixed diameter. Entries closer than
 * half the diameter go into a core list and the rest into a periphery list. Entries join through
 * addEntry, which also records the cluster and the distance on the entry itself. dismiss undoes
 * this by asking each entry to return to the cluster it held before, and hands back those that
 * cannot. The center is counted in getSize but is stored in neither list.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.clustering;

import java.util.LinkedList;
import java.util.List;

public class Cluster 
{
	private ClusterEntry	center;
	private List<ClusterEntry>	core;
	private List<ClusterEntry>	periphery;
	/**
	 * -1 marks an unset diameter; the constructor always replaces it with a non-negative value.
	 */
	private double			diameter = -1;

	public Cluster (double diameter)
	{
		if (diameter < 0)
			throw new IllegalArgumentException ("A cluster may not have a negative diammeter");
		
		this.diameter = diameter;
		
		this.periphery = new LinkedList<ClusterEntry> ();
		this.core = new LinkedList<ClusterEntry> ();
	}

	public ClusterEntry getCenter() 
	{
		return center;
	}

	public void setCenter(ClusterEntry center) 
	{
		this.center = center;
	}

	public List<ClusterEntry> getCore() 
	{
		return core;
	}

	public void setCore(List<ClusterEntry> core) 
	{
		this.core = core;
	}

	public double getDiameter() 
	{
		return diameter;
	}

	protected void setDiameter(double diameter) 
	{
		this.diameter = diameter;
	}

	public List<ClusterEntry> getPeriphery() 
	{
		return periphery;
	}

	protected void setPeriphery(List<ClusterEntry> periphery) 
	{
		this.periphery = periphery;
	}

	/**
	 * Entries are released before cleanCluster runs, so both lists are still populated while each
	 * entry tries restoreCluster. Only entries whose restore fails end up in the returned list.
	 */
	public List<ClusterEntry> dismiss ()
	{
		List<ClusterEntry> releasedElementsForFollowUp = new LinkedList<ClusterEntry> ();
		
		releaseEntries (core, releasedElementsForFollowUp);
		releaseEntries (periphery, releasedElementsForFollowUp);

		cleanCluster ();
		return releasedElementsForFollowUp;
	}

	public boolean isDismissed () 
	{
		
		// A dismissed cluster has no center and getSize of at most 1, which with the built-in +1 for
		// the center requires both lists to be empty.
		return (center == null && getSize () <= 1);
	}
	
	public boolean isInitialized()
	{
		return (center != null && diameter >= 0);
	}
	
	/**
	 * Distances at or beyond the diameter are dropped without notice. With diameter 10, distance 4
	 * goes to core because it is below 5, 7 goes to periphery, and 10 is dropped. setCluster runs
	 * before the list insert. If the entry already sits closer to another center, or the distance
	 * is negative, it throws IllegalArgumentException and both lists stay unchanged.
	 */
	public void addEntry (ClusterEntry entry, double distance)
	{
		if (distance >= diameter)
			return;
		
		entry.setCluster (this, distance);
		
		if (distance < (diameter / 2))
		{
			core.add (entry);
		}
		else
			periphery.add (entry);
	}

	public int getSize() 
	{
		return (periphery.size () + core.size () + 1);
	}
	
	//TODO: Implement compacting algorithm; currently always returns null.
	public List<ClusterEntry> compactify ()
	{
		if (getAverageDistanceToCenter () > (diameter / 2))
		{
			return null;
		}
			
		return null;
	}
	
	//Can be overridden by inheriting clusters
	public void onFormed ()
	{
		return;
	}
	
	public double getAverageDistanceToCenter ()
	{
		double averageDistanceFromCenter = 0.0;
		
		for (ClusterEntry entry : core)
		{	
			if (entry == null)
				continue;
				
			averageDistanceFromCenter += entry.getDistanceToCenter ();
		}
		
		for (ClusterEntry entry : periphery)
		{
			if (entry == null)
				continue;
				
			averageDistanceFromCenter += entry.getDistanceToCenter ();
		}	
			
		// Divides by the number of non-center slots, null ones included, although nulls add
		// nothing to the sum. A cluster holding only its center yields 0 rather than dividing by
		// zero.
		return getSize () > 1 ? averageDistanceFromCenter / (getSize () - 1) : 0;
	}
	
	private void cleanCluster ()
	{
		center = null;
		core.clear ();
		periphery.clear ();
	}
	
	private void releaseEntries (List<ClusterEntry> entryForRelease, List<ClusterEntry> releasedElementsForFollowUp)
	{
		for (ClusterEntry entry : entryForRelease)
		{	
			if (entry == null)
				continue;
			
			if (!entry.restoreCluster ())
				releasedElementsForFollowUp.add (entry);
			
		}
	}
}
