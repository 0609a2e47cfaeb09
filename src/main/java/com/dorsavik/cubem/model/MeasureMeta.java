package com.dorsavik.cubem.model;

import com.dorsavik.acl.model.SecuredObject;

import java.util.List;
import java.util.Set;

/**
 * Secured metadata for one cube measure, including its formula, display format and masking
 * settings.
 */
public interface MeasureMeta extends SecuredObject {

    public static final String PERM_EDIT = "Edit";
    public static final String PERM_DELETE = "Delete";
    public static final String PERM_VIEW = "View";
    public static final String PERM_VIEWDATA = "ViewData";
    public static final String PERM_MODIFYPERMISSIONS = "ModifyPermissions";
    /**
     * Lists every permission constant above; a new permission needs adding here too.
     */
    public static final String[] ALL_PERMS = {PERM_EDIT, PERM_DELETE, PERM_VIEW, PERM_VIEWDATA,
            PERM_MODIFYPERMISSIONS};

    /**
     * Values for the measure type property.
     */
    public static final String TYPE_SPEND = "SPEND";
    public static final String TYPE_COUNT = "COUNT";
    public static final String TYPE_NUMBER = "NUMBER";

    /**
     * Values for the data class property.
     */
    public static final String CLASS_DATA = "DATA";
    public static final String CLASS_CALCULATION = "CALCULATION";
    public static final String CLASS_VARIANCE = "VARIANCE";

    /**
     * Currency symbol positions
     */
    public static final String TYPE_PREFIX = "PREFIX";
    public static final String TYPE_POSTFIX = "POSTFIX";

    /**
     * Values for get/setPercentageOfMeasure.
     */
    public static final int PERCENTAGE_OF_DEFAULT = 0;
    public static final int PERCENTAGE_OF_TOTAL = 1;
    public static final int PERCENTAGE_OF_DRILLPOINT = 2;

    /**
     * Property names matching the getters below; renaming a getter needs the matching constant
     * changed.
     */
    public static final String PROP_Id = "Id";
    public static final String PROP_Format = "Format";
    public static final String PROP_FactMetaID = "FactMetaID";
    public static final String PROP_FactMeta = "FactMeta";
    public static final String PROP_FieldName = "FieldName";
    public static final String PROP_DisplayName = "DisplayName";
    public static final String PROP_Name = "Name";
    public static final String PROP_Order = "Order";
    public static final String PROP_Formula = "Formula";
    public static final String PROP_Type = "Type";
    public static final String PROP_DataClass = "DataClass";
    public static final String PROP_Description = "Description";
    public static final String PROP_IsMappingMeasure = "IsMappingMeasure";
    public static final String PROP_Total = "Total";
    public static final String PROP_CurrencySymbol = "CurrencySymbol";
    public static final String PROP_SignificantDigits = "SignificantDigits";
    public static final String PROP_CurrencySymbolPosition = "CurrencySymbolPosition";
    public static final String PROP_DimensionMetas = "DimensionMetas";

    /**
     * Currency symbol used when none is set for a measure.
     */
    public static final String DEFAULT_MEASURE_SYMBOL = "$";

    /**
     * Allowed values for the currency symbol position.
     */
    public static final String[] CURRENCYSYMBOLPOSITION_ENUMS = {TYPE_PREFIX, TYPE_POSTFIX};

    /* getters and setters */

    public String getId();

    public void setId(String id);

    public String getFormat();

    public void setFormat(String format);

    public String getFieldName();

    public void setFieldName(String fieldName);

    public String getDisplayName();

    public void setDisplayName(String displayName);

    public String getName();

    public void setName(String name);

    public int getOrder();

    public void setOrder(int order);

    public String getFormula();

    public void setFormula(String formula);

    public String getType();

    public void setType(String type);

    public String getRollupType();

    public void setRollupType(String rollupType);

    public String getDataClass();

    public void setDataClass(String dataClass);

    public String getDescription();

    public void setDescription(String description);

    public String getCurrencySymbol();

    public void setCurrencySymbol(String currencySymbol);

    public int getSignificantDigits();

    public void setSignificantDigits(int significantDigits);

    public int getPercentageOfMeasure();

    public void setPercentageOfMeasure(int percentageOfMeasure);

    public String getCurrencySymbolPosition();

    public void setCurrencySymbolPosition(String currencySymbolPosition);

    public Set<EMMeasurePreferences> getEMMeasurePreferences();

    public Set<DimensionMeta> getDimensionMetas();

    public FactMeta getFactMeta();

    public void setFactMeta(FactMeta factMeta);

    public DimensionMeta getDimensionMeta();

    public void setDimensionMeta(DimensionMeta dimensionMeta);

    public List<EMChartState> getEmChartStates();

    public void setEmChartStates(List<EMChartState> emChartStates);

    public List<CubeSummaryItem> getCubeSummaryItems();

    public void setCubeSummaryItems(List<CubeSummaryItem> cubeSummaryItems);

    /* convenience methods */

    /**
     * Determines if measure type is a Cube Measure
     * <p>
     * Calculated measures make calculations based on cube measures which are established
     * directly from existing data or file sources
     * <p>
     * An example of a Cube Measure maybe "Spend" or "Savings"
     * <p>
     * This method returns true even if the cube measure type is hybrid measure
     *
     * @return true if cube measure
     */
    public boolean isCubeMeasure();

    /**
     * Determines if measure type is a Calculated Measure
     * <p>
     * Calculated measures make calculations based on cube measures which are established
     * directly from existing data or file sources
     * <p>
     * An example of a Calculated Measure maybe "Net Spend"
     * <p>
     * This method returns true even if the cube measure type is hybrid measure
     *
     * @return true if calculated measure
     */
    public boolean isCalculatedMeasure();


    /**
     * Determines if measure type is a Hybrid Measure
     *
     * @return true if hybrid measure
     */
    public boolean isHybridMeasure();

    /**
     * Determines if measure type is a "Visible/Accessible" Measure
     * <p>
     * Measure Type should be "Calculated" or "Hybrid" for the measure to be visible
     *
     * @return true if measure is visible/accessible
     */
    public boolean isEnableMaskMeasure();

    /**
     * @return true if the measure is Percent Of Total Measure
     */
    public boolean isPercentBasedCalculatedMeasure();

    /**
     * @return true if the measure is export enabled  else false
     */
    public boolean isExportEnable();

    /**
     * set true or false for export enable for measure
     *
     * @param exportEnable true or false
     */
    public void setExportEnable(boolean exportEnable);

    /**
     * @return masking Rollup level
     */
    public int getMaskRollupLevel();

    /**
     * set masking Rollup level
     *
     * @param maskRollupLevel Rollup level
     */
    public void setMaskRollupLevel(int maskRollupLevel);

    /**
     * @return Masking Measure Dimension
     */
    public String getMaskingMeasureDimension();

    /**
     * Set masking measure Dimension
     *
     * @param maskingMeasureDimension masking dimension ID
     */
    public void setMaskingMeasureDimension(String maskingMeasureDimension);

    /**
     * @return true if the masked measure is created with at least one cal measure else for normal chart it returns false
     */
    public boolean isCalInCalMeasure();

    /**
     * set true or false for masking measure
     *
     * @param calIncalMeasure true or false
     */
    public void setCalInCalMeasure(boolean calIncalMeasure);

}
