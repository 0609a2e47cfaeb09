package com.melnenix.service.cube.data;

import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.ParserException;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.util.EncodeUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a node of DimennsionView tree structure for NavigationPanel tree view.
 * 
 */
public class TreeNode{
	/**
	 * The class does not implement Serializable, so this serialVersionUID has no effect unless
	 * that interface is added.
	 */
	private static final long serialVersionUID = -6971666424467455263L;
	
    /**
     * Different types of nodes.
     */
    public static enum NodeType implements Serializable {
    	NODE_TYPE_DIMENSION,						            // a normal dimension node.
    	NODE_TYPE_DIMENSION_LARGE,
    	NODE_TYPE_VIRTUAL_ROOT,								    // a virtual root.
	    NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN,			    // a virtual node at next level to display sum of hidden 
                                                                // children from specified next lower level.
    	NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN,			    // a virtual node at next level to display sum of visible 
                                                                // children from specified next lower level.
    	NODE_TYPE_VIRTUAL_SUM_OF_CHECKED_NODES;			        // a virtual node at next level to sum of checked
                                                                // children from the specified level.
		
		public int getIntValue() {
			// The numbering is one-based: NODE_TYPE_DIMENSION maps to 1 and
			// NODE_TYPE_VIRTUAL_SUM_OF_CHECKED_NODES maps to 6. Reordering or inserting constants
			// changes these values.
			return ordinal() + 1;
		}
	}
		
	private int id;
	private int level;												// logical level from root level.
	private NodeType type;
	private int actualChildCount;
	private List<TreeNode> childrenList;
	private int beginIndex;										
	private boolean leafNode;
	private String name;
	
	/* Measures. */
	private Map<String, Double> measures;
	private Map<String, MaskingNode> dynamicMaskMeasures;
	
	/* Attributes. */
	private Map<String, String> attributes;
	private Map<String,String> attributeTypes;
	private TreeNode parent;

    /**
     * Constructor.
     */
    public TreeNode() {
        // A node built with the no-argument constructor is a normal dimension node, so
        // isVirtualNode() returns false for it.
        type = NodeType.NODE_TYPE_DIMENSION;
		// The mask map starts non-null so canMaskMeasure() and addDynamicMaskMeasureDimId() work
		// without setup. The map can still become null through setDynamicMaskMeasure(null).
		dynamicMaskMeasures = new HashMap<String, MaskingNode>();
    }

    
    /**
     * Constructor that initializes this node as the specified type.
     * 
     * @param type Node type.
     */
    public TreeNode(NodeType type) {
   		this.type = type;
		dynamicMaskMeasures = new HashMap<String, MaskingNode>();
    }
    
    public void setAttributeTypes(Map<String,String> attributeTypes){
    	this.attributeTypes = attributeTypes;
    }
    public TreeNode getParent() {
		return parent;
	}


	public void setParent(TreeNode parent) {
		this.parent = parent;
	}


	/**
	 * 
	 * Returns the dimension id of this tree node.
	 * 
	 */
	public int getId() 										{ return id; }
	
	/**
	 * 
	 * Sets dimension id for this tree node.
	 * 
	 * @param id Dimension id
	 */
	public void setId(int id) 								{ this.id = id; }
	
	/**
	 * 
	 * Returns name of this node.
	 * 
	 */
	public String getName() 								{ return name; }
	
	/**
	 * 
	 * Sets name for this node.
	 * 
	 * @param name Name of the node
	 */
	public void setName(String name) 						{ this.name = name; }
	
	
	/**
	 * 
	 * Returns logical level for this node. Logical levels are numbered starting from 0.
	 * 
	 * @return Level of this node
	 */
	public int getLevel() 									{ return level; }
	
	/**
	 * 
	 * Sets logical level for this node Logical levels are numbered starting from 0.
	 * 
	 * @param level Level to be set
	 */
	public void setLevel(int level) 						{ this.level = level; }
	
	/**
	 * 
	 * Returns type of this node.
	 */
	public NodeType getNodeType() 							{ return type; }
	
	/**
	 * 
	 * Set type of this node.
	 * 
	 * @param type Type of the node
	 */
	public void setNodeType(NodeType type) 					{ this.type = type; }
	
	/**
	 * 
	 * Returns actual number of children of this node.
	 */
	public int getActualChildrenCount() 					{ return actualChildCount; }

