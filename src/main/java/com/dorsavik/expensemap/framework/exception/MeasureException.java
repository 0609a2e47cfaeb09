/*
 * Checked exception for measure create or update failures. Constructors that take no key use the
 * default key, and all three keep the parent's correlation id and logged flag handling.
 */
package com.dorsavik.expensemap.framework.exception;

public class MeasureException extends EmBusinessException
{
	private static final long serialVersionUID = 5311247093423157670L;

    private static final String MEASURE_DEFAULT_Il8N_KEY = "errkey.measurecreateupdate.10001";
    
    public MeasureException(String il8nMessageKey, String message, Throwable err)
    {
    	super(il8nMessageKey, message, err);
    }
    
    public MeasureException(Throwable err)
    {
    	super(MEASURE_DEFAULT_Il8N_KEY, err);
    }
    
    public MeasureException(String message, Throwable err)
    {
    	super(MEASURE_DEFAULT_Il8N_KEY, message, err);
    }
}
