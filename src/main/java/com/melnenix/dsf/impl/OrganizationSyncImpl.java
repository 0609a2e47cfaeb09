/*
 * Mirrors incoming organization records into ACCompany entries through the shared
 * ACManagerSession. If the record is flagged deleted, the matching company is removed. Records
 * that have a parent are ignored. Each remaining top-level record updates an existing company,
 * found by UUID or else by additional code, or creates a new one; the record's name, code and UUID
 * are then copied onto it before saving.
 */
package com.melnenix.dsf.impl;

import com.melnenix.dsf.OrganizationSync;
import com.melnenix.vsm.sync.dto.OrganizationDTO;
import com.dorsavik.acl.model.ACCompany;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.impl.ACCompanyImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("organizationSync")
@Transactional(readOnly = true)
public class OrganizationSyncImpl implements OrganizationSync {

    @Autowired
    private ACManagerSession acManagerSession;

    private static final ClassLogger LOGGER = ClassLogger.getInstance(OrganizationSyncImpl.class);


    /**
     * The method-level annotation overrides the class's readOnly setting, so deletes and saves run
     * in a writable transaction.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void sync(final OrganizationDTO organizationDTO) throws Exception {
        // A null deleted flag counts as false, so the record falls through to validation.
        if (BooleanUtils.isTrue(organizationDTO.getDeleted())) {
            deleteOrganization(organizationDTO);
        } else if (validateOrganization(organizationDTO)) {
            processOrganization(organizationDTO);
        }
    }

    /**
     * Deleting a UUID with no matching company does nothing and raises no error, so repeated
     * delete messages are harmless.
     */
    private void deleteOrganization(final OrganizationDTO organizationDTO) {
        final String organizationUUID = organizationDTO.getUuId();
        final ACCompany company = acManagerSession.getCompanyByUUID(organizationUUID);
        if (company != null) {
            LOGGER.debug("processOrganization", "Organisation UUID (" + organizationUUID +
                    ") is marked for deletion.This Company will be removed from SA");
            acManagerSession.deleteCompany(company);
        }
    }

    private boolean validateOrganization(final OrganizationDTO organizationDTO) {
        // Only records with a blank or null parent UUID are kept; child organizations are logged
        // and dropped without an exception.
        if (!StringUtils.isBlank(organizationDTO.getParentUuId())) {
            LOGGER.debug("processOrganization", "The organizationDTO  UUID ("
                    + organizationDTO.getUuId() + ") is NOT a top level Organization ," +
                    "so this will NOT be Saved in SA");
            return false;
        }
        return true;
    }

    private void processOrganization(final OrganizationDTO organizationDTO) throws Exception {
        final String organizationUUID = organizationDTO.getUuId();
        LOGGER.debug("processOrganization", "Check if ACCompany with UUID (" + organizationUUID + ") exists in SA");
        ACCompany company = acManagerSession.getCompanyByUUID(organizationUUID);
        // A company that is not found by UUID may still match by its id through additionalCode.
        // That company then takes the incoming UUID in mapDTO, so later lookups by UUID succeed.
        if (company == null && organizationDTO.getAdditionalCode() != null) {
            company = acManagerSession.getCompanyById(organizationDTO.getAdditionalCode());
        }
        if (company == null) {
            LOGGER.debug("processOrganization", "organizationUUID doesn't exists in SA");
            // A new company is created only when both lookups miss, or when additionalCode is null
            // and the UUID lookup misses.
            company = new ACCompanyImpl();
        }
        mapDTO(company, organizationDTO);
        LOGGER.debug("processOrganization", "Save/Update ACCompany");
        acManagerSession.saveCompany(company);
    }

    /**
     * Only name, code and UUID are overwritten; all other fields on an existing company keep their
     * stored values.
     */
    private void mapDTO(final ACCompany company, final OrganizationDTO organizationDTO) {
        LOGGER.debug("mapDTO", "map OrganizationDTO to ACCompany");
        company.setName(organizationDTO.getName());
        company.setCode(organizationDTO.getCode());
        company.setUuid(organizationDTO.getUuId());
        LOGGER.debug("mapDTO", "the mapped company : " + company.toString());
    }
}
