/*
 * Assembles a time Dimension from the model's entity factory. It sets the id, name and description
 * from the given name, switches off rule mapping, classification and clustering, adds four
 * non-nullable OLAP attributes, and points the id, parent-id and name attributes at fixed column
 * names. NODE_ID and PARENT_NODE_ID are referenced only by name; no fields are added for them
 * here.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;

/**
 * Creates the time dimension CMDD entity.
 * 
 */
class TimeDimensionCmddBuilder {

	/**
	 * Exposed through getDefaultTimeDimensionName only; createTimeDimensionCmdd always uses the
	 * name the caller passes in.
	 */
	private static final String DEFAULT_TIME_DIMENSION_NAME = "DIMTIME";
	private static final String NODE_ID = "NODE_ID";
	private static final String PARENT_NODE_ID = "PARENT_NODE_ID";
	private static final String FULL_NM = "FULL_NM";
	private static final String BEGIN_DATE="BEGIN_DATE";
	private static final String END_DATE="END_DATE";
	private static final String SORT_BY="SORT_BY";
	
	private CmddModel cmddModel;

	TimeDimensionCmddBuilder(CmddModel cmddModel) {
		this.cmddModel = cmddModel;
	}

	public String getDefaultTimeDimensionName() {
		return DEFAULT_TIME_DIMENSION_NAME;
	}
	
	public Dimension createTimeDimensionCmdd(String dimensionName) {
		Dimension timeDim = cmddModel.getCmddEntityFactory().createDimension();
	
		// The dimension computes its own id from the name, so the id follows whatever rule
		// createDimensionId applies.
		timeDim.setDimensionId(timeDim.createDimensionId(dimensionName));
		timeDim.setDimensionName(dimensionName);
		timeDim.setDescription(dimensionName+" time dimension");
	
		timeDim.setRuleBasedMappingEnabled(false);
		timeDim.setClassificationEnabled(false);
		timeDim.setClusteringEnabled(false);
		
		// FULL_NM is the only attribute given a role ("name") and is also registered as the name
		// attribute below; its default is an empty string.
		timeDim.addField(createAttribute(FULL_NM,"string", "name", 50, ""));
		// The datetime attributes pass a null size, which isNull turns into 0.
		timeDim.addField(createAttribute(BEGIN_DATE,"datetime", null,null, "0000-00-00"));
		timeDim.addField(createAttribute(END_DATE,"datetime", null,null, "0000-00-00"));
		// Size 11 matches the length of the eleven-zero default.
		timeDim.addField(createAttribute(SORT_BY, "string",null,11, "00000000000"));
		timeDim.setIdAttributeName(NODE_ID);
		timeDim.setParentIdAttributeName(PARENT_NODE_ID);
		timeDim.setNameAttributeName(FULL_NM);

		return timeDim;
	}
	
	/**
	 * Scale and the system flag are not set here, unlike the fields built by SysIdFieldBuilder.
	 */
	private CubeDatasetField  createAttribute(String name,String type, String role,Integer size, String defaultValue) {
		CubeDatasetField  attr = cmddModel.getCmddEntityFactory().createCubeDatasetField();
		attr.setId(name);
		attr.setName(name);
		attr.setNullable(false);
		attr.setDefaultValue(defaultValue);
		attr.setOlap(true);
		attr.setDataType(type);
		attr.setSize(isNull(size,0));
		attr.setRole(role);
		return attr;
	}
	/**
	 * Unboxes the optional size, for example isNull(null, 0) gives 0 and isNull(11, 0) gives 11.
	 */
	private int isNull(Integer value, int defaultValue) {
		return value==null? defaultValue: value;
	}
	
	
}
