/*
 * Collects the file-reading settings and two row lists that Struts fills from indexed request
 * parameters. Both lists are commons-collections lazy lists, so a get past the end pads the list
 * instead of failing, and a parameter such as fieldMetaDetail[5].name can be applied to an empty
 * form. reset swaps in fresh lazy lists, and the indexed getters are the path by which posted rows
 * come into being.
 */
package com.melnenix.spendmanager.cubemanagementui.forms;

import com.melnenix.spendmanager.cubemanagementui.bean.FieldMetaDetail;
import com.melnenix.spendmanager.cubemanagementui.bean.FixedWidthDimensionField;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.FactoryUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form bean of the import wizard's file import step: how the data file is read (encoding, end of
 * line, delimiter, qualifier, escape character, decimal symbol or, for a fixed-width file, its
 * columns) and the fields of its preview, posted as indexed properties.
 */
public class FileImportForm extends ActionForm {

    private static final long serialVersionUID = -6016423734587465826L;

    private String encodingFormat;

    private String endOfLineChar;

    private String fieldDelimiter;

    /** the delimiter typed in when fieldDelimiter is OTHER */
    private String otherdelimiter;

    private String textQualifier;

    private String escapeCharacter;

    private String decimalSymbol;

    private boolean fixedWidth;

    /**
     * Built lazily at construction too, so indexed access works on a new form even before reset
     * runs.
     */
    private List<FieldMetaDetail> fieldMetaDetails = newFieldMetaDetailList();

    private List<FixedWidthDimensionField> fixedWidthDimensionFields = newFixedWidthDimensionFieldList();

    public String getEncodingFormat() {
        return encodingFormat;
    }

    public void setEncodingFormat(String encodingFormat) {
        this.encodingFormat = encodingFormat;
    }

    public String getEndOfLineChar() {
        return endOfLineChar;
    }

    public void setEndOfLineChar(String endOfLineChar) {
        this.endOfLineChar = endOfLineChar;
    }

    public String getFieldDelimiter() {
        return fieldDelimiter;
    }

    public void setFieldDelimiter(String fieldDelimiter) {
        this.fieldDelimiter = fieldDelimiter;
    }

    public String getOtherdelimiter() {
        return otherdelimiter;
    }

    public void setOtherdelimiter(String otherdelimiter) {
        this.otherdelimiter = otherdelimiter;
    }

    public String getTextQualifier() {
        return textQualifier;
    }

    public void setTextQualifier(String textQualifier) {
        this.textQualifier = textQualifier;
    }

    public String getEscapeCharacter() {
        return escapeCharacter;
    }

    public void setEscapeCharacter(String escapeCharacter) {
        this.escapeCharacter = escapeCharacter;
    }

    public String getDecimalSymbol() {
        return decimalSymbol;
    }

    public void setDecimalSymbol(String decimalSymbol) {
        this.decimalSymbol = decimalSymbol;
    }

    public boolean isFixedWidth() {
        return fixedWidth;
    }

    public void setFixedWidth(boolean fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    public List<FieldMetaDetail> getFieldMetaDetails() {
        return fieldMetaDetails;
    }

    public void setFieldMetaDetails(List<FieldMetaDetail> fieldMetaDetails) {
        // After this, indexed access relies on the given list; a plain ArrayList throws
        // IndexOutOfBoundsException past its size instead of padding.
        this.fieldMetaDetails = fieldMetaDetails;
    }

    /**
     * Indexed access used by Struts to populate fieldMetaDetail[i] request properties.
     */
    public FieldMetaDetail getFieldMetaDetail(int index) {
        // On the lazy list, index 3 on a list of size 1 pads positions 1 and 2 with null and adds
        // a new bean at 3; a later get of 1 or 2 creates the bean there, so this never returns
        // null.
        return fieldMetaDetails.get(index);
    }

    public void setFieldMetaDetail(int index, FieldMetaDetail fieldMetaDetail) {
        // Unlike the getter, set does not pad: an index at or past the current size throws
        // IndexOutOfBoundsException.
        fieldMetaDetails.set(index, fieldMetaDetail);
    }

    public List<FixedWidthDimensionField> getFixedWidthDimensionFields() {
        return fixedWidthDimensionFields;
    }

    public void setFixedWidthDimensionFields(List<FixedWidthDimensionField> fixedWidthDimensionFields) {
        this.fixedWidthDimensionFields = fixedWidthDimensionFields;
    }

    /**
     * Indexed access used by Struts to populate fixedWidthDimensionField[i] request properties.
     */
    public FixedWidthDimensionField getFixedWidthDimensionField(int index) {
        // Pads and creates FixedWidthDimensionField beans in the same way as getFieldMetaDetail.
        return fixedWidthDimensionFields.get(index);
    }

    public void setFixedWidthDimensionField(int index, FixedWidthDimensionField fixedWidthDimensionField) {
        // Needs the index to exist already, as with setFieldMetaDetail.
        fixedWidthDimensionFields.set(index, fixedWidthDimensionField);
    }

    /**
     * Renews the two lists before each population, so they hold only the rows of the request;
     * entries are created on indexed access.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Each list is replaced, not cleared, so a list handed out earlier by a getter keeps its
        // old rows.
        fieldMetaDetails = newFieldMetaDetailList();
        fixedWidthDimensionFields = newFixedWidthDimensionFieldList();
    }

    /**
     * Needed because ListUtils.lazyList returns a raw List.
     */
    @SuppressWarnings("unchecked")
    private static List<FieldMetaDetail> newFieldMetaDetailList() {
        // instantiateFactory creates each bean through its public no-argument constructor, so
        // FieldMetaDetail must keep one.
        return ListUtils.lazyList(new ArrayList<FieldMetaDetail>(), FactoryUtils.instantiateFactory(FieldMetaDetail.class));
    }

    @SuppressWarnings("unchecked")
    private static List<FixedWidthDimensionField> newFixedWidthDimensionFieldList() {
        // Same construction for the fixed-width rows, so FixedWidthDimensionField also needs a
        // public no-argument constructor.
        return ListUtils.lazyList(new ArrayList<FixedWidthDimensionField>(),
                FactoryUtils.instantiateFactory(FixedWidthDimensionField.class));
    }
}
