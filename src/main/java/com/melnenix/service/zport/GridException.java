/*
 * Unchecked error raised for grid node communication failures, carrying a ZPortException error
 * code, a message and an optional cause.
 */
package com.melnenix.service.zport;

public class GridException extends ZPortException {
	
	private static final long serialVersionUID = -2917141424242203952L;


	public GridException(int errorCode,String msg, Throwable t) {
		super(errorCode,msg,t);
		
	}


	public GridException(int erroCode,String msg) {
		super(erroCode,msg);
	}




}
