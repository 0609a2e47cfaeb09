package com.melnenix.usage;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.usage.dao.EventDAO;
import com.melnenix.usage.dao.EventDAOFactory;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Moves the usage events that the EventTrackingLogger wrote (the usage log and its hourly files, usagelogs.xml.*)
 * into the usage database, one event at a time through the event DAO, so the usage reports count them, for a user
 * with the permission ViewUpdateUsageDBButton. An hourly file is removed once its events are stored; the log being
 * written is emptied when it has been read.
 */
@Controller
public class UsageLogProcessor {

	private Logger logger = Logger.getLogger(UsageLogProcessor.class);

	private static final String EVENT_END = "</EVENT>";

	@RequestMapping(value = "/updateUsageDb.shtm", method = RequestMethod.POST)
	public String updateUsageDb() throws Exception {
		ACUser user = UserUtils.getLoggedinUser();
		if (!ExpensemapACLUtil.hasViewUpdateUsageDBButtonPermission(user)) {
			throw new IllegalAccessError("user " + user.getName() + " does not have permission to update the usage database");
		}
		File log = new File(ExpenseMapAppProperties.getUsageLogFile()).getAbsoluteFile();
		File[] files = log.getParentFile().listFiles(new ProcessorFileNameFilter());
		EventDAO dao = EventDAOFactory.getEventDAO();
		for (int i = 0; files != null && i < files.length; i++) {
			String content = FileUtils.readFileToString(files[i], "UTF-8");
			// the log being written is emptied at once, as the logger goes on appending to it
			if (files[i].equals(log)) {
				new FileOutputStream(files[i]).close();
			}
			// the DAO reads one event a file
			for (String event : content.split(EVENT_END)) {
				if (event.trim().length() > 0) {
					File one = File.createTempFile("usagelogs", ".xml");
					FileUtils.writeStringToFile(one, event + EVENT_END, "UTF-8");
					dao.persistEvent(one.getPath());
					one.delete();
				}
			}
			// an hourly file is removed once all its events are stored
			if (!files[i].equals(log)) {
				files[i].delete();
			}
			logger.info("Usage log processed: " + files[i]);
		}
		return "redirect:/admin/showAllUsageReports.shtm";
	}
}
