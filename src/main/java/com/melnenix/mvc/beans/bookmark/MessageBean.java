package com.melnenix.mvc.beans.bookmark;

import java.io.Serializable;

/**
 * A message shown on a page: its type ("Error" or "Message") and its text.
 */
public class MessageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String text;

    /**
     * Leaves type and text null until the setters run.
     */
    public MessageBean() {
        super();
    }

    /**
     * The type is stored as given; nothing here restricts it to "Error" or "Message".
     */
    public MessageBean(String type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
