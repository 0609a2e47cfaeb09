/*
 * Describes one measure from a MeasureMeta element. Its names, format and column come from
 * attributes, and XStream turns the "type" and "class" attribute values into MeasureType and
 * MeasureClass constants by name.
 */
package com.melnenix.service.cube.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias(value = "MeasureMeta")
public class Measure
{
  @XStreamAsAttribute
  private String       name;
  @XStreamAsAttribute
  @XStreamAlias("displayname")
  private String       displayName;
  @XStreamAsAttribute
  @XStreamAlias("displayformat")
  private String       displayFormat;
  @XStreamAsAttribute
  @XStreamAlias("columnname")
  private String       columnName;
  /**
   * The attribute text must match a MeasureType constant name, such as SPEND.
   */
  @XStreamAsAttribute
  @XStreamAlias("type")
  private MeasureType  measureType;
  /**
   * Filled from the "class" attribute, which must name a MeasureClass constant such as DATA.
   */
  @XStreamAsAttribute
  @XStreamAlias("class")
  private MeasureClass measureClass;
  
  /**
   * Has no XML mapping, so it stays false unless setVirtualCurrencyEnable is called.
   */
  private boolean virtualCurrencyEnable = false;
  
  public Measure()
  {
    super();
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final void setName(String name)
  {
    this.name = name;
  }
  
  public final String getDisplayName()
  {
    return displayName;
  }
  
  public final void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }
  
  public final String getDisplayFormat()
  {
    return displayFormat;
  }
  
  public final void setDisplayFormat(String displayFormat)
  {
    this.displayFormat = displayFormat;
  }
  
  public final String getColumnName()
  {
    return columnName;
  }
  
  public final void setColumnName(String columnName)
  {
    this.columnName = columnName;
  }
  
  public final MeasureType getMeasureType()
  {
    return measureType;
  }
  
  public final void setMeasureType(MeasureType measureType)
  {
    this.measureType = measureType;
  }
  
  public final MeasureClass getMeasureClass()
  {
    return measureClass;
  }
  
  public final void setMeasureClass(MeasureClass measureClass)
  {
    this.measureClass = measureClass;
  }
  
  public final boolean isVirtualCurrencyEnable()
  {
    return virtualCurrencyEnable;
  }
  
  public final void setVirtualCurrencyEnable(boolean virtualCurrencyEnable)
  {
    this.virtualCurrencyEnable = virtualCurrencyEnable;
  }

  /**
   * Leaves out virtualCurrencyEnable, so two measures that differ only in that flag print the
   * same.
   */
  @Override
  public String toString()
  {
    return "Measure [name=" + name + ", displayName=" + displayName + ", displayFormat=" + displayFormat + ", columnName="
        + columnName + ", measureType=" + measureType + ", measureClass=" + measureClass + "]";
  }
}
