/*
 * Reads the ticked ids from the request and hands them, with the session's cube and user, to the
 * bookmark service, which returns how many it deleted. Any shortfall becomes a global message for
 * the list page, and the action forwards to "success" in every case.
 */
package com.melnenix.viewer.bookmark.controllers.actions;

import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.controllers.SABaseAction;
import com.melnenix.viewer.dashboards.common.util.DashboardConstants;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Deletes the bookmarks ticked on the bookmark list (bookmarkIds); the service keeps those that a dashboard or a
 * session filter uses, which the list then names as refused.
 */
public class DeleteBookmarkAction extends SABaseAction {

    protected String executeAction(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        String[] bookmarkIds = request.getParameterValues("bookmarkIds");
        ZSession zs = getZSession(request);
        // With no box ticked the parameter is absent, so the service is not called. Otherwise the
        // count returned is compared with the ids sent: three ticked and two deleted gives 2 < 3,
        // so the message is added.
        if (bookmarkIds != null && BookmarkServiceFactory.getBookmarkService().deleteBookmarks(Arrays.asList(bookmarkIds),
                zs.getCubeMeta(), zs.getUser()) < bookmarkIds.length) {
            ActionMessages errors = getMessageCollection(request);
            errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(DashboardConstants.DELETE_DASHBOARDS_REF_CHECK_FAILED));
            // Saving the messages on the request lets the page reached through "success" show
            // them.
            saveMessages(request, errors);
        }
        return "success";
    }
}
