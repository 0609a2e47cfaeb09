/*
 * Struts action that either shows an attachment page or streams the stored file of a static
 * report. It checks the ViewAttachments permission on the session's data set and loads the report.
 * When scanning is on, it also checks the stored file for viruses and fails with a message if the
 * file is infected. A "view" action returns the success forward. Any other action writes the file
 * straight to the response and returns null.
 */
package com.melnenix.viewer.attachment.controllers.actions;

import com.melnenix.antivirus.AntiVirusHelper;
import com.melnenix.antivirus.model.AntivirusVO;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.attachment.helpers.AttachmentActionHelper;
import com.melnenix.viewer.attachment.model.AttachmentForm;
import com.melnenix.viewer.controllers.SABaseAction;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.view.ReportUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.report.model.ModelUtil;
import com.dorsavik.report.model.StaticReport;
import com.dorsavik.util.WebUtil;

import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class ViewAttachmentAction extends SABaseAction
{

	protected String executeAction(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception
	{
		String forward = "success";
		AttachmentForm attachmentForm = (AttachmentForm) form;
		// The form value is always overwritten: the request attribute wins, otherwise the request
		// parameter is used, even when it is null.
		String reportId = attachmentForm.getReportid();
		if (request.getAttribute("reportid") != null)
		{
			reportId =  (String) request.getAttribute("reportid"); 
		}	
		else
		{
			reportId = request.getParameter("reportid");
		}
		ZSession zs = getZSession(request);
		DataSet ds = zs.getDataSet();
		// The check is made against the session user and the access object of the current data
		// set.
		if (!PermissionCacheImpl.getInstance().hasPermission(zs
                .getUser(), ds.getACObject(), false,
                new String[] { "ViewAttachments" }))
        {
			ActionMessages errors = getMessageCollection(request);
	        errors.add(ActionMessages.GLOBAL_MESSAGE,
	                new ActionMessage("ui.usability.no.view.permission"));
	        saveMessages(request, errors);
           
	        return "fail";
        }
		StaticReport staticReport = AttachmentActionHelper.getAttachments(zs.getUser(),zs.getDataSet(),reportId);
	    attachmentForm.setReportName(staticReport.getName());
	    String theAction = attachmentForm.getTheAction();
	    
	    //Antivirus integration
	    if(AntiVirusHelper.getInstance().requireScanningForDownload()){
			// The file content is loaded again by primary key for the scan. Null content skips the
			// scan entirely.
			AntivirusVO avirusVO = new AntivirusVO((ModelUtil.getStaticReportHome().findByPrimaryKey(reportId)).getReportFile());
			if(avirusVO.getContent()!=null
					&& AntiVirusHelper.getInstance().scanForVirusWhileDownload(avirusVO).isInfected()){
	    		// On an infected file the report's file is cleared and the virus details are
	    		// passed into the error message.
	    		staticReport.setReportFile(null);	    		
	    		ActionMessages errors = getMessageCollection(request);
	    		errors.add(ActionMessages.GLOBAL_MESSAGE,
	    				new ActionMessage("ui.error.file.infected.with.virus.download",new String[]{avirusVO.getVirusInfo()}));
	    		saveMessages(request, errors);
	    		return "fail";
			}
	    }
	    
	    // A request attribute overrides the action taken from the form, in the same way as the
	    // report id.
	    if(request.getAttribute("theAction") != null)
	    {
			theAction =  (String) request.getAttribute("theAction"); 
		}
	    
        if ((theAction != null) && (theAction.equalsIgnoreCase("view")))
        {
            return forward;
        }
        // From here on the file itself is the response, so no forward is returned. If the report
        // has no file, nothing is written and null is still returned.
        forward = null;

        // requestType is fixed to "static", so the condition below depends only on whether a file
        // is present.
        String requestType = "static";

        String encoding = WebUtil.getEncoding();
        // With no configured encoding the header gets "charset=UTF-8".
        String charSet = "charset="
                + ((null == encoding) ? "UTF-8" : encoding);
        if ((staticReport.getReportFile() != null) && requestType.equals("static"))
        {
            String contentType = staticReport.getOutputFormat();
            //now create the response
            WebUtil.addNoCache(response);

            response.setHeader("Content-Type", contentType + ";" + charSet);
           
            // URLEncoder turns spaces into '+', and those are removed, so "my report.pdf" becomes
            // "myreport.pdf".
            String fileName = URLEncoder.encode(staticReport.getFileName(), "UTF-8").replace("+", ""); //$NON-NLS-1$
			String contentDisposition = "";
			// Images other than SVG have no "attachment" disposition, so the browser may show them inline.
			if(!contentType.startsWith("image/") || contentType.toLowerCase().contains("svg")){
				contentDisposition = "attachment; "; //$NON-NLS-1$
			}
			// The same encoded name goes into both the plain filename and the UTF-8 filename*
			// parameter.
			contentDisposition += "filename=" + fileName + "; filename*=UTF-8''" + fileName; //$NON-NLS-1$ //$NON-NLS-2$
            response.setHeader("Content-Disposition", contentDisposition); //$NON-NLS-1$

            OutputStream outStream = response.getOutputStream();
            outStream.flush();

            // The report content is written by ReportUtil from the report id, not from the file
            // loaded for the scan. The stream is then flushed and closed.
            ReportUtil.streamStaticReport(outStream, reportId);

            outStream.flush();
            outStream.close();
        }

		return forward;

	}

}
