package com.melnenix.mvc.controllers.bookmarks;

import com.melnenix.mvc.beans.bookmark.MessageBean;

import java.beans.PropertyEditorSupport;

/**
 * Property editor of BookmarkController for MessageBean values: a message is never taken from the
 * request, any submitted text gives an empty MessageBean. It keeps no per-request state, so one
 * static instance serves every binder.
 */
class MessagePropertyEditor extends PropertyEditorSupport {

    /**
     * The submitted text is ignored, so even null or empty input yields a fresh, empty MessageBean
     * for each call.
     */
    @Override
    public void setAsText(String text) {
        setValue(new MessageBean());
    }
}
