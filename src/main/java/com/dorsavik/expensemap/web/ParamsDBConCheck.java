/*
 * Parameter type that adds nothing to WebParameters beyond its own class.
 */
package com.dorsavik.expensemap.web;

import com.dorsavik.web.WebParameters;

public class ParamsDBConCheck extends WebParameters
{
}
