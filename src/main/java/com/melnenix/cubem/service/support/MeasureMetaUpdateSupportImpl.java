/*
 * Adds a measure definition to a cube's metadata. If the cube already has a measure of that name,
 * the existing one is returned unchanged. Otherwise a new MeasureMetaImpl is filled from the
 * Measure, attached to the cube's first fact metadata on both sides of the link, and persisted
 * through the injected EntityManager. The SUPPORTS propagation means it joins any transaction that
 * is already open.
 */
package com.melnenix.cubem.service.support;

import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.MeasureType;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.impl.MeasureMetaImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("measureMetaUpdateSupport")
@Transactional(propagation = Propagation.SUPPORTS)
public class MeasureMetaUpdateSupportImpl implements MeasureMetaUpdateSupport {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(MeasureMetaUpdateSupportImpl.class);

    @PersistenceContext
    private EntityManager em;

    public MeasureMeta addMeasureMeta(Measure measure, CubeMeta cubeMeata) {
        String currencySymbol = "";
        // Only SPEND measures get the dollar symbol. Every other type stores an empty string,
        // still with PREFIX position.
        if (measure.getMeasureType() == MeasureType.SPEND) {
            currencySymbol = "$";
        }
        // The first element that the fact set's iterator yields is used. An empty set makes next()
        // throw NoSuchElementException, and it does so before the name lookup.
        FactMeta fact = cubeMeata.getFactMetas().iterator().next();        
        MeasureMeta measureMeta = cubeMeata.getMeasureByName(measure.getName());
        if (measureMeta != null) {
            return measureMeta;
        }


        LOGGER.info("addNewMeasure :: Adding new measure - " + measure.getName() +
                                                       "]..[" + measure.getDisplayName() +
                                                       "].as.[" + measure.getDisplayFormat() + "].as.[" + measure.getMeasureClass().name() + "]");
        // An existing measure with this name is reused above, so a new one is created only when
        // none exists.
        measureMeta = new MeasureMetaImpl();
        measureMeta.setFieldName(measure.getColumnName());
        measureMeta.setDisplayName(measure.getDisplayName());
        measureMeta.setFormat(measure.getDisplayFormat());
        measureMeta.setType(measure.getMeasureType().name());
        measureMeta.setDataClass(measure.getMeasureClass().name());
        measureMeta.setName(measure.getName());
        measureMeta.setFieldName(measure.getColumnName());
        measureMeta.setCurrencySymbol(currencySymbol);
        measureMeta.setCurrencySymbolPosition("PREFIX");
        measureMeta.setFactMeta(fact);
        // Adding the measure to the fact's list, as well as setting its fact, keeps the in-memory
        // fact in step with the new row.
        fact.getMeasureMetas().add(measureMeta);
        em.persist(measureMeta);

        return measureMeta;

    }
}
