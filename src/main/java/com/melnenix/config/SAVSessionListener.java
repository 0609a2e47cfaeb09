/*
 * Session listener that, when a session ends, removes its user from the application's active-user
 * list and writes a timed-out audit record. It reads the ZSession stored under the "ZSession"
 * attribute. It collects audit fields as parallel name and value lists, then formats them as XML
 * with AppLogUtil. The record is logged to ActionTrackingLogger inside a transaction from the
 * Spring transactionManager bean. Sessions with no ZSession attribute are skipped with a warning.
 */
package com.melnenix.config;

import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.controllers.ApplicationController;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.framework.util.AppLogUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.DefaultTransactionAttribute;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class SAVSessionListener implements HttpSessionListener {

	private static ClassLogger logger = ClassLogger.getInstance(SAVSessionListener.class);
	/**
	 * Named logger that receives the XML audit records; the session-created event is not written
	 * here.
	 */
	private static Logger appLogLogger = Logger.getLogger("ActionTrackingLogger");
	
	public void sessionCreated(HttpSessionEvent event) {

		logger.info("A new session has been created");
	}

	public void sessionDestroyed(HttpSessionEvent event) {

		HttpSession session = event.getSession();
		final ZSession zs = (ZSession) session.getAttribute("ZSession");

		if (zs == null) {

			logger.warn("Found ZS NULL in SAVSessionListener While destroying session.");
			return;
		}

		ApplicationController appController = ApplicationController.getInstance();

		// The user is removed from the active list before the audit record is built, so a failure
		// while logging does not leave the user listed as active.
		appController.removeActiveUser(session, zs.getUser());

		logger.info("Session timed out...");

		PlatformTransactionManager transactionManager =
				ApplicationContextLocator.getBean("transactionManager",
						PlatformTransactionManager.class);
		// PROPAGATION_REQUIRED joins a transaction already open on this thread or starts a new
		// one, giving the user lookup below a transactional context.
		TransactionDefinition transactionDefinition = new DefaultTransactionAttribute(TransactionDefinition.PROPAGATION_REQUIRED);
		TransactionTemplate tt = new TransactionTemplate(transactionManager, transactionDefinition);

		tt.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {

				// Names and values are kept as parallel lists: the name at each index pairs with
				// the value at the same index, so every add must happen in matching pairs.
				List<String> paramNames = new ArrayList<String>();
				List<String> paramValues = new ArrayList<String>();

				paramNames.add("message");
				paramValues.add("timed out");
												
				paramNames.add("catagory");
				paramValues.add("com.dorsavik.expensemap.audit.web.click");
				
				paramNames.add("session");
				paramValues.add(zs.getPrimaryKey() == null ? "No Session" : zs.getPrimaryKey().toString());
				
				paramNames.add("company");
				// Company and cube are read only when cube meta is set; otherwise placeholder text
				// is logged for both.
				paramValues.add(zs.getCubeMeta() == null ? "No Company" : zs.getDataSet().getAcCompany().getName());
				
				paramNames.add("cube");
				paramValues.add(zs.getCubeMeta() == null ? "No CubeMeta" : zs.getDataSet().getDisplayName());
				
				paramNames.add("userid");
				paramValues.add(zs.getUser() == null ? "No UserID" : zs.getUser().getId());
				
				paramNames.add("user");
				paramValues.add(zs.getUser() == null ? "No UserName" : zs.getUser().getName());
				
				ACUser sessionUser = null;
				// The user is looked up again by id through the ACL manager session to reach the
				// company; with no session user, no match, or no company, the placeholder "no
				// UserCompany" is used.
				if(zs.getUser() != null) {
					sessionUser = ModelUtil.getACManagerSession().getUserById(zs.getUser().getId());
				}
				if(sessionUser != null && sessionUser.getCompany() != null) {
					paramNames.add("userCompany");
					paramValues.add(sessionUser.getCompany().getName());
				} else {
					paramNames.add("userCompany");
					paramValues.add("no UserCompany");
				}
				
				// Both arrays are sized from their lists, which hold eight entries each, so the
				// formatter receives equal-length name and value arrays.
				String[] sParamNames = paramNames.toArray(
				          new String[paramNames.size()]);
				
				String[] sParamValues = paramValues.toArray(
				          new String[paramValues.size()]);
	    	
				String str = AppLogUtil.formatLogToxml(Level.INFO,this,sParamNames,sParamValues);
				
				// Written at DEBUG level, so the record appears only if ActionTrackingLogger is
				// configured to pass DEBUG messages.
				appLogLogger.debug(str);
				
			}
		});
		

	}
}
