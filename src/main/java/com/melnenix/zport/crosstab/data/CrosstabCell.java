package com.melnenix.zport.crosstab.data;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <b>THIS CLASS CONTAINS ALL DATA ASSOCIATED WITH A CROSSTAB CELL</b>
 * 
 */
public class CrosstabCell {

    private static final Logger loger = Logger.getLogger(CrosstabCell.class);

    private TreeNode rowLeafNode;
    private TreeNode colLeafNode;
    private Map<String, Double> intersectionMeasures;

    /**
     * Constructor accepting a RowLeafNode and a ColLeafNode object
     * 
     * @param rowLeafNode RowLeafNode
     * @param colLeafNode ColLeafNode
     */
    public CrosstabCell(TreeNode rowLeafNode, TreeNode colLeafNode) {
        this.rowLeafNode = rowLeafNode;
        this.colLeafNode = colLeafNode;
    }
    
    /**
     * Method for retrieving the RowLeafNode object associated with this CrosstabCell object
     * 
     * @return RowLeafNode
     */
    public TreeNode getRowLeafNode() {
        return rowLeafNode;
    }

    /**
     * Method for retrieving the ColLeafNode object associated with this CrosstabCell object
     * 
     * @return ColLeafNode
     */
    public TreeNode getColLeafNode() {
        return colLeafNode;
    }

    /**
     * Method for retrieving the Intersection based measure data associated with this CrosstabCell
     * object
     * 
     * @return Map<String, Double>
     */
    public Map<String, Double> getIntersectionMeasures() {
        return intersectionMeasures;
    }

    /**
     * Method for retrieving the value of a particular measure
     */
    public double getIntersectionMeasure(String measureName) {
        // Names are lower-cased on lookup as on storage; a name never summed makes the unboxing of
        // the missing value throw, as does calling this before any sum.
        return intersectionMeasures.get(measureName.toLowerCase());
    }
    
    /**
     * Adds measureValue to any running total under the lower-cased name, creating the map on first
     * use; summing 2.0 then 3.5 under "Spend" stores 5.5 under "spend".
     */
    public void sumIntersectionMeasure(String measureName, double measureValue) {
        double newVal = measureValue;
        if (null == intersectionMeasures)
            intersectionMeasures = new HashMap<String, Double>();
        Double num = intersectionMeasures.get(measureName.toLowerCase());
        if (num != null)
            newVal += num;
        intersectionMeasures.put(measureName.toLowerCase(), newVal);  
    }

    /**
     * Method to debug crosstab data
     */
    public void print() {
        // Reads the key "measure_count" directly and needs both leaf nodes and at least one summed
        // measure to be set.
        loger.info(rowLeafNode.getKey() + "::" + colLeafNode.getKey() + " ["+intersectionMeasures.get("measure_count")+"]");
    }

}
