/*
 * Serves the administrator's dataset pages: a list of the datasets the logged-in user may view, an
 * edit form, a save, and the bulk unload and delete of checked ids. Each action loads datasets by
 * id through DatasetService and checks one permission (view, edit or delete) in the permission
 * cache before acting. Refusals and failures go as error messages into the same ModelMap, and the
 * action then hands that model to another handler, so the messages reach the page it renders.
 */
package com.melnenix.mvc.controllers.admin.system;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.cubem.service.DatasetSaveException;
import com.melnenix.cubem.service.DatasetService;
import com.melnenix.mvc.controllers.AbstractController;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.admin.sysmgmt.controllers.SysMgmtConstants;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The administrator's datasets: the list of those the user may view, a dataset's edit page and its save (name,
 * display name, description, history notes, the feedback and online feedback switches), the unload and the delete of the checked datasets. The dataset open
 * in the user's own session is neither unloaded nor deleted.
 */
@Controller
public class DatasetController extends AbstractController {

    @Autowired
    private DatasetService datasetService;

    @RequestMapping(value = "/getDatasetList.xhtm", method = RequestMethod.GET)
    public String showAllDatasets(final ModelMap model) {
        ACUser user = UserUtils.getLoggedinUser();
        List<DataSet> datasets = datasetService.getAllDataSets();
        // Removes through the iterator, because removing inside a for-each loop would fail
        // mid-iteration; this relies on the service's list allowing removal. Of three datasets
        // with view permission on one, the page lists one.
        Iterator<DataSet> iter = datasets.iterator();
        while (iter.hasNext()) {
            if (!PermissionCacheImpl.getInstance().hasPermission(user, iter.next().getACObject(), false, new String[] {DataSet.PERM_VIEW})) {
                iter.remove();
            }
        }
        model.addAttribute("datasetList", datasets);
        return "admin/system/datasetList";
    }

    @RequestMapping(value = "/editDataset.xhtm", method = RequestMethod.GET)
    public String editDataset(@RequestParam("datasetId") String datasetId, final ModelMap model) {
        DataSet ds = datasetService.getDataSetById(datasetId);
        // Opening the form needs only view permission; without it the error goes into the model
        // and the filtered list is shown instead.
        if (!PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), ds.getACObject(), false, new String[] {DataSet.PERM_VIEW})) {
            saveErrorMessage(model, SysMgmtConstants.ERR_NO_DATASET_EDIT_PERM);
            return showAllDatasets(model);
        }
        model.addAttribute("dataset", ds);
        return "admin/system/editDataset";
    }

    /**
     * Browsers do not send unchecked checkboxes, so a missing feedback field binds as false and
     * switches that feature off.
     */
    @RequestMapping(value = "/saveDataset.xhtm", method = RequestMethod.POST)
    public String saveDataset(@RequestParam("datasetId") String datasetId, @RequestParam("name") String name,
            @RequestParam("displayName") String displayName, @RequestParam("description") String description,
            @RequestParam("historyNotes") String historyNotes,
            @RequestParam(value = "feedbackEnabled", defaultValue = "false") boolean feedbackEnabled,
            @RequestParam(value = "onlineFeedbackEnabled", defaultValue = "false") boolean onlineFeedbackEnabled, final ModelMap model) {
        DataSet ds = datasetService.getDataSetById(datasetId);
        // Saving needs edit permission, stricter than the form's view permission; a refused save
        // goes back to editDataset, which itself falls back to the list when view is missing too.
        if (!PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), ds.getACObject(), false, new String[] {DataSet.PERM_EDIT})) {
            saveErrorMessage(model, SysMgmtConstants.ERR_NO_DATASET_EDIT_PERM);
            return editDataset(datasetId, model);
        }
        ds.setName(name);
        ds.setDisplayName(displayName);
        ds.setDescription(description);
        ds.setHistoryNotes(historyNotes);
        ds.setFeedbackEnabled(feedbackEnabled);
        ds.setOnlineFeedbackEnabled(onlineFeedbackEnabled);
        // A DatasetSaveException is shown with its own message key and parameters, and the edit
        // form is rendered again for the same id.
        try {
            datasetService.saveDataSet(ds);
        } catch (DatasetSaveException e) {
            saveErrorMessage(model, e.getIl8nKey(), e.getParameters());
            return editDataset(datasetId, model);
        }
        return showAllDatasets(model);
    }

    @RequestMapping(value = "/unloadDataset.xhtm", method = RequestMethod.POST)
    public String unloadDatasets(@RequestParam("datasetId") String[] datasetIds, final ModelMap model) {
        // Each id is checked and unloaded on its own, so one refusal does not stop the rest: of
        // four ids with two refused, the page gets two errors and two unloads.
        for (String datasetId : datasetIds) {
            DataSet ds = datasetService.getDataSetById(datasetId);
            if (!PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), ds.getACObject(), false, new String[] {DataSet.PERM_EDIT})) {
                saveErrorMessage(model, SysMgmtConstants.ERR_NO_DATASET_EDIT_PERM);
            } else if (isActiveDataset(ds)) {
                saveErrorMessage(model, SysMgmtConstants.ERR_ACTIVE_DATASET_UNLOAD);
            } else {
                datasetService.unloadDataset(datasetId);
            }
        }
        return showAllDatasets(model);
    }

    @RequestMapping(value = "/deleteDataset.xhtm", method = RequestMethod.POST)
    public String deleteDatasets(@RequestParam("datasetId") String[] datasetIds, final ModelMap model) {
        // Only ids that pass both checks are collected, and the service deletes them in one call
        // after the loop.
        List<String> deletable = new ArrayList<String>();
        for (String datasetId : datasetIds) {
            DataSet ds = datasetService.getDataSetById(datasetId);
            if (!PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), ds.getACObject(), false, new String[] {DataSet.PERM_DELETE})) {
                saveErrorMessage(model, SysMgmtConstants.ERR_NO_DATASET_DELETE_PERM);
            } else if (isActiveDataset(ds)) {
                saveErrorMessage(model, SysMgmtConstants.ERR_ACTIVE_DATASET_DELETE);
            } else {
                deletable.add(datasetId);
            }
        }
        // Any DatasetSaveException from the batch delete adds one generic error rather than the
        // exception's own key, and the list is rebuilt either way.
        try {
            datasetService.deleteDatasets(deletable.toArray(new String[deletable.size()]));
        } catch (DatasetSaveException e) {
            saveErrorMessage(model, SysMgmtConstants.ERR_DATASET_DELETE_UNKNOWN_ERR);
        }
        return showAllDatasets(model);
    }

    /**
     * Active means the caller's current ZSession holds a dataset with the same id; with no
     * session, or no dataset in it, the action goes ahead.
     */
    private static boolean isActiveDataset(DataSet ds) {
        ZSession zs = UserUtils.getCurrentZSession();
        return zs != null && zs.getDataSet() != null && zs.getDataSet().getId().equals(ds.getId());
    }
}
