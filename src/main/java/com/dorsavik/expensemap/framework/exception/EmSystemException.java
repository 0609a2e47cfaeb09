package com.dorsavik.expensemap.framework.exception;

import com.dorsavik.expensemap.framework.util.UUIDGenerator;

/**
 * EM unchecked exception carrying an il8n message key.
 * 
 */
public class EmSystemException extends RuntimeException implements BaseEmException
{
	private static final long serialVersionUID = -1182176633691226993L;
	
    private String id;
    
    private String il8nkey;

    private boolean logged;

    private boolean root;

    private Throwable parentException;
    
    /**
     * Creates a new EmSystemException with null as its detail message.
     */
    public EmSystemException(String il8nMessageKey, Throwable err)
    {
        this(il8nMessageKey, null, err);
    }
    
    /**
     * Constructs a new exception with the specified detail message and cause.
     * 
     * @param err
     *            the cause (which is saved for later retrieval by the
     *            Throwable.getCause() method).
     * @param message
     *            the detail message (which is saved for later retrieval by the
     *            Throwable.getMessage() method).
     */
    public EmSystemException(Throwable err, String message)
    {
        super(message, err);
    }

    public EmSystemException(String il8nMessageKey, String message, Throwable err)
    {
        // Same id chaining as EmBusinessException: an EM cause passes on its id and logged state,
        // anything else gives a new root id.
        super(message, err);
        this.parentException = err;
        this.il8nkey = il8nMessageKey;
        if (err instanceof BaseEmException)
        {
        	BaseEmException ex = (BaseEmException) err;
            this.id = ex.getId();
            this.root = false;
            this.logged = ex.isLogged();
        }
        else
        {
            this.root = true;
            this.logged = false;
            this.id = UUIDGenerator.next();
        }
    }
    
    public String getId()
    {
        return this.id;
    }
    
    public String getIl8nKey()
    {
        return this.il8nkey;
    }

    public boolean isLogged()
    {
        return this.logged;
    }

    /**
     * Sets the flag on this instance only; the wrapped cause and any later wrapper copy it only at
     * construction.
     */
    public void setLogged()
    {
        this.logged = true;
    }

    public boolean isRoot()
    {
        return this.root;
    }
    
    @Override
    public Throwable getParentException()
    {
        return this.parentException;
    }
}
