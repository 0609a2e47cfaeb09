/*
 * Checked exception for failed attribute data validation, so callers must catch or declare it.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.exceptions;

public class AttributeDataValidationFailedException extends Exception {
    public AttributeDataValidationFailedException(String msg,Throwable exception) {
        super(msg,exception);
    }

    /**
     * Given only a cause, the message becomes the cause's toString(), or null when the cause is
     * null.
     */
    public AttributeDataValidationFailedException(Throwable exception) {
        super(exception);
    }

    public AttributeDataValidationFailedException(String msg) {
        super(msg);
    }
}
