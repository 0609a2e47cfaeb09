/*
 * Drives the wizard step that defines a cube's fact table. loadContent fills the form and the file
 * and file-type choice lists from the cube's stored CMDD model, and save and next write the edited
 * form back. The cube id comes from the session attribute "cubeId", and the cube registry supplies
 * the configuration whose CMDD XML is parsed, changed, serialized and saved. A save first checks
 * permissions, then takes the manual structure-change lock, then checks that the chosen file lies
 * inside the feed directory. When a save fails, the error messages are stored on the request and
 * the step is shown again through loadContent.
 */
package com.melnenix.spendmanager.cubemanagementui.controllers;

import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.cubemanagementui.forms.FactTableDefinitionForm;
import com.melnenix.spendmanager.cubemanagementui.meta.CubeMeta;
import com.melnenix.spendmanager.cubemanagementui.service.CubeManagementUIService;
import com.melnenix.spendmanager.cubemanagementui.wizard.controllers.WizardAction;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.view2.ZSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.LabelValueBean;
import org.springframework.batch.item.file.FlatFileParseException;

public class FactTableDefinitionAction extends WizardAction {

    /**
     * Each available feed file becomes a label/value pair that uses the file name for both parts.
     * An existing fact's settings are then copied into the form.
     */
    public ActionForward loadContent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        FactTableDefinitionForm factTableForm = (FactTableDefinitionForm) form;

        String cubeId = (String) request.getSession().getAttribute("cubeId");

        CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
        CubeConfiguration configuration = cubeRegistry.findCubeConfiguration(cubeId);

        String cmdd = configuration.getCmdd();
        Cube cube = CubeCmddUtils.toModel(cmdd).getCube();


        List<String> filesList = new CubeMeta().getAvaliableFilesList(configuration);
        List<LabelValueBean> files = new ArrayList<LabelValueBean>(filesList.size());
        for (String fileName : filesList) {
            files.add(new LabelValueBean(fileName, fileName));
        }


        if (cube.getFact() != null) // set fact form data.
        {
            factTableForm.setDescription(cube.getFact().getDescription());
            // This name is provisional; below, it is replaced by the data file's name when the
            // fact has a data file.
            factTableForm.setFileName(cube.getFact().getFactName());
            factTableForm.setOptimizeFactColumnLength(cube.getFact().isOptimizefact());

            DataFile dataFile = cube.getFact().findDataFile();
            if (dataFile != null) {
                factTableForm.setFileName(dataFile.getFileName());
                factTableForm.setFileType(dataFile.getFileType());
                // Adds the fact's current file at its case-insensitive sorted position, so the
                // stored selection can be shown even when it is not among the available files.
                CollectionOperations.addInSortedOrder(files, new LabelValueBean(dataFile.getFileName(), dataFile.getFileName()),
                        LabelValueBean.CASE_INSENSITIVE_ORDER);
            }
        }

        request.setAttribute("filesList", files);
        populateFileTypes(request);

