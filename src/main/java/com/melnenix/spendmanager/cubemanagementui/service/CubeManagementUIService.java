package com.melnenix.spendmanager.cubemanagementui.service;

import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.EndOfLineCharacterTypes;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobException;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobSubmissionServiceProvider;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobQuery;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.JobStatus;
import com.melnenix.spendmanager.cubemanagementui.meta.CubeMeta;
import com.melnenix.spendmanager.cubemanagementui.meta.DataTypes;
import com.melnenix.spendmanager.cubemanagementui.meta.FieldDelimiterType;
import com.melnenix.spendmanager.cubemanagementui.meta.TextQualifierTypes;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.LabelValueBean;

/**
 * Services of the cube management screens (import wizard, publishing): cube lookup through the
 * cube registry, permission checks, the choices the wizard's pages offer and the start of a manual
 * cube structure change.
 */
public class CubeManagementUIService {

    private static final Logger logger = Logger.getLogger(CubeManagementUIService.class);

    /**
     * Encodings a data file can be read in.
     */
    private static final String[] FILE_ENCODINGS = { "UTF-8", "UTF-16", "UTF-16BE", "UTF-16LE", "ISO-8859-1", "US-ASCII" };

    /**
     * Static methods only; the class is never instantiated.
     */
    private CubeManagementUIService() {
    }

    /**
     * @param cubeId cube id
     * @return the cube of the cube's current cmdd
     */
    public static Cube getCube(String cubeId) {
        // Reads the cube from the current cmdd, not the last processed one.
        return CubeCmddUtils.toModel(getCubeConfiguration(cubeId).getCmdd()).getCube();
    }

    /**
     * @param cubeId cube id
     * @return the cube's configuration in the cube registry
     */
    public static CubeConfiguration getCubeConfiguration(String cubeId) {
        return CubeRegistryServiceProvider.getCubeRegistry().findCubeConfiguration(cubeId);
    }

    /**
     * @return the session of the request's user
     */
    public static ZSession getZSession(HttpServletRequest request) {
        return UserSessionUtil.getZSession(request);
    }

    /**
     * A cube counts as processed once it has a last processed cmdd.
     * 
     * @param cubeId cube id
     * @return whether the cube has been processed
     */
    public static boolean isCubeProcessed(String cubeId) {
        CubeConfiguration configuration = getCubeConfiguration(cubeId);
        // An unknown cube (no configuration) counts as not processed.
        return configuration != null && configuration.getLastProcessedCmdd() != null;
    }

    /**
     * The root user may access every cube; any other user needs the cube access permission on the
     * cube's access control object.
     */
    public static boolean hasCubeAccessPermission(CubeConfiguration configuration, ACUser user) {
        // Root users skip the access control lookup.
        if (user.isRootUser()) {
            return true;
        }
        ACObject acObject = ModelUtil.getACManagerSession().getAcObjectById(configuration.getAcobjId());
        return ExpensemapACLUtil.hasCubeAccessPermission(user, acObject);
    }

