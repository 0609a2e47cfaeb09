package com.dorsavik.expensemap.util;

import com.dorsavik.web.util.HelpUtil;

import java.util.Locale;

/**
 * Adapts the web HelpUtil interface to the expensemap view HelpUtil singleton. Lookup errors reach
 * the caller unchanged.
 */
public class EMHelpUtil implements HelpUtil
{
    // This method has been created for implementing the HelpUtil Interface
    // This method will return the helpURL corresponding to the pagename
    // passed.

    public String getHelpURL(String pagename, Locale locale)
            throws Exception
    {
        return com.dorsavik.expensemap.view.HelpUtil.getHelpUtil()
                .getHelpURL(pagename, locale);
    }

}
