/*
 * Reads fixed-length lines through Spring Batch's flat file reader and wraps each parsed FieldSet
 * in a FieldSetHolder tagged with the current item count and the file name. The tokenizer can only
 * be installed through configureLineTokenizer, because the public setLineTokenizer is blocked.
 * setResource caches the file name that read later stamps on every holder.
 */
package com.melnenix.spendmanager.dataloading.etl.readers;

import com.melnenix.spendmanager.dataloading.spi.etl.parsing.SdmFixedLengthTokenizer;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.FieldSetHolder;

import java.io.IOException;

import org.springframework.batch.item.NoWorkFoundException;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;
import org.springframework.batch.item.file.FlatFileItemReader;
import org.springframework.batch.item.file.mapping.FieldSet;
import org.springframework.batch.item.file.transform.LineTokenizer;
import org.springframework.core.io.Resource;


public class FixedLengthFileItemReader extends FlatFileItemReader {

    private String resourceName;


    @Override
    public void setResource(Resource resource) {
        super.setResource(resource);

        // Cached once here so read does not have to look up the file name for each item.
        this.resourceName = resource.getFilename();
    }


    public void configureLineTokenizer(String formatFile, String[] fieldNames) {

        // Only trailing blanks are trimmed from each column; leading spaces are kept.
        SdmFixedLengthTokenizer tokenizer = new SdmFixedLengthTokenizer();
        tokenizer.setEnableRTrim(true);
        tokenizer.setEnableLTrim(false);

        try {
            // The column layout is loaded from formatFile; an IOException is rethrown unchecked so
            // callers need not declare it.
            tokenizer.setColumns(formatFile);
        } catch (IOException e) {
            throw new RuntimeException("Failed to read format information for fixed length file", e);
        } 

        tokenizer.setNames(fieldNames);

        // Calls the superclass setter directly, going around the override below that always
        // throws.
        super.setLineTokenizer(tokenizer);

    }


    @Override
    public void setLineTokenizer(LineTokenizer lineTokenizer) {

        // Rejects any outside tokenizer, so this reader only ever uses the one built in
        // configureLineTokenizer.
        throw new UnsupportedOperationException("Use configureLineTokenizer instead.");

    }


    public Object read() throws Exception, UnexpectedInputException, NoWorkFoundException, ParseException {

        FieldSet fs = (FieldSet)super.read();
        FieldSetHolder fsh = null;

        // At end of input super.read returns null, and this method then returns null too.
        if (fs != null) {
            fsh = new FieldSetHolder(fs);

            fsh.setResourceLine(getCurrentItemCount());
            fsh.setResourceName(this.resourceName);
        }

        return fsh;
    }




}
