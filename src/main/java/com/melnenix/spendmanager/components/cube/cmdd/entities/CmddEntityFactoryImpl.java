/*
 * Creates new, empty CMDD entity implementations for one model. Data files, dimensions, facts and
 * cubes are bound to the model passed to the constructor before they are returned. Fields,
 * data-file fields, measures, custom SQL, rule configurations and derived dimension field mappings
 * come back with no model set. Each call returns a new instance, and nothing is registered in the
 * model.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddEntityFactory;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CustomSql;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFileField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DerivedDimensionFieldMapping;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.RuleConfiguration;

/**
 * Implementation of {@link CmddEntityFactory}. 
 *
 */

public class CmddEntityFactoryImpl implements CmddEntityFactory {
    
    /**
     * This model is set on every model-aware entity the factory creates. It is assigned once in
     * the constructor.
     */
    private CmddModel cmddModel;
    
    public CmddEntityFactoryImpl(CmddModel cmddModel) {
        this.cmddModel = cmddModel;
    }
         
    /* (non-Javadoc)
     * @see com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddEntityFactory#createCubeDatasetField()
     */
    public CubeDatasetField createCubeDatasetField() {
        // No dataset or model is attached; the caller sets these later.
        return  new CubeDatasetFieldImpl();
    }

    public DataFile createDataFile() {
        // The model is set here, so the data file is bound to this model from creation but is not
        // yet added to its file list.
        DataFile file = new DataFileImpl();
        file.setCmddModel(this.cmddModel);
        return file;
    }

    public DataFileField createDataFileField() {
        return new DataFileFieldImpl();
    }

    public Dimension createDimension() {
        // The model is set before returning. The dimension is not added to any cube.
        DimensionImpl dim = new DimensionImpl();
        dim.setCmddModel(this.cmddModel);
        return dim;
    }

    public Fact createFact() {
        // The model is set before returning. The fact is not attached to any cube.
        FactImpl fact = new FactImpl();
        fact.setCmddModel(this.cmddModel);
        return fact;
    }

    public Measure createMeasure() {
        return  new MeasureImpl();
    }
    
    /**
     * Creates new empty {@link Cube}.
     */
    public Cube createCube() {
        // The model is set before returning. The model's own cube is left unchanged until setCube
        // is called.
        Cube cube = new CubeImpl();
        cube.setCmddModel(this.cmddModel);
        return cube;
    }

	public CustomSql createCustomSql() {
		
		return new CustomSqlImpl();
	}

	public RuleConfiguration createRuleConfiguration() {
		
		return new RuleConfigurationImpl();
	}
	
	public DerivedDimensionFieldMapping createDerivedDimensionAttributeMapping() {
		
		// The object returned is a DerivedDimensionFieldMappingImpl, despite the method's
		// "Attribute" name. No model is attached.
		return new DerivedDimensionFieldMappingImpl();
	}

}
