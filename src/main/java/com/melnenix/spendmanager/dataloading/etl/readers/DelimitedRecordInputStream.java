package com.melnenix.spendmanager.dataloading.etl.readers;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * DelimitedRecordInputStream supports reading delimited files (like CSV, TSV, etc.)
 *
 * Supports: escaping, EOL detection, qualified and unqualified values
 *
 * Handles new lines in qualified values.
 */
public class DelimitedRecordInputStream {

    // character reader
    private Reader reader;


    // 1 or more elements supported
    private List<char[]> eolList = new ArrayList<char[]>();

    // whether to use field delimiter
    private boolean useFieldDelimiter;

    // preferences
    private char fieldDelimiter;
    private char fieldQualifier;

    // escape char
    private char escapeChar;
    // whether the escape char is honoured
    private boolean useEscapeChar;


    // reading into internal buffer
    private char[] cbuf;
    // buffer current position
    private int cbuf_cursor;
    // reading might stop within the middle of the buffer
    private int cbuf_length;

    private char c;

    // for keeping track of moves to the next record
    private long position;

    /*
     * objects that are reused when processing many records
     */
    StringBuilder fieldBuilder;
    List<String> record;
    
    
    // bookkeeping fields
    boolean firstReadFlag;
    boolean endOfRecordFlag;
    boolean endOfStreamFlag;


    /**
     * Creates a record reader over the given character reader.
     */
    public DelimitedRecordInputStream(Reader reader) {

    	/*
    	 * default end-of-line entries (CRLF, LF); replaced via setEol
    	 */
    	eolList.add(new char[]{'\r', '\n'});
    	eolList.add(new char[]{'\n'});

        this.useFieldDelimiter = true;
        this.fieldDelimiter = ',';
        this.fieldQualifier = '"';

        this.escapeChar = '\\';


        // 8k character read buffer
        this.cbuf = new char[8192];
        this.cbuf_cursor = 0;
        this.cbuf_length = 0;
        this.c = '\0';

        this.position = 1;

        /*
         * objects that are reused when processing many records
         */
        this.fieldBuilder = new StringBuilder();
        // must clear when modifying
        this.record = new ArrayList<String>();

        this.firstReadFlag = true;

        /**
         * set when reading a record
         */
        this.endOfRecordFlag = false;
        this.endOfStreamFlag = false;

        this.reader = reader;
    }


    public Object nextRecord() throws IOException {

        // reset required bookkeeping

        this.endOfRecordFlag = false;

        // reset method/algorithm specific fields/flags
        this.record.clear();

        String fieldValue = null;


        // load the first character of the stream
        if (firstReadFlag) {

            nextChar();

            this.firstReadFlag = false;

        }

        /**
         * read fields until end of stream is reached or one of the end of line sequences is detected
         */
        while(! (this.endOfRecordFlag || this.endOfStreamFlag)) {

            /**
             * subsequent fields: expect a delimiter or an end-of-line
             */
            if (record.size() > 0) {

                // check if delimiter char
                if (useFieldDelimiter && (c == this.fieldDelimiter)) {

                    // skip the delimiter and read the following field
                    nextChar();

                    fieldValue = readField();

                    record.add(fieldValue);

                    continue;
                }
                else if (! matchWithEolStart(c)) {
                    throw new RuntimeException("Unexpected character in place of delimiter or eol: [" + c
                            + "], record: " + this.position + ", record data parsed before error: " + record.toString());
                }

                // consume the end-of-line; it must not carry a value
                fieldValue = readField();

                if (fieldValue.length() > 0) {
                    throw new RuntimeException("Unexpected field value while reading end-of-line from the stream, record: "
                            + this.position);
                }

                continue;
            }
            else if (useFieldDelimiter && (c == this.fieldDelimiter)) {
                // record starts with a delimiter: first field is empty
                fieldValue = "";
            }
            else {
                fieldValue = readField();
            }

            // an empty first field that ends the record is not added
            if (fieldValue.length() > 0 || (fieldValue.length() == 0 && ! endOfRecordFlag) ) {
                record.add(fieldValue);
            }

        }


        // no record is returned once the stream is exhausted

        if ( endOfStreamFlag && record.size() == 0) {
            return null;
        }
        else {
            this.position++;

            // must return a copy of contents
            return new ArrayList<String>(record);
        }

    }

