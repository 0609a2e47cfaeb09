package com.dorsavik.web;

/**
 * Default implementation of form processor.
 * Sub-classes can override these to perform useful processing.
 */
public class DefaultFormProcessor implements FormProcessor{

  /**
   * Returns null, meaning no action result; subclasses override this.
   */
  public ActionResult process(FormContext context) throws Exception{
    return null;
  }

  /**
   * Does nothing by default; subclasses load values from their model here.
   */
  public void populateFromModel(FormContext context) throws Exception{
  }
}
