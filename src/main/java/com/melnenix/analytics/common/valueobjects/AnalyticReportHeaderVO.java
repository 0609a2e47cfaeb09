/*
 * Serializable holder for one report's listing data, mostly plain accessors. Derived flags decide
 * whether the regenerate and view actions apply. setUser fills both the user name and the display
 * name from an ACUser. The short name and short description are HTML-encoded and cut to a length
 * taken from application properties.
 */
package com.melnenix.analytics.common.valueobjects;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.analytic.ReportStatus;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.io.Serializable;
import java.util.Date;

import org.owasp.esapi.ESAPI;

public class AnalyticReportHeaderVO implements Serializable {
    private static final long serialVersionUID = 2112754220597340725L;
    private String id;
    private String eriId;
    private String name;
    private ReportType type;
    private String description;
    private ReportStatus status;
    private Date dateCreated;
    /**
     * dateCreatedStr is set separately, and no accessor derives it from dateCreated.
     */
    private String dateCreatedStr;
    /**
     * Holds only the ACUser's name. It and userDisplayName are written only by setUser, and
     * userDisplayName has no setter of its own.
     */
    private String user;
    private boolean isTemplate;
    private boolean isTopReport;
    private boolean isPrivateTopReport;
    private String displayStatus;
    private String userDisplayName;
    private boolean shareOptionEnabled;
    private String displayReportType;
    
    public String getDisplayReportType() {
        return displayReportType;
    }

    public void setDisplayReportType(String displayReportType) {
        this.displayReportType = displayReportType;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDateCreatedStr() {
        return dateCreatedStr;
    }

    public void setDateCreatedStr(String dateCreatedStr) {
        this.dateCreatedStr = dateCreatedStr;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getEriId() {
        return eriId;
    }
    
    public void setEriId(String eriId) {
        this.eriId = eriId;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public ReportStatus getStatus() {
        return status;
    }
    
    public void setStatus(ReportStatus status) {
        this.status = status;
    }
    
    public ReportType getType() {
        return type;
    }
    
    public void setType(ReportType type) {
        this.type = type;
    }
    
    public String getUser() {
        return user;
    }
    
    public void setUser(ACUser user) {
        // The user argument must not be null, because both fields are read from it.
        this.user = user.getName();
        this.userDisplayName = user.getDisplayName();
    }
    
    public String getDisplayStatus() {
        return displayStatus;
    }
    
    public void setDisplayStatus(String displayStatus) {
        this.displayStatus = displayStatus;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public boolean isTemplate() {
        return isTemplate;
    }

    public void setTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }
    
    public boolean isTopReport() {
        return isTopReport;
    }

    public void setTopReport(boolean isTopReport) {
        this.isTopReport = isTopReport;
    }
    
    public boolean isStatusInvalid() {
        return ReportStatus.INVALID.equals(status);
    }
    
    public boolean isShowRegenerateOption() {
        // eriId "-1" always shows the option, "-2" shows it only for non-templates, and any other
        // value hides it. eriId must be set first or equals throws NullPointerException.
        if (eriId.equals("-1") || (eriId.equals("-2") && !isTemplate())) {
            return true;
        }
        return false;
    }
    
    public boolean isShowReportViewOption() {
        // Only completed reports that are not templates can be viewed.
        if (ReportStatus.COMPLETED.equals(status) && !isTemplate()) {
            return true;
        }
        return false;
    }

    public boolean isShareOptionEnabled() {
        return shareOptionEnabled;
    }

    public void setShareOptionEnabled(boolean shareOptionEnabled) {
        this.shareOptionEnabled = shareOptionEnabled;
    }
    
    public String getShortName() {
        return truncateString(name);
    }
    
    public String getShortDescription() {
        return truncateString(description);
    }
    
    /**
     * Null becomes "". The text is decoded first, so entities such as "&amp;" count as one
     * character and are not encoded twice.
     */
    private String truncateString(String in) {
        if (in == null) {
            return "";
        }
        in = ESAPI.encoder().decodeForHTML(in);
        int descriptionMaxLength = ExpenseMapAppProperties.getEmAppAnalyticsDescriptionMaxLength();
        // Only text strictly shorter than the limit is returned whole. With a limit of 10,
        // "Quarterly expense" becomes "Quarterly ..." before encoding, and a 10-character name
        // still gets "..." appended.
        if (in.length() < descriptionMaxLength) {
            return ESAPI.encoder().encodeForHTML(in);
        }
        return ESAPI.encoder().encodeForHTML(in.substring(0, descriptionMaxLength) + "...");
    }

    public boolean isPrivateTopReport() {
        return isPrivateTopReport;
    }

    public void setPrivateTopReport(boolean isPrivateTopReport) {
        this.isPrivateTopReport = isPrivateTopReport;
    }
}
