/*
 * Serves the alerts list page, provided the current user holds the "ViewAlerts" permission on the
 * session's data set. Without that permission it queues a global error and sets an empty
 * "bookMarkList" request attribute. Otherwise it runs the bookmark search from the form's search
 * context. It adds a not-found message when search conditions are set but nothing matched. When a
 * notification user is configured and differs from the current user, the list is narrowed by
 * keepOnlyAlerts before BookmarkActionHelper.trimList pages it into the same request attribute.
 */
package com.melnenix.viewer.bookmark.controllers.actions;

import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.bookmark.forms.BookmarkForm;
import com.melnenix.viewer.bookmark.forms.BookmarkSearchContext;
import com.melnenix.viewer.bookmark.helpers.BookmarkActionHelper;
import com.melnenix.viewer.bookmark.model.BookmarkViewBean;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.controllers.SABaseAction;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * AlertsListAction retrieves the alerts list. It searches for the bookmarks
 * and puts them in the request.
 */

public class AlertsListAction extends SABaseAction {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(AlertsListAction.class);

    /**
     * This method searches the alerts and puts them in the request
     */
    @SuppressWarnings("unchecked")
    protected String executeAction( ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String forward = "success";
        ZSession zs = getZSession(request);        
        DataSet ds = zs.getDataSet();
        // The permission check runs before the form is cast or any bookmark is read, so a user
        // without it never triggers a search.
        if (!PermissionCacheImpl.getInstance().hasPermission(zs.getUser(), ds.getACObject(),
                false, new String[] { "ViewAlerts" })) {
            ActionMessages errors = getMessageCollection (request); 
            errors.add(ActionMessages.GLOBAL_MESSAGE, 
                    new ActionMessage("ui.usability.no.view.permission"));            
            saveMessages (request, errors);
            // An empty list is still stored so the view reading "bookMarkList" finds a list on the
            // "fail" path as well.
            request.setAttribute("bookMarkList", new ArrayList(0));
            return "fail";
        }
        BookmarkForm bookmarkForm = (BookmarkForm) form;
        BookmarkSearchContext bookmarkSearchCtx = bookmarkForm.getSearch();
        ACUser notificationUser = null;
        // A blank or missing property value skips the notification-user filtering below.
        String notificationUserName = ExpenseMapAppProperties.getNotificationUser();

	        //Retrieve Alerts list
        List<BookmarkViewBean> bookMarkList = BookmarkActionHelper.getBookmarkList(zs.getDataSet(), zs.getCubeMeta(), zs.getUser(), 
                zs.getUser().getLocale(), bookmarkSearchCtx);
	        
	        //Check for search conditions
	        if(BookmarkActionHelper.isSearchConditionNotNull(bookmarkSearchCtx, zs.getUser().getLocale()) && bookMarkList.size() == 0) {
	            // The message is only added when the search had conditions; an empty list from an
	            // unconditioned search shows no message.
	            ActionMessages errors = getMessageCollection (request); 
	            errors.add("emSrcMessages", 
	                    new ActionMessage("ui.label.search.Alert.NotFound"));            
	            saveMessages (request, errors);
	        }
	        // Filtering runs after the not-found check, so a list emptied only by this filter adds
	        // no message.
	        if ( org.apache.commons.lang.StringUtils.isNotBlank(notificationUserName) ) {
                notificationUser = ModelUtil.getACManagerSession()
                        .getUserByName(notificationUserName);
                // An unknown notification user name is only logged, and the list stays unfiltered.
                if (notificationUser == null) {
                		//to ignore ObjectNotFound exception
                                LOGGER.debug("AlertsListAction : executeAction",
                                                "ignoging object not found exception");
                } else if (!zs.getUser().equals(notificationUser)) {
                        // Skipped when the current user is the notification user, who sees the
                        // unfiltered list.
                        keepOnlyAlerts(notificationUser, bookMarkList);

                }
            }
	        request.setAttribute("bookMarkList",
	        		BookmarkActionHelper.trimList(bookMarkList,zs.getUser().getLocale(), bookmarkForm, zs, request, bookmarkForm.getBookmarkPagination()));
        return forward;
    }

    
    /**
     * Keeps only beans whose isOwner() is false and whose stored EMBookmark belongs to
     * notificationUser. For example, [owned A, unowned by N, unowned by X] leaves only the second.
     * Each non-owned bean costs one service lookup.
     */
    private void keepOnlyAlerts(ACUser notificationUser,
            List<BookmarkViewBean> bookMarkList) {
	// Removals are collected and applied after the loop, because removing inside the for-each
	// would throw ConcurrentModificationException.
	List<BookmarkViewBean> bookMarksToRemove = new ArrayList<BookmarkViewBean>();
        EMBookmark objBookmark;
        for (BookmarkViewBean bookmark : bookMarkList) {
            if (!bookmark.isOwner()) {
                objBookmark = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bookmark.getId());
                if (!objBookmark.getAcUser().equals(notificationUser)) {
                    bookMarksToRemove.add(bookmark);
                }
            } else {
                bookMarksToRemove.add(bookmark);
            }
        }
        bookMarkList.removeAll(bookMarksToRemove);
    }   
}
