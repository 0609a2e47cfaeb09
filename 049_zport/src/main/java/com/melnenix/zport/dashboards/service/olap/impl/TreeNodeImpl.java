/*
 * Models one node of a tree of rows, carrying an id, level, numeric type code, name, string
 * attributes and measure values summed per name. addChild appends to a lazily created child list
 * and sets the child's parent, which getName of a type 4 node reads. The package's comparators
 * reorder a node's direct children through sortImmediateChildren. dispose tears down a whole
 * subtree recursively.
 */
package com.melnenix.zport.dashboards.service.olap.impl;

import com.melnenix.zport.dashboards.request.MeasureInfo;
import com.melnenix.zport.dashboards.service.olap.Measure;
import com.melnenix.zport.dashboards.service.olap.TreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of {@link TreeNode}.
 *
 */
public class TreeNodeImpl implements TreeNode {

	// instance variables
	private int id;
	private int level;
	private int type;
	/**
	 * Kept by callers through set and increment, apart from the child list size; dispose resets it
	 * to zero.
	 */
	private int actualChildCount;
	/**
	 * Null until the first addChild(child), and null again after clearChildrenList or dispose.
	 */
	private List<TreeNode> childrenList;
	private int beginIndex;
	private boolean leafNode;
	private String name;
	private Map<String, Double> measures;
	/**
	 * Insertion-ordered, created on the first addAttribute; its values are never null because null
	 * is stored as "".
	 */
	private Map<String, String> attributes;
	private Map<String, Double> topOfCubeMeasures;
	private Map<String, Double> drillPointMeasures;
	private TreeNode parent;

	/**
	 * Constructor
	 */
	public TreeNodeImpl() {
		this.type = 1;
	}

