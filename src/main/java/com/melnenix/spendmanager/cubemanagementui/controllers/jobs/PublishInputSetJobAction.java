/*
 * Starts cube publishing jobs from a Struts dispatch action: a plain publish into a generated
 * database, a publish to an Oracle or DB2 destination, or a combined publish-and-register job.
 * Each handler takes the cube id from the "selectedCube" request parameter or the session's
 * "cubeId" attribute, loads that cube's configuration from the registry, and calls
 * validatePermission before it builds any request. The Oracle and DB2 handlers first write the
 * connection settings to sdm-ui-env-config.properties and to the EPASSConfig runtime instance,
 * then read the password back from EPASSConfig for the job request. A handler that submits its job
 * returns the "success" forward; any failure leaves as a thrown exception.
 */
package com.melnenix.spendmanager.cubemanagementui.controllers.jobs;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.publishing.spi.CubePublishingRequestData;
import com.melnenix.spendmanager.components.publishing.spi.DestinationCubeDbNameGenerator;
import com.melnenix.spendmanager.components.publishing.spi.job.PublishingJobSubmissionService;
import com.melnenix.spendmanager.components.publishing.spi.job.PublishingJobSubmissionServiceProvider;
import com.melnenix.spendmanager.components.publishing.spi.registration.PublishAndRegisterCubeRequest;
import com.melnenix.spendmanager.components.publishing.spi.registration.RegisterPublishedCubeRequest;
import com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceIntf;
import com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceProvider;
import com.melnenix.spendmanager.cubemanagementui.forms.jobs.PublishInputSetJobForm;
import com.melnenix.spendmanager.cubemanagementui.service.CubeManagementUIService;
import com.melnenix.spendmanager.framework.security.PasswordUtils;
import com.dorsavik.acl.model.ACUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * As a DispatchAction, the public method that runs is chosen by the value of the request parameter
 * named in the Struts mapping, so renaming a handler also means changing the page that posts to
 * it.
 */
public class PublishInputSetJobAction extends DispatchAction {

	/**
	 * Publishes the cube into a new database whose name is generated from the cube's registry
	 * name, and asks the job to lock and then release the cube.
	 */
	public ActionForward publishCube(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		String forward = "success";
		String cubeId = null;

		// The request parameter wins over the session; the session value is used only when the
		// parameter is absent (null), so an empty parameter is kept as it is.
		cubeId = request.getParameter("selectedCube");
		if(cubeId == null) {
			cubeId = (String)request.getSession().getAttribute("cubeId");
		}
        ACUser user = CubeManagementUIService.getZSession(request).getUser();
        
        CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
        
        PublishingJobSubmissionService publishingJobSubmissionService = PublishingJobSubmissionServiceProvider.getService();

        CubeConfiguration cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);
        
        // Runs before any name is generated or job submitted; it throws, so a user without both
        // permissions never queues a job.
        validatePermission(user, cubeConfig);
        
        String originalCubeName = cubeConfig.getName();

        // generate destination database name
        DestinationCubeDbNameGenerator destinationCubeDbNameGenerator = new DestinationCubeDbNameGenerator();
        // The destination name is derived from the cube's configured name, not from its id.
        String destinationCubeDbName = destinationCubeDbNameGenerator.generateUniqueDatabaseName(originalCubeName);

        // create the cube publishing request data
        CubePublishingRequestData requestData = new CubePublishingRequestData();

        // Both lock flags are set together, so the job takes the cube lock and gives it back when
        // it ends.
        requestData.setAcquireCubeLock(true);
        requestData.setReleaseCubeLock(true);
        // An empty format version is passed as is; nothing here picks a specific version.
        requestData.setCubeFormatVersion("");
        requestData.setDestinationCubeDbName(destinationCubeDbName);
        requestData.setUserId(user.getId());

        // submit cube publishing job
        publishingJobSubmissionService.submitPublishingJob(requestData, cubeId);
		
