/*
 * Gives typed access to three string web parameters: cubeMetaID, ContainerACObjectID and
 * CreatePermissions. Each getter casts get(key) to String, and each setter stores the value with
 * add(key, value). A getter and its setter share one literal key, so renaming only one of them
 * breaks the pair.
 */
package com.dorsavik.expensemap.web;

import com.dorsavik.web.WebParameters;

public class ParamsAllSecurityFilters extends WebParameters
{
    public String getCubeMetaID()
    {
        return (String) get("cubeMetaID");
    }

    public void setCubeMetaID(String val)
    {
        add("cubeMetaID", val);
    }

    public String getContainerACObjectID()
    {
        return (String) get("ContainerACObjectID");
    }

    public void setContainerACObjectID(String val)
    {
        add("ContainerACObjectID", val);
    }

    public String getCreatePermissions()
    {
        return (String) get("CreatePermissions");
    }

    public void setCreatePermissions(String val)
    {
        add("CreatePermissions", val);
    }

}
