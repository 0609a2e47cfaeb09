/*
 * Provides the Spring repository for summary items, with lookups that run named queries filtered
 * by the ID of a summary, dimension or measure, and two create methods. Each create method builds
 * an item that holds one value, links it to its summary and to either a dimension or a measure on
 * both sides of each link, then saves it. The class-level SUPPORTS propagation means these methods
 * join a caller's transaction when one exists and run without one otherwise.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.CubeSummary;
import com.dorsavik.cubem.model.CubeSummaryItem;
import com.dorsavik.cubem.model.CubeSummaryItemHome;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.dao.impl.AbstractGenericHomeImpl;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("cubeSummaryItemHome")
@Transactional(propagation = Propagation.SUPPORTS)
public class CubeSummaryItemHomeImpl extends AbstractGenericHomeImpl<CubeSummaryItem> implements CubeSummaryItemHome {
    public CubeSummaryItemHomeImpl() {
		// Passes the concrete entity class to the generic base, which uses it for entity-level
		// operations such as save.
		super(CubeSummaryItemImpl.class);
    }

    public List<CubeSummaryItem> findByCubeSummaryID(final String ID) throws ObjectNotFoundException {
		return executeQuery("CubeSummaryItem.byCubeSummaryID", false, new Object[] { ID });
    }

    public List<CubeSummaryItem> findByDimensionMetaID(final String ID) throws ObjectNotFoundException {
		return executeQuery("CubeSummaryItem.byDimensionMetaID", false, new Object[] { ID });
    }

    public List<CubeSummaryItem> findByMeasureMetaID(final String ID) throws ObjectNotFoundException {
		return executeQuery("CubeSummaryItem.byMeasureMetaID", false, new Object[] { ID });
    }

	@Override
	public void preRemove(CubeSummaryItem object) {
    }

	/**
	 * Sets only the dimension link, not the measure one. Adding the item to both parents' lists
	 * keeps the in-memory graph consistent, and save is still needed because DimensionMetaImpl
	 * cascades only removal. A null cs or dim throws NullPointerException before anything is
	 * saved.
	 */
	public CubeSummaryItem create(CubeSummary cs, DimensionMeta dim, double val) {
		CubeSummaryItem item = new CubeSummaryItemImpl();

		item.setCubeSummary(cs);
		item.setValue(val);

		item.setDimensionMeta(dim);
		cs.getCubeSummaryItems().add(item);
		dim.getCubeSummaryItems().add(item);

		save(item);

		return item;
	}

	/**
	 * Mirror of the dimension overload: only the measure link is set, and the item is added to
	 * both parents' lists before being saved.
	 */
	public CubeSummaryItem create(CubeSummary cs, MeasureMeta mes, double val) {
		CubeSummaryItem item = new CubeSummaryItemImpl();

		item.setCubeSummary(cs);
		item.setValue(val);

		item.setMeasureMeta(mes);
		cs.getCubeSummaryItems().add(item);
		mes.getCubeSummaryItems().add(item);

		save(item);

		return item;
	}

}
