/*
 * Parameter type with no members of its own, used only as a distinct WebParameters class.
 */
package com.dorsavik.expensemap.web;

import com.dorsavik.web.WebParameters;

public class ParamsServerAdminTree extends WebParameters
{
}
