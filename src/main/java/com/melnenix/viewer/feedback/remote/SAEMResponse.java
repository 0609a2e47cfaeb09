package com.melnenix.viewer.feedback.remote;

/**
 * The reply of the remote server to submitted feedback: the status code of its Status element
 * (0 when the feedback was taken) and, from its optional Error element, the error code and
 * message. SAEMProxy keeps a StackTrace it finds as the message, so getErrorStackTrace gives null.
 */
public class SAEMResponse
{
	private static final int STATUS_SUCCESS = 0;

	/**
	 * An int field starts at 0, so a response whose status was never set reports success.
	 */
	private int status;
	private int errorCode;
	private String errorMessage;
	private String errorStackTrace;

	public boolean isSuccess()
	{
		// Only 0 counts as success; every other code, negative ones included, fails.
		return status == STATUS_SUCCESS;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getErrorStackTrace()
	{
		return errorStackTrace;
	}
}
