/*
 * Rebuilds the stored crosstab of one bookmark, named by the bookmarkId request parameter, after
 * checking that the user may view each of its dimensions and its measures. It builds a separate
 * ZSession from the bookmark, refreshes that session's runtime data and asks CrosstabService to
 * regenerate. It then updates the user's in-memory crosstab with the new id and state 1. Any
 * exception leads to the fail forward with a global message; when the exception's cause is an
 * OlapException, the in-memory crosstab is also marked with state 2.
 */
package com.melnenix.viewer.crosstab.controllers;

import com.melnenix.service.olap.exception.OlapException;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.crosstab.common.exceptions.CrosstabBusinessException;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * This controller is responsible for regenerating only the crosstab (chart
 * state). No other data is reloaded.
 */
public class RegenerateCrosstabAction extends CrosstabAction
{
    private static final ClassLogger LOGGER = ClassLogger.getInstance(RegenerateCrosstabAction.class);

    /**
     * Regenerates the crosstab (chart state) of the requested bookmark.
     * 
     * @param mapping
     *            ActionMapping
     * @param form
     *            ActionForm
     * @param request
     *            request instance
     * @param httpResponse
     *            response instance
     * @return success forward, or fail forward on error.
     * @throws CrosstabBusinessException
     *             CrosstabBusinessException
     * @throws Exception
     *             Exception
     */
    @Override
    protected String executeCrosstabLogic(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse httpResponse) throws CrosstabBusinessException, Exception
    {
        String bookmarkId = request.getParameter("bookmarkId");
        ZSession originalZs = getZSession(request);
        ACUser loggedInUser = originalZs.getUser();
        try
        {
            EMBookmark bookmark = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bookmarkId);
            // A failed view check returns fail with a cannot-view message before any session is
            // built.
            if (!canViewThisCrosstab(bookmark, originalZs))
            {
                ActionMessages errors = getMessageCollection(request);
                errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
                            "error.com.melnenix.crosstab.cannotview"));
                LOGGER.info("executeCrosstabLogic: User - " + loggedInUser.getName() + " does not have permission to view crosstab - " + bookmark.getName());
                saveMessages(request, errors);
                return "fail";
            }
            
            // Set up a new ZSession from the bookmark that we will use to regenerate the chart data
            ZSession zsNew = BookMarkUtil.genZSession(bookmark, null, Locale.US, loggedInUser, originalZs.getDataSet().getCubeMeta().getId(), false, null, null);
            CubeUtil.updateRuntimeStuff(zsNew, false);
            
            CrossTab newCrosstab = CrosstabService.getInstance().regenerateCrosstab(bookmark, zsNew);

            // Update the in-memory crosstab with the latest crosstab id.
            int newCrosstabId = 0;
            if (newCrosstab != null)
            {
                // The crosstab id is a string, and a non-numeric value makes parseInt throw into
                // the generic catch branch. A null result or an id of 0 or less leaves the
                // in-memory crosstab unchanged.
                newCrosstabId = Integer.parseInt(newCrosstab.getCrossTabId());
            }
            if (newCrosstabId > 0)
            {
                CrossTab crosstab = CrosstabService.getInstance().findByBookmarkandUser(bookmarkId,
                        loggedInUser.getId());
                if (crosstab != null)
                {
                    // The in-memory entry found by bookmark and user gets the new id and state 1.
                    // When no entry is found, success is still returned.
                    crosstab.setCrossTabId(String.valueOf(newCrosstabId));

                    crosstab.setState(1);
                }
            }
            return "success";
        }
        catch (Exception ex)
        {
			// Only the wrapped cause is tested, so an OlapException thrown directly goes to the
			// generic branch. A wrapped one marks the crosstab with state 2 and reports an empty
			// result set.
			if (ex.getCause() instanceof OlapException)
			{
				CrossTab crosstab = CrosstabService.getInstance()
						.findByBookmarkandUser(bookmarkId, loggedInUser.getId());

				if (crosstab != null)
				{
					crosstab.setState(2);
				}

				ActionMessages errors = getMessageCollection(request);
				errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
						"errkey.lmyra.empty.resultset.tabulation"));
				LOGGER
						.info("executeCrosstabLogic: Empty resultset for the bookmark/tabulation for user - "
								+ loggedInUser.getName());
				LOGGER.error("RegenerateCrosstabAction : executeCrosstabLogic()",
						ex.getMessage(), ex);
				
				saveMessages(request, errors);
				return "fail";
			} 
			else
			{
				//Create new error context.
                ActionMessages errors = getMessageCollection(request);
                // Every other failure, including a failed permission lookup or id parse, gets the
                // generic unavailable message.
                errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.error.Zport.unavailable"));
			    
			    LOGGER.error("RegenerateCrosstabAction : executeCrosstabLogic()", ex.getMessage(), ex);
				saveMessages(request, errors);
				return "fail";
			}
        }
    }
    
    /**
     * Checks if a user have access to view the crosstab for the passed Bookmark.
     * @param bookMark Bookmark instance
     * @param zs ZSession instance
     * @return true if user can view crosstab, false otherwise
     * @throws Exception if an error occurs
     */
	private boolean canViewThisCrosstab(EMBookmark bookMark, ZSession zs) throws Exception
	{
	    // Starts permissive and returns false at the first row or column dimension that lacks
	    // ViewData permission, skipping entries named None. The measure permission is checked only
	    // if every dimension passes.
	    boolean hasPerm = true;
        List<String> xydims = CrosstabService.getRowColumnDimensionList(bookMark.getEmChartState(),
                zs.getUser().getLocale(), false);
        for (int n = 0; n < xydims.size(); n++)
        {
            String dim = xydims.get(n);
            if (!"None".equalsIgnoreCase(dim))
            {
                DimensionMeta dimMeta = bookMark.getCubeMeta().getDimensionByName(dim);
                if (!ACManager.getManager().hasPermission(zs.getUser(), "ViewData",  dimMeta.getACObject()))
                {
                    hasPerm = false;
                    LOGGER.info("canViewThisCrosstab () - For crosstab - " + bookMark.getName() + " User - " + zs.getUser().getName() + " do not have permission for dimension - " + dimMeta.getName());
                    return hasPerm;
                }
            }
        }
        if (!CrosstabService.availableMeasurePermission(bookMark.getEmChartState(), zs.getUser()))
        {
            hasPerm = false;
            LOGGER.info("canViewThisCrosstab () - For crosstab - " + bookMark.getName() + " User - " + zs.getUser().getName() + " do not have permission for measure.");
            return hasPerm;
        }
        return hasPerm;
	}
}