		return mapping.findForward(forward);
	}
	
	/**
	 * Publishes to an Oracle destination described by the form and saves those connection settings
	 * first, so later requests start from them.
	 */
	public ActionForward publishOracleCube(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		String DB_ORACLE = "ORACLE";
		// The cast relies on the Struts mapping binding this action to a PublishInputSetJobForm;
		// any other form type raises ClassCastException.
		PublishInputSetJobForm publishInputSetJobForm = (PublishInputSetJobForm)form;
		String forward = "success";
		String cubeId = null;
		
		cubeId = request.getParameter("selectedCube");
		if(cubeId == null) {
			cubeId = (String) request.getSession().getAttribute("cubeId");
		}
		
		ACUser user = CubeManagementUIService.getZSession(request).getUser();

		CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
		PublishingJobSubmissionService publishingJobSubmissionService = PublishingJobSubmissionServiceProvider.getService();
        
		CubeConfiguration cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);
		
		validatePermission(user, cubeConfig);
		
		// store the connection settings in sdm-ui-env-config.properties and in the runtime configuration
		PropertiesConfiguration configuration = new PropertiesConfiguration();
		// Must be set before load: with delimiter parsing on, Commons Configuration would split
		// values holding commas (a password, say) into lists.
		configuration.setDelimiterParsingDisabled(true);
        configuration.setFileName("sdm-ui-env-config.properties");
        // Loading before any setProperty call keeps every other key in the file when save rewrites
        // it.
        configuration.load();
        // Boolean.valueOf is true only for "true" in any case; a missing or other value gives
        // false, which keeps the stored password.
        boolean changePassword = Boolean.valueOf(request.getParameter("changePwd")).booleanValue();
        
        configuration.setProperty("spend.oracle.database.host", publishInputSetJobForm.getOracleHost());
        // Each value goes both to the file copy and to EPASSConfig, so the running process sees it
        // without reloading the file.
        EPASSConfig.getInstance().setProperty("spend.oracle.database.host", publishInputSetJobForm.getOracleHost());
        
        // The port is an object on the form and toString is called on it, so the form must carry a
        // port.
        configuration.setProperty("spend.oracle.database.port", publishInputSetJobForm.getOraclePort().toString());
        EPASSConfig.getInstance().setProperty("spend.oracle.database.port", publishInputSetJobForm.getOraclePort().toString());
        
        configuration.setProperty("spend.oracle.database.servicename", publishInputSetJobForm.getOracleServiceName());
        EPASSConfig.getInstance().setProperty("spend.oracle.database.servicename", publishInputSetJobForm.getOracleServiceName());
        
        configuration.setProperty("spend.oracle.database.user", publishInputSetJobForm.getOracleUserName());
        EPASSConfig.getInstance().setProperty("spend.oracle.database.user", publishInputSetJobForm.getOracleUserName());
        
        // only a newly entered password is encoded before it is stored; otherwise the stored one is kept, as the page does not send it
        if (changePassword) {
	        	configuration.setProperty("spend.oracle.database.password", PasswordUtils.encode(publishInputSetJobForm.getOraclePassword()));
	        	EPASSConfig.getInstance().setProperty("spend.oracle.database.password", PasswordUtils.encode(publishInputSetJobForm.getOraclePassword()));
	    } else {
	        	// With no new password, the value already held by EPASSConfig is written back to
	        	// both places, so the file keeps it after save.
	        	configuration.setProperty("spend.oracle.database.password", EPASSConfig.getInstance().getStringParameter("spend.oracle.database.password"));
	        	EPASSConfig.getInstance().setProperty("spend.oracle.database.password", EPASSConfig.getInstance().getStringParameter("spend.oracle.database.password"));
        }
        
        // Saved only after every key is set; if save throws, EPASSConfig already holds the new
        // values but no job is submitted.
        configuration.save();

		CubePublishingRequestData requestData = new CubePublishingRequestData();
        
		requestData.setDestinationDbHost(publishInputSetJobForm.getOracleHost());
		requestData.setDestinationDbPort(publishInputSetJobForm.getOraclePort().toString());
		requestData.setDestinationDbService(publishInputSetJobForm.getOracleServiceName());
		requestData.setDestinationDbUser(publishInputSetJobForm.getOracleUserName());	
		// Read from EPASSConfig after the branch, so the job gets the encoded new password or the
		// stored one, never the raw form field.
		requestData.setDestinationDbPassword( EPASSConfig.getInstance().getStringParameter("spend.oracle.database.password") );
		// Tells the publishing job which kind of destination the host, port, service and user
		// describe.
		requestData.setDestinationDbType(DB_ORACLE);
		requestData.setUserId(user.getId());

		// submit cube publishing job
		publishingJobSubmissionService.submitPublishingJob(requestData, cubeId);
			
		return mapping.findForward(forward);

	}
	
	/**
	 * Follows the same steps as publishOracleCube, with the spend.db2 keys and the DB2 fields of
	 * the form.
	 */
	public ActionForward publishDB2Cube(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		String DB2Database = "DB2";
		PublishInputSetJobForm publishInputSetJobForm = (PublishInputSetJobForm)form;
		String forward = "success";
		String cubeId = null;
		
		cubeId = request.getParameter("selectedCube");
		if(cubeId == null) {
			cubeId = (String) request.getSession().getAttribute("cubeId");
		}
		
		ACUser user = CubeManagementUIService.getZSession(request).getUser();

		CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
		PublishingJobSubmissionService publishingJobSubmissionService = PublishingJobSubmissionServiceProvider.getService();

		CubeConfiguration cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);

		validatePermission(user, cubeConfig);
		
		// store the connection settings in sdm-ui-env-config.properties and in the runtime configuration
		PropertiesConfiguration configuration = new PropertiesConfiguration();
		configuration.setDelimiterParsingDisabled(true);
	    configuration.setFileName("sdm-ui-env-config.properties");
	    configuration.load();
	    // Same rule as the Oracle case: only the value "true" (any case) replaces the stored DB2
	    // password.
	    boolean changePassword = Boolean.valueOf(request.getParameter("changePwd")).booleanValue();
	        
	    configuration.setProperty("spend.db2.database.host", publishInputSetJobForm.getDb2Host());
	    EPASSConfig.getInstance().setProperty("spend.db2.database.host", publishInputSetJobForm.getDb2Host());
	        
	    configuration.setProperty("spend.db2.database.port", publishInputSetJobForm.getDb2Port().toString());
	    EPASSConfig.getInstance().setProperty("spend.db2.database.port", publishInputSetJobForm.getDb2Port().toString());
	    
	    configuration.setProperty("spend.db2.database.name", publishInputSetJobForm.getDb2DatabaseName());
	    EPASSConfig.getInstance().setProperty("spend.db2.database.name", publishInputSetJobForm.getDb2DatabaseName());
	    
	    configuration.setProperty("spend.db2.database.user", publishInputSetJobForm.getDb2Username());
	    EPASSConfig.getInstance().setProperty("spend.db2.database.user", publishInputSetJobForm.getDb2Username());
	       
	    // only a newly entered password is encoded before it is stored; otherwise the stored one is kept, as the page does not send it
	    if (changePassword) {
	    	configuration.setProperty("spend.db2.database.password", PasswordUtils.encode(publishInputSetJobForm.getDb2Password()));
	       	EPASSConfig.getInstance().setProperty("spend.db2.database.password", PasswordUtils.encode(publishInputSetJobForm.getDb2Password()));
	       	} 
	    else {
	    	// Keeps the DB2 password already held by EPASSConfig and writes it back to the file
	    	// copy.
	    	configuration.setProperty("spend.db2.database.password", EPASSConfig.getInstance().getStringParameter("spend.db2.database.password"));
	       	EPASSConfig.getInstance().setProperty("spend.db2.database.password", EPASSConfig.getInstance().getStringParameter("spend.db2.database.password"));
	       	}

		// Runs after both password branches, so the file always holds every DB2 key before the job
		// is built.
		configuration.save();

		// create the cube publishing request data
		CubePublishingRequestData requestData = new CubePublishingRequestData();

		requestData.setDestinationDbHost(publishInputSetJobForm.getDb2Host());
		requestData.setDestinationDbPort(publishInputSetJobForm.getDb2Port().toString());
		// DB2 has no service name, so the database name is carried in the destination service
		// field of the request.
		requestData.setDestinationDbService(publishInputSetJobForm.getDb2DatabaseName());
		requestData.setDestinationDbUser(publishInputSetJobForm.getDb2Username());
		// As for Oracle, the password comes from EPASSConfig after the branch, so it is either the
		// newly encoded one or the stored one.
		requestData.setDestinationDbPassword( EPASSConfig.getInstance().getStringParameter("spend.db2.database.password") );
		requestData.setDestinationDbType(DB2Database);
		requestData.setUserId(user.getId());
		
		// submit cube publishing job
		publishingJobSubmissionService.submitPublishingJob(requestData, cubeId);

		return mapping.findForward(forward);	
	}

	/**
	 * Both checks must pass: access to this particular cube and the general publish permission;
	 * failing either throws a plain Exception with one shared message.
	 */
	private void validatePermission(ACUser user, CubeConfiguration cubeConfig) throws Exception {
		if(!(CubeManagementUIService.hasCubeAccessPermission(cubeConfig, user) && CubeManagementUIService.hasPublishCubePermission(user))) {
			throw new Exception("User does not have access or publish permission for cube");
		}
	}
	
	/**
	 * Builds a publish request and a register request and submits them as one job through the DE
	 * job service, so registration follows from the same submission.
	 */
	public ActionForward publishCubeSARegistration(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String forward = "success";
		PublishInputSetJobForm publishInputSetJobForm = (PublishInputSetJobForm)form;
        ACUser user = CubeManagementUIService.getZSession(request).getUser();
        // The cube version chosen on the form, in external form; it decides below whether the new
        // cube is tied to an existing one.
        String userSelectedDataSetMetaID = publishInputSetJobForm.getCubeVersionInExternalForm();
        // Resolved with the same parameter-then-session rule as the other handlers.
        String cubeId = request.getParameter("selectedCube");
		if(cubeId == null) {
			cubeId = (String) request.getSession().getAttribute("cubeId");
		}
		
		 // get cube configuration
        CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
        CubeConfiguration cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);
        validatePermission(user, cubeConfig); // validate permission
        String originalCubeName = cubeConfig.getName();

        // generate destination database name
        DestinationCubeDbNameGenerator destinationCubeDbNameGenerator = new DestinationCubeDbNameGenerator();
        String destinationCubeDbName = destinationCubeDbNameGenerator.generateUniqueDatabaseName(originalCubeName);

        // create the cube publishing request data
        CubePublishingRequestData publishCubeRequest = new CubePublishingRequestData();
        
        // setting the properties for CubeRequestData
        publishCubeRequest.setAcquireCubeLock(true);
        publishCubeRequest.setReleaseCubeLock(true);
        publishCubeRequest.setCubeFormatVersion("");
        publishCubeRequest.setDestinationCubeDbName(destinationCubeDbName);
        
      //create the register request data
        RegisterPublishedCubeRequest registerCubeRequest = new RegisterPublishedCubeRequest();
        
		// registering the properties for RegisterPublishedCubeRequest
        registerCubeRequest.setDbName(publishCubeRequest.getDestinationCubeDbName());
        
        // A non-null, non-empty version becomes the original cube id; for null or "" no original
        // is set and metadata copying is turned off.
        if(null != userSelectedDataSetMetaID && !"".equals(userSelectedDataSetMetaID)){
        	registerCubeRequest.setOriginalCubeId(userSelectedDataSetMetaID);
        } else {
        	registerCubeRequest.setCopyMetadataIfAvailable(false);
        }
       
        //create the PublishAndRegisterCubeRequest
        PublishAndRegisterCubeRequest requestData = new PublishAndRegisterCubeRequest();
        // The cube id travels inside the combined request here instead of being passed beside it,
        // as it is to submitPublishingJob.
        requestData.setCubeId(cubeId);
        requestData.setPublishCubeRequest(publishCubeRequest);
        requestData.setRegisterCubeRequest(registerCubeRequest);
        // The user id is set on the combined request, not on the inner publish request.
        requestData.setUserId(user.getId());

        // submit cube publishing job
        DEJobServiceIntf deJobService = DEJobServiceProvider.getDEJobServiceImpl();
        // This goes to the DE job service rather than PublishingJobSubmissionService, which the
        // other three handlers use.
        deJobService.submitPublishAndRegisterCubeJob(requestData);
        return mapping.findForward(forward);	
	}
}
