package com.melnenix.viewer.crosstab.request;

/**
 * Instance of this class stores a dimension to be used in a crosstab query 
 * with attached optional interactions like dice slice drilldowns etc.
 * This bean is created by a Marshaller and unmarshalled to generate
 * the Crosstab instance.
 * It can be converted to an xml representation
 */
public class Dimension
{

  // The name attribute
  private String name;
  
  /** 
   * The depth/position at which this dimension should be displayed.
   * This is 0 indexed. 
   */
  private int depth;

  /** 
   * The max level limit for this dimension
   */
  private int maxLevel;  
  
  //The total depth of this dimension
  private int levels;
  
  //The max limit for this dimension
  private int maxNodesToDisplay;
  
  //The attribute name to sort the dimension nodes by
  private String sortAttributeColumnName;
  
  //The flag that indicates the dimension nodes should be sorted by measure
  private boolean sortByMeasure = true;
  
  //The flag that indicates whether the nodes should be sorted in a desc order
  private boolean sortDesc=false;
  
  //Instance of describing the roll up/ expansion info for this dimension
  private DimensionRollupPreference dimensionRollupPreference;

  /**
   * Empty constructor
   */
  public Dimension()
  {
    
  }
  
  /**
   * Sets the dimension name, it's depth from the rim and the total levels this
   * contains
   * @param name The name of the dimension
   * @param depth The depth of the dimension
   * @param levels The total levels to be created
   */
  public Dimension(String name, int depth, int levels)
  {
    // This constructor leaves maxLevel and maxNodesToDisplay at 0, sortByMeasure at true and
    // sortDesc at false.
    this.name=name;
    this.depth=depth;
    this.levels=levels;    
  }
  
  /**
   * Returns the name attribute of the dimension
   * @return the name attribute of the dimension
   */
  public String getName()
  {
    return name;
  }
  
 /**
   * Sets the name attribute of the dimension
   * 
   */
  public void setName(String name)
  {
    this.name=name;
  }
  
  /**
   * Returns the depth of this dimension
   * @return the depth of this dimension
   */
  public int getDepth()
  {
    return depth;
  }
  
  /**
   * Sets the depth of this dimension
   * @param depth the depth of this dimension
   */
  public void setDepth(int depth)
  {
    this.depth=depth;
  }
  
  /**
   * Returns the levels a dimension will have
   * @return the levels within the dimension
   */
  public int getLevels()
  { 
    return levels;
  }
  
  /**
   * Sets the levels a dimension will have
   * @param levels
   */
  public void setLevels(int levels)
  { 
    this.levels=levels;
  }

  /**
   * Returns the max limit set for this dimension
   * @return max limit set for this dimension
   */
  public int getMaxNodesToDisplay()
  {
    return maxNodesToDisplay;
  }
  
  /**
   * Sets the max limit on the number of nodes in this dimension
   * @param limit max limit on the number of nodes in this dimension
   */
  public void setMaxNodesToDisplay(int limit)
  {
    maxNodesToDisplay=limit;
  }
  
  /**
   * Returns the max level limit set for this dimension
   * @return max level limit set for this dimension
   */
  public int getMaxLevel()
  {
    return maxLevel;
  }
  
  /**
   * Sets the max level limit on the number of nodes in this dimension
   * @param maxLevel
   */
  public void setMaxLevel(int maxLevel)
  {
    this.maxLevel=maxLevel;
  }
  
  /**
   * Returns the name of the attribute within this dimension table on which the nodes in a level should be sorted
   * @return the attribute column name
   */
  public String getSortAttributeColumnName()
  {
    return this.sortAttributeColumnName;
  }
  
  /**
   * Sets the attribute column_name on which the dimension should be sorted
   * @param sortAttributeColumName The attribute column_name on which the dimension needs to be sorted
   */
  public void setSortAttributeColumnName(String sortAttributeColumName)
  {
    this.sortAttributeColumnName=sortAttributeColumName;
  }
  
  /**  
   * Returns the flag indicating whether the level nodes should be sorted by
   * measure or on the sort attribute name column
   * @return flag indicating whether the nodes should be sorted by measure.
   */
  public boolean isSortByMeasure()
  {
    return sortByMeasure;
  }
  
  /**
   * Sets the flag that indicates whether the nodes should be sorted on an attribute value or the measure  
   * @param sortByMeasure flag indicating whether the nodes should be sorted on an attribute value or the measure.
   */
  public void setSortByMeasure(boolean sortByMeasure)
  {
    this.sortByMeasure=sortByMeasure;
  }
  
  /**
   * Checks if the query should return values sorted 
   * in a desc order
   * @return desc flag
   */
  public boolean isSortDesc()
  {
    return sortDesc;
  }

  /**
   * Returns the roll up preference for this dimension
   * @return DimensionRollupPreference instance for this request
   */
  public DimensionRollupPreference getDimensionRollupPreference()
  {
    return dimensionRollupPreference;
  }

  /**
   * Sets the roll up preference for this dimension
   * @param dimensionRollupPreference
   */
  public void setDimensionRollupPreference(DimensionRollupPreference dimensionRollupPreference)
  {
    this.dimensionRollupPreference=dimensionRollupPreference;
  }
  
  /**
   * Flag indicates if this dimension is at the rim of the cube
   * @return flag indicating if the dimension is present at the outermost level.
   */
  public boolean isOuterMostDimension()
  {
    // Depth is zero-indexed, so only depth 0 is the outermost dimension.
    return depth==0;
  }

  /**
   * Checks if a node id should be rolled up or not
   * @param nodeId the nodeId
   * @return flag indicating if a node is rolled up or not
   */
  public boolean isNodeDisplayed(int nodeId)
  {
    // This method always throws, so no caller can use it yet.
    throw new UnsupportedOperationException("Yet to be implemented!");
  }

  /**
   * Sets the flag wythhether the result should be sorted in desc order
   * @param sortDesc
   */
  public void setSortDesc(boolean sortDesc)
  {
    this.sortDesc=sortDesc;
  }
  
 
  /**
   * Returns the name of the column which is created for this level
   * @param levelNo the level number
   * @return column name to be used for a an attribute of the dimension view
   */
  public String getNodeColumnName(int levelNo)
  {
    // For example, name "region" and level 2 give "region_2"; a null name gives "null_2".
    return name + "_" + levelNo;
  }
  

  /**
   * Returns the name of the column which is created for this level but only in the hierarchy table
   * @param levelNo the level number
   * @return column name to be used for a an attribute of the dimension view
   */
  public String getHierNodeColumnName(int levelNo)
  {
    //TODO - The name should come from config
    return  "hier_level"+levelNo+"_node_id";
  }
  
  /**
   * Returns the name of the column which is created for this level in case the dimension is flat and does not span levels.
   * If the dimension is flat this is a name of the id column in the dimension table.
   * @return the dimension id column which should be used as the node id for display
   */
  public String getHierNodeColumnNameForFlatDimension()
  {
    // For example, "region" gives "region_id".
    return  name + "_id";
  }

  /**
   * Returns the name of the table to use to aggregate values for this dimension
   * @return the flattened table name
   */
  public String getFlattenedTableName()
  {
    // For example, "region" gives "flattened_region".
    return "flattened_"+name;
  }

  
}
