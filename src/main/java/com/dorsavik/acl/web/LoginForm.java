package com.dorsavik.acl.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;

/**
 * Login form with typed accessors over DefaultForm's property map; each constant must match the
 * property or action name in the form metadata.
 */
public class LoginForm extends DefaultForm {

    /**
     * The name of this form type.
     */
    public static final String FORM_NAME = "com.dorsavik.acl.web.LoginForm";


    /**
     * The name of the property 'userName'.
     */
    public static final String PROP_userName = "userName";

    /**
     * The name of the property 'password'.
     */
    public static final String PROP_password = "password";

    /**
     * The name of the property 'locale'.
     */
    public static final String PROP_locale = "locale";

    /**
     * The name of the property 'expensemapFrame'.
     */
    public static final String PROP_expensemapFrame = "expensemapFrame";

    /**
     * The name of the action 'refresh'.
     */
    public static final String ACTION_refresh = "refresh";

    /**
     * The name of the action 'submit'.
     */
    public static final String ACTION_submit = "submit";


    /**
         * Adds an error to the UserName.
         *
         * @param message The message describing the error.
         */
        public void addUserNameError(String message){
          addPropertyError(PROP_userName,message);
        }

    /**
     * The cast fails if the stored value is not a String.
     */
    public String getUserName() {
        return (String)getPropertyValue(PROP_userName);
    }

    public void setUserName(String val) {
        setPropertyValue(PROP_userName,val);
    }

    
    public FormPropertyMetadata getUserNameMeta() {
        return getMetadata().getPropertyMeta(PROP_userName);
    }


    /**
         * Adds an error to the Password.
         *
         * @param message The message describing the error.
         */
        public void addPasswordError(String message){
          addPropertyError(PROP_password,message);
        }

    public String getPassword() {
        return (String)getPropertyValue(PROP_password);
    }

    public void setPassword(String val) {
        setPropertyValue(PROP_password,val);
    }

    
    public FormPropertyMetadata getPasswordMeta() {
        return getMetadata().getPropertyMeta(PROP_password);
    }


    /**
         * Adds an error to the Locale.
         *
         * @param message The message describing the error.
         */
        public void addLocaleError(String message){
          addPropertyError(PROP_locale,message);
        }

    /**
     * The locale is held as a collection value, not a java.util.Locale.
     */
    public CollectionPropertyValue getLocale() {
        return (CollectionPropertyValue)getPropertyValue(PROP_locale);
    }

    public void setLocale(CollectionPropertyValue val) {
        setPropertyValue(PROP_locale,val);
    }

    
    public FormPropertyMetadata getLocaleMeta() {
        return getMetadata().getPropertyMeta(PROP_locale);
    }


    /**
         * Adds an error to the ExpensemapFrame.
         *
         * @param message The message describing the error.
         */
        public void addExpensemapFrameError(String message){
          addPropertyError(PROP_expensemapFrame,message);
        }

    public String getExpensemapFrame() {
        return (String)getPropertyValue(PROP_expensemapFrame);
    }

    public void setExpensemapFrame(String val) {
        setPropertyValue(PROP_expensemapFrame,val);
    }

    
    public FormPropertyMetadata getExpensemapFrameMeta() {
        return getMetadata().getPropertyMeta(PROP_expensemapFrame);
    }


    
    /**
     * These return whatever the metadata registers under the action name, which may be null if the
     * name is not defined.
     */
    public Action getRefreshAction(){
        return getMetadata().getAction(ACTION_refresh);
    }


    
    public Action getSubmitAction(){
        return getMetadata().getAction(ACTION_submit);
    }


}
