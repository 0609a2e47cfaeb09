/*
 * Holds one currency row returned by VirtualCurrencyDAO.getCurrency: its conversion factor,
 * abbreviation and display symbol, each set and read through its accessor pair.
 */
package com.melnenix.viewer.multicurrency.dao;

public class VirtualCurrencyInfo {

    private double conversionFactor;
    private String abbreviation;
    private String symbol;

    public void setConversionFactor(double conversionFactor) {
        this.conversionFactor = conversionFactor;
    }

    public double getConversionFactor() {
        return conversionFactor;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

}
