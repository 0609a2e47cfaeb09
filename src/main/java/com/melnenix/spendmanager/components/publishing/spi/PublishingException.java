package com.melnenix.spendmanager.components.publishing.spi;

/**
 * Thrown when a step of publishing a cube (creating, cleaning or loading the destination tables,
 * copying or transforming the database) fails.
 */
public class PublishingException extends Exception {

    /**
     * Exception is Serializable, so a fixed version keeps serialized instances compatible across
     * rebuilds.
     */
    private static final long serialVersionUID = 1L;

    public PublishingException(String message) {
        super(message);
    }

    public PublishingException(String message, Throwable cause) {
        super(message, cause);
    }
}