    /**
     * Checks whether the character starts any of the configured end-of-line sequences.
     *
     * @param c
     * @return
     */
    private boolean matchWithEolStart(char c) {

        boolean match = false;

        for(char[] eol : eolList) {

            if (c == eol[0]) {
                match = true;
                break;
            }

        }

        return match;
    }


    /**
     * main method for getting characters from input stream
     *
     * @throws IOException
     */
    private void nextChar() throws IOException {

        if (! endOfStreamFlag) {

            // move to next char
            this.cbuf_cursor++;

            // buffer is at end
            if (cbuf_cursor >= cbuf_length ) {
                cbuf_length = reader.read(cbuf, 0, cbuf.length);
                cbuf_cursor = 0;

                if (cbuf_length < 0) {
                   this.endOfStreamFlag =  true;
                   return;
                }
            }

            // must update to newest read char
            this.c = cbuf[cbuf_cursor];

        }

    }

    /**
     * Reads a qualified or unqualified field value starting at the current character.
     *
     * @throws IOException
     */
    private String readField() throws IOException {

        String value = null;


        // this method might throw errors without context, so we add it here
        try {

            // flag is either quoted or unquoted value
            if (c == this.fieldQualifier) {
                value = readQualifiedField();
            }
            else {
                value = readUnqualifiedField();
            }
        }
        catch(RuntimeException e) {
            throw new RuntimeException("Error reading field: " + e.getMessage() + ", record: "
                    + this.position + ", record data parsed before error: " + record.toString(), e);
        }

        return value;
    }


    private String readUnqualifiedField() throws IOException {

        fieldBuilder.setLength(0);

        boolean eolPossible =false;

        // must turn off
        boolean escapeMode = false;

        /**
         * exits at a delimiter, at end of record or at end of stream
         */
        while(! endOfStreamFlag && ! endOfRecordFlag) {

            /***
             * only start if escape char is flagged as true
             */
            if (useEscapeChar && ! escapeMode && c == this.escapeChar) {
                // check for the special mode char
                escapeMode = true;
            }
            /*
             * escaped character is taken as is
             */
            else if (escapeMode) {
                fieldBuilder.append(c);
                escapeMode = false;
            }
            // delimiter ends the field
            else if (useFieldDelimiter && c == fieldDelimiter) {
                // no char is appended, field is parsed
                break;
            }
            else if (c == fieldQualifier) {
                // unescaped flag is detected here
                throw new RuntimeException("Usage of field qualifier character is not allowed without escaping");
            }
            else {
                fieldBuilder.append(c);

                /**
                 * check if eol happened from several possible formats; once a possible eol start
                 * has been seen, the following chars keep being checked
                 */

                if (! eolPossible && matchWithEolStart(c)) {
                    eolPossible = true;
                }

                if (eolPossible) {

                    // go through candidates and find the longest matching eol
                    char[] longestEol = null;

                    for(char[] eol : eolList) {

                        if (endsWithEol(fieldBuilder, eol) && ( longestEol == null || longestEol.length < eol.length)) {
                            longestEol = eol;
                        }
                    }

                    if (longestEol != null) {

                        // exclude from field value
                        fieldBuilder.setLength(fieldBuilder.length() - longestEol.length);

                        endOfRecordFlag = true;
                    }

                }
            }

            nextChar();


        }

        // there was unfinished escaping
        if(escapeMode) {
            throw new RuntimeException("Field ends with escape character.");
        }


        return fieldBuilder.toString();

    }

