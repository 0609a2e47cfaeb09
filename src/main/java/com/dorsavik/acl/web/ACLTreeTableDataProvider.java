/*
 * Builds each cell of the role-permission grid. Column headers carry roles, and row headers carry
 * either object tree nodes or the permissions beneath them. For each shown data cell it works out
 * whether the role already holds the right and builds a hyphen-joined key. It then appends
 * matching items to the form's objectSelection and previousSelection collections. The cell value
 * is a FormPropertyHolder that CheckBoxRenderer later draws as a checkbox, and a null value draws
 * nothing.
 */
package com.dorsavik.acl.web;

import com.dorsavik.acl.model.ACPermission;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.acl.util.ACObjectTreeNode;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.util.NestedRuntimeException;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultListItem;
import com.dorsavik.web.FormProperty;
import com.dorsavik.web.ListItem;
import com.dorsavik.web.table.DefaultWebTableCell;
import com.dorsavik.web.table.DefaultWebTreeNodeModel;
import com.dorsavik.web.table.WebTableCell;
import com.dorsavik.web.table.WebTreeTableDataModel;
import com.dorsavik.web.table.WebTreeTableDataProvider;

///////////////////////////////////////////////////////////////
//              DataProvider Implementation          
//                                                           
///////////////////////////////////////////////////////////////
class ACLTreeTableDataProvider implements WebTreeTableDataProvider
{    
    /**
     * Form that receives the selection items; its collections are appended to on every data cell
     * call.
     */
    private ACPForm ivForm;
    
    private static final ClassLogger LOGGER = 
        ClassLogger.getInstance(ACLTreeTableDataProvider.class);
    
    public ACLTreeTableDataProvider(ACPForm f)
    {
        this.ivForm = f;
    }

    public WebTableCell getData (int row,int column, WebTreeTableDataModel model)
    {
        try 
        {
            Object  cellVal = null;
    
            // The column headers take up the top rows and the row headers the left columns, so
            // these give the first data row and the first data column.
            int rowdatastart = model.getColumnHeaderSize();
            int columndatastart = model.getRowHeaderSize();
            String cellType = null;
    
            boolean showIt = true;
    
            // Only the top-left corner, where both indices fall inside headers, gets an empty
            // value; every other cell reads its role from row 0 and its row item from column 0.
            if ((row < rowdatastart) && (column < columndatastart))
            {
                cellVal = "";
            }
            else
            {
                DefaultWebTreeNodeModel colVal = 
                    (DefaultWebTreeNodeModel) model.getData(0,column).getData();
                DefaultWebTreeNodeModel rowVal = 
                    (DefaultWebTreeNodeModel) model.getData(row,0).getData();
    
                ACRole role = (ACRole)colVal.getData();
                boolean hasPerm = false;
                Object it = rowVal.getData();
                ACObjectTreeNode acObject = null;
                String key = null;
                if (it instanceof ACObjectTreeNode)
                {
                    acObject = (ACObjectTreeNode)it;
                    if (role != null)
                    {                             
                        // A super role counts as holding everything on the object; otherwise the
                        // object must grant the role all its permissions.
                        if (role.isSuperRole())
                        {
                            hasPerm = true;
                        }
                        else
                        {
                            hasPerm = acObject.getItem().hasAllPermission(role);
                        }
                        LOGGER.info("1 role " + 
                            role.getName()  + " has all permissions? " + hasPerm);
                        // The object-level key is the object id and role id, so object 42 and role
                        // 7 give 42-7.
                        key = acObject.getItem().getId() + "-" + role.getId();
                    }
                    else
                    {
                        // 
                        // this row has no column data. It's quite possible that the user's
                        // company has exposed roles which dont get displayed to the user
                        // and that we might want to change their permissions
                        // we CANNOT show the rows and columns that don't associate...
                        //
                        if ((acObject.getParent() != null) && 
                            acObject.getParent().getItem().getObjectClass().getName().equals(acObject.getItem().getObjectClass().getName()))
                        {
                            // Reached when this column has no role and the node's parent has the
                            // same object class name; the checkbox shows unchecked and the key
                            // holds only the object id.
                            hasPerm = false;
                            // create a fake key!
                            key = acObject.getItem().getId();
                        }
                        else
                        {
                            // Any other role-less object row gets no checkbox, and cellVal stays
                            // null.
                            showIt = false;
                        }
                    }
                }
                else if (it instanceof ACPermission)
                {
                    // A permission row's parent tree node holds the object the permission belongs
                    // to.
                    acObject = (ACObjectTreeNode)((DefaultWebTreeNodeModel)rowVal.getParent()).getData();
                    if (role != null)
                    {
                        ACPermission perm = (ACPermission)it;
                        hasPerm = ACManager.getManager().hasPermission(acObject.getItem(),
                            role.getId(),perm.getId());
                        boolean parentHasAll = acObject.getItem().hasAllPermission(role);
                        key = acObject.getItem().getId() + "-" + role.getId() + "-" + perm.getId();
                        // The box is ticked if the role holds this permission directly, if the
                        // object grants the role all permissions, or if the role is a super role;
                        // object 42, role 7 and permission 3 give the key 42-7-3.
                        if (parentHasAll)
                        {
                            hasPerm = true;
                        }
                        if (role.isSuperRole())
                        {
                            hasPerm = true;
                        }
                        LOGGER.info("1 role " + 
                            role.getName() + " has permission " + perm.getName() + "? " + hasPerm);
                    }
                    else
                    {
                        // 
                        // this row has no column data. It's quite possible that the user's
                        // company has exposed roles which dont get displayed to the user
                        // and that we might want to change their permissions
                        // we CANNOT show the rows and columns that don't associate...
                        //
                        showIt = false;
                    }

                }
    
                // The type is set even for hidden cells, but their value stays null, so the
                // renderer draws nothing for them.
                cellType = FormPropertyHolder.class.getName();
                if (showIt)
                {                                                      
                    // The checkbox item goes into objectSelection and is drawn under the
                    // objectSelection property, so it posts back as part of that property.
                    CollectionPropertyValue col = ivForm.getObjectSelection();
                    FormProperty prop = ivForm.getProperty(ivForm.getObjectSelectionMeta().getName());
                    ListItem item = new DefaultListItem(key,"",hasPerm);
                    col.add(item);
                    cellVal = new FormPropertyHolder(prop,item);

                    // A separate item with the same key and state goes into previousSelection, so
                    // later changes to the checkbox item leave this record untouched; nothing here
                    // clears either collection.
                    ListItem currentState = new DefaultListItem(key,"",hasPerm);
                    ivForm.getPreviousSelection().add(currentState);
                }
            }
            return new DefaultWebTableCell(1,
                                      1,
                                      row,
                                      column,
                                      cellVal,
                                      cellType);
        }
        catch (Exception e)
        {
            // Any failure, including a cast error when a header holds an unexpected type, is
            // rethrown as an unchecked exception.
            throw new NestedRuntimeException("Failed to get data",e);
        }
    }
}
