/*
 * Serves two GET endpoints for reporting. The first puts the reporting web server URL into the
 * model for the cognos/token view. The second streams a plain-text security export as a file
 * download. For the download, the session's ZSession picks a message bundle in the user's locale,
 * and a UTF-8 writer on the response is handed to CognosQryExport, which writes all the content.
 */
package com.melnenix.cognos.controllers;

import com.melnenix.cognos.security.CognosQryExport;
import com.melnenix.mvc.controllers.AbstractController;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.WebUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CognosAuthController extends AbstractController {
	
	private static ClassLogger logger = ClassLogger.getInstance(CognosAuthController.class);
	
	@RequestMapping(value = "/getCognosUrl.xhtm", method = RequestMethod.GET)
	public String getCognosUrl(ModelMap model, 
			@RequestParam(value="username", required=false) String username,
    		HttpServletRequest request,
    		HttpServletResponse response)
			throws IOException, SQLException {
		// Stays empty if reading the URL property throws, so the view always receives a cognosUrl
		// attribute.
		String cognosUrl = "";
		try {
			cognosUrl = ExpenseMapAppProperties.getReportingWebserverUrl();
			
		} catch (Exception e) {
			logger.error("getCognosUrl", "Error while getting cognosUrl", e);
		}
		

		model.addAttribute("cognosUrl", cognosUrl);
		return "cognos/token";
	}
	
	@RequestMapping(value = "/getCognosDataSecurity.xhtm", method = RequestMethod.GET)
	@ResponseBody
	public void getCognosDataSecurity(@RequestParam("fstm") String fstm,
			@RequestParam("layer") String layer,
			@RequestParam("dsId") String dsId, ModelMap model,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// A new exporter is made for each request, because the exporter keeps per-user results in
		// an instance field between its steps.
		CognosQryExport cognosDataExport = new CognosQryExport();
		ZSession zs = UserSessionUtil.getZSession(request);
		EmResourceBundle bundle= EmLocalizationManager.getBundle("ExpensemapMessagesBundle", zs.getUser().getLocale());
		// The name carries the current server time, so repeated downloads get different file
		// names.
		String filename = "cognossecurity_"
				+ new SimpleDateFormat("yyyyMMdHHmmss")
						.format(new Date()) + ".txt";

		// Clears anything already buffered, headers included, before the download headers are set;
		// this fails if the response is already committed.
		response.reset();
		response.setHeader("Content-Type", "text/plain;UTF-8");
		// filename to be displayed in save dialog
		response.setHeader("Content-Disposition", "attachment; filename="
				+ filename + "; filename*=UTF-8''" + filename);
        WebUtil.addNoCache(response);
		OutputStream os = response.getOutputStream();
		PrintWriter out = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
		
		// fstm and layer are trimmed because they are copied verbatim inside bracketed names in
		// each output line; dsId goes unchanged into the SQL parameters.
		cognosDataExport.writeCognosSecurityQry(fstm.trim(), layer.trim(), dsId, out, bundle);
	}

   
}
