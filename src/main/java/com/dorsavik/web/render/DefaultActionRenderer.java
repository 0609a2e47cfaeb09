/*
 * Writes one Action as HTML using localized text from ExpensemapMessagesBundle. An invisible
 * action prints nothing, and a disabled one prints only its localized display name. Otherwise it
 * prints an image or submit INPUT with delete-specific script hooks and any extra attributes. An
 * action whose render value is HIDDEN is wrapped in an invisible span on every path, including the
 * early returns.
 */
package com.dorsavik.web.render;

import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.web.Action;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Renders a WebAction into html
 *
 */
public class DefaultActionRenderer implements ActionRenderer {
    /**
     * Convenience overload that renders without extra attributes.
     */
    public void render(PrintWriter pout,Action act,
                       RenderFactory fact,String contextPath,
                       Locale locale){
        render(pout,act,null,fact,contextPath,locale);
    }

    public void render(PrintWriter pout,Action act,HashMap extraAttrs,
                       RenderFactory fact,String contextPath,
                       Locale locale)
    {
        // The span is opened before the visibility checks, so each early return below must close
        // it.
        boolean hidden = "HIDDEN".equals(act.getRender());
        EmResourceBundle bundle = null;
        bundle =
EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);

        if (hidden) {
            pout.println("<span id=\"hideMe\" style=\"visibility:hidden\">");
        }
        if (!act.getVisible()) {
            if (hidden) {
                pout.println("</span>");
            }
            return;
        }

        if (!act.getEnabled()) {
            pout.println(bundle.getValue(act.getDisplayName()));
            if (hidden) {
                pout.println("</span>");
            }
            return;
        }

        pout.print("    <INPUT ");
        // An image action becomes an image input whose src is the context path, if any, followed
        // by the localized value of the image key.
        if( act.getImage() != null ){
            pout.print(" type=\"image\" ");
            String path = "";
            if (contextPath != null) {
                path = path + contextPath;
            }
            path = path + bundle.getValue(act.getImage());
            pout.print(" src="+path);
        }else{
            pout.print(" type=\"submit\" ");
        }

        // The deleteView action always gets the id deleteBtn, and every other action uses its
        // encoded name.
        pout.print(" id=\"" + (act.getName().equals("deleteView") ? "deleteBtn" : act.getEncodeName()) + "\"");
        pout.print(" name=\"" + act.getEncodeName() + "\"");

        pout.print(" value=\"" + bundle.getValue(act.getDisplayName()) +
                   "\"");

        //special case for shared delete link
        if( act.getName().equals("delete")){
            pout.print(" onclick=\"return confirmDelete()\"");
        }

        if( act.getName().equals("deleteView")){
            // The button starts disabled; its id was printed above as deleteBtn so script can find it.
            pout.print(" disabled=\"true\"");
            pout.print(" onclick=\"deleteSelected(document.forms[0].checkbox)\"");
        }

        // Extra attributes are appended last, just before the tag is closed.
        renderExtraAttrs(pout,extraAttrs);

        pout.println(" >");

        if (hidden) {
            pout.println("</span>");
        }
    }

    private void renderExtraAttrs(PrintWriter pout,HashMap attrs){
        if( attrs == null){
            return;
        }
        Iterator iter = attrs.keySet().iterator();
        while(true){
            if( !iter.hasNext() ){
                break;
            }
            String key = (String) iter.next();
            String val = (String) attrs.get(key);
            pout.print(" " + key + "=\"" + val + "\" ");
        }
    }
    
}
