/*
 * Describes a source data file: its id, name, type, location and size, parsing settings for
 * delimited or fixed-width layouts, date and number formats, header handling, and its ordered list
 * of DataFileField entries. Because it is CmddModelAware, DataFileFieldUtils reaches the model's
 * CmddEntityFactory through getCmddModel, creates each field there, fills it in, and then
 * registers it here with addField.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

import java.math.BigDecimal;
import java.util.List;

/**
 * A source file that is used for the dimension to be built on
 */
public interface DataFile extends SourceDataset, CmddModelAware {

    void removeAllFields();

    /**
     * Remove {@link DataFileField} by its name
     *
     * @param name must be non-null
     * @return the removed fields (to allow further processing dor notifications to be performed)
     */
    public DataFileField removeFieldByName(String name);

    public DataFileField findFieldByName(String name);

    /**
     * Fields created by DataFileFieldUtils carry the same string as both id and name.
     */
    public String findFieldNameById(String id);

    /**
     * Adds a new field
     *
     * @param field
     */
    public void addField(DataFileField field);

    public String getEncoding();

    public void setEncoding(String encoding);

    public List<DataFileField> getFields();

    public void setFields(List<DataFileField> fields);

    public String getFileId();

    public void setFileId(String fileId);

    public String getFileName();

    public void setFileName(String fileName);

    /**
     * DataFileType declares the accepted values "Delimited" and "Fixed-Width".
     */
    public String getFileType();

    public void setFileType(String fileType);

    public String getLocation();

    public void setLocation(String location);

    /**
     * Size is a BigDecimal rather than a primitive, so it can be null.
     */
    public BigDecimal getFileSize();

    public void setFileSize(BigDecimal fileSize);

    public String getEolChar();

    public void setEolChar(String eolChar);

    public String getEscapeChar();

    public void setEscapeChar(String escapeChar);

    public String getFieldDelimiter();

    /**
     * Returns a boxed Character, so callers must allow for null.
     */
    public Character getFieldDelimiterChar();

    public void setFieldDelimiter(String fieldDelimiter);

    /**
     * FixedLengthRecordDataFile re-declares this pair, while DelimitedDataFile re-declares the
     * end-of-line, escape, delimiter and qualifier pairs.
     */
    public String getFormatFile();

    public void setFormatFile(String formatFile);

    public String getTextQualifier();

    public Character getTextQualifierChar();

    public void setTextQualifier(String textQualifier);

    public void setDefaultDatePattern(final String datePattern);

    public String getDefaultDatePattern();

    public void setDefaultNumberPattern(final String numberPattern);

    public String getDefaultNumberPattern();

    /**
     * The same date, time and decimal settings also appear on DataFileField, so they can be given
     * per file and per field.
     */
    public String getDateDelimiter();

    public void setDateDelimiter(String dateDelimiter);

    public String getDateOrder();

    public void setDateOrder(String dateOrder);

    public String getDecimalSymbol();

    public void setDecimalSymbol(String decimalSymbol);

    public boolean isFourDigitYear();

    public void setFourDigitYear(boolean fourDigitYear);

    public boolean isLeadingZerosInDates();

    public void setLeadingZerosInDates(boolean leadingZerosInDates);

    public String getTimeDelimiter();

    public void setTimeDelimiter(String timeDelimiter);

    public boolean getFirstLineIsHeader();

    public void setFirstLineIsHeader(final boolean firstLineIsHeader);

    public int getLinesToSkip();

    public void setLinesToSkip(final int linesToSkip);
}
