/*
 * A clusterable dimension node that holds a name, tree ids and paths, cluster bookkeeping and a
 * map of string attributes. compare returns a distance, where 0 means identical, built as 1 minus
 * the Jaro similarity. It measures the two names and, when this entry has attributes, each of its
 * attribute values against the value under the same key in the other entry. Every string first
 * goes through filter, which applies the vendor erase patterns only while doVenodrSemantics is
 * true.
 */
package com.melnenix.kdd.analysis.projectionapi;

import com.melnenix.kdd.parsers.FilterPattern;
import com.melnenix.kdd.parsers.VendorPatterns;
import com.wcohen.ss.Jaro;
import com.wcohen.ss.api.StringDistance;

import java.util.HashMap;
import java.util.Map;

public class DimensionEntry implements HilbertEntry {
	
	/**
	 * Static and shared by all instances; compare and filter use it and the erase patterns without
	 * any per-entry state.
	 */
	private static StringDistance jaroDistance = new Jaro().getDistance();
	private static FilterPattern[] emptyPatterns = VendorPatterns.getErasePatterns();
	private boolean doVenodrSemantics = false;
	
	private int dimensionSysId;
	private int dimensionSysPid;
	private String dimensionNodeName;
	private String filteredName;
	private boolean isClustered;
	private int clusterPid;
	private double clusterScore;
	private double[] nameProjection;
	private Map<String, String> attributeNameValueMap = new HashMap<String, String>(INIT_SIZE);
	private int noOfEntriesFound;//this holds count of no of entries found in this cluster
	private String fullTreePathIds;
	private String fullTreePathNames;

	/**
	 * A compile-time constant, so its value 10 is already available when the attribute map
	 * initializer above runs.
	 */
	private static final int INIT_SIZE = 10;
	
	public DimensionEntry()
	{
		isClustered = false;;
	}
	
	public String getFullTreePathIds() {
		return fullTreePathIds;
	}

	public void setFullTreePathIds(String fullTreePathIds) {
		this.fullTreePathIds = fullTreePathIds;
	}

	public String getFullTreePathNames() {
		return fullTreePathNames;
	}

	public void setFullTreePathNames(String fullTreePathNames) {
		this.fullTreePathNames = fullTreePathNames;
	}

	public int getDimensionSysId() {
		return dimensionSysId;
	}

	public void setDimensionSysId(int dimensionSysId) {
		this.dimensionSysId = dimensionSysId;
	}

	public String getDimensionNodeName() {
		return dimensionNodeName;
	}

	public double getClusterScore() {
		return clusterScore;
	}

	public void setClusterScore(double clusterScore) {
		this.clusterScore = clusterScore;
	}

	public void setName(String name) {
		this.dimensionNodeName = name;
	}
	
	public String getName() {
		return this.dimensionNodeName;
	}	

	public int getClusterPid() {
		return clusterPid;
	}
	
	public void setClusterPid(int clusterPid) {
		this.clusterPid = clusterPid;
	}
	
	public int getDimensionSysPid() {
		return dimensionSysPid;
	}
	
	public void setDimensionSysPid(int dimensionSysPid) {
		this.dimensionSysPid = dimensionSysPid;
	}

	public double[] getNameProjection() {
		return nameProjection;
	}

	public boolean isClustered() {
		return isClustered;
	}
	
	public void setClustered(boolean clustered) {
		this.isClustered = clustered;
	}

	public int getNoOfEntriesFound() {
		return noOfEntriesFound;
	}

	public void setNoOfEntriesFound(int noOfEntriesFound) {
		this.noOfEntriesFound = noOfEntriesFound;
	}

	public double compare(HilbertEntry entry) {
		double score = 0.0;
		int numberOfAttributes = attributeNameValueMap.size();
		// The argument must be a DimensionEntry; any other HilbertEntry causes a
		// ClassCastException.
		DimensionEntry sourceDimensionEntry = (DimensionEntry) entry;
		double nameDistance = 1 - jaroDistance.score(filter(this.dimensionNodeName),filter(sourceDimensionEntry.getName()));
		// Only this entry's attributes drive the loop, so attributes that exist only on the other
		// entry are ignored.
		if(numberOfAttributes>0) {
			double meanAttrDistance = 0.0;
			double attrDistance = 0.0;
			for (Map.Entry<String, String> attr : this.attributeNameValueMap.entrySet()) {
				String attrName = attr.getKey();
				String attrValue = attr.getValue();
				String sourceAttrValue = sourceDimensionEntry.getAttributeValue(attrName);
				attrDistance = 1 - jaroDistance.score(filter(attrValue),filter(sourceAttrValue));
				meanAttrDistance += attrDistance;
			}
			meanAttrDistance /= numberOfAttributes;
			
			// The name and the attribute average get equal weight whatever the attribute count.
			// For example, a name distance of 0.4 and attribute distances of 0.1 and 0.3 give a
			// mean of 0.2 and a score of 0.5 × (0.4 + 0.2) = 0.3.
			score = 0.5 * (meanAttrDistance + nameDistance);

		} else {
			score = nameDistance;
		}
		return score;
	}	

	private String filter(String val){
		// Null or blank input is returned unchanged, without being trimmed or lowercased.
		if( val == null || val.trim().length() == 0)
			return val;
    	String value = val;
    	if (doVenodrSemantics) {
    		// apply the vendor-specific erase patterns
    		value = " " + value.toLowerCase();
    		for(int i = 0; i < emptyPatterns.length; i++){
    			value = emptyPatterns[i].filter(value);
    		}
    		value = value.trim();
    	}
    	return value;
    }

	public boolean isDoVenodrSemantics() {
		return doVenodrSemantics;
	}

	public void setDoVenodrSemantics(boolean doVenodrSemantics) {
		this.doVenodrSemantics = doVenodrSemantics;
	}
	
	/**
	 * Exposes the same filter that compare uses, so callers can prepare text exactly as the
	 * comparison sees it.
	 */
	public String doFilter(String val) {
		return filter(val);
	}

	public String getAttributeValue(String attributeName) {
		return (attributeNameValueMap!=null?attributeNameValueMap.get(attributeName):null);
	}
	
	public void setAttribute(String attributeName,String attributeValue) {
		if(this.attributeNameValueMap!=null) this.attributeNameValueMap.put(attributeName, attributeValue);
	}	
	
	/**
	 * Merges into the existing map: matching keys are overwritten and other attributes are kept; a
	 * null argument is ignored.
	 */
	public void setAttributes(Map<String, String> attrNameValueMap) {
		if(attrNameValueMap!=null && this.attributeNameValueMap!=null) {
			for (Map.Entry<String, String> attr : attrNameValueMap.entrySet()) {
				this.attributeNameValueMap.put(attr.getKey(), attr.getValue());
			}
		}
	}		
	
	/**
	 * Returns a fresh copy, so changes a caller makes to it do not reach this entry.
	 */
	public Map<String, String> getAttributes() {
		Map<String, String> attrNameValueMap = new HashMap<String,String>();
		for (Map.Entry<String, String> attr : this.attributeNameValueMap.entrySet()) {
			attrNameValueMap.put(attr.getKey(), attr.getValue());
		}
		return attrNameValueMap;
	}
	
	public void removeAllAttributes() {
		if(this.attributeNameValueMap!=null) this.attributeNameValueMap.clear();
	}

	public int getAttributeCount() {
		return (attributeNameValueMap!=null?attributeNameValueMap.size():null);
	}
	
	public String getFilteredName() {
		return filteredName;
	}

	public void setFilteredName(String filteredName) {
		this.filteredName = filteredName;
	}
}
