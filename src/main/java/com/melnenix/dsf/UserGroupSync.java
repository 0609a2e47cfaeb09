/*
 * Contract for applying one incoming user group record; implementations may throw any exception.
 */
package com.melnenix.dsf;

import com.melnenix.vsm.sync.dto.UserGroupDTO;

public interface UserGroupSync {

	public void sync(final UserGroupDTO userGroupDTO) throws Exception;

}
