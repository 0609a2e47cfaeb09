/*
 * Re-declares DataFile's end-of-line, escape, field-delimiter and text-qualifier accessors as the
 * settings that apply to delimited files; it adds no new methods.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

/**
 * A delimeited data file
 */
public interface DelimitedDataFile extends DataFile {
    @Override
    public String getEolChar();

    @Override
    public void setEolChar(String eolChar);

    @Override
    public String getEscapeChar();

    @Override
    public void setEscapeChar(String escapeChar);

    @Override
    public String getFieldDelimiter();

    @Override
    public void setFieldDelimiter(String fieldDelimiter);

    @Override
    public String getTextQualifier();

    @Override
    public void setTextQualifier(String textQualifier);

}
