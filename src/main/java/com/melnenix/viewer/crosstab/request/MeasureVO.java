package com.melnenix.viewer.crosstab.request;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

/**
 * The class represents a crosstab measure VO.
 */
public class MeasureVO
{

  //The field name for the measure.
  private String fieldName;

  //The name of the measure object. This can be used to identify calculated measures
  private String name;

  //The display name used when presenting the results to the end user.
  @XStreamOmitField
  private String displayName;

  //The currency symbol used when presenting the results to the end user.
  @XStreamOmitField
  private String currencySymbol;
  
  /**
   * The number of digits after the decimal to retain
   */
  private int significantDigits;

  //String representing a expression using any number of measures in the crosstab
  private String formula;

  //Flag indicates whether the calculated measure is supposed to be calculated in the SQL or a post calculation
  private boolean calInCalMeasure;

  // Flag indicating how the measure should roll up for a flattened table(SUM/COUNT/AVG)
  private String rollupType;

  //The id of the measure used in the percentageOf Measure denominator
  private int percentageOfMeasure;
  
  /**
   * Returns a string representation of this measure
   * @return the string to be used to identify this object
   */
  public String toString()
  {
    // Only the field name is printed, even though the label says name.
    return "MeasureVO[name='"+fieldName+"']";
  }


  /**
   * Gets the currency symbol.
   *
   * @return the currency symbol.
   */
  public final String getCurrencySymbol()
  {
    return currencySymbol;
  }

  /**
   * Sets the currency symbol.
   *
   * @param currencySymbol the currency symbol.
   */
  public final void setCurrencySymbol(String currencySymbol)
  {
    this.currencySymbol = currencySymbol;
  }

  /**
   * Gets the significant digits
   * @return The number of digits after the decimal to retain
   */
  public final int getSignificantDigits()
  {
    return significantDigits;
  }

  /**
   * The number of digits after the decimal to retain
   * @param significantDigits the significant digits
   */
  public final void setSignificantDigits(int significantDigits)
  {
    this.significantDigits = significantDigits;
  }

  /**
   * Gets the display name.
   *
   * @return the display name.
   */
  public final String getDisplayName()
  {
    return displayName;
  }

  /**
   * Sets the display name.
   *
   * @param displayName the display name.
   */
  public final void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  /**
   * Gets the logical field name for this cross tab field.
   *
   * @return field name.
   */
  public final String getFieldName()
  {
    return fieldName;
  }

  /**
   * Sets the logical field name for this cross tab field.
   *
   * @param fieldName field name.
   */
  public final void setFieldName(String fieldName)
  {
    this.fieldName = fieldName;
  }

  /**
   * Gets the name for the calculated measure
   * @return name of the calculated measure
   */
  public String getName()
  {
    return name;
  }


  /**
   * Sets the name of the calculated measure to identify it by
   * @param name the name to be used
   */
  public void setName(String name)
  {
    this.name=name;
  }

  /**
   * Gets the formula representing the calculated measure
   * @return the expression as a string
   */
  public String getFormula()
  {
    return formula;
  }

  /**
   * Sets the formula representing a requested calculated measure
   * @param formula the expression as a string
   */
  public void setFormula(String formula)
  {
    this.formula=formula;
  }

  /**
   * Returns the flag indicating whether the calculated measure should be calculated in the SQL or a post calc.
   * @return flag indicating whether the calculated measure should be calculated in the SQL or a post calc.
   */
  public boolean isCalInCalMeasure()
  {
    return calInCalMeasure;
  }

  /**
   * Sets the flag indicating whether the calculated measure should be calculated in the SQL or a post calc.
   * @param calInCalMeasure the flag indicating how to calculate the measure
   */
  public void setCalInCalMeasure(boolean calInCalMeasure)
  {
    this.calInCalMeasure=calInCalMeasure;
  }

  /**
   * Returns the name of the aggregation used to roll up this measure for a flattened table
   * @return rollup type for this measure on a flat table
   */
  public String getRollupType()
  {
    return rollupType;
  }

  /**
   * Sets the name of the aggregation used to roll up this measure for a flattened table
   * @param aggregationType rollup type for this measure on a flat table
   */
  public void setRollupType(String aggregationType)
  {
    this.rollupType=aggregationType;
  }

  /**
   * Returns the measureId whose value is supposed to be used as the denominator if this measure is of type PERCENTAGE_OF 
   * @return the measureId to be used as the denominator
   */
  public int getPercentageOfMeasure()
  {
    return percentageOfMeasure;
  }

  /**
   * Sets the measureId whose value is supposed to be used as the denominator if this measure is of type PERCENTAGE_OF
   * @param percentageOfMeasure the measureId to be used as the denominator
   */
  public void setPercentageOfMeasure(int percentageOfMeasure)
  {
    this.percentageOfMeasure=percentageOfMeasure;
  }


  /**
   * Checks whether this is a calculated measure, i.e. it has a non-empty formula
   * @return boolean
   */
  public boolean isCalculatedMeasure()
  {
    // An empty formula counts as not calculated, the same as a null formula.
    if((this.formula != null) && (!formula.equals("")))
    {
      return true;
    }
    return false;
  }

  /**
   * Method to check whether the measure can be rolled up with either SUM or AVG. such measures will not be directly shown in the UI and has the option of deciding which of these two operators can be used to 
   * aggregate a value. if its a base measure, it will show up as 2 columns (one for SUM and other for COUNT). 
   * If its a CALCULATED measure this operator will show up as an additional option in the x-axis.
   * This measure is based on that.
   * @return boolean
   */
  public boolean isHybridMeasure()
  {
    // The comparison ignores case, so "hybrid" also matches. A null rollupType is not
    // treated as hybrid.
    if("HYBRID".equalsIgnoreCase(this.rollupType))
    {
      return true; 
    }
    return false;
    
  }
}
