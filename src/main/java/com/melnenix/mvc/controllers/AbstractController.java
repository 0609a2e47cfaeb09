package com.melnenix.mvc.controllers;

import java.util.ArrayList;
import java.util.List;

import org.springframework.ui.ModelMap;
import org.springframework.validation.ObjectError;

/**
 * Base class of the annotated Spring MVC controllers. Keeps the error and information messages of
 * a request in its model, as message codes with their arguments (ObjectError, as
 * ManagePlinthOSNodeConfig does under the same "message" key), so the view resolves them in the
 * user's locale.
 */
public abstract class AbstractController {

    /**
     * Model key of the list of error messages.
     */
    public static final String ERROR_MESSAGES = "message";

    /**
     * Model key of the list of information messages.
     */
    public static final String MESSAGES = "infoMessage";

    /**
     * Adds an error message to the model.
     *
     * @param model the model of the request
     * @param messageKey key of the message in the resource bundle
     */
    protected void saveErrorMessage(ModelMap model, String messageKey) {
        saveErrorMessage(model, messageKey, null);
    }

    /**
     * Adds an error message with arguments to the model.
     *
     * @param model the model of the request
     * @param messageKey key of the message in the resource bundle
     * @param args arguments of the message
     */
    protected void saveErrorMessage(ModelMap model, String messageKey, Object[] args) {
        // The empty object name and null default message leave the text to the message code alone;
        // args fill its placeholders and may be null.
        getMessages(model, ERROR_MESSAGES).add(new ObjectError("", new String[] {messageKey}, args, null));
    }

    /**
     * Adds a validation error (of a BindingResult) to the model.
     *
     * @param model the model of the request
     * @param error the validation error
     */
    protected void saveErrorMessage(ModelMap model, ObjectError error) {
        getMessages(model, ERROR_MESSAGES).add(error);
    }

    /**
     * Adds an information message to the model.
     *
     * @param model the model of the request
     * @param messageKey key of the message in the resource bundle
     */
    protected void saveMessage(ModelMap model, String messageKey) {
        // Information messages never carry arguments.
        getMessages(model, MESSAGES).add(new ObjectError("", new String[] {messageKey}, null, null));
    }

    /**
     * @param model the model of the request
     * @return true when an error message was added to the model
     */
    protected boolean hasErrorMessages(ModelMap model) {
        List<?> errors = (List<?>) model.get(ERROR_MESSAGES);
        // A list that getMessages created but nothing filled still counts as no errors.
        return errors != null && !errors.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private List<ObjectError> getMessages(ModelMap model, String key) {
        // Created on first use and stored in the model, so later calls in the same request append
        // to the same list. A value under the key that isn't a List throws ClassCastException
        // here.
        List<ObjectError> messages = (List<ObjectError>) model.get(key);
        if (messages == null) {
            messages = new ArrayList<ObjectError>();
            model.addAttribute(key, messages);
        }
        return messages;
    }
}
