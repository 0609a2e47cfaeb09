/*
 * Drives a scrollbar model from a form bound to this instance name. processInput reads the form's
 * triggered action and moves the shared model's window to match. generateOutput rebuilds the same
 * form and hides the actions that cannot move any further. It then writes six buttons with
 * localized tooltips. Calling processInput before generateOutput lets the rendered buttons reflect
 * the new position.
 */
package com.dorsavik.web.table;

import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.util.WebUtil;
import com.dorsavik.web.Action;
import com.dorsavik.web.DefaultFormRenderer;
import com.dorsavik.web.FormUtil;
import com.dorsavik.web.ScrollbarForm;

import java.io.Writer;
import java.util.HashMap;

import javax.servlet.jsp.PageContext;

/**
 * A controller for a scrollbar. It can process trigger events like a scroll to
 * the left, right
 */ 
public class WebScrollBarController implements WebController {
	private WebScrollBarModel ivModel;
	private String ivInstanceName;
	/**
	 * The model is shared and is changed in place by processInput.
	 */
	public WebScrollBarController( WebScrollBarModel model, String instanceName ) {
		ivModel = model;
		ivInstanceName = instanceName;
	}

	/**
	 * @see WebController#processInput(PageContext)
	 */
	public void processInput( PageContext pageContext ) throws Exception {

		// The form class is named by string and the instance name is passed through, so the form
		// read is the one for this scrollbar.
		ScrollbarForm f = (ScrollbarForm) FormUtil.getUtil().defaultProcess(
			"com.dorsavik.web.ScrollbarForm", pageContext, null, ivInstanceName);
		Action ac = f.getTriggeredAction();
		System.out.println("Triggered:" + ac);
		// The action is compared with equals against each of the six move actions in turn. A null
		// or unmatched action leaves the model unchanged.
		if (ac !=  null ) {
			if (ac.equals (f.getMoveStartAction() ) ) {
				ivModel.moveFirst();
			} else if (ac.equals(f.getMovePreviousPageAction())) {
				ivModel.movePreviousPage();
			} else if (ac.equals(f.getMoveNextPageAction())) {
				ivModel.moveNextPage();
			} else if (ac.equals(f.getMovePreviousItemAction())) {
				ivModel.movePreviousItem();
			} else if (ac.equals(f.getMoveNextItemAction())) {
				ivModel.moveNextItem();
			} else if (ac.equals(f.getMoveEndAction())) {
				ivModel.moveLast();
			}
		}
	}
	

	/**
	 * @see WebController#generateOutput(PageContext)
	 */
	public void generateOutput( PageContext pageContext ) throws Exception {
		ScrollbarForm f = (ScrollbarForm) FormUtil.getUtil()
				.defaultProcess("com.dorsavik.web.ScrollbarForm", pageContext,null, ivInstanceName );
		Writer out = pageContext.getOut();
		// The bundle uses the page's application locale, the same locale later given to every
		// renderAction call.
		EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", WebUtil.getAppLocale(pageContext));
		
		
		//depending on the value, we have to prohibit certain actions.
		
		if (ivModel.getValue()== ivModel.getMin()) {
			// At the lower bound the three backward actions are hidden, leaving only the forward
			// moves.
			f.getMovePreviousItemAction().setVisible(false);
			f.getMovePreviousPageAction().setVisible(false);
			f.getMoveStartAction().setVisible(false);			
		}

		// The last window start is max minus page size. With max 100 and page size 10, the forward
		// actions hide when the value is exactly 90, because the check uses ==.
		if (ivModel.getValue()== ivModel.getMax()-ivModel.getPageSize() ) {
			f.getMoveNextItemAction().setVisible(false);
			f.getMoveNextPageAction().setVisible(false);
			f.getMoveEndAction().setVisible(false);
		}
			
		//Render the scroll bar.
		String key ="title";
		// One map is reused for all six buttons. Each put replaces the title before its
		// renderAction call, so each button gets its own tooltip text.
		HashMap mapObject = new HashMap();
		mapObject.put(key,bundle.getValue("ui.tooltip.Go.to.Start"));
		DefaultFormRenderer.renderAction(f.getMoveStartAction(), mapObject, out, WebUtil.getAppLocale(pageContext));
		mapObject.put(key,bundle.getValue("ui.tooltip.Previous.Page"));
		DefaultFormRenderer.renderAction(f.getMovePreviousPageAction(), mapObject,out, WebUtil.getAppLocale(pageContext));
		mapObject.put(key,bundle.getValue("ui.tooltip.Previous.Line"));
		DefaultFormRenderer.renderAction(f.getMovePreviousItemAction(), mapObject,out, WebUtil.getAppLocale(pageContext));
		mapObject.put(key,bundle.getValue("ui.tooltip.Next.Line"));
		DefaultFormRenderer.renderAction(f.getMoveNextItemAction(), mapObject,out, WebUtil.getAppLocale(pageContext));
		mapObject.put(key,bundle.getValue("ui.tooltip.Next.Page"));
		DefaultFormRenderer.renderAction(f.getMoveNextPageAction(), mapObject,out, WebUtil.getAppLocale(pageContext));
		mapObject.put(key,bundle.getValue("ui.tooltip.Go.to.End"));
		DefaultFormRenderer.renderAction(f.getMoveEndAction(), mapObject,out, WebUtil.getAppLocale(pageContext));

	}

}
