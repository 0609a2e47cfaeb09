package com.dorsavik.dao.impl;

import com.dorsavik.dao.BaseDao;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Generic DAO over an entity manager handed in by its creator (unlike AbstractGenericHomeImpl,
 * whose entity manager is injected). Subclasses pass the concrete entity class, so the DAO of an
 * interface type T finds and stores its implementation class.
 */
public class GenericEntityManagerDao<T> implements BaseDao<T> {

	/**
	 * May be a subclass of T, so find returns that class and the result is still assignable to T.
	 */
	private Class<? extends T> _clazz;

	/**
	 * Owned by the creator; this DAO never closes it.
	 */
	private EntityManager em;

	public GenericEntityManagerDao(Class<? extends T> clazz, EntityManager em) {
		_clazz = clazz;
		this.em = em;
	}

	/**
	 * Returns null when no row has the id.
	 */
	public T findByPrimaryKey(Object id) {
		return em.find(_clazz, id);
	}

	/**
	 * Flushes at once, so a new object has its generated id and constraint violations surface
	 * inside save.
	 */
	public void save(T object) {
		em.persist(object);
		em.flush();
	}

	public void delete(T object) {
		// remove needs a managed instance, and unlike save there is no flush, so the row goes at
		// the next flush or commit.
		em.remove(object);
	}

	/**
	 * The list is raw, so a DAO built over an implementation class can hand its rows out as a
	 * list of the interface type.
	 */
	public List executeQuery(String namedQueryString) {
		return em.createNamedQuery(namedQueryString).getResultList();
	}

	public List<T> executeQuery(String namedQueryString, Object... params) {
		return prepareQuery(em.createNamedQuery(namedQueryString), params).getResultList();
	}

	/**
	 * getSingleResult throws NoResultException on no row and NonUniqueResultException on more
	 * than one.
	 */
	public T executeQueryForSingleResult(Query query) {
		// The cast is unchecked, so a row of another type fails only where the caller uses it as
		// T.
		return (T) query.getSingleResult();
	}

	public List executeQueryForGenericObject(String namedQueryString, Object... params) {
		return prepareQuery(em.createNamedQuery(namedQueryString), params).getResultList();
	}

	public Object executeQueryForSingleResult(String namedQueryString, Object... params) {
		return prepareQuery(em.createNamedQuery(namedQueryString), params).getSingleResult();
	}

	public List<T> executeRawQuery(String queryStringWithString, List<Object> params) {
		// params must not be null; an empty list binds nothing.
		return prepareQuery(em.createQuery(queryStringWithString), params.toArray()).getResultList();
	}

	public List<Object> executeNativeQuery(String queryStringWithString, List<Object> params) {
		return prepareQuery(em.createNativeQuery(queryStringWithString), params.toArray()).getResultList();
	}

	/**
	 * Positional parameters are 1-based: params[0] binds to ?1.
	 */
	private Query prepareQuery(Query query, Object... params) {
		for (int i = 0; i < params.length; i++) {
			query.setParameter(i + 1, params[i]);
		}
		return query;
	}

	protected EntityManager getEntityManager() {
		return em;
	}

}
