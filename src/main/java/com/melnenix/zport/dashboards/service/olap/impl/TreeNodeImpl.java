/*
 * Implements a node of the result tree built for a rollup: it keeps an id, a level, a node type, a
 * name, a parent link, an ordered list of child nodes, summed measure values and string
 * attributes. Children are added through addChild, which also sets the child's parent, and can be
 * sorted one level at a time with a comparator. Measures build up through sumMeasure and are read
 * back through a read-only view. Virtual children that stand for the sum of hidden children are
 * found by node type, and dispose clears a whole subtree recursively.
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

public class TreeNodeImpl implements TreeNode
{
	private int                      id;
	private int                      level;
	private int                      type;
	/**
	 * Child count set or incremented by callers; it is kept apart from the size of the children
	 * list.
	 */
	private int                      actualChildCount;
	/**
	 * Created on the first addChild and reset to null by dispose, and by clearChildrenList when it
	 * is non-empty, so null and empty both mean no children.
	 */
	private List<TreeNode>           childrenList;
	private int						 beginIndex;
	private boolean				     leafNode;
	
	private String                   name;
	/**
	 * Created by the first sumMeasure call; null until then.
	 */
	private Map<String, Double>      measures;
	private Map<String, String>      attributes;
	private Map<String, Double>      topOfCubeMeasures;
	private Map<String, Double>      drillPointMeasures;
	private TreeNode parent;
	
	public TreeNodeImpl()
	{
		// Nodes built without a type start as type 1.
		this.type = 1;
	}
	
	public TreeNodeImpl(final int type)
	{
		this.type = type;
	}
	
	public TreeNode getParent()
	{
		return parent;
	}
	
	@Override
	public void setParent(TreeNode parent)
	{
		this.parent = parent;
	}

	public int getId()
	{
		return id;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	/**
	 * A type 4 node needs its parent set, because its name is built from parent.getName(): the
	 * name "Other" with parent "Europe" gives "Other Europe".
	 */
	public String getName()
	{
		// node type 4 shows its name followed by the parent's name
		if(type == 4)
			return this.name + " " + parent.getName();
		else
			return this.name;		
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public int getLevel()
	{
		return level;
	}
	
	public void setLevel(int level)
	{
		this.level = level;
	}
	
	public int getNodeType()
	{
		return type;
	}
	
	public void setNodeType(int type)
	{
		this.type = type;
	}
	
	public int getActualChildCount()
	{
		return actualChildCount;
	}
	
	public void setActualChildCount(int count)
	{
		this.actualChildCount = count;
	}

	public void incrementActualChildCount()
	{
	    actualChildCount++;
	}
	
	public final boolean isLeafNode()
	{
		return leafNode;
	}

	public final void setLeafNode(boolean leafNode)
	{
		this.leafNode = leafNode;
	}
	
	public int getBeginIndex()
	{
		return beginIndex;
	}

	public void setBeginIndex(int beginIndex)
	{
		this.beginIndex = beginIndex;
	}	
	
    @Override
    public boolean removeChild(TreeNode childNode) 
    {
        if (childrenList != null) {
            // Removal uses the list's equals-based match and leaves the removed child's parent
            // link unchanged.
            return this.childrenList.remove(childNode);
            
        }
        
        return false;
    }    
	
    @Override
    public void addChild(TreeNode child) 
    {
        if (null == this.childrenList) {
            // The list is created lazily with room for 100 children; setting the parent here keeps
            // getName and getParent working for the new child.
            this.childrenList = new ArrayList<TreeNode>(100);
        }
        this.childrenList.add(child);
        child.setParent(this);
    }	
    
	public TreeNode[] getChildren()
	{
		// Returns a fresh array, so changes to it do not affect the node; no children gives null,
		// not an empty array.
		if((childrenList != null) && (childrenList.size() > 0))
			return childrenList.toArray(new TreeNode[0]);
		return null;
	}
	
	public void clearChildrenList()
	{
		// An empty list is left in place rather than set to null; elsewhere both states read as no
		// children.
		if((childrenList != null) && (childrenList.size() > 0))
		{
			childrenList.clear();			
			childrenList = null;
		}
	}
	
	public Map<String, Double> getTopOfCubeMeasures()
    {
        return topOfCubeMeasures;
    }

    public void setTopOfCubeMeasures(Map<String, Double> topOfCubeMeasures)
    {
        this.topOfCubeMeasures = topOfCubeMeasures;
    }

    public Map<String, Double> getDrillPointMeasures()
    {
        return drillPointMeasures;
    }

    public void setDrillPointMeasures(Map<String, Double> drillPointMeasures)
    {
        this.drillPointMeasures = drillPointMeasures;
    }

	public Map<String, Double> getMeasuresMap()
	{
		return this.measures;
	}
	
	public Number getMeasureValue(final String measure)
	{
		// Throws NullPointerException if no measure has been summed yet, because the map is
		// created only by sumMeasure.
		return this.measures.get(measure);
	}
	
	public void sumMeasure(final String measureName, final double value)
	{		
		double newVal   = value;			
		// Adds to any earlier value: summing 10 and then 5 under one name stores 15.0.
		if(null == measures) {
	        measures = new HashMap<String, Double>();
	    }		
		
		Number num    = measures.get(measureName);		
		if(num != null) {
			newVal += num.doubleValue();
		}	
		
		measures.put(measureName, new Double(newVal));
	}
	
	/**
	 * If the calculated measure depends upon calculated measure evaluates and
	 * adds it to tree node if required
	 * @param measures
	 * @param allMeasureMeta 
	 */
	public void addMeasureValueToTreeNodeIfRequired(final Measure measures, final List<Measure> allMeasureMeta) 
	{
	    // Only measures flagged as calculated-in-calculated are handled, and only once this node
	    // holds some measure values.
	    if (!measures.isCalculatedInCalculated()) {
	        return;
	    }

	    if (this.getMeasures() == null) {
	        return;
	    }
	    List<Measure> measuresUsed = MeasureInfo.getMeasuresUsedInCalculatedMeasureFormula(measures, allMeasureMeta, false);
	    // For each measure the formula uses that the node lacks, the value is computed from the
	    // node's current measures and summed in; values already present are left alone.
	    for(Measure m : measuresUsed) 
	    {
	        if (this.getMeasures().containsKey(m.getName())) {
	           continue;
	        }
	        
	        this.sumMeasure(m.getName(), m.evaluate(this.getMeasures(), null,
                    null));
	    }
	}

	public Map<String, Double> getMeasures()
	{
		// Callers get a read-only view, and writes go through sumMeasure. Null means no measure
		// has been summed yet.
		if(measures != null)
			return Collections.unmodifiableMap(this.measures);
		return null;
	}
	
	public String getAtributeValue(final String column)
	{
        // The "full_nm" key, in any case, goes to getName, so type 4 nodes report the combined
        // name; other keys match case-sensitively.
        if (column.equalsIgnoreCase("full_nm")) {
            return this.getName();
        }

	    // A node with no attributes answers "" for any other column, while a node with attributes
	    // answers null for a column it lacks. In TreeNodeAttributeComparator, null sorts after all
	    // values, but "" sorts as an ordinary string.
	    if(null == attributes)      
	        return "";
		
		return attributes.get(column);
	}
	
	public void addAttribute(final String attributeColumnName, final String value)
	{
	    if(null == attributes)
			attributes = new LinkedHashMap<String, String>(10);
		// A null value is stored as "", and the LinkedHashMap keeps insertion order.
		attributes.put(attributeColumnName, value == null ? "" : value);		
	}
	
	public void dispose()
	{
		this.actualChildCount = 0;
		if(measures != null)
			this.measures.clear();
		if(attributes != null)
			this.attributes.clear();
		
		TreeNodeImpl child = null;
		if((childrenList != null) && (childrenList.size() > 0))
		{
			for(Iterator<TreeNode> iter = childrenList.iterator(); iter.hasNext();)
			{
				// Each child must be a TreeNodeImpl, because the cast fails for any other
				// TreeNode; each one is disposed depth-first before the list is cleared.
				child = (TreeNodeImpl)iter.next();
				child.dispose();		
			}			
			childrenList.clear();	
		}
		childrenList = null;
		measures = null;
		attributes = null;
	}
	
    @Override
    public void sortImmediateChildren(final Comparator<TreeNode> comparator) {
        if((childrenList != null) && (childrenList.size() > 0))
        {
            // Sorts only the direct children; grandchildren keep their order until they are sorted
            // through their own parent.
            Collections.sort(childrenList, comparator);
        }        
    }

    @Override
    public void addChild(final int index, final TreeNode childNode) {
        // Unlike addChild(child), this neither creates the list nor sets the child's parent, so an
        // earlier addChild must already have created the list.
        this.childrenList.add(index, childNode);
    }

    @Override
    public boolean hasHiddenChildNodes() {
        if (this.childrenList == null || this.childrenList.isEmpty()) {
            return false;
        }
        // Scans for a child whose type marks it as the sum of hidden children.
        for (TreeNode child : this.childrenList) {
            if (child.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN) {
                return true;
            }
        }
        return false;
    }

    @Override
    public TreeNode getSumOfRestOfVirtualChild() {
        if (this.childrenList == null || this.childrenList.isEmpty()) {
            return null;
        }
        // Returns the first such child in list order, or null if there is none.
        for (TreeNode child : this.childrenList) {
            if (child.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN) {
                return child;
            }
        }
        return null;
    }
}
