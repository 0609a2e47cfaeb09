/*
 * Builds, versions, cleans, trains and queries a knowledge base of concepts, attributes and
 * instances for one knowledge base type, either Supplier or UNSPSC. init must run first: it fills
 * the shared kbVo with a root concept and an index directory, and every other method reads its
 * settings from that object. loadKnowledgeBase takes a load lock, picks a version whose tables do
 * not exist yet, stores that version in kbVo and runs the concept, attribute and instance loaders
 * in that order. trainKnowledgeBase, generateKnowledgeBaseIndexFiles, searchConceptsWithRowHandler
 * and getConcept then work against that stored target version. cleanKnowledgeBase instead takes
 * the version from the tag, unpublishes it, and drops its tables and index directory.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseConceptDaoInterface;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoHelper;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoProvider;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseInstanceDaoInterface;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseLockDao;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBasePublishingInfoDao;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseServiceInterface;
import com.melnenix.spendmanager.components.knowledgebase.spi.TrainingDataInterface;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.AttributeLoadingFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.CleanKnowledgeBaseFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.ConceptLoadingFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.InstanceDaoAccessException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.InstanceLoadingFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.KnowledgeBaseIndexCreationFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.KnowledgeBaseLoadingFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.KnowledgeBaseServiceInitializationFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.SearchKnowledgeBaseFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.TrainingKnowledgeBaseFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.ConceptDataVO;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.KnowledgeBaseServiceVO;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Delete;

public class KnowledgeBaseImpl implements KnowledgeBaseServiceInterface {
    private static final Logger logger = Logger.getLogger(KnowledgeBaseImpl.class);

    /**
     * Settings and state shared by all methods: init stores it, and loadKnowledgeBase writes the
     * chosen target version into it for the later training, indexing and lookup calls.
     */
    KnowledgeBaseServiceVO kbVo;

    /**
     * Starts true and is set to false when any loader reports errors. No method in this class sets
     * it back to true.
     */
    boolean isKbLoadingSuccessful = true;

    /*
     * set component properties
     */
    public void init(KnowledgeBaseServiceVO kbVo) throws KnowledgeBaseServiceInitializationFailedException {
        // The type is read inside the null check, so a null kbVo or a null type are both rejected
        // before anything is stored.
        String kbType = null;
        if (null == kbVo || ((kbType = kbVo.getKnowledgeBaseType()) == null)) {
            throw new KnowledgeBaseServiceInitializationFailedException("Invalid parameters.");
        }

        String indexFilePath = null;

        // The type decides the root concept and the index directory. The two checks are
        // independent and ignore case; any other type leaves this root concept empty and the index
        // path null.
        ConceptDataVO rootConcept = new ConceptDataVO();
        if ("Supplier".equalsIgnoreCase(kbType)) {
            String rootSupplierId = EPASSConfig.getInstance().getProperty(
                    "epass.sa.kb.loadKb.Rootid.supplier");
            rootConcept.setId(rootSupplierId);
            rootConcept.setKbName("Root Supplier");
            // The root is given "0" as its parent id, which places it above every loaded concept.
            rootConcept.setKbParentId("0");
            rootConcept.setKbType("Root Supplier");

            indexFilePath = EPASSConfig.getInstance().getProperty(
                    "epass.sa.kb.vendor.index.directory");
        }

        if ("UNSPSC".equalsIgnoreCase(kbType)) {
            String rootUnspscId = EPASSConfig.getInstance().getProperty(
                    "epass.sa.kb.loadKb.Rootid.unspsc");
            rootConcept.setId(rootUnspscId);
            rootConcept.setKbName("Root Commodity");
            rootConcept.setKbParentId("0");
            rootConcept.setKbType("Root Commodity");

            // For UNSPSC the index path comes from the training data files location property
            // rather than from a separate index directory property.
            indexFilePath = EPASSConfig.getInstance().getProperty(
                    "epass.sa.kb.training.data.files.location");
        }
        kbVo.setIndexFilePath(indexFilePath);
        kbVo.setRootConcept(rootConcept);
        // kbVo is stored only after it has been filled in, so an invalid call leaves any
        // previously stored settings in place.
        this.kbVo = kbVo;
    }

    /**
     * Clean up existing knowledgeBase
     * 
     * @return List List of error encountered
     * 
     * @throws CleanKnowledgeBaseFailedException
     */
    public List cleanKnowledgeBase() throws CleanKnowledgeBaseFailedException {
        // The tag must have the form name(version). For example "Supplier(1.2)" gives kbTag
        // "Supplier" and kbVersion "1.2". A tag without parentheses makes substring throw
        // StringIndexOutOfBoundsException.
        String kbType = kbVo.getKnowledgeBaseType();
        String kbVersionStr = kbVo.getKnowledgeBaseTag();
        String kbTag = kbVersionStr.substring(0, kbVersionStr.indexOf('('));
        String kbVersion = kbVersionStr.substring(kbVersionStr.indexOf('(') + 1, kbVersionStr.indexOf(')'));
        // The version is unpublished first. If that fails, the exception is thrown before any
        // table or directory is touched.
        unRegisterPublishedKbVersion(kbVersion, kbTag, kbType);

        // Failures after this point are collected in this list and logged rather than thrown, so
        // one failed step does not stop the next one.
        List errors = new ArrayList();
        String message = null;

        KnowledgeBaseConceptDaoInterface conceptDao = KnowledgeBaseDaoProvider.getConceptDaoImpl();
        // Each DAO is bound to the type and version before use, so the drop targets the tables of
        // this version only.
        conceptDao.init(kbType, kbVersion);
        try {
            conceptDao.dropConceptTable();
        } catch (DaoFailedException e) {
            message = "Failed to delete concept table";
            logger.error(message, e);
            errors.add(message);
        }

        KnowledgeBaseInstanceDaoInterface instanceDao = KnowledgeBaseDaoProvider.getInstanceDaoImpl();
        instanceDao.init(kbType, kbVersion);
        try {
            instanceDao.dropInstanceTable();
        } catch (DaoFailedException e) {
            message = "Failed to delete instance table";
            logger.error(message, e);
            errors.add(message);
        }

        String indexFilePath = kbVo.getIndexFilePath();
        // Dots become underscores in the directory name, so version "1.2" gives "_1_2".
        String versionDirName = "_" + kbVersion.replace('.', '_');
        String kbInstanceIndexFilePath = null;
        // A separator is added only when the configured path does not already end in '/'. For
        // example, "/idx/" and "/idx" both give "/idx/supplier/_1_2".
        if (indexFilePath.lastIndexOf('/') == (indexFilePath.length() - 1)) {
            kbInstanceIndexFilePath = indexFilePath + kbTag.toLowerCase() + "/" + versionDirName;
        } else {
            kbInstanceIndexFilePath = indexFilePath + "/" + kbTag.toLowerCase() + "/" + versionDirName;
        }
        File file = new File(kbInstanceIndexFilePath);
        if (file.exists()) {
            // The Ant Delete task is given a bare Project so it can run outside a build file. It
            // removes the directory, its contents and any empty subdirectories.
            Project deleteProject = new Project();
            Delete deleteProcessor = new Delete();
            deleteProcessor.setProject(deleteProject);
            deleteProcessor.setDir(file);
            deleteProcessor.setIncludeEmptyDirs(true);
            deleteProcessor.execute();
        } else {
            // A missing directory is recorded as an error but does not fail the clean.
            message = "Index file directory " + kbInstanceIndexFilePath + " does not exists";
            logger.error(message);
            errors.add(message);

        }

        return errors;
    }

    /**
     * Add new KnowledgeBase
     * 
     * @return String the version of the loaded knowledge base
     * 
     * @throws KnowledgeBaseLoadingFailedException
     */
    public String loadKnowledgeBase() throws KnowledgeBaseLoadingFailedException {

        String kbType = kbVo.getKnowledgeBaseType();
        String sourcePath = kbVo.getSourceDirectoryPath();
        // Records whether the lock was actually taken, so the finally block releases only a lock
        // this call holds.
        boolean isKbLockAquired = false;

        try {
            isKbLockAquired = aquireKbLock(kbType);
            // A lock that is already held elsewhere ends the load here, before any version is
            // chosen or any data is touched.
            if (isKbLockAquired == false) {
                throw new KnowledgeBaseLoadingFailedException(
                        "Error in aquiring kb lock: KnowledgeBase Loading failed.");
            }
        } catch (DaoFailedException e) {
            throw new KnowledgeBaseLoadingFailedException(
                    "Error in aquiring kb lock: KnowledgeBase Loading failed.", e);
        }
        // The published version (1.0 if none is published) is the starting candidate for the new
        // version.
        Double targetVersion = getCurrentVersion(kbType);
        kbVo.setTargetKnowledgeBaseVersion(targetVersion);

        Double finalKbVersion;
        try {
            // The candidate is moved up past any version that already has tables, so an existing
            // knowledge base is never loaded over.
            finalKbVersion = determineKnowledgeBaseVersion(kbType, targetVersion);
        } catch (DaoFailedException e) {
            String message = "Error in determining kb version: KnowledgeBase Loading failed.";
            logger.error(message, e);
            throw new KnowledgeBaseLoadingFailedException(message, e);
        }
        kbVo.setTargetKnowledgeBaseVersion(finalKbVersion);

        ErrorLogger errorLogger = null;
        KnowledgeBaseConceptLoader conceptLoader = null;
        KnowledgeBaseAttributeLoader attributeLoader = null;
        KnowledgeBaseInstanceLoader instanceLoader = null;
        try {
            // The error file is opened before loading so that every stage can append to it. If it
            // cannot be opened, the load fails before any loader runs.
            errorLogger = getErrorLogger(sourcePath, "error.csv");
            long start = System.currentTimeMillis();
            conceptLoader = new KnowledgeBaseConceptLoader(kbVo);

            // Loading concepts
            conceptLoader.loadConcepts();
            logger.info("Time taken to load Concepts " + (System.currentTimeMillis() - start) + " ms.");
            if (conceptLoader.isLoadingSuccessful() == false) {
                isKbLoadingSuccessful = false;
                logErrors("Following errors were encountered during Concept Loading",
                        conceptLoader.getErrors(), errorLogger);
            }

            start = System.currentTimeMillis();

            // Loading Attributes
            attributeLoader = new KnowledgeBaseAttributeLoader(kbVo);
            attributeLoader.loadAttributes();
            logger.info("Time taken to load Attributes " + (System.currentTimeMillis() - start) + " ms.");
            if (attributeLoader.isLoadingSuccessful() == false) {
                isKbLoadingSuccessful = false;
                logErrors("Following errors were encountered during Attribute Loading",
                        attributeLoader.getErrors(), errorLogger);
            }

            start = System.currentTimeMillis();
            // The instance loader is handed the attribute loader, so attributes must be loaded
            // before instances.
            instanceLoader = new KnowledgeBaseInstanceLoader(kbVo, attributeLoader);

            // Loading Instances
            instanceLoader.loadInstances();
            logger.info("Time taken to load Instances " + (System.currentTimeMillis() - start) + " ms.");
            if (instanceLoader.isLoadingSuccessful() == false) {
                isKbLoadingSuccessful = false;
                logErrors("Following errors were encountered during Instance Loading",
                        instanceLoader.getErrors(), errorLogger);
            }
            // On the normal path the error file is closed here. A close failure is only logged.
            closeErrorLogger(errorLogger);
        } catch (InstanceLoadingFailedException e) {
            // When a loader throws, its collected errors and the exception are written to the
            // error file before the failure is rethrown. If writing to the file fails, that write
            // failure is thrown instead.
            String message = "KnowledgeBase loading failed.";
            logger.error(message, e);
            logErrors("Following errors were encountered during Instance Loading",
                    instanceLoader.getErrors(), errorLogger);
            logExceptions("Following exception was encountered during instance loading", e, errorLogger);
            throw new KnowledgeBaseLoadingFailedException(message, e);
        } catch (ConceptLoadingFailedException e) {
            String message = "KnowledgeBase loading failed.";
            logger.error(message, e);
            logErrors("Following errors were encountered during Concept Loading", conceptLoader.getErrors(),
                    errorLogger);
            logExceptions("Following exception was encountered during concept loading", e, errorLogger);
            throw new KnowledgeBaseLoadingFailedException(message, e);
        } catch (AttributeLoadingFailedException e) {
            String message = "KnowledgeBase loading failed.";
            logger.error(message, e);
            logExceptions("Following exception was encountered during attribute metadata loading", e,
                    errorLogger);
            throw new KnowledgeBaseLoadingFailedException(message, e);
        } finally {
            try {
                if (isKbLockAquired == true) {
                    releaseKbLock(kbType);
                }
            } catch (DaoFailedException e) {
                logger.error("Failed to release kb lock.", e);
            }
        }

        // The version is returned as text, for example 1.2 becomes "1.2".
        return finalKbVersion + "";
    }

    /**
     * Creates new KnowledgeBase Index Files or update existing ones to make it current
     * 
     */
    public void generateKnowledgeBaseIndexFiles() throws KnowledgeBaseIndexCreationFailedException {
        String kbType = kbVo.getKnowledgeBaseType();
        // Uses the target version that loadKnowledgeBase stored in kbVo, turned into text. The tag
        // is passed as it is, without splitting off the version part the way cleanKnowledgeBase
        // does.
        String kbVersion = kbVo.getTargetKnowledgeBaseVersion() + "";
        String kbTag = kbVo.getKnowledgeBaseTag();
        String indexFilePath = kbVo.getIndexFilePath();
        DataSource kbDataSource;
        try {
            kbDataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
        } catch (DaoFailedException e) {
            throw new KnowledgeBaseIndexCreationFailedException(e);
        }

        KnowledgeBaseIndexWriter indexWriter = new KnowledgeBaseIndexWriter(kbDataSource, kbVersion, kbType,
                kbTag, indexFilePath);
        // Index creation is left to the writer, which gets the knowledge base data source,
        // version, type, tag and index path.
        indexWriter.createIndexFiles();
    }

    /**
     * Add Training data to KnowledgeBase
     * 
     * @param cubeDataSource
     *            Datasource of the cube
     * @throws TrainingKnowledgeBaseFailedException
     */
    public void trainKnowledgeBase(DataSource cubeDataSource) throws TrainingKnowledgeBaseFailedException {
        String kbType = kbVo.getKnowledgeBaseType();
        Double version = kbVo.getTargetKnowledgeBaseVersion();
        String trainingTableName = kbVo.getTrainingTableName();
        String targetDimensionName = kbVo.getTargetDimensionName();
        String cubeId = kbVo.getCubeId();
        String cubeName = kbVo.getCubeName();
        String legacyIdColumnName = kbVo.getLegacyIdColumnName();
        int batchSize = kbVo.getBatchSize();

        KnowledgeBaseInstanceDaoInterface instanceDao = KnowledgeBaseDaoProvider.getInstanceDaoImpl();
        // The instance DAO is bound to the current target version, so training data goes into that
        // version's instance table.
        instanceDao.init(kbType, version.toString());

        KnowledgeBaseTrainer kbTrainer = new KnowledgeBaseTrainer(trainingTableName, batchSize, cubeId,
                cubeName, targetDimensionName, legacyIdColumnName, cubeDataSource, instanceDao);

        // adding Training data
        try {
            // Training runs first, then the index is rebuilt, then the source rows are marked as
            // trained. A failure at any step stops the later steps, so rows are marked only after
            // training and indexing both succeed.
            kbTrainer.trainKnowledgeBase();
        } catch (InstanceDaoAccessException e) {
            String message = "Training KnowledgeBase failed.";
            logger.error(message, e);
            throw new TrainingKnowledgeBaseFailedException(message, e);
        }

        // Creating new Index file for the KB
        try {
            generateKnowledgeBaseIndexFiles();
        } catch (KnowledgeBaseIndexCreationFailedException e) {
            String message = "Training KnowledgeBase failed. Error while creating index files.";
            logger.error(message, e);
            throw new TrainingKnowledgeBaseFailedException(message + e.getMessage(), e);
        }

        // Marking this version of transaction data as "Trained"
        TrainingDataInterface trainingDao = KnowledgeBaseDaoProvider.getTrainingDaoImpl(targetDimensionName);
        trainingDao.init(cubeId, targetDimensionName);
        try {
            trainingDao.markInstancesAsTrained();
        } catch (DaoFailedException e) {
            String message = "Training KnowledgeBase failed. Error while marking instances as trained.";
            logger.error(message, e);
            throw new TrainingKnowledgeBaseFailedException(message + e.getMessage(), e);
        }
    }

    /**
     * Finds the first version, starting at targetVersion and stepping by 0.1, for which neither the
     * concept table nor the instance table exists yet
     * 
     * @param kbType
     * @param targetVersion
     * @throws DaoFailedException
     */
    private Double determineKnowledgeBaseVersion(String kbType, Double targetVersion) throws DaoFailedException {

        KnowledgeBaseConceptDaoInterface conceptDao = KnowledgeBaseDaoProvider.getConceptDaoImpl();
        // Both DAOs start on the candidate version. The loop moves on while either table exists,
        // so a version counts as free only when both tables are absent.
        conceptDao.init(kbType, targetVersion.toString());

        KnowledgeBaseInstanceDaoInterface instanceDao = KnowledgeBaseDaoProvider.getInstanceDaoImpl();
        instanceDao.init(kbType, targetVersion.toString());
        Double finalKbVersion = targetVersion;
        while (conceptDao.isConceptTableExists() || instanceDao.isInstanceTableExists()) {
            // Each step adds 0.1 and rounds to one decimal. Without the rounding, 1.0 + 0.1 would
            // give 1.1000000000000001 and the DAOs would look up tables under that longer text.
            // For example, with tables for 1.0 and 1.1 present, 1.1 and then 1.2 are checked and
            // 1.2 is returned.
            finalKbVersion = targetVersion + .1;
            finalKbVersion = getScaled(finalKbVersion, 1);

            instanceDao.init(kbType, finalKbVersion.toString());
            conceptDao.init(kbType, finalKbVersion.toString());
            targetVersion = finalKbVersion;
        }
        return finalKbVersion;
    }

    /**
     * Rounds half up to the given number of decimals via BigDecimal. The BigDecimal is built from
     * the exact binary value of the double, so a value stored just below a halfway point rounds
     * down.
     */
    public static double getScaled(double value, int scale) {
        double result = value;
        result = new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        return result;
    }

    /**
     * Acquiring kb lock
     * 
     * @return boolean lock aquired successfully of not
     * @throws DaoFailedException
     */
    private boolean aquireKbLock(String kbType) throws DaoFailedException {
        boolean acquired = false;
        KnowledgeBaseLockDao kbLockDao = KnowledgeBaseDaoProvider.getKnowledgeBaseLockDaoImpl();

        // The lock is taken only when the DAO reports that it can be. Otherwise false is returned
        // without throwing. The fixed arguments go to the DAO together with the type, and release
        // passes the same "0" and type.
        if (kbLockDao.canAquireKbLock()) {
            kbLockDao.aquireKbLock("term.kb.load", "0", kbType);
            acquired = true;
        }

        return acquired;
    }

    /**
     * Releasing kb lock
     * 
     * @throws DaoFailedException
     */
    private void releaseKbLock(String kbType) throws DaoFailedException {
        KnowledgeBaseLockDao kbLockDao = KnowledgeBaseDaoProvider.getKnowledgeBaseLockDaoImpl();
        kbLockDao.releaseKbLock("0", kbType);
    }

    /**
     * return currently published knowledge base version
     * 
     * @throws KnowledgeBaseLoadingFailedException
     */
    private Double getCurrentVersion(String kbType) throws KnowledgeBaseLoadingFailedException {
        KnowledgeBasePublishingInfoDao kbPublishingInfoDao = KnowledgeBaseDaoProvider
                .getKnowledgeBasePublishingInfoDaoImpl();
        // Defaults to 1.0 when no version is published, meaning the DAO returned null or an empty
        // string.
        Double currentVersion = (double) 1;
        String maxVersionStr;

        try {
            maxVersionStr = kbPublishingInfoDao.getCurrentKnowledgeBaseVersion(kbType);
        } catch (DaoFailedException e) {
            throw new KnowledgeBaseLoadingFailedException(e);
        }

        if (null != maxVersionStr && maxVersionStr.length() > 0) {
            // A published value that is not numeric throws NumberFormatException, which is not
            // wrapped here.
            currentVersion = Double.parseDouble(maxVersionStr);
        }
        // Scaled to one decimal so that it matches the one-decimal versions produced by
        // determineKnowledgeBaseVersion.
        currentVersion = getScaled(currentVersion, 1);

        return currentVersion;
    }

    /**
     * Write Exception into error file
     * 
     * @throws KnowledgeBaseLoadingFailedException
     */
    private void logExceptions(String message, Throwable e, ErrorLogger errorLogger)
            throws KnowledgeBaseLoadingFailedException {
        try {
            // Turns an IOException from the error file into KnowledgeBaseLoadingFailedException,
            // so a catch block in loadKnowledgeBase can end with that exception instead of its
            // own.
            errorLogger.logExceptions(message, e);
        } catch (IOException ex) {
            String errorMessage = "Can not write to error file.";
            logger.error(errorMessage);
            throw new KnowledgeBaseLoadingFailedException(errorMessage, ex);
        }
    }

    /**
     * Log errors in error file
     * 
     * @throws KnowledgeBaseLoadingFailedException
     */
    private void logErrors(String header, List errors, ErrorLogger errorLogger)
            throws KnowledgeBaseLoadingFailedException {
        try {
            // Same wrapping as logExceptions, used for the loaders' error lists.
            errorLogger.logErrors(header, errors);
        } catch (IOException ex) {
            String errorMessage = "Can not write to error file.";
            logger.error(errorMessage);
            throw new KnowledgeBaseLoadingFailedException(errorMessage, ex);
        }
    }

    /**
     * error logger to write into error file
     * 
     * @throws KnowledgeBaseLoadingFailedException
     */
    private ErrorLogger getErrorLogger(String sourcePath, String fileName)
            throws KnowledgeBaseLoadingFailedException {
        try {
            // The error file is built from the source directory path and the file name. An
            // IOException while opening fails the load before any loader runs.
            ErrorLogger errorLogger = new ErrorLogger(sourcePath, fileName);
            return errorLogger;
        } catch (IOException e) {
            String errorMessage = "Can not open error file.";
            logger.error(errorMessage);
            throw new KnowledgeBaseLoadingFailedException(errorMessage, e);
        }
    }

    /**
     * Close the error logger
     * 
     */
    private void closeErrorLogger(ErrorLogger errorLogger) {
        try {
            // A close failure is logged but not rethrown, so it cannot fail a load that has
            // otherwise completed.
            errorLogger.close();
        } catch (IOException e) {
            String errorMessage = "Can not close error file.";
            logger.error(errorMessage);
        }
    }

    public boolean isKnowledgeBaseLoadingSuccessful() {
        // Reflects only loader errors that were reported without an exception. A load that threw
        // has already ended with an exception.
        return isKbLoadingSuccessful;
    }

    /**
     * Unregister/mark previous kb version as un-published
     * 
     * @param version
     * @param tag
     * @param kbType
     * @throws CleanKnowledgeBaseFailedException
     */
    private void unRegisterPublishedKbVersion(String version, String tag, String kbType)
            throws CleanKnowledgeBaseFailedException {
        KnowledgeBasePublishingInfoDao kbPublishingInfoDao = KnowledgeBaseDaoProvider
                .getKnowledgeBasePublishingInfoDaoImpl();
        try {
            // Any DAO failure is wrapped so that cleanKnowledgeBase stops before dropping
            // anything.
            kbPublishingInfoDao.unregisterKnowledgeBase(version, tag, kbType);
        } catch (DaoFailedException e) {
            throw new CleanKnowledgeBaseFailedException(e);
        }
    }

    public void searchConceptsWithRowHandler(String searchCriteria, RowHandler rowHandler)
            throws SearchKnowledgeBaseFailedException {
        KnowledgeBaseConceptDaoInterface conceptDao = KnowledgeBaseDaoProvider.getConceptDaoImpl();
        // A new concept DAO is bound to the type and target version on each call. A null target
        // version makes toString throw NullPointerException here.
        conceptDao.init(kbVo.getKnowledgeBaseType(), kbVo.getTargetKnowledgeBaseVersion().toString());
        try {
            // Rows are passed one at a time to the caller's handler instead of being collected
            // into a list, and DAO failures are wrapped.
            conceptDao.searchConceptsWithRowHandler(searchCriteria, rowHandler);
        } catch (DaoFailedException e) {
            throw new SearchKnowledgeBaseFailedException(e);
        }
    }

    public ConceptDataVO getConcept(String conceptId) throws DaoFailedException {
        // Binds a new DAO to the type and target version just like the search method, but lets
        // DaoFailedException reach the caller unwrapped.
        KnowledgeBaseConceptDaoInterface conceptDao = KnowledgeBaseDaoProvider.getConceptDaoImpl();
        conceptDao.init(kbVo.getKnowledgeBaseType(), kbVo.getTargetKnowledgeBaseVersion().toString());
        ConceptDataVO conceptVo = conceptDao.getConcept(conceptId);
        return conceptVo;
    }
}
