/*
 * Describes one fact detail column, read from a FactDetailColumn element whose values all come
 * from attributes. The aliases map the lower-case attribute names onto the camel-case fields, and
 * every value is kept as a plain string.
 */
package com.melnenix.service.cube.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias(value="FactDetailColumn")
public class DetailColumn
{
  @XStreamAsAttribute
  private String name;
  @XStreamAsAttribute
  @XStreamAlias("displayname")
  private String displayName;
  @XStreamAsAttribute
  @XStreamAlias("displayformat")
  private String displayFormat;
  /**
   * Read from the "type" attribute as free text. Unlike Measure's type, it is not checked against
   * an enum.
   */
  @XStreamAsAttribute
  @XStreamAlias("type")
  private String dataType;
  @XStreamAsAttribute
  @XStreamAlias("tablename")
  private String tableName;
  /**
   * Has no alias, so the XML attribute is spelled "tablealias" exactly like the field.
   * getTableAlias and setTableAlias read and write it.
   */
  @XStreamAsAttribute
  private String tablealias;
  
  public String getName()
  {
    return name;
  }
  
  public String getDisplayName()
  {
    return displayName;
  }
  
  public String getDisplayFormat()
  {
    return displayFormat;
  }
  
  public String getDataType()
  {
    return dataType;
  }
  
  public String getTableName(){
    return this.tableName;
  }
  
  public String getTableAlias(){
    return this.tablealias;
  }
  
  public void setName(String val){
    this.name = val;
  }
  
  public void setDisplayName(String val){
    this.displayName = val;
  }
  
  public void setDisplayFormat(String val){
    this.displayFormat = val;
  }
  
  public void setDataType(String val){
    this.dataType = val;
  }
  
  public void setTableName(String val){
    this.tableName = val;
  }
  
  public void setTableAlias(String alias){
    this.tablealias = alias;
  }

  /**
   * Lists every field, including the table alias, for log output.
   */
  @Override
  public String toString()
  {
    return "DetailColumn [name=" + name + ", displayName=" + displayName + ", displayFormat=" + displayFormat
        + ", dataType=" + dataType + ", tableName=" + tableName + ", tablealias=" + tablealias + "]";
  }
  
}
