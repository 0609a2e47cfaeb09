package com.melnenix.viewer.controllers;

import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.core.AjaxInterpreter;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The dimension view's requests: the command string ("ExpandNodeRequest,REGION,1" ...) goes to the session's
 * AjaxInterpreter, whose answer (an array led by the command's name) is written back.
 */
@Controller
public class DimensionViewAjaxController {

	/**
	 * Each call builds a new interpreter over the session's ZSession, so only the ZSession carries
	 * state from one command to the next.
	 */
	@RequestMapping("/dimensionViewRequest.jxhtm")
	public void request(@RequestParam("query") String query, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String answer = new AjaxInterpreter(UserSessionUtil.getZSession(request)).request(query);
		// The content type is set before getWriter, so the writer encodes the answer in the
		// configured application encoding.
		response.setContentType("application/json;charset=" + ExpenseMapAppProperties.getEmAppEncoding());
		response.getWriter().print(answer);
	}
}
