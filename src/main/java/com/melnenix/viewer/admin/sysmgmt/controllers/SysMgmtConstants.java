/*
 * Defines shared string constants for system management: message keys prefixed "errkey" for
 * dataset, user and role permission failures and for dataset create, update, delete and upgrade
 * errors, plus two context words and two cube id upgrade keys.
 */
package com.melnenix.viewer.admin.sysmgmt.controllers;

/**
 * All fields of an interface are implicitly public, static and final, so implementing classes can
 * use these names unqualified.
 */
public interface SysMgmtConstants {
	public static final String ERR_DUPLICATE_NAME = "errkey.lmyra.duplicateName";
	public static final String ERR_NO_DATASET_EDIT_PERM = "errkey.no.permission.to.edit.dataset";
	public static final String ERR_NO_DATASET_CREATE_PERM = "errkey.no.permission.to.create.dataset";
	public static final String ERR_NO_DATASET_DELETE_PERM = "errkey.no.permission.to.delete.dataset";
	public static final String ERR_ACTIVE_DATASET_DELETE = "errkey.active.dataset.delete";
	public static final String ERR_ACTIVE_DATASET_UNLOAD = "errkey.active.dataset.unloaded";
	public static final String ERR_DATASET_DELETE_REF_FOUND = "errkey.dataset.delete.ref.found";
	/**
	 * This key and the next both cover company-scoped duplicates when creating a dataset; one is
	 * for the dataset name and the other for its display name.
	 */
	public static final String ERR_DATASET_CREATE_DUPLICATE_COMPANY_DATASET_NAME   = "errkey.dataset.create.duplicate.dataset.company";
	public static final String ERR_DATASET_CREATE_DUPLICATE_COMPANY_DATASET_DISPLAY_NAME  = "errkey.dataset.create.duplicate.dataset.display.name.company";
	public static final String ERR_DATASET_CREATE_LEGACYCUBE_UPGRADE = "errkey.dataset.create.legacycube.upgrade";
	public static final String ERR_DATASET_CREATE_UPDATE = "errkey.dataset.create.update";
	public static final String ERR_DATASET_UPDATE= "errkey.dataset.update";
	/**
	 * This constant holds the same string as ERR_DATASET_UPDATE, so any lookup or comparison by
	 * value treats the two as one key.
	 */
	public static final String ERR_DATASET_UPDATE_STAT= "errkey.dataset.update";
	public static final String ERR_DATASET_CREATE_LINK_ERR= "errkey.dataset.create.linkerror";
	public static final String ERR_DATASET_CREATE_UNKNOWN_ERR = "errkey.dataset.create.unknown.error";
	public static final String ERR_DATASET_DELETE_UNKNOWN_ERR = "errkey.dataset.delete.unknown.error";
	public static final String ERR_DATASET_CREATE_LMYRA_ERR = "errkey.dataset.create.no.lmyra.error";
	public static final String ERR_DATASET_CREATE_OLAP_CONN_ERROR =   "errkey.dataset.create.olap.conn.error";
	public static final String INVALID_SECURITY_FILTERS = "errkey.invalid.security.filters";
	/**
	 * These two context values are plain words without the "errkey" prefix, unlike the error keys
	 * around them.
	 */
	public static final String UPDATE_CONTEXT = "update";
	public static final String CREATE_CONTEXT = "create";
	/**
	 * These are the success and error outcome keys for a cube id upgrade; like the context words,
	 * they have no "errkey" prefix.
	 */
	public static final String CUBE_ID_UPGRADE_SUCCESS = "cube.id.upgraded.successfully";
	public static final String CUBE_ID_UPGRADE_ERROR = "cube.id.update.error";
	
	/**
	 * The user and role keys below follow the same "errkey.no.permission.to.<action>.<object>"
	 * pattern as the dataset permission keys.
	 */
	public static final String ERR_USER_EDIT_PERMISSION = "errkey.no.permission.to.edit.user";
	public static final String ERR_USER_CREATE_PERMISSION = "errkey.no.permission.to.create.user";
	public static final String ERR_USER_VIEW_PERMISSION = "errkey.no.permission.to.view.user";
	
	public static final String ERR_ROLE_EDIT_PERMISSION = "errkey.no.permission.to.edit.role";
	public static final String ERR_ROLE_VIEW_PERMISSION = "errkey.no.permission.to.view.role";
	public static final String ERR_ROLE_CREATE_PERMISSION = "errkey.no.permission.to.create.role";
}
