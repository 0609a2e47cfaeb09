/*
 * Runs a form processor's process or populateFromModel step inside Spring transaction handling, as
 * the bean named formProcessor. The class-level SUPPORTS setting lets populateFromModel join a
 * caller's transaction or run without one, while process uses REQUIRED, so it joins an existing
 * transaction or starts a new one.
 */
package com.dorsavik.web.ejb.impl;

import com.dorsavik.web.ActionResult;
import com.dorsavik.web.FinishPageException;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;
import com.dorsavik.web.TerminatePageActionResult;
import com.dorsavik.web.ejb.FormProcessorRunner;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository(value="formProcessor")
@Transactional(propagation=Propagation.SUPPORTS)
public class FormProcessorRunnerImpl  implements FormProcessorRunner{

    @Transactional(propagation=Propagation.REQUIRED)
    public ActionResult process(FormContext context,FormProcessor form)
        throws Exception
    {
        // A FinishPageException is caught inside the transactional method, so the proxy sees a
        // normal return carrying a TerminatePageActionResult; any other exception propagates
        // unchanged.
        try{
            return form.process(context);
        }catch(FinishPageException f){
            return new TerminatePageActionResult();
        }
    }
    
    public void populateFromModel(FormContext context,FormProcessor form)
        throws Exception
    {
        form.populateFromModel(context);
    }

}
