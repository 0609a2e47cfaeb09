package com.dorsavik.expensemap.framework.exception;

/**
 * Custom exception for parsing related issues
 * 
 */
public class ParserException extends EmBusinessException
{
	private String varName;
	
	private static final long serialVersionUID = -964212635206720355L;
	
	// il8n resource bundle keys for exception message 
	public static final String IL8N_KEY_VARIABLE_NOT_DEFINED = "error.variable.not.defined";
	public static final String IL8N_KEY_UNEXPECTED_CHAR_FOUND = "error.unexpected.char.found";
	public static final String IL8N_KEY_UNSUPPORTED_CHAR_FOUND = "error.unsupported.char.found";
	
	public ParserException(String il8nMessageKey, Throwable err)
    {
        super(il8nMessageKey, err);
    }
    
    /**
     * Creates a new exception with only an Il8N key
     * 
     * @param il8nMessageKey
     *            il8n resource bundle key for the message.
     */
    public ParserException(String il8nMessageKey)
    {
        // The cast picks the (String, Throwable) constructor. The null cause makes this a root
        // with a new id.
        super(il8nMessageKey, (Throwable) null);
    }
    
	public ParserException(String il8nMessageKey, String message, Throwable err)
	{
		super(il8nMessageKey, message, err);
		
	}
	
	public String getVarName()
	{
		return varName;
	}
	
	/**
	 * The variable name is optional context and stays null unless set.
	 */
	public void setVarName(String vName)
	{
		varName = vName;
	}
}
