/*
 * Registers the ACL form definitions and then the shared web ones once, at class load, and hands
 * out the shared form utility.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.FormUtil;

public class ACFormUtil
{
    static
    {
        FormUtil.getUtil().getFormFactory().addXMLResource("/com/dorsavik/acl/web/forms.xml");
        FormUtil.getUtil().getFormFactory().addXMLResource("/com/dorsavik/web/forms.xml");
    }
    public static FormUtil getUtil()
    {
        return FormUtil.getUtil();
    }
}
