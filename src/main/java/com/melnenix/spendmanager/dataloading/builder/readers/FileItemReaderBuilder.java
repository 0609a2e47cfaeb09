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

/**
 * Builder class for creating the item reader for a data file.
 */
public class FileItemReaderBuilder {


    /**
     * Create an item reader for dataFile.
     * 
     * @param dataFile Data file
     * @return itemReader ItemReader for source data set
     */
    public ItemReader createItemReader(final DataFile dataFile) throws DataLoadJobBuildingFailedException {
        // Exactly one reader is built per call; the file type must match "Fixed-Width" or
        // "Delimited" exactly, case included.
        ItemReader iReader = null;
        if ("Fixed-Width".equals(dataFile.getFileType())) {
           iReader = createItemReaderForFixedLengthFormat(dataFile); 
        } else if ("Delimited".equals(dataFile.getFileType())) {
            iReader = createItemReaderForDelimitedFormat(dataFile);
        } else {
            // A null or unknown file type fails the build here rather than returning a null
            // reader.
            throw new DataLoadJobBuildingFailedException("Failed to create item reader for the file; "
                    + "unexpected file type: " + dataFile.getFileType());
        }
        
        return iReader;
    }

    
    /**
     * Create an item reader for a comma delimited data stream.
     * 
     * @param fileName name of the file the stream is read from
     * @param inputStream stream with the file content
     * @return itemReader ItemReader for the stream
     */
    public ItemReader createInputStreamItemReader(final String fileName, final InputStream inputStream) throws DataLoadJobBuildingFailedException {
        // Streamed input is always read as comma delimited UTF-8 with a header line; the caller's
        // data file settings play no part.
        ItemReader iReader = createInputStreamItemReaderForDelimitedFormat(fileName, inputStream);
        return iReader;
    }


    /**
     * Create an item reader for a comma delimited, UTF-8 encoded stream with a header line.
     * 
     * @param fileName name of the file the stream is read from
     * @param inputStream stream with the file content
     * @return ItemReader for the stream
     */
    private ItemReader createInputStreamItemReaderForDelimitedFormat(final String fileName,
			final InputStream inputStream) {
        // Create the item reader.
        DelimitedFileItemReader itemReader = new DelimitedFileItemReader();
        
        // The reader name includes the file name, so each stream gets its own name; two streams
        // with the same file name get the same reader name.
        itemReader.setName("ItemReader-" + fileName);
        // Set the stream as resource, reporting the given file name
        itemReader.setResource(new InputStreamResource(inputStream) {
        	// An InputStreamResource has no file name of its own, so the given name is returned
        	// here for anything that reports or logs the resource.
        	@Override
        	public String getFilename() throws IllegalStateException {
        		return fileName;
        	}
        });
        // Set encoding for the file
        itemReader.setEncoding("UTF-8");
        // Set field delimiter for the file
        itemReader.setFieldDelimiter(',');
        
        // Set text qualifier.
        itemReader.setFieldQualifier('"');
        // First line has column names
        itemReader.setFirstLineIsHeader(true);
        // No field names are set, so the column names come from the header line.
        return itemReader;
	}


	/**
     * Create an item reader for 'delimited' file type data file.
     * 
     * @param dataFile Data file
     * @return ItemReader for source data set
     */
    private ItemReader createItemReaderForDelimitedFormat(final DataFile dataFile) throws DataLoadJobBuildingFailedException {
        // Create the item reader.
        DelimitedFileItemReader itemReader = new DelimitedFileItemReader();
        
        itemReader.setName("ItemReader-" + dataFile.getFileName());
        // Set file name/location 
        itemReader.setResource(new FileSystemResource(dataFile.getLocation()));
        // Encoding, escape, delimiter, qualifier and end of line all come from the data file,
        // unlike the stream reader's fixed settings.
        itemReader.setEncoding(dataFile.getEncoding());
        // Only the first character of the escape string is used; a null or empty value leaves the
        // reader's own default.
        if (dataFile.getEscapeChar() != null && dataFile.getEscapeChar().length() > 0) {
            itemReader.setEscapeChar(dataFile.getEscapeChar().charAt(0));
        }

        // Set field delimiter for the file
        itemReader.setFieldDelimiter(dataFile.getFieldDelimiterChar());
        // Set text qualifier.
        itemReader.setFieldQualifier(dataFile.getTextQualifierChar());
        // Set character for the row delimiter
        itemReader.setEolChar(getEolCharacters(dataFile.getEolChar()));
        // Set the field names
        String[] fieldNames = getFieldNames(dataFile.getFields());
        // Field names follow the order of the data file's field list, which must match the column
        // order in the file.
        itemReader.setFieldNames(fieldNames);
        // Check if first line has column names
        itemReader.setFirstLineIsHeader(dataFile.getFirstLineIsHeader());
        return itemReader;
    }

    /**
     * Create an item reader for 'Fixed Width' file type data file.
     * 
     * @param dataFile Data file
     * @return ItemReader for source data set
     */
    private ItemReader createItemReaderForFixedLengthFormat(final DataFile dataFile) throws DataLoadJobBuildingFailedException {
        // Create the item reader.
        FixedLengthFileItemReader itemReader = new FixedLengthFileItemReader();
        
        // This reader never treats the first line as a header; any leading lines are skipped only
        // through the lines-to-skip count.
        itemReader.setName("ItemReader-" + dataFile.getFileName());
        // Set file name/location 
        itemReader.setResource(new FileSystemResource(dataFile.getLocation()));
        // Set the default record separator policy
        itemReader.setRecordSeparatorPolicy(new DefaultRecordSeparatorPolicy());
        // Set encoding for the file
        itemReader.setEncoding(dataFile.getEncoding());
        // First line has no column names
        itemReader.setFirstLineIsHeader(false);
        // Set lines to skip
        itemReader.setLinesToSkip(dataFile.getLinesToSkip());
        // Set field names
        String[] fieldNames = getFieldNames(dataFile.getFields());
        // Field names are passed with the format file so the tokenizer can tie each column range
        // to a name.
        itemReader.configureLineTokenizer(dataFile.getFormatFile(), fieldNames);
        // The pass-through mapper hands on the tokenized field set unchanged.
        itemReader.setFieldSetMapper(new PassThroughFieldSetMapper());
        return itemReader;
    }
    
    /**
     * Names are copied in list order, one slot per field; an empty list gives an empty array.
     */
    private String[] getFieldNames(final List<DataFileField> fileDataSetFields) {
        final String[] fieldNames = new String[fileDataSetFields.size()];
        int count = 0;
        for (DataFileField field : fileDataSetFields) {
            fieldNames[count++] = field.getName();
        }
        
        return fieldNames;
    }
    
    /**
     * Maps the stored end-of-line type name to its character sequence.
     */
    private String getEolCharacters(final String eolChar) {
        if (eolChar != null) {
            if (EndOfLineCharacterTypes.CR_LF.getType().equals(eolChar)) {
                return EndOfLineCharacterTypes.CR_LF.getValue();
            } else if (EndOfLineCharacterTypes.CR.getType().equals(eolChar)) {
                return EndOfLineCharacterTypes.CR.getValue();
            } else if (EndOfLineCharacterTypes.LF.getType().equals(eolChar)) {
                return EndOfLineCharacterTypes.LF.getValue();
            } 
        }
        
        // A null or unrecognised type returns null, which is passed on to the reader as the
        // end-of-line setting.
        return null;
    }
}
