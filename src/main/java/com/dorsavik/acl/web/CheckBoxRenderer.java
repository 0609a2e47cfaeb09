/*
 * Draws each grid cell as a checkbox whose tooltip and click handler come from the cell's key. It
 * reads the FormPropertyHolder placed in the cell by ACLTreeTableDataProvider and splits the key
 * into an object id, a role id and an optional permission id. It then fetches those records from
 * the ACL manager session and renders the item as a checkbox of its form property.
 */
package com.dorsavik.acl.web;

import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACPermission;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.Util;
import com.dorsavik.web.DefaultFormRenderer;
import com.dorsavik.web.FormProperty;
import com.dorsavik.web.ListItem;
import com.dorsavik.web.table.DefaultWebTableCellViewGenerator;
import com.dorsavik.web.table.WebTableCellViewGenerator;
import com.dorsavik.web.table.WebTableCellViewGeneratorEnv;

import java.util.HashMap;

class CheckBoxRenderer extends DefaultWebTableCellViewGenerator implements
    WebTableCellViewGenerator
{

    public void generateCellContent(WebTableCellViewGeneratorEnv cellEnv)
    {
        FormPropertyHolder holder = (FormPropertyHolder) cellEnv.getCell()
            .getData();
        // Cells with no holder, such as header cells and hidden cells, render nothing.
        if (holder != null)
        {
            FormProperty prop = holder.getProperty();
            ListItem item = holder.getItem();

            String key = item.getName();
            String[] tokens = Util.parse(key, "-");

            HashMap<String, String> attributes = new HashMap<String, String>();
            // 
            // class id - role id -[permission id]
            //
            String objectID = tokens[0];
            String roleID = tokens[1];

            // 
            // We had figured IDs of the object associated with the row and
            // IDs of the roles and permissions associated with the columns.
            //
            // We should get the objects not cached as there might be changes to
            // them..
            //
            ACManagerSession acManagerSession = ModelUtil
                .getACManagerSession();
            ACObject obj = acManagerSession.getAcObjectById(objectID);
            
            ACRole role = null; // this should never be null
            if (roleID != null)
            {
                role = acManagerSession.getRoleById(roleID);
            }
            
            // Two tokens mean an object-level cell: key 42-7 gives OnClick selectAll('42','7') and
            // a title made of the object name, :ALL->, and the role name.
            if (tokens.length < 3)
            {
                String action = "selectAll('" + objectID + "','" + roleID + "')";
                attributes.put("OnClick", action);
                attributes.put("title", EncodeUtil.encodeInput(obj.getName()) + ":ALL->"
                    + EncodeUtil.encodeInput(role.getName()));
            }
            else
            {
                // A third token is a permission id: key 42-7-3 gives a title made of the object
                // name, a colon, the permission name, ->, and the role name.
                String permID = tokens[2];
                ACPermission perm = null;
                if (permID != null)
                {
                    perm = acManagerSession.getACPermissionById(permID);
                }
                attributes.put("title", EncodeUtil.encodeInput(obj.getName()) + ":" + perm.getName()
                    + "->" + EncodeUtil.encodeInput(role.getName()));
            }

            // Renders the item against the property's metadata, so its name and checked state come
            // from the item and its extra attributes from the map built above.
            DefaultFormRenderer.renderItem(cellEnv.getOut(), prop.getMeta(),
                item, "checkbox", attributes);
        }
    }
}
