package com.melnenix.viewer.controllers;

import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.expensemap.view2.ZSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The viewer's poll of the online feedback job (/PollOnlineFeedbackJob.do; the filters count it as no activity and
 * check no token): whether such a job runs and the minutes of grace left on the session's dataset before it goes
 * into maintenance, as JSON.
 */
public class PollOnlineFeedbackJobAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ZSession zs = UserSessionUtil.getZSession(request);
        // With no ZSession or no data set, null is passed on as the data set id.
        String datasetId = zs == null || zs.getDataSet() == null ? null : zs.getDataSet().getId();
        ApplicationController controller = ApplicationController.getInstance();
        response.setContentType("application/json; charset=UTF-8");
        // The JSON is built by hand with both values unquoted, so they must print as JSON
        // literals, such as true or 5.
        response.getWriter().write("{\"sdmJobRunning\":" + controller.isSDMJobRunning() + ",\"gracePeriodRemaining\":"
                + controller.getGracePeriodRemaining(datasetId) + "}");
        // The response is already written, so null tells Struts not to forward anywhere.
        return null;
    }
}
