/*
 * Signals a failed facts update; each constructor hands its message, its wrapped exception or both
 * directly to NestingException.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions;

public class FactsUpdateFailedException
    extends NestingException
{
    public FactsUpdateFailedException(String msg)
    {
        super(msg);
    }

    public FactsUpdateFailedException(Exception nestedException)
    {
        super(nestedException);

    }

    public FactsUpdateFailedException(String msg, Exception nestedException)
    {
        super(msg, nestedException);
    }
}
