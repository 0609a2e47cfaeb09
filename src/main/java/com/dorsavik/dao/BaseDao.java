package com.dorsavik.dao;

import java.util.List;

import javax.persistence.Query;

/**
 * 
 * This interface is base of all the Home interfaces.
 *         <p>
 *         It defines the set of methods useful to manage object of the
 *         underlying concrete class.
 */
public interface BaseDao<T> {

	/**
	 * Find the Entity bean via its ID
	 * 
	 * @param id -
	 *            The ID of entity to find
	 * @return Entity bean with id supplied
	 */
	public T findByPrimaryKey(Object id);

	/**
	 * Saves the supplied Object
	 * 
	 * @param object
	 *            The object to be saved.
	 */
	public void save(T object);

	/**
	 * Removes the supplied Object from the Database.
	 * 
	 * @param object -
	 *            The object that must be deleted.
	 */
	public void delete(T object);

	/**
	 * Execute NamedQuery without parameters
	 * 
	 * @param namedQueryString
	 * @return List<T>
	 */
	public List<T> executeQuery(String namedQueryString);

	/**
	 * Execute NamedQuery with ? placeholder,Parameter start with 1..N
	 * 
	 * @param namedQueryString
	 * @param params
	 * @return List<T>
	 */
	public List<T> executeQuery(String namedQueryString, Object... params);

	/**
	 * Executes the supplied query.
	 * 
	 * @param query -
	 *            The query to be executed.
	 * @return a single Object.
	 */
	public T executeQueryForSingleResult(Query query);

	/**
	 * Execute NamedQuery with ? placeholder, Parameter start with 1..N
	 * 
	 * @param namedQueryString
	 * @param params
	 * @return List
	 */
	public List executeQueryForGenericObject(String namedQueryString,
			Object... params);

	/**
	 * Executes the supplied Named/JPA query.
	 * 
	 * Any indexed Parameters are denotated by question marks "?"
	 * 
	 * 
	 * @param namedQueryString -
	 *            The name of the Named Query to be executed.
	 * @param params -
	 *            The parameters with which the query must be run.
	 * @return a single result.
	 */
	public Object executeQueryForSingleResult(String namedQueryString,
			Object... params);

	/**
	 * Execute query with String Concatenated ,Parameter start with 1..N
	 * 
	 * @param queryStringWithString
	 * @param params
	 * @return List<T>
	 */
	public List<T> executeRawQuery(String queryStringWithString,
			List<Object> params);

	/**
	 * Execute Native Query with String Concatenated ,Parameter start with 1..N
	 * 
	 * @param queryStringWithString
	 * @param params
	 * @return List<Object>
	 */
	public List<Object> executeNativeQuery(String queryStringWithString,
			List<Object> params);

}
