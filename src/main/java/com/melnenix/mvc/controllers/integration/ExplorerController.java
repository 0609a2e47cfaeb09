/*
 * Handles entry into the explorer, either directly or from an integrated product named by the
 * integratedProduct parameter, and decides where the user goes next. For integration calls,
 * getExplorer first runs validate; then populateZsession builds a fresh ZSession from the
 * ACSession user, picks a dataset and, if it is ready, fills top-of-cube totals and keep filters
 * through populateContextFilter. Errors are not thrown but saved into the ModelMap, so getExplorer
 * checks hasErrorMessages after each stage and answers "commonError" if any were recorded. Only
 * after the ZSession is stored in the HTTP session does it choose the target: a local targetUrl
 * cookie, the cube selection page, a bookmark view, or a forward to the page that
 * getInitialPageURL derives from that stored ZSession, so that call must come after
 * populateZsession.
 */
package com.melnenix.mvc.controllers.integration;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.cubem.service.CubeMetaService;
import com.melnenix.cubem.service.DatasetService;
import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.mvc.controllers.AbstractController;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.cube.util.CubeServiceUtil;
import com.melnenix.service.olap.exception.OlapException;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.melnenix.viewer.util.CSRFHelper;
import com.melnenix.viewer.util.CookieHelper;
import com.melnenix.viewer.webservice.data.WebServiceUtil;
import com.dorsavik.acl.model.ACSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.acl.util.ACSessionUtil;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.ZSessionUtil;
import com.dorsavik.expensemap.view2.View2Util;
import com.dorsavik.expensemap.view2.ZSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Controller for entering the explorer, optionally from an integrated product (SLM, CM or ESP)
 */

@Controller
public class ExplorerController extends AbstractController
{

    /**
     * One logger shared by every request this controller serves.
     */
    private static ClassLogger LOGGER = ClassLogger.getInstance(ExplorerController.class);
    /**
     * Marker returned by populateZsession when the chosen dataset fails isDataSetReady; a null
     * return means either ready or an error already saved in the model.
     */
    private static String DATASET_NOT_READY = "datasetNotReady";

    /**
     * Legacy welcome address that only sends the browser on to the GET explorer handler below,
     * which shares this method name but has a different mapping and parameters.
     */
    @RequestMapping("/welcome.xhtm")
    public String getExplorer(HttpServletRequest request, HttpServletResponse response)
    {
        return "redirect:/explorer.shtm";
    }

