package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;

/**
 * Information about errors leading to stop of data loading is wrapped in this exception
 */
public class DataLoadingException extends Exception {

	private static final long serialVersionUID = 7561207111792717194L;

	private Object item = null;

	public DataLoadingException(String message, Record record) {
        // The Record constructors read the source name and line from the record, so record must
        // not be null.
        super(buildExtendedMessage(message, record));
		item = record;
    }

    public DataLoadingException(String message, Record record, Throwable causedBy) {
        super(buildExtendedMessage(message, record), causedBy);
		item = record;
    }

	/**
	 * Used for non-Record items; the message holds only the item's toString, with no file or line.
	 */
	public DataLoadingException(String message, Object o, Throwable causedBy) {
        super(buildExtendedMessageForObject(message, o), causedBy);
		item = o;
    }

	public Object getItem() {
		return item;
	}

    /**
     * Builds a message containing the record details and its source file and line.
     */
    private static String buildExtendedMessage(String message, Record record) {
        // For a message "bad value" the result reads "bad value; record details: ..., file: ...,
        // line: ...".
        return message +
                "; record details: " + record.toString() +
                ", file: " + record.getSourceName() +
                ", line: " + record.getSourceLine();
    }

	private static String buildExtendedMessageForObject(String message, Object o) {
        return message +
                "; record details: " + o;
    }
}
