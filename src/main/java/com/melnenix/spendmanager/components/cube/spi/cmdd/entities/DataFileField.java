/*
 * Adds to Field the date, time and number settings a data file column may need: date order and
 * delimiter, time delimiter, decimal symbol, four-digit year and leading zeros.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

/**
 * Field abstraction to be used for data files.
 */
public interface DataFileField extends Field {

    /**
     * These mirror the same-named properties on DataFile.
     */
    public String getDateOrder();

    public void setDateOrder(String dateOrder);

    public String getDateDelimiter();

    public void setDateDelimiter(String dateDelimiter);

    public String getTimeDelimiter();

    public void setTimeDelimiter(String timeDelimiter);

    public String getDecimalSymbol();

    public void setDecimalSymbol(String decimalSymbol);

    public boolean isFourDigitYear();

    public void setFourDigitYear(boolean fourDigitYear);

    public boolean isLeadingZerosInDates();

    public void setLeadingZerosInDates(boolean leadingZerosInDates);

}
