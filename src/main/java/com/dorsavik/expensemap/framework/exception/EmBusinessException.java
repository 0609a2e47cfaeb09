package com.dorsavik.expensemap.framework.exception;

import com.dorsavik.expensemap.framework.util.UUIDGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * EM checked exception carrying an il8n message key.
 * 
  */
public class EmBusinessException extends Exception implements BaseEmException
{
	private static final long serialVersionUID = 1684781465160561247L;

    private String id;
    
    private String il8nkey;

    private boolean logged;

    private boolean root;

    private Throwable parentException;
    
    private List<Object> parameters = null;
    
    /**
     * Creates a new EmBusinessException with null as its detail message.
     */
    public EmBusinessException(String il8nMessageKey, Throwable err)
    {
        // Delegates with a null message so id, root and logged are set up by the full constructor.
        this(il8nMessageKey, null, err);
    }
    
    /**
     * Constructs a new exception with the specified detail message and cause.
     * 
     * @param err
     *            the cause (which is saved for later retrieval by the Throwable.getCause() method).
     * @param message
     *            the detail message (which is saved for later retrieval by the Throwable.getMessage() method).
     */
    public EmBusinessException(Throwable err, String message)
    {
        super(message, err);
    }

    public EmBusinessException(String il8nMessageKey, String message, Throwable err)
    {
        // A wrapped EM exception keeps its id and logged flag, so one failure carries one id
        // through the whole chain. Any other cause, null included, starts a new root with a fresh
        // id.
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
    
    /**
     * Returns a new array each call, or null when no parameter was ever added.
     */
    public Object[] getParameters()
    {
    	if(parameters != null)
    		return parameters.toArray(new Object[parameters.size()]);
    	else
    		return null;
    }
    
    /**
     * The list is created on first use, and duplicates and nulls are kept in order.
     */
    public void addParameter(Object o)
    {
    	if(parameters == null)
    	{
    		parameters = new ArrayList<Object>();
    	}
    	parameters.add(o);
    }
}
