package com.melnenix.spendmanager.components.cube.spi.preview;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.SourceDataset;
import com.melnenix.spendmanager.components.cube.spi.io.data.Record;

import java.util.List;

/**
 * Provide a preview of source data, this is part of the wizard experience
 * for creating a new cube or making modifications to an existing cube
 *
 *
 */
public interface DataPreviewService
{
    /**
     * The rows argument sets how many records of the dataset the wizard asks to see.
     */
    List<Record> previewData(SourceDataset dataset, int rows);
}
