/*
 * Handles the role-permission form. On load it copies the tree XML, subcontext and dataset id from
 * the request parameters. On submit it turns the posted XML back into an object tree and hands it,
 * with the form, to RolePermissionUtil.
 */
package com.dorsavik.acl.web;

import com.dorsavik.acl.util.ACObjectTreeNode;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.web.ActionResult;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;

//////////////////////////////////////////////////////////////////
// Form Processors
//////////////////////////////////////////////////////////////////
public class ACPFormProcessor implements FormProcessor
{

    public ActionResult process(FormContext context) throws Exception
    {
        ACPForm f = (ACPForm)context.getForm();
        String xml = f.getAcObjectTreeIDXML();
        // Only &lt; and &gt; are unescaped, so &lt;a&gt; becomes <a>, while other entities stay as
        // they are.
        xml = xml.replaceAll("&lt;","<");
        xml = xml.replaceAll("&gt;",">");
        ACObjectTreeNode rootNode = ACUtil.stringToACObjectTreeNode(xml);
        RolePermissionUtil.processAction(f,rootNode);
        return null;
    }
    
    public void populateFromModel(FormContext context) throws Exception
    {
        ACPForm f = (ACPForm)context.getForm();
        ParamsACPermissionRoleGeneral params = 
            (ParamsACPermissionRoleGeneral)context.getParameters();
        
        f.setAcObjectTreeIDXML(params.getAcObjectTreeIDXML());
        f.setContext(params.getSubcontext());
        f.setDataset(params.getDatasetId());
    }
}
