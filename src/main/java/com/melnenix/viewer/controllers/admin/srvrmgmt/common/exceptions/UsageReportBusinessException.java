package com.melnenix.viewer.controllers.admin.srvrmgmt.common.exceptions;

import com.dorsavik.expensemap.framework.exception.EmBusinessException;

/**
 * Checked exception carrying a message key rather than literal text, so callers can resolve a
 * localized message from the key.
 */
public class UsageReportBusinessException extends EmBusinessException
{

	/**
	 * Serial Version ID
	 */
	private static final long serialVersionUID = -7555682809621914423L;
	
    /**
     * Creates a new usage report business exception with the given error key and
     * the respective causative exception.
     * 
     * @param msgkey The error key.
     * @param t The exception causing this exception.
     */
    public UsageReportBusinessException ( String msgkey, Throwable t )
    {
        super ( msgkey, t );
    }

}
