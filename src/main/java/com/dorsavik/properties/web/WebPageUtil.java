package com.dorsavik.properties.web;

import com.dorsavik.web.FormContext;
import com.dorsavik.web.WebParameters;
import com.dorsavik.web.WebParametersUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.jsp.PageContext;

/**
 * All the entry points include or redirect to properties/jsp/properties.jsp, each with a new
 * ParamsPropertiesGeneral.
 */
public class WebPageUtil {

    /**
     * Handles inclusion of the base jsp for properties.Properties.
     */
    public static void includePropertiesGeneral(PageContext context) throws IOException, ServletException {

        WebParameters params = new ParamsPropertiesGeneral();
        WebParametersUtil.includePage(context, "properties/jsp/properties.jsp", params);
    }

    /**
     * Handles redirection of the base jsp for properties.Properties.
     */
    public static void redirectPropertiesGeneral(PageContext context) throws IOException {

        WebParameters params = new ParamsPropertiesGeneral();
        WebParametersUtil.redirectPage(context, "properties/jsp/properties.jsp", params);
    }

    /**
     * Handles redirection of the base jsp for properties.Properties.
     */
    public static void redirectPropertiesGeneral(FormContext context) throws IOException {

        WebParameters params = new ParamsPropertiesGeneral();
        WebParametersUtil.redirectPage(context, "properties/jsp/properties.jsp", params);
    }

    /**
     * Returns an instance of the parameter class for properties.Properties.
     */
    public static ParamsPropertiesGeneral getParamsForPropertiesGeneral(PageContext context) {

        // The cast assumes getParameters returns an instance of the class passed in.
        return (ParamsPropertiesGeneral) WebParametersUtil.getParameters(context, ParamsPropertiesGeneral.class);
    }

    /**
     * Returns an array of permissions that are required to view properties.Properties.
     */
    public static String[] getViewPermissionsForPropertiesGeneral() {
        // The array is empty, so no permissions are listed for viewing this page.
        return new String[] {};
    }

}
