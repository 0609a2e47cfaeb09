/*
 * Processes a form context into an ActionResult, or fills the form from its model.
 */
package com.dorsavik.web;

public interface FormProcessor {
	public ActionResult process(FormContext formContext) throws Exception;
	public void populateFromModel(FormContext formContext) throws Exception;
}
