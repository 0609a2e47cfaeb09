/*
 * Repository for security filter entities, built on the generic home base class and bound to
 * SecurityFilterImpl in its constructor. create wires a new filter to its name, cube filter and
 * data set in memory, and the two finders run named queries declared on SecurityFilterImpl with
 * one positional parameter. Spring's SUPPORTS propagation makes each call join a running
 * transaction, or run without one if none exists.
 */
package com.dorsavik.expensemap.model3.impl;

import com.dorsavik.cubem.model.Filter;
import com.dorsavik.dao.impl.AbstractGenericHomeImpl;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.SecurityFilter;
import com.dorsavik.expensemap.model3.SecurityFilterHome;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * @spring.bean id="securityFilterHome"
 */
@Repository("securityFilterHome")
@Transactional(propagation = Propagation.SUPPORTS)
public class SecurityFilterHomeImpl extends AbstractGenericHomeImpl<SecurityFilter> implements SecurityFilterHome {
	public SecurityFilterHomeImpl() {
		// The base class receives the concrete entity class, since callers only see the
		// SecurityFilter interface.
		super(SecurityFilterImpl.class);
	}

	/**
	 * {@inheritDoc}
	 */
	public SecurityFilter create(final String name, final DataSet ds, final Filter filter) {
		final SecurityFilter sf = new SecurityFilterImpl();

		sf.setName(name);
		sf.setFilter(filter);
		sf.setDataSet(ds);
		// Adding to the data set's collection keeps both sides of the association consistent in
		// memory. A null data set fails here with a NullPointerException, after the filter's
		// fields are already set.
		ds.getSecurityFilters().add(sf);
		return sf;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public List<SecurityFilter> findByDatasetId(final String datasetId) {
		try {
			// Matches rows whose dataSet.id equals the argument.
			return executeQuery("SecurityFilter.byDatasetId", false, new Object[] { datasetId });
		} catch (final ObjectNotFoundException e) {
			// The checked ObjectNotFoundException is rethrown unchecked, so callers need no catch
			// clause.
			throw new RuntimeException("Unexpected error", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public List<SecurityFilter> findBySecurityFilterName(final String securityFilterName) {
		try {
			// The name column is not declared unique, so several filters can come back for one
			// name.
			return executeQuery("SecurityFilter.bySecurityFilterName", false, new Object[] { securityFilterName });
		} catch (final ObjectNotFoundException e) {
			throw new RuntimeException("Unexpected error", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void preRemove(SecurityFilter object) {
	}
}