	/**
	 * Constructor
	 * @param type The type of TreeNode that will be constructed.
	 */
	public TreeNodeImpl(int type) {
		this.type = type;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public void setParent(final TreeNode parent) {
		this.parent = parent;
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public void setId(final int id) {
		this.id = id;
	}

	@Override
	public String getName() {
		// a virtual node (type 4) carries its parent's name as suffix
		if(this.type == 4){
			// Requires a parent; for example, name "Rest" under a parent named "Europe" yields
			// "Rest Europe".
			return this.name + " " + this.parent.getName();
		}
		return this.name;
	}

	@Override
	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public int getLevel() {
		return this.level;
	}

	@Override
	public void setLevel(final int level) {
		this.level = level;
	}

	@Override
	public int getNodeType() {
		return this.type;
	}

	@Override
	public void setNodeType(final int type) {
		this.type = type;
	}

	@Override
	public int getActualChildCount() {
		return this.actualChildCount;
	}

	@Override
	public void setActualChildCount(final int count) {
		this.actualChildCount = count;
	}

	@Override
	public void incrementActualChildCount() {
		this.actualChildCount++;

	}

	@Override
	public final boolean isLeafNode() {
		return leafNode;
	}

	@Override
	public final void setLeafNode(final boolean leafNode) {
		this.leafNode = leafNode;
	}

	@Override
	public int getBeginIndex() {
		return this.beginIndex;
	}

	@Override
	public void setBeginIndex(final int beginIndex) {
		this.beginIndex = beginIndex;
	}

	@Override
	public boolean removeChild(final TreeNode childNode) {
		boolean bResult = false;
		if (this.childrenList != null) {
			// Returns false when no child was ever added; the removed child keeps its parent link.
			bResult = this.childrenList.remove(childNode);
		}
		return bResult;
	}

	@Override
	public void addChild(final TreeNode child) {
		if (null == this.childrenList) {
			this.childrenList = new ArrayList<TreeNode>(100);
		}

		this.childrenList.add(child);
		child.setParent(this);
	}

	@Override
	public TreeNode[] getChildren() {
		if (this.childrenList != null && this.childrenList.size() > 0) {
			return this.childrenList.toArray(new TreeNode[0]);
		}

		// Null stands for both no list and an empty list, so callers must check for it.
		return null;
	}

	@Override
	public void clearChildrenList() {
		if (this.childrenList != null && this.childrenList.size() > 0) {
			childrenList.clear();
			childrenList = null;
		}
	}

	/**
	 * Returns the top-of-cube measures.
	 * @return map of measure name to value
	 */
	public Map<String, Double> getTopOfCubeMeasures() {
		return topOfCubeMeasures;
	}


	/**
	 * Sets the top-of-cube measures.
	 * @param topOfCubeMeasures map of measure name to value
	 */
	public void setTopOfCubeMeasures(Map<String, Double> topOfCubeMeasures) {
		this.topOfCubeMeasures = topOfCubeMeasures;
	}

	public Map<String, Double> getDrillPointMeasures() {
		return drillPointMeasures;
	}

	public void setDrillPointMeasures(Map<String, Double> drillPointMeasures) {
		this.drillPointMeasures = drillPointMeasures;
	}

	@Override
	public Map<String, Double> getMeasuresMap() {
		return this.measures;
	}

	@Override
	public Number getMeasureValue(String measure) {
		// Throws NullPointerException until sumMeasure has run once; an unknown name returns null.
		return this.measures.get(measure);
	}

	@Override
	public void sumMeasure(String measureName, double value) {
		double newVal = value;
		if (null == this.measures) {
			this.measures = new HashMap<String, Double>();
		}

		Number num = (Double)this.measures.get(measureName);

		if (num != null) {
			// Adds onto any earlier total: summing "cost" with 2.5 and then 1.5 stores 4.0.
			newVal += num.doubleValue();
		}

		this.measures.put(measureName, new Double(newVal));
	}

	@Override
	public void addMeasureValueToTreeNodeIfRequired(Measure measures, List<Measure> allMeasureMeta){

		// Inputs are filled in only for measures flagged calculated-in-calculated, and only on
		// nodes that already hold measures.
		if(!measures.isCalculatedInCalculated()){
			return;
		}

		if(getMeasures() == null){
			return;
		}

		List<Measure> measuresUsed = MeasureInfo.getMeasuresUsedInCalculatedMeasureFormula(measures, allMeasureMeta, false);

		for (Measure measure : measuresUsed) {
			if(getMeasures().containsKey(measure.getName())){
				continue;
			}
			// Each missing input is evaluated against a read-only view of the live map, so inputs
			// added earlier in this loop are visible to later evaluations.
			sumMeasure(measure.getName(), measure.evaluate(getMeasures(), null, null));
		}

	}

	public Map<String, Double> getMeasures() {
		if (measures != null) {
			return Collections.unmodifiableMap(this.measures);
		}
		return null;
	}

	@Override
	public String getAtributeValue(final String column) {
		// Case-insensitive, so "FULL_NM" also returns the name, including a type 4 node's parent
		// suffix.
		if (column.equalsIgnoreCase("full_nm")) {
			return getName();
		}

		if (null == this.attributes) {
			// A node without attributes answers "" for any column, but a node with attributes
			// answers null for a column it lacks; the attribute comparator sorts null after every
			// value but collates "".
			return "";
		}

		return this.attributes.get(column);
	}

	@Override
	public void addAttribute(String attributeColumnName, String value) {
		if (null == this.attributes) {
			this.attributes = new LinkedHashMap<String, String>(10);
		}
		this.attributes.put(attributeColumnName, value == null ? "" : value);
	}

	@Override
	public void dispose() {
		// Only the count, measures, attributes and children are reset; parent, id, name, type and
		// the top-of-cube and drill-point maps are kept.
		this.actualChildCount = 0;

		if (this.measures != null) {
			this.measures.clear();
		}

		if (this.attributes != null) {
			this.attributes.clear();
		}

		if (this.childrenList != null && this.childrenList.size() > 0) {
			for (Iterator<TreeNode> iter = this.childrenList.iterator(); iter.hasNext();) {
				// Every child must be a TreeNodeImpl or the cast throws ClassCastException;
				// children are disposed before this list is cleared.
				TreeNodeImpl child = (TreeNodeImpl) iter.next();
				child.dispose();
			}

			this.childrenList.clear();
		}

		this.childrenList = null;
		this.measures = null;
		this.attributes = null;
	}

	@Override
	public void sortImmediateChildren(final Comparator<TreeNode> comparator) {
		if (this.childrenList != null && this.childrenList.size() > 0) {
			// Only direct children are reordered; the package's comparators break ties by id.
			Collections.sort(this.childrenList, comparator);
		}
	}

	@Override
	public void addChild(int index, final TreeNode childNode) {
		// Requires a list created by an earlier addChild(child), and unlike that method it leaves
		// the child's parent unset.
		this.childrenList.add(index, childNode);

	}

	@Override
	public boolean hasHiddenChildNodes() {
		if(this.childrenList == null || this.childrenList.isEmpty()){
			return false;
		}

		for (TreeNode child : this.childrenList) {
			if(child.getNodeType() == 4){
				return true;
			}
		}

		return false;
	}

	@Override
	public TreeNode getSumOfRestOfVirtualChild() {
		if(this.childrenList == null || this.childrenList.isEmpty()){
			return null;
		}

		for (TreeNode child : this.childrenList) {
			if(child.getNodeType() == 4){
				// Returns the first type 4 child, the same one hasHiddenChildNodes detects; null
				// when none exists.
				return child;
			}
		}

		return null;
	}

}
