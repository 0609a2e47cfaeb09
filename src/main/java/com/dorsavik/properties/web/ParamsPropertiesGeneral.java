package com.dorsavik.properties.web;

import com.dorsavik.web.WebParameters;

/**
 * Maintains parameters for the properties page.
 * 
 */
public class ParamsPropertiesGeneral extends WebParameters {

}
