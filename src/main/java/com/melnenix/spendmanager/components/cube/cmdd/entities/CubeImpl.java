/*
 * Models one cube: a fact, a list of measures and a list of dimensions, plus a CmddModel whose
 * factories supply new fields and links. Dimensions are grouped by the data source type string
 * their own link reports, such as FILE, KB, RULES or TIME. addRuleDimension and addTimeDimension
 * each build a dimension with a builder and add it to the cube. They then link it to its source
 * and register a foreign key for it on the fact. createDerivedDimensionMapping rebuilds an
 * existing dimension's fields and source link from a mapping. setCmddModel and setFact must be
 * called before these methods run.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModelAware;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DerivedDimensionFieldMapping;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromDatasetLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromRulesLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromTimeLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.LinkFactory;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.RuleLink;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class CubeImpl extends LinkAwareAdapter implements Cube, CmddModelAware
{
	private String cubeId;
	private String name;
	private String description;
	private Fact fact;
	/**
	 * Created in the constructor and returned without copying by getMeasures, so callers that
	 * change that list change the cube.
	 */
	private List<Measure> measures;
	/**
	 * Returned without copying by getDimensions; dimensions added through that list are seen by
	 * every lookup here.
	 */
	private List<Dimension> dimensions = new ArrayList<Dimension>();
	private CmddModel cmddModel;

	public CubeImpl()
	{
		this.measures = new ArrayList<Measure>();
	}

	public void setFact(Fact fact)
	{
		this.fact = fact;
	}

	public Fact getFact()
	{
		return this.fact;
	}

	/**
	 * Returns the rule dimension whose rules link targets the given dimension.
	 */
	public Dimension findRuleDimension(Dimension targetDimension)
	{
		Dimension foundDim = null;
		DerivedFromRulesLink link;

		// A null target or a target without an id yields null without scanning.
		if (targetDimension == null || targetDimension.getDimensionId() == null)
		{
			return foundDim;
		}

		List<Dimension> ruleDims = getRuleDimensions();

		for (Dimension dimension : ruleDims)
		{
			// Every dimension of type RULES is assumed to carry a DerivedFromRulesLink as its data
			// source link; the match on target dimension id is case-sensitive.
			link = (DerivedFromRulesLink) dimension.getDataSourceLink();
			if (targetDimension.getDimensionId().equals(link.getTargetDimensionId()))
			{
				foundDim = dimension;
				break;
			}
		}

		return foundDim;
	}

	public List<Dimension> getDatasetDerivedDimensions()
	{
		return getDerivedDimensions("DATASET");
	}

	public List<Dimension> getFileDerivedDimensions()
	{
		return getDerivedDimensions("FILE");
	}

	public List<Dimension> getKbDerivedDimensions()
	{
		return getDerivedDimensions("KB");
	}

	public List<Dimension> getRuleDimensions()
	{
		return getDerivedDimensions("RULES");
	}

	public List<Dimension> getTimeDimensions()
	{
		return getDerivedDimensions("TIME");
	}

	/**
	 * Returns the dimensions that were derived from a particular source.
	 * 
	 * @param type Source type, e.g., FILE, KB, TIME, RULES, etc.
	 * @return List of dimensions matching the source type.
	 */
	private List<Dimension> getDerivedDimensions(String type)
	{
		List<Dimension> matchedDimensions = new ArrayList<Dimension>();
		for (Dimension dimension : dimensions)
		{
			// Dimensions whose source type is null never match; the comparison is case-sensitive.
			if (type.equals(dimension.getDataSourceType()))
			{
				matchedDimensions.add(dimension);
			}
		}

		return matchedDimensions;
	}

	public List<Measure> findMeasuresUsingFactFieldName(String fieldName)
	{
		List<Measure> matchedMeasures = new ArrayList<Measure>();
		for (Measure measure : measures)
		{
			// fieldName must not be null. A measure matches when either of its two attribute names
			// equals it exactly; for example, "amount" matches a measure whose second attribute is
			// "amount".
			if (fieldName.equals(measure.getAttributeName1()) || fieldName.equals(measure.getAttributeName2()))
			{
				matchedMeasures.add(measure);
			}
		}

		return matchedMeasures;
	}

	public Measure removeMeasureByName(String measureName)
	{
		Measure removedMeasure = null;
		if (measureName != null)
		{
			for (Measure measure : measures)
			{
				// Case-insensitive, so "Total" removes a measure named "TOTAL"; only the first
				// match is removed.
				if (measureName.equalsIgnoreCase(measure.getMeasureName()))
				{
					removedMeasure = measure;
					// The loop breaks right after the removal, so the iterator is not advanced
					// over the changed list, which avoids a ConcurrentModificationException.
					measures.remove(measure);
					break;
				}
			}
		}

		return removedMeasure;
	}

	public Measure removeMeasureById(String measureId)
	{
		Measure removedMeasure = null;
		if (measureId != null)
		{
			for (Measure measure : measures)
			{
				if (measureId.equalsIgnoreCase(measure.getMeasureId()))
				{
					removedMeasure = measure;
					measures.remove(measure);
					break;
				}
			}
		}

		return removedMeasure;
	}

	public Measure findMeasureByName(String measureName)
	{
		Measure foundMeasure = null;
		if (measureName != null)
		{
			for (Measure measure : measures)
			{
				// Measure and dimension lookups by name or id here all ignore case and return the
				// first match, or null.
				if (measureName.equalsIgnoreCase(measure.getMeasureName()))
				{
					foundMeasure = measure;
					break;
				}
			}
		}

		return foundMeasure;
	}

	public Measure findMeasureById(String measureId)
	{
		Measure foundMeasure = null;
		if (measureId != null)
		{
			for (Measure measure : measures)
			{
				if (measureId.equalsIgnoreCase(measure.getMeasureId()))
				{
					foundMeasure = measure;
					break;
				}
			}
		}

		return foundMeasure;
	}

	public List<Dimension> getDimensions()
	{
		return this.dimensions;
	}

	public Dimension findDimensionByName(String dimensionName)
	{
		Dimension foundDimension = null;
		if (dimensionName != null)
		{
			for (Dimension dimension : dimensions)
			{
				if (dimensionName.equalsIgnoreCase(dimension.getDimensionName()))
				{
					foundDimension = dimension;
					break;
				}
			}
		}

		return foundDimension;
	}

	public Dimension findDimensionById(String dimensionId)
	{
		Dimension foundDimension = null;
		if (dimensionId != null)
		{
			for (Dimension dimension : dimensions)
			{
				if (dimensionId.equalsIgnoreCase(dimension.getDimensionId()))
				{
					foundDimension = dimension;
					break;
				}
			}
		}

		return foundDimension;
	}

	public Dimension removeDimensionById(String dimensionId)
	{
		Dimension removedDimension = null;
		if (dimensionId != null)
		{
			for (Dimension dimension : dimensions)
			{
				if (dimensionId.equalsIgnoreCase(dimension.getDimensionId()))
				{
					removedDimension = dimension;
					// As with measures, breaking right after the removal keeps the for-each loop
					// from advancing over the changed list.
					dimensions.remove(dimension);
					break;
				}
			}
		}

		return removedDimension;
	}

	public void addDimension(Dimension dimension)
	{
		this.dimensions.add(dimension);
	}

	public List<Measure> getMeasures()
	{
		return this.measures;
	}

	public void addMeasure(Measure measure)
	{
		this.measures.add(measure);
	}

	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the cubeId
	 */
	public String getCubeId()
	{
		return cubeId;
	}

	/**
	 * @param cubeId the cubeId to set
	 */
	public void setCubeId(String cubeId)
	{
		this.cubeId = cubeId;
	}

	public String getEntityId()
	{
		return getCubeId();
	}

	public String createCubeId(String name)
	{
		// Only builds the id and does not store it; for example, "Spend" gives "cube-meta_Spend",
		// and a null name gives "cube-meta_null".
		return "cube-meta_" + name;
	}

	public void createDerivedDimensionMapping(Dimension dim, CubeDataset dataSourceDataset,
	  DerivedDimensionFieldMapping mapping)
	{
		// Remove any dimension attributes and dataset links (previous or current state)
		dim.removeDataSourceLink();
		// Both the old source link and the old fields are dropped first, so the rebuilt dimension
		// carries only the state from this mapping.
		dim.removeAllFields();

		// Add the attributes that have roles
		Map<String, String> attributeToRoleMap = mapping.getDerivedFieldToRoleMap();

		// Generate the derived dimension field set
		Set<Entry<String, String>> entries = attributeToRoleMap.entrySet();
		// Each map entry adds one field whose name and id are both the entry key and whose role is
		// the entry value.
		for (Entry<String, String> entry : entries)
		{
			String name = entry.getKey();
			String role = entry.getValue();

			CubeDatasetField attribute = createNewDerivedDimensionAttribute(name, role);
			dim.addField(attribute);
		}

		// Add the derived -from link
		LinkFactory linkFactory = getCmddModel().getLinkFactory();
		// The link is owned by the dimension id and points at the source dataset's entity id,
		// carrying the mapping's derived-to-source field map.
		DerivedFromDatasetLink dffLink = linkFactory.createDerivedFromDatasetLink(dim.getDimensionId());
		String entityId = dataSourceDataset.getEntityId();

		dffLink.setOwnerToSourceFieldIdMappings(mapping.getDerivedToSourceFieldMap());
		dffLink.setTargetId(entityId);
		dim.addLink(dffLink);

	}

	private CubeDatasetField createNewDerivedDimensionAttribute(String attributeName, String role)
	{
		// Every derived field gets the same defaults: a nullable OLAP string field of size 200
		// with no default value.
		CubeDatasetField attribute = cmddModel.getCmddEntityFactory().createCubeDatasetField();
		attribute.setId(attributeName);
		attribute.setName(attributeName);
		attribute.setDataType("string");
		attribute.setDefaultValue(null);
		attribute.setNullable(true);
		attribute.setOlap(true);
		attribute.setRole(role);
		attribute.setSize(200);
		return attribute;
	}

	public CmddModel getCmddModel()
	{
		return cmddModel;
	}

	public void setCmddModel(CmddModel cmddModel)
	{
		this.cmddModel = cmddModel;
	}

	public Dimension addRuleDimension(String ruleTargetDimensionName)
	{
		// Find the mapping or target dimension
		Dimension ruleTargetDimension = findDimensionByName(ruleTargetDimensionName);
		RuleDimensionCmddBuilder ruleDimensionBuilder = new RuleDimensionCmddBuilder(this.cmddModel);
		Dimension ruleDim = null;

		// Nothing is built or linked unless the target dimension exists and has rule-based mapping
		// enabled; otherwise null is returned.
		if (ruleTargetDimension != null && ruleTargetDimension.isRuleBasedMappingEnabled() == true)
		{
			// construct the default rule dimension
			ruleDim = ruleDimensionBuilder.createRuleDimensionCmdd(ruleTargetDimension.getDimensionName());

			// add the dimension to the cube
			addDimension(ruleDim);

			// connect the rule dimensions to the target dimension
			LinkFactory linkFactory = cmddModel.getLinkFactory();
			// The rules link on the new dimension points back to the target through its target
			// dimension id, with the generic target id left null.
			DerivedFromRulesLink dfrLink = linkFactory.createDerivedFromRulesLink(ruleDim.getEntityId());
			dfrLink.setTargetDimensionId(ruleTargetDimension.getDimensionId());
			dfrLink.setTargetId(null);
			ruleDim.addLink(dfrLink);

			// connect the target dimension to the rule dimension
			RuleLink ruleLink = linkFactory.createRuleLink(ruleTargetDimension.getEntityId());
			ruleLink.setRuleDimensionId(ruleDim.getEntityId());
			ruleLink.setTargetId(ruleDim.getEntityId());
			ruleTargetDimension.addLink(ruleLink);

			// add a foreign key to the fact
			String factFieldName = null;
			// Passes null as the fact field name; the fact must already be set, because this line
			// uses it without a null check.
			this.fact.addForeignKey(ruleDim, factFieldName);
		}

		return ruleDim;
	}

	public Dimension addTimeDimension()
	{
		Dimension timeDimension = null;
		CubeDataset ds = getFact();
		// Without a fact, or without a fact field holding the "TD" role, no time dimension is
		// built and null is returned.
		if (ds != null)
		{
			TimeDimensionCmddBuilder timeDimBuilder = new TimeDimensionCmddBuilder(this.cmddModel);

			CubeDatasetField date = ds.findFieldByRole("TD");
			if (date != null)
			{
				// construct the default time dimension
				timeDimension = timeDimBuilder.createTimeDimensionCmdd(timeDimBuilder.getDefaultTimeDimensionName());

				// add the dimension to the cube
				this.addDimension(timeDimension);

				// connect the cube dimension to the fact and specify the date field that is the source of
				// the
				// dimension
				LinkFactory linkFactory = cmddModel.getLinkFactory();
				DerivedFromTimeLink dftLink = linkFactory.createDerivedFromTimeLink(timeDimension.getEntityId());
				// The time link records the fact's date field by name and points at the fact's
				// entity id.
				dftLink.setTimeAttributeName(date.getName());
				dftLink.setTargetId(ds.getEntityId());
				timeDimension.addLink(dftLink);

				// add a foreign key to the fact
				String factFieldName = null;
				this.fact.addForeignKey(timeDimension, factFieldName);
			}

		}

		return timeDimension;
	}

	public Measure findDefaultMeasure()
	{
		Measure defaultMeasure = null;
		// Returns the first measure flagged as default, or null if none is flagged.
		for (Measure measure : this.getMeasures())
		{
			if (measure.isDefaultMeasure() == true)
			{
				defaultMeasure = measure;
				break;
			}
		}

		return defaultMeasure;
	}

	public void removeAllMeasures()
	{
		this.measures.clear();
	}
}
