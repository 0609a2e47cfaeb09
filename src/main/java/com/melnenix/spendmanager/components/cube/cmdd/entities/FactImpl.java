/*
 * Models the fact table of a cube metadata model. It holds the fact's id, name and options,
 * derives the system columns the table needs, and keeps dimension links and cube measures in step
 * with its fields. Measure and sys-id columns are built from the model's entity factory and cube
 * on every call rather than stored. Dimension links are looked up by target dimension id, and are
 * either updated in place or created and added once. Each view getter builds a new view object
 * over this fact; the basic view takes a copy of the current fields and a table name derived from
 * the fact name.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.cmdd.dbviews.BasicFactDbViewImpl;
import com.melnenix.spendmanager.components.cube.cmdd.dbviews.DetailFactDbViewImpl;
import com.melnenix.spendmanager.components.cube.cmdd.dbviews.IntegratedFactDbViewImpl;
import com.melnenix.spendmanager.components.cube.cmdd.dbviews.RelationFactDbViewImpl;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.IntegratedFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.RelationFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddEntityFactory;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DimensionLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.LinkFactory;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class FactImpl extends CubeDatasetImpl implements Fact {
    private static final Logger logger = Logger.getLogger(FactImpl.class);

    private String factId;
    private String factName;
    private String description;
    private String processAction;
    private boolean optimizefact;

    public FactImpl() {
        // Tags every instance as a FACT dataset; no other type is passed.
        super(DatasetType.FACT);
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getFactId() {
        return factId;
    }

    @Override
    public String getEntityId() {
        // The generic entity id is the fact id, so it stays null until setFactId is called.
        return getFactId();
    }

    @Override
    public void setFactId(String factId) {
        this.factId = factId;
    }

    @Override
    public String getFactName() {
        return factName;
    }

    @Override
    public void setFactName(String factName) {
        this.factName = factName;
    }

    public String getProcessAction() {
        return processAction;
    }

    @Override
    public void setProcessAction(String processAction) {
        this.processAction = processAction;
    }

    @Override
    public boolean isOptimizefact() {
        return optimizefact;
    }

    public void setOptimizefact(boolean optimizefact) {
        this.optimizefact = optimizefact;
    }

    private String getTableNameForBasicFactDbView() {
        // The basic view's table name is the fact name passed through SqlUtils.formatEntityForSQL,
        // so renaming the fact changes the table that the next basic view points at.
        return SqlUtils.formatEntityForSQL(factName);
    }

    /**
     * Maps a view type string to a freshly built view. EXTENDED_FACT_VIEW yields the integrated
     * view. Any other value, null included, leaves o null, so null is returned. The basic view is
     * reached only through the no-argument overload.
     */
    public DbView getDbView(String type) {
        Object o = null;
        if ("RELATION_FACT_VIEW".equals(type)) {
            o = getRelationFactDbView();
        } else if ("DETAIL_FACT_VIEW".equals(type)) {
            o = getDetailFactDbView();
        } else if ("EXTENDED_FACT_VIEW".equals(type)) {
            o = getIntegratedFactDbView();
        }
        return (DbView) o;
    }

    @Override
    public List<DbView> geDbViews() {
        // Holds only the relation and detail views, in that order; the basic and integrated views
        // are not part of this list.
        List<DbView> deviews = new ArrayList<DbView>();
        deviews.add(getRelationFactDbView());
        deviews.add(getDetailFactDbView());
        return deviews;
    }

    /**
     * Returns the basic fact view.
     */
    public DbView getDbView() {
        return getBasicFactDbView();
    }

    @Override
    public BasicFactDbView getBasicFactDbView() {
        String viewName = "BASIC_FACT_VIEW";
        String tableName = getTableNameForBasicFactDbView();
        // The fields are copied into a new list, so fields added to or removed from this fact
        // afterwards do not change the list held by a view already built.
        List<CubeDatasetField> supportedAttributes = new ArrayList<CubeDatasetField>();
        supportedAttributes.addAll(getFields());
        return new BasicFactDbViewImpl(getCmddModel(), viewName, tableName, supportedAttributes);
    }

    private CubeDatasetField createSysIdField() {
        // Builds the fact's own primary sys-id column by passing factName and FACT_SYS_ID to the
        // builder, then attaches it to this fact.
        SysIdFieldBuilder sysIdFieldBuilder = new SysIdFieldBuilder(getCmddModel().getCmddEntityFactory());
        CubeDatasetField field = sysIdFieldBuilder.createPkSysIdField(factName, "FACT_SYS_ID");
        field.setDataset(this);
        return field;
    }

    /**
     * Returns one foreign-key sys-id column for each cube dimension that reports a foreign key
     * from the fact, in the cube's dimension order. For example, a cube with three dimensions, two
     * of them flagged, yields two fields. With no cube or no flagged dimension, the list is empty.
     */
    public List<CubeDatasetField> getDimensionSysIdFields() {
        List<CubeDatasetField> dimSysIdFields = new ArrayList<CubeDatasetField>();
        CmddModel cmddModel = getCmddModel();
        Cube cube = cmddModel.getCube();
        if (cube != null) {
            SysIdFieldBuilder sysIdFieldBuilder = new SysIdFieldBuilder(cmddModel.getCmddEntityFactory());
            for (Dimension d : cube.getDimensions()) {
                if (d.isFkFromFactExists()) {
                    CubeDatasetField field = sysIdFieldBuilder.createFkSysIdField(d.getDimensionName(), "DIMENSION_SYS_ID");
                    field.setDataset(this);
                    dimSysIdFields.add(field);
                }
            }
        }
        return dimSysIdFields;
    }

    @Override
    public List<CubeDatasetField> getMeasureFields() {
        // Turns each cube measure into a fresh system column with role MEASURE, whose id and name
        // are both the measure name and whose type, default, size and scale come from the measure.
        // Returns an empty list when the model has no cube.
        List<CubeDatasetField> measures = new ArrayList<CubeDatasetField>();
        CmddModel cmddModel = getCmddModel();
        Cube cube = cmddModel.getCube();
        if (cube != null) {
            for (Measure m : cube.getMeasures()) {
                CubeDatasetField measureField = getCmddModel().getCmddEntityFactory().createCubeDatasetField();
                measureField.setId(m.getMeasureName());
                measureField.setName(m.getMeasureName());
                measureField.setRole("MEASURE");
                measureField.setDataType(m.getDataType());
                measureField.setDefaultValue(m.getDefaultValue());
                measureField.setSize(m.getSize());
                measureField.setScale(m.getScale());
                // Measure columns are never nullable, unlike the created_date and
                // trx_enrichment_id columns.
                measureField.setNullable(false);
                measureField.setSystem(true);
                measureField.setDataset(this);
                measures.add(measureField);
            }
        }
        return measures;
    }

    @Override
    public List<CubeDatasetField> getSystemFields() {
        // Gathers the generated columns in a fixed order: measures, created_date,
        // trx_enrichment_id, the fact sys id, then one sys id per linked dimension. For a cube
        // with two measures and one linked dimension, that is 2 + 1 + 1 + 1 + 1 = 6 fields.
        List<CubeDatasetField> systemFields = new ArrayList<CubeDatasetField>();
        CubeDatasetField createdDateField = createCreatedDateField();
        CubeDatasetField trxEnrichmentIdField = createTrxEnrichmentIdField();
        systemFields.addAll(getMeasureFields());
        systemFields.add(createdDateField);
        systemFields.add(trxEnrichmentIdField);
        systemFields.add(createSysIdField());
        systemFields.addAll(getDimensionSysIdFields());
        // The created_date and trx_enrichment_id builders do not set the dataset, so this loop is
        // what attaches those two to the fact; the other fields already point here.
        for (CubeDatasetField field : systemFields) {
            field.setDataset(this);
        }
        return systemFields;
    }

    /**
     * Describes a nullable, non-OLAP system timestamp column that defaults to current_timestamp,
     * with size and scale zero.
     */
    private CubeDatasetField createCreatedDateField() {
        //TODO: move into SystemFieldBuilder class
        CmddEntityFactory factory = getCmddModel().getCmddEntityFactory();

        CubeDatasetField field = factory.createCubeDatasetField();
        field.setId("created_date");
        field.setName("created_date");
        field.setRole("CREATED_DATE");
        field.setDataType("timestamp");
        field.setDefaultValue("current_timestamp");
        field.setNullable(true);
        field.setSystem(true);
        field.setSize(0);
        field.setScale(0);
        field.setOlap(false);
        return field;
    }

    /**
     * Describes a nullable, non-OLAP system string column of size 255 with no default.
     */
    private CubeDatasetField createTrxEnrichmentIdField() {
        //TODO: move into SystemFieldBuilder class
        CmddEntityFactory factory = getCmddModel().getCmddEntityFactory();
        CubeDatasetField field = factory.createCubeDatasetField();
        field.setId("trx_enrichment_id");
        field.setName("trx_enrichment_id");
        field.setRole("TRANSACTION_ENRICHMENT_ID");
        field.setDataType("string");
        field.setDefaultValue(null);
        field.setNullable(true);
        field.setSystem(true);
        field.setSize(255);
        field.setScale(0);
        field.setOlap(false);
        return field;
    }

    @Override
    public IntegratedFactDbView getIntegratedFactDbView() {
        return new IntegratedFactDbViewImpl(this);
    }

    /**
     * Only builds the id string (the name Spend gives fact-table_Spend); it does not set factId.
     */
    public String createFactId(String name) {
        return "fact-table_" + name;
    }

    /**
     * When no link targets the dimension, findDimensionLink returns null and that null is handed
     * to removeLink.
     */
    public void removeForeignKey(String dimensionId) {
        DimensionLink dimLink = findDimensionLink(dimensionId);
        removeLink(dimLink);
    }

    @Override
    public void addForeignKey(Dimension dim, String factFieldName) {
        // A null dimension is rejected before any lookup. A null factFieldName is accepted and
        // produces a link with no owner or target id fields.
        if (dim == null) {
            throw new RuntimeException("Missing input parameter.");
        }
        setDimensionLink(dim, factFieldName);
    }

    /**
     * TODO: if idFieldNameForLinkOwner is null then don't create a dimension link
     */
    private void setDimensionLink(Dimension dim, String idFieldNameForLinkOwner) {
        // Reuses an existing link to the same dimension, matched case-insensitively, so repeated
        // calls update one link instead of adding duplicates; only a newly created link is added
        // at the end.
        DimensionLink dimensionLink = findDimensionLink(dim.getDimensionId());
        boolean isNewLink = false;
        if (dimensionLink == null) {
            LinkFactory linkFactory = getCmddModel().getLinkFactory();
            dimensionLink = linkFactory.createDimensionLink(getFactId());
            isNewLink = true;
        }
        if (idFieldNameForLinkOwner != null) {
            // The owner side stores the id of the fact field found by name; the target side stores
            // the id of the dimension's PK field.
            String idFieldIdForLinkOwner = findFieldIdByName(idFieldNameForLinkOwner);
            CubeDatasetField idFieldForLinkTarget = dim.findFieldByRole("PK");
            String idFieldIdForLinkTarget = idFieldForLinkTarget.getId();
            dimensionLink.setIdFieldForLinkOwner(idFieldIdForLinkOwner);
            dimensionLink.setIdFieldForLinkTarget(idFieldIdForLinkTarget);
        }
        else {
            // Set dimension link with no associated entityField
            dimensionLink.setIdFieldForLinkOwner(null);
            dimensionLink.setIdFieldForLinkTarget(null);
        }
        // The dimension's SYS_ID field name is recorded for both ends, so the fact side uses the
        // same column name as the dimension. Unlike the id fields above, these hold the field's
        // name rather than its id.
        CubeDatasetField sysIdFieldForLinkTarget = dim.findFieldByRole("SYS_ID");
        String sysIdFieldIdForLinkTarget = sysIdFieldForLinkTarget.getName();
        String sysIdFieldIdForLinkOwner = sysIdFieldIdForLinkTarget;
        dimensionLink.setSysIdFieldForLinkOwner(sysIdFieldIdForLinkOwner);
        dimensionLink.setSysIdFieldForLinkTarget(sysIdFieldIdForLinkTarget);
        dimensionLink.setTargetId(dim.getDimensionId());
        // Adding only after every property is set means any check made by addLink sees the
        // complete link. An existing link was changed in place and is not added again.
        if (isNewLink) {
            addLink(dimensionLink);
        }
    }

    /**
     * Returns the first link whose target id equals dimensionId, ignoring case, and that is a
     * DimensionLink. A null dimensionId or no match gives null.
     */
    @Override
    public DimensionLink findDimensionLink(String dimensionId) {
        List<Link> links = getLinks();
        DimensionLink dimLink = null;
        if (dimensionId != null) {
            for (Link link : links) {
                if (dimensionId.equalsIgnoreCase(link.getTargetId()) &&
                    (link instanceof DimensionLink)) {
                    dimLink = (DimensionLink)link;
                    break;
                }
            }
        }
        return dimLink;
    }

    @Override
    public List<DimensionLink> findDimensionLinks() {
        // Collects every DimensionLink, in stored order, into a new list and skips other link
        // types; removing from the result does not touch the fact's links.
        List<DimensionLink> allDimensionLinks = new ArrayList<DimensionLink>();
        List<Link> links = getLinks();
        for (Link link : links) {
            if (link instanceof DimensionLink) {
                allDimensionLinks.add((DimensionLink)link);
            }
        }
        return allDimensionLinks;
    }

    @Override
    public void removeAllFields() {
        // After the fields are cleared, all cube measures are dropped too, since measures are
        // built from fact fields; this expects the model to have a cube.
        super.removeAllFields();
        Cube cube = getCube();
        cube.removeAllMeasures();
    }

    @Override
    public CubeDatasetField removeFieldByName(String fieldName) {
        CubeDatasetField removedField = super.removeFieldByName(fieldName);
        Cube cube = getCube();
        // Drops every measure that uses the removed field's name, so the cube keeps no measure
        // pointing at a missing column; this step runs whether or not a field was found.
        List<Measure> measures = cube.findMeasuresUsingFactFieldName(fieldName);
        for (Measure m : measures) {
            cube.removeMeasureByName(m.getMeasureName());
        }
        return removedField;
    }

    private Cube getCube() {
        CmddModel cmddModel = getCmddModel();
        return cmddModel.getCube();
    }

    @Override
    public CubeDatasetField getSysIdField() {
        return findFieldByRole("FACT_SYS_ID");
    }

    @Override
    public CubeDatasetField getIdField() {
        return findFieldByRole("PK");
    }

    public RelationFactDbView getRelationFactDbView() {
        return new RelationFactDbViewImpl(this);
    }

    @Override
    public DetailFactDbView getDetailFactDbView() {
        return new DetailFactDbViewImpl(this);
    }
}
