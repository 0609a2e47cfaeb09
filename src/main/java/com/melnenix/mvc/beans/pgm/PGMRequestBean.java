package com.melnenix.mvc.beans.pgm;

import com.melnenix.mvc.beans.bookmark.MessageBean;

import java.io.Serializable;

/**
 * Command bean of the PGM request form: the description taken from the open bookmark and the
 * message of the last action.
 */
public class PGMRequestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;
    /**
     * Null until an action stores its outcome; uses the same MessageBean as the bookmark page.
     */
    private MessageBean message;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }
}
