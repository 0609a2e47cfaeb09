package com.melnenix.viewer.attachment.helpers;

import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.report.model.ModelUtil;
import com.dorsavik.report.model.StaticReport;

/**
 * Reads the attachments (static reports) of a data set for the attachment pages.
 */
public final class AttachmentActionHelper {

	private static final ClassLogger LOGGER = ClassLogger.getInstance(AttachmentActionHelper.class);

	private AttachmentActionHelper() {
	}

	/**
	 * The attachment of the data set with the id, when the user may see it: with the View
	 * permission on the attachment, or AdminAttachments on the data set.
	 * 
	 * @throws ObjectNotFoundException when there is no attachment with the id
	 * @throws EmBusinessException when the attachment is of another data set or the user may not
	 *             see it
	 */
	public static StaticReport getAttachments(ACUser user, DataSet dataSet, String reportId)
			throws ObjectNotFoundException, EmBusinessException {
		// An unknown id throws ObjectNotFoundException before any permission is looked at.
		StaticReport staticReport = ModelUtil.getStaticReportHome().findByPrimaryKey(reportId);
		// An attachment with no data set is refused as well, with the same message as a permission
		// failure, so the caller cannot tell the two apart.
		if (staticReport.getDataSet() == null || !staticReport.getDataSet().getId().equals(dataSet.getId())) {
			LOGGER.info("getAttachments: attachment " + reportId + " is not one of data set " + dataSet.getId());
			throw new EmBusinessException("ui.usability.no.view.permission", null);
		}
		// AdminAttachments on the data set is checked first; when the user has it, the
		// attachment's own View permission is never looked up.
		boolean canSeeAllAttachments = PermissionCacheImpl.getInstance().hasPermission(user,
				dataSet.getACObject(), false, new String[] { "AdminAttachments" });
		if (!canSeeAllAttachments
				&& !PermissionCacheImpl.getInstance().hasPermission(user, staticReport.getACObject(), false,
						new String[] { StaticReport.PERM_VIEW })) {
			LOGGER.info("getAttachments: user " + user.getName() + " may not view attachment " + reportId);
			throw new EmBusinessException("ui.usability.no.view.permission", null);
		}
		return staticReport;
	}
}
