/*
 * Contract for applying one incoming category record; implementations may throw any exception.
 */
package com.melnenix.dsf;

import com.melnenix.vsm.sync.dto.CategoryDTO;

public interface CategorySync {

	public void sync (final CategoryDTO categoryDTO) throws Exception;

}
