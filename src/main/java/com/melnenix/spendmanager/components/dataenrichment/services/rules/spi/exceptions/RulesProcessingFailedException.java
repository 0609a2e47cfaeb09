/*
 * Signals a rules processing failure; its three constructors pass a message, a nested exception or
 * both unchanged to NestingException.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions;

public class RulesProcessingFailedException
    extends NestingException
{
    public RulesProcessingFailedException(String msg)
    {
        super(msg);
    }

    public RulesProcessingFailedException(Exception nestedException)
    {
        super(nestedException);

    }

    public RulesProcessingFailedException(String msg, Exception nestedException)
    {
        super(msg, nestedException);
    }
}