    /**
     * Main entry; supplier, category and contract accept repeated query parameters, and every
     * parameter is optional so a plain visit with none of them still works.
     */
    @RequestMapping(value = "/explorer.shtm", method = RequestMethod.GET)
    public String getExplorer(ModelMap model, HttpServletRequest request, HttpServletResponse response,
            @RequestParam(required = false, value = "supplier") List<String> supplierIds,
            @RequestParam(required = false, value = "category") List<String> categoryIds,
            @RequestParam(required = false, value = "contract") List<String> contractIds,
            @RequestParam(required = false, value = "startDate") String startDate,
            @RequestParam(required = false, value = "endDate") String endDate,
            @RequestParam(required = false, value = "bkid") String bkid,
            @RequestParam(required = false, value = "integratedProduct") String integratedProduct,
            @RequestParam(required = false, value = "hideTopNavigation") boolean hideTopNavigation)
    {

        // Used as the target when integratedProduct is given without a bookmark and the dataset is
        // ready, since none of the later branches replaces it in that case.
        String returnURL = "redirect:/getDimensionalView.do";
        String errorURL = "commonError";
        // Assigned only inside the try block; the catch block returns, so it is always set by the
        // time it is read after the try.
        String datasetNotReady;
        try
        {

            LOGGER.info("Inside getExplorer.");
            // Parameter rules apply only to integration calls; a plain explorer visit skips
            // validation entirely.
            if (null != integratedProduct)
            {
                LOGGER.info("Parameter validation started.");
                // validate never throws; it only adds messages to the model, which the next line
                // inspects.
                validate(supplierIds, contractIds, startDate, endDate, integratedProduct, model);
                // if we have errors after validation, return error page
                if (hasErrorMessages(model)) return errorURL;
                LOGGER.info("Parameter validation completed.");
            }

            // populateZsession also reports disabled users, missing login permission, denied
            // bookmarks and unmatched filter IDs through the model rather than by throwing.
            LOGGER.info("Populating Zsession started.");
            // populate the ZSession with the context of the request
            datasetNotReady = populateZsession(request, response, supplierIds, categoryIds, contractIds, startDate, endDate,
                    integratedProduct, hideTopNavigation, bkid, model);

            // if we have errors after populating context filters, return error page
            if (hasErrorMessages(model)) return errorURL;
            LOGGER.info("Populating Zsession completed.");

            // create the session token used by the CSRF filter
            CSRFHelper.createHMACode(request.getSession(), "allActions");

        }
        catch (Exception ex)
        {
            // Any failure in validation, session population or token creation ends here; a
            // specific i18n key from EmSystemException is shown when present, otherwise a generic
            // processing error.
            LOGGER.error("getExplorer", ex.getMessage(), ex);
            if (ex instanceof EmSystemException && ((EmSystemException) ex).getIl8nKey() != null)
                saveErrorMessage(model, ((EmSystemException) ex).getIl8nKey());
            else
                saveErrorMessage(model, "ui.error.occure.while.processing.request");

            // Nothing below runs on failure, so no cookie is consumed and no redirect is chosen.
            return errorURL;
        }




        /* See if we should use a cookie to go 'directly' where the user wanted to */
        Cookie destinationCookie = CookieHelper.getCookieByName("targetUrl", request.getCookies());
        // The cookie check runs after the session is populated and wins over the
        // dataset-not-ready, bookmark and initial-page branches.
        if (destinationCookie != null)
        {
            // A cookie pointing at /explorer.shtm would just re-enter this handler, and non-local
            // values are refused, so only other in-application paths are followed.
            if (!"/explorer.shtm".equals(destinationCookie.getValue()) && isLocalPath(destinationCookie.getValue()))
            {
                /* Need build a correct URL for redirection */
                returnURL = "redirect:" + destinationCookie.getValue();
                // Removing the cookie makes the redirect one-shot, so the next explorer entry
                // follows the normal branches.
                CookieHelper.removeCookie(request, response, destinationCookie);
                // The cookie target is returned immediately and skips the dataset and bookmark
                // checks.
                LOGGER.info("Return URL is:" + returnURL);
                return returnURL;
            }
            else
            {
                // Rejected cookie values are discarded too, so they are not tried again on later
                // visits.
                CookieHelper.removeCookie(request, response, destinationCookie);
            }
        }

        // go to the cube selection page if the dataset is not ready
        if (DATASET_NOT_READY.equals(datasetNotReady))
        {
            // Not-ready datasets send the user to pick a cube even when a bookmark or integrated
            // product was given.
            returnURL = "redirect:/cubeSelectPage.do";
        }
        else if (bkid != null)
        {
            // A bookmark that passed the permission check in populateZsession opens directly in
            // the dimensional view.
            returnURL = "redirect:/getDimensionalView.do?viewSelected=dimension&bkid=" + bkid;
        }
        else if (null == integratedProduct)
        {
            LOGGER.info("Finding initial page URL");
            // A forward rather than a redirect, so request attributes set by getInitialPageURL
            // (such as reportid, bkid or viewSelected) reach the target page.
            returnURL = "forward:" + getInitialPageURL(request);
        }

        LOGGER.info("Return URL is:" + returnURL);
        return returnURL;
    }

    private static boolean isLocalPath(String path)
    {
        return path != null && path.startsWith("/") && !path.startsWith("//") && !path.startsWith("/\\");
    }

    /**
     * Returns null when the dataset is ready or when a user or bookmark check failed with a saved
     * message, and DATASET_NOT_READY otherwise; unexpected failures propagate to getExplorer's
     * catch.
     */
    private String populateZsession(HttpServletRequest request, HttpServletResponse response, List<String> supplierIds, List<String> categoryIds,
            List<String> contractIds, String startDate, String endDate, String integratedProduct, boolean hideTopNavigation,
            String bookmarkId, ModelMap model) throws Exception
    {
        // The ACSession is expected under "accontext"; if it is missing, the resulting failure
        // reaches getExplorer's generic error branch.
        HttpSession currentSession = request.getSession();

        // set user in the zSession
        ACSession acSession = (ACSession) currentSession.getAttribute("accontext");
        ACUser user = acSession.getUser();

        // check for the user status
        if (user.isDisabled())
        {
            // Returning before a ZSession is built leaves any previous session state untouched.
            LOGGER.info("User [" + user + "] is disabled.");
            saveErrorMessage(model, "errorkey.user.is.inactive", new Object[]{user.getName()});
            // The caller treats this null as an error only because a message was saved just above.
            return null;
        }

        // check for user permission to login
        if (!PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.Login))
        {
            LOGGER.info("User [" + user + "] is not allowed to login.");
            saveErrorMessage(model, "errorkey.You.do.not.have.permission.to.login",
                    new Object[]{ExpenseMapAppProperties.getProductNameSpend()});
            return null;
        }

