/*
 * Unchecked exception for the zport service that carries a numeric error code, with constants for
 * the codes and resource keys used when the grid proxy fails.
 */
package com.melnenix.service.zport;

public class ZPortException extends RuntimeException {

	private static final long serialVersionUID = 410521674115458124L;

	/**
	 * Error codes are plain ints set at construction and read through getErrorCode; the string
	 * constants are resource keys that sit beside some of them.
	 */
	public static final int QUEUE_NOT_EMPTY_ERROR=200205;
	public static final String  QUEUE_NOT_EMPTY_ERROR_RESOURCE_KEY ="errkey.zport.queue.full.error";
    public static final int CONNECTION_ERROR = 1001 ;
    public static final String CONNECTION_ERROR_RESOURCE_KEY = "errkey.zportconnection.10001";
    public final static int UNKNOWN_REQUEST_TYPE=200204;
	public final static int TOO_MANY_TASK_FOUND=200206;
    public final static String TOO_MANY_TASK_FOUND_RESOURCE_KEY = "errkey.zport.too.many.task.found.error";
    
	private int errorCode;
	
	public ZPortException(int errorCode,Throwable rootCause) {
		super(rootCause);
		this.errorCode = errorCode;
	}
	
	public ZPortException(int errorCode,String msg) {
		super(msg);
		this.errorCode = errorCode;
	}
	
	public ZPortException(int errorCode,String msg, Throwable rootCause) {
		super(msg, rootCause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
}
