/*
 * Models a cube dimension as a CubeDatasetImpl of type DIMENSION, with feature flags,
 * attribute-name settings and allowed rule configurations. Its kind (dataset-derived, rule, time,
 * knowledge-base or simple) is not stored. getDimensionType and the isXxx predicates work it out
 * each time from the class of the data source link. The view accessors build a new view object on
 * every call from the current state. System fields come from a SysIdFieldBuilder that uses the
 * model's entity factory, so a model must be set before getSystemFields is called. findFieldByRole
 * is overridden so that a PK lookup falls back to the name-role field.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.cmdd.dbviews.DetailDimensionDbViewImpl;
import com.melnenix.spendmanager.components.cube.cmdd.dbviews.ExtendedDimensionDbViewImpl;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.ExtendedDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.RuleConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DataSourceLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromDatasetLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromFileLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromKbLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromRulesLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromTimeLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DimensionLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DimensionImpl extends CubeDatasetImpl implements Dimension {
	private static final Logger logger = Logger.getLogger(DimensionImpl.class);
	private String dimensionId;
	private String dimensionName;
	private String description;
	private boolean clusteringEnabled;
	private boolean classificationEnabled;
	private boolean ruleBasedMappingEnabled;
	private boolean editable;
	private String processAction;
	/**
	 * Kept as a string. No parsing or range check happens here.
	 */
	private String minMatchScore;
	private boolean defaultDimension;

	/**
	 * getAllowedRuleConfigurations returns this same list, so callers share it.
	 */
	private List<RuleConfiguration> allowedRuleConfigurations = new ArrayList<RuleConfiguration>();
	private String idAttributeName;
	private String nameAttributeName; 
	private String descriptionAttributeName;
	private String parentIdAttributeName;
	private String foreignKeyAttributeName;


	/**
	 * Fixes the dataset type to DIMENSION in the superclass.
	 */
	public DimensionImpl() {
		super(DatasetType.DIMENSION);
	}
	
	public List<RuleConfiguration> getAllowedRuleConfigurations() {
		return allowedRuleConfigurations;
	}
	
	public void addAllowedRuleConfiguration(RuleConfiguration r) {
		allowedRuleConfigurations.add(r);
	}
	
	public void removeAllAllowedRuleConfigurations() {
		allowedRuleConfigurations.clear();
	}

	/**
	 * The dimension id serves as the entity id.
	 */
	public String getEntityId() {
		return getDimensionId();
	}

	/**
	 * The extended view's table name is dimensionName formatted by SqlUtils.formatEntityForSQL.
	 */
	private String getTableNameForExtendedDimensionDbView() {
		return SqlUtils.formatEntityForSQL(dimensionName);
	}

	/**
	 * Both getDbView and getBasicDimensionDbView return a fresh detail view built on this
	 * dimension.
	 */
	public DbView getDbView() {
		return getDetailDimensionDbView();
	}

	public BasicDimensionDbView getBasicDimensionDbView() {
		return getDetailDimensionDbView();
	}

	/**
	 * The view gets a fixed view name, a table derived from the dimension name, and a new list
	 * holding the current fields. Fields added to the dimension afterwards do not appear in a view
	 * that was already built.
	 */
	public ExtendedDimensionDbView getExtendedDimensionDbView() {
		String viewName = "EXTENDED_DIMENSION_VIEW";
		String tableName = getTableNameForExtendedDimensionDbView();
		List<CubeDatasetField> supportedAttributes = new ArrayList<CubeDatasetField>();
		supportedAttributes.addAll(getFields());
		return new ExtendedDimensionDbViewImpl(getCmddModel(), viewName, tableName, supportedAttributes);
	}

	/**
	 * Passes this, so the view reads the dimension's own state rather than a snapshot list.
	 */
	public DetailDimensionDbView getDetailDimensionDbView() {
		return new DetailDimensionDbViewImpl(this);
	}

	public boolean isClassificationEnabled() {
		return classificationEnabled;
	}

	public void setClassificationEnabled(boolean classificationEnabled) {
		this.classificationEnabled = classificationEnabled;
	}

	public boolean isClusteringEnabled() {
		return clusteringEnabled;
	}

	public void setClusteringEnabled(boolean clusteringEnabled) {
		this.clusteringEnabled = clusteringEnabled;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDimensionId() {
		return dimensionId;
	}

	public void setDimensionId(String dimensionId) {
		this.dimensionId = dimensionId;
	}

	public String getDimensionName() {
		return dimensionName;
	}

	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public String getProcessAction() {
		return processAction;
	}

	public void setProcessAction(String processAction) {
		this.processAction = processAction;
	}

	public boolean isRuleBasedMappingEnabled() {
		return ruleBasedMappingEnabled;
	}

	public void setRuleBasedMappingEnabled(boolean ruleBasedMappingEnabled) {
		this.ruleBasedMappingEnabled = ruleBasedMappingEnabled;
	}

	public boolean isDefaultDimension() {
		return defaultDimension;
	}

	public void setDefaultDimension(boolean defaultDimension) {
		this.defaultDimension = defaultDimension;
	}
	
	/**
	 * The type is chosen by the class of the data source link, tested in this order. A null link
	 * fails every instanceof test and yields "simple", as does any link class not matched below.
	 */
	public String getDimensionType() {
		DataSourceLink dsLink = this.getDataSourceLink();
		String dimensionType = null;
		if (dsLink instanceof DerivedFromDatasetLink) {
			DerivedFromDatasetLink dffLink = (DerivedFromDatasetLink) dsLink;
			// More than one owner-to-source field mapping gives "multicolumnderived". For example,
			// 2 mappings give multicolumnderived, while 1 or 0 give singlecolumnderived.
			if (dffLink.getOwnerToSourceFieldIdMappings().size() > 1) {
				dimensionType = "multicolumnderived";
			}else {
				dimensionType = "singlecolumnderived";
			}
		} else if (dsLink instanceof DerivedFromRulesLink) {
			dimensionType = "rule";
		}else if (dsLink instanceof DerivedFromTimeLink) {
			dimensionType = "time";
		}else if (dsLink instanceof DerivedFromKbLink) {
			dimensionType = "kbderived";
		} else {
			dimensionType = "simple";
		}
		return dimensionType;
	}

	public String getMinMatchScore() {
		return minMatchScore;
	}

	public void setMinMatchScore(String minMatchScore) {
		this.minMatchScore = minMatchScore;
	}


	/**
	 * Builds the id of a dimension from its name by naming convention.
	 */
	public String createDimensionId(String dimensionName) {
		// A null name yields null rather than "dimension_null". For example, "Region" gives
		// "dimension_Region". This dimension's own id is neither read nor set.
		if (dimensionName == null) {
			return null;
		}
		return "dimension_" + dimensionName;
	}

	public String getDescriptionAttributeName() {
		return descriptionAttributeName;
	}
	
	public void setDescriptionAttributeName(String descriptionAttributeName) {
		this.descriptionAttributeName = descriptionAttributeName;
	}
	
	public String getForeignKeyAttributeName() {
		return foreignKeyAttributeName;
	}
	
	public void setForeignKeyAttributeName(String foreignKeyAttributeName) {
		this.foreignKeyAttributeName = foreignKeyAttributeName;
	}
	
	public String getIdAttributeName() {
		return idAttributeName;
	}
	
	public void setIdAttributeName(String idAttributeName) {
		this.idAttributeName = idAttributeName;
	}
	
	public String getNameAttributeName() {
		return nameAttributeName;
	}
	
	public void setNameAttributeName(String nameAttributeName) {
		this.nameAttributeName = nameAttributeName;
	}
	
	public String getParentIdAttributeName() {
		return parentIdAttributeName;
	}
	
	public void setParentIdAttributeName(String parentIdAttributeName) {
		this.parentIdAttributeName = parentIdAttributeName;
	}
	

	/**
	 * Each of these predicates tests only the class of the data source link, so a null link makes
	 * all of them false.
	 */
	public boolean isDerivedFromKb() {
		DataSourceLink link = this.getDataSourceLink();
		if(link instanceof DerivedFromKbLink) { 
			return true;
		}
		return false;
	}
	
	public boolean isDerivedFromFile() {
		DataSourceLink link = this.getDataSourceLink();
		if(link instanceof DerivedFromFileLink) { 
			return true;
		}
		return false;
	}
	
	public boolean isDerivedFromDataset() {
		DataSourceLink link = this.getDataSourceLink();
		if(link instanceof DerivedFromDatasetLink) { 
			return true;
		}
		return false;
	}
	
	public boolean isRuleDimension() {
		DataSourceLink link = this.getDataSourceLink();
		if (link instanceof DerivedFromRulesLink) { 
			return true;
		}
		return false;
	}
	
	public boolean isTimeDimension() {
		DataSourceLink link = this.getDataSourceLink();
		if (link instanceof DerivedFromTimeLink) { 
			return true;
		}
		return false;
	}
	
	/**
	 * Walks model, cube and fact in turn, and returns false as soon as any of them is null.
	 */
	public boolean isFkFromFactExists() {
		boolean result = false;
		CmddModel cmddModel = this.getCmddModel();
		if( cmddModel == null) {
			return false;
		}
		Cube cube = cmddModel.getCube();
		if( cube == null) {
			return false;
		}
		Fact fact = cube.getFact();
		if (fact == null) {
			return false;
		}
		List<Link> links = fact.getLinks();
		for (Link link : links) {
			if (link.getTargetId() == null)
				System.out.println(link.getLinkId() +", type:" + link.getLinkType());
			// A link counts only when its target id equals this dimension's id and it is a
			// DimensionLink. The first such link ends the scan. A null dimension id never matches.
			if (link.getTargetId() != null && link.getTargetId().equals(this.getDimensionId())) {
				if (link instanceof DimensionLink) {
					result = true;
					break;					
				}
			}
		}
		return result;
	}

	/**
	 * Builds a new PK field with role SYS_ID, named from dimensionName. It reads the entity
	 * factory from the model, so the model must already be set.
	 */
	private CubeDatasetField createSysIdField() {
		SysIdFieldBuilder sysIdFieldBuilder = new SysIdFieldBuilder(getCmddModel().getCmddEntityFactory());
		CubeDatasetField field = sysIdFieldBuilder.createPkSysIdField(dimensionName, "SYS_ID"); 
		return field;
	}
	/**
	 * Searches the existing fields for the SYS_ID role and does not build one. The PK fallback in
	 * findFieldByRole does not apply to this role.
	 */
	public CubeDatasetField getSysIdField() {
		return findFieldByRole("SYS_ID") ;
	}
	public CubeDatasetField getIdField() {
		// The findFieldByRole override already falls back from PK to name, so idField is null here
		// only when neither role is present.
		CubeDatasetField idField = findFieldByRole("PK");
		if ( idField == null) {
			idField = findFieldByRole("name");
		}
		return idField;
	}
	
	private CubeDatasetField getParentSysIdField() {
		SysIdFieldBuilder sysIdFieldBuilder = new SysIdFieldBuilder(getCmddModel().getCmddEntityFactory());
		CubeDatasetField field = sysIdFieldBuilder.createParentSysIdField(dimensionName, "PARENT_SYS_ID"); 
		return field;
	}

	/**
	 * Builds new field objects on every call. For a time dimension the list is NODE_ID,
	 * PARENT_SYS_ID and SYS_ID, so 3 fields. Other dimensions also get LEVEL_NUM, NUM_CHILDREN, a
	 * placement id and a created date, which makes 7. Data enrichment fields are added when
	 * classification, clustering or rule-based mapping is enabled. SYS_ID always comes last.
	 */
	public List<CubeDatasetField> getSystemFields() {
		List<CubeDatasetField> systemFields = new ArrayList<CubeDatasetField>();
		SysIdFieldBuilder sysIdFieldBuilder = new SysIdFieldBuilder(getCmddModel().getCmddEntityFactory());
		systemFields.add(sysIdFieldBuilder.createUndefinedIntegerField("NODE_ID"));
		systemFields.add(getParentSysIdField());
		if (!isTimeDimension()) {
			systemFields.add(sysIdFieldBuilder.createUndefinedIntegerField("LEVEL_NUM"));
			systemFields.add(sysIdFieldBuilder.createUndefinedIntegerField("NUM_CHILDREN"));
			systemFields.add(sysIdFieldBuilder.createPlacementIdField());
			systemFields.add(sysIdFieldBuilder.createCreatedDateField());
			if (classificationEnabled || clusteringEnabled || ruleBasedMappingEnabled) {
				systemFields.addAll(sysIdFieldBuilder.createDataEnrichmentFields());
			}
		}
		systemFields.add(createSysIdField());
		// Points every new system field back at this dimension as its dataset.
		for (CubeDatasetField field : systemFields) {
			field.setDataset(this);
		}
		return systemFields;
	}
	
	// Descrizione : restituisce dalla lista dei fields, la lista dei attributi che possono essere referenziati
	// Un campo può essere referenziato se :
	// -  Il field del dataset è Olap
	// -  Il campo NON ha ruolo "name", "PK" oppure "pid"
	public List<String> getFieldNamesThatCanBeReferences() {
		List<CubeDatasetField> fields = this.getDataFields();
		List<String> selectedFieldNames = new ArrayList<String>();
		for (CubeDatasetField field: fields) {
			String role = field.getRole();
			// A null role becomes "" so the equals tests cannot throw. Such a field is selected
			// whenever it is OLAP.
			role =  (role == null) ? "" : role; 
			if ( field.isOlap() && !role.equals("PK") && !role.equals("pid") && !role.equals("name")  ) {
				selectedFieldNames.add(field.getName());
			}
		}
		return selectedFieldNames;
	}
	
	/**
	 * Only a PK lookup has a fallback: when no field carries PK, the name-role field is returned.
	 * For example, a dimension whose only key field has role name still answers
	 * findFieldByRole("PK"). Other roles get no fallback.
	 */
	public CubeDatasetField findFieldByRole(String fieldRole) {
		CubeDatasetField foundField = super.findFieldByRole(fieldRole);
		if ( foundField == null && "PK".equals(fieldRole)) {
			foundField = super.findFieldByRole("name");
		}
		
		return foundField;
	}
	

	
}
