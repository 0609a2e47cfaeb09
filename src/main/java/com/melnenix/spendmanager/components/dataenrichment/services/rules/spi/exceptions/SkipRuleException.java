/*
 * Carries only a message, stored locally so that getMessage returns exactly the text passed to the
 * constructor.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions;

public class SkipRuleException
    extends NestingException
{
private String message;
    public SkipRuleException(String msg)
    {
        super(msg);
        message=msg;    
    }

public String getMessage()
{
  return message;	
}
}
