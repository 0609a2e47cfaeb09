/*
 * Spring MVC controller for the set of attributes shown in the transaction details view, stored as
 * a column list on the user's EMCubePreferences. Each handler reads the ZSession from the HTTP
 * session and gets the cube preferences for its user and cube. save replaces the list with the
 * column ids posted in the form, and restoreDefaults replaces it with an empty list.
 * populateRequestAttributes returns the current selection together with the remaining permitted
 * fact and dimension columns as a response-body map.
 */
package com.melnenix.viewer.preferences.actions;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.cubem.service.CubeMetaService;
import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.mvc.controllers.AbstractController;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.preferences.actionforms.TransactionPreferencesForm;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMCubePreferencesHome;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.LabelValueBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ManageTransactionPreferences extends AbstractController {

    /**
     * Model attribute name that binds the form in both showForm and save.
     */
    private static final String COMMAND_NAME = "TransactionPreferencesForm";
    /**
     * Key under which fact columns are grouped in the available-attributes map, next to keys taken
     * from dimension display names.
     */
    private static final String FACTLIST = "FACT";
    private static final String AVAILABLE_ATTRIBUTES = "availableAttributes";
    private static final String VIEWABLE_ATTRIBUTES = "viewableAttributes";

    @Autowired
    CubeMetaService cubeMetaService;
    
    @Autowired
    EMCubePreferencesHome cubePreferencesHome;

    public ManageTransactionPreferences() {
        super();
    }

    /**
     * The form is added to the model before the permission check. A user without ViewPreferences
     * on the session dataset gets the noPerm view instead of the attribute list.
     */
    @RequestMapping(value="/showTransAttributePage.xhtm")
        public String showForm(@ModelAttribute(COMMAND_NAME) TransactionPreferencesForm transactionPreferencesForm,
                               ModelMap model) {
        model.addAttribute(COMMAND_NAME, transactionPreferencesForm);
        if(!PermissionCacheImpl.getInstance().hasPermission(UserUtils.getCurrentZSession().getUser(), UserUtils.getCurrentZSession().getDataSet().getACObject(), false, new String[]{"ViewPreferences"})) {
            return "noPerm";
        }
        return "/transaction/attributeList";
    }

    @RequestMapping(value="/saveTransactionAttributeList.xhtm")
        public String save(@ModelAttribute(COMMAND_NAME) TransactionPreferencesForm transactionPreferencesForm,
                           ModelMap model, HttpServletRequest request) throws Exception {
        // Throws Exception when the user lacks the view preferences permission, so nothing below
        // runs.
        hasViewPreferencesPermission(request);
        ZSession zs = (ZSession)request.getSession().getAttribute("ZSession");
        UserPreferencesService userPreferencesManager =
            ApplicationContextLocator.getBean("userPreferencesManager",
                                                                      UserPreferencesService.class);
        EMCubePreferences cubePrefs =
            userPreferencesManager.getCubePreferences(zs.getUser(), zs.getCubeMeta());

        List<ColumnMeta> transCols = new ArrayList<ColumnMeta>();
        // Null entries from the form are skipped. The remaining ids are resolved in the order
        // submitted, and that order becomes the order of the transaction details.
        for(String item:transactionPreferencesForm.getViewableFields()){
            if(item!=null)
                transCols.add(cubeMetaService.getColumnMetaById(item));
        }
        
        // Replaces the whole stored list, so any column left out of the form is dropped from the
        // preferences.
        cubePrefs.setTransactionDetails(transCols);
        cubePreferencesHome.savePreferences(cubePrefs);
        return "/transaction/attributeList";
    }
    
    @RequestMapping(value="/restoreDefaultAttributeList.xhtm")
    public String restoreDefaults(ModelMap model, HttpServletRequest request) throws Exception {
        
        ZSession zs = (ZSession)request.getSession().getAttribute("ZSession");
        UserPreferencesService userPreferencesManager =
            ApplicationContextLocator.getBean("userPreferencesManager",
                                                                      UserPreferencesService.class);
        
        EMCubePreferences cubePrefs =
            userPreferencesManager.getCubePreferences(zs.getUser(), zs.getCubeMeta());
        // An empty list restores the default transaction details.
        cubePrefs.setTransactionDetails(new ArrayList(0));
        cubePreferencesHome.savePreferences(cubePrefs);
        
        return "/transaction/attributeList";
    }

    /**
     * Accepts POST only. The returned nested map is written as the response body.
     */
    @RequestMapping(value="/showTranAttributeList.jxhtm", method=RequestMethod.POST)
    public @ResponseBody Map<String, Map<String, List<LabelValueBean>>> populateRequestAttributes( ModelMap model, HttpServletRequest request) {
        
        ZSession zs = (ZSession)request.getSession().getAttribute("ZSession");
        UserPreferencesService userPreferencesManager =
            ApplicationContextLocator.getBean("userPreferencesManager",
                                                                      UserPreferencesService.class);
        EMCubePreferences cubePrefs =
            userPreferencesManager.getCubePreferences(zs.getUser(), zs.getCubeMeta());
        
        
        List<LabelValueBean> viewableFields = new ArrayList<LabelValueBean>();
        List<LabelValueBean> dimensionFields = null;
        
        Map<String, Map<String, List<LabelValueBean>>> transPref = new HashMap<String, Map<String, List<LabelValueBean>>>();
        
        // Each column is checked for the user against this pair of permission names, both when
        // listing the current selection and when listing what is available.
        String[] ivPerms = { "ViewData",
                "View" };        
        
        // The current selection keeps its stored order. A column the user can no longer see is
        // left out of the response but stays in the stored preferences.
        for(ColumnMeta colMeta : cubePrefs.getTransactionDetails()){
            if (ACManager.getManager().hasPermission(cubePrefs.getAcUser(), ivPerms, colMeta.getACObject()))
                viewableFields.add(new LabelValueBean(colMeta.getFullDisplayName(),
                                                      colMeta.getId()));
            
        }
        
        
        Map<String, List<LabelValueBean>> viewableMap = new HashMap<String, List<LabelValueBean>>();
        viewableMap.put(VIEWABLE_ATTRIBUTES, viewableFields);
        
        transPref.put(VIEWABLE_ATTRIBUTES, viewableMap);
        
        Map<String, List<LabelValueBean>> dimensionsMap = new HashMap<String, List<LabelValueBean>>();
        List<LabelValueBean> factFields = new ArrayList<LabelValueBean>();
        for (FactMeta factMeta : cubePrefs.getCubeMeta().getFactMetas()) {
            for (ColumnMeta colMeta : factMeta.getAdditionalColumns()) {
                if (ACManager.getManager().hasPermission(cubePrefs.getAcUser(),
                                                         ivPerms, colMeta.getACObject())) {

                    LabelValueBean bean =
                            new LabelValueBean(colMeta.getFullDisplayName(),
                                               colMeta.getId());
                    // The contains check relies on LabelValueBean equality. It keeps a column that
                    // is already selected out of the available lists, so it is not offered twice.
                    if (viewableFields.contains(bean))
                        continue;
                    CollectionOperations.addInSortedOrder(factFields, bean,
                                                          LabelValueBean.CASE_INSENSITIVE_ORDER);
                }
            }
        }
        dimensionsMap.put(FACTLIST, factFields);
        // Each dimension gets its own sorted list, keyed by its display name. Two dimensions with
        // the same display name keep only the later list, and a dimension named FACT replaces the
        // fact list.
        for (DimensionMeta dimMeta : cubePrefs.getCubeMeta().getDimensionMetas()) {
            dimensionFields = new ArrayList<LabelValueBean>();
            for (ColumnMeta colMeta : dimMeta.getAdditionalColumns()) {
                if (ACManager.getManager().hasPermission(cubePrefs.getAcUser(),
                                                         ivPerms, colMeta.getACObject())) {

                    LabelValueBean bean =
                            new LabelValueBean(colMeta.getFullDisplayName(),
                                               colMeta.getId());
                    if (viewableFields.contains(bean))
                        continue;
                    CollectionOperations.addInSortedOrder(dimensionFields, bean,
                                                          LabelValueBean.CASE_INSENSITIVE_ORDER);
                }
            }
            dimensionsMap.put(dimMeta.getDisplayName(), dimensionFields);
        }
        transPref.put(AVAILABLE_ATTRIBUTES, dimensionsMap);
        
        return transPref;
    }
    
    /**
     * Throws a plain Exception, which the calling handler propagates, when the session user lacks
     * the view preferences permission on the session dataset.
     */
    protected void hasViewPreferencesPermission(HttpServletRequest request) throws Exception {
        ZSession zs = UserSessionUtil.getZSession(request);
        if (!ExpensemapACLUtil.hasViewPreferencesPermission(zs.getUser(),
                                                            zs.getDataSet()))
            throw new Exception("User does not have view preference permission.");
    }
    
}
