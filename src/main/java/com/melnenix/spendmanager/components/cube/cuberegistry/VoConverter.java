/*
 * Copies cube data field by field between the stored InputsetVo form and the CubeConfiguration
 * form; the record version is the only field whose handling depends on type. toCubeConfiguration
 * always builds an InternalCubeConfiguration, so the version read from the database travels with
 * the configuration. toVo carries that version back for the optimistic lock check in
 * InputsetDao.update.
 */
package com.melnenix.spendmanager.components.cube.cuberegistry;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;

/**
 * Translates data between value objects and DTOs
 *
 */
class VoConverter {

    public CubeConfiguration toCubeConfiguration( final InputsetVo vo ) {
        InternalCubeConfiguration c = new InternalCubeConfiguration();
        c.setId( vo.getId() );
        c.setName( vo.getName() );
        c.setDescription( vo.getDescription() );
        c.setStatus( vo.getStatus() );
        c.setCmddModified( vo.getIsCmddModified() );
        c.setCmdd( vo.getCmdd() );
        c.setLastProcessedCmdd( vo.getLastProcessedCmdd() );
        c.setLastCmddChangeDate( vo.getLastCmddChangeDate() );
        c.setFeedDirectory( vo.getFeedDirectory() );
        c.setCreationDate( vo.getCreationDate() );
        c.setLastModifiedBy( vo.getLastModifiedBy() );
        c.setLastModifiedDate( vo.getLastModifiedDate() );
        c.setRecordVersion( vo.getRecordVersion() );
        c.setCubeGUID( vo.getCubeGUID() );
        c.setCubeFamilyGUID( vo.getCubeFamilyGUID() );
        c.setCubeRevision( vo.getCubeRevision() );
        c.setUserId( vo.getUserId() );
        c.setAcobjId( vo.getAcobjId() );
        c.setCompanyId( vo.getCompanyId() );
        return c;
    }

    public InputsetVo toVo( final CubeConfiguration c ) {
        InputsetVo vo = new InputsetVo();
        vo.setCreationDate( c.getCreationDate() );
        vo.setCmdd( c.getCmdd() );
        vo.setDescription( c.getDescription() );
        vo.setFeedDirectory( c.getFeedDirectory() );
        vo.setId( c.getId() );
        vo.setIsCmddModified( c.isCmddModified() );
        vo.setLastCmddChangeDate( c.getLastCmddChangeDate() );
        vo.setLastModifiedBy( c.getLastModifiedBy() );
        vo.setLastModifiedDate( c.getLastModifiedDate() );
        vo.setLastProcessedCmdd( c.getLastProcessedCmdd() );
        vo.setName( c.getName() );
        vo.setStatus( c.getStatus() );

        // A plain CubeConfiguration carries no version, so the vo keeps the 1 set by its
        // constructor, and the DAO's update then sends version 1.
        if ( c instanceof InternalCubeConfiguration ) {
            Integer recordVersion = ( ( InternalCubeConfiguration ) c ).getRecordVersion();
            vo.setRecordVersion( recordVersion );
        }
        
        vo.setCubeGUID( c.getCubeGUID() );
        vo.setCubeFamilyGUID( c.getCubeFamilyGUID() );
        vo.setCubeRevision( c.getCubeRevision() );
        vo.setUserId( c.getUserId() );
        vo.setAcobjId( c.getAcobjId() );
        vo.setCompanyId( c.getCompanyId() );

        return vo;
    }

    /**
     * Adds one to an internal configuration's version, matching the newRecordVersion that
     * InputsetDao.update writes, so 3 becomes 4. Other configuration types come back unchanged.
     * The same object is returned rather than a copy.
     */
    public CubeConfiguration updateRecordVersionToCubeConfiguration( final CubeConfiguration c ) {
        if ( c instanceof InternalCubeConfiguration ) {
            ( ( InternalCubeConfiguration ) c )
                    .setRecordVersion( ( ( InternalCubeConfiguration ) c )
                            .getRecordVersion().intValue() + 1 );
        }
        return c;
    }
}
