/*
 * Prepares the pre-publish page for a cube version. After checking the user's access and publish
 * permissions, it lists the existing data sets whose cube metadata id belongs to the same cube
 * family. The cube's external id joins the family GUID, revision and cube GUID with dots, and each
 * data set id is compared against it. If a data set already carries this exact id, registration is
 * marked as not allowed and an error message is stored. The list is sorted by revision, given a
 * leading placeholder and set on the request; database settings from EPASSConfig are copied into
 * the form.
 */
package com.melnenix.spendmanager.cubemanagementui.controllers;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.cubemanagementui.forms.jobs.PublishInputSetJobForm;
import com.melnenix.spendmanager.cubemanagementui.service.CubeManagementUIService;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.view2.ZSession;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.LabelValueBean;

/*********************************************************************************
 * <p/>
 * This action class is used to build the Pre-Publish Input set UI
 * <p/>
 ** *******************************************************************************/

public class PrePublishInputSetJobAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Use to display the '.' as separator in this case-when building the cube guid with version.
        final String SEPARATOR = ".";

        String spnedPublishDbName = EPASSConfig.getInstance().getStringParameter("spend.publish.database");

        // Null becomes the empty string, so the request attribute set below is never null.
        spnedPublishDbName = (spnedPublishDbName == null) ? "" : spnedPublishDbName;

        String oracleHost = EPASSConfig.getInstance().getStringParameter("spend.oracle.database.host");
        int oraclePort = EPASSConfig.getInstance().getIntParameter("spend.oracle.database.port");
        String oracleServiceName = EPASSConfig.getInstance().getStringParameter("spend.oracle.database.servicename");
        String oracleUserName = EPASSConfig.getInstance().getStringParameter("spend.oracle.database.user");
        String oraclePassword = EPASSConfig.getInstance().getStringParameter("spend.oracle.database.password");

        String db2Host = EPASSConfig.getInstance().getStringParameter("spend.db2.database.host");
        int db2Port = EPASSConfig.getInstance().getIntParameter("spend.db2.database.port");
        String db2DbName = EPASSConfig.getInstance().getStringParameter("spend.db2.database.name");
        String db2UserName = EPASSConfig.getInstance().getStringParameter("spend.db2.database.user");
        String db2Password = EPASSConfig.getInstance().getStringParameter("spend.db2.database.password");

        boolean allowedRegistration = true;

        // To fetch selected cube id from session
        String cubeId = (String) request.getSession().getAttribute("cubeId");

        // Cube registry service to fetch cube information. Fetched through session created cubeId.
        CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
        CubeConfiguration cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);

        //Start Security
        Boolean haveAccessPerm, havePublishPerm;
        ZSession zs = CubeManagementUIService.getZSession(request);
        haveAccessPerm = CubeManagementUIService.hasCubeAccessPermission(cubeConfig, zs.getUser());
        havePublishPerm = haveAccessPerm && CubeManagementUIService.hasPublishCubePermission(zs.getUser());
        // Permissions are checked before any data set is read, and the publish check runs only if
        // access is granted.
        if (!haveAccessPerm || !havePublishPerm) throw new Exception("User does not have access or publish permission for cube");
        //End Security

        // Get the cube family guid
        String cubeFamilyGUID = cubeConfig.getCubeFamilyGUID();

        // Build cubeVersionInExternalForm complete guid cube with version
        String cubeVersionInExternalForm = cubeFamilyGUID + SEPARATOR + cubeConfig.getCubeRevision() + SEPARATOR + cubeConfig.getCubeGUID();

        // Every data set is scanned, regardless of cube.
        List<DataSet> allDataSetList = Model3Util.getDataSetHome().findAll();

        List<LabelValueBean> compatibleDataSetList = new ArrayList<LabelValueBean>(0);
        for (DataSet currentDataSet : allDataSetList) {

            // Get the cube guid
            String currentCubeMetaID = currentDataSet.getCubeMeta().getSdmId();

            // Example: with family "F1", revision 5 and GUID "G", the id is "F1.5.G". A data set
            // "F1.3.H" has family "F1" and is listed, "F2.1.K" is skipped, and "f1.5.g" matches
            // ignoring case and blocks registration.
            if (!cubeVersionInExternalForm.equalsIgnoreCase(currentCubeMetaID)) {

                String currentCubeFamilyGUID = currentCubeMetaID;         //Initialize the family guid
                // An id with no dot is treated as a family GUID in full.
                int index = currentCubeMetaID.indexOf(SEPARATOR.charAt(0));
                if (index > -1) {
                    // Get the family id of cube guid
                    currentCubeFamilyGUID = currentCubeMetaID.substring(0, currentCubeMetaID.indexOf(SEPARATOR.charAt(0)));
                }

                // Check cube family and if same add it for list
                if (currentCubeFamilyGUID.equalsIgnoreCase(cubeFamilyGUID)) {
                    compatibleDataSetList.add(new LabelValueBean(currentDataSet.getDisplayNameWithVersion(), currentDataSet.getCubeMeta().getSdmId()));
                }
            } else {
                // The loop stops at the first exact match, so only that data set's display name is
                // reported; the partial list is not sorted in this case.
                allowedRegistration = false;
                ActionMessages actionMsgs = new ActionMessages();
                String[] messageArr = {currentDataSet.getDisplayName()};
                actionMsgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.msg.cube.publish.with.registration.error.message", messageArr));
                saveMessages(request, actionMsgs);
                break;
            }
        }

        if (allowedRegistration) {
            if (compatibleDataSetList.size() > 0) {

                // Compares the text between each value's first and last dots as a long, wrapped in
                // java.sql.Date, which orders by that value; so "F1.3.H" sorts before "F1.5.G".
                // Each value needs a numeric segment there, otherwise parsing throws.
                Collections.sort(compatibleDataSetList, new Comparator<LabelValueBean>() {

                    public int compare(LabelValueBean o1, LabelValueBean o2) {

                        Date o1_DateObj = new Date(Long.valueOf(o1.getValue().substring(o1.getValue().indexOf(SEPARATOR.charAt(0)) + 1, o1.getValue()
                                .lastIndexOf(SEPARATOR.charAt(0)))).longValue());
                        Date o2_DateObj = new Date(Long.valueOf(o2.getValue().substring(o2.getValue().indexOf(SEPARATOR.charAt(0)) + 1, o2.getValue()
                                .lastIndexOf(SEPARATOR.charAt(0)))).longValue());

                        return o1_DateObj.compareTo(o2_DateObj);
                    }
                });

            }
        }

        EmResourceBundle bundle = EmLocalizationManager.getBundle(
                "ExpensemapMessagesBundle", CubeManagementUIService.getZSession(request).getUser().getLocale());
        // Inserted after sorting, so the localized "select.cube" entry with a null value always
        // comes first, even when the list is otherwise empty.
        compatibleDataSetList.add(0, new LabelValueBean(bundle.getValue("select.cube"),null));
        request.setAttribute("compatibleDataSetList", compatibleDataSetList);

        // The boolean is autoboxed to Boolean for the request attribute.
        request.setAttribute("allowedRegistration", allowedRegistration);
        request.setAttribute("spnedPublishDbName", spnedPublishDbName);

        // The form receives the Oracle and DB2 host, port, service or database name, user name and
        // password read from configuration at the start.
        PublishInputSetJobForm publishForm = (PublishInputSetJobForm) form;
        publishForm.setOracleHost(oracleHost);
        publishForm.setOraclePort(oraclePort);
        publishForm.setOracleServiceName(oracleServiceName);
        publishForm.setOracleUserName(oracleUserName);
        publishForm.setOraclePassword(oraclePassword);

        publishForm.setDb2Host(db2Host);
        publishForm.setDb2Port(db2Port);
        publishForm.setDb2DatabaseName(db2DbName);
        publishForm.setDb2Username(db2UserName);
        publishForm.setDb2Password(db2Password);

        // "success" is returned whether or not registration is allowed; the page gets that outcome
        // from the request attributes.
        return mapping.findForward("success");
    }

}
