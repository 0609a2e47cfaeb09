package com.melnenix.mvc.controllers.pgm;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.arf.support.intf.ResourceBundleManager;
import com.melnenix.mvc.beans.bookmark.MessageBean;
import com.melnenix.mvc.beans.pgm.PGMRequestBean;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.bookmark.service.BookmarkService;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view.HelpUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

/**
 * This controller is used in showing the PGM Form Page and to display the
 * Available Users
 */

@Controller
public class PGMController {

    /***************************************************************************
     * STATIC FINAL MEMBERS
     **************************************************************************/

    /** class logger */
    private static final ClassLogger logger = ClassLogger.getInstance(PGMController.class);

    /***************************************************************************
     * CLASS MEMBERS
     **************************************************************************/

    @Autowired
    private ResourceBundleManager resourceBundleManager = null;

    @Autowired
    private BookmarkService bookmarkService;


    @Autowired
    private ACManagerSession acManagerSession;

    /**
     * Display the Config PGM Form Page
     * 
     * @param model
     *            is used in sending the Objects to be rendered on the PGM Form
     *            Request Form
     * @param request
     *            is the HttpServletRequest
     * @return PGM Request Form page string
     */
    
    @SuppressWarnings("nls")
    @RequestMapping(value = "/PGMRequestForm.shtm", method = RequestMethod.GET)
    public final String show(final ModelMap model, final HttpServletRequest request) {


        PGMRequestBean pgmRequestBean = BeanUtils.instantiateClass(PGMRequestBean.class);
        ZSession zs = UserSessionUtil.getZSession(request);

        // The id is read once here and reused below; a blank id or the literal text "null" skips
        // the bookmark lookup and leaves the bean without a description.
        String id = zs.getLastSelectedBookmarkID();
        boolean hiddenCrosstabBookmarkFound = false;
        // The literal "null" check covers an id that was stored as text; it keeps that value from
        // reaching the bookmark lookup.
        if (StringUtils.isNotBlank(id) && !id.trim().equals("null")) {
            //
            // id passed in. Get the bookmark by id from db
            //
            EMBookmark objBookmark = bookmarkService.getBookmarkById(id);

            // Permission is checked before any bookmark data is copied into the bean, so a denied
            // user gets only the error message and the bookmark view.
            if (!PermissionCacheImpl.getInstance().hasPermission(zs.getUser(), objBookmark.getACObject(), false, "ViewData")) {
                //
                // abort edit. Permissions not granted to user.
                //
                pgmRequestBean.setMessage(new MessageBean("Error", this.resourceBundleManager.getString("bookmark.edit.access.denied")));
                // The message is set on a local bean that is never added to the model, so the
                // returned view does not receive it through this method.
                return "bookmark/showBookmark";
            }

            String description = objBookmark.getDescription();
            String name = objBookmark.getName();
            pgmRequestBean.setDescription(description);

            // Only a bookmark that is both hidden and crosstab-defined switches the request type,
            // and this override wins over Update, Save and Rename below.
            if (EMBookmarkStatus.STATUS_HIDDEN.equals(objBookmark.getStatus()) && EMBookmarkType.CROSSTAB_DEFINED.equals(objBookmark.getType())) {
                hiddenCrosstabBookmarkFound = true;
            }

        }

        String requestType;
        // Because id is the same value tested again inside, the Update branch cannot be reached: a
        // blank id always yields Save here.
        if (StringUtils.isBlank(id)) {

            if (StringUtils.isNotBlank(zs.getLastSelectedBookmarkID())) {
                requestType = "Update";
            } else {
                requestType = "Save";
            }
        } else {
            // A non-blank id gives Rename, including the literal "null" that skipped the lookup
            // above.
            requestType = "Rename";
        }
        
        
        if (hiddenCrosstabBookmarkFound)
        {
        	requestType = "SaveCrosstab";
        }

        String helpURL = HelpUtil.getHelpUtil().getHelpURLString("help.url.pgm.request.create.page", UserUtils.getDisplayLocale());

        model.addAttribute("helpURL", helpURL);

        model.addAttribute("pgmRequestBean", pgmRequestBean);

        model.addAttribute("availableBookmarks", getBookmarks(zs));
        // An empty search string is passed to load the initial user list, so what appears depends
        // on how the user lookup treats "".
        model.addAttribute("availableUsers", getUsers(""));

        return "pgm/pgmRequestForm";
    }
    /**
     * Used For Loading the Users based on the Search string that the user has
     * typed in the PGM Request Form.
     * 
     * @param model
     * @param username
     *            is the string typed by the user
     * @param httpServ
     *            is the HttpServletRequest
     * @return ModelAndView object which is used to send the result set and
     *         other info to the jsp
     * @throws NoSuchMethodException
     */
    @RequestMapping(value = "/users.jxhtm", method = RequestMethod.POST)
    public ModelAndView getAvailableUsers(ModelMap model, @RequestParam(value = "userInput") String username,
            HttpServletRequest httpServ) throws NoSuchMethodException {

        ZSession zs = UserSessionUtil.getZSession(httpServ);

        List<ACUser> users = getUsers(username);

        List<Map<String, Object>> result = new ArrayList<Map<String,Object>>(users.size());

        for (ACUser acUser : users) {

            // Disabled users are dropped here, which is why the list can hold fewer rows than
            // users.size() preallocated.
            if(!acUser.isDisabled())
            {
                // LinkedHashMap keeps "id" before "name" in the JSON row; capacity 2 matches the
                // two keys.
                Map<String, Object> row = new LinkedHashMap<String, Object>(2);
                row.put("id", acUser.getId());
                row.put("name", acUser.getName());
                result.add(row);
            }            
        }

        return new ModelAndView("jsonView", "ResultSet", result);
    }

