package com.dorsavik.web.ejb;

import com.dorsavik.web.ActionResult;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;

/**
 * Runs form processors, either processing a form or populating it from the model.
 *
 */
public interface FormProcessorRunner {
	/**
	 * Runs the form processor wrapped in a transaction
	 */
    public ActionResult process(FormContext context,FormProcessor form) throws Exception;
    
    /**
     * Populates form from the model (database)
     */
    public void populateFromModel(FormContext context,FormProcessor form) throws Exception;
}
