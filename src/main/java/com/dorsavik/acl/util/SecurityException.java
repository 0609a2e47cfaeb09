/*
 * Unchecked message-only exception; inside this package it shadows java.lang.SecurityException.
 */
package com.dorsavik.acl.util;

public class SecurityException extends RuntimeException {
	public SecurityException(String msg) {
		super(msg);
	}
}
