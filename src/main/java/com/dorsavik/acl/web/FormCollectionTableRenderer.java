/*
 * Writes the HTML and JavaScript for form-backed JSP pages straight to the PageContext output:
 * page headers and footers, toolbars of form actions, item editor forms, property tables,
 * client-side helper scripts, and a data table built from the held FormCollection. Most methods
 * wrap pageContext.getOut() in a new PrintWriter and also pass the raw Writer to
 * DefaultFormRenderer. A PrintWriter built on a Writer adds no buffer of its own, so output from
 * both paths interleaves in call order. Generated scripts reach server actions by writing into
 * fields of document.forms[0] and clicking the encoded button of an action, so the page must
 * render the matching form, properties and actions. Some scripts call each other (deleteSelected
 * needs confirmDelete and isInProgress; cancelJob needs isNotInProgress), so those must be emitted
 * on the same page.
 */
package com.dorsavik.acl.web;

import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.util.NestedRuntimeException;
import com.dorsavik.util.WebUtil;
import com.dorsavik.web.Action;
import com.dorsavik.web.DefaultFormRenderer;
import com.dorsavik.web.Form;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormMetadata;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.FormUtil;
import com.dorsavik.web.render.RenderUtil;
import com.dorsavik.web.table.DefaultWebColor;
import com.dorsavik.web.table.DefaultWebTableGeneratorEnv;
import com.dorsavik.web.table.DefaultWebTableRectangle;
import com.dorsavik.web.table.DefaultWebTableView;
import com.dorsavik.web.table.DefaultWebTableViewGenerator;
import com.dorsavik.web.table.WebColor;
import com.dorsavik.web.table.WebScrollBarController;
import com.dorsavik.web.table.WebScrollBarModel;
import com.dorsavik.web.table.WebTableController;
import com.dorsavik.web.table.WebTableDataModel;
import com.dorsavik.web.table.WebTableGeneratorEnv;
import com.dorsavik.web.table.WebTableScrollBarModel;
import com.dorsavik.web.table.WebTableView;
import com.dorsavik.web.util.HelpUtil;

import java.io.PrintWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Renders a table at the specified position in the jsp.
 * 
 */

public class FormCollectionTableRenderer implements WebTableRenderer {

    /**
     * The forms behind the table rows in render; renderHiddenFields and renderSelectAllScript also
     * walk them. It is only assigned in the constructor.
     */
    private FormCollection ivFormCollection;
    /**
     * Column to sort by, or null for no sort; render passes it to the data model and, only when it
     * is non-null, to the header cell generator.
     */
    private String ivSortBy = null;
    /**
     * Sort direction passed alongside ivSortBy; the header generator never sees it when ivSortBy
     * is null.
     */
    private boolean ivSortDesc;

    public static int MAX_TABLEWIDTH = 100;
    public static int MAX_TABLEHEIGHT = 100;
    public static String MODE_DEFAULT_EDIT = "default";
    public static String MODE_NON_EDIT = "noneditable";

    /**
     * Unsorted table: delegates with a null sort column and sortDesc false.
     */
    public FormCollectionTableRenderer(FormCollection col) {
		this(col, null, false);
    }

    /**
     * Stores the arguments as given with no checks, so a null collection fails only later, when
     * render or a script method calls size().
     */
    public FormCollectionTableRenderer(FormCollection col, String sortBy, boolean sortDesc) {
		this.ivFormCollection = col;
		this.ivSortBy = sortBy;
		this.ivSortDesc = sortDesc;
    }

	/**
	 * Opens html, a head with a fixed en-us language and an empty title, and the body;
	 * renderHTMLFooters closes body and html and must be called to match.
	 */
	public void renderHTMLHeaders(PageContext pageContext) {
		
		Writer out = pageContext.getOut();
		PrintWriter pout = new PrintWriter(out);
		pout.println("<html>");
        pout.println("<head>");
        pout.println("<meta http-equiv=\"Content-Language\" content=\"en-us\">");
		String encoding = WebUtil.getEncoding();
        // For example, an encoding of "ISO-8859-1" gives "charset=ISO-8859-1", and a null encoding
        // gives "charset=UTF-8".
        String charSet = "charset=" + ((null == encoding) ? "UTF-8" : encoding);
        pout.println("<meta http-equiv=\"Content-Type\" content=\"text/html; " + charSet + "\">");
        pout.println("<title></title>");
		pout.println("</head>");
		pout.println("<body>");
	}
	/**
	 * Closes the tags opened by renderHTMLHeaders; nothing is flushed here, so output leaves with
	 * the JSP writer's own flushing.
	 */
	public void renderHTMLFooters(PageContext pageContext) {
		Writer out = pageContext.getOut();
		PrintWriter pout = new PrintWriter(out);
		pout.println("</body>");
		pout.println("</html>");
	}
    
    //method that renders toolbar
    public static void renderToolBar(PageContext pageContext, Form form, boolean renderErrors) {
        // Uses the default blue bar color and the HelpUtil class itself as the help URL resolver.
        renderToolBar(pageContext, form, renderErrors, "#336699", HelpUtil.class.getName());
    }
    
    //method that renders toolbar
    public static void renderToolBar(PageContext pageContext, Form form, boolean renderErrors, String color, String helpUtilName) {
        // The outer table's first cell is an empty full-width spacer, which pushes the nested
        // action table in the second cell to the right edge; color fills both tables.
        String contextPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();
        // Help is resolved from the form metadata's help name and metadata locale, while action
        // labels and the help icon below use the app locale.
        String helpURL = getHelpURL(helpUtilName, form.getMetadata().getHelp(), form.getMetadata().getLocale());

		Locale locale = WebUtil.getAppLocale(pageContext);

		Writer out = pageContext.getOut();
		PrintWriter pout = new PrintWriter(out);
		pout.println("<!--Begin tool bar-->");
		pout.println("<table width=\"100%\" border=0 cellpadding=1 cellspacing=0 bgcolor=\"" +color + "\">");
		pout.println("<tr><td width=\"100%\" height=\"21\"></td><td align=right nowrap height=\"21\">");
		pout.println("   <table width=\"100%\" border=0 cellpadding=0 cellspacing=0 bgcolor=\""+ color +"\">");
		pout.println("     <tr>");

		// Only actions tagged "toolbar" appear, in the order FormUtil returns them; each sits in
		// its own cell followed by an empty spacer cell.
		String[] actions = FormUtil.getActionsWithTag(form, "toolbar");
		for (int i = 0; i < actions.length; i++) {
			pout.println("      <td>");
			DefaultFormRenderer.renderAction(form.getMetadata().getAction(actions[i]), contextPath, out,WebUtil.getAppLocale(pageContext));
			pout.println("      </td><td></td>");
		}

		//render help icon
		pout.print("<td>");
		// The help cell is always written so the row keeps the same shape, but the icon appears
		// only for a non-empty URL; any failure in getHelpURL yields "" and so no icon.
		if (helpURL.length() > 0)
		{
			RenderUtil.renderFormHelp( locale, pout, helpURL );
		}
		pout.print("</td>");
		//end render help
		pout.println("     </tr>");
		pout.println("   </table>");
		pout.println("</td></tr>");

		// The error row spans both columns of the outer table, so messages run under the whole
		// bar.
		if (renderErrors) {
			pout.println("<TR><td colspan=\"2\" bgcolor=\"#FFFFF0\">");
			DefaultFormRenderer.renderErrors(form.getFormErrors(),pout);
			pout.println("</td></TR>");
		}
		pout.println("</table>");
		pout.println("<!--End tool bar-->");

    }
    
