package com.dorsavik.expensemap.view2.impl;

import com.dorsavik.expensemap.view2.ContextView;
import com.dorsavik.expensemap.view2.ContextViewHome;
import com.dorsavik.expensemap.view2.DimensionState;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Ordered list of table views for one session; index 0 is always treated as the main dimension
 * view.
 */
public class ContextViewImpl implements ContextViewHome, ContextView {

	/** "tableViews" property */
	public List<TableView> tableViews = new ArrayList<TableView>(0);

	/** "zSession" property */
	public ZSession zSession;

	public List<TableView> getTableViews() {
		return this.tableViews;
	}

	public ZSession getZSession() {
		return this.zSession;
	}

	public void setZSession(final ZSession zs) {
		this.zSession = zs;
	}

	public ContextView create() {
		return new ContextViewImpl();
	}

	/**
	 * True as soon as any table view has a multiple-keep entry or a dimension state with a
	 * non-zero member; every view must have a non-null dimension state.
	 */
	public boolean hasContextFilters() {
		for (TableView tv : tableViews) {
			Collection<DimensionState> keeps = tv.getMultipleKeeps();
			if (!keeps.isEmpty()) {
				return true;
			}

			DimensionState dimState = tv.getDimensionState();
			if (dimState.getMember() != 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Name match ignores case; returns null when no view matches, so callers must check the
	 * result.
	 */
	public TableView getTableView(String dimensionName) {
		for (TableView tv : tableViews) {
			if (tv.getDimensionState().getName().equalsIgnoreCase(dimensionName)) {
				return tv;
			}
		}

		return null;
	}

	/**
	 * Expects a non-empty list, a set session and a view for dimensionName; otherwise get(0), the
	 * session call or leftTV throws.
	 */
	public void swapReport(String dimensionName) {
		// The DimensionView at 0 index in the session is the MainDimension
		TableView mainTV = tableViews.get(0);
		zSession.setMainViewMode("Table");

		// If dimensionName dimension is mainDimension then just expand it
		if (mainTV.getDimensionState().getName().equalsIgnoreCase(dimensionName)) {
			if (!mainTV.isExpanded()) {
				mainTV.setExpanded(true);
			}

			// No swapping needed
			return;
		}

		TableView leftTV = getTableView(dimensionName);

		leftTV.setExpanded(true);
		// Set the index swapped with main DimensionView
		int orgIndex = tableViews.indexOf(leftTV);
		// Moves the chosen view to index 0 and the old main view to its slot, so the main
		// dimension changes.
		Collections.swap(tableViews, 0, orgIndex);

		// Send new report views as a part of response
		leftTV.setUseViewCache(false);
		mainTV.setUseViewCache(false);
	}

	public TableView getMainDimensionView() {
		return tableViews.get(0);
	}
}
