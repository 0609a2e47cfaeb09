/*
 * Base failure for rules loading that forwards a message, a nested exception or both to
 * NestingException; InvalidBaseRuleFileException and NonExistingDimensionException extend it.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions;

public class RulesLoadingFailedException
    extends NestingException
{
    public RulesLoadingFailedException(String msg)
    {
        super(msg);
    }

    public RulesLoadingFailedException(Exception nestedException)
    {
        super(nestedException);

    }

    public RulesLoadingFailedException(String msg, Exception nestedException)
    {
        super(msg, nestedException);
    }
}
