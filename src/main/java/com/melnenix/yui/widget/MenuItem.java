/*
 * Describes one menu leaf whose optional click handler, URL, CSS class and disabled flag are set
 * through setters. When it renders itself into a shared builder, each setting that is present is
 * appended as an extra field.
 */
package com.melnenix.yui.widget;

public class MenuItem extends AbstractMenuItem {

    private String onClickHandler;
    private String url;
    private String cssClass;
    private boolean disabled;
    
    public MenuItem(String id, String text) {
        super(id, text);
    }

    public final void setOnClickHandler(String onClickHandler) {
        this.onClickHandler = onClickHandler;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
    
    public final void setCssClass(String cssClass) {
    	this.cssClass = cssClass;
    }
    
    public final void setDisabled(boolean disabled) {
    	this.disabled = disabled;
    }

    @Override
    public final void toJsonString(StringBuilder sb) {
    	sb.append("{ id: \"" + getId() + "\", text: \"" + getText() + "\" ");
        // A click handler takes precedence, so when both a handler and a URL are set, only onclick
        // is written; the handler text goes inside the braces without quotes.
        if (onClickHandler != null) {
            sb.append(", onclick: { " + onClickHandler + " }");
        } else if (url != null) {
            sb.append(", url: \"" + url + "\" ");
        }
        
        if (cssClass != null) {
        	sb.append(", classname : \"" + cssClass + "\"");
        }
        
        // The disabled field is written only when true, so items left at the default omit it.
        if (disabled) {
        	sb.append(", disabled : true");
        }
        
        sb.append(" }");
    }

}
