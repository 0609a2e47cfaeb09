/*
 * Writes data loading error messages to an error file located by a stored path and file name and a
 * fixed "DATA_LOADER" prefix. Each call to error builds a fresh ErrorFileWriter from these values
 * and writes one message. A write failure is logged and rethrown as an unchecked exception naming
 * the path, the file name and the message.
 */
package com.melnenix.spendmanager.dataloading.spi.utils;

import com.melnenix.spendmanager.framework.errorfile.DataOutputException;
import com.melnenix.spendmanager.framework.errorfile.ErrorFileWriter;

import org.apache.log4j.Logger;

/**
 * Error Writer for data loading job
 */
public class DataLoadingJobErrorWriter {
    private static final Logger logger = Logger.getLogger(DataLoadingJobErrorWriter.class);

    private String fullErrorPath;
    private String fileName;
    private String errorFileNamePrefix = "DATA_LOADER";
    private ErrorFileWriter errFileWriter;
    
    /**
     * Constructor
     * 
     * @param fullErrorPath file path
     * @param fileName file name
     */
    public DataLoadingJobErrorWriter(String fullErrorPath, String fileName) {
    	this.fullErrorPath = fullErrorPath;
    	this.fileName = fileName;
    }

    /**
     * Write error message
     * @param msg
     */
    public void error(String msg) {
        try {
            // A new writer replaces the field on every call, so the field only holds the one from
            // the latest message.
            errFileWriter = new ErrorFileWriter(fullErrorPath, fileName, errorFileNamePrefix);
            errFileWriter.writeMessage(msg);
        } catch (DataOutputException e) {
            // The same text serves both the log entry and the rethrown exception.
            String logMsg = new StringBuilder()
                    .append("Failed to write error message into error file. errorFilePath: '")
                    .append(fullErrorPath).append("', ")
                    .append("errorFileName: '").append(fileName).append("', ")
                    .append("errorMessage: '").append(msg).append("'.")
                    .toString();
            
            logger.error(logMsg, e);
            throw new RuntimeException(logMsg, e);
        }
    }
}
