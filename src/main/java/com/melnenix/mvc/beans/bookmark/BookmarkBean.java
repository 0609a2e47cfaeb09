package com.melnenix.mvc.beans.bookmark;

import java.io.Serializable;

/**
 * Command bean of the bookmark save page: the bookmark (id, name, description), how the page saves
 * it (saveType: Save, Update, Rename or SaveCrosstab), the page title, the name of the bookmark open
 * in the viewer and the message of the last action.
 */
public class BookmarkBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    /**
     * Holds Save, Update, Rename or SaveCrosstab as plain text; the bean itself accepts any
     * string.
     */
    private String saveType;
    private String bookmarkTitle;
    private String currentOpenBookmarkName;
    /**
     * Null until an action stores its outcome; its type is "Error" or "Message", as MessageBean
     * describes.
     */
    private MessageBean message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSaveType() {
        return saveType;
    }

    public void setSaveType(String saveType) {
        this.saveType = saveType;
    }

    public String getBookmarkTitle() {
        return bookmarkTitle;
    }

    public void setBookmarkTitle(String bookmarkTitle) {
        this.bookmarkTitle = bookmarkTitle;
    }

    public String getCurrentOpenBookmarkName() {
        return currentOpenBookmarkName;
    }

    public void setCurrentOpenBookmarkName(String currentOpenBookmarkName) {
        this.currentOpenBookmarkName = currentOpenBookmarkName;
    }

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }
}
