package com.melnenix.viewer.crosstab.request;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Instance of this class stores a crosstab cube request with attached
 * optional interactions like dice slice drilldowns etc.
 * This bean is created by a Marshaller and unmarshalled to generate
 * the Crosstab instance.
 * It can be converted to an xml representation
 */
public class CrosstabRequest
{
  
  /**
   * This field is left out of the XML, so a request read back from XML always has a requestId of 0
   * until it is set again.
   */
  @XStreamOmitField
  private long requestId;
  
  //The name attribute
  private String name;
  
  //The connection URL for JNDI/DB lookup
  private String connectionUrl; 
  
  //Flag indicating if this request should override the analysis on the cube  
  private boolean overrideMode;
  
  //Instance holding the row dimension
  private List<Dimension> rows;
  
  //Instance holding the column dimension
  private List<Dimension> cols;
  
  // The default measures as selected by the user.      
  private List<MeasureVO> defaultMeasures;
  
  // The base measures that show up as columns.
  private List<MeasureVO> baseMeasures;
  
  // The hybrid measures that show up as columns.
  private List<MeasureVO> hybridMeasures;
  
  // Used to obtain the locale and currency information from the user creating the cross tab.
  private Locale locale;
  
  // Holds the constraints for this request.
  private Constraints constraints;
  
  //Filter clause constraint for this cube
  private String filterClause;
  
  //----------------------------------------------------------------------------
  /**
   * Gets the request Id
   * @return the request id
   */
  public long getRequestId()
  {
    return requestId;
  }

  /**
   * Sets the request id : note that it needs to be unique
   * @param requestId
   */
  public void setRequestId(long requestId)
  {
    this.requestId = requestId;
  }
  
  // -----------------------------------------------------------------------
  /**
   * Returns the name of the request
   */
  public final String getName()
  {
    return name;
  }
  
  // -----------------------------------------------------------------------
  /**
   * Sets the name of the request
   */
  public final void setName(String name)
  {
    this.name = name;
  }
  
  // -----------------------------------------------------------------------
  /**
   * Gets the connection URL for the cube
   * @return the connection url
   */
  public String getConnectionUrl()
  {
    return connectionUrl;
  }
  
  //-----------------------------------------------------------------------
  /**
   * Sets the connection URL for the cube
   */
  public void setConnectionUrl(String connectionUrl)
  {
    this.connectionUrl = connectionUrl;
  }
  
  /**
   * Checks if request should override the analysis on saved cubes
   * @return flag specifying overrideing behavior
   */
  public boolean isOverrideMode()
  {
    return overrideMode;
  }
  
  /**
   * Sets the override mode for this request to be true/false
   * @param overrideMode flag setting the override mode
   */
  public void setOverrideMode(boolean overrideMode)
  {
    this.overrideMode = overrideMode;
  }

  /**
   * Gets the locale to used when displaying the requested results.
   * @return the locale
   */
  public Locale getLocale()
  {
    return this.locale;
  }
  

  /**
   * Sets the locale used
   * @param locale
   */
  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }


  /**
   * Gets the dimension information that provides access and security details about the dimensions used in this cube.
   * @return the constraints
   */
  public Constraints getConstraints()
  {
    return constraints;
  }


  /**
   * Sets the constraints for this request.
   * @param constraints
   */
  public void setConstraints(Constraints constraints)
  {
    this.constraints = constraints;
  }

  /**
   * Gets the default measures.
   * @return the default measures
   */
  public List<MeasureVO> getDefaultMeasures()
  {
    return defaultMeasures;
  }


  /**
   * Sets the default measures.
   * @param measures
   */
  public void setDefaultMeasures(List<MeasureVO> measures)
  {
    this.defaultMeasures = measures;
  }


  /**
   * Gets the base measures that displayed as columns.
   * @return the non-calculated default measures
   */
  public List<MeasureVO> getBaseMeasures()
  {
    // The base list is built on first use and cached, so later changes to defaultMeasures are not
    // reflected. If defaultMeasures is null here, the loop throws a NullPointerException.
    if (baseMeasures == null)
    {
      baseMeasures = new ArrayList<MeasureVO>();
      // Base measures are those without a formula. For example, defaults [a, b with formula "a*2"]
      // give the list [a].
      for (MeasureVO m : defaultMeasures)
      {
        if (m.isCalculatedMeasure() == false)
        {
          baseMeasures.add(m);
        }
      }
    }
    return baseMeasures;
  }

  /**
   * Gets the hybrid measures that are displayed as columns.
   * @return the hybrid default measures
   */
  public List<MeasureVO> getHybridMeasures()
  {
    // The list is built lazily and cached like the base list. Any measure with a null rollupType
    // makes isHybridMeasure throw here.
    if (hybridMeasures == null)
    {
      hybridMeasures = new ArrayList<MeasureVO>();
      for (MeasureVO m : defaultMeasures)
      {
        if (m.isHybridMeasure())
        {
          hybridMeasures.add(m);
        }
      }
    }
    return hybridMeasures;
  }
  
  
  /**
   * Method to check whether the request contains any hybrid measures or not. 
   * A hybrid measure is a measure that can be rolled up with either SUM or AVG.
   * @return Flag indicating the request contains hybrid measures or not.
   */
  public boolean containsHybridMeasure()
  {
    // Calling this builds and caches the hybrid list as a side effect.
    return getHybridMeasures().isEmpty() == false; 
  }
  
  /**
   * Adds a row dimension
   * @param dimension The dimension to be added as the row dimension
   */
  public void addRowDimension(Dimension dimension)
  {
    // The list is created lazily, so getRowDimensions returns null until the first add.
    if(rows == null)
    {
      rows = new ArrayList<Dimension>(3);
    }
    
    rows.add(dimension);    
  }
    
  /**
   * Adds a column dimension
   * @param dimension The dimension to be added as the column dimension
   */
  
  public void addColumnDimension(Dimension dimension)
  {
    // The list is created lazily, so getColumnDimensions returns null until the first add.
    if(cols == null)
    {
      cols = new ArrayList<Dimension>(3);
    }
    
    cols.add(dimension);
  }

  /**
   * Returns the row dimension
   * @return the row dimension
   */
  public List<Dimension> getRowDimensions()
  {
    return rows;
  }

  /**
   * Returns the column dimenion
   * @return the column dimension
   */
  public List<Dimension> getColumnDimensions()
  {
    return cols;
  }
  
  /**
   * Returns the total number of dimension objects, both the row and column
   * @return the total number of dimensions for this crosstab
   */
  public int getAllDimensionCount()
  {
    // A null list counts as zero. For example, 2 rows and no columns give 2.
    int count=0;
    if(rows!=null)
    {
      count+=rows.size();
    }
    if(cols!=null)
    {
      count+=cols.size();
    }
    return count;
  }

  /**
   * The filterClause applied to all dimension tables in this crosstab request
   * @return the filter clause string
   */
  public String getFilterClause()
  {
    return filterClause;
  }
  
  /**
   * The filter clause to apply to all dimension tables in this crosstab request
   * @param filterClause
   */
  public void setFilterClause(String filterClause)
  {
    this.filterClause = filterClause;
  }

}
