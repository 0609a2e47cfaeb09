/*
 * Unchecked exception for cube create or update failures that falls back to a default message key
 * when the caller gives none.
 */
package com.dorsavik.expensemap.framework.exception;

public class CubeCreateUpdateException extends EmSystemException
{
	private static final long serialVersionUID = -1620522792295998175L;

    //Default Message Keys
    private static final String DEFAULT_Il8N_KEY = "errkey.cubecreateupdate.10001";
    
    public CubeCreateUpdateException(String il8nMessageKey, String message, Throwable err)
    {
    	super(il8nMessageKey, message, err);
    }
    
    public CubeCreateUpdateException(Throwable err)
    {
    	// The detail message stays null; an EM cause passes on its id and logged flag, otherwise a
    	// new id is made.
    	super(DEFAULT_Il8N_KEY, err);
    }
    
    public CubeCreateUpdateException(String message, Throwable err)
    {
    	super(DEFAULT_Il8N_KEY, message, err);
    }
}
