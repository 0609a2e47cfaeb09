/*
 * Builds Spring Batch item readers for data files. createItemReader picks a fixed-width or
 * delimited reader from the DataFile's file type string and configures it from the DataFile's
 * location, encoding, field list and format settings. createInputStreamItemReader wraps an already
 * open stream in a delimited reader with fixed CSV-style settings. Both DataFile-based paths use
 * getFieldNames to turn the field list into a name array. The builder has no fields, so one
 * instance can serve any number of calls.
 */
package com.melnenix.spendmanager.dataloading.builder.readers;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFileField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.EndOfLineCharacterTypes;
import com.melnenix.spendmanager.dataloading.builder.exceptions.DataLoadJobBuildingFailedException;
import com.melnenix.spendmanager.dataloading.etl.readers.DelimitedFileItemReader;
import com.melnenix.spendmanager.dataloading.etl.readers.FixedLengthFileItemReader;
import com.melnenix.spendmanager.dataloading.spi.etl.parsing.DefaultRecordSeparatorPolicy;

import java.io.InputStream;
import java.util.List;

import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.file.mapping.PassThroughFieldSetMapper;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.InputStreamResource;

public class FileItemReaderBuilder
{
    /**
     * The type match is exact and case-sensitive. Any other value, including null, ends in
     * DataLoadJobBuildingFailedException, never a null reader.
     */
    public ItemReader createItemReader(DataFile dataFile) throws DataLoadJobBuildingFailedException
    {
        ItemReader iReader = null;
        
        // check if fixed length is specified
        if ("Fixed-Width".equals(dataFile.getFileType()))
        {
            iReader = createItemReaderForFixedLengthFormat(dataFile);
        }
        // check if delimited is specified
        else if ("Delimited".equals(dataFile.getFileType()))
        {
            iReader = createItemReaderForDelimitedFormat(dataFile);
        }
        else
        {
            throw new DataLoadJobBuildingFailedException("Failed to create item reader for the file; unexpected file type: " + dataFile.getFileType());
        }
        
        return iReader;
    }
    
    /**
     * Always yields a delimited reader. The stream is only handed to the reader here, not read.
     */
    public ItemReader createInputStreamItemReader(final String fileName, InputStream inputStream) throws DataLoadJobBuildingFailedException
    {
        ItemReader iReader = createInputStreamItemReaderForDelimitedFormat(fileName, inputStream);

        return iReader;
    }

    private ItemReader createInputStreamItemReaderForDelimitedFormat(final String fileName, final InputStream inputStream)
    {
        // now configure the DelimitedFileItemReader
        DelimitedFileItemReader itemReader = new DelimitedFileItemReader();
        itemReader.setName("ItemReader-" + fileName);
        // InputStreamResource reports no file name of its own, so this anonymous subclass
        // overrides getFilename to return the caller's fileName.
        itemReader.setResource(new InputStreamResource(inputStream)
        {
            @Override
            public String getFilename() throws IllegalStateException
            {
                return fileName;
            }
        });
        // These settings are fixed here rather than taken from a DataFile: UTF-8, comma-separated,
        // double-quote qualified, with the first line treated as a header.
        itemReader.setEncoding("UTF-8");
        itemReader.setFieldDelimiter(',');
        itemReader.setFieldQualifier('"');
        itemReader.setFirstLineIsHeader(true);

        return itemReader;
    }

    private ItemReader createItemReaderForDelimitedFormat(DataFile dataFile) throws DataLoadJobBuildingFailedException
    {
        // now configure the DelimitedFileItemReader
        DelimitedFileItemReader itemReader = new DelimitedFileItemReader();
        itemReader.setName("ItemReader-" + dataFile.getFileName());
        itemReader.setResource(new FileSystemResource(dataFile.getLocation()));
        itemReader.setEncoding(dataFile.getEncoding());
        // Only the first character of the escape string is used, so "\\x" sets just '\\'. A null
        // or empty string leaves the reader's own default in place.
        if (dataFile.getEscapeChar() != null && dataFile.getEscapeChar().length() > 0)
        {
            itemReader.setEscapeChar(dataFile.getEscapeChar().charAt(0));
        }
        itemReader.setFieldDelimiter(dataFile.getFieldDelimiterChar());
        itemReader.setFieldQualifier(dataFile.getTextQualifierChar());
        // getEolCharacters returns null for a missing or unrecognised type, and that null is
        // passed to the reader as is.
        itemReader.setEolChar(getEolCharacters(dataFile.getEolChar()));

        String[] fieldNames = getFieldNames(dataFile.getFields());
        itemReader.setFieldNames(fieldNames);

        itemReader.setFirstLineIsHeader(dataFile.getFirstLineIsHeader());

        return itemReader;
    }

    private ItemReader createItemReaderForFixedLengthFormat(DataFile dataFile) throws DataLoadJobBuildingFailedException
    {
        // now configure the FixedLengthFileItemReader
        FixedLengthFileItemReader itemReader = new FixedLengthFileItemReader();
        itemReader.setName("ItemReader-" + dataFile.getFileName());
        itemReader.setResource(new FileSystemResource(dataFile.getLocation()));
        // Headers are forced off for fixed-width files. Leading lines are dropped through the
        // DataFile's linesToSkip count instead.
        itemReader.setRecordSeparatorPolicy(new DefaultRecordSeparatorPolicy());
        itemReader.setEncoding(dataFile.getEncoding());
        itemReader.setFirstLineIsHeader(false);
        itemReader.setLinesToSkip(dataFile.getLinesToSkip());

        String[] fieldNames = getFieldNames(dataFile.getFields());
        // The column layout comes from the DataFile's format file together with the field names,
        // not from delimiters.
        itemReader.configureLineTokenizer(dataFile.getFormatFile(), fieldNames);
        // PassThroughFieldSetMapper returns the tokenized FieldSet itself as the item.
        itemReader.setFieldSetMapper(new PassThroughFieldSetMapper());

        return itemReader;
    }

    /**
     * The array length equals the list size, and names keep list order, so fields [id, amount]
     * give {"id", "amount"}. A null list throws NullPointerException.
     */
    private String[] getFieldNames(List<DataFileField> fileDataSetFields)
    {
        String[] fieldNames = new String[fileDataSetFields.size()];
        int count = 0;
        for (DataFileField field : fileDataSetFields)
        {
            fieldNames[count++] = field.getName();
        }
        return fieldNames;
    }
    
    /**
     * Maps a stored type string to the line-ending characters held by EndOfLineCharacterTypes,
     * trying CR_LF, then CR, then LF. Null or an unmatched type falls through to null.
     */
    private String getEolCharacters(String eolChar)
    {
        if (eolChar != null)
        {
            if (EndOfLineCharacterTypes.CR_LF.getType().equals(eolChar))
            {
                return EndOfLineCharacterTypes.CR_LF.getValue();
            }
            else if (EndOfLineCharacterTypes.CR.getType().equals(eolChar))
            {
                return EndOfLineCharacterTypes.CR.getValue();
            }
            else if (EndOfLineCharacterTypes.LF.getType().equals(eolChar))
            {
                return EndOfLineCharacterTypes.LF.getValue();
            }
        }

        return null;
    }

}
