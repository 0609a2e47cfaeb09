/*
 * Fills the data-set choice list of the admin context form. populateFromModel loads every DataSet,
 * keeps only those the caller may view, and then lets FormUtil choose a default selection. process
 * does no work and returns null.
 */
package com.dorsavik.expensemap.web;

import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.web.ActionResult;
import com.dorsavik.web.DefaultListItem;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;
import com.dorsavik.web.FormUtil;

import java.util.Iterator;
import java.util.List;

public class AdminContextFormProcessor implements FormProcessor
{
    public static int MODE_DATASET = 0;
    public static int MODE_ANALYTIC = 1;
    
    public static int CATEGORY_EXECUTE = 1;
    public static int CATEGORY_OTHERS = 2;

    public ActionResult process(FormContext context) throws Exception {
        return null;
    }

    public void populateFromModel(FormContext context) throws Exception
    {    
        AdminContextForm f = (AdminContextForm) context.getForm(); 
        String cubeID;
        
        List <DataSet> allDataSets = Model3Util.getDataSetHome().findAll();
        Iterator<DataSet> itr = allDataSets.iterator();
        DataSet dataset = null;
        while (itr.hasNext()) 
        {
            dataset = itr.next();

            // Data sets that fail the view-data permission check for this context are left out, so
            // the list is empty when none pass.
            if (ExpensemapACLUtil.hasViewDataPermission(context,dataset))
            {
                // Each item is named by the data set id, which is the value later read back
                // through getName, and is labelled with the display name and version.
                f.getCurrentDataSetID().add(new DefaultListItem(dataset.getId(), dataset.getDisplayNameWithVersion(), false));
            }
        }

        

        FormUtil.defaultSelect(f.getCurrentDataSetID());

        // The null test is needed because findFirstSelected can return no item, for example when
        // the list is empty.
        if (f.getCurrentDataSetID().findFirstSelected() != null)
        {
            cubeID = f.getCurrentDataSetID().findFirstSelected().getName();
            Model3Util.getDataSetHome().findByPrimaryKey(cubeID);
        }
    }
}