    /**
     * Reduces a dotted help name to its last segment and asks a HelpUtil built from helpUtilName
     * for the URL. Example: "a.b.ExpenseForm" becomes "ExpenseForm"; ".Foo" is kept whole because
     * its dot is at index 0, which is not greater than 0; a null name is passed on as "".
     */
    private static String getHelpURL(String helpUtilName, String helpNeeded, Locale locale)
    {
    	String helpURL = "";
    	String helpForm = "";
    	if (helpNeeded != null)
    	{
    		helpForm = (helpNeeded.lastIndexOf(".")>0?helpNeeded.substring(helpNeeded.lastIndexOf(".")+1):helpNeeded);
    	}
		try
		{
			// get the class to figure out helpURL
			HelpUtil helpUtil =  (HelpUtil)Class.forName(helpUtilName).newInstance();
			helpURL = helpUtil.getHelpURL(helpForm, locale );
		}
		catch (Exception e)
		{
			System.out.println("renderPreferencesToolBar helpUtil name invalid: " + helpUtilName + " ");
			e.printStackTrace();
		}
		return helpURL;

    }
    
    /**
     * Same bar layout as renderToolBar, but each action is rendered with an empty extra-attribute
     * map, and the help icon appears whenever there is at least one toolbar action, even when the
     * URL is empty.
     */
    public static void renderPreferencesToolBar(PageContext pageContext, Form form, boolean renderErrors, String color, String helpUtilName) {

        String contextPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();
        Locale locale = WebUtil.getAppLocale(pageContext);
        EmResourceBundle bundle = null;
        // Bundle for the app locale, queried below with each action's display name.
        bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",locale);

		Writer out = pageContext.getOut();
		PrintWriter pout = new PrintWriter(out);
		pout.println("<!--Begin tool bar-->");
		pout.println("<table width=\"100%\" border=0 cellpadding=1 cellspacing=0 bgcolor=\"" +color + "\">");
		pout.println("<tr><td width=\"100%\" height=\"21\"></td><td align=right nowrap height=\"21\">");
		pout.println("   <table width=\"100%\" border=0 cellpadding=0 cellspacing=0 bgcolor=\""+ color +"\">");
		pout.println("     <tr>");

		String[] actions = FormUtil.getActionsWithTag(form, "toolbar");
		// Resolved once before the loop, with the same "" fallback as renderToolBar.
		String helpURL = getHelpURL( helpUtilName, form.getMetadata().getHelp(),form.getMetadata().getLocale() );
		for (int i = 0; i < actions.length; i++) {
			HashMap extraInfo = new HashMap();
			extraInfo.clear();
			pout.println("      <td>");
            String dispName =(form.getMetadata().getAction(actions[i])).getDisplayName();
            //code to incorporate Language Property Files START

            dispName = bundle.getValue(dispName);
            //code to incorporate Language Property Files END

			DefaultFormRenderer.renderAction(form.getMetadata().getAction(actions[i]),extraInfo, contextPath, out,WebUtil.getAppLocale(pageContext));
			pout.println("      </td><td></td>");

		}
		//render help icon
		pout.print("<td>");
		if (actions.length > 0)
		{
			RenderUtil.renderFormHelp( locale, pout, helpURL );
		}
		pout.print("</td>");
		//end render help
		pout.println("     </tr>");
		pout.println("   </table>");
		pout.println("</td></tr>");

		if (renderErrors) {
			pout.println("<TR><td colspan=\"2\" bgcolor=\"#FFFFF0\">");
			DefaultFormRenderer.renderErrors(form.getFormErrors(),pout);
			pout.println("</td></TR>");
		}
		pout.println("</table>");
		pout.println("<!--End tool bar-->");

    }
    
    //newTool bar for rendering all types of actions
    public void renderToolbarActions(PageContext pageContext,Form mainForm, HashMap extraInfo, boolean isrenderErrors, String[] actionNames) {
		//default color is blue
		renderToolbarActions(pageContext, mainForm, extraInfo, isrenderErrors, actionNames, "#336699");
    }

	/**
	 * Renders exactly the named actions, in array order, in the right-hand cell of a colored bar,
	 * optionally followed by the form errors. Each name goes straight to getAction; unlike
	 * renderCreateDelete, nothing here skips unknown names.
	 */
	public void renderToolbarActions(PageContext pageContext,Form mainForm, HashMap extraInfo, boolean isrenderErrors, String[] actionNames ,String color)
    {
		String contextPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();
		Action act;
		Writer out = pageContext.getOut();
		PrintWriter pout = new PrintWriter(out);
		// Written into the caller's map, so any width or height the caller set is replaced and
		// these values stay after the call; every action is rendered with this one shared map.
		extraInfo.put("width","85");
		extraInfo.put("height","25");
		pout.println("<!--Begin tool bar-->");
		pout.println("<table width=\"100%\" border=0 cellpadding=1 cellspacing=0 bgcolor=\"" +color + "\">");
		pout.println("<tr><td width=\"100%\" height=\"21\"></td><td align=right nowrap height=\"21\">");
		pout.println("   <table width=\"100%\" border=0 cellpadding=0 cellspacing=0 bgcolor=\""+ color +"\">");
        pout.println("<tr>");
        // Unlike renderToolBar, there are no spacer cells between actions and no help cell.
        for(int index=0;index < actionNames.length;index++)
        {
            act=mainForm.getMetadata().getAction(actionNames[index]);
            pout.println("<td>");
            DefaultFormRenderer.renderAction(act, extraInfo,contextPath, out, WebUtil.getAppLocale(pageContext));
            pout.println("</td>");
        }
        pout.println("</tr>");
		pout.println("   </table>");
		pout.println("</td></tr>");

		if (isrenderErrors) {
			pout.println("<TR><td colspan=\"2\" bgcolor=\"#FFFFF0\">");
			DefaultFormRenderer.renderErrors(mainForm.getFormErrors(),pout);
			pout.println("</td></TR>");
		}
		pout.println("</table>");
		pout.println("<!--End tool bar-->");

    }




