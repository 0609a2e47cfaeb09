/*
 * Builds and updates the JPA-persisted metadata for one cube dimension from a Dimension
 * description. addDimensionMeta creates a new editable meta and attaches it to the cube. It then
 * has columnMetaUpdateSupport create a column meta per detail column and links every measure
 * already on the cube. updateDimensionMeta refreshes the levels and creates column metas for
 * detail columns that have none. It deletes additional columns that are gone or that match the
 * drop rule, records each deletion in the change objects, and links only newly added measures. One
 * shared test decides skips and drops: a FULL_NM column on a table whose name starts with
 * "hier_node_", in any dimension other than DIMTIME.
 */
package com.melnenix.cubem.service.support;

import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.cube.data.Dimension;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.IntegrationType;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.impl.DimensionMetaImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.Iterator;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * With SUPPORTS propagation these methods join a caller's transaction when one exists and
 * otherwise run without one.
 */
@Repository("dimensionMetaUpdateSupport")
@Transactional(propagation = Propagation.SUPPORTS)
public class DimensionMetaUpdateSupportImpl implements DimensionMetaUpdateSupport
{
    private static final ClassLogger LOGGER = ClassLogger.getInstance(DimensionMetaUpdateSupportImpl.class);

    @Autowired
    private ColumnMetaUpdateSupport columnMetaUpdateSupport;

    @PersistenceContext
    private EntityManager em;

    /**
     * The new meta is added to the cube's dimension list and persisted before any column metas are
     * created for it.
     */
    public DimensionMeta addDimensionMeta(CubeMeta cubeMeta, Dimension dimension)
    {
        LOGGER.info("addNewDimension :: Creating dimension : " + dimension.getName());
        DimensionMeta dimensionMeta = new DimensionMetaImpl();
        dimensionMeta.setName(dimension.getName());
        dimensionMeta.setEditable(true);
        dimensionMeta.setSearchOnly(dimension.isSearchOnly());
        dimensionMeta.setLevels(dimension.getLevels());

        // A null or blank display name falls back to the dimension name, so name "Region" with
        // display name "  " gives display name "Region".
        if (StringUtils.isNotBlank(dimension.getDisplayName()))
        {
            dimensionMeta.setDisplayName(dimension.getDisplayName());
        }
        else
        {
            dimensionMeta.setDisplayName(dimension.getName());
        }
        dimensionMeta.setCubeMeta(cubeMeta);
        // The match ignores case, so a dimension named "dimTime" also gets TIME integration.
        if (dimensionMeta.getName().equalsIgnoreCase("DIMTIME"))
        {
            dimensionMeta.setIntegrationType(IntegrationType.TIME);
        }
        else
        {
            dimensionMeta.setIntegrationType(IntegrationType.DEFAULT);
        }
        cubeMeta.getDimensionMetas().add(dimensionMeta);
        em.persist(dimensionMeta);

        // Iterate over the detail columns of new dimension
        for (DetailColumn dc : dimension.getDetailColumns())
        {
            dimensionMeta.getColumnByName(dc.getName());
            if (skipColumnMeta(dimension, dc))
            {
                continue;
            }
            columnMetaUpdateSupport.createDimensionColumnMeta(dimensionMeta, dc);
        }

        // Every measure already on the cube is linked to the new dimension, not just recently
        // added ones.
        for (MeasureMeta m : cubeMeta.getMeasureMetas())
        {
            dimensionMeta.addMeasure(m);
        }

        return dimensionMeta;

    }

    /**
     * For dimension "Vendor", a column named "full_nm" on table "hier_node_vendor" returns true;
     * in dimension "DIMTIME" the same column returns false. The table prefix check is
     * case-sensitive.
     */
    private boolean skipColumnMeta(Dimension dimension, DetailColumn dc)
    {
        return (!"DIMTIME".equalsIgnoreCase(dimension.getName())
                && "FULL_NM".equalsIgnoreCase(dc.getName()) && dc
                .getTableName().startsWith("hier_node_"));
    }

    /**
     * {@inheritDoc}
     */
    public DimensionMeta updateDimensionMeta(DimensionMeta dimensionMeta, Dimension dimension,
            DatasetChangeInfo changeInfo, DatasetChangeMeta changeMeta)
    {
        // Levels are overwritten outright; columns are then created only where no column meta of
        // that name exists.
        dimensionMeta.setLevels(dimension.getLevels());

        // Iterate over the detail columns of new dimension
        for (DetailColumn dc : dimension.getDetailColumns())
        {
            if (skipColumnMeta(dimension, dc))
            {
                continue;
            }
            ColumnMeta colMeta = dimensionMeta.getColumnByName(dc.getName());
            // its already added, but later dropped. Let us do
            // it again.
            if (colMeta != null && isDropColumnMeta(dimension, colMeta))
            {
                // An existing meta that the drop rule matches is treated as absent, so
                // createDimensionColumnMeta runs for this column again.
                colMeta = null;
            }
            if (colMeta == null)
            {
                LOGGER.info("updateDimensionMeta:: Adding attribute column[" + dc.getName()
                        + "] for the dimension[" + dimensionMeta.getName() + "]");
                columnMetaUpdateSupport.createDimensionColumnMeta(dimensionMeta, dc);
            }
        }

        // An explicit Iterator is used so entries can be removed mid-walk through iter.remove()
        // without a ConcurrentModificationException.
        Iterator<ColumnMeta> iter = dimensionMeta.getAdditionalColumns().iterator();

        while (iter.hasNext())
        {
            ColumnMeta colMeta = iter.next();
            ColumnMeta cmUpdate = colMeta;

            DetailColumn dc = dimension.getColumnByName(colMeta.getName());
            // A column is dropped if it matches the drop rule or if the dimension no longer has a
            // detail column by that name. Both branches add the meta to changeInfo, add its id to
            // changeMeta, remove it from the collection and delete it through em.remove.
            if (isDropColumnMeta(dimension, colMeta))
            {
                changeInfo.getDimAttributesDropped().add(cmUpdate);
                changeMeta.getDimAttributesDropped().add(cmUpdate.getId());
                iter.remove();
                em.remove(colMeta);
            }
            else if (dc == null)
            {
                LOGGER.info("updateDimensionMeta:: Removing attribute " + cmUpdate.getName()
                        + " for dimension " + dimensionMeta.getName());
                changeInfo.getDimAttributesDropped().add(cmUpdate);
                changeMeta.getDimAttributesDropped().add(cmUpdate.getId());
                iter.remove();
                em.remove(colMeta);
            }
        }

        // Only measures listed as added in changeInfo are linked here, unlike addDimensionMeta,
        // which links all of the cube's measures.
        for (MeasureMeta m : changeInfo.getMeasuresAdded())
        {
            dimensionMeta.addMeasure(m);
        }

        return dimensionMeta;
    }

    /**
     * Uses the same test as skipColumnMeta, but applied to an existing column meta's name and
     * table name.
     */
    private boolean isDropColumnMeta(Dimension dimension, ColumnMeta colMeta)
    {
        return (!"DIMTIME".equalsIgnoreCase(dimension.getName())
                && "FULL_NM".equalsIgnoreCase(colMeta
                        .getName()) && colMeta.getTableName().startsWith(
                        "hier_node_"));
    }

}
