/*
 * Builds grid jobs from a GridJobInfo by looking up the type in GridControllerConfiguration and
 * creating the registered class through its no-argument constructor. Each new job gets a fresh
 * context and the info before it is returned. createJob then calls init, which in BaseGridJob
 * asserts a client id and loads linked job data. createUnitializedJob leaves init to the caller.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import org.apache.log4j.Logger;

public class GridJobFactory {

    private final static Logger logger = Logger.getLogger ( GridJobFactory.class );

    public GridJob createUnitializedJob( GridJobInfo gridJobInfo ) throws GridException {
        GridControllerConfiguration gridConfig = GridControllerConfiguration.getInstance();
        GridJobDefinition gridJobDefinition = gridConfig.findGridJobDefinition ( gridJobInfo.getType() );
        String classname = gridJobDefinition != null ? gridJobDefinition.getJobImplClass() : null;
        // Covers both an unknown type and a definition with no class name.
        if ( classname == null ) {
            throw new GridException( "Can't find implementation for grid job (jobType = '" + gridJobInfo.getType() + "'");
        }

        GridJob jobInstance = null;
        try {
            // Any reflection failure, including a ClassCastException for a class that is not a
            // GridJob, is logged and rethrown as GridException with the ids for tracing.
            jobInstance = ( GridJob ) Class.forName( classname ).newInstance ();
        }
        catch ( Exception e ) {
            String msg = new StringBuilder()
                .append( "Failed to create an instance of grid job (" )
                .append( "gridJobId=" )
                .append( gridJobInfo.getGridJobId () )
                .append( ", clientId=" )
                .append( gridJobInfo.getClientId() )
                .append( ", jobType=" )
                .append( gridJobInfo.getType()  )
                .append( ", classname=" )
                .append( classname )
                .append( ").").toString();
            logger.error( msg, e );
            throw new GridException(msg, e);
        }
        GridJobContext ctx = new GridJobContextImpl();
        jobInstance.setGridJobContext( ctx );
        jobInstance.setGridJobInfo( gridJobInfo );
        return jobInstance;
    }

    public GridJob createJob( GridJobInfo gridJobInfo ) throws GridException {
        GridJob job = createUnitializedJob( gridJobInfo );
        job.init();
        return job;
    }
}
