package com.melnenix.viewer.dashboards.forms;

import org.apache.struts.validator.ValidatorForm;

/**
 * Name and description of a dashboard being created or edited.
 */
public class CreateDashBoardForm extends ValidatorForm {

    private static final long serialVersionUID = 1L;

    /** Id of the dashboard being edited; empty for a new dashboard. */
    private String dashboardId;

    private String dashBoardName;

    private String dashBoardDescription;

    /**
     * @return true if no dashboard id is set, that is the dashboard is a new one
     */
    public boolean isNewDashboard() {
        // A whitespace-only id such as " " also counts as new. Any other text, including "null",
        // is taken as an existing dashboard's id.
        return dashboardId == null || dashboardId.trim().length() == 0;
    }

    public String getDashboardId() {
        return dashboardId;
    }

    public void setDashboardId(String dashboardId) {
        this.dashboardId = dashboardId;
    }

    public String getDashBoardName() {
        return dashBoardName;
    }

    public void setDashBoardName(String dashBoardName) {
        this.dashBoardName = dashBoardName;
    }

    public String getDashBoardDescription() {
        return dashBoardDescription;
    }

    public void setDashBoardDescription(String dashBoardDescription) {
        this.dashBoardDescription = dashBoardDescription;
    }
}
