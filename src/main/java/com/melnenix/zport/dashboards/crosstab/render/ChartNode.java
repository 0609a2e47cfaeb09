package com.melnenix.zport.dashboards.crosstab.render;

/**
 * Name X or Y nodes used in the chart.
 * 
 * 
 */
public class ChartNode implements Comparable {
	private String val;

	public ChartNode(String first) {
			val = first;
	}

	// Contstructor that takes two values
	// Used in case of Multi Dimensional X axis data
	public ChartNode(String first, String second) {
		StringBuffer sBuf = new StringBuffer();
		if (first != null) {
			sBuf.append(first);

			if (second != null) {
				sBuf.append(",").append(second);
			}
		}
		val = sBuf.toString();
	}
	
	public String getVal() {
		return val;
	}	

	public int compareTo(Object obj) {
		// If obj is not valid, return 1
		if (obj != null) {
			ChartNode chn = (ChartNode) obj;
			int cmp = val.compareTo(chn.getVal());

			return cmp;

		} else {
			return 1;
		}

	}

	public String toString() {
		return val;
	}
}