        // The locale string is taken from the ACUser before remoteLogin and handed to ZSessionUtil
        // below.
        String local = user.getLocale().toString();
        ACSessionUtil.remoteLogin(request, response, user);

        // A new ZSession is created on every entry and replaces any earlier one when stored at the
        // end of this method.
        ZSession zSession = View2Util.getZSessionHome().create();
        zSession.setUser(user);

        ZSessionUtil.setLocale(local, zSession, currentSession);

        // The user's locale is used for both display and number/date formatting.
        updateLocale(zSession.getUser().getLocale(), zSession.getUser().getLocale());

        zSession.setActive(true);

        // take the dataset of the bookmark, else the user's or the global default;
        // isDataSetReady then checks that it is loaded, enabled and accessible

        DatasetService datasetService = ApplicationContextLocator.getBean("datasetService", DatasetService.class);

        // Stays null if a bookmark has no cube meta; isDataSetReady then fails and the user lands
        // on cube selection.
        DataSet dataSet = null;

        if (null != bookmarkId)
        {
            // The bookmark path ignores user and global default datasets and uses only the
            // bookmark's own cube.
            EMBookmark bk = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bookmarkId);

            // Access is refused without ViewData permission on the bookmark, and also for a
            // crosstab-defined bookmark whose status is hidden, even if ViewData is granted.
            if (!ACManager.getManager().hasPermission(user, new String[]{"ViewData"}, bk.getACObject()) || (
                    EMBookmarkType.CROSSTAB_DEFINED.equals(bk.getType()) && EMBookmarkStatus.STATUS_HIDDEN.equals(bk.getStatus())))
            {
                saveErrorMessage(model, "ui.msg.bookmark.permission.denied");
                return null;
            }