    //tool bar for create and delete actions
    public void renderCreateDelete(PageContext pageContext,Form mainForm, HashMap extraInfo, boolean isrenderErrors) {

        // Collects only the create and delete actions the form defines, create first, then draws
        // them with the default blue bar.
        ArrayList items = new ArrayList();

        // An unknown action name is handled whether getAction throws IllegalArgumentException or
        // returns null; either way that action is left out, so a form with neither action gives an
        // empty bar.
        try
        {
          if (mainForm.getMetadata().getAction("create") != null)
            items.add("create");
        }
        catch(IllegalArgumentException ex)
        {

        }

        try
        {
          if (mainForm.getMetadata().getAction("delete") != null)
            items.add("delete");
        }
        catch(IllegalArgumentException ex)
        {

        }

        // Copies the names into a String array of exact size, as renderToolbarActions expects.
        String[] resAr =  new String[items.size()];
        items.toArray(resAr);

        renderToolbarActions(pageContext, mainForm, extraInfo, isrenderErrors, resAr);
       
    }    

	/**
	 * Writes one label/value row: a gray label cell with the localized display name, then the
	 * property input from DefaultFormRenderer with adminProps as extra attributes. The caller
	 * writes the surrounding table tags.
	 */
	public void renderProperty(
                PageContext pageContext,
		Form form,
                FormPropertyMetadata property, HashMap adminProps)
    {
        Writer out = pageContext.getOut();
		PrintWriter pout = new PrintWriter(out);
        Locale locale = WebUtil.getAppLocale(pageContext);

        EmResourceBundle bundle = null;

        bundle = EmLocalizationManager.getBundle(
                  "ExpensemapMessagesBundle",
                  locale);
        String dispName="";

        // Any exception from the lookup falls back to the raw display name, so the row is still
        // written.
        try {
            dispName = bundle.getValue(property.getDisplayName());

        } catch (Exception e) {
            dispName = property.getDisplayName();
        }
		pout.print("<TR><td bgcolor=\"#C5C5C5\" class=\"tabledata\" width=\"25\">");
        pout.print(dispName);
        pout.print("</td><td>");
        DefaultFormRenderer.renderProperty(form, property, adminProps, out);
        pout.print("</td></TR>");

    }
    
    /**
     * Emits manageAll(), which flips a page-level flag, switches the element with id "selectAll"
     * between the localized Deselect and Select All labels, and sets each row's "selected"
     * checkbox to the new flag. One statement is generated per form in the collection, so each
     * form needs a "selected" property rendered with its encoded name as element id.
     */
    public void renderSelectAllScript(PageContext pageContext){
		Writer out = pageContext.getOut();
        Locale locale=WebUtil.getAppLocale(pageContext);
        EmResourceBundle bundle =null;
        bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",locale);
		PrintWriter pout = new PrintWriter(out);
		pout.println("<script>");
		// Declared at page level so the state survives between clicks; the first click labels the
		// button Deselect and checks every box.
		pout.println("var buttonSelected = false;");
		pout.println("function manageAll(){");
		pout.println("var value;");
		pout.println("if(buttonSelected==false){");
		pout.println("document.getElementById(\"selectAll\").value=\""+bundle.getValue("ui.label.Deselect")+"\";");
		pout.println(" buttonSelected = true;");
		pout.println("}");
		pout.println("else{");
		pout.println("document.getElementById(\"selectAll\").value=\""+bundle.getValue("ui.label.Select.All")+"\";");
		pout.println(" buttonSelected = false;");
		pout.println("}");
		
		for(int i=0;i<ivFormCollection.size();i++){
		     Form form = ivFormCollection.getAt(i);
		     
		pout.println("document.getElementById('"+form.getMetadata().getPropertyMeta("selected").getEncodeName()+"').checked = buttonSelected;");  
		
		}
		pout.println("}");
		pout.println("</script>");
		// PrintWriter.flush also flushes the JSP writer underneath, which can commit the response.
		pout.flush();
    }
	/**
	 * reload() submits the form at that position in document.forms; index 0 submits the first form
	 * on the page.
	 */
	public void renderReloadScript(PageContext pageContext, int index){
		Writer out = pageContext.getOut();
		PrintWriter pout = new PrintWriter(out);
		pout.println("<script language=\"javascript\">");
		pout.println("function reload(){");
		pout.println("document.forms["+index+"].submit();");
		pout.println("}");
		pout.println("</script>");			
	}		                       

      
    /**
     * sortAll(id) stores the clicked column id in the form's sortBy field and clicks the sort
     * action's button. It returns false so a link that calls it does not also navigate. It targets
     * document.forms[0], so the main form must be first on the page.
     */
    public void renderSortScript(PageContext pageContext,Form mainForm){
		Writer out = pageContext.getOut();
		PrintWriter pout = new PrintWriter(out);
		pout.println("<script language=\"javascript\">");
		pout.println("function sortAll(id){");
		pout.println("document.forms[0]."+ mainForm.getMetadata().getPropertyMeta("sortBy").getEncodeName() +".value = id;");
		pout.println("document.forms[0]."+ mainForm.getMetadata().getAction("sort").getEncodeName()+".click();");
		pout.println("return false;");	
		pout.println("}");
		pout.println("</script>");	
    }
    
    
    /**
     * submitEdit(location) sends the parent window to location. renderRefreshBreadcrumbScript also
     * defines submitEdit; if both are emitted on one page, the later JavaScript definition wins.
     */
    public void renderSubmitEditScript(PageContext pageContext){
		Writer out = pageContext.getOut();
		PrintWriter pout = new PrintWriter(out);
		pout.println("<script language=\"javascript\">");
		pout.println("function submitEdit(location){");
		pout.println("parent.location.href=location;");	
		pout.println("}");
		pout.println("</script>");	
    }
	
	/**
	 * location is pasted after the equals sign without quotes, so the caller passes a JavaScript
	 * expression, e.g. "'/app/crumb.jsp'" including its quotes. The null checks make the function
	 * do nothing when the parent has no breadCrumbFrame.
	 */
	public static void renderRefreshBreadcrumbScript(PageContext pageContext, String location){
		Writer out = pageContext.getOut();
		PrintWriter pout = new PrintWriter(out);
		pout.println("<script language=\"javascript\">");
		pout.println("function submitEdit(){");
		pout.println("  if ( parent.breadCrumbFrame != null && parent.breadCrumbFrame.location != null ) {");
		pout.println("    parent.breadCrumbFrame.location.href="+location+";");
		pout.println("  }");
		pout.println("}");
		pout.println("</script>");	
    }     


