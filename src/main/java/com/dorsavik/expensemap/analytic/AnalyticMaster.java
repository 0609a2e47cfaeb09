/*
 * Declares a secured analytic definition shared by the users it is issued to. It names and
 * describes a report of a given ReportType, stores the request as XML, points at a CubeMeta and an
 * owner, and holds lists of conditions, filters and per-user Analytic entries. Separate trend and
 * top-n conditions and chart preferences hang off it, along with last-access and data-refresh
 * tracking. Each child type (AnalyticCondition, AnalyticFilter, Analytic,
 * AnalyticsTrendPreferences) points back to this master through its own getMaster.
 */
package com.dorsavik.expensemap.analytic;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.SecuredObject;
import com.dorsavik.cubem.model.CubeMeta;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * this interface is used for Analytic master. It contain the attributes common
 * to all types of Analytic .
 * 
 * @see Analytic
 */

public interface AnalyticMaster extends SecuredObject {

    public static final String PERM_EDIT = "Edit";
    public static final String PERM_DELETE = "Delete";
    public static final String PERM_VIEW = "View";
    public static final String PERM_VIEWDATA = "ViewData";
    /**
     * Collects the four permission names above into one array.
     */
    public static final String[] ALL_PERMS = {PERM_EDIT, PERM_DELETE, PERM_VIEW, PERM_VIEWDATA};

    public Integer getId();

    public void setId(Integer id);

    public String getReportName();

    public void setReportName(String reportName);

    public String getReportDescription();

    public void setReportDescription(String reportDescription);

    public ReportType getReportType();

    public void setReportType(ReportType reportType);

    public boolean isTemplate();

    public void setTemplate(boolean template);

    public String getRequestXml();

    public void setRequestXml(String requestXml);

    public Date getDateCreated();

    public void setDateCreated(Date dateCreated);

    public CubeMeta getCubeMeta();

    public void setCubeMeta(CubeMeta cubeMeta);

    public ACUser getAcUser();

    public void setAcUser(ACUser owner);

    public List<AnalyticCondition> getConditions();

    public void setConditions(List<AnalyticCondition> conditions);

    /**
     * Adds one condition to the list, while setConditions replaces the whole list.
     */
    public void addCondition(AnalyticCondition condition);

    public List<AnalyticFilter> getFilters();

    public void setFilters(List<AnalyticFilter> filters);

    public void addFilter(AnalyticFilter filter);

    public List<Analytic> getAnalytics();

    public void setAnalytics(List<Analytic> analytics);

    public void addAnalytic(Analytic analytic);

    /**
     * Looks up the per-user Analytic among those returned by getAnalytics.
     */
    public Analytic getAnalyticForUser(ACUser user);

    public TrendAnalyticCondition getTrendCondition();

    public void setTrendCondition(TrendAnalyticCondition condition);

    /**
     * Declared separately from setTrendCondition; the interface does not say how the two differ,
     * so check the implementation before using one in place of the other.
     */
    public void updateTrendCondition(TrendAnalyticCondition condition);

    public TopnAnalyticCondition getTopnCondition();

    public void setTopnCondition(TopnAnalyticCondition condition);

    public void updateTopnCondition(TopnAnalyticCondition condition);

    public Set<AnalyticsTrendPreferences> getAnalyticsTrendPreferences();

    public void setAffectedByDataRefresh(boolean affectedByDataRefresh);

    public boolean isAffectedByDataRefresh();

    public Date getLastAccessedDate();

    public void setLastAccessedDate(Date lastAccessedDate);

    public ACUser getLastAccessedBy();

    public void setLastAccessedBy(ACUser lastAccessedBy);
}