            CubeMeta cubeMeta = ApplicationContextLocator.getBean("cubeMetaService", CubeMetaService.class).getCubeMetaByEMBookmarkId(bookmarkId);
            if (null != cubeMeta)
            {
                // Resolves the dataset through the bookmark's cube meta id.
                dataSet = datasetService.getDataSetByCubeMetaId(cubeMeta.getId());
            }
        }
        else
        {

            UserPreferencesService prefMgr = ApplicationContextLocator.getBean("userPreferencesManager",
                    UserPreferencesService.class);

            // Without a bookmark, the user's preferred dataset is tried first and the
            // application-wide default only when the user has none.
            dataSet = prefMgr.getDefaultDataset(user);
            if (dataSet == null)
            {
                dataSet = datasetService.getDefaultDataset();
            }

        }

        // Readiness combines loaded state, enablement, maintenance mode and the user's ViewData
        // right on the dataset.
        boolean isDataSetReady = isDataSetReady(dataSet, user);

        // set dataset in ZSession if dataset is ready
        if (isDataSetReady)
        {
            // The dataset is set before buildCubeStuff, and zSession.getCubeMeta() is read only
            // after that call.
            zSession.setDataSet(dataSet);

            CubeUtil.buildCubeStuff(user, dataSet, zSession);

            // populate ZSession with top of cube totals
            Cube objCube = CubeServiceProvider.getCubeService().getCube(zSession.getCubeMeta().getId());
            // Totals are computed with the session's virtual currency conversion factor, so they
            // match the currency the user sees.
            TreeNode treeNode = CubeServiceUtil.getTopMeasureTotals(objCube, dataSet, user, null, zSession.getVirtualCurrencyConversionFactor());

            // Every cube measure gets an entry: for measures Amount and Count where Count has no
            // value at the top node, the map becomes Amount to its total and Count to 0.0.
            Map<String, Double> map = new HashMap<String, Double>();
            for (Measure measure : objCube.getMeasures())
            {
                Number number = treeNode.getMeasureValue(measure);
                if (number != null)
                {
                    map.put(measure.getName(), new Double(number.doubleValue()));
                }
                else
                {
                    map.put(measure.getName(), new Double(0.0));
                }
            }

            // Stored totals are taken before the context filters are added below.
            zSession.setTopOfCubeTotals(map);

            // set constraint members
            populateContextFilter(supplierIds, categoryIds, contractIds, startDate, endDate, new ViewerCube(zSession), dataSet,
                    model);

            // online feedback polling follows the dataset setting
            request.getSession().setAttribute("pollingEnabled", dataSet.isOnlineFeedbackEnabled());

        }

        // The frame target name follows hideTopNavigation: "expensemapFrame" when navigation is
        // hidden, "_top" otherwise.
        if (hideTopNavigation) zSession.setExpensemapFrame("expensemapFrame");
        else zSession.setExpensemapFrame("_top");
        // Marks this as an interactive explorer login rather than a web service one.
        zSession.setWebserviceLogin(false);
        // Stored in both ready and not-ready cases, so the cube selection page still finds a
        // ZSession with the user and locale but no dataset.
        currentSession.setAttribute("ZSession", zSession);

        // null here means ready; callers must check the model separately for filter errors.
        if (isDataSetReady) return null;
        else return DATASET_NOT_READY;
    }

    /**
     * A null dataset is not ready; otherwise it must be enabled, have status exactly "LOADED", not
     * be in maintenance mode, and the user must hold ViewData on it.
     */
    private boolean isDataSetReady(DataSet dataSet, ACUser user)
    {
        if (dataSet != null && dataSet.isEnabled() && dataSet.getStatus().equals("LOADED")
                && !dataSet.isMaintenanceModeActivated()
                && ACManager.getManager().hasPermission(user, new String[]{"ViewData"}, dataSet.getACObject())) return true;
        return false;
    }

    /**
     * Sets the display and format locales held by UserUtils; the debug lines read them back to
     * confirm what was stored.
     */
    private void updateLocale(Locale displayLocale, Locale formatLocale)
    {
        UserUtils.setDisplayLocale(displayLocale);
        LOGGER.debug("updateLocale", "Updated display locale to : " + UserUtils.getDisplayLocale().toString());

        UserUtils.setFormatLocale(formatLocale);
        LOGGER.debug("updateLocale", "Updated the format locale to: " + UserUtils.getFormatLocale().toString());
    }

    /**
     * Each of the four dimensions is handled independently: a missing dimension mapping or an ID
     * with no match saves an error but the remaining dimensions are still processed, and matches
     * become keep filters on the ViewerCube wrapping the ZSession.
     */
    private void populateContextFilter(List<String> supplierIds, List<String> categoryIds, List<String> contractIds,
            String startDate, String endDate, ViewerCube viewerCube, DataSet dataSet, ModelMap model) throws CubeException
    {

        // All lookups run against the cube of the chosen dataset's cube meta.
        Cube cube = CubeServiceProvider.getCubeService().getCube(dataSet.getCubeMeta().getId());
        // Reused across dimensions; it is reset before the category and time sections so their
        // nodes do not mix with supplier nodes.
        List<String> dimNodeStrList = new ArrayList<String>();
        List<Integer> dimensionNodes = null;

        // supplier dimension
        if (null != supplierIds)
        {
            // Copying into a set drops duplicate supplier IDs before the lookup.
            Set<String> VSMNodeIds = new HashSet<String>(supplierIds);
            DimensionMeta dimMeta = dataSet.getCubeMeta().getSupplierDimension();

            if (null == dimMeta)
                saveErrorMessage(model, "ui.error.missing.supplier.type.dimension.mapping");
            else
            {
                // The service returns lists of cube node ids for the given IDs in the supplier
                // dimension; all lists are flattened into one filter below.
                Map<String, List<Integer>> nodeIds = CubeServiceProvider.getCubeService().getSpendNodesForVSMIds(cube,
                        dimMeta.getName(), VSMNodeIds, dataSet);

                // An empty result means none of the supplied IDs matched any node.
                if (nodeIds.size() == 0)
                {

                    saveErrorMessage(model, "ui.error.supplier.master.id.no.record.exit");
                }
                else
                {

                    for (String key : nodeIds.keySet())
                    {

                        dimensionNodes = nodeIds.get(key);

                        for (Integer nodeId : dimensionNodes)
                        {
                            // A supplier node is added only when isNoSpend returns true, that is
                            // when the cube can load it; nodes rejected there are left out of the
                            // filter.
                            if (isNoSpend(nodeId, viewerCube, dimMeta))
                            {
                                dimNodeStrList.add(nodeId.toString());
                            }
                        }
                    }

                    viewerCube.addMultipleKeepFilterNodes(dimMeta.getName(), dimNodeStrList);
                }

            }
        }
        // category dimension
        if (null != categoryIds)
        {
            // Category nodes are added without the isNoSpend probe that supplier nodes go through.
            Set<String> VSMNodeIds = new HashSet<String>(categoryIds);
            dimNodeStrList = new ArrayList<String>();
            DimensionMeta dimMeta = dataSet.getCubeMeta().getCategoryDimension();

            if (null == dimMeta)
                saveErrorMessage(model, "ui.error.missing.category.type.dimension.mapping");
            else
            {
                Map<String, List<Integer>> nodeIds = CubeServiceProvider.getCubeService().getSpendNodesForVSMIds(cube,
                        dimMeta.getName(), VSMNodeIds, dataSet);

                if (nodeIds.size() == 0)
                {
                    // Reported even though the key says "exist" while the supplier key says
                    // "exit"; both are looked up as written.
                    saveErrorMessage(model, "ui.error.category.master.id.no.record.exist");
                }
                else
                {

                    for (String key : nodeIds.keySet())
                    {

                        dimensionNodes = nodeIds.get(key);

                        for (Integer nodeId : dimensionNodes)
                        {
                            dimNodeStrList.add(nodeId.toString());
                        }
                    }

                    viewerCube.addMultipleKeepFilterNodes(dimMeta.getName(), dimNodeStrList);
                }

            }

        }
        // contract dimension
        if (null != contractIds)
        {
            // Contract IDs are used directly as node names in the contract dimension, with no
            // service lookup.
            DimensionMeta dimMeta = dataSet.getCubeMeta().getContractDimension();
            if (null == dimMeta)
                saveErrorMessage(model, "ui.error.missing.contract.type.dimension.mapping");
            else if (contractIds.size() == 0) saveErrorMessage(model, "ui.error.contract.master.id.no.record.exist");
            else viewerCube.addMultipleKeepFilterNodes(dimMeta.getName(), contractIds);

        }

        // time dimension
        if (null != startDate && null != endDate)
        {
            // The time filter needs both dates; a start or end date alone is ignored here.
            dimNodeStrList = new ArrayList<String>();
            DimensionMeta dimMeta = dataSet.getCubeMeta().getTimeDimension();

            if (null == dimMeta) saveErrorMessage(model, "ui.error.missing.time.type.dimension.mapping");
            else
            {

                // The two strings are converted by WebServiceUtil into the period bounds passed to
                // the cube service.
                int[] timeIds = CubeServiceProvider.getCubeService().getNodesForTimePeriod(cube, dimMeta.getName(),
                        WebServiceUtil.getStartDate(startDate), WebServiceUtil.getEndDate(endDate), dataSet);

                if (timeIds.length == 0) saveErrorMessage(model, "ui.error.time.period.no.record.exist");
                else
                {
                    // Time node ids are turned into strings because addMultipleKeepFilterNodes
                    // takes string lists.
                    for (int id : timeIds)
                        dimNodeStrList.add(id + "");

                    viewerCube.addMultipleKeepFilterNodes(dimMeta.getName(), dimNodeStrList);
                }

            }

        }

    }

    /**
     * This method figures out whether the nodeID has no spend
     */
    private boolean isNoSpend(Integer nodeId, ViewerCube viewerCube, DimensionMeta dimMeta) throws CubeException
    {
        // Probes the node by loading it; success means it is kept in the supplier filter.
        try
        {
            // The result is discarded; only whether the call throws matters, and the third
            // argument is passed as 1.
            viewerCube.getNode(dimMeta.getName(), nodeId, 1);
            return true;
        }
        catch (Exception e)
        {
            // Only a failure caused by OlapException is treated as a node to skip; it is logged
            // with its stack trace and yields false.
            if (e.getCause() instanceof OlapException)
            {
                LOGGER.error("IsNoSpend", "error for dimension" + dimMeta.getName() + "with no spend nodeid: " + nodeId, e);
                return false;
            }
            else
            {
                LOGGER.info("Dimension " + dimMeta.getName() + "with no spend nodeid: " + nodeId);
                // Any other failure is rethrown and aborts the whole filter population, ending in
                // getExplorer's error page.
                throw e;
            }
        }
    }

    /**
     * This method does basic validation for the parameters passed
     */
    private void validate(List<String> supplierIds, List<String> contractIds, String startDate, String endDate,
            String integratedProduct, ModelMap model)
    {
        // integratedProduct must be one of SLM/CM/ESP
        if (!"SLM".equals(integratedProduct) && !"CM".equals(integratedProduct) && !"ESP".equals(integratedProduct))
        {
            // An unknown product stops further checks, so only this one message is recorded.
            saveErrorMessage(model, "ui.error.param.integratedProduct.invalid");
        }
        else if ("CM".equals(integratedProduct))
        {

            // atleast one supplier or contract parameters required

            if (supplierIds == null && contractIds == null)
            {
                // CM needs at least one of supplier or contract; it has no date requirements.
                saveErrorMessage(model, "ui.error.param.supplier.or.contract.required");
            }
        }
        else if ("SLM".equals(integratedProduct))
        {

            // The SLM branch requires exactly one supplier and both dates; ESP matches none of the
            // branches and gets no checks beyond its name.
            if (null == supplierIds)
            {
                saveErrorMessage(model, "ui.error.param.supplier.required");
            }
            else if (supplierIds.size() != 1)
            {
                // Several suppliers are refused, and the date checks still run so all problems are
                // reported together.
                saveErrorMessage(model, "ui.error.param.supplier.single.value.allowed");
            }

            // Non-lenient parsing rejects impossible values such as a month of 13, which the regex
            // alone would accept.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
            format.setLenient(false);

            if (null == startDate)
            {
                saveErrorMessage(model, "ui.error.param.startDate.required");
            }
            else
            {
                // The regex is needed because parse(String) stops after the pattern and accepts
                // trailing text, so a value with extra characters would otherwise pass.
                if (Pattern.matches("\\d{4}-\\d{2}", startDate))
                {
                    try
                    {
                        format.parse(startDate);
                    }
                    catch (ParseException e)
                    {
                        LOGGER.error("validate", "ui.error.param.startDate.invalid.format", e);
                        // Start and end errors accumulate independently; no check compares the
                        // start date with the end date.
                        saveErrorMessage(model, "ui.error.param.startDate.invalid.format");
                    }
                }
                else
                {
                    saveErrorMessage(model, "ui.error.param.startDate.invalid.format");
                }
            }

            if (null == endDate)
            {
                saveErrorMessage(model, "ui.error.param.endDate.required");
            }
            else
            {
                // Same shape check and strict parse as the start date, sharing the one formatter.
                if (Pattern.matches("\\d{4}-\\d{2}", endDate))
                {
                    try
                    {

                        format.parse(endDate);
                    }
                    catch (ParseException e)
                    {
                        LOGGER.error("validate", "ui.error.param.endDate.invalid.format", e);
                        saveErrorMessage(model, "ui.error.param.endDate.invalid.format");
                    }
                }
                else
                {
                    saveErrorMessage(model, "ui.error.param.endDate.invalid.format");
                }

            }
        }

    }

    /**
     * Method picks up initial page URL depending on the user preferences and permissions. Responsible for
     * returning the url of the appropriate functional page by honoring user preferences and permissions
     */
    private String getInitialPageURL(HttpServletRequest request)
    {
        // default
        String returnURL = "/getDimensionalView.do";
        // Relies on the ZSession stored by populateZsession, so it may only run after a successful
        // population.
        ZSession zs = (ZSession) request.getSession().getAttribute("ZSession");

        ACUser user = zs.getUser();
        DataSet ds = zs.getDataSet();

        // The initial page and its object ID come from the user's preferences for the session's
        // current cube.
        EMCubePreferences cp = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getCubePreferences(zs.getUser(), zs.getCubeMeta());

        String initPage = cp.getViewInitialPage();
        String initPageID = cp.getIntialPageObjectID();

        // Every branch checks a permission or setting; when it fails, the default dimensional view
        // URL is kept rather than raising an error.
        if (initPage.equals("Report"))
        {
            if (ExpensemapACLUtil.hasViewAttachmentsPermission(user, ds))
            {
                request.setAttribute("theAction", "view");
                request.setAttribute("reportid", initPageID);
                // Attribute reportid carries the preferred report ID to the attachment page
                // reached by forward.
                returnURL = "/attachment/openAttachment.do";
            }
        }
        else if (initPage.equals("Chart-XTab"))
        {
            if (ExpensemapACLUtil.hasCreateTabulationPermission(user, ds))
            {
                // Chart-XTab keeps the default dimensional view URL and only switches the
                // session's main view mode to Chart.
                zs.setMainViewMode("Chart");
            }
        }
        else if (initPage.equals("Search"))
        {
            if (ExpensemapACLUtil.hasViewSearchPermission(user, ds)) returnURL = "/SearchDimensionAction.do";
        }
        else if (initPage.equals("New Dashboard"))
        {
            // The dashboard branches need both the application setting and either create or view
            // dashboard permission.
            if (ExpenseMapAppProperties.isEnableNewDashboards())
            {
                if (ExpensemapACLUtil.hasCreateNewDashboardPermission(user, ds) || ExpensemapACLUtil.hasViewNewDashboardPermission(user, ds))
                {
                    request.setAttribute("dashBoardId", initPageID);
                    returnURL = "/dashboards/renderDashboard.do";
                }
            }
        }
        else if (initPage.equals("Bookmark"))
        {
            // No permission check here; the bookmark ID goes into the session as the last bookmark
            // and into request attributes, and the default dimensional view URL is kept.
            String bookmarkId = initPageID;
            request.getSession().setAttribute(BookMarkUtil.getLastBookmarkIdSessionKey(), bookmarkId);
            request.setAttribute("viewSelected", "dimension");
            request.setAttribute("bkid", initPageID);

        }
        else if (initPage.equals("All New Dashboards"))
        {
            if (ExpenseMapAppProperties.isEnableNewDashboards())
            {
                if (ExpensemapACLUtil.hasCreateNewDashboardPermission(user, ds) || ExpensemapACLUtil.hasViewNewDashboardPermission(user, ds))
                {
                    returnURL = "/showDashboardPage.xhtm";
                }
            }
        }
        else if (initPage.equals("All Bookmarks"))
        {
            if (ExpensemapACLUtil.hasCreateBookmarkPermission(user, ds) || ExpensemapACLUtil.hasViewBookmarksPermission(user, ds))
            {
                request.setAttribute("viewSelected", "bookmark");
                returnURL = "/showBookmarkListPage.xhtm";
            }
        }
        else if (initPage.equals("Analytic"))
        {
            if (ExpensemapACLUtil.hasCreateAnalyticPermission(user, ds) || ExpensemapACLUtil.hasViewAnalyticsPermission(user, ds))
            {
                request.setAttribute("clearSearch", "true");
                returnURL = "/showAnalyticPage.xhtm";
            }
        }
        else if (initPage.equals("Top Reports"))
        {
            // Top reports use their own permission check on the whole ZSession instead of an
            // ExpensemapACLUtil check.
            if (TopnReportsLogic.getInstance().canViewTopReports(zs))
            {
                request.setAttribute("prefix", "/reports");
                returnURL = "/reports/ManageTopnReportAction.do";
            }
        }
        else if (initPage.equals("All Reports"))
        {
            if (ExpensemapACLUtil.hasViewAttachmentsPermission(user, ds))
            {
                request.setAttribute("viewSelected", "report");
                returnURL = "/attachment/AttachmentListAction.do";
            }
        }
        else if (initPage.equals("alertPage"))
        {

            // first check that on top header link is enabeled
            final boolean isAlertLinkEnabled = ExpenseMapAppProperties.isEnableAlertsLink();
            // Alerts need both the header link setting and the view-alerts permission; the
            // returned path carries its own query string.
            if (isAlertLinkEnabled)
            {

                // now check user has view alert permission
                if (ExpensemapACLUtil.hasViewAlertsPermission(user, ds))
                {

                    returnURL = "/bookmark/viewAllAlerts.do?theAction=showAll";

                }
            }
        }
        // The path is returned without a prefix; getExplorer adds "forward:".
        return returnURL;
    }

}
