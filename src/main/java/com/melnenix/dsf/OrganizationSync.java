/*
 * Contract for applying one incoming organization record; implementations may throw any exception.
 */
package com.melnenix.dsf;

import com.melnenix.vsm.sync.dto.OrganizationDTO;

public interface OrganizationSync {

	public void sync (final OrganizationDTO organizationDTO) throws Exception;

}
