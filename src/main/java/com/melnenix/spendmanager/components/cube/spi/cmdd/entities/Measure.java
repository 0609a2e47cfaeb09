package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

/**
 * Contract for a cube measure; ids are built from MEASURE_ID_PREFIX and the measure name, and the
 * data type falls back to DEFAULT_DATATYPE.
 */
public interface Measure {

	/**
	 * Prefix every measure id starts with, so "Total" maps to "measure_Total" if implementations
	 * prepend it.
	 */
	public static final String MEASURE_ID_PREFIX = "measure_";
	
	/** Default datatype */
	public static final String DEFAULT_DATATYPE = "double";
	
	/**
	 * Derives an id from the name alone, so two measures with the same name get the same id.
	 */
	public String buildMeasureId(String measureName);
	
	/**
	 * Get the attribute name 1.
	 * 
	 * @return the string
	 */
	public String getAttributeName1();

	/**
	 * Set the attribute name 1.
	 * 
	 * @param attributeName1
	 *            attributeName1 the attributeName1 to set
	 */
	public void setAttributeName1(String attributeName1);

	/**
	 * Get the attribute name 2.
	 * 
	 * @return the string
	 */
	public String getAttributeName2();

	/**
	 * Set the attribute name 2.
	 * 
	 * @param attributeName2
	 *            attributeName2 the attributeName2 to set
	 */
	public void setAttributeName2(String attributeName2);

	/**
	 * Get the measure name.
	 * 
	 * @return the string
	 */
	public String getMeasureName();

	/**
	 * Set the measure name.
	 * 
	 * @param measureName
	 *            measureName the measureName to set
	 */
	public void setMeasureName(String measureName);

	/**
	 * Get the operation.
	 * 
	 * @return the string
	 */
	public String getOperation();

	/**
	 * Set the operation.
	 * 
	 * @param operation
	 *            operation the operation to set
	 */
	public void setOperation(String operation);

	/**
	 * Determine whether the measure is default.
	 * 
	 * @return the boolean
	 */
	public boolean isDefaultMeasure();

	/**
	 * Set whether the measure is default.
	 * 
	 * @param isDefault
	 *            the isDefault to set
	 */
	public void setDefaultMeasure(boolean isDefault);

	/**
	 * Get the data type.
	 * 
	 * @return the data type
	 */
	public String getDataType();

	/**
	 * Set the data type.
	 * 
	 * @param dataType
	 *            the dataType to set
	 */
	public void setDataType(String dataType);

	/**
	 * Get the default value.
	 * 
	 * @return the string
	 */
	public String getDefaultValue();

	/**
	 * Set the default value.
	 * 
	 * @param defaultValue
	 *            defaultValue the defaultValue to set
	 */
	public void setDefaultValue(String defaultValue);

	/**
	 * Get the formula.
	 * 
	 * @return the string
	 */
	public String getFormula();

	/**
	 * Set the formula.
	 * 
	 * @param formula
	 *            formula the formula to set
	 */
	public void setFormula(String formula);

	/**
	 * Get the process action.
	 * 
	 * @return the string
	 */
	public String getProcessAction();

	/**
	 * Set the process action.
	 * 
	 * @param processAction
	 *            processAction the processAction to set
	 */
	public void setProcessAction(String processAction);

	/**
	 * Get the size.
	 * 
	 * @return the int
	 */
	public int getSize();

	/**
	 * Set the size.
	 * 
	 * @param size
	 *            size the size to set
	 */
	public void setSize(int size);

	/**
	 * Get the scale.
	 * 
	 * @return the int
	 */
	public int getScale();

	/**
	 * Set the scale.
	 * 
	 * @param scale
	 *            scale the scale to set
	 */
	public void setScale(int scale);

	/**
	 * Get the measure ID.
	 * 
	 * @return the string
	 */
	public String getMeasureId();

	/**
	 * Set the measure ID.
	 * 
	 * @param measureId
	 *            measureId the measureId to set
	 */
	public void setMeasureId(String measureId);

	/**
	 * Get the type
	 * 
	 * @return the string
	 */
	public String getType();

	/**
	 * Set the type, e.g.:
	 * 
	 * - SPEND
	 * - COUNT
	 * 
	 * @see MeasureType
	 */
	public void setType(String type);

}