    public static boolean hasEditCubePermission(ACUser user) {
        return PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.EditCube);
    }

    public static boolean hasPublishCubePermission(ACUser user) {
        return PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.PublishCube);
    }

    /**
     * Makes sure a manual cube structure change runs for the cube before its structure is edited:
     * an existing one is used, otherwise one is started for the request's user. The structure
     * change job locks the cube while it runs; where the cube can't be locked, a message is added.
     * 
     * @param configuration cube configuration
     * @param request request of the user who edits the cube
     * @param actionMessages messages to add a failure to
     * @return whether a structure change is running for the cube
     */
    public static boolean startManualCubeStructureChange(CubeConfiguration configuration, HttpServletRequest request,
            ActionMessages actionMessages) {
        // The cube id, as a string, is the jobs' app level id.
        String cubeId = String.valueOf(configuration.getId());
        JobService jobService = JobServiceProvider.getJobService();

        JobQuery query = new JobQuery();
        query.setAppLevelId(cubeId);
        // Jobs without an app level id are left out, so only this cube's jobs match.
        query.setIncludeNullAppLevelId(false);
        query.addJobType(AppJobType.JT_ManualCubeStructureChange);
        query.addJobStatus(JobStatus.RUNNING);
        List<JobData> runningJobs = jobService.findJobs(query);
        // A running change for the cube, started by any user, is reused, and no second job is
        // started.
        if (!runningJobs.isEmpty()) {
            return true;
        }

        ACUser user = getZSession(request).getUser();
        try {
            Integer jobId = CubeJobSubmissionServiceProvider.getService().startCubeStructureChangeJob(configuration, user.getId());
            // The job counts only if it is already running right after submission. Otherwise the
            // failure message below is added.
            if (jobService.isJobRunning(jobId)) {
                return true;
            }
            logger.info("Cube structure change job " + jobId + " is not running, cubeId=" + cubeId);
        } catch (CubeJobException e) {
            logger.error("Failed to start the cube structure change for cubeId=" + cubeId, e);
        }
        // The cube's name is the message's argument.
        actionMessages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.cube.structure.change.start.failed.err.msg",
                configuration.getName()));
        return false;
    }

    /**
     * @return the data types; labels are message keys of the sdmMessages bundle
     */
    public static List<LabelValueBean> getDataTypes() {
        List<LabelValueBean> types = new ArrayList<LabelValueBean>();
        for (DataTypes dataType : DataTypes.values()) {
            // The label is the message key; the value is the type stored in the cmdd.
            types.add(new LabelValueBean(dataType.getKey(), dataType.getType()));
        }
        return types;
    }

    /**
     * @return the date orders; labels are message keys of the sdmMessages bundle
     */
    public static List<LabelValueBean> getDateOrderTypes() {
        // Offered in this order; the order string is also the value posted back.
        String[] dateOrders = { CubeMeta.DATE_ORDER_MDY, CubeMeta.DATE_ORDER_DMY, CubeMeta.DATE_ORDER_YMD };
        List<LabelValueBean> types = new ArrayList<LabelValueBean>();
        for (String dateOrder : dateOrders) {
            types.add(new LabelValueBean("ui.import.wizard.DateOrder." + dateOrder, dateOrder));
        }
        return types;
    }

    /**
     * @return the end of line characters, as stored on data files ("{CR}{LF}", "{CR}", "{LF}")
     */
    public static List<LabelValueBean> getEndOfLineCharTypes() {
        List<LabelValueBean> types = new ArrayList<LabelValueBean>();
        for (EndOfLineCharacterTypes eolType : EndOfLineCharacterTypes.values()) {
            // Label and value are both the stored marker; no message key is used.
            types.add(new LabelValueBean(eolType.getType(), eolType.getType()));
        }
        return types;
    }

    /**
     * @return the field delimiters; labels are message keys of the sdmMessages bundle
     */
    public static List<LabelValueBean> getFieldDelimiterTypes() {
        List<LabelValueBean> types = new ArrayList<LabelValueBean>();
        for (FieldDelimiterType delimiterType : FieldDelimiterType.values()) {
            types.add(new LabelValueBean(delimiterType.getKey(), delimiterType.getType()));
        }
        return types;
    }

    /**
     * @return the encodings a data file can be read in
     */
    public static List<LabelValueBean> getFileEncodingTypes() {
        List<LabelValueBean> types = new ArrayList<LabelValueBean>();
        for (String encoding : FILE_ENCODINGS) {
            types.add(new LabelValueBean(encoding, encoding));
        }
        return types;
    }

    /**
     * @return the text qualifiers; labels are message keys of the sdmMessages bundle
     */
    public static List<LabelValueBean> getTextQualifierTypes() {
        List<LabelValueBean> types = new ArrayList<LabelValueBean>();
        for (TextQualifierTypes qualifierType : TextQualifierTypes.values()) {
            // The value posted is the type, e.g. "DOUBLE_QUOTE", not the qualifier character.
            types.add(new LabelValueBean(qualifierType.getKey(), qualifierType.getType()));
        }
        return types;
    }
}
