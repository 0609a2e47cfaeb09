package com.melnenix.spendmanager.components.dataenrichment.services.clustering;

/**
 * A dimension member taking part in clustering: its system id and its name.
 */
public class Entry
{
	private int		id;
	private String	name;

	public Entry ()
	{
	}

	public int getId() 
	{
		return id;
	}

	public void setId(int id) 
	{
		this.id = id;
	}

	public String getName() 
	{
		return name;
	}

	/**
	 * ClusterEntry overrides this to also clear its cached signature.
	 */
	public void setName(String name) 
	{
		this.name = name;
	}
}
