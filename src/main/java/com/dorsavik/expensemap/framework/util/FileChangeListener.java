/*
 * Callback that receives the name of a monitored file; EmPropertyReader reloads that file here.
 */
package com.dorsavik.expensemap.framework.util;

public interface FileChangeListener {
	public void fileChanged (String fileName);
}
