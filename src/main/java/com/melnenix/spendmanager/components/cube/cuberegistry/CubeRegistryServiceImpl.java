/*
 * Stores cube configurations as inputset rows in the control database through InputsetDao and
 * rebuilds them as CubeConfiguration objects, adding runtime values that are never stored: the
 * grid flag, the root directory and JDBC details for the cube, control and default databases.
 * Registering a cube first saves a bare row to get a generated id, writes that id into the CMDD
 * model, builds a GUID from it, then saves the full configuration and reads it back. CMDD XML is
 * rewritten so that data file locations point under the root directory. Lookups by status, family,
 * revision and name load every row and filter in memory.
 */
package com.melnenix.spendmanager.components.cube.cuberegistry;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.common.CubeHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeVersion;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationService;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.services.DatabaseInfo;
import com.melnenix.spendmanager.components.cubemanagement.spi.constants.CubeStatusType;
import com.melnenix.spendmanager.framework.environment.RuntimeEnvironment;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class CubeRegistryServiceImpl implements CubeRegistryService {
	
    private static final Logger logger = Logger.getLogger(CubeRegistryServiceImpl.class);

    //TODO Spend remove dao/vo objects
    private InputsetDao inputsetDao;
    /**
     * Set by the field initializer, which runs before the constructor body, so the constructor can
     * already use it to reach the control database.
     */
    private ConfigurationService configService = ConfigurationServiceProvider.getConfigurationService();
    /**
     * Assigned only in the constructor, and only when not running on the grid.
     */
    private CubeGUIDGenerator guidGenerator;
	
	/**
	 * Builds the control database DataSource from configuration and hands it to the DAO that every
	 * lookup and save in this class goes through.
	 */
	public CubeRegistryServiceImpl() {
		
		//TODO Spend clean up
        DataSource dataSource = DataSourceBuilder.
        getControlDbDataSource(configService);

        //only need this for single node
        if (!RuntimeEnvironment.getInstance().isRunningOnGrid()) {
        	String serverId = this.configService.getServerId();      
        	this.guidGenerator = new UniquePrefixCubeGUIDGenerator(serverId);
        }
        
		inputsetDao = new InputsetDao(dataSource);
    }
	
	//*** CubeRegistryService implementation ***
	
	public CubeConfiguration findCubeConfiguration(String cubeId) {
		
        InputsetVo vo = inputsetDao.findInputset(cubeId);
        return createCubeConfiguration(vo);
	}

	/**
	 * Each row is converted and its derived properties are resolved, so one row with a blank name
	 * makes the whole call throw; an empty table gives an empty list.
	 */
	public List<CubeConfiguration> getAllCubeConfigs() {
		
		List<CubeConfiguration> allCubes = new ArrayList<CubeConfiguration>();
		
        List<InputsetVo> inputsetVoList = inputsetDao.findAll();
        for (InputsetVo vo : inputsetVoList) {
        	CubeConfiguration c = createCubeConfiguration(vo);
            allCubes.add(c);
        }
        
		return allCubes;
	}

	//TODO Spend move
	public List<CubeConfiguration> getAllCubeConfigs(Integer status) {
		
		List<CubeConfiguration> cubes = new ArrayList<CubeConfiguration>();

        List<InputsetVo> inputsetVoList = inputsetDao.findAll();
        for (InputsetVo vo : inputsetVoList) {
        	CubeConfiguration c = createCubeConfiguration(vo);
        	// A null status matches nothing and gives an empty list; equals compares the Integer
        	// values, not the references.
        	if (status != null && status.equals(c.getStatus())) {
        		cubes.add(c);
        	}
        }

		return cubes;
	}
	
	public String saveCubeConfiguration(CubeConfiguration cubeConfig) {
		
		logger.info("saving cube configuration for cubeId: " + cubeConfig.getId() + ", cubeName: " + cubeConfig.getName());
		
		InputsetVo vo = createInputsetVo(cubeConfig);

		Integer id = inputsetDao.save(vo);
		// The DAO's generated or existing id comes back as a String; registerCube compares it with
		// the id from its first save.
		return String.valueOf(id);
	}
	
	private CubeConfiguration createCubeConfiguration(InputsetVo vo) {
		
		VoConverter voConverter = new VoConverter();
		CubeConfiguration c = voConverter.toCubeConfiguration(vo);
		// Derived values are added after conversion because the row itself does not hold them.
		addDerivedProperties(c);
		return c;
	}

	//TODO Spend review
	private void addDerivedProperties(CubeConfiguration c) {
		

		RuntimeEnvironment env = RuntimeEnvironment.getInstance();
		c.setRunningOnGrid(env.isRunningOnGrid());  			
	    
		String exportedCmddPath = null; //TODO Spend   currently it looks like this is not needed; we should remove exported* fields
		c.setExportedCmddPath(exportedCmddPath);  	  

		// Fetched again from the provider rather than taken from the field.
		ConfigurationService configService = ConfigurationServiceProvider.getConfigurationService();
		c.setRootDir(configService.getRootDirectory());
		
		// The cube name is required because the cube database name is derived from it on the next
		// lines.
		if (c.getName() == null || c.getName().length() == 0)
			throw new IllegalStateException("Can't initialize CubeConfiguration when cubeName is not available.");
		 
		// The name is first formatted as an SQL entity and then as a database name, and the result
		// selects which cube database's connection details are looked up.
		String cubeDbName = SqlUtils.formatEntityForSQL(c.getName());
		
		DatabaseInfo dbInfo = configService.getCubeDatabaseInfo(SqlUtils.formatDatabaseNameForSQL(cubeDbName));
		
		JdbcInfo cubeDatabaseJdbcInfo = dbInfo.createJdbcInfo();
		c.setCubeDatabaseJdbcInfo(cubeDatabaseJdbcInfo);
		
		c.setCubeDatabaseInfo(dbInfo);
		
		DatabaseInfo controlDbInfo = configService.getControlDatabaseInfo();
		JdbcInfo controlDbJdbcInfo = controlDbInfo.createJdbcInfo();
		c.setControlDatabaseJdbcInfo(controlDbJdbcInfo);
		
		DatabaseInfo defaultDbInfo = configService.getCubeDatabaseServerDefaultDatabaseInfo();
		JdbcInfo defaultDatabaseJdbcInfo = defaultDbInfo.createJdbcInfo();
		c.setDefaultDatabaseJdbcInfo(defaultDatabaseJdbcInfo);
	}
	
	private InputsetVo createInputsetVo(CubeConfiguration cubeConfig) {
		
		VoConverter voConverter = new VoConverter();
		InputsetVo vo = voConverter.toVo(cubeConfig);
		return vo;
	}
	
	public void exportCmdd(String cubeId, String filename) {

		CubeConfiguration c = findCubeConfiguration(cubeId);
		
		if (c == null)
			logger.info("Cube configuration for cubeId=" + cubeId + " doesn't exist.");
		
		// The last processed CMDD wins, and the stored CMDD is the fallback.
		String cmdd = c.getLastProcessedCmdd();
		if (cmdd == null)
			cmdd = c.getCmdd();
		
		if (cmdd != null) {
			File f = new File(filename);
			String dir = f.getParent();
			// getParent returns null for a bare file name, and then the file is written relative
			// to the working directory with no directories created.
			if (dir != null) {
				File dirFile = new File(dir);
				dirFile.mkdirs();
			}

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(f);
				// getBytes without arguments encodes with the platform default charset.
				fos.write(cmdd.getBytes());
			} catch (IOException e) {
				String msg = "IO Error while exporting cube cmdd. cubeId: " + cubeId + ", filename: " + filename;
				logger.error(msg, e);
				// The IOException is logged and then wrapped as unchecked, so callers need no
				// checked exception handling.
				throw new RuntimeException(msg, e);
			} finally {
				// A failure on close is only logged, so it never replaces an exception thrown by
				// the write.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception ignore) {
						logger.error("Error while closing file output stream for file: " + filename, ignore);
					}
				}
			}
		} else {
			logger.info("Cube configuration for cubeId=" + cubeId + " doesn't have any cmdd data.");
		}
	}

	//TODO Spend review
	public CubeConfiguration saveCmdd(CubeConfiguration cube, String cmdd,  String cubeFeedDirRelativeToRootFeedDir, String userId) {

		CubeConfiguration savedCube = null;
		// With no existing configuration the CMDD is imported as a new cube in the UNPROCESSED
		// state.
		if (cube == null) {
		    savedCube = this.importCmdd(cmdd, cubeFeedDirRelativeToRootFeedDir, userId);
			
		} else {
			
			// The id is captured here so the saved row can be read back afterwards, which
			// refreshes the derived properties of the result.
			String cubeId = String.valueOf(cube.getId());
		    
			//update cmdd with data from modified cube
			cmdd = updateCmddWithDataFromCubeConfig(cmdd, cube);
			cube.setCmdd(cmdd);

			//mark cmdd as modified
			cube.setCmddModified(true);

			cube.setUserId(userId);
			
			//update feed location
			cube.setFeedDirectory(cubeFeedDirRelativeToRootFeedDir);
	
		    this.saveCubeConfiguration(cube);
			savedCube = this.findCubeConfiguration(cubeId);
		    
		}
		return savedCube;
	}
	
	/**
	 * Updates cmdd xml with cubeId information from CubeConfiguration object
	 * and adjusts its data file locations.
	 * 
	 * @param cmdd
	 * @param cubeConfig
	 * @return updated cmdd xml
	 */
	private String updateCmddWithDataFromCubeConfig(String cmdd, CubeConfiguration cubeConfig) {
		// If the model has no cube element the id copy is skipped, but the data file locations are
		// still rewritten.
		CmddModel model = CubeCmddUtils.toModel(cmdd);
		
		Cube cube = model.getCube();
		if (cube != null) {
		    //copy cubeId from CubeConfiguration to CmddModel
			String cubeId = String.valueOf(cubeConfig.getId());
		    cube.setCubeId(cubeId);
		}
		
		//adjust file locations for cubeConfig
		adjustDataFileLocations(cubeConfig, model);
		
		return CubeCmddUtils.toXml(model);
	}

    public CubeConfiguration importCmdd(String cmdd, String feedDirectory, String userId) {
    	
        // UNPROCESSED makes buildCubeConfiguration mark the fact and every dimension with process
        // action NEW.
        return this.importCmdd(cmdd, feedDirectory, userId, CubeStatusType.UNPROCESSED);
    }

    //TODO Spend remove this method
    public CubeConfiguration importCmdd(String cmdd, String feedDirectory, String userId, Integer cubeState) {

    	// The whole CMDD text is written to the info log.
    	logger.info("Importing cube definition: feedDirectory=" + feedDirectory + ", cubeState=" + cubeState + ", cmdd=[" + cmdd + "]");

    	CmddModel model = CubeHelper.getModel(cmdd);
		
		CubeConfiguration cubeConfig = registerCube(model, feedDirectory, userId, cubeState);
    	
		return cubeConfig;
	}
	
    /**
	 * Builds cube configuration that can be saved into database and initializes
	 * it to valid state so that it can be used for cube maintenance operations.
	 * 
	 * @param model
	 * @return cube configuration with all properties initialized.
	 */
	private CubeConfiguration buildCubeConfiguration(CmddModel model, String feedDirectory, Integer cubeStatus, String cubeGUID, String cubeFamilyGUID, Long cubeRevision) {
		
		InternalCubeConfiguration c = null;
		
		c = new InternalCubeConfiguration();
		// The id comes from the model, which registerCube has already set to the newly saved row
		// id.
		c.setId(model.getCube().getCubeId());
		c.setName(model.getCube().getName());
		c.setDescription(model.getCube().getDescription());
		c.setStatus(cubeStatus);
		c.setFeedDirectory(feedDirectory);
		c.setCubeGUID(cubeGUID);
		c.setCubeFamilyGUID(cubeFamilyGUID);
		c.setCubeRevision(cubeRevision);

		// Must run after the name is set, because it throws on a blank name, and before the
		// location step, which needs the root directory it sets.
		addDerivedProperties(c);

		// Only an unprocessed cube gets NEW actions; the fact may be absent, but the dimension
		// list is iterated without a null check.
		if (CubeStatusType.UNPROCESSED.equals(cubeStatus)) {
			//set process action for all records to NEW
			Cube cube = model.getCube();
			Fact fact = cube.getFact();
			if (fact != null){
				fact.setProcessAction("NEW");
			}
			for (Dimension d : cube.getDimensions()) {
				d.setProcessAction("NEW");
			}
		}

		//adjust file locations
		adjustDataFileLocations(c, model);

		//dump changes to CMDD
		String updatedCmdd = CubeHelper.getModelAsXml(model);
		// The XML is rebuilt after the edits above, so the stored CMDD carries the NEW actions and
		// the rewritten locations.
		c.setCmdd(updatedCmdd);
		
		return c;
	}
	
	//TODO Spend review
	private String getCubeFeedLocation(CubeConfiguration c) {
		// For example, root "/data" and feed directory "feeds/c1" give "/data/feeds/c1";
		// FilenameUtils.concat returns the second path itself when it is absolute.
		return FilenameUtils.concat(c.getRootDir(), c.getFeedDirectory());
	}
	
	/**
	 * Modifies data file locations in cube model to point to the cube feed
	 * directory under the root directory; the UNSPSC feed file, when included,
	 * points to the root directory itself.
	 * @param c
	 * @param model
	 */
	private void adjustDataFileLocations(CubeConfiguration c, CmddModel model) {
		
		// For example, with root "/data", feed "feeds/c1" and data file "sales.csv", the location
		// becomes "/data/feeds/c1/sales.csv".
		String path = getCubeFeedLocation(c);
		EPASSConfig config = EPASSConfig.getInstance();
	    String unspscFileName = config.getProperty("epass.sa.ddl.default.unspsc.dimension.feedfile");
		for (DataFile df : model.getDataFiles()) {
			String filename = "";
			// The configured UNSPSC feed file name is compared case-insensitively and only when
			// the model includes UNSPSC, so that file is placed directly under the root directory.
			if(model.isIncludeUnspsc() && df.getFileName().equalsIgnoreCase(unspscFileName)){
				filename = FilenameUtils.concat(c.getRootDir(),df.getFileName());
			} else {
				filename = FilenameUtils.concat(path, df.getFileName());
			}
			df.setLocation(filename);
		}
	}
	
	public String getCmddExportFilename(String cubeId) {
		
		CubeConfiguration c = findCubeConfiguration(cubeId);
		
		if (c == null) {
			logger.info("Cube configuration for cubeId=" + cubeId + " doesn't exist.");
		}
		
		EPASSConfig config = EPASSConfig.getInstance();
	    
	    String initPath =   config.getStringParameter("epass.sa.ddl.export.cmdd.location");            
	    // Surrounding spaces are trimmed from the configured export location before the path is
	    // built.
	    initPath = initPath.trim();

	    DatabaseInfo cubeDbInfo = c.getCubeDatabaseInfo();
		
	    String cubeDbName = cubeDbInfo.getDatabase();
	    
		StringBuffer filePath = new StringBuffer();
		filePath.append(initPath);
		filePath.append(File.separator);
		filePath.append(cubeDbName);
		filePath.append(File.separator);
		filePath.append(config.getStringParameter("epass.sa.ddl.export.cmdd.file.name"));
		
		return filePath.toString();
	}


    public void removeCubeConfiguration(String cubeId) {
		
        inputsetDao.remove(cubeId);
    }
    
    /**
     * Passes no family GUID, so the new cube starts its own family.
     */
    public CubeConfiguration registerNewCube(CmddModel model, String feedDirectory, String userId) {

    	return registerCube(model, feedDirectory, userId, CubeStatusType.UNPROCESSED);
    }
    
    public List<CubeConfiguration> findCubeConfigurationByFamily(String cubeFamilyGUID) {
    	
		List<CubeConfiguration> cubes = new ArrayList<CubeConfiguration>();
		
        List<InputsetVo> inputsetVoList = inputsetDao.findAll();
        for (InputsetVo vo : inputsetVoList) {
        	CubeConfiguration c = createCubeConfiguration(vo);
            // A null family GUID matches the cubes that have no family GUID, not every cube.
            if (cubeFamilyGUID == null) {
            	if (c.getCubeFamilyGUID() == null) {
            		cubes.add(c);
            	}
            } else if (cubeFamilyGUID.equals(c.getCubeFamilyGUID())) {
        		cubes.add(c);
        	}
        }
        
		return cubes;
    	
    }
    
    public List<CubeConfiguration> findCubeConfigurationByRevision(String cubeFamilyGUID, Long cubeRevision) {

        List<CubeConfiguration> cubes = new ArrayList<CubeConfiguration>();

		// Both values are checked before any rows are loaded, so a bad call costs no query.
		if (cubeFamilyGUID == null || cubeRevision == null) {
			throw new IllegalArgumentException("Null value is not allowed.");
		}
		
    
        List<InputsetVo> inputsetVoList = inputsetDao.findAll();
        for (InputsetVo vo : inputsetVoList) {
        	CubeConfiguration c = createCubeConfiguration(vo);
            if (cubeFamilyGUID.equals(c.getCubeFamilyGUID()) && cubeRevision.equals(c.getCubeRevision())) {
        		cubes.add(c);
        	}
        }
        

    	return cubes;
    }
   
    
    /**
     * Registers new cube based on information provided in cube definition model.
     *      
     * Simple validation of required information is done.
     * As a minimum cube name must be defined.
     * 
     * @param model
     * @param feedDirectory       relative to root feed directory
     * @return cube configuration
     */
    public CubeConfiguration registerCube(CmddModel model, String feedDirectory, String userId, Integer cubeState) {
    	
    	return registerCube(model, feedDirectory, userId, cubeState, null, null);
    }
    
    public CubeConfiguration registerCube(CmddModel model, String feedDirectory, String userId, Integer cubeState, String cubeFamilyGUID, Long cubeRevision) {
    	
    	Cube cube = model.getCube();
    	
		// The name must contain non-whitespace text, since addDerivedProperties derives the cube
		// database name from it.
		if (cube == null || !StringUtils.hasText(cube.getName())) {
			throw new IllegalArgumentException("Can not import Metadata model that doesn't have cube name defined.");
		}
		
		InputsetVo vo = new InputsetVo();
		vo.setStatus(cubeState);
		vo.setName(cube.getName());
		Date date = new Date();
		vo.setCreationDate(date);
		vo.setUserId(userId);
    
		// Save cubeconfiguration in DB and update cmddModel with new cubeId, needed for GUID creation
		Integer cubeId = inputsetDao.save(vo);
		
		model.getCube().setCubeId(String.valueOf(cubeId)); 
		
		String cubeGUID = guidGenerator.createGUID(cubeId);
		
		CubeConfiguration c = null;
		
		// With no family given the cube founds its own family: the family GUID equals the cube
		// GUID and the revision is the current time in milliseconds.
		if (cubeFamilyGUID == null) {
			c = buildCubeConfiguration(model, feedDirectory, cubeState, cubeGUID, cubeGUID, System.currentTimeMillis());
		} else {
			// A family that is passed in keeps the caller's revision, which may be null when
			// called through the four-argument overload.
			c = buildCubeConfiguration(model, feedDirectory, cubeState, cubeGUID, cubeFamilyGUID, cubeRevision);
		}
		// The same timestamp is used for the creation date, the last CMDD change and the last
		// modification.
		c.setLastCmddChangeDate(date);
		c.setLastModifiedDate(date);
		c.setUserId(userId);
		
		
		// The second save updates the same row with the full configuration, and the assertion
		// fails if a different id comes back.
		String id = saveCubeConfiguration(c);
		Assert.state(id != null && id.equals(String.valueOf(cubeId)), "cubeId and id should match.");
		
		// Read back so the result shows what was stored, with derived properties added again.
		return findCubeConfiguration(String.valueOf(cubeId));
    }
    
    public List<CubeConfiguration> findCompatibleCubes(String cubeVersionInExternalForm) {

    	// Only the family GUID from the parsed version is used, so every revision in the family is
    	// returned.
    	CubeVersion cubeVersion = new CubeVersion(cubeVersionInExternalForm);
    	
    	return findCubeConfigurationByFamily(cubeVersion.getCubeFamilyGUID());
    }
    
    public CubeConfiguration findExactCube(String cubeVersionInExternalForm) {
    	
    	CubeVersion cubeVersion = new CubeVersion(cubeVersionInExternalForm);
    	String cubeFamilyGUID = cubeVersion.getCubeFamilyGUID();
    	Long cubeRevision = cubeVersion.getCubeRevision();
    	
		List<CubeConfiguration> cubes = findCubeConfigurationByRevision(cubeFamilyGUID, cubeRevision);

		CubeConfiguration matchedCube = null;

		// No match gives null, one match is returned, and more than one is an error.
		if (cubes.size() == 1) {
			matchedCube = cubes.get(0);
		} else if (cubes.size() > 1) {
			throw new IllegalStateException(
					"More than one cube found. We should only have one cube for given familyGUID and revision. " 
					+ "cubeFamilyGUID=" + cubeFamilyGUID + ", cubeRevision=" + cubeRevision);
		}
		
    	return matchedCube;
    }
    
    public void incrementCubeRevision(String cubeId) {
    	
    	CubeConfiguration c = findCubeConfiguration(cubeId);
		long nextRevision = 0;
		
		//retry until the time-based revision is unique within the cube family
		int MAX_ATTEMPTS = 3;
		int attemptCount = 0;
		boolean nonUniqueRevision = false;
		
		do{
			// The revision is a millisecond timestamp, so retries within the same millisecond get
			// the same value again.
			nextRevision = System.currentTimeMillis();
			nonUniqueRevision = findCubeConfigurationByRevision(
					c.getCubeFamilyGUID(), nextRevision).size() > 0 ? true : false;				
			
			attemptCount++;
		} while (nonUniqueRevision && attemptCount <= MAX_ATTEMPTS);
		
		// An exception is thrown only if the last value tried still collides within the family;
		// otherwise the new revision is saved.
		if (nonUniqueRevision) {
			throw new RuntimeException("Failed to generate unique revision for cube: " + cubeId);
		}		

		c.setCubeRevision(nextRevision);
		saveCubeConfiguration(c);
		
		
    }

    /**
    * Finds cube using cubeId or name. 
    * 
    * CubeId is always unique and should be used whenever possible, but this
    * method provide cubeName search ability.
    * 
    * @param cubeId cube id
    * @param cubeName cube name
    * 
    * @return CubeConfiguration, null if not found
    * 
    * @throws IllegalStateException if more than one cube match criteria
     */
    public CubeConfiguration findCube(String cubeId, String cubeName) {
		
		CubeConfiguration cube = null;
		
		// The id takes precedence; the name is used only when no id is given.
		if (cubeId == null) {
			cube = findCubeByName(cubeName); //TODO Spend   do we support this?  
		} else {
			cube = findCubeById(cubeId);
		}
		
		return cube;
    }

    
    private CubeConfiguration findCubeByName(String cubeName) {

		if (cubeName == null) {
			return null;
		}    	
    	CubeConfiguration cube = null;

		//TODO Spend   get cube configurations by name
    	List<CubeConfiguration> cubeConfigList = getAllCubeConfigs();
    
		boolean matchFound = false;
		for (CubeConfiguration c : cubeConfigList) {
			    // Names are compared case-insensitively, and finding a second match throws instead
			    // of choosing one.
			    if (cubeName.equalsIgnoreCase(c.getName())) {
					if (matchFound) {
						throw new IllegalStateException(
								new StringBuilder().append("Found multiple cubes with name '")
										.append(cubeName).append("'.")
										.append("This operation is not supported when cube name is not unique.")
										.toString());
					}
					 cube = c;
					 matchFound = true; 
		}
    	}
		return cube;
	}
    
    private CubeConfiguration findCubeById(String cubeId) {
		if (cubeId == null) {
			return null;
		}
		
		CubeConfiguration cube = findCubeConfiguration(cubeId);
		return cube;
	}
    
    public boolean databaseExists(String dbName){

    	return inputsetDao.databaseExists(dbName);
    	
    }
    
    public CubeConfiguration updateRecordVersionToCubeConfiguration(CubeConfiguration c) {
		
		VoConverter voConverter = new VoConverter();
		
		// The converter updates the given object in place, and the same instance is returned.
		voConverter.updateRecordVersionToCubeConfiguration(c);
		
		return c;
	}
}
