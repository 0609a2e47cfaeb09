package com.dorsavik.expensemap.web;

import com.dorsavik.web.WebParameters;

/**
 *  -  represents incoming and outgoing parameters for SystemTest action
 * 
 */
public class ParamsSystemTest extends WebParameters {
    
}
