/*
 * Answers whether a cube is registered, and removes a cube by tearing down its jobs, then its
 * database, then its registry entry. The registry, database and job services are fetched from
 * their providers when each instance is created and shared by all its methods.
 */
package com.melnenix.spendmanager.components.cube.services;

import com.fendano.ApplicationServices.SessionService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.database.CubeDatabaseService;
import com.melnenix.spendmanager.components.cube.spi.database.CubeDatabaseServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.exception.CubeException;
import com.melnenix.spendmanager.components.cube.spi.services.CubeService;
import com.melnenix.spendmanager.coreservices.jobs.CannotRemoveRunningJobException;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobQuery;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;

import org.apache.log4j.Logger;

public class CubeServiceImpl implements CubeService {
    
    private static Logger logger = Logger.getLogger(CubeServiceImpl.class);
    
    public CubeServiceImpl() 
    {
    }
    
    private CubeRegistryService cubeRegistryService = CubeRegistryServiceProvider.getCubeRegistry();

    private CubeDatabaseService dbService = CubeDatabaseServiceProvider.getCubeDatabaseService();
    
    private JobService jobService = JobServiceProvider.getJobService();
    
    public boolean cubeExists(SessionService session, String cubeId) throws CubeException {
        
        CubeConfiguration cubeConfig = cubeRegistryService.findCubeConfiguration(cubeId);
        
        // A cube counts as existing only if the registry has its configuration; whether its
        // database exists is not checked.
        return cubeConfig != null;
    }
    
    public void removeCube(SessionService session, String cubeId) throws CubeException {
        
        // Job cleanup failures never stop removal; the database and the registry entry are removed
        // regardless.
        if(removeAllCubeJobs(cubeId)) {
            logger.info("Successfully removed all jobs for cube: cubeId="+cubeId);
        } else {
            logger.info("There were errors while trying to remove all cube jobs. Will proceed with cube removal anyway: cubeId="+cubeId);
        }
        
        // Dropping the database only when it exists lets removal finish for a cube that has no
        // database; the registry entry is removed last.
        if (dbService.cubeDatabaseExists(cubeId)) {
          dbService.removeCubeDatabase(cubeId);
        }
        cubeRegistryService.removeCubeConfiguration(cubeId);
    }
    
    private boolean removeAllCubeJobs(String cubeId) {
        
        JobQuery jobQuery = new JobQuery();
        jobQuery.setAppLevelId(cubeId);
        // Matches jobs whose app level id is the cube id, leaving out child jobs.
        jobQuery.setExcludeChildJobs(true);
        
        boolean success = true;
        
        // Remove each of the associated jobs, excluding child jobs
        for (JobData j : jobService.findJobs(jobQuery)) {
            try{
                jobService.removeJob(j.getJobId());
            }catch(CannotRemoveRunningJobException logOnly) {
                logger.info("Failed to remove job while removing cube: jobId="+j.getJobId()+", cubeId="+cubeId, logOnly);
                success = false;
            }
        }
        
        return success;
    }
}
