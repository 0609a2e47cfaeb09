/*
 * Reads a CSV file row by row as training examples and looks up cells by header column name. The
 * constructor reads the first line as the header and maps each column name to its position. Each
 * next() call then reads one row into an Entry, which getAttribute indexes through that map. When
 * rows run out, both readers are closed and set to null, so every later next() returns false.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.example;

import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;

import java.io.FileReader;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.supercsv.io.CsvListReader;
import org.supercsv.prefs.CsvPreference;

public class CsvBasedExample implements Example{
    private static final Logger logger = Logger.getLogger(CsvBasedExample.class);
    private FileReader fileReader = null;
    private CsvListReader listReader = null;
    private HashMap<String, Integer> fieldIndex = null;
    private Entry entry;

    public CsvBasedExample(String file) {

        init(file);
    }

    public String getAttribute(String tag) throws Exception {
        // Tags not in the header give null. If two header columns share a name, the later position
        // wins, since put overwrites the earlier one.
        Integer field = fieldIndex.get(tag);
        if(field == null) return null;
        // Reads from the row loaded by the last successful next(), so next() must be called first;
        // entry is still null before that.
        return entry.getFieldsValues().get(field);
    }

    public boolean next() throws Exception {
        if(listReader == null) return false;

        final List<String> fields = listReader.read();
        boolean hadNext = fields != null;

        if (hadNext) {
            entry = new Entry(fields);
        } else {
            // Closing on exhaustion releases the file as soon as the data is used up, and nulling
            // the reader makes the guard at the top return false from then on.
            if (listReader != null) {
                try {
                    listReader.close();
                } catch (Exception ignore) {
                } finally {
                    listReader = null;
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception ignore) {
                } finally {
                    fileReader = null;
                }
            }
        }
        return hadNext;
    }


    private void init(final String file) {
        try {
            try {
                fileReader = new FileReader(file);
                listReader =new CsvListReader(fileReader, CsvPreference.EXCEL_PREFERENCE);
                // Passing true treats the first line as the header, so next() never returns it as
                // a data row.
                String [] header = listReader.getHeader(true);
                fieldIndex = new HashMap<String, Integer>();
                for(int field=0; field < header.length; field++) {
                    fieldIndex.put(header[field], field);
                }

            } catch (Exception e) {
                logger.error("Got an exception while reading file header in " + file, e);
                // On failure the readers are cleared, so next() returns false;
                // fieldIndex is left empty.
                listReader = null;
                fieldIndex = new HashMap<String, Integer>();
                if(fileReader!= null) {
                    try{
                        fileReader.close();
                    }catch(Exception ignore)
                    {}
                    fileReader = null;
                }
            }

        } catch (Exception ignore) {
            logger.error("While parsing file:" + file + " gor an exception", ignore);
        }
    }

    private static class Entry {
        private List<String> fieldsValues = null;

        public Entry(List<String> fieldValues)
        {
            this.fieldsValues = fieldValues;
        }

        public List<String> getFieldsValues() {
            return this.fieldsValues;
        }
    }
}
