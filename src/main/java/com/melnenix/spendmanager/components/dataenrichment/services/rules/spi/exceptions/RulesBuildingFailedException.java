/*
 * Signals that rules could not be built; its constructors forward a message, a nested exception or
 * both to NestingException.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions;

public class RulesBuildingFailedException
    extends NestingException
{
    public RulesBuildingFailedException(String msg)
    {
        super(msg);
    }

    public RulesBuildingFailedException(Exception nestedException)
    {
        super(nestedException);

    }

    public RulesBuildingFailedException(String msg, Exception nestedException)
    {
        super(msg, nestedException);
    }
}
