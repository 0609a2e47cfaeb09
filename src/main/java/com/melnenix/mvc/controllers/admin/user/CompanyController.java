/*
 * Serves the admin company list and a bulk company delete. The list handler fetches every company
 * from the ACL session, drops those on which the logged-in user lacks the "View" permission, and
 * puts the rest under "companyList". The delete handler checks each submitted id against the full
 * permission set and deletes the company where that check passes. Refused or blocked deletions add
 * error messages to the model. The same model is then rendered through the list handler.
 */
package com.melnenix.mvc.controllers.admin.user;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.mvc.controllers.AbstractController;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.dorsavik.acl.model.ACCompany;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class CompanyController extends AbstractController {

    /** 
     * Holds the instance of the class logger
     */
    private final static ClassLogger LOGGER = ClassLogger.getInstance(CompanyController.class);

    @Autowired
    private ACManagerSession acManagerSession;

    @RequestMapping(value = "/getCompanyList.xhtm", method = RequestMethod.GET)
    public String showAllCompanies(final Map modelMap) {
        final ACUser loggedinUser = UserUtils.getLoggedinUser();        
        List<ACCompany> allCompanies = acManagerSession.getAllCompanies();
        
        //Keep only the companies the logged in user may view
        Iterator<ACCompany> iter = allCompanies.iterator();        
        // The company is removed through the iterator because calling remove on the list inside a
        // for-each loop would throw ConcurrentModificationException. The filtering edits the list
        // returned by getAllCompanies in place.
        while(iter.hasNext()){
            ACCompany company = iter.next();
            // Viewing needs only the single "View" permission with the false flag. Deleting uses
            // ACCompany.ALL_PERMS with the true flag.
            if(!PermissionCacheImpl.getInstance().hasPermission(loggedinUser, company.getACObject(), false, new String[]{"View"})){
                iter.remove();
            }
        }        
        modelMap.put("companyList", allCompanies);
        return "admin/user/companyList";
    }

    @RequestMapping(value = "/deleteCompanies.xhtm", method = RequestMethod.POST)
    public String deleteCompanyDetails(@RequestParam("companyId") String[] companyIds, final ModelMap model) {
        
        ACUser user = UserUtils.getLoggedinUser();
        
        // Each id is handled on its own, so one refused company does not stop the others, and
        // several error messages can pile up in one request.
        for (String companyId : companyIds) {
            ACCompany company = acManagerSession.getCompanyById(companyId);
            if(PermissionCacheImpl.getInstance().hasPermission(user, company.getACObject(), true, ACCompany.ALL_PERMS)){
                // A false result from deleteCompany is reported as the company still having active
                // references.
                if (!acManagerSession.deleteCompany(company)) {
                    saveErrorMessage(model, "errkey.comapny.has.active.references", new Object[]{company.getName()});
                    LOGGER.info("The company " + company.getName() + " will not be deleted as there are active references to the company");
                }
            }else{
                saveErrorMessage(model, "errkey.no.delete.comapny.permission", new Object[]{user.getName(), company.getName()});
                LOGGER.info("The user " + user.getName() + " does not have permssion to delete the company " + company.getName());
            }
        }
        // The list view is rendered directly with the same ModelMap rather than through a
        // redirect, so the saved error messages reach the page along with the freshly filtered
        // list.
        return showAllCompanies(model);
    }
}
