/*
 * Unchecked exception whose only content is a fixed message.
 */
package com.dorsavik.web;

public class FinishPageException extends RuntimeException {
    public FinishPageException() {
        super("Ignore this exception");
    }
}
