package com.dorsavik.web;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * A context that can handle several forms
 */
public interface FormContext {
    public Form getForm();

    /**
     * Gets the users selected locale
     *
     * @return
     */
    public Locale getLocale();

    public ApplicationSession getAppSession();

    public RequestSession getRequestSession();

    /**
     * Returns an untyped object; callers must know which concrete type to cast it to.
     */
    public Object getParameters();

    public FormCollection getForms();

    /**
     * Redirect.
     *
     * @param location
     * @throws IOException
     */
    public void redirect(String location) throws IOException;

    /**
     * Called when the client has to send a file out to the user, so that he can download it.
     *
     * @param fileName    E.g;helloString.properties
     * @param in          Only input stream
     * @param contentType E.g, text.whatever. This gets sent out as MIME type
     * @throws IOException
     *
     */
    public void sendFile(String fileName, InputStream in, String contentType) throws IOException;

    /**
     * Called when the client want to send a file out to the user, so that he can download it.
     *
     * @param fileName    E.g;helloString.properties
     * @param data        File contents
     * @param contentType E.g, text.whatever. This gets sent out as MIME type
     * @throws IOException
     */
    public void sendFileData(String fileName, byte[] data, String contentType) throws IOException;


}
