/*
 * Unchecked exception for cube summary failures; two of its three constructors use the fixed
 * default message key.
 */
package com.dorsavik.expensemap.framework.exception;

public class CubeSummaryException extends EmSystemException
{
    private static final String DEFAULT_CUBE_SUMMARY_EX_KEY = "errkey.cubesummarycreateupdate.10001";
    
    public CubeSummaryException(String il8nMessageKey, String message, Throwable err)
    {
        super(il8nMessageKey, message, err);
    }
    
    public CubeSummaryException(Throwable err)
    {
        // The detail message is null here, so only the key and the cause describe the error.
        super(DEFAULT_CUBE_SUMMARY_EX_KEY, err);
    }
    
    public CubeSummaryException(String message, Throwable err)
    {
        super(DEFAULT_CUBE_SUMMARY_EX_KEY, message, err);
    }
}