    // render the script that selects an item and triggers the edit action
    public void renderManageItemScript(PageContext pageContext, Form mainForm){
		// manageItemForm(id) writes id into the IdSelected field of the first form and clicks the
		// edit action, so the edit is handled by that form's submit.
		Writer out = pageContext.getOut();
		PrintWriter pout = new PrintWriter(out);
		pout.println("<script language=\"javascript\">");	
                pout.println("function manageItemForm(id){");
		pout.println("document.forms[0]."+ mainForm.getMetadata().getPropertyMeta("IdSelected").getEncodeName() +".value = id;");
        pout.println("document.forms[0]."+mainForm.getMetadata().getAction("edit").getEncodeName()+".click();");
        pout.println("return false;");
        pout.println("}");							
        pout.println("</script>");		
    }
    
    

    
    // render popup
    public void renderManageItemPopupScript(PageContext pageContext, Form mainForm){

		// Defines the same manageItemForm(id) as renderManageItemScript but opens a 650x480 popup
		// instead, so only one of the two belongs on a page. The URL is the context path, then the
		// form's PopupURL value, then "?id=" and the id; for example "/app", "/item.jsp" and 7
		// give "/app/item.jsp?id=7".
		String contextPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();
		Writer out = pageContext.getOut();
		PrintWriter pout = new PrintWriter(out);
		pout.println("<script language=\"javascript\">");
                pout.println("function manageItemForm(id){");
                pout.println("window.open(\""+ contextPath + mainForm.getPropertyValue("PopupURL") +"?id=\"+id,\"\",\"width=650px,height=480px,left=200px,top=100px,center=yes,maximize=no,minimize=no,statusbar=no,scrollbars=yes\")");
                pout.println("return false;");
                pout.println("}");
        pout.println("</script>");		

    }

    
    
   
                                                                                       

    /** 
     * Renders the editor view of the item View with 'single' tag and 'single' tag in properties
     */

    public static void renderItemForm(PageContext pageContext, Form mainF, Form itemf, Action[] actions, String editString, String reloadString,int width) {
        // Shows only properties tagged "single".
        renderItemForm(pageContext, mainF, itemf, actions, editString, reloadString, width, new String[] {"single"});
    }

   /** 
     * Renders the editor view of the item View
     * tags: 'single' tag with properties with corresponding tags
     */
        public static void renderItemForm(PageContext pageContext, Form mainF, Form itemf, Action[] actions, String editString, String reloadString,int width, String[] tags) {
                // No per-property event maps.
                renderItemForm(pageContext, mainF, itemf, actions, editString, reloadString, width, tags, null);
        }

   /** 
     * Renders the editor view of the item View
     * tags: 'single' tag with properties with corresponding tags with propEvents attached to the corresponding properties
     */    
        public static void renderItemForm(PageContext pageContext, Form mainF, Form itemf, Action[] actions, String editString, String reloadString,int width, String[] tags, HashMap propEvents) {
                //if bundle is required build the bundle object based on the locale
                Locale locale=WebUtil.getAppLocale(pageContext);
                // The bundle localizes the property labels; error text comes from
                // DefaultFormRenderer.
                EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",locale);

                Writer out = pageContext.getOut();
                PrintWriter pout = new PrintWriter(out);

                // A blue frame holds a title row (editString on the left, a reloadString link
                // calling reloadAll on the right) and a white inner table of label/value rows.
                // reloadAll comes from renderReloadAllScript, which must also be on the page.
                pout.println("<!--Begin Item Form-->");
                pout.println("<table width=\"80%\" border=0 cellpadding=1 cellspacing=1 bgcolor=\"#336699\" align=\"center\">");
                pout.println("<tr><td align=right nowrap height=\"21\">");
                pout.println("<table width=\"100%\" border=0 cellpadding=0 cellspacing=0 bgcolor=\"#336699\">");
                pout.println("<tr class=\"LIST_SORT_HEAD1\">");
                pout.println("<td width=\"80%\" style=\"font-family:verdana; font-size:11px; color:#FFFFFF\">");
                pout.println(editString);
                pout.println("</td>");
                pout.println("<td><a href=\"#\" onclick=\"return reloadAll()\"><font color=\"#FFFFFF\">");
                pout.println(reloadString);
                pout.println("</font></a></td>");
                pout.println("</tr></table></td>");
                pout.println("</tr>");
                pout.println("<tr><td>");
                pout.println("<table width=\"100%\" border=0 cellpadding=1 cellspacing=1 bgcolor=\"#FFFFFF\">");
		// A single row gathers the form-level errors of both forms, item form first; it is skipped
		// when both are empty.
		if (itemf.getFormErrors().size() >0 || mainF.getFormErrors().size()>0 ) {
			pout.println("<TR bgcolor=\"#000000\" colspan=\"2\">");
			pout.println("<td colspan=\"2\" bgcolor=\"#FFFFF0\">");
			DefaultFormRenderer.renderErrors(itemf.getFormErrors(), pout);
			DefaultFormRenderer.renderErrors(mainF.getFormErrors(), pout);   
			pout.println("</td>");
			pout.println("</TR>");
		}

                // Only properties carrying every tag in tags are shown; with the default
                // {"single"}, those tagged single.
                String names[] = FormUtil.getPropertiesWithAllTags(itemf, tags);
                for(int i=0;i<names.length;i++)
                {
			//code to incorporate Language Property Files START
			String dispName="";
			try {
				dispName = bundle.getValue(itemf.getMetadata().getPropertyMeta(names[i]).getDisplayName());
			} catch (Exception e) {
				dispName = itemf.getMetadata().getPropertyMeta(names[i]).getDisplayName();
			}
			//code to incorporate Language Property Files END
			
	    		pout.println("<TR><td bgcolor=\"#C5C5C5\" class=\"tabledata\" nowrap>");
	                pout.println(dispName);
		        pout.println("</td>");
	
			pout.println("<td>");
			// A positive width is set on the property metadata object before rendering, so the
			// change outlives this call; 0 or less leaves widths alone.
			if( width > 0 ) {
				itemf.getMetadata().getPropertyMeta(names[i]).setWidth(width);
			}
			String propName = names[i];
			// propEvents maps a property name to a HashMap of extra attributes for it; a property
			// with no entry, or a null propEvents, renders with no extras.
			if (propEvents != null)
			{
				HashMap propEventsMap = (HashMap) propEvents.get(propName);
				if (propEventsMap != null)
				{
					DefaultFormRenderer.renderProperty(itemf, itemf.getMetadata().getPropertyMeta(propName),propEventsMap, out);
				}
				else
				{
					DefaultFormRenderer.renderProperty(itemf, itemf.getMetadata().getPropertyMeta(propName),null, out);
				}
			}
			else
			{
				DefaultFormRenderer.renderProperty(itemf, itemf.getMetadata().getPropertyMeta(propName),null, out);
			}
			
			// This property's own errors are printed in its value cell, right after the input.
			Collection propErrors = itemf.getPropertyErrors(propName);
			if ( propErrors.size() >0) {
				DefaultFormRenderer.renderErrors(propErrors, pout);
			}
			pout.println("</td>");
                        pout.println("</TR>");
                }

		// render toolbar icons
		pout.println("<TR><td colspan=\"2\"><table width=\"70%\" align=\"left\"><tr><td align=\"center\">");
		// The passed actions, not the form's tagged ones, are drawn side by side in one centered
		// cell.
		for(int i=0;i<actions.length;i++)
		{
			DefaultFormRenderer.renderAction(actions[i], out, locale);
		}
		pout.println("</td></tr></table></td>");
		pout.println("</TR>");

		// The identity check keeps a form that plays both roles from writing its hidden fields
		// twice.
		DefaultFormRenderer.renderHiddenFields(mainF, out);
		if ( mainF != itemf )
		{
			DefaultFormRenderer.renderHiddenFields(itemf, out);
		}

                pout.println("</table>");
                pout.println("</td>");
                pout.println("</tr>");
                pout.println("</table>");
                pout.println("<!--End Item Form-->");
                pout.flush();

        }

