/*
 * Contract for applying one incoming supplier organization record; implementations may throw any
 * exception.
 */
package com.melnenix.dsf;

import com.melnenix.vsm.sync.dto.SupplierOrganizationDTO;

public interface SupplierOrganizationSync {

	public void sync (final SupplierOrganizationDTO supplierOrganizationDTO) throws Exception;

}
