/*
 * Holds one measure's settings as plain bean properties. Each setter stores its argument without
 * checks, and each getter returns it unchanged, except the data type, which starts at the
 * interface default. buildMeasureId derives an id from a name but stores nothing, so a caller that
 * wants the id kept passes the result to setMeasureId.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;

/**
 * Implementation of {@link Measure}: a plain holder of the measure's properties.
 */
public class MeasureImpl implements Measure {

    private String measureId;
    private String measureName;
    private String attributeName1;
    private String attributeName2;
    private String operation;
    /**
     * False until set, so a measure counts as the default one only after setDefaultMeasure(true).
     */
    private boolean defaultMeasure;
    /**
     * The default is set here and also guarded in the getter, so getDataType returns it whether
     * setDataType was never called or was called with null.
     */
    private String dataType = DEFAULT_DATATYPE;
    private String defaultValue;
    private String formula;
    private String processAction;
    /**
     * Size and scale stay 0 until set; unlike the data type, they get no fallback.
     */
    private int size;
    private int scale;
    private String type;

    /**
     * Prefixes the given name with MEASURE_ID_PREFIX. It reads neither this object's name nor its
     * id, and does not store the result. A null name gives the prefix followed by the text null,
     * by Java string concatenation.
     */
    public String buildMeasureId(String measureName) {
        return MEASURE_ID_PREFIX + measureName;
    }

    public String getMeasureId() {
        return measureId;
    }

    public void setMeasureId(String measureId) {
        this.measureId = measureId;
    }

    public String getMeasureName() {
        return measureName;
    }

    public void setMeasureName(String measureName) {
        this.measureName = measureName;
    }

    public String getAttributeName1() {
        return attributeName1;
    }

    public void setAttributeName1(String attributeName1) {
        this.attributeName1 = attributeName1;
    }

    public String getAttributeName2() {
        return attributeName2;
    }

    public void setAttributeName2(String attributeName2) {
        this.attributeName2 = attributeName2;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public boolean isDefaultMeasure() {
        return defaultMeasure;
    }

    public void setDefaultMeasure(boolean isDefault) {
        this.defaultMeasure = isDefault;
    }

    /**
     * Falls back to {@link Measure#DEFAULT_DATATYPE} when none was set.
     */
    public String getDataType() {
        return dataType != null ? dataType : DEFAULT_DATATYPE;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getProcessAction() {
        return processAction;
    }

    public void setProcessAction(String processAction) {
        this.processAction = processAction;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