    /**
     * Used For Loading the Exisiting Bookmarks for the user when he is saving a
     * file and is choosing to overwrite it. All bookmarks visible to the user
     * are returned; the typed string is not used for filtering.
     * 
     * @param model
     * @param bookmarkName
     *            is the string typed by the user
     * @param httpServ
     *            is the HttpServletRequest
     * @return ModelAndView object which is used to send the result set and
     *         other info to the jsp
     * @throws NoSuchMethodException
     */
    @RequestMapping(value = "/bookmarks.jxhtm", method = RequestMethod.POST)
    public ModelAndView getAvailableBookmarks(ModelMap model, @RequestParam(value = "bookmarkInput") String bookmarkName,
            HttpServletRequest httpServ) throws NoSuchMethodException {

        ZSession zs = UserSessionUtil.getZSession(httpServ);

        // The typed bookmarkInput is not applied; every visible bookmark is returned whatever the
        // user typed.
        List<EMBookmark> allEmBookmarks = getBookmarks(zs);

        //TODO? DO we want to remove bookmarks using some filter??
        List<Map<String, Object>> result = new ArrayList<Map<String,Object>>(allEmBookmarks.size());

        for (EMBookmark emBookmark : allEmBookmarks) {

            Map<String, Object> row = new LinkedHashMap<String, Object>(2);
            row.put("id", emBookmark.getId());
            row.put("name", emBookmark.getName());
            result.add(row);
        }

        return new ModelAndView("jsonView", "ResultSet", result);

    }

    /*
     * Get Available Bookmarks for this User.
     */
    private List<EMBookmark> getBookmarks(ZSession zs) {
        return bookmarkService.getAllVisibleBookmarksForUser(zs.getUser(), zs.getCubeMeta());
    }

    /*
     * Get Users Based On User Input
     */
    private List<ACUser> getUsers(String userInput) {

        return this.acManagerSession.getUserByUserName(userInput);
    }

    /**
     * Handles the save action of the PGM Request Form. Currently does nothing
     * and returns an empty view name.
     * 
     * @param pgmRequestBean
     *            is the populated PGM Request Bean
     * @param request
     *            is the HttpServletRequest
     * @param model
     *            is the model map
     * @return an empty string
     * @throws Exception 
     */
    @SuppressWarnings("nls")
    @RequestMapping(value = "/createPGMRequest.shtm", method = RequestMethod.POST, params = "action=save")
    public final String save(@ModelAttribute("bookmarkBean") PGMRequestBean pgmRequestBean,
            HttpServletRequest request,  
            ModelMap model
            ) throws Exception {
      
        // An empty view name is returned, so the request yields no form or redirect from this
        // handler.
        return StringUtils.EMPTY;
    }

    @InitBinder
    public final void initBinder(WebDataBinder pBinder) {
        // Any MessageBean field bound from request text is replaced by an empty MessageBean, so
        // the submitted text never sets a message.
        pBinder.registerCustomEditor(MessageBean.class, MESSAGE_PROPERTY_EDITOR);

    }

    /**
     * The editor keeps no per-request state, which lets one static instance be shared by every
     * binder.
     */
    private static final PropertyEditor MESSAGE_PROPERTY_EDITOR = new PropertyEditorSupport() {

        @Override
        public void setAsText(String text) {
            // The incoming text is ignored on purpose by this editor; even an empty or null text
            // produces a fresh MessageBean.
            this.setValue(new MessageBean());
        }
    };

}
