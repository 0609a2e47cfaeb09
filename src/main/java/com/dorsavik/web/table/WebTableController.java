/*
 * Joins a table view generator to the data model, view and settings given at construction.
 * processInput does nothing. generateOutput hands all of them, with the page writer, to the
 * generator.
 */
package com.dorsavik.web.table;

import java.io.Writer;

import javax.servlet.jsp.PageContext;

public class WebTableController implements WebController {
    private WebTableViewGenerator ivViewGen;
    private WebTableGeneratorEnv ivEnv;
    private WebTableDataModel ivModel;    
    private WebTableView ivView;

    public WebTableController( WebTableViewGenerator viewGen,
    					   WebTableGeneratorEnv env,
    					   WebTableDataModel model,
						   WebTableView view ) {
        ivViewGen = viewGen;
        ivEnv=env;
        ivModel = model;
        ivView = view;
    }
	
    /*
     * @see WebController#processInput(PageContext)
     */
    public void processInput(PageContext context)  {
    }
	
    protected WebTableGeneratorEnv getEnv() { return ivEnv; }

    /*
     * @see WebController#generateOutput(PageContext)
     */
    public void generateOutput(PageContext context) {
        // The JSP page writer is passed straight through, so the generator writes directly into
        // the page being rendered.
        Writer out = context.getOut();
        // generate the view
        ivViewGen.generate(ivModel, ivView, ivEnv, out);
    }

	public WebTableDataModel getModel() { return ivModel; }

}
