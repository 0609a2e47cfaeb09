/*
 * Renders a filter on one dimension's key column from a list of integer node ids.
 * getCommaSeperatedNodeIdsValue joins the ids once and caches the string, and getExpression uses
 * that string. Ids set after the first call are therefore not reflected, and toString shows null
 * until that call.
 */
package com.melnenix.zport.analytics.request;

import java.util.ArrayList;
import java.util.List;

/*
 * Filter on a dimension by a set of node ids, rendered as a MySQL expression.
 * The same class serves security, session and context filters.
 */
public class DimensionFilter {

	private String dimension = null;
	private List<Integer> nodeIds = new ArrayList<Integer>();
	private String commaSeperatedNodeIdsValue = null;
	
	public String getDimension() {
		return dimension;
	}
	public void setDimension(String dimension) {
		this.dimension = dimension;
	}
	
	@Override
	public String toString() {
		return "DimSecurityFilter[name='" + dimension + ", ids='" + commaSeperatedNodeIdsValue + "']";
	}

	
	public String getExpression(){
		String nodeIdsValue = getCommaSeperatedNodeIdsValue();
		// With dimension "Account", ids [7] give "Account_ID = 7" and ids [7, 9] give "Account_ID
		// IN (7,9)".
		StringBuffer result = new StringBuffer(dimension).append("_ID");
		if(nodeIdsValue.indexOf(",") < 0)
			result.append(" = ").append(nodeIdsValue);
		else
			result.append(" IN (").append(nodeIdsValue).append(")");

		return  result.toString();
	}
	
	public String getCommaSeperatedNodeIdsValue(){
		
		StringBuffer buffer = new StringBuffer();
		if(commaSeperatedNodeIdsValue == null){
		
			if(nodeIds != null){
				for (Integer integer : nodeIds) {
					buffer.append(integer).append(",");
				}
			}			
			// The trailing comma is dropped; a null or empty id list caches an empty string.
			commaSeperatedNodeIdsValue = buffer.length() > 0 ? buffer.substring(0,buffer.lastIndexOf(",")) : "";
		}
		return commaSeperatedNodeIdsValue;
	}
	public void setNodeIds(List<Integer> nodeIds) {
		this.nodeIds = nodeIds;
	}
	public List<Integer> getNodeIds() {
		return this.nodeIds;
	}
}
