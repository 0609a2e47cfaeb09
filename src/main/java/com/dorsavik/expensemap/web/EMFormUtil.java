/*
 * Hands out the shared FormUtil and, once at class load, adds the form definitions from forms.xml
 * to its form factory.
 */
package com.dorsavik.expensemap.web;

import com.dorsavik.web.FormUtil;

public class EMFormUtil
{
    static
    {
        getUtil().getFormFactory().addXMLResource("/com/dorsavik/expensemap/web/forms.xml");
    }

    public static FormUtil getUtil()
    {
        return FormUtil.getUtil();
    }
}
