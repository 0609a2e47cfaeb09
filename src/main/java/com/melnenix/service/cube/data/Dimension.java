/*
 * Describes one cube dimension from a DimensionMeta element: name, display name, table token,
 * search-only flag and level count come from attributes, and its detail columns come from an
 * implicit list. init indexes those columns by upper-cased name for getColumnByName, so it must
 * run before any column lookup. nodeTotal and the owning cube have no XML mapping and are set
 * through their setters.
 */
package com.melnenix.service.cube.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@XStreamAlias(value = "DimensionMeta")
public class Dimension
{
  @XStreamAsAttribute
  private String             name;
  @XStreamAsAttribute
  @XStreamAlias("displayname")
  private String             displayName;
  @XStreamAsAttribute
  @XStreamAlias("tabletoken")
  private String             tableToken;
  @XStreamAsAttribute
  @XStreamAlias("searchonly")
  private boolean            searchOnly;
  @XStreamAsAttribute
  private int                levels;
  private int                nodeTotal;
  @XStreamImplicit
  private List<DetailColumn> detailColumns = new ArrayList<DetailColumn>();
  
  private Cube               cube;
  
  /**
   * Null until init runs with a non-null list, and in that state getColumnByName throws
   * NullPointerException.
   */
  private Map<String, DetailColumn> detailColumnMap;
  
  
  /**
   * When detailColumns is null, the map is left as it was. A later entry replaces an earlier one
   * whose name differs only in case.
   */
  public void init(){
    if (null != this.detailColumns){
      this.detailColumnMap = new HashMap<String, DetailColumn>();
      for (DetailColumn dc : detailColumns){
        this.detailColumnMap.put(dc.getName().toUpperCase(), dc);
      }
    }
  }

  public String getName()
  {
    return name;
  }

  public final void setName(String name)
  {
    this.name = name;
  }
  
  public String getDisplayName()
  {
    return displayName;
  }
  
  public String getTableToken()
  {
    return tableToken;
  }
  
  public boolean isSearchOnly()
  {
    return searchOnly;
  }
  
  public int getLevels()
  {
    return levels;
  }
  
  /**
   * Returns a read-only view of the current list, not a copy. Changes made through the list passed
   * to setDetailColumns still show, and a null list throws.
   */
  public List<DetailColumn> getDetailColumns()
  {
    return Collections.unmodifiableList(detailColumns);
  }
  
  public final void setDetailColumns(List<DetailColumn> detailColumns)
  {
    this.detailColumns = detailColumns;
  }

  public int getNodeTotal()
  {
    return nodeTotal;
  }
  
  public void setNodeTotal(int total)
  {
    this.nodeTotal = total;
  }
  
  public final Cube getCube()
  {
    return cube;
  }
  
  public final void setCube(Cube cube)
  {
    this.cube = cube;
  }
  
  /**
   * Matches names regardless of case, so "CODE" finds a column named "code". Returns null when
   * there is no match.
   */
  public DetailColumn getColumnByName(String attributeName)
  {
    return this.detailColumnMap.get(attributeName.toUpperCase());
  }

  /**
   * Includes the owning cube, which prints as the default Object string because Cube does not
   * override toString.
   */
  @Override
  public String toString()
  {
    return "Dimension [name=" + name + ", displayName=" + displayName + ", tableToken=" + tableToken + ", searchOnly="
        + searchOnly + ", levels=" + levels + ", nodeTotal=" + nodeTotal + ", detailColumns=" + detailColumns + ", cube="
        + cube + "]";
  }
  
}
