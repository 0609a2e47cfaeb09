/*
 * Contract for applying one incoming user record; implementations may throw any exception.
 */
package com.melnenix.dsf;

import com.melnenix.vsm.sync.dto.UserDTO;

public interface UserSync {

	public void sync(final UserDTO userDTO) throws Exception;

}
