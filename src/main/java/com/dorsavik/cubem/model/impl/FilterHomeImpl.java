/*
 * Data-access bean registered as "filterHome" that creates and stores Filter records through the
 * generic base, which it sets up with FilterImpl as the entity class. SUPPORTS joins a running
 * transaction and otherwise runs without one.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterHome;
import com.dorsavik.dao.impl.AbstractGenericHomeImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("filterHome")
@Transactional(propagation = Propagation.SUPPORTS)
public class FilterHomeImpl 
	extends AbstractGenericHomeImpl<Filter>
	implements FilterHome 
{
	private static final ClassLogger LOGGER = 
		ClassLogger.getInstance(FilterHomeImpl.class);
	
	public FilterHomeImpl() {
		super(FilterImpl.class);
	}
	
	/**
	 * Saves at once and returns the same instance it saved.
	 */
	public Filter create(String name) {
		Filter filter = new FilterImpl();
		filter.setName(name);
		save(filter);
		return filter;
	}

	@Override
	protected void preRemove(Filter f) {}
}
