/*
 * A rules-loading failure that needs both a message and a cause, and keeps its own copy of the
 * message.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions;

public class NonExistingDimensionException
extends RulesLoadingFailedException
{
private String message;
public NonExistingDimensionException(String msg, Exception nestedException)
{
      super(msg, nestedException);
      message = msg;
}
/**
 * Returns the constructor's msg as given, overriding the inherited getMessage.
 */
public String getMessage()
{
   return message;
}


}
