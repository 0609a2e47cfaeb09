/*
 * Signals that facts failed to load; each constructor passes its message, its wrapped exception or
 * both straight to NestingException.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions;

public class FactsLoadingFailedException
    extends NestingException
{
    public FactsLoadingFailedException(String msg)
    {
        super(msg);
    }

    public FactsLoadingFailedException(Exception nestedException)
    {
        super(nestedException);

    }

    public FactsLoadingFailedException(String msg, Exception nestedException)
    {
        super(msg, nestedException);
    }
}