        return mapping.findForward("loadContent");
    }

    /**
     * On failure the same form is shown again with the saved messages; on success the "reLoadPage"
     * forward is used.
     */
    public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        boolean successfull = save((FactTableDefinitionForm) form, request);
        if (!successfull)
            return loadContent(mapping, form, request, response);

        return mapping.findForward("reLoadPage");
    }

    /**
     * Returns false, after storing messages on the request, when the lock cannot be taken or when
     * any step in the try block throws. A missing permission instead throws out of the method.
     * Returns true only after the updated CMDD has been saved to the registry.
     */
    private boolean save(FactTableDefinitionForm factTableForm, HttpServletRequest request) throws Exception {
        String cubeId = (String) request.getSession().getAttribute("cubeId");

        // check if the cube is published or in edit mode
        boolean processedCube = ((CubeManagementUIService.isCubeProcessed(cubeId)) ? true : false);

        CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
        CubeConfiguration configuration = cubeRegistry.findCubeConfiguration(cubeId);

        //Start Security
        Boolean haveAccessPerm, haveEditPerm;
        ZSession zs = CubeManagementUIService.getZSession(request);
        haveAccessPerm = CubeManagementUIService.hasCubeAccessPermission(configuration, zs.getUser());
        haveEditPerm = haveAccessPerm && CubeManagementUIService.hasEditCubePermission(zs.getUser());
        // The edit check runs only if access is granted. Either missing permission aborts before
        // any lock is taken or anything is changed.
        if (!haveAccessPerm || !haveEditPerm) {
            throw new Exception("User does not have access or edit cube permission");
        }
        //End Security

        String cmdd = configuration.getCmdd();
        CmddModel cmddModel = CubeCmddUtils.toModel(cmdd);
        Cube cube = cmddModel.getCube();
        CubeMeta cubeMeta = new CubeMeta();
        ActionMessages actionMsgs = new ActionMessages();

        // Start Cube level Locking
        if (!CubeManagementUIService.startManualCubeStructureChange(configuration, request, actionMsgs)) {
            saveMessages(request, actionMsgs);
            return false;
        }
        // the structure change has raised the cube's revision: save onto the configuration as it stands now
        configuration = cubeRegistry.findCubeConfiguration(cubeId);
        // End Cube level Locking

        try {
            // Rejects a file name that resolves outside the feed directory. The
            // IllegalArgumentException has no cause, so it ends in the generic failure message
            // below.
            checkInsideDirectory(cubeMeta.getFeedDirectory(configuration.getFeedDirectory()) + File.separator, factTableForm.getFileName());

            if (cube.getFact() != null) // fact exists update fact
            {
                Fact fact = cube.getFact();

                // Optimizing column lengths needs fact_meta.csv in the feed directory; if the file
                // is missing, FileNotFoundException selects the "ui.fact.column.meta.file.exist"
                // message.
                if (factTableForm.isOptimizeFactColumnLength()) {
                    File file = new File(cubeMeta.getFeedDirectory(configuration.getFeedDirectory()) + File.separator + "fact_meta.csv");
                    if (!file.exists())
                        throw new FileNotFoundException("File does not exists");
                }

                fact.setOptimizefact(factTableForm.isOptimizeFactColumnLength());

                DataFile dataFile = fact.findDataFile();
                // Name and location change only when the names differ ignoring case, so changing
                // "Sales.csv" to "sales.csv" keeps the stored name.
                if (dataFile != null && !dataFile.getFileName().equalsIgnoreCase(factTableForm.getFileName())) {

                    dataFile.setFileName(factTableForm.getFileName());
                    String fileLocation = cubeMeta.getFeedDirectory(configuration.getFeedDirectory()) + File.separator + factTableForm.getFileName();
                    dataFile.setLocation(fileLocation);
                }

                // For a processed cube only the optimize flag and the file name and location are
                // updated; the file type, format file and description stay as stored.
                if (!processedCube) {
                    // The format file is reassigned only when the type changes to Fixed-Width.
                    // This literal must match the value that populateFileTypes offers.
                    if (dataFile != null && !dataFile.getFileType().equalsIgnoreCase(factTableForm.getFileType()) && "Fixed-Width".equalsIgnoreCase(factTableForm.getFileType())) {

                        // Update the fmt File location if file format changes
                        String fmtFileName = factTableForm.getFileName().substring(0, factTableForm.getFileName().indexOf('.')) + ".fmt";
                        // The name is cut at its first dot, so "sales.2020.csv" gives "sales.fmt"
                        // in the Format folder. A name with no dot makes substring throw, which
                        // leads to the generic failure message.
                        String fmtFileLocation = cubeMeta.getFeedDirectory(configuration.getFeedDirectory()) + File.separator + "Format" + File.separator + fmtFileName;
                        dataFile.setFormatFile(fmtFileLocation);
                    }

                    if (dataFile != null)
                        dataFile.setFileType(factTableForm.getFileType());
                    fact.setDescription(factTableForm.getDescription());
                }
            } else {
                // A cube without a fact gets a new one built from the form values and the feed
                // directory. The fact_meta.csv check runs before the new fact is attached to the
                // cube.
                Fact fact = cubeMeta.createFact(configuration.getFeedDirectory(), cmddModel, factTableForm.getDescription(), factTableForm
                        .getFileName(), factTableForm.getFileType());

                if (factTableForm.isOptimizeFactColumnLength()) {
                    File file = new File(cubeMeta.getFeedDirectory(configuration.getFeedDirectory()) + File.separator
                            + "fact_meta.csv");
                    if (!file.exists())
                        throw new FileNotFoundException("File does not exists");
                }

                fact.setOptimizefact(factTableForm.isOptimizeFactColumnLength());
                cube.setFact(fact);
            }

        } catch (Exception e) {
            ActionMessages actionMessages = new ActionMessages();
            ActionMessage message = null;
            // The cause is checked before the exception itself. A MissingResourceException cause
            // reports the file as already existing, and a FlatFileParseException cause reports its
            // line number and input. A direct FileNotFoundException reports the missing meta file,
            // and anything else gets the generic message.
            if (e.getCause() instanceof MissingResourceException) {
                message = new ActionMessage("ui.fact.import.append.replace.merge.file.already.exixt.err.msg", factTableForm.getFileName());
            } else if (e.getCause() instanceof FlatFileParseException) {
                message = new ActionMessage("ui.dimension.creation.parsing.err.msg", ((FlatFileParseException) e.getCause()).getLineNumber(),
                        factTableForm.getFileName(), ((FlatFileParseException) e.getCause()).getInput());
            } else if (e instanceof FileNotFoundException) {
                message = new ActionMessage("ui.fact.column.meta.file.exist");
            } else
                message = new ActionMessage("ui.fact.creation.failed.err.msg");

            actionMessages.add(ActionMessages.GLOBAL_MESSAGE, message);
            saveMessages(request, actionMessages);
            return false;
        }
        // The cube was changed in place; here it is reattached before the whole model is
        // serialized to XML and saved on the re-read configuration.
        cmddModel.setCube(cube);

        cmdd = CubeCmddUtils.toXml(cmddModel);
        configuration.setCmdd(cmdd);
        cubeRegistry.saveCubeConfiguration(configuration);

        return true;
    }

    /**
     * Returns no forward.
     */
    public ActionForward custom(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        return null;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. For example, directory
     * "/feeds/c1/" with name "../x.csv" resolves to "/feeds/x.csv", which lacks the prefix
     * "/feeds/c1/" and is rejected. Adding the separator to the prefix keeps "/feeds/c10/x.csv"
     * from passing for "/feeds/c1".
     */
    private static void checkInsideDirectory(String directory, String fileName) throws IOException {
        String basePath = new File(directory).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String filePath = new File(directory + fileName).getCanonicalPath();
        if (!filePath.startsWith(prefix)) {
            throw new IllegalArgumentException("File name is outside the feed directory: " + fileName);
        }
    }

    @Override
    public ActionForward next(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        FactTableDefinitionForm factTableDefinitionForm = (FactTableDefinitionForm) form;

        // save facttabledefinition form if form has changed.
        if (Boolean.valueOf(request.getParameter("formChanged"))) {
            // Reached only when the "formChanged" parameter parses as true; a missing parameter
            // gives false and skips the save. A failed save shows this step again instead of
            // advancing.
            boolean successfull = save(factTableDefinitionForm, request);
            if (!successfull)
                return loadContent(mapping, form, request, response);
        }

        // advance the wizard to the next step.
        super.next(mapping, form, request, response);

        // The wizard state is advanced by the superclass call above, but the forward returned is
        // always "loadNext".
        return mapping.findForward("loadNext");
    }

    /**
     * Labels come from the user's locale bundle, while the values stay the fixed strings
     * "Delimited" and "Fixed-Width" that save compares against. Both entries are kept in
     * case-insensitive label order.
     */
    private void populateFileTypes(HttpServletRequest request) {
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", CubeManagementUIService
                .getZSession(request).getUser().getLocale());
        List<LabelValueBean> fileTypes = new ArrayList<LabelValueBean>(2);
        CollectionOperations.addInSortedOrder(fileTypes, new LabelValueBean(bundle.getValue("ui.import.wizard.DataFileType.Delimited"),
                "Delimited"), LabelValueBean.CASE_INSENSITIVE_ORDER);
        CollectionOperations.addInSortedOrder(fileTypes, new LabelValueBean(bundle.getValue("ui.import.wizard.DataFileType.Fixed-Width"),
                "Fixed-Width"), LabelValueBean.CASE_INSENSITIVE_ORDER);

        request.setAttribute("fileTypes", fileTypes);
    }

}
