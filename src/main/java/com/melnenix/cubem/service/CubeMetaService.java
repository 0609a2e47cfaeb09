package com.melnenix.cubem.service;

import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;

/**
 * Read access to the cube meta model.
 */
public interface CubeMetaService {

	/**
	 * Returns null when no cube meta has this id.
	 */
	public CubeMeta getCubeMetaById(String id);

	/**
	 * Returns null when no column meta has this id.
	 */
	public ColumnMeta getColumnMetaById(String id);

	/**
	 * Returns the cube meta of the bookmark, or null when no cube holds that bookmark.
	 */
	public CubeMeta getCubeMetaByEMBookmarkId(String EMBookmarkId);

}