   /**
     * Renders the editor view of the item View with all actions with 'single' tag
     */

        public static void renderItemForm(PageContext pageContext, Form itemf, String editString, String reloadString) {
                // The item form also serves as main form, so the actions come from its own
                // "single" tag.
                renderItemForm(pageContext, itemf, itemf, editString, reloadString);
        }

   /**
     * Renders the editor view of the item View with all actions with 'single' tag
     * actions and properties with 'single' tag
     */

        public static void renderItemForm(PageContext pageContext, Form mainForm, Form itemf, String editString, String reloadString) {
                // Resolves each "single"-tagged action name on the main form's metadata; the width
                // of 0 leaves property widths unchanged.
                String actionNames[] = FormUtil.getActionsWithTag(mainForm, "single");
                Action actions[] = new Action[actionNames.length];
                //get metadata that has all the actions of the form
                FormMetadata formMeta = mainForm.getMetadata();
                for(int i=0;i<actionNames.length;i++) {
                        actions[i] = formMeta.getAction(actionNames[i]);
                }

                renderItemForm(pageContext, mainForm, itemf, actions, editString, reloadString, 0);

        }


   /**
     * Renders the editor view of the item View with actions/properties with 'single' tag/property
     */

        public static void renderItemForm(PageContext pageContext, Form itemf, Action[] actions, HashMap actionEvents, String editString, String reloadString, int width) {

		//if bundle is required build the bundle object based on the locale
		Locale locale=WebUtil.getAppLocale(pageContext);
		// Variant that adds per-action event maps, shows "single"-tagged properties and uses itemf
		// as the main form. actionEvents maps action names to attribute maps and must not be null,
		// since get is called on it for every action.
		EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",locale);



                // Both names refer to one form, so the error check and hidden fields below read
                // only itemf.
                Form mainF = itemf;
                Writer out = pageContext.getOut();
                PrintWriter pout = new PrintWriter(out);
                pout.println("<!--Begin Item Form-->");
                pout.println("<table width=\"80%\" border=0 cellpadding=1 cellspacing=1 bgcolor=\"#336699\" align=\"center\">");
                pout.println("<tr><td align=right nowrap height=\"21\">");
                pout.println("<table width=\"100%\" border=0 cellpadding=0 cellspacing=0 bgcolor=\"#336699\">");
                pout.println("<tr class=\"LIST_SORT_HEAD1\">");
                pout.println("<td width=\"80%\" style=\"font-family:verdana; font-size:11px; color:#FFFFFF\">");
                pout.println(editString);
                pout.println("</td>");
                pout.println("<td><a href=\"#\" onclick=\"return reloadAll()\"><font color=\"#FFFFFF\">");
                pout.println(reloadString);
                pout.println("</font></a></td>");
                pout.println("</tr></table></td>");
                pout.println("</tr>");
                pout.println("<tr><td>");
                pout.println("<table width=\"100%\" border=0 cellpadding=1 cellspacing=1 bgcolor=\"#FFFFFF\">");

                if (itemf.getFormErrors().size() >0 || mainF.getFormErrors().size()>0 ) {
			// The localized Errors label is printed just before the error row, outside any cell.
			pout.println(bundle.getValue("ui.label.Errors"));
                        pout.println("<TR bgcolor=\"#000000\" colspan=\"2\">");
                        pout.println("<td colspan=\"2\" bgcolor=\"#FFFFF0\">");
                        DefaultFormRenderer.renderErrors(itemf.getFormErrors(), pout);
                        DefaultFormRenderer.renderErrors(mainF.getFormErrors(), pout);
                        pout.println("</td>");
                        pout.println("</TR>");
                }

                String names[] = FormUtil.getPropertiesWithAllTags(itemf, new String[] {"single"});
                for(int i=0;i<names.length;i++)
                {
			//code to incorporate Language Property Files START
			String dispName="";
				try {
					dispName = bundle.getValue(itemf.getMetadata().getPropertyMeta(names[i]).getDisplayName());

				} catch (Exception e) {
					 dispName = itemf.getMetadata().getPropertyMeta(names[i]).getDisplayName();

				}
			//code to incorporate Language Property Files END
			
			pout.println("<TR><td bgcolor=\"#C5C5C5\" class=\"tabledata\" nowrap>");
			pout.println(dispName);
			pout.println("</td>");

			pout.println("<td>");
			if( width > 0 ) {
				itemf.getMetadata().getPropertyMeta(names[i]).setWidth(width);
			}
			String propName = names[i];
			DefaultFormRenderer.renderProperty(itemf, itemf.getMetadata().getPropertyMeta(propName),null, out);

			Collection propErrors = itemf.getPropertyErrors(propName);
			if ( propErrors.size() >0) {
				DefaultFormRenderer.renderErrors(propErrors, pout);
			}
			pout.println("</td>");
			pout.println("</TR>");
                }

		// render toolbar icons
		pout.println("<TR><td colspan=\"2\"><table width=\"70%\" align=\"left\"><tr>");
		for(int i=0;i<actions.length;i++)
		{
			pout.println("<td align=\"right\">");
			// Actions with no entry in actionEvents render without extras; here each action gets
			// its own right-aligned cell.
			HashMap actionMap = (HashMap) actionEvents.get(actions[i].getName());
			if (actionMap != null)
			{
				DefaultFormRenderer.renderAction(actions[i], actionMap,out, locale);
			}
			else
			{
				DefaultFormRenderer.renderAction(actions[i], out, locale);
			}
			pout.println("</td>");
		}
		pout.println("</tr></table></td>");
		pout.println("</TR>");

		DefaultFormRenderer.renderHiddenFields(mainF, out);

                pout.println("</table>");
                pout.println("</td>");
                pout.println("</tr>");
                pout.println("</table>");
                pout.println("<!--End Item Form-->");
                pout.flush();

        }