	/**
	 * 
	 * Sets actual children count. This count is irrespective of the display limit.
	 * 
	 * @param count Child count of this node
	 */
	public void setActualChildCount(int count)				{ actualChildCount = count; }
	
	/**
	 * 
	 * Increments actual children count. This count is irrespective of the display limit.
	 */
	public void incrementActualChildCount()					{ ++actualChildCount; }
	
	/**
	 * 
	 * Returns whether a node is leaf node or not.
	 */
	public final boolean isLeafNode() 						{ return leafNode; }
	
	/**
	 * 
	 * Sets whether a node is leaf node or not.
	 */
	public final void setLeafNode(boolean leafNode) 		{ this.leafNode = leafNode; }

	/**
	 * 
	 * Returns begin index.
	 */
	public int getBeginIndex()	 					    	{ return beginIndex; }

	/**
	 * 
	 * Sets a begin index for this node. Actual siblings of node can be more than the siblings 
	 * present in the tree; the rest of the siblings are paged.
	 * 
	 * @param index Begin index
	 */
	public void setBeginIndex(int index) 					{ this.beginIndex = index; }


    /**
     * Removes the child node.
     *
     * @param child Child node
     *
     * @return true if the child is successfully removed, false if the child is
     * not in the list or children or the list itself is null.
     */
    public boolean removeChild(TreeNode child) {
        // The list is created lazily and is set back to null by clearChildrenList() and dispose(),
        // so a node with no children returns false here.
        if(childrenList != null)
            return childrenList.remove(child);
        else
            return false;
    }

    /**
	 * 
	 * Adds <code>TreeNode</code> as a child to this node.
	 * 
	 * @param child Child node
	 */
	public void addChild(TreeNode child) {
		
		if (null == childrenList) {
			
			// The list is created on the first add. Until then, and after clearChildrenList() or
			// dispose(), childrenList is null.
			childrenList = new ArrayList<TreeNode>(100);
		}
		
		childrenList.add(child);
        // The parent link is set only on this path. addChild(int, TreeNode) and removeChild()
        // leave the child's parent reference unchanged.
        child.setParent(this);
	}

	/**
	 * 
	 * Returns children of this node.
	 * 
	 * @return List of <code>TreeNode</code>.
	 */
	public TreeNode[] getChildren() {

		TreeNode[] children = null;

        // An empty or missing list returns null, not an empty array, so callers must check for
        // null before iterating.
        if(childrenList != null && childrenList.size() > 0) {
    	 	
            children = childrenList.toArray(new TreeNode[childrenList.size()]);
        }

		return children;
	}

	public void clearChildrenList() {

		// A list that exists but is already empty is kept, not set to null. Either way, the next
		// addChild() works.
		if (childrenList != null && childrenList.size() > 0) {

			childrenList.clear();
			childrenList = null;
		}
	}
	
	/**
	 * 
	 * Retrieves <code>Measure</code> value for specified <code>Measure</code> from 
	 * this node.
	 * 
	 * @param measure <code>Measure</code> for which the value to be retrieved
	 * 
	 * @return <code>Number</code> value of the <code>Measure</code>
	 */
    public Number getMeasureValue(Measure measure) {
    	if (null == measures) {
    		return null;
    	}
		
		// The lookup is by measure name, so two Measure objects with the same name read the same
		// stored value.
		Number num = measures.get(measure.getName());						

		// Every measure type except SPEND is truncated toward zero to an Integer. For example, a
		// stored 7.9 is returned as 7, and -2.5 becomes -2.
		if (num != null && measure.getMeasureType() != MeasureType.SPEND) {
			num = Integer.valueOf(num.intValue());
		}

    	return num;
    }
    
