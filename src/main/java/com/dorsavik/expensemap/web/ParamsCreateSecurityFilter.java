/*
 * Gives typed access to the single cubeMetaID web parameter, read by casting get to String and
 * written with add.
 */
package com.dorsavik.expensemap.web;

import com.dorsavik.web.WebParameters;

public class ParamsCreateSecurityFilter extends WebParameters
{
    public String getCubeMetaID()
    {
        return (String) get("cubeMetaID");
    }
    
    public void setCubeMetaID(String val)
    {
        add("cubeMetaID", val);
    }

}
