package com.melnenix.zport.dashboards.service.olap;

import ilog.views.chart.data.IlvDefaultDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class contains methods to generate the value for 
 * horizontal and vertical bar charts.
 */
public class ChartDataService {

	
	/**
	 * 
	 * @param rootNode : Node whose children one level below are plotted on the chart.
	 * @param numOfChars : Maximum number of characters / string to be plotted on chart.
	 * @return IlvDefaultDataSet
	 */
	public IlvDefaultDataSet createDataset(TreeNode rootNode, Measure measure, int numOfChars, Locale locale,
			Map<String, Double>  topOfCubeMeasures, Map<String, Double>  drillPointMeasures, List<Measure> allMeasures) {
		
		Map<String, List<Object>> measureMap = new LinkedHashMap<String, List<Object>>();
		Map<String, List<Object>> sumOfRestMap = new LinkedHashMap<String, List<Object>>();
		List<String> labelVals = new ArrayList<String>();
		
		
		// Only nodes exactly one level below the root are plotted.
		int level = rootNode.getLevel() + 1;
		
		addDatasetNodes(rootNode, measureMap, sumOfRestMap, level, measure, allMeasures, locale, topOfCubeMeasures, drillPointMeasures);
				
		IlvDefaultDataSet dataset = processDatasetLables(measure, measureMap, sumOfRestMap, labelVals, numOfChars, locale);
                
		return dataset;
	}

	
	/**
	 * Recursive method to walk the tree of the rootNode and compose
	 * a map with the names of the nodes at the given level as keys and
	 * their measure value and node id as value. Sum-of-rest nodes are
	 * collected in a separate map.
	 * 
	 * @param treeNode
	 * @param measureMap
	 * @param sumOfRestMap
	 * @param level
	 * @param measure
	 * @param locale
	 * @param topOfCubeMeasures
	 * @param drillPointMeasures
	 */
	private void addDatasetNodes(TreeNode treeNode, Map<String, List<Object>> measureMap, 
			Map<String, List<Object>> sumOfRestMap,	int level, Measure measure, List<Measure> allMeasures, Locale locale, 
			Map<String, Double> topOfCubeMeasures, Map<String, Double> drillPointMeasures) {
		
		// Must run before the measure value is read from this node or its subtree.
		treeNode.addMeasureValueToTreeNodeIfRequired(measure, allMeasures);
		
		// node type 4: sum of the rest
		if(treeNode.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN) {
			
			// Type 4 nodes hold the sum of the remaining siblings. They go to a separate map and
			// never become bars. Unnamed ones are keyed by their parent's name, and a later node
			// with the same key replaces an earlier one.
			List<Object> soList = new ArrayList<Object>();
			soList.add(treeNode.getMeasureValue(measure.getName()));
			String name = treeNode.getName();
			if(name == null) {
				name = "Sum Of Rest Of " + treeNode.getParent().getName();
			}
			sumOfRestMap.put(name, soList);
			
		}
		if(treeNode.getLevel() == level && treeNode.getNodeType() == TreeNode.NODE_TYPE_DIMENSION) {
			
			List<Object> objList = new ArrayList<Object>();
			double mValue = 0.0;
			if(measure.isCalculatedMeasure()) {
				// Hybrid calculated measures use the value stored on the node; other calculated
				// measures are evaluated from the node's measures map.
				if(measure.isHybrid()) {
					mValue = treeNode.getMeasureValue(measure.getName()).doubleValue();
				} else {
					mValue = measure.evaluate(treeNode.getMeasuresMap(), topOfCubeMeasures, drillPointMeasures);
				}
			} else {
				mValue = treeNode.getMeasureValue(measure.getName()).doubleValue();
			}
			
			objList.add(new Double(mValue));
			objList.add(new Integer(treeNode.getId()));
			// Keyed by node name, so two nodes sharing a name produce one bar, holding the values
			// of the one visited later. LinkedHashMap keeps the tree-walk order for the bars. Each
			// value list holds [measure value, node id].
			measureMap.put(treeNode.getName(), objList);
			
		}

		TreeNode[] children = treeNode.getChildren();
		if(children != null) {
			for (TreeNode child : children) {
				addDatasetNodes(child, measureMap, sumOfRestMap, level, measure, allMeasures, locale, topOfCubeMeasures, drillPointMeasures);
			}
		}
	}

	
	/**
	 * Process the measurMap and SumOfRestOfMap generated and compute 
	 * following: 
	 * Y Values, 
	 * X Labels, 
	 * Labels String to be shown while hover of Bar. 
	 * 
	 * @param measure
	 * @param measureMap
	 * @param sumOfRestMap
	 * @param labelVals
	 * @param numOfChars
	 * @return the chart data set
	 */
	private IlvDefaultDataSet processDatasetLables(Measure measure,
			Map<String, List<Object>> measureMap,
			Map<String, List<Object>> sumOfRestMap, List<String> labelVals, int numOfChars, Locale locale) {
		
		double[] yValues = new double[measureMap.size()];
		String[] xLables = new String[measureMap.size()];
		
		Iterator<Map.Entry<String, List<Object>>> itr = measureMap.entrySet().iterator();
        int count=0;
        while(itr.hasNext())
        {
             Map.Entry<String, List<Object>> entry = itr.next();
             xLables[count] = entry.getKey();
             List<Object> objList = entry.getValue();
             yValues[count] = ((Double)objList.get(0)).doubleValue();
             // Infinite values, such as percentages shown as N/A, are plotted as 0.
             if(Double.isInfinite(yValues[count])) {
            	 yValues[count] = 0.0;
             }
             // The hover label uses the full name before truncation, in the form
             // "display:name:value:id".
             labelVals.add(measure.getDisplayName() + ":" + xLables[count] + ":" + yValues[count] + ":" + objList.get(1).toString());
             xLables[count] = getNameString(xLables[count], numOfChars); 
             count++;
        }
		
		IlvDefaultDataSet dataset = new IlvDefaultDataSet(measure.getDisplayName(), yValues);
    	
		String[] labelValsArr = labelVals.toArray(new String[0]);
    	dataset.setDataLabels(xLables);
    	
		// Sorted after the bar values and labels have been set, only to read the min and max.
		Arrays.sort(yValues);
		
        // With no bars both bounds are 0, which the scaled bookmark charts read.
        dataset.putProperty("maxYvalue", yValues.length > 0 ? yValues[yValues.length -1] : 0.0, false); 
        dataset.putProperty("minYvalue", yValues.length > 0 ? yValues[0] : 0.0, false);
        dataset.putProperty("labelValues", labelValsArr, false);
        dataset.putProperty("sumOfRestMap", sumOfRestMap, false);
        dataset.putProperty("isPercentMeasure", new Boolean(measure.isPercentBasedCalculatedMeasure()), false); 
        
        return dataset;
	}

	/**
	 * Names longer than numOfChars are cut and given a ".." suffix; for example, "Supplier" with 3
	 * gives "Sup..".
	 */
	private String getNameString(String nodeName, int numOfChars) {
		
		if(nodeName.length() <= numOfChars) 
			return nodeName;
		else 
			return nodeName.substring(0, numOfChars)+ "..";
	}
	
}
