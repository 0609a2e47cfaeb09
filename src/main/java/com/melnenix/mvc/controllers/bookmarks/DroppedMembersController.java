/*
 * Spring MVC GET handler that loads the bookmark named by the required bkId parameter and exposes
 * its dropped members to the "bookmark/droppedMembers" view.
 */
package com.melnenix.mvc.controllers.bookmarks;

import com.melnenix.mvc.controllers.AbstractController;
import com.melnenix.viewer.bookmark.service.BookmarkService;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.dorsavik.cubem.model.EMBookmark;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class DroppedMembersController extends AbstractController {
	@RequestMapping(value="/bookmark/showDroppedMembers.xhtm", method=RequestMethod.GET)	
	public String showBookmarkFilterDroppedMembers( ModelMap model,HttpServletRequest request, 
			@RequestParam(value = "bkId",required=true) final String bookmarkId){
		// The service comes from BookmarkServiceFactory, not from injection.
		BookmarkService service = BookmarkServiceFactory.getBookmarkService();
		EMBookmark bookmark = service.getBookmarkById(bookmarkId);
		// When no bookmark is found, the view still renders, only without the "droppedMembers"
		// attribute.
		if(bookmark!=null){
			model.addAttribute("droppedMembers", bookmark.getDroppedMembers());
		}
		return "bookmark/droppedMembers";
	 }

}
