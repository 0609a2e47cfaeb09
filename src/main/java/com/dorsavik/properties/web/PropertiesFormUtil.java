/*
 * Delegates to the shared FormUtil. Loading this class first registers the properties form
 * definitions.
 */
package com.dorsavik.properties.web;

import com.dorsavik.web.FormUtil;

public class PropertiesFormUtil {
        
    public static FormUtil getUtil() {
        return FormUtil.getUtil();
    }

   static {
        FormUtil.getUtil().getFormFactory().addXMLResource("/com/dorsavik/properties/web/forms.xml");
    }
}
