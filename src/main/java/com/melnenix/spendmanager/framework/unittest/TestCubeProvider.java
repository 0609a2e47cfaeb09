package com.melnenix.spendmanager.framework.unittest;

import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddSerializer;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddSerializerProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.database.CubeDatabaseService;
import com.melnenix.spendmanager.components.cube.spi.database.CubeDatabaseServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobSubmissionService;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobSubmissionServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityJobRuleInfo;
import com.melnenix.spendmanager.components.cube.spi.services.CubeService;
import com.melnenix.spendmanager.components.cube.spi.services.CubeServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.types.FileSet;

/**
 * Generic service class for loading cubes for test cases. Service enables to load cube from any
 * directory, if required cube information will get returned in TestCube holder class.
 */
public class TestCubeProvider {

    public static final String STANDARD_CUBE_NAME = "StandardTestCube";
    /**
     * 300 * 1000 ms, so loading polls for at most five minutes.
     */
    private static final long CUBE_LOADING_TIMEOUT = 300 * 1000L;

    private static final String DATA_LOCATION = "/data";

    // app config
    private static final TestAppConfig appConfig = new TestAppConfig();

    // services
    private static final CubeRegistryService cubeRegistry = CubeRegistryServiceProvider
        .getCubeRegistry();

    // cube job service
    private static final CubeJobSubmissionService cubeJobService = CubeJobSubmissionServiceProvider
        .getService();

    /**
     * Loads a cube that should be taken from cube directory.
     *
     * @param authenticatedRequest session of user to impersonate
     * @param customTestDataLocation test data location
     * @param testCubeName cube name to load
     * @return cube column holder with most essential cube data
     * @throws Exception in case any issues.
     */
    public static TestCube loadCube(final SdmRequest authenticatedRequest,
                                    final String customTestDataLocation,
                                    final String testCubeName) throws Exception {
        return loadCube(authenticatedRequest, customTestDataLocation, testCubeName, testCubeName);
    }

    /**
     * Loads cube from specified location. Cube can exists or can be created during call.
     *
     * @param authenticatedRequest impersonated session
     * @param customTestDataLocation custom location where cube will be taken from
     * @param testCubeDirectoryName folder name where cube is located
     * @param testCubeName name of cube
     * @return cube information
     * @throws Exception in case of any issues.
     */
    public static TestCube loadCube(final SdmRequest authenticatedRequest,
                                    final String customTestDataLocation,
                                    final String testCubeDirectoryName,
                                    final String testCubeName) throws Exception {
        // ensure, session is passed
        if (authenticatedRequest == null || testCubeDirectoryName == null ||
            testCubeName == null) {
            throw new IllegalArgumentException("Please specify session, testCubeDirectoryName and testCubeName");
        }

        // check whether cube already exists
        TestCube cube = findCubeByName(authenticatedRequest, testCubeName);
        // if exists, check on consistency and return cube
        if (cube != null) {
            // check whether cube database also exists
            CubeDatabaseService cubeDbService = CubeDatabaseServiceProvider
                .getCubeDatabaseService();
            // A registered cube without its database is treated as corrupt and never rebuilt here.
            if (!cubeDbService.cubeDatabaseExists(cube.getCubeId())) {
                throw new RuntimeException(
                    "Invalid state: cube definition exists but cube database doesn't." +
                        "cubeId=" + cube.getCubeId() + ", cubeName=" + cube.getName());
            }

            // found cube
            return cube;
        }

        // cube wasn't found, so let' create new one
        copyCubeDataFilesToSdm(customTestDataLocation, testCubeDirectoryName);
        return createAndLoadCube(authenticatedRequest, customTestDataLocation,
            testCubeDirectoryName, testCubeName);
    }

    /**
     * Loads across standard location required test cube.
     *
     * @param authenticatedRequest impersonated session
     * @param testCubeName cube name to create
     * @return cube information
     * @throws Exception in case of any problem.
     */
    public static TestCube loadCube(final SdmRequest authenticatedRequest,
                                    final String testCubeName) throws Exception {
        return loadCube(authenticatedRequest, null, testCubeName);
    }

    /**
     * Removes particular cube from the system.
     *
     * @param authenticatedRequest Http request with impersonated session
     * @param testCube test cube to remove
     * @throws Exception in case of any problem.
     */
    public static void removeCube(final SdmRequest authenticatedRequest,
                                  final TestCube testCube) throws Exception {
        // Null is ignored so teardown can run even when loading failed.
        if (testCube == null) {
            return;
        }

        // short wait before removing the cube
        try {
            // Pauses one second before removal; any interruption is swallowed and removal
            // proceeds.
            Thread.sleep(1000L);
        } catch (Throwable th) {
            // continue remove
        }

        CubeService cubeService = CubeServiceProvider.getCubeService();
        cubeService.removeCube(authenticatedRequest.getSession(), String.valueOf(testCube.getId()));
    }

