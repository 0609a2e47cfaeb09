/*
 * Checked exception that getProperty throws for an unusable key or value.
 */
package com.melnenix.controldb.validation;

public class PropertyNotFoundException extends Exception
{
    public PropertyNotFoundException(String msg)
    {
        super(msg);
    }

}
