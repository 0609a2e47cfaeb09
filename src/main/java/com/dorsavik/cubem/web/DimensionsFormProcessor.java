package com.dorsavik.cubem.web;

import com.dorsavik.web.ActionResult;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;

/**
 * Processor class for the DimensionsForm.  It is out of service: every method
 * prints a stack trace and throws.
 */
public class DimensionsFormProcessor implements FormProcessor {

	/**
	 * Out of service; always throws.
	 * @param context Form Context
	 */
	public ActionResult process(FormContext context) throws Exception	{
		// The trace is printed before throwing so the call site shows up in the log even if the
		// caller swallows the exception.
		new Exception("I am out of service").printStackTrace();
		// Unchecked, so callers fail at once on any form submission routed here.
		throw new RuntimeException("I am out of service");
	}

	/**
	 * Out of service; always throws.
	 * @param context Form Context
	 */
	public void populateFromModel(FormContext context) throws Exception	{
		// Loading from the model fails the same way; no form data is ever filled in.
		new Exception("I am out of service").printStackTrace();
		throw new RuntimeException("I am out of service");
	}
}
