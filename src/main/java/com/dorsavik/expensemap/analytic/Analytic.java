package com.dorsavik.expensemap.analytic;

import com.dorsavik.acl.model.ACUser;

/**
 * 
 * Analytic corresponds to list of users with STATUS of an instance of AnalyticMaster The ER
 * database table is ANALYTIC.
 * 
 * @see AnalyticMaster
 */
public interface Analytic {

    public Integer getId();

    public void setId(Integer id);

    /**
     * Id of the generated report this user entry refers to.
     */
    public String getEriReportId();

    public void setEriReportId(String eriReportId);

    /**
     * Expiration and priority are held as strings.
     */
    public String getExpiration();

    public void setExpiration(String expiration);

    public String getPriority();

    public void setPriority(String priority);

    public ReportStatus getStatus();

    public void setStatus(ReportStatus status);

    public ACUser getAcUser();

    public void setAcUser(ACUser acUser);

    public AnalyticMaster getMaster();

    public void setMaster(AnalyticMaster master);

}
