package com.melnenix.spendmanager.dataloading.etl.readers;

import com.melnenix.spendmanager.dataloading.spi.etl.transformation.FieldSetHolder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.MissingResourceException;

import org.apache.log4j.Logger;
import org.springframework.batch.item.ItemReaderException;
import org.springframework.batch.item.ItemStreamException;
import org.springframework.batch.item.NoWorkFoundException;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;
import org.springframework.batch.item.file.FlatFileParseException;
import org.springframework.batch.item.file.ResourceAwareItemReaderItemStream;
import org.springframework.batch.item.file.mapping.DefaultFieldSet;
import org.springframework.batch.item.file.mapping.FieldSet;
import org.springframework.batch.item.support.AbstractBufferedItemReaderItemStream;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;

public class DelimitedFileItemReader extends AbstractBufferedItemReaderItemStream implements
        ResourceAwareItemReaderItemStream, InitializingBean {

    private final static Logger logger = Logger.getLogger(DelimitedFileItemReader.class);

    public static final String DEFAULT_CHARSET = "UTF-8";

    private String name;
    private String encoding = DEFAULT_CHARSET;

    private Resource resource;

    private Character escapeChar;
    private String eolChar;
    private Character fieldDelimiter;
    private Character fieldQualifier;

    /**
     * Constructor sets name for component to the short class name.
     */
    public DelimitedFileItemReader() {
        setName(ClassUtils.getShortName(DelimitedFileItemReader.class));
    }

    private int linesToSkip = 0;

    private boolean firstLineIsHeader = false;

    private int linesRead = 0;

    private int maxLinesToRead = Integer.MAX_VALUE;

    private DelimitedRecordInputStream reader;

    private String[] fieldNames = null;

    private List<String> readRecord() {
        try {
            List<String> record = (List<String>) reader.nextRecord();
            linesRead++;
            if (linesRead > maxLinesToRead) {
                record = null;
            }
            return record;
        }
        catch (ItemStreamException e) {
            throw e;
        }
        catch (ItemReaderException e) {
            throw e;
        }
        catch (Exception e) {
            throw new IllegalStateException("Unexpected exception: ", e);
        }
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    /**
     * @see org.springframework.batch.item.support.AbstractBufferedItemReaderItemStream
     *      #doClose()
     */
    protected void doClose() throws Exception {
        try {
            if (reader != null) {
                logger.debug("Closing flat file for reading: " + resource);
                reader.close();
            }
        }
        finally {
            reader = null;
        }
    }

    /**
     * @see org.springframework.batch.item.support.AbstractBufferedItemReaderItemStream
     *      #doOpen()
     */
    protected void doOpen() throws Exception {

        Assert.notNull(resource, "Input Resource must not be null");

        if (!resource.exists()) {
            throw new MissingResourceException("Resource must exist: [" + resource + "]", null, null);
        }

        logger.debug("Opening file for reading: " + resource);

        // init if necessary
        if (this.reader == null) {
            BufferedReader bReader = new BufferedReader(new InputStreamReader(resource.getInputStream(), encoding));
            DelimitedRecordInputStream reader = new DelimitedRecordInputStream(bReader);

            if (escapeChar != null) {
                reader.setEscapeChar(escapeChar);
                reader.setUseEscapeChar(true);
            }
            else {
                reader.setUseEscapeChar(false);
            }
            if (fieldDelimiter == null) {
                reader.setUseFieldDelimiter(false);
            }
            else {
                reader.setUseFieldDelimiter(true);
                reader.setFieldDelimiter(fieldDelimiter);
            }
            if (fieldQualifier != null) {
                reader.setFieldQualifier(fieldQualifier);
            }
            if (eolChar != null) {
                reader.setEol(eolChar.toCharArray());
            }

            this.reader = reader;
        }

        // Skip leading records
        this.reader.skip(linesToSkip);
        // Initialize field names if there is a header
        if (firstLineIsHeader) {
            List<String> firstRecord = (List<String>) this.reader.nextRecord();
            
        	setFieldNames(firstRecord);
        }


        Assert.notNull(fieldNames, "Field names should be defined");
    }

    /**
     * Public setter for the field names. If the first line is a header, the
     * names read from it replace these.
     *
     * @param fieldNames list of names
     */
    public void setFieldNames(List<String> fieldNames) {
        this.fieldNames = fieldNames.toArray(new String[fieldNames.size()]);
    }

    /**
     * Public setter for the field names. If the first line is a header, the
     * names read from it replace these.
     *
     * @param fieldNames array of names
     */
    public void setFieldNames(String[] fieldNames) {
        this.fieldNames = fieldNames;
    }

    /**
     * Public accessor for the field names.
     *
     * @return field names
     */
    public String[] getFieldNames() {
        return fieldNames;
    }

    public Object read() throws Exception, UnexpectedInputException, NoWorkFoundException, ParseException {
        FieldSet fs = (FieldSet)super.read();
        FieldSetHolder fsh = null;

        if (fs != null) {
            fsh = new FieldSetHolder(fs);
            fsh.setResourceLine(getCurrentItemCount());
            fsh.setResourceName(resource.getFilename());
        }

        return fsh;
    }


    /**
     * Main method to read the input. Reads the next record from the configured
     * reader and maps its values to the field names. Returning a
     * <code>null</code> indicates the end of the input as usual.
     *
     */
    @Override
    protected Object doRead() throws Exception {
        // Read next record to parse
        List<String> line = readRecord();
        // Stop when no more records
        if (line == null) {
            return null;
        }
        int lineCount = (int)reader.getPosition();

        try {
            final String[] names = fieldNames;
            return new DefaultFieldSet(line.toArray(new String[line.size()]), names) {
                // Spring Batch 1.1 casts List.toArray() to String[] here, which fails on Java 9 and later
                public String[] getNames() {
                    return names.clone();
                }
            };
        }
        catch (RuntimeException ex) {
            throw new FlatFileParseException("Parsing error at line: " + lineCount + " in resource=" +
                    resource.getDescription() + ", input=[" + line + "]", ex, line.toString(), lineCount);
        }
    }

    /**
     * Public setter for the component name.
     *
     * @param name name of this reader
     * @see org.springframework.batch.item.support.AbstractItemReaderItemStream
     *      #setName(java.lang.String)
     */
    public void setName(String name) {
        this.name = name;
        super.setName(name);
    }

    /**
     * Flag to indicate that the first line will be a header row. Specifies
     * whether the first line of the input resource file is a header row. True
     * indicates that the first row will be treated as a header. False indicates
     * that the data starts right away.
     *
     * @param firstLineIsHeader indicator for header row (default = false)
     */
    public void setFirstLineIsHeader(boolean firstLineIsHeader) {
        this.firstLineIsHeader = firstLineIsHeader;
    }

    /**
     * @return the firstLineIsHeader
     */
    public boolean isFirstLineIsHeader() {
        return firstLineIsHeader;
    }

    public void afterPropertiesSet() throws Exception {
    }

    /**
     * @return the encoding
     */
    public String getEncoding() {
        return encoding;
    }


    /**
     * @param encoding the encoding to set
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }


    /**
     * @return the escapeChar
     */
    public char getEscapeChar() {
        return escapeChar;
    }


    /**
     * @param escapeChar the escapeChar to set
     */
    public void setEscapeChar(Character escapeChar) {
        this.escapeChar = escapeChar;
    }


    /**
     * @return the fieldDelimiter
     */
    public char getFieldDelimiter() {
        return fieldDelimiter;
    }


    /**
     * @param fieldDelimiter the fieldDelimiter to set
     */
    public void setFieldDelimiter(Character fieldDelimiter) {
        this.fieldDelimiter = fieldDelimiter;
    }


    /**
     * @return the fieldQualifier
     */
    public char getFieldQualifier() {
        return fieldQualifier;
    }


    /**
     * @param fieldQualifier the fieldQualifier to set
     */
    public void setFieldQualifier(Character fieldQualifier) {
        this.fieldQualifier = fieldQualifier;
    }


    /**
     * @return the eolChar
     */
    public String getEolChar() {
        return eolChar;
    }

    /**
     * @param eolChar the eolChar to set
     */
    public void setEolChar(String eolChar) {
        this.eolChar = eolChar;
    }


    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

}
