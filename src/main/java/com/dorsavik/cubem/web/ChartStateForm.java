package com.dorsavik.cubem.web;

import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;

/**
 * Typed view over the generic DefaultForm property store; every accessor goes through a PROP_ key,
 * so the keys must match the property names declared for this form.
 */
public class ChartStateForm extends DefaultForm
{
	/**
	 * Fully qualified name under which this form is looked up; keep it equal to the class name if
	 * the form definition uses it.
	 */
	public static final String FORM_NAME = "com.dorsavik.cubem.web.ChartStateForm";
	
	/**
	 * Property keys; renaming one changes the lookup key, so values stored under the old name are
	 * no longer found.
	 */
	public static final String PROP_displayType		= "displayType";
	public static final String PROP_graphType		= "graphType";
	public static final String PROP_chartSize		= "chartSize";
	public static final String PROP_measures		= "measures";
	public static final String PROP_rowDimension	= "rowDimension";
	public static final String PROP_colDimension	= "colDimension";
	public static final String PROP_timeGranularity	= "timeGranularity";
	public static final String PROP_asPercentage	= "asPercentage";

	/**
	 * Constructor for ChartStateForm
	 */
	public ChartStateForm()
	{
	}
	


	/**
	 * Mutator for the error message of property displayType
	 *
	 * @param message The change in metadata message
	 */
	public void addDisplayTypeError(String message)
	{
		// Errors are attached per property, so a message added here belongs to displayType only.
		addPropertyError(PROP_displayType,message);
	}
	
	/**
	 * Accessor for property displayType
	 *
	 * @return The displayType
	 */
	public String getDisplayType()
	{
		// The cast throws ClassCastException if the store holds a non-String under this key; null
		// comes back as null.
		return (String) getPropertyValue(PROP_displayType);
	}
	
	/**
	 * Mutator for property displayType
	 *
	 * @param val The new value for displayType
	 */
	public void setDisplayType(String val)
	{
		setPropertyValue(PROP_displayType,val);
	}

	/**
	 * Metadata is shared through getMetadata(); changes made to the returned object affect how
	 * this property is treated.
	 */
	public FormPropertyMetadata getDisplayTypeMeta()
	{
		return getMetadata().getPropertyMeta(PROP_displayType);
	}

	/**
	 * Mutator for the error message of property graphType
	 *
	 * @param message The change in metadata message
	 */
	public void addGraphTypeError(String message)
	{
		addPropertyError(PROP_graphType,message);
	}
	
	/**
	 * Accessor for property graphType
	 *
	 * @return The graphType
	 */
	public String getGraphType()
	{
		return (String) getPropertyValue(PROP_graphType);
	}
	
	/**
	 * Mutator for property graphType
	 *
	 * @param val The new value for graphType
	 */
	public void setGraphType(String val)
	{
		setPropertyValue(PROP_graphType,val);
	}

	public FormPropertyMetadata getGraphTypeMeta()
	{
		return getMetadata().getPropertyMeta(PROP_graphType);
	}

	/**
	 * Mutator for the error message of property chartSize
	 *
	 * @param message The change in metadata message
	 */
	public void addChartSizeError(String message)
	{
		addPropertyError(PROP_chartSize,message);
	}
	
	/**
	 * Accessor for property chartSize
	 *
	 * @return The chartSize
	 */
	public String getChartSize()
	{
		return (String) getPropertyValue(PROP_chartSize);
	}
	
	/**
	 * Mutator for property chartSize
	 *
	 * @param val The new value for chartSize
	 */
	public void setChartSize(String val)
	{
		setPropertyValue(PROP_chartSize,val);
	}

	public FormPropertyMetadata getChartSizeMeta()
	{
		return getMetadata().getPropertyMeta(PROP_chartSize);
	}

	/**
	 * Mutator for the error message of property measures
	 *
	 * @param message The change in metadata message
	 */
	public void addMeasuresError(String message)
	{
		addPropertyError(PROP_measures,message);
	}
	