    /**
	 * 
	 * Checks whether the specified measure can be masked for this node.
	 * 
	 * @param measureInfo Measure to be checked
	 * 
	 * @return true if the measure can be masked, otherwise false
	 */
    public Boolean canMaskMeasure(MeasureInfo measureInfo) {
    	// The method returns false when there is no mask map, when the measure has no masking
    	// entry, or when the entry itself reports that it cannot be masked.
    	if((null != dynamicMaskMeasures) && null != dynamicMaskMeasures.get(measureInfo.getName()) && 
				dynamicMaskMeasures.get(measureInfo.getName()).canMaskMeasure()) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * adds Maskin DimIds from child to the parent node
     * @param measureName Name of the measure
     * @param maskingNode Masking node of the child
     */
    public void addDynamicMaskMeasureDimId(String measureName, MaskingNode maskingNode) {
		// The map can be null here if setDynamicMaskMeasure(null) was called.
		if(dynamicMaskMeasures == null) {
			dynamicMaskMeasures = new HashMap<String, MaskingNode>();
		}

		// The first child to report a measure creates an empty aggregate entry. The child's
		// MaskingNode is never stored directly, so merging later children does not change the
		// child's own data.
		if(dynamicMaskMeasures.get(measureName)==null) {
			dynamicMaskMeasures.put(measureName, new MaskingNode());
		} 

		MaskingNode mNode = dynamicMaskMeasures.get(measureName);
		// The aggregate keeps the largest count seen across children, not the sum. For example,
		// children with counts 2 and 5 give 5.
		if(mNode.getMaskingDimIdCount() < maskingNode.getMaskingDimIdCount()) {
			mNode.setMaskingDimIdCount(maskingNode.getMaskingDimIdCount());
		}
		// The dim ids from every child are added into one collection. Whether duplicates collapse
		// depends on the collection type getMaskingDimIds() returns.
		mNode.getMaskingDimIds().addAll(maskingNode.getMaskingDimIds());
    }
    
    /**
     * adds Masking DimIds map from child to the parent node
     * @param childDynamicMaskMeasure Masking nodes of the child by measure name
     */
    public void addAllDynamicMaskMeasureDimId(Map<String, MaskingNode> childDynamicMaskMeasure) {
    	// A null or empty map leaves this node's masks unchanged.
    	if(childDynamicMaskMeasure == null || childDynamicMaskMeasure.isEmpty()) return;
    	Iterator<Map.Entry<String, MaskingNode>> itr = childDynamicMaskMeasure.entrySet().iterator();
    	while(itr.hasNext()) {
    		Map.Entry<String, MaskingNode> entry = itr.next();
    		addDynamicMaskMeasureDimId(entry.getKey(), entry.getValue());
    	}
    }
    
    public void setDynamicMaskMeasure(Map<String, MaskingNode> mask){
    	// This replaces the map by reference, so later merges into this node also change the
    	// caller's map.
    	dynamicMaskMeasures = mask;
    }
    public Map<String, MaskingNode> getDynamicMaskMeasure(){
    	return dynamicMaskMeasures;
    }

    /**
     * Retrieves a hybrid measure value for this node.
     *
     * @param measureInfo MeasureInfo
     *
     * @return value of the hybrid measure.
     */
    public Number getHybridMeasureValue(MeasureInfo measureInfo) {
    	if (null == measures) {
    		return null;
    	}
		Number num = measures.get(measureInfo.getName());						
    	return num;
    }

	/**
	 * 
	 * Retrieves values of all <code>Measure</code> from this node.
	 * 
	 * @return Values of all <code>Measure</code> from this node.
	 */
    public Number[] getMeasureValues() {
    	if (null == measures) {
    		return null;
    	}
    	
    	// The array follows the HashMap's iteration order, not the display order of the measures.
    	return measures.values().toArray(new Number[measures.values().size()]);
    }
    
    /**
	 * 
	 * Returns measurename and value map.
	 * 
	 * @return Measure name and value.
	 */
    public Map<String, Double> getMeasures() {
    	if (measures == null) {
    		return null;
    	}
    	// This is a read-only view, not a copy, so later calls to sumMeasure() show through it.
    	// Writes must go through sumMeasure().
    	return Collections.unmodifiableMap(measures);
    }
    
    /**
	 * 
	 * Sums measure value, If measure value exists, otherwise sets value.
	 * 
	 * @param measureName Name of the Measure
	 * @param value Value of the <code>Measure</code> to be set
	 */
    public void sumMeasure(String measureName, double value) {
    	double newVal = value;
    	if (null == measures) {
    		measures = new HashMap<String, Double>();
    	}
    	Double num = measures.get(measureName);
    	if (num != null) {
    		// An infinite value on either side counts as 0 when adding to an existing value. For
    		// example, 5 + Infinity stores 5. The first value stored for a name is kept as given,
    		// even if it is infinite. NaN is not filtered.
    		newVal = (Double.isInfinite(newVal) ? 0 : newVal) + (num.isInfinite() ? 0 : num.doubleValue()); 
    	}
    	measures.put(measureName, new Double(newVal));
    }
    
	/**
	 * 
	 * Sets value for specified Measure.
	 * 
	 * @param measureInfo <code>Measure</code> for which the value to be set
	 * @param allMeasureMeta List of all <code>MeasureMeta</code>
	 */
    public void addMeasureValueToTreeNodeIfRequired(MeasureInfo measureInfo, List<MeasureMeta> allMeasureMeta) throws ParserException {    	
    	// The default call skips MeasureMeta entries marked as hybrid.
    	addMeasureValueToTreeNodeIfRequired(measureInfo, allMeasureMeta, true);
    }
    
    public void addMeasureValueToTreeNodeIfRequired(MeasureInfo measureInfo, List<MeasureMeta> allMeasureMeta, boolean checkHybridMeasure) throws ParserException {
    	
		// Only calculated-in-calculated measures need their input measures filled in first. Every
		// other measure returns without doing anything.
		if (!measureInfo.getMeasure().isCalInCalMeasure())
			return;
		String decode = TableViewUtil.decode (measureInfo.getFormula ()); 
		Set <String> measuresUsed = MeasureInfo.getMeasuresFromFormula (decode);
		for (String measure : measuresUsed) {
			// getMeasures() returns null when no measure has been summed yet, so it is checked
			// for null before the lookup.
			if (getMeasures () != null && getMeasures ().containsKey (measure)) {
				continue;
			}
			try {
				for (MeasureMeta measureInf : allMeasureMeta) {
					
					
					// Only the first MeasureMeta with a matching name is evaluated. Input measures
					// not found in allMeasureMeta are left absent.
					if (notAHybridMeasure(measureInf, checkHybridMeasure) && measureInf.getName ().equals (measure) ) {
						// The formula is evaluated against the measures present at that moment.
						// Because sumMeasure() adds the result, each input filled in is visible to
						// later inputs in the same loop.
						sumMeasure (measure, measureInfo.evaluate (measureInf.getFormula (), getMeasures ()));
    					break;
    				}
				}
			} catch (ParserException e) {
				// The ParserException is rethrown unchanged, so the first formula that fails to
				// parse stops the loop. Measures already added stay on the node.
				throw e;
			}
		}
	}
    private boolean notAHybridMeasure(MeasureMeta measureInf, boolean checkHybridMeasure) {
    	if (checkHybridMeasure) {
    		return !measureInf.isHybridMeasure();		
    	} 
    	return true;    	
    }



	/**
	 * 
	 * Returns alll attribute column names.
	 * 
	 * @return All attribute column names
	 */
    public String[] getAttributeColumnNames() {
    	if (null == attributeTypes) {
    		return null;
    	}
    	return attributeTypes.keySet().toArray(new String[attributeTypes.keySet().size()]);
    }
	
	/**
	 * 
	 * Returns value for specified attribute column.
	 * 
	 * @param attributeColumnName Name of the attribute column
	 * 
	 * @return Value for the attribute column
	 */
    public String getAtributeValue(String attributeColumnName) {
    	// full_nm always returns the node name, even for virtual nodes and nodes with no
    	// attributes.
    	if (attributeColumnName.equalsIgnoreCase("full_nm")) {
    		return name;
    	}
    	// Virtual nodes return a single space instead of an empty string.
    	if (isVirtualNode()) {
    		return " ";
    	}
    	// A missing map returns "", but a column that is simply absent from the map returns null.
    	if (null == attributes) {
    		// Normal Data Nodes
    		return ""; 
    	}
    	return attributes.get(attributeColumnName);
    }
	
	
	public boolean isVirtualNode() {
        switch(type) {

            case NODE_TYPE_DIMENSION:
            case NODE_TYPE_DIMENSION_LARGE:
                return false;
            default:
    		    return true;
        }
    }
	
	/**
	 * 
	 * Returns value for specified attribute column in specified date format.
	 * 
	 * @param column Name of the attribute column
	 * 
	 * @return Value for the attribute column
	 */
	public String getAtributeValue(String column, String dateFormat) {
			// attributeTypes must be set and must contain the column. Otherwise the type lookups
			// below throw NullPointerException.
			String result = getAtributeValue(column);
			// Attribute types 3 and 6 hold dates, type 4 holds HTML sensitive text.
			if (result != null && attributeTypes.get(column).equalsIgnoreCase(String.valueOf(3))) {
				DateFormat formatter = new SimpleDateFormat(dateFormat);
				// Stored dates are expected as yyyy-MM-dd. Text that does not parse is returned as
				// it is, instead of raising an error.
				SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd"); // This hard coded date format is for data base not for UI
				Date parseDate = null;
				try {
					parseDate = date.parse(result);					
					return formatter.format(parseDate);										
				} catch (ParseException e) {
					return result;
							}
				
			} else if (result != null && attributeTypes.get(column).equalsIgnoreCase(String.valueOf(6))) {
						DateFormat formatter = new SimpleDateFormat(dateFormat);
						SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd"); 
				Date parseDate = null;
				try {
					parseDate = date.parse(result);					
					return formatter.format(parseDate);										
				} catch (ParseException e) {
					return result;						
				}
			} else if (attributeTypes.get(column).equalsIgnoreCase(String.valueOf(4)))
				return EncodeUtil.encodeHTMLSensitiveChar(result);
			else {
				return result;
			}
		}
	
	/**
	 * 
	 * Adds value for specified attribute column.
	 * 
	 * @param attributeColumnName Name of the attribute column
	 * @param value Value of the attribute column to be set
	 */
    public void addAttribute(String attributeColumnName, String value) {
    	
    	if (null == attributes) {
    		attributes = new LinkedHashMap<String, String>(10);
    	}
    	
    	// A null value is stored as "", so a stored attribute never reads back as null.
    	attributes.put(attributeColumnName, value == null ? "" : value);
    }
    
    /**
     * This disposes the whole subtree, depth first, so nodes must not be shared between trees. The
     * parent, mask and attribute-type references are not cleared.
     */
    public void dispose() {

        actualChildCount = 0;

        if(measures != null) 
            measures.clear();

        if(attributes != null) 
            attributes.clear();
        
        if (childrenList != null && childrenList.size() > 0) {

            Iterator<TreeNode> iter = childrenList.iterator();
            while (iter.hasNext()) {

                iter.next().dispose();
            }

            childrenList.clear();
        }

        childrenList = null;
        measures = null;
        attributes = null;
    }


    public void sortImmediateChildren(Comparator<TreeNode> comparator) {

        if(childrenList != null && childrenList.size() > 0) {

            // Collections.sort is stable, so children that compare equal keep their current
            // relative order.
            Collections.sort(childrenList, comparator);
        }
    }

    /**
     * The subtree is sorted recursively, so deep trees use a stack frame per level.
     */
    public void sortChildren(Comparator<TreeNode> comparator) {

        if(childrenList != null) {

            sortImmediateChildren(comparator);
            for(int i = 0; i < childrenList.size(); i++) {

                childrenList.get(i).sortChildren(comparator);
            }
        }
    }
    
    public void addChild(int index, TreeNode childNode) {
    	// This overload does not create the list and does not set the child's parent. It throws
    	// NullPointerException if no child has been added yet, and IndexOutOfBoundsException if
    	// the index is past the end of the list.
    	childrenList.add(index, childNode);
    }
    
    public String getAttributeType(String attributeColumnName) {
    	if (null == attributeTypes) {
    		return null;
    	}
    	return attributeTypes.get(attributeColumnName);
    }
    /**
     * 
     * @return true if a child is a virtual node summing hidden children
     */
    public boolean hasHiddenChildNodes(){
    	
    	boolean hiddenChildVaccent = false;
    	if(childrenList != null && !childrenList.isEmpty()){
    		 Iterator<TreeNode> iter = childrenList.iterator();
    		 while (iter.hasNext()) {
				
    			 if(iter.next().getNodeType().equals(NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN)){
    				 
    				 hiddenChildVaccent = true;
    				 break;
    			 }
    		
    		 }
    	     
    	}
    	return hiddenChildVaccent;
    }
    
    /**
     * This returns the first hidden-children sum node among the immediate children, or null if
     * there is none.
     */
    public TreeNode getSumOfRestOfVirtualChild(){
    	     TreeNode sumOfHiddenVirtualNode = null;
    	if(childrenList != null && !childrenList.isEmpty()){
    		 Iterator<TreeNode> iter = childrenList.iterator();
    		 while (iter.hasNext()) {
				TreeNode next = iter.next();
				if(next.getNodeType().equals(NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN)){    				 
    				 sumOfHiddenVirtualNode = next;
    				 break;
    			 }
    			 
			}
    	}
    	
    	return sumOfHiddenVirtualNode;
    }
    
    @Override
    public String toString() {
    	return "[TreeNode] id:" + id + ", name:" + name + ", level:" + level + ", actualChildCount:" 
    			+ actualChildCount + ", leafNode:" + leafNode;
    }    
}
