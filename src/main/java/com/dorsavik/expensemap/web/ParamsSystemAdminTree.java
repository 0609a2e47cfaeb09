package com.dorsavik.expensemap.web;

import com.dorsavik.web.WebParameters;

/**
 *  -  represents incoming and outgoing parameters for SystemAdminTree action
 * 
 */
public class ParamsSystemAdminTree extends WebParameters {
    
    
}
