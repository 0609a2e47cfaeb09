package com.dorsavik.web;

/**
 *  Used for multiple forms
 *  <p>
 * Contains the form objects. In addition, keeps track of the Action that was triggered
 * by the submission of the form.
 */
public interface FormCollection {
    public int size();

    /**
     * The index is expected to run from 0 to size()-1.
     */
    public Form getAt(int index);

    public void add(Form f);

    /**
     * Sort by 1 column
     *
     * @param sortBy
     */
    public void sortItems(String sortBy, boolean ascending, boolean caseInsense);

    public void sortItems(String sortBy, boolean ascending);

    public void sortItems(String sortBy);

    /**
     * Tells if any of the internal form items has errors
     *
     * @return
     */
    public boolean hasErrors();


    /**
     * Returns a reference to the Form in this collection that represents the Form,
     * that the user clicked on.
     *
     * @return
     */
    public Form getTriggeredForm();

    /**
     * What was the last action triggered among the forms collected
     *
     * @return
     */
    public Action getTriggeredAction();

    /**
     * Use this to clear up the triggered action on the collection
     */
    public void clearTriggeredAction();

    /**
     * Clears up all items in the collection
     */
    public void clear();

    /**
     * Gets the Form Metadata for this collection
     *
     * @return
     */
    public FormMetadata getTemplateMeta();
}
