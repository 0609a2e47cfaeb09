/*
 * Adds no parameters and keeps only the behaviour inherited from WebParameters.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.WebParameters;

public class ParamsAdminTree extends WebParameters {
}