    /*
     * builds value character builder (including escaped values)
     */
    private String readQualifiedField() throws IOException {

        fieldBuilder.setLength(0);

        // must turn off
        boolean escapeMode = false;
        boolean doubleQualifierMode = false;

        // still inside the qualified value
        boolean qualifierMode = true;

        // skip qualifier char
        nextChar();

        /**
         * loop while field is quoted and stream is not yet closed
         */
        while (! endOfStreamFlag) {

            /***
             * only start if escape char is flagged as true
             */
            if (useEscapeChar && ! escapeMode && c == this.escapeChar) {
                // check for the special mode char
                escapeMode = true;
            }


            else if (! escapeMode && ! doubleQualifierMode && c == fieldQualifier) {
                // check for the special mode char
                doubleQualifierMode = true;
            }
            else if (escapeMode) {
                fieldBuilder.append(c);
                escapeMode = false;
            }
            // character following a qualifier
            else if (doubleQualifierMode) {

                doubleQualifierMode = false;

                // double qualifiers are kept as one
                if (c == fieldQualifier ) {
                    fieldBuilder.append(c);
                }
                // quoted value is closed
                else {
                    qualifierMode = false;
                    // end value and process it
                    break;
                }
            }
            else {
                /**
                 * default is to append character to the value
                 */
                fieldBuilder.append(c);
            }

            nextChar();

        }

        // closing qualifier was the last character of the stream
        if (endOfStreamFlag && doubleQualifierMode) {
            qualifierMode = false;
        }

        // no ending was found
        if(escapeMode) {
            throw new RuntimeException("Field ends with escape");
        }

        if (endOfStreamFlag && qualifierMode) {
            throw new RuntimeException("End Of Stream reached while processing qualified field value");
        }


        if (qualifierMode && c != fieldDelimiter && ! matchWithEolStart(c) && ! endOfStreamFlag) {
            throw new RuntimeException("Qualified field value should be followed by delimiter, eol, or end of stream.");
        }

        if (qualifierMode ) {
            throw new RuntimeException("Error reading qualified value: qualifier wasn't closed.");
        }

        return fieldBuilder.toString();

    }


    private boolean endsWithEol(StringBuilder sb, char[] eol) {

        // get last x characters
        int start = sb.length() - eol.length;

        // cannot match (fields are shorter than eol version)
        if (start < 0) {
            return false;
        }

        // each character must pass
        int n = eol.length;
        for (int i = 0; i < n; i++) {
            if (eol[i] != sb.charAt(start + i)) {
                return false;
            }
        }

        return true;
    }


    /**
     * Closes the underlying reader
     * @throws IOException
     */
    public void close() throws IOException {
        if (this.reader != null) {
            this.reader.close();
        }

    }


    /**
     * Skips the specified number of records
     */
    public void skip(long n) throws IOException {

        if (n < 0) {
            throw new IllegalArgumentException("Illegal value for n: " + n +
                    "; Negative number of records to skip is not allowed.");
        }

        for(int i=0; i<n; i++) {
            if (nextRecord() == null) {
                // stop at end of stream
                break;
            }
        }

    }


    public long getPosition() {
        return position;
    }


    public char getFieldDelimiter() {
        return this.fieldDelimiter;
    }

    public void setFieldDelimiter(char fieldDelimiter) {
        this.fieldDelimiter = fieldDelimiter;
    }

    /**
     * Enables or disables field delimiters
     * @param v
     */
    public void setUseFieldDelimiter(boolean v) {

        this.useFieldDelimiter = v;

    }

    public char getFieldQualifier() {
        return fieldQualifier;
    }

    public void setFieldQualifier(char fieldQualifier) {
        this.fieldQualifier = fieldQualifier;
    }

    public char getEscapeChar() {
        return escapeChar;
    }

    public void setEscapeChar(char escapeChar) {
        this.escapeChar = escapeChar;
    }

    /**
     * Replaces the EOL list with a single sequence
     * @param eol
     */
    public void setEol(char[] eol) {

        this.eolList.clear();

        this.eolList.add(eol);
    }

    public void addEol(char[] eol) {

        this.eolList.add(eol);

    }

    public boolean isUseEscapeChar() {
        return this.useEscapeChar;
    }

    public void setUseEscapeChar(boolean useEscapeChar) {
        this.useEscapeChar = useEscapeChar;
    }

}
