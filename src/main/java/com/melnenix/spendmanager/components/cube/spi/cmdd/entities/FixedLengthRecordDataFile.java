package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

/**
 * A fixed length record data file
 */
public interface FixedLengthRecordDataFile extends DataFile {
    /**
     * Redeclared because fixed-width layouts are described by a format file, not by delimiters.
     */
    @Override
    public String getFormatFile();

    @Override
    public void setFormatFile(String formatFile);
}
