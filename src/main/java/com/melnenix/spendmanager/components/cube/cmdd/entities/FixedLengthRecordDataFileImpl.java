/*
 * Describes a data file of fixed-length records: on top of the base data file it stores a format
 * file value and always reports that the first line is not a header, whatever the file holds.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.FixedLengthRecordDataFile;

public class FixedLengthRecordDataFileImpl extends DataFileImpl implements FixedLengthRecordDataFile {
    private String formatFile;

    @Override
    public String getFormatFile() {
        return formatFile;
    }

    @Override
    public void setFormatFile(String formatFile) {
        this.formatFile = formatFile;
    }

    @Override
    public boolean getFirstLineIsHeader() {
        return false;
    }
}
