package com.dorsavik.expensemap.framework.exception;

/**
 * Thrown when a requested object cannot be found.
 * 
 */
public class ObjectNotFoundException extends EmBusinessException
{
	private static final String DEFAULT_Il8N_KEY = "errkey.object.notfound";

	/**
	 * Supplies a fixed detail message and the default key.
	 */
	public ObjectNotFoundException(final Throwable err)
	{
		this("Object Not Found.", err);
	}
	
	/**
	 * Constructor with a custom message. 
	 * 
	 * @param message
	 * @param err
	 */
	public ObjectNotFoundException(final String message, final Throwable err)
	{
	    super(DEFAULT_Il8N_KEY, message, err);
	}
	
	/**
	 * Custom Il8Nkey with custom message
	 * 
	 * @param il8nMessageKey
	 * @param message
	 * @param err
	 */
	public ObjectNotFoundException(String il8nMessageKey, String message, Throwable err)
    {
    	super(il8nMessageKey, message, err);
    }
}