   /**
     * Renders the editor view of the item View with the given actions, using the item form as main form
     */
    public static void renderItemForm(PageContext pageContext, Form itemf, Action[] actions, String editString, String reloadString, int width) {
         // Delegates with itemf as both forms to the overload that builds nothing but the "single"
         // tag.
         renderItemForm(pageContext, itemf, itemf, actions, editString, reloadString, width);
    }

    public static void renderProperties(Form form, PageContext pageContext) {
        // No extra attributes for any property.
        renderProperties(form, pageContext, null);
    }

    public static void renderProperties(Form form, PageContext pageContext, HashMap[] formExtraAttrib) {

    // Walks every property of the metadata by index, not by tag. formExtraAttrib uses the same
    // index, so when it is not null it needs at least getPropertyCount() entries; a null entry
    // means no extras for that property.
    FormMetadata fMeta = form.getMetadata();
    Writer pout = pageContext.getOut();

    //if bundle is required build the bundle object based on the locale

    Locale locale=WebUtil.getAppLocale(pageContext);
    EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",locale);
    PrintWriter out = new PrintWriter(pout);
    out.println("<!-- Begin render Properties-->");
    out.println("<TABLE border=0>");

    for ( int index = 0; index < fMeta.getPropertyCount(); index++ )
    {
        FormPropertyMetadata propMeta = fMeta.getPropertyMetaAt(index);

        // Properties that are not visible are rendered bare, outside any table row, and get no
        // label.
        if (!propMeta.getVisible() ) {
            DefaultFormRenderer.renderProperty(form, propMeta, out);
        } else {
            out.println(" <TR>" );
            String caption = propMeta.getDisplayName();

            // With no display name the property name becomes the caption; either way the localized
            // value is tried first, with the caption as fallback if the lookup throws.
            if(caption == null) {

                        caption = propMeta.getName();

            }

			//code to incorporate Language Property Files START

			String dispName="";
			try {
				dispName = bundle.getValue(caption);
				
			} catch (Exception e) {
				dispName = caption;
			}

			out.println("   <TD class=\"MAIN_FONT\">" + dispName + "</TD>");
			
			//code to incorporate Language Property Files END

        out.println("   <TD class=\"tabledata\" >" );

        //render property
        if ( formExtraAttrib != null && formExtraAttrib[index] != null) {
                   DefaultFormRenderer.renderProperty(form, propMeta,formExtraAttrib[index], out);
        } else {
                   DefaultFormRenderer.renderProperty(form, propMeta, out);
        }

        // Errors are fetched by the same index as the metadata, so they stay aligned with this
        // row.
        DefaultFormRenderer.renderErrors(form.getPropertyErrors(index), out);
        out.println("  </TD>");

        out.println("  </TR>");
        }
    }
    out.println("</TABLE>");
    out.println("<!-- End render  Properties-->");

    }


	/**
	 * Emits the list page set: confirmDelete marking action "delete", manageAll, manageItemForm,
	 * and reload() for the first form.
	 */
	public void renderAllListViewScripts(PageContext pageContext, Form form) {
		renderDeleteScript(pageContext, "delete");
		renderSelectAllScript(pageContext);
		renderManageItemScript(pageContext, form);
		renderReloadScript(pageContext, 0);
	}

	/**
	 * Smaller set without the delete and select-all scripts.
	 */
	public void renderAllListViewScripts1(PageContext pageContext, Form form) {
		renderManageItemScript(pageContext, form);
		renderReloadScript(pageContext, 0);
	}	
	/**
	 * Single-item pages need only reloadAll.
	 */
	public static void renderAllSingleViewScripts(PageContext pageContext, Form form) {
		renderReloadAllScript(pageContext, form);
	}
        

	/**
	 * reloadAll() clicks the main form's cancel action in the first form and returns false; the
	 * item form's reload link calls it.
	 */
	public static void renderReloadAllScript(PageContext pageContext, Form mainForm){
		Writer out = pageContext.getOut();
		PrintWriter pout = new PrintWriter(out);

		pout.println("<script language=\"javascript\">");
		pout.println("function reloadAll(){");
		pout.println("document.forms[0]."+mainForm.getMetadata().getAction("cancel").getEncodeName()+".click();");
		pout.println("return false;");
		pout.println("}");
		pout.println("</script>");
	}


	/*
	**Render the script that deletes the selected items, with messages if none is selected.
	*/
	
