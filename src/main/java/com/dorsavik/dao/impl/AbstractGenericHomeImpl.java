/*
 * Base class for entity DAO ("home") classes, built around one concrete entity class and a JPA
 * EntityManager injected for persistence unit "SAV". The constructor finds the entity's primary
 * interface by the rule that the concrete name equals the interface name plus "Impl". That
 * interface name then prefixes the default find-all named query. Subclasses run named or JPQL
 * queries through the protected execute methods, and all of them share prepareQuery to bind
 * positional parameters starting at 1. Overloads that take a flag turn an empty result into
 * ObjectNotFoundException, naming the query and its parameters.
 */
package com.dorsavik.dao.impl;

import com.dorsavik.dao.GenericHome;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

/**
 * Common Generic Implementation used by Home Implementation classes.
 */
public abstract class AbstractGenericHomeImpl<T> implements GenericHome<T> {

	/**
	 * The concrete entity class passed to em.find and used in error messages.
	 */
	private Class<? extends T> _clazz;

	/**
	 * The primary interface found by the constructor; it is never null after construction, because
	 * the constructor throws otherwise.
	 */
	private Class<?> _entityInterfaceType;

	public AbstractGenericHomeImpl(Class<? extends T> clazz) {
		_clazz = clazz;
		// getInterfaces lists only interfaces declared directly on this class, and only simple
		// names are compared. For example, AnalyticConditionImpl matches AnalyticCondition
		// whatever its package.
		for (Class<?> c : clazz.getInterfaces()) {
			if (_clazz.getSimpleName().equals(c.getSimpleName() + "Impl")) {
				_entityInterfaceType = c;
				break;
			}
		}
		if (_entityInterfaceType == null)
			throw new IllegalArgumentException("Class "
					+ clazz
					+ " does not implement primary interface,by convention Concrete Class Name is <PrimaryInterfaceName>Impl ");
	}

	public final void remove(T object) {
		// The subclass hook runs first; if it throws, em.remove is not reached.
		preRemove(object);
		em.remove(object);
	}

	protected abstract void preRemove(T object);

	public final void save(T object) {
		em.persist(object);
		// Flushing sends the insert at once, so database constraint errors surface from this call
		// rather than later at commit.
		em.flush();
	}

	public final T findByPrimaryKey(Object id) throws ObjectNotFoundException {
		// em.find returns null when no row has this key; that case is turned into
		// ObjectNotFoundException, so callers never receive null.
		T obj = em.find(_clazz, id);
		if (obj == null)
			throw new ObjectNotFoundException("Failed to get "
					+ "object of type " + _clazz.getName()
					+ " with primary key " + id, null);
		return obj;
	}

	public final List<T> findAll() {
		// The named query must be defined as "<PrimaryInterface>.selectAll", for example
		// "AnalyticCondition.selectAll".
		return em.createNamedQuery(getFindAllQuery()).getResultList();
	}

	protected String getFindAllQuery() {
		return _entityInterfaceType.getSimpleName() + ".selectAll";
	}

	protected final List<T> executeQuery(String namedQueryString,
			Object... params) {
		Query query = prepareQuery(namedQueryString, true, params);
		return query.getResultList();
	}

	private Query prepareQuery(String queryString, boolean namedQuery,
			Object... params) {
		Query query = null;
		if (namedQuery)
			query = em.createNamedQuery(queryString);
		else
			query = em.createQuery(queryString);
		for (int i = 0; i < params.length; i++) {
			// JPA positional parameters are 1-based, so params[0] binds to ?1 and params[2] binds
			// to ?3.
			query.setParameter(i + 1, params[i]);
		}
		return query;
	}

	protected final List<T> executeQuery(String namedQueryString,
			boolean throwExceptionWhenNoResultsFound, Object... params)
			throws ObjectNotFoundException {
		List<T> results = executeQuery(namedQueryString, params);
		if (throwExceptionWhenNoResultsFound && results.isEmpty()) {
			throw new ObjectNotFoundException("No matching records found of type "
							+ _clazz.getSimpleName()
							+ ". Query String: "
							+ namedQueryString
							+ ". Parameters ["
							+ convertToStr(params) + "].", null);
		}
		return results;
	}

	protected final T executeQueryForSingleResult(String namedQueryString,
			Object... params) {
		Query query = prepareQuery(namedQueryString, true, params);
		// getSingleResult throws NoResultException for zero rows and NonUniqueResultException for
		// more than one row.
		return (T) query.getSingleResult();
	}

	protected final Object executeQueryForSingleResult(String namedQueryString,
			boolean throwExceptionWhenNoResultsFound, Object... params)
			throws ObjectNotFoundException {
		try {
			return executeQueryForSingleResult(namedQueryString, params);
		} catch (NoResultException ex) {
			if (throwExceptionWhenNoResultsFound) {
				throw new ObjectNotFoundException("No matching records found of type "
								+ _clazz.getSimpleName()
								+ ". Query String: "
								+ namedQueryString
								+ ". Parameters ["
								+ convertToStr(params) + "].", null);
			}
			return null;
		}
	}

	protected final List<T> executeRawQuery(String queryString, Object... params) {
		// The string is treated as JPQL text rather than as the name of a named query.
		Query query = prepareQuery(queryString, false, params);
		return query.getResultList();
	}

	/**
	 * Joins the parameters with commas and no spaces: [5, "x", null] gives "5,x,null", and an
	 * empty array gives "".
	 */
	private String convertToStr(Object[] params) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			b.append(params[i]);
			if (i < (params.length - 1)) {
				b.append(",");
			}
		}
		return b.toString();
	}

	protected final EntityManager getEntityManager() {
		return em;
	}

	/**
	 * Every query and persistence method in this class goes through this injected EntityManager.
	 */
	@PersistenceContext(unitName = "SAV")
	private EntityManager em;

}
