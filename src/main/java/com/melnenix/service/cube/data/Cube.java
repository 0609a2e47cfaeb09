/*
 * Holds one cube's metadata as read by XStream from a CubeMeta element, with dimensions, measures
 * and transaction detail columns as implicit lists. init() turns each list into a map keyed by the
 * upper-cased name, and getDimension, getMeasure and getTtransactionDetailColumnByName look up
 * those maps. So init must run after the lists are filled and before any of those lookups, or they
 * throw NullPointerException on a null map.
 */
package com.melnenix.service.cube.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@XStreamAlias(value = "CubeMeta")
public class Cube
{
  private String               name;
  @XStreamImplicit
  private List<Dimension>      dimensions;
  @XStreamImplicit
  private List<Measure>        measures;
  @XStreamImplicit
  private List<DetailColumn>   txnDetailColumns;
  
  private Date                 publishDate;
  private Date                 minTime;
  private Date                 maxTime;
  
  /**
   * Stay null until init runs. When two entries share a name apart from case, such as "Region" and
   * "REGION", the later one in the list wins.
   */
  private Map<String, Dimension>   dimensionMap;
  private Map<String, Measure>     measureMap;
  private Map<String, DetailColumn> detailColumnMap;
  
  /**
   * Rebuilds all three maps on each call. A null list leaves its map empty rather than null. An
   * entry with a null name throws here.
   */
  public void init(){
    dimensionMap = new HashMap<String, Dimension>();
    if(null != dimensions){
      for (Dimension d: dimensions){
        dimensionMap.put(d.getName().toUpperCase(), d);
      }
    }
    measureMap = new HashMap<String, Measure>();
    if(null != measures){
      for (Measure m : measures){
        measureMap.put(m.getName().toUpperCase(), m);
      }
    }
    
    detailColumnMap = new HashMap<String, DetailColumn>();
    if(null != txnDetailColumns){
      for (DetailColumn dc : txnDetailColumns){
        detailColumnMap.put(dc.getName().toUpperCase(), dc);
      }
    }
  }
  
 
  /**
   * Lookup ignores case, so "region" finds a dimension named "Region". Returns null when there is
   * no match, and throws if the name is null.
   */
  public Dimension getDimension(String dimensionName)
  {
    return dimensionMap.get(dimensionName.toUpperCase());
  }
  
  public Measure getMeasure(String measureName)
  {
    return measureMap.get(measureName.toUpperCase());
  }
  
  /**
   * Builds a new array on each call, so callers cannot change the list through it. Unlike init,
   * this throws if the list is null; the same holds for the two array getters below.
   */
  public Dimension[] getDimensions()
  {
    return dimensions.toArray(new Dimension[dimensions.size()]);
  }
  
  public Measure[] getMeasures()
  {
    return measures.toArray(new Measure[measures.size()]);
  }
  
  public DetailColumn[] getTxnDetailColumns()
  {
    return txnDetailColumns.toArray(new DetailColumn[txnDetailColumns.size()]);
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public Date getPublishDate()
  {
    return publishDate;
  }
  
  public Date getMinTime()
  {
    return minTime;
  }
  
  public Date getMaxTime()
  {
    return maxTime;
  }
  
  public void setPublishDate(Date pubDate)
  {
    this.publishDate = pubDate;
  }
  
  public void setMinTime(Date minTime)
  {
    this.minTime = minTime;
  }
  
  public void setMaxTime(Date maxTime)
  {
    this.maxTime = maxTime;
  }
  
  /**
   * Same case-blind lookup as getDimension, over the transaction detail columns.
   */
  public DetailColumn getTtransactionDetailColumnByName(String columnName){
    return this.detailColumnMap.get(columnName.toUpperCase());
  }
}
