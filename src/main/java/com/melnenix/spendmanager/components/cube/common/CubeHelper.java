/*
 * Static shortcuts over the cube registry and the cmdd model. Configurations are looked up by id
 * in the registry. The cmdd XML they carry is parsed into a CmddModel by CubeCmddUtils to read
 * data file names, the default measure or dimensions. Each call parses the XML afresh, so a caller
 * that needs several parts of one model can call getModel once and reuse the result.
 */
package com.melnenix.spendmanager.components.cube.common;

import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This util class is shared by common components.
 * 
 */
public class CubeHelper {
    
    private CubeHelper() {
        //completely static
    }

    public static CubeConfiguration getCubeConfig(final Integer cubeId) {
        // String.valueOf resolves to the Object overload here, so a null id is looked up as the
        // string "null".
        return getCubeConfig(String.valueOf(cubeId));
        
    }
    
	public static CubeConfiguration getCubeConfig(final String cubeId) {
        final CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
        return cubeRegistry.findCubeConfiguration(cubeId);
    }
	
    public static List<String> getFeedFileNames(final CubeConfiguration cubeConfig) {
        CmddModel model = CubeCmddUtils.toModel(cubeConfig.getCmdd());
        List<DataFile> dataFiles = model.getDataFiles();
        
        List<String> fileNames = new ArrayList<String>();
        // Names keep the order of the model's data file list; an empty list yields an empty
        // result.
        for (DataFile f: dataFiles) {
            fileNames.add(f.getFileName());
        }
        
        return fileNames;
    }
    
    /**
     * Utility method that just returns default measure 
     */
    public static Measure findDefaultMeasure(final String cmdd) {
        Measure m = null;
        
        // A null cmdd returns null without parsing.
        if ( cmdd != null ) {
            CmddModel model = CubeCmddUtils.toModel(cmdd);
            m = model.getCube().findDefaultMeasure();
        }
        
        return m;
    }

    /**
     * Returns dimensions corresponding to the dimensionNames.
     */
    public static List<Dimension> getDimensions(final CubeConfiguration cubeConfig, final String[] dimensionNames) {
        return getDimensions(cubeConfig,Arrays.asList(dimensionNames));
    }

    /**
     * Returns dimensions corresponding to the dimensionNames.
     */
    public static List<Dimension> getDimensions(final CubeConfiguration cubeConfig, final List<String> dimensionNames) {
        List<Dimension> dimensionList = new ArrayList<Dimension>();
        // The model is parsed once per call and then queried for each name.
        CmddModel model = CubeCmddUtils.toModel(cubeConfig.getCmdd());
        Cube cube = model.getCube();

        // Names with no matching dimension are skipped and duplicates repeat, so ["Region",
        // "Missing", "Region"] gives two Region entries; the result follows the order of the names
        // given.
        for (String dimensionName : dimensionNames) {
            Dimension dim = cube.findDimensionByName(dimensionName);
            if (dim != null)
                dimensionList.add(dim);
        }
        
        return dimensionList;
    }
    
    /**
     * Utility method that returns the cmdd model 
     */
    public static CmddModel getModel(final CubeConfiguration cubeConfig) {
        return CubeCmddUtils.toModel(cubeConfig.getCmdd());
    }

    /**
     * Utility method that returns the cmdd model 
     */
    public static CmddModel getModel(final String cmdd) {
        return CubeCmddUtils.toModel(cmdd);
    }
    
    public static String getModelAsXml(final CmddModel model) {
        return CubeCmddUtils.toXml(model);
    }
}