    /**
     * Tries to find cube by given name.
     *
     * @param cubeName test cube name to search
     * @return cube that was found or null, if nothing found
     */
    public static TestCube findCubeName(String cubeName) {
        try {
            // Passes no request; findCubeByName does not use it.
            return findCubeByName(null, cubeName);
        } catch (Exception e) {
            throw new RuntimeException("Error while trying to locate cube with name: " + cubeName, e);
        }
    }


    // ////////////////
    //    Privates  //
    // ////////////////
    private static TestCube findCubeByName(SdmRequest authenticatedRequest,
                                       String testCubeName) throws Exception {
        if (testCubeName == null) {
            return null;
        }

        CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
        List<CubeConfiguration> cubes = cubeRegistry
            .getAllCubeConfigs();

        // determine, whether cube exists
        TestCube testCube = null;
        // Linear scan over every registered cube; the first exact, case-sensitive name match wins.
        for (CubeConfiguration c : cubes) {
            if (testCubeName.equals(c.getName())) {
                testCube = new TestCube(c);
                break;
            }
        }

        return testCube;
    }

    private static String getCubeDataLocation(String customTestDataLocation,
                                                 String cubeName) {
        // Null selects the default location, test data dir + "/cube", e.g.
        // base/sdm-core/components/all-tests/src/main/data/cube/StandardTestCube.
        if (customTestDataLocation == null) {
            String testLocation = appConfig.getTestDataLocation();
            customTestDataLocation = testLocation + "/cube";
        }

        return customTestDataLocation + "/" + cubeName;
    }

    private static TestCube processLoading(SdmRequest request, String customTestDataLocation,
                                           String testCubeName) throws Exception {
        // firstly, push all delivery files
        copyCubeDataFilesToSdm(customTestDataLocation, testCubeName);

        // next, create cube
        return createAndLoadCube(request, customTestDataLocation, testCubeName);
    }

    /**
     * Copies the cube data files into the cube root directory using the ant copy task.
     *
     * @param customTestDataLocation location where to find cube
     * @param testCubeName cube name to copy
     */
    public static void copyCubeDataFilesToSdm(String customTestDataLocation,
                                               String testCubeName) {
        copyCubeDataFilesToSdm(customTestDataLocation, testCubeName, testCubeName);
    }

    public static void copyCubeDataFilesToSdm(String sourceDirLocation,
                                               String sourceDir,
                                               String destDir) {
        Project copyProject = new Project();
        Copy copyProcessor = new Copy();
        copyProcessor.setProject(copyProject);
        // Target is cube root dir + "/" + destDir; created first so the copy has a directory to
        // write into.
        File toDir = new File(appConfig.getCubeRootDir() + "/" + destDir); 
        toDir.mkdirs();
        copyProcessor.setTodir(toDir);
        FileSet fromDir = new FileSet();
        // Source is the cube folder's "data" subdirectory, not the folder itself.
        fromDir.setDir(new File(getCubeDataLocation(sourceDirLocation, sourceDir) + "/data"));
        copyProcessor.addFileset(fromDir);
        copyProcessor.setFiltering(false);
        // Overwrite makes repeated loads replace files left by earlier runs.
        copyProcessor.setOverwrite(true);

        copyProcessor.init();
        copyProcessor.execute();
    }

    private static TestCube createAndLoadCube(final SdmRequest request,
                                                 final String customTestDataLocation,
                                                 final String testCubeName) throws Exception {
        return createAndLoadCube(request, customTestDataLocation, testCubeName, testCubeName);
    }

    private static TestCube createAndLoadCube(final SdmRequest request,
                                                 final String customTestDataLocation,
                                                 final String testCubeDirectoryName,
                                                 final String testCubeName) throws Exception {
        // read cmdd definition and tweak it if required
        StringBuffer cmddTextBuffer = getCubeDefinitionContent(customTestDataLocation, testCubeDirectoryName);
        String cmddText = cmddTextBuffer.toString();
        // replaceAll takes regexes, so braces, dollar and dot are escaped to match the literal
        // placeholder text.
        cmddText = cmddText.replaceAll("\\{\\$cube\\.name\\}", testCubeName);
        cmddText = cmddText
            .replaceAll("\\{\\$feed\\.directory\\}", appConfig.getCubeRootDir().replace('\\', '/'));

        // create cube using cube registry service
        String feedDirectory = testCubeDirectoryName; // feed directory is the cube directory
        // Feed directory name must match the destDir used by copyCubeDataFilesToSdm, which is the
        // cube directory name.
        CubeConfiguration cubeConfig =
            cubeRegistry.importCmdd(cmddText, feedDirectory, request.getUserId());
        String cubeId = String.valueOf(cubeConfig.getId());
        if (cubeId == null) {
            throw new RuntimeException("Cannot create cube " + testCubeName);
        }

        // acobj id is derived from the new id, e.g. id 42 gives SDM_TEST_ACOBJID_42, and saved
        // before loading.
        cubeConfig.setAcobjId("SDM_TEST_ACOBJID_" + cubeId);
        cubeRegistry.saveCubeConfiguration(cubeConfig);

        return runLoadTaskOnCube(request, cubeId, testCubeName);
    }

