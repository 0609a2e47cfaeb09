package com.melnenix.spendmanager.components.cube.cuberegistry;

import java.util.Date;

/**
 * Holds one inputset row. Fields are boxed, so any of them may be null unless it was set from the
 * database or defaulted here.
 */
public class InputsetVo {
    private Integer id;
    private String name;
    private String description;
    private Integer status;
    private String cmdd;
    private String lastProcessedCmdd;
    private Date lastCmddChangeDate;
    private String feedDirectory;
    private Boolean isCmddModified;
    private Date creationDate;
    private Date lastModifiedDate;
    private Integer lastModifiedBy;
    /**
     * This is the optimistic-lock version; update matches on it and writes it plus one, so it must
     * equal the stored value when saving.
     */
    private Integer recordVersion;
    private String cubeFamilyGUID;
    /**
     * Defaults to 0 so that a row with a NULL revision still yields a non-null value; mapRecord
     * leaves this default in place in that case.
     */
    private Long cubeRevision = 0L;
    private String cubeGUID;
    private String userId;
    private String acobjId;
    private String companyId;


    /**
     * Constructor
     */
    public InputsetVo() {
         // A new object starts at version 1 and with an empty name, not null, whether it is built
         // by the DAO or by the converter.
         setRecordVersion( 1 );
        setName( "" );
    }

    /**
     * @return cmdd
     */
    public String getCmdd() {
        return cmdd;
    }

    /**
     * @param cmdd Value to set CMDD String
     */
    public void setCmdd( final String cmdd ) {
        this.cmdd = cmdd;
    }

    /**
     * @return creation date
     */
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * @param creationDate date Value to set creation date
     */
    public void setCreationDate( final Date creationDate ) {
        this.creationDate = creationDate;
    }

    /**
     * Get the description of the Cube
     * @return Description of the Cube
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the description for the Cube in String format
     * @param description of the Cube to be set
     */
    public void setDescription( final String description ) {
        this.description = description;
    }

    /**
     * Get the feed directory
     * @return feed directory
     */
    public String getFeedDirectory() {
        return feedDirectory;
    }

    /**
     * Set feed directory
     * @param feedDirectory Cube feed directory to set
     */
    public void setFeedDirectory( final String feedDirectory ) {
        this.feedDirectory = feedDirectory;
    }

    /**
     * Get Cube Id
     * @return Cube id
     */
    public Integer getId() {
        return id;
    }

    /**
     * Set Cube id
     * @param id Cube id to set
     */
    public void setId( final Integer id ) {
        // A null id makes the DAO save insert a new row; a non-null id makes it update the
        // existing one.
        this.id = id;
    }

    /**
     * Get CMDD modified indicator
     * @return Modified indicator
     */
    public Boolean getIsCmddModified() {
        return isCmddModified;
    }

    /**
     * Set CMDD modified indicator
     * @param modified Modified indicator to set
     */
    public void setIsCmddModified( final Boolean modified ) {
        // Reading from the database never leaves this null, because a SQL NULL maps to false.
        this.isCmddModified = modified;
    }

    /**
     * @return Modification Date
     */
    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    /**
     * @param date Modification Date
     */
    public void setLastModifiedDate( final Date date ) {
        this.lastModifiedDate = date;
    }

    /**
     * @return Last change date
     */
    public Date getLastCmddChangeDate() {
        return lastCmddChangeDate;
    }

    /**
     * @param date Last Date CMDD was changed
     */
    public void setLastCmddChangeDate( final Date date ) {
        this.lastCmddChangeDate = date;
    }

    /**
     * @return Modified User ID
     */
    public Integer getLastModifiedBy() {
        return lastModifiedBy;
    }

    /**
     * @param modifiedBy Modified User Id
     */
    public void setLastModifiedBy( final Integer modifiedBy ) {
        this.lastModifiedBy = modifiedBy;
    }

    /**
     * @return cmdd
     */
    public String getLastProcessedCmdd() {
        return lastProcessedCmdd;
    }

    /**
     * @param cmdd set last processed CMDD
     */
    public void setLastProcessedCmdd( final String cmdd ) {
        this.lastProcessedCmdd = cmdd;
    }

    /**
     * @return name of the Cube
     */
    public String getName() {
        return name;
    }

    /**
     * @param name Cube name to set
     */
    public void setName( final String name ) {
        this.name = name;
    }

    /**
     * @return status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * @param status status to set
     */
    public void setStatus( final Integer status ) {
        this.status = status;
    }

    /**
     * @return recordVersion mapped to record_version
     */
    public Integer getRecordVersion() {
        return recordVersion;
    }

    /**
     * @param version recordVersion to set
     */
    public void setRecordVersion( final Integer version ) {
        this.recordVersion = version;
    }

    /**
     * @return cubeFamilyGUID mapped to cube_family_guid
     */
    public String getCubeFamilyGUID() {
        return cubeFamilyGUID;
    }

    /**
     * @param guid cubeFamilyGUID to set
     */
    public void setCubeFamilyGUID( final String guid ) {
        this.cubeFamilyGUID = guid;
    }

    /**
     * @return cubeRevision cubeRevision to get
     */
    public Long getCubeRevision() {
        return cubeRevision;
    }

    /**
     * @param revision cubeRevision to set
     */
    public void setCubeRevision( final Long revision ) {
        this.cubeRevision = revision;
    }

    /**
     * @return cubeGUID to get
     */
    public String getCubeGUID() {
        return cubeGUID;
    }

    /**
     * @param cubeGUID cubeGUID to set
     */
    public void setCubeGUID( final String cubeGUID ) {
        this.cubeGUID = cubeGUID;
    }

    /**
     * @return userId to get
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId userId to set
     */
    public void setUserId( final String userId ) {
        this.userId = userId;
    }

    /**
     * @return acobjId to get
     */
    public String getAcobjId() {
        return acobjId;
    }

    /**
     * @param acobjId to set
     */
    public void setAcobjId( final String acobjId ) {
        this.acobjId = acobjId;
    }

    /**
     * @return companyId to get
     */
    public String getCompanyId() {
        return companyId;
    }

    /**
     * @param company companyId to set
     */
    public void setCompanyId( final String company ) {
        this.companyId = company;
    }
}