	public void renderDeleteViewScript(PageContext pageContext, Form mainForm)
	{
		Writer out = pageContext.getOut();

        // deleteSelected(ids) takes the checkbox field, a list when several rows exist or one
        // element otherwise, and gathers checked values into a comma-terminated string; boxes 3
        // and 7 give "3,7,". It alerts and stops when nothing is checked or isInProgress reports a
        // checked row. It then asks confirmDelete and, on yes, fills SelectedIds and clicks
        // deleteCrossTab.
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",WebUtil.getAppLocale( pageContext));

		

        MessageFormat formatter = new MessageFormat("");
        MessageFormat formatterSelectItem = new MessageFormat("");
        formatter.setLocale(WebUtil.getAppLocale(pageContext));
        
        // The crosstab label is passed as argument {0} to both patterns, one for a page with no
        // items and one for nothing selected.
        Object[] messageArguments = {bundle.getValue("ui.label.crosstab")  };
        
        formatter.applyPattern(bundle.getValue("ui.no.item.to.delete"));
        formatterSelectItem.applyPattern(bundle.getValue("ui.delete.item.selectItem"));
        
        String message = formatter.format(messageArguments);
        String messageSelectItem=formatterSelectItem.format(messageArguments);
		
		PrintWriter pout = new PrintWriter(out);

		pout.println("<script language=\"javascript\">");
	  	pout.println("function deleteSelected(ids){");
	    pout.println("var checkedIds='';");
	    pout.println("var noReportsDeleteInProgress ='"+bundle.getValue("ui.job.inprgress.donotdelete")+"';");
	    pout.println("var checked = false;");
	    // A null ids means there are no rows, which leads to the no-item alert in the final else.
	    pout.println("if (ids != null) { ");
		// Several checkboxes are told apart from a single one by whether ids has a length
		// property.
		pout.println("if (typeof(ids.length) != 'undefined'){");
	    pout.println("for(var i =0 ; i< ids.length ;i++) {");
	    pout.println("  if (ids[i].checked == true ){");
	    pout.println("    checked = true;");
	    pout.println("    checkedIds = checkedIds+ids[i].value+',';} } ");
	    pout.println("  } else {");
	    pout.println("    if (ids.checked == true ){");
	    pout.println("      checked=true;");
	    pout.println("      checkedIds=checkedIds+ids.value+',';");
	    pout.println("  }}");
	    pout.println("if (!checked){");
	    pout.println("\talert ('"+messageSelectItem  + "');");
	    pout.println(" return;}");
	    pout.println("if(isInProgress(ids)){alert(noReportsDeleteInProgress); return;}");
	    pout.println("if (confirmDelete())"); 
	    pout.println("{");
	    pout.println("document.forms[0]."+mainForm.getMetadata().getPropertyMeta("SelectedIds").getEncodeName()+".value =checkedIds;");
	    pout.println("document.forms[0]."+mainForm.getMetadata().getAction("deleteCrossTab").getEncodeName()+".click();");
	    pout.println("}");
	    pout.println("} else {alert('" + message  + "');}");
	    pout.println("}");
	    pout.println("</script>");
	}

	/**
	 * isInProgress(ids) returns true when any checked row's status element, found by id "status"
	 * plus the checkbox value (e.g. "status42"), holds "2". It calls isArray, which this class
	 * does not emit, so the page must supply it.
	 */
	public void renderInprogressChk(PageContext pageContext){
		Writer out = pageContext.getOut();
		PrintWriter pout = new PrintWriter(out);
		pout.println("<script language=\"javascript\">");
		pout.println("function isInProgress(ids){");
		pout.println(" var progressFlag = false;");
    	pout.println("if(isArray(ids)){");
    	pout.println("for(var i=0;i<ids.length;i++){");
    	pout.println("if (ids[i].checked == true ){");
    	pout.println("var stastusInfo='status'+ids[i].value;");
    	pout.println("if(document.getElementById(stastusInfo).value=='2'){");
    	pout.println("progressFlag=true;");
    	pout.println("break;}");
    	pout.println("}");
    	pout.println("}");
    	pout.println("}");
    	pout.println("else {");
    	pout.println("if (ids.checked == true ){");
    	pout.println("var stastusInfo='status'+ids.value;");
    	pout.println("if(document.getElementById(stastusInfo).value=='2'){");
    	pout.println("progressFlag=true;");
    	pout.println("}");
    	pout.println("}");
    	pout.println("}");
    	pout.println("return progressFlag;");
    	pout.println("}");
		pout.println("</script>");
	}

	/**
	 * isNotInProgress(ids) returns true when any checked row's status element holds neither "1"
	 * nor "2"; cancelJob uses it to refuse the request. It has the same isArray and status-element
	 * needs as isInProgress.
	 */
	public void renderNotInprogressChk(PageContext pageContext){
		Writer out = pageContext.getOut();
		PrintWriter pout = new PrintWriter(out);
		pout.println("<script language=\"javascript\">");
		pout.println("function isNotInProgress(ids){");
		pout.println(" var progressFlag = false;");
    	pout.println("if(isArray(ids)){");
    	pout.println("for(var i=0;i<ids.length;i++){");
    	pout.println("if (ids[i].checked == true ){");
    	pout.println("var stastusInfo='status'+ids[i].value;");
    	pout.println("if(document.getElementById(stastusInfo).value!='1' && document.getElementById(stastusInfo).value!='2'){");
    	pout.println("progressFlag=true;");
    	pout.println("break;}");
    	pout.println("}");
    	pout.println("}");
    	pout.println("}");
    	pout.println("else {");
    	pout.println("if (ids.checked == true ){");
    	pout.println("var stastusInfo='status'+ids.value;");
    	pout.println("if(document.getElementById(stastusInfo).value!='1' && document.getElementById(stastusInfo).value!='2' ){");
    	pout.println("progressFlag=true;");
    	pout.println("}");
    	pout.println("}");
    	pout.println("}");
    	pout.println("return progressFlag;");
    	pout.println("}");
		pout.println("</script>");
	}

	/*
	**Render the script that cancels the selected jobs, with messages if none is selected.
	*/
	public void renderCancelJobsScript(PageContext pageContext, Form mainForm)
	{
		// cancelJob(ids) walks the selection as deleteSelected does, stops if nothing is checked
		// or isNotInProgress is true, asks its own localized confirm, then fills SelectedIds and
		// clicks cancelJobs. A null ids gives the no-reports-to-cancel alert.
		Writer out = pageContext.getOut();

        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",WebUtil.getAppLocale( pageContext));
		PrintWriter pout = new PrintWriter(out);


		pout.println("<script language=\"javascript\">");
		pout.println("function cancelJob(ids){");
    	pout.println("var checkedIds='';");
    	pout.println("var checked=false;");
    	pout.println("var noReportsCancelInProgress ='"+bundle.getValue("ui.job.notinprgress.donotcancel")+"';");
    	pout.println("var noReportsToCancel ='"+bundle.getValue("ui.message.no.report.cancel")+"';");
    	pout.println("if(ids!=null) { ");  
    	pout.println("if(typeof(ids.length)!='undefined'){");
    	pout.println("for(var i =0 ; i< ids.length ;i++) {");
    	pout.println("if (ids[i].checked == true ){");
    	pout.println("checked=true;");
    	pout.println("checkedIds=checkedIds+ids[i].value+',';} } ");
    	pout.println(" }else{");
    	pout.println("if (ids.checked == true ){");
    	pout.println("checked=true;");
    	pout.println("checkedIds=checkedIds+ids.value+',';");
    	pout.println("}}");
    	pout.println("if (!checked){");
    	pout.println("alert ('"+bundle.getValue("ui.job.cancel.selectjob")+"');");
    	pout.println(" return;}");
    	pout.println("if(isNotInProgress(ids)){alert(noReportsCancelInProgress); return;}");
    	pout.println("var confirmCancel ='"+bundle.getValue("ui.job.cancel.message")+"';");
    	pout.println("if(confirm(confirmCancel))");
    	pout.println("{");
    	pout.println("document.forms[0]."+mainForm.getMetadata().getPropertyMeta("SelectedIds").getEncodeName()+".value =checkedIds;");
    	pout.println("document.forms[0]."+mainForm.getMetadata().getAction("cancelJobs").getEncodeName()+".click();");
    	pout.println("}");
    	pout.println("} else {alert(noReportsToCancel);}");
    	pout.println("}");
		pout.println("</script>");
	}

