package com.dorsavik.web.table;

import javax.servlet.jsp.PageContext;

/**
 * A controller takes input and modifies the underlying model of a view, and
 * generates the view as well.
 */ 
public interface WebController {
	/**
	 * 
	 * @param context All model modifications for the request are processed
	 *            here.
	 */
	public void processInput(PageContext context)throws Exception;

	/**
	 * 
	 * @param context In this stage, the controller generates the view to the
	 *            page output.
	 */
	public void generateOutput(PageContext context) throws Exception;
}
