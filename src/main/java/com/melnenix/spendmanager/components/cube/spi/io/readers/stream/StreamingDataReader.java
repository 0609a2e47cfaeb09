package com.melnenix.spendmanager.components.cube.spi.io.readers.stream;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;
import com.melnenix.spendmanager.components.cube.spi.io.filters.FieldFilter;
import com.melnenix.spendmanager.components.cube.spi.io.filters.RecordFilter;
import com.melnenix.spendmanager.components.cube.spi.io.readers.DataReader;

/**
 * A data reader that support reading data using a streaming approach
 * when the whole dataset is processed one {@link Record} at a time
 */
public interface StreamingDataReader extends DataReader {

    /**
     * Yields one record per call, only while the reader is open.
     */
    public Record next();

    /**
     * Both filters are passed at open time, so they apply to the whole stream until close.
     */
    public void open(RecordFilter recordFilter, FieldFilter fieldFilter);

    public void close();

    public boolean isOpen();

}