    /**
     * Runs loading task on already existing cube using provided in parameters session and cubeId.
     *
     * @param request session service
     * @param cubeId cube id of the existing cube.
     * @return Returns TestCube object initialized with corresponding to cubeId cube information
     * @throws Exception is unsuccessful operation.
     */
    public static TestCube runLoadTaskOnCube(final SdmRequest request,
                                                final String cubeId) throws Exception {
        return runLoadTaskOnCube(request, cubeId, null);
    }

    public static TestCube runLoadTaskOnCube(final SdmRequest request,
                                               final String cubeId,
                                               final String testCubeName) throws Exception {
        if (cubeId == null) {
            throw new IllegalArgumentException("Load task requires a non-null cubeId parameter");
        }

        String cubeNameMsg = testCubeName != null ? testCubeName : "a cube with ID " + cubeId;

        // process loading task
        CubeConfiguration cube = cubeRegistry.findCubeConfiguration(cubeId);
        // get cmdd
        List<DataIntegrityJobRuleInfo> ruleinfo = new ArrayList<DataIntegrityJobRuleInfo>();
         String cmdd = cube.getCmdd();
        CubeCmddSerializer cmddSerializer = CubeCmddSerializerProvider.getCubeCmddSerializer();
        CmddModel cmddModel = cmddSerializer.fromXML(cmdd);
        List<Dimension> dimensionList = cmddModel.getCube().getDimensions();
        StringBuffer dimensionNames = new StringBuffer();

        for(Dimension dimension:dimensionList)
        {
            String dimensionType = dimension.getDimensionType();
            // Only simple, non-default dimensions get missing-foreign-key rules.
            if(dimensionType.equalsIgnoreCase("simple") && !dimension.isDefaultDimension()) {
                dimensionNames.append(dimension.getDimensionName());
                dimensionNames.append(",");
            }
        }

        //Iterate through comma separated dimension names and generate dimension rules
        for(String dim:StringUtils.removeEnd(dimensionNames.toString(),",").split(",")) {
            DataIntegrityJobRuleInfo rule = new DataIntegrityJobRuleInfo();
            rule.setDimensionName(dim);
            rule.setCheckMissingFksRuleEnable(true);
            ruleinfo.add(rule);
        }

        Integer loadingJob = null;

        loadingJob = cubeJobService.submitProcessCubeJob(cube, "1247130732338_MTAuNC4zMC4xOTE6NjAwMQ__",ruleinfo,false);

        // wait till job will be either complete or fail
        long startTime = System.currentTimeMillis();
        long currentTime = startTime;
        JobData currentJobState = null;

        JobService jobController = JobServiceProvider.getJobService();
        // Polls every five seconds until the job leaves pending or running, disappears, or the
        // timeout passes.
        do {
            Thread.sleep(1000 * 5L);
            currentTime = System.currentTimeMillis();

            currentJobState = jobController.findJob(loadingJob);
        } while (
            (currentTime - startTime) < CUBE_LOADING_TIMEOUT &&
            currentJobState != null && (currentJobState.isPending() || currentJobState.isRunning()));

        // process result
        if (currentJobState != null && currentJobState.isFailed()) {
            throw new RuntimeException(
                "Could not load a cube " + cubeNameMsg + " as the loading task was reported as failed");
        }

        if (currentJobState != null && currentJobState.isComplete()) {
            // first, read cube once again
            cube = cubeRegistry.findCubeConfiguration(cubeId);
            // next, create final structure to return
            TestCube testCube = new TestCube(cube);
            testCube.setJobStatus(currentJobState.getJobStatus());
            testCube.setAppLevelStatus(currentJobState.getAppLevelStatus());
            testCube.setJobId(currentJobState.getJobId());
            return testCube;
        }

        // Reached on timeout and also when the job can no longer be found.
        throw new RuntimeException(
            "Could not load a cube " + cubeNameMsg + " due to loading timeout");
    }


    // --
    // helper methods
    // --

    public static StringBuffer getCubeDefinitionContent(final String customTestDataLocation,
                                                        final String cubeName) throws IOException {
        // get input stream
        String file = getCubeDataLocation(customTestDataLocation, cubeName) + "/cube.cmdd";
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);

            // return content as string buffer
            StringBuffer bf = getCubeDefinitionContent(inputStream);
            return bf;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // just close
                }
            }
        }
    }

    public static StringBuffer getCubeDefinitionContent(final String cubeName)
        throws IOException {
        return getCubeDefinitionContent(null, cubeName);
    }

    private static StringBuffer getCubeDefinitionContent(final InputStream inputStream)
        throws IOException {
        StringBuffer content = new StringBuffer();

        BufferedReader reader = null;
        try {
            // Uses the platform default charset to decode the file.
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String buffer = reader.readLine();
            while (buffer != null) {
                // Lines are joined with their line breaks dropped, so the CMDD text comes back as
                // one line.
                content.append(buffer);
                buffer = reader.readLine();
            }

            return content;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // just close
                }
            }
        }
    }
}
