package com.dorsavik.web;

import java.util.Collection;

/**
 * <P>
 * Set of user input values
 * <P>
 * The values associated can be retrieved by index or by name.
 * <p>
 * Along with values, errors messages can be associated with the property at the specified index.
 * <p>
 * There is no coupling between errors and values. For eg, the form could have 2 values but 3 errors
 */
public interface Form {

    /**
     * Will give the value for the index, according to the
     * way the properties were defined in the metadata
     *
     * @param index property that you want
     * @return
     */
    public Object getPropertyValueAt(int index);

    /**
     * Gives the property with this name
     *
     * @param name
     * @return
     */
    public Object getPropertyValue(String name);

    /**
     * Change a property value.
     *
     * @param name
     * @param value
     */
    public void setPropertyValue(String name, Object value);

    /**
     * Use this method to change the value of a property
     *
     * @param val   Value to set into the property. Make sure that this value
     *              matches upto the type of value defined in the metaData for correctness reasons
     * @param index As per the serialization order only
     */
    public void setPropertyValueAt(Object val, int index);


    /**
     * Gives the numeric index corresponding to the
     * property name.
     *
     * @param name
     * @return
     */
    public int getIndexOfProperty(String name);


    /**
     * Will give the property for the index, according to the
     * way the properties were defined in the metadata
     *
     * @param index
     * @return
     */
    public FormProperty getProperty(int index);

    /**
     * Gives the property with this name
     *
     * @param name
     * @return
     */
    public FormProperty getProperty(String name);


    /**
     * Gets the metadata for this form
     *
     * @return
     */
    public FormMetadata getMetadata();

    /**
     * Holds a reference to any Action that was triggered when the input
     * was entered. This is usually the Action triggered by the Button that the user clicked.
     *
     * @return the triggered Action. If none is present, then return null.
     */
    public Action getTriggeredAction();

    /**
     * Use this method to change the triggered action variable for the form
     *
     * @param act
     */
    public void setTriggeredAction(Action act);

    /**
     * Returns true if any of the form or properties in the form have one or more errors
     *
     * @return
     */
    public boolean hasErrors();

    /**
     * Clears up any errors, from either the form or its properties
     */
    public void clearErrors();

    /**
     * Returns the Errors collected at a form level
     *
     * @return
     */
    public Collection getFormErrors();

    /**
     * Returns the errors associated with this property.
     * It is possible that there are more than one error fired
     * against a property
     *
     * @param index property index
     * @return a Collection of errors
     */
    public Collection getPropertyErrors(int index);

    /**
     * Returns the errors associated with this property.
     * It is possible that there are more than one error fired
     * against a property
     *
     * @param name property name
     * @return a Collection of errors
     */
    public Collection getPropertyErrors(String name);

    /**
     * Adds an error message against the named property
     *
     * @param name
     * @param message
     */
    public void addPropertyError(String name, String message);


    /**
     * Maps to the Handler name in the metadata
     *
     * @return
     */
    public String getHandlerClassName();


    /**
     * Duplicates this form.
     *
     * @return
     */
    public Form duplicate();

    /**
     * Tells if this client has any "encoding" done to its property names.
     * Some methods need this piece of information, while doing processing on the
     * form.
     *
     * @return
     */
    public boolean isEncode();

    /**
     * Use this method to mark if the property names in the client are to be "encoded".
     * Generally,  causes the property names sent to the client from the Form to
     * be prefixed with somehting more elaborate.
     * This is used when a property name collides with another.
     *
     * @param val
     */
    public void setEncode(boolean val);

}
