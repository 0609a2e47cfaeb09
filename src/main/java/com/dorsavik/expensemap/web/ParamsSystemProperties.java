package com.dorsavik.expensemap.web;

import com.dorsavik.web.WebParameters;

/**
 *  -  represents incoming and outgoing parameters for SystemProperties action
 * 
 */
public class ParamsSystemProperties extends WebParameters {
    
}
