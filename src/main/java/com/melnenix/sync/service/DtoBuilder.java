package com.melnenix.sync.service;

/**
 * Builds the data synchronisation DTO of one record of the application, by the record's id, so
 * it can be sent to the other side.
 *
 * @param <T> the DTO class
 */
public interface DtoBuilder<T> {

	/**
	 * The DTO of the record with the given id.
	 */
	public T getDTO(String id);

	/**
	 * The DTO class this builder makes.
	 */
	public Class<T> getEntityType();
}