	/**
	 * Accessor for property measures
	 *
	 * @return The measures
	 */
	public CollectionPropertyValue getMeasures()
	{
		// Unlike the other properties, measures holds a CollectionPropertyValue, so callers must
		// use this type, not String.
		return (CollectionPropertyValue) getPropertyValue(PROP_measures);
	}
	
	/**
	 * Mutator for property measures
	 *
	 * @param val The new value for measures
	 */
	public void setMeasures(CollectionPropertyValue val)
	{
		setPropertyValue(PROP_measures,val);
	}

	public FormPropertyMetadata getMeasuresMeta()
	{
		return getMetadata().getPropertyMeta(PROP_measures);
	}

	/**
	 * Mutator for the error message of property rowDimension
	 *
	 * @param message The change in metadata message
	 */
	public void addRowDimensionError(String message)
	{
		addPropertyError(PROP_rowDimension,message);
	}
	
	/**
	 * Accessor for property rowDimension
	 *
	 * @return The rowDimension
	 */
	public String getRowDimension()
	{
		return (String) getPropertyValue(PROP_rowDimension);
	}
	
	/**
	 * Mutator for property rowDimension
	 *
	 * @param val The new value for rowDimension
	 */
	public void setRowDimension(String val)
	{
		setPropertyValue(PROP_rowDimension,val);
	}

	public FormPropertyMetadata getRowDimensionMeta()
	{
		return getMetadata().getPropertyMeta(PROP_rowDimension);
	}

	/**
	 * Mutator for the error message of property colDimension
	 *
	 * @param message The change in metadata message
	 */
	public void addColDimensionError(String message)
	{
		addPropertyError(PROP_colDimension,message);
	}
	
	/**
	 * Accessor for property colDimension
	 *
	 * @return The colDimension
	 */
	public String getColDimension()
	{
		return (String) getPropertyValue(PROP_colDimension);
	}
	
	/**
	 * Mutator for property colDimension
	 *
	 * @param val The new value for colDimension
	 */
	public void setColDimension(String val)
	{
		setPropertyValue(PROP_colDimension,val);
	}

	public FormPropertyMetadata getColDimensionMeta()
	{
		return getMetadata().getPropertyMeta(PROP_colDimension);
	}

	/**
	 * Mutator for the error message of property timeGranularity
	 *
	 * @param message The change in metadata message
	 */
	public void addTimeGranularityError(String message)
	{
		addPropertyError(PROP_timeGranularity,message);
	}
	
	/**
	 * Accessor for property timeGranularity
	 *
	 * @return The timeGranularity
	 */
	public String getTimeGranularity()
	{
		return (String) getPropertyValue(PROP_timeGranularity);
	}
	
	/**
	 * Mutator for property timeGranularity
	 *
	 * @param val The new value for timeGranularity
	 */
	public void setTimeGranularity(String val)
	{
		setPropertyValue(PROP_timeGranularity,val);
	}

	public FormPropertyMetadata getTimeGranularityMeta()
	{
		return getMetadata().getPropertyMeta(PROP_timeGranularity);
	}

	/**
	 * Mutator for the error message of property asPercentage
	 *
	 * @param message The change in metadata message
	 */
	public void addAsPercentageError(String message)
	{
		addPropertyError(PROP_asPercentage,message);
	}
	
	/**
	 * Accessor for property asPercentage
	 *
	 * @return The asPercentage
	 */
	public String getAsPercentage()
	{
		// asPercentage is kept as a String rather than a boolean; callers must interpret the text
		// themselves.
		return (String) getPropertyValue(PROP_asPercentage);
	}
	
	/**
	 * Mutator for property asPercentage
	 *
	 * @param val The new value for asPercentage
	 */
	public void setAsPercentage(String val)
	{
		setPropertyValue(PROP_asPercentage,val);
	}

	public FormPropertyMetadata getAsPercentageMeta()
	{
		return getMetadata().getPropertyMeta(PROP_asPercentage);
	}

}