	/*
	**Render the delete confirmation script, with a message if no checkbox is selected.
	*/
	
	public void renderDeleteScript(PageContext pageContext, String action)
	{
		
		// confirmDelete() scans every input on the page and, at the first checked checkbox of any
		// kind, asks a single confirm. On yes it stores action in the element with id checkAction
		// if one exists and returns true. With no checked checkbox it alerts and returns false, so
		// a submit that uses its result is blocked.
		Writer out = pageContext.getOut();

        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",WebUtil.getAppLocale( pageContext));
		PrintWriter pout = new PrintWriter(out);


		pout.println("<script language=\"javascript\">");
		pout.println("function confirmDelete() {");
        pout.println("var inputs = window.document.getElementsByTagName('input');");
        pout.println("for (var i = 0; i < inputs.length; i++) {");
        pout.println("if (inputs[i].type.toLowerCase() == 'checkbox') {");
        pout.println("if (inputs[i].checked) {");
        pout.println("if (confirm('"+ bundle.getValue("ui.delete.alertmsg") +"')) {");
        pout.println("if (document.getElementById('checkAction') != null) {");
        pout.println("document.getElementById('checkAction').value = '"+action+"';");
        pout.println("}");
        pout.println("return true;");
        pout.println("} else {");
        pout.println("return false;");
		pout.println("}");
		pout.println("}");
		pout.println("}");
		pout.println("}");
		pout.println("alert('"+ bundle.getValue("ui.delete.alertmsg.atleaset.select.one.checkbox") +"');");
		pout.println("return false;");
		pout.println("}");
		pout.println("</script>");

	}


    /**
     * Writes hidden fields for each form in the collection in order, then for the main form.
     */
    public void renderHiddenFields(PageContext pageContext, Form mainForm)
    {

        for(int i=0;i<ivFormCollection.size();i++){
             Form form = ivFormCollection.getAt(i);
             DefaultFormRenderer.renderHiddenFields(form, pageContext.getOut());
        }

        DefaultFormRenderer.renderHiddenFields(mainForm, pageContext.getOut());
    }

    /**
     * Read-only table with no border and width 0.
     */
    public void render(PageContext pageContext) {
        render(pageContext, false, false, 0);
    }

    public void render(PageContext pageContext, boolean isEditable) {
        render(pageContext, isEditable,false, 0);
    }

    public void render(PageContext pageContext, boolean isEditable, boolean border) {
        render(pageContext, isEditable, border, 0);
    }
    
    /**
     * Builds one header row plus one row per form, and one column per template property; 5 forms
     * and 4 properties give 6 rows by 4 columns.
     */
    public void render(PageContext pageContext, boolean isEditable, boolean border, int tablewidth) {

        int rows = ivFormCollection.size() + 1;
        int columns = ivFormCollection.getTemplateMeta().getPropertyCount();

        // The model receives the collection, the editable flag and both sort settings.
        WebTableDataModel dataModel = new FormCollectionWebTableDataModel(rows,columns,ivFormCollection, isEditable, ivSortBy, ivSortDesc);
        WebTableView view=null;

            if (view == null)
            {
                // One north header row for column headings and no west header column; the
                // rectangle starts at offset 1 and subtracts these sizes from the model's data
                // counts.
                int northHeader=1;
                int westHeader=0;
                view = new DefaultWebTableView(new DefaultWebTableRectangle(0,1,dataModel.getDataColumnCount()-westHeader,dataModel.getDataRowCount()-northHeader));
                view.setWestHeaderSize(westHeader);
                view.setNorthHeaderSize(northHeader);
            }

        // Both scroll models share the data model and the view object that the table controller
        // gets below.
        WebScrollBarModel rowScrollModel = new WebTableScrollBarModel(dataModel,view, WebTableScrollBarModel.SCROLL_ROWS);
        WebScrollBarModel colScrollModel = new WebTableScrollBarModel(dataModel,view, WebTableScrollBarModel.SCROLL_COLUMNS);




        DefaultWebTableViewGenerator viewGen = new FormCollectionWebTableViewGenerator(border, tablewidth);

        // Cell generators are registered under their class names, one for property cells and one
        // for header cells.
        viewGen.addCellViewGenerator(
            FormPropertyWebTableCellViewGenerator.class.getName(),new FormPropertyWebTableCellViewGenerator()
            );

        // The header generator gets the sort column and direction only when a column is set.
        if ( ivSortBy != null) {
            viewGen.addCellViewGenerator(
                FormPropMetaWebTableCellViewGenerator.class.getName(),new FormPropMetaWebTableCellViewGenerator(ivSortBy, ivSortDesc)
                );

        } else {
            viewGen.addCellViewGenerator(
                FormPropMetaWebTableCellViewGenerator.class.getName(),new FormPropMetaWebTableCellViewGenerator()
                );
        }
        WebColor iColor= new DefaultWebColor("#FFFFFF");
        WebColor aColor= new DefaultWebColor("#DEE3EF");

        // Rows alternate between white and light blue.
        viewGen.setEvenRowColor(iColor);
        viewGen.setOddRowColor(aColor);

        String appRoot = ((HttpServletRequest) pageContext.getRequest()).getContextPath();

        // HTML output with the context path as application root; the other arguments are fixed
        // values.
        WebTableGeneratorEnv env = new DefaultWebTableGeneratorEnv(WebTableGeneratorEnv.FORMAT_HTML,null,null,true,"main",appRoot,0,"#EFEFEF",1,1);
        WebTableController tableController = new WebTableController(viewGen, env,dataModel, view);

        WebScrollBarController rowScrollBarController = new WebScrollBarController(rowScrollModel,"rowscroll");
        WebScrollBarController colScrollBarController = new WebScrollBarController(colScrollModel,"colscroll");

        // The scroll controllers read the request before the table controller processes input and
        // writes the table. Any exception in this sequence is rethrown unchecked as
        // NestedRuntimeException, with the original as its cause.
        try {
            rowScrollBarController.processInput(pageContext);
            colScrollBarController.processInput(pageContext);
            tableController.processInput(pageContext);
            System.out.println("before generateOutput");
            Writer out = pageContext.getOut();
            PrintWriter pout = new PrintWriter(out);
            tableController.generateOutput(pageContext);
            System.out.println("after generateOutput");
        } catch (Exception e) {
            throw new NestedRuntimeException("Rendering failed", e);
        }

    }

}
