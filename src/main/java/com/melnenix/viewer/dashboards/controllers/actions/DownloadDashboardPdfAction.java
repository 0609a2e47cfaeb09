/*
 * Streams a stored dashboard PDF back to the browser as an attachment. The fileId parameter is
 * resolved to a PDF record through the dashboard service. Unless the session user is root, that
 * user must own the record and also hold the ExportToPdfForNewDashboard permission on the current
 * data set. The file is found under a per-user folder, read fully into memory, scanned for viruses
 * when download scanning is on, and then written to the response. Each failure saves a global
 * message and returns "fail" or "errorAuthorization", while a successful write returns null.
 */
package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.antivirus.AntiVirusHelper;
import com.melnenix.antivirus.model.AntivirusVO;
import com.melnenix.framework.security.antivirus.AntiVirusException;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.dashboards.common.exceptions.DashboardBusinessException;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfMaster;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view2.ZSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * This Action for downloading PDF file for a dashboard.
 * 
 *
 */
public class DownloadDashboardPdfAction extends DashboardAction {	
	
	@Override
	protected String executeDashboardLogic(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws DashboardBusinessException {
		
		String fileId = request.getParameter("fileId");
		DashboardService dashboardService = DashboardServiceImpl.getInstance();
		DashboardPdfMaster pdfMaster = dashboardService.getPDFMasterByFileId(fileId);
		ZSession zs = getZSession(request);
		boolean hasRoot = zs.getUser().isRootUser();
		if(!hasRoot){
			// A non-root user passes only when both conditions hold: owning the record without the
			// permission, or the reverse, still yields errorAuthorization.
			if(!pdfMaster.getUserId().equals(zs.getUser().getId()) || (!PermissionCacheImpl.getInstance().hasPermission(zs.getUser(), zs.getDataSet().getACObject(), false, new String[]{"ExportToPdfForNewDashboard"}))){
				return "errorAuthorization";
			}
		}
		
        // The name on disk replaces spaces with hyphens and appends the record's eri id, so "Q1
        // Spend" with id 7 becomes Q1-Spend_7.pdf, while the browser is offered "Q1 Spend.pdf".
        String filename = pdfMaster.getFileName().replaceAll(" ", "-")+ '_'+pdfMaster.getEriId()+".pdf";

        String downloadPdfName = pdfMaster.getFileName()+".pdf";
		// The folder comes from the record's user id, not the caller's, so a root user reads from
		// the owner's directory.
		String filePath = ExpenseMapAppProperties.getDashboardPdfDirectory() + pdfMaster.getUserId() + File.separator+ filename;
		 
		//Resets the response
		response.reset();
		File file = new File(filePath);
		 if (!file.exists()) {
				ActionMessages errors = getMessageCollection(request);
				errors.add(ActionMessages.GLOBAL_MESSAGE,new ActionMessage("ui.message.file.not.found"));
				saveMessages(request, errors);
	   		   return "fail";    		     
	        }
	   
	     try {
			 // The whole file is kept in memory so the same bytes can be scanned and then sent;
			 // its length is cast to int to size the array.
			 byte[] byteContent = new byte [(int)file.length()];
			 try (FileInputStream input = new FileInputStream(file)) {
				 input.read(byteContent);
			 }
			 
			 // Condition if antivirus is enabled for download.			
			 if(AntiVirusHelper.getInstance().requireScanningForDownload()){
				 AntivirusVO avirusVO=new AntivirusVO(byteContent);
				 // An infected result stops before any header is set and passes the scanner's
				 // virus info as the message argument.
				 if(AntiVirusHelper.getInstance().scanForVirusWhileDownload(avirusVO).isInfected()){
					 ActionMessages errors = getMessageCollection(request);
					 errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.error.file.infected.with.virus.download", new String[] { avirusVO.getVirusInfo()} ));
					 saveMessages(request, errors);
					 return "fail";    		     
			     }
			 }		 	
			
			response.setContentType("application/pdf;");
			// Both the plain filename and the filename* form use the URL-encoded name with plus
			// signs removed, so "Q1 Spend.pdf" is sent as Q1Spend.pdf.
			response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(downloadPdfName, "UTF-8").replace("+", "") + "; filename*=UTF-8''" + URLEncoder.encode(downloadPdfName, "UTF-8").replace("+", "") );
			response.setContentLength((int)file.length());
			response.getOutputStream().write(byteContent);
		} catch (IOException e) {
			ActionMessages errors = getMessageCollection(request);
			errors.add(ActionMessages.GLOBAL_MESSAGE,new ActionMessage("error.com.melnenix.viewer.unknownError"));
			LOGGER.error("executeDashboardLogic",
					"IOException", e);
			saveMessages(request, errors);
			return "fail";
		}  catch (AntiVirusException e) {
			 ActionMessages errors = getMessageCollection(request);
			 errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(e.getMessage()));
			 saveMessages(request, errors);
			 return "fail";    		     
		 }catch (Exception e) {			
			 ActionMessages errors = getMessageCollection(request);
			 errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.error.occured.while.scanning"));
			 saveMessages(request, errors);
			 return "fail";    		     
		 }	
		// Null means no forward is needed because the body is already written.
		return null;
	}
}
