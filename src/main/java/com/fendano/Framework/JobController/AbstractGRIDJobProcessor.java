package com.fendano.Framework.JobController;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.services.DatabaseInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJdbcInfo;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridNodeJobSplitter;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.TaskRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobProperty;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Abstract processor class which all grid aware job processors should inherit. This
 * process methode decides if job has to be run in grid or not.
 */
public abstract class AbstractGRIDJobProcessor implements GRIDJobProcessorIntf{

    /**
     * Shared logger for this base class; subclasses declare their own so their messages carry
     * their own category.
     */
    private static final Logger log = Logger.getLogger(AbstractGRIDJobProcessor.class);
    private SessionService service;
    private JobData jobInfo;
    private int avaliableLNNodes;
    private GridNodeJobSplitter jobSplitter;
    /**
     * Taken once per instance at construction, so every processor talks to the job service
     * returned by the provider at that moment.
     */
    protected JobService jobService =JobServiceProvider.getJobService();
    

    /**
     * Implementors of this method can pick out the values from jobProperties and perform appropriate
     * initialization needed before a job runs. It is recommended that the actual logic of the job be
     * implemented in the doProcess() method rather than here. However care must be taken not to make the
     * doPreProcess method take too much time or the whole job framework will lose its purpose
     * as a background job executor.
     */
    public abstract void doPreProcess() throws EPASSApplicationException;

    /**
     * Implementors of this method can pick out values from the jobProperties object and perform appropriate
     * finalization needed for a job. It is recommended that the actual logic of the job be implemented
     * in doProcess() rather than here. However care must be taken not to make the doPostProcess method take
     * too much time or the whole job framework loses its purpose as a background executor.
     */
    public abstract void doPostProcess() throws EPASSApplicationException;

    /**
     * The actual logic of the job will occur here. Any long running computations need
     * to be intiated from here. This method must complete its processing in a timely fashion
     * else it will start holding up other jobs. Avoid blocking in this method.
     * @return the task requests to be run on the grid nodes.
     * @throws EPASSApplicationException if processing fails in the derived class.
     */
    public abstract List<TaskRequest> doProcess()throws EPASSApplicationException;

    /**
     * Tells the job processor if the job depends on remote objects during execution
     */
    public boolean needsGridCompute() throws EPASSApplicationException
    {
       // Default is grid execution; subclasses override this when the job can run without remote
       // objects.
       return true;
    }


    /**
     * Implementors of this method can decide if the job depends on the results of a
     * previous iteration.
     */
    public boolean needsIteration() throws EPASSApplicationException
    {
     // Default is a single pass; override to return true when a job relies on an earlier
     // iteration's results.
     return false;
    }


    public SessionService getService() {
        return service;
    }

    public void setService(SessionService service) {
        this.service = service;
    }

    public JobData getJobInfo() {
        return jobInfo;
    }

    public void setJobInfo(JobData jobInfo) {
         this.jobInfo = jobInfo;
    }
    
    /**
     * Count of logical nodes set by the caller; subclasses treat a value of zero or less as no
     * grid split.
     */
    public int getAvaliableLNNodes() {
         return this.avaliableLNNodes;
    }

    public void setAvaliableLNNodes(int avaliableLNNodes) {
         this.avaliableLNNodes = avaliableLNNodes;
    }
     public GridNodeJobSplitter getGridNodeJobSplitter() {
         return this.jobSplitter;
    }

    public void setGridNodeJobSplitter(GridNodeJobSplitter jobSplitter) {
         this.jobSplitter = jobSplitter;
    }
    
    /**
     * Adds the property to the in-memory job and also persists it, so later stages and a reloaded
     * job both see the same value. The property is marked not inherited.
     */
    protected void modifyJobProperties(JobData job, String name, String value) {
        JobProperty p = new JobProperty();
        p.setInherited(false);
        p.setName(name);
        p.setValue(value);
        job.addProperty(p);
        jobService.saveJobProperty(job.getJobId(),name, value);
    }
       /**
     * Returns an GridJdbcInfo object that can be used for creation of logical jobs
     * @param cubeId id of the cube whose database connection is used
     * @return Configured JdbcInfo
     *
     */
    protected GridJdbcInfo createGridJdbcInfo(String cubeId)
    {
        // A missing cube configuration surfaces here as a runtime failure rather than a null
        // result, since the returned object is dereferenced at once.
        CubeConfiguration cubeConfig = DataEnrichmentDaoHelper.getCubeConfiguration(cubeId) ;
        JdbcInfo jdbcInfo = cubeConfig.getCubeDatabaseJdbcInfo();
        log.debug("Driver = " + jdbcInfo.getDriver());
        log.debug("URL = " + jdbcInfo.getUrl());
        log.debug("User = " + jdbcInfo.getUser());
        // The password is deliberately masked in logs while driver, URL and user are logged in
        // full.
        log.debug("Password = ****");

        GridJdbcInfo gridJdbcInfo = new GridJdbcInfo();
        gridJdbcInfo.setDriver(jdbcInfo.getDriver());
        gridJdbcInfo.setUrl(jdbcInfo.getUrl());
        gridJdbcInfo.setUser(jdbcInfo.getUser());
        gridJdbcInfo.setPassword(jdbcInfo.getPassword());

        // Connection details come from two sources: driver, URL and credentials from the JDBC
        // info, and URL template, host and port from the database info.
        DatabaseInfo cubeDbInfo = cubeConfig.getCubeDatabaseInfo();
        gridJdbcInfo.setJdbcUrlTemplate(cubeDbInfo.getJdbcUrlTemplate());

        gridJdbcInfo.setHost(cubeDbInfo.getHost());
        gridJdbcInfo.setPort(cubeDbInfo.getPort());

        return gridJdbcInfo;
    }

}
