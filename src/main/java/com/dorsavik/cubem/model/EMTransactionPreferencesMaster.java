/*
 * Declares the accessors of a serializable record that groups a list of EMTransactionPreferences
 * under a name and description. It ties the record to an ACUser and a CubeMeta, and carries
 * creation and update dates plus default and public flags.
 */
package com.dorsavik.cubem.model;

import com.dorsavik.acl.model.ACUser;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public interface EMTransactionPreferencesMaster extends Serializable {
    public long getId();

    public void setId(long id);

    public String getName();

    public void setName(String name);

    public String getDesciption();

    public void setDesciption(String desciption);

    public Date getDateCreated();

    public void setDateCreated(Date dateCreated);

    public void setDateUpdated(Date dateUpdated);

    public Date getDateUpdated();

    public ACUser getAcUser();

    public void setAcUser(ACUser acUser);

    public CubeMeta getCubeMeta();

    public void setCubeMeta(CubeMeta cubeMeta);

    /**
     * The default and public flags are independent booleans, and nothing in this contract makes
     * them exclusive or ties them to the owning user.
     */
    public boolean isDefaultTransactionPreferences();

    public void setDefaultTransactionPreferences(boolean defaultTransactionPreferences);

    public boolean isPublicTransactionPreferences();

    public void setPublicTransactionPreferences(boolean publicTransactionPreferences);

    public List<EMTransactionPreferences> getTransactionPreferences();

    public void setTransactionPreferences(List<EMTransactionPreferences> transactionPreferences);

}
