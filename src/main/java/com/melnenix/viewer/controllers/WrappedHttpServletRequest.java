package com.melnenix.viewer.controllers;

import com.dorsavik.util.EncodeUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/*
* The class is used to create a wrapped version of the Http request object.
* This class encodes http parameter data before business logic is executed
* on them.
*/
public class WrappedHttpServletRequest extends HttpServletRequestWrapper {

    /**
     * Parameters are encoded on every read; the raw values stay in the wrapped request.
     */
    public WrappedHttpServletRequest(HttpServletRequest request) {
        super(request);
    }

    /**
     * Calls super method so that getParameter of HttpServletRequest can encodeInput
     * every parameter of the request
     */
    public String getParameter(String paramName) {
        return EncodeUtil.encodeInput(super.getParameter(paramName));
    }

    /**
     * Calls super method so that getParameterValues of HttpServletRequest can
     * encodeInput every parameter value of the request
     */
    public String [] getParameterValues(String paramName) {
        // The array is encoded in place, so its entries the container returned may be changed.
        String[] values = super.getParameterValues(paramName);
        if(values == null) {
            return null;
        }
        for (int i=0;i<values.length;i++)
        {
            values[i] = EncodeUtil.encodeInput(values[i]);
        }
        return values;
    }

    /**
     * Call the super function and map encode each parameter / values before returning
     * to the caller.
     */
    public Map getParameterMap() {
        // Each key maps to a single encoded String holding only the first value, not the String[]
        // the servlet contract describes.
        Map originalMap = super.getParameterMap();
        Map clonedMap = new HashMap();
        if (originalMap == null || originalMap.isEmpty()) {
            return clonedMap;
        }

        Enumeration params = super.getParameterNames();
        while (params.hasMoreElements()) {
            String paramKey = (String) params.nextElement();
            clonedMap.put(paramKey, getParameter(paramKey));
        }
        return clonedMap;
    }
    
}
