/*
 * Builds feedback suggestions in a Struts dispatch action. It reads the user's ZSession from the
 * HTTP session, checks that the user may suggest on a dimension, and fills a FeedbackCreateForm
 * with the nodes selected in that dimension. showFeedbackSource and validateSubmit call validate,
 * which runs a chain of checks: validateAuthorization, the restricted-user check, FeedbackLogic's
 * source check and, for mapping feedback, the create-mapping permission. A failure becomes a
 * message in the caller's ActionMessages. When no error was recorded, setFeedbackSource picks
 * rename sources or plain sources, and createSourceFeedbackVO turns either into FeedbackNodeVO
 * arrays using the shared cubeService.
 */
package com.melnenix.viewer.controllers.feedback.creation;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.ICubeService;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.logic.FilterService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.controllers.EmDispatchAction;
import com.melnenix.viewer.controllers.feedback.form.FeedbackCreateForm;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.feedback.FeedbackNodeAttributeVO;
import com.melnenix.viewer.feedback.FeedbackNodeVO;
import com.melnenix.viewer.feedback.logic.FeedbackLogic;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMDimensionAttributePreferences;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.FeedbackException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.DimensionState;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public abstract class BaseSuggestFeedbackAction extends EmDispatchAction {
	private static final ClassLogger logger = ClassLogger.getInstance(BaseSuggestFeedbackAction.class);
	protected static final String DIMENSION_VIEW_FORWARD = "dimensionalView";
	/**
	 * Obtained once per action instance and shared by getFeedbackSource, getRenameSource and
	 * createSourceFeedbackVO to load the cube, its dimensions and nodes.
	 */
	protected ICubeService cubeService = CubeServiceProvider.getCubeService();

	/**
	 * The "Rename" type is matched case-insensitively. Rename sources come from the dimension
	 * named by dimMeta, other types from the form's source dimension.
	 */
	protected void setFeedbackSource(HttpServletRequest request, FeedbackCreateForm form, DimensionMeta dimMeta) throws FeedbackException {
		ZSession zs = this.getZSession(request);

		String sourceDimension = form.getSourceDimension();
		if (form.getFeedbackType().equalsIgnoreCase("Rename")) {
			//Get the source
			form.setSourceNodes(getRenameSource(zs, dimMeta));
		} else {
			//Get the source
			form.setSourceNodes(getFeedbackSource(zs, sourceDimension));
		}

		// Rename sources are built without measure values, so only other feedback types need the
		// list of measure display names.
		if (!form.getFeedbackType().equalsIgnoreCase("Rename")) {
			setVisibleMeasureDisplayNames(request, form, dimMeta);
		}
	}

	/**
	 * Returns whatever object the session holds under the "ZSession" attribute, or null if none is
	 * stored there.
	 */
	protected ZSession getZSession(HttpServletRequest req) {
		return (ZSession) req.getSession().getAttribute("ZSession");
	}

	/**
	 * Keeps a measure from the user's preferences only if it belongs to dimMeta and is neither
	 * hybrid nor calc-in-calc. The decoded display names follow the preference set's iteration
	 * order.
	 */
	private static void setVisibleMeasureDisplayNames(HttpServletRequest request, FeedbackCreateForm form, DimensionMeta dimMeta) {

		ZSession zs = UserSessionUtil.getZSession(request);
		ArrayList<String> displayNames = new ArrayList<String>();
		Set<EMMeasurePreferences> userMeasurePrefs = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getMeasurePreferences(zs.getUser(), zs
		        .getCubeMeta());

		Set<MeasureMeta> dimMeasures = dimMeta.getMeasureMetas();
		Iterator<EMMeasurePreferences> mPrefIter = userMeasurePrefs.iterator();
		while (mPrefIter.hasNext()) {
			MeasureMeta m = mPrefIter.next().getMeasureMeta();
			if (!m.isHybridMeasure() && !m.isCalInCalMeasure() && dimMeasures.contains(m)) {
				displayNames.add(TableViewUtil.decode(m.getDisplayName()));
			}
		}
		form.setMeasureDisplayNames(displayNames);
	}

	/**
	 * Asks FilterService whether the session's user is restricted on the session's data set.
	 */
	public boolean isUserRestricted(HttpServletRequest req, String sourceDimension) {
		ZSession zs = getZSession(req);
		return FilterService.getInstance().isRestrictedUser(zs.getDataSet(), zs.getUser());
	}

	/**
	 * The comment is measured after trimming: null or blank gives the "required" message, and more
	 * than 255 characters gives the max-length message with 255 as its argument. For example, 256
	 * characters padded with spaces passes once the spaces are trimmed off. Each failure also
	 * saves the errors to the request.
	 */
	protected void validateProcessingComments(HttpServletRequest request, ActionMessages errors, FeedbackCreateForm f) {
		if (null == f.getComment() || f.getComment().trim().length() < 1) {
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.feedback.validate.comments.required"));
			super.saveErrors(request, errors);
			return;
		}

		if (f.getComment().trim().length() > 255) {
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.feedback.validate.comments.max.length", "255"));
			super.saveErrors(request, errors);
			return;
		}
	}


	/**
	 * If it is mapping type of feedback
	 * It checks whether the user has permission to update the Mapping
	 */

	protected void validate(HttpServletRequest request, ActionMessages errors, String workingDimension, boolean isMappingFeedback) {
		
		// The checks run in order and stop at the first failure, so at most one message is added
		// per call, except through the outer catch.
		try {
			ZSession zs = getZSession(request);	
			DataSet dataset = zs.getDataSet();

			//Check whether the user has permission for the current context
			try {
				// Throws EmSystemException when feedback is disabled for the data set or the user
				// lacks CreateFeedback. Both cases map to the same "not allowed" message.
				validateAuthorization(request);
			} catch (EmSystemException e) {
				logger.debug("validate", e.getMessage());
				errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.feedback.validate.allow.submit.feedback"));
				super.saveErrors(request, errors);
				return;
			}

			// Restricted users are blocked only when the data set forbids feedback from them.
			// Because of short-circuiting, isUserRestricted is consulted only in that case.
			if (!dataset.isRestrictedUserAllowedFeedback() && isUserRestricted(request, workingDimension)) {
				errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.feedback.validate.allow.submit.feedback"));
				super.saveErrors(request, errors);
				return;
			}

			// FeedbackLogic decides whether the working dimension can be a source for this kind of
			// feedback; if it cannot, the invalid-source message is recorded.
			if (FeedbackLogic.getInstance().isValidSource(getZSession(request), workingDimension, isMappingFeedback)) {
	
				/** Check whether the user has the "CreateMappings" permission if it is mapping feedback
				 * 
				 */
				if (isMappingFeedback && !(ExpensemapACLUtil.hasCreateMappingPermission(zs.getUser(), dataset))) {
					// The message still lands in errors, so callers that test errors.isEmpty()
					// treat it as a failure. It is stored on the request with saveMessages rather
					// than saveErrors.
					errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.feedback.validate.mappingfeedback.access.violation"));
					super.saveMessages(request, errors);
				}
			} else {
				errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("errors.feedback.rename.invalid.source"));
				super.saveErrors(request, errors);
			}
		}catch(Exception e){
			logger.debug("validate", "This error might be of permisson check");
			logger.debug("validate", e.getMessage());
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.feedback.validate.allow.submit.feedback"));
			super.saveErrors(request, errors);
		}

	}
	
	
	/**
	 * Checks the ManageFeedback permission through ACManager against the session data set's
	 * access-control object.
	 */
	protected boolean hasManageFeedbackPermission(HttpServletRequest request) {
		ZSession zs = getZSession(request);	
		ACUser user = zs.getUser();
		DataSet ds = zs.getDataSet();
		return ACManager.getManager().hasPermission(user, "ManageFeedback", ds.getACObject());
	}

	@Override
	public ActionForward cancel(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Cancelling any step returns to the dimensional view forward.
		return mapping.findForward(DIMENSION_VIEW_FORWARD);
	}

	/**
	 * Mail is attempted only when a non-blank mail server is configured. Send failures are logged
	 * and swallowed, so a failed notification never fails the request or adds an error.
	 */
	protected static void sendEmail(FeedbackCreateForm form, HttpServletRequest request, ActionMessages errors, FeedbackNodeVO[] sourceNodes, String targetNode, EMBookmark bookmark) {
		ZSession zs = UserSessionUtil.getZSession(request);
		String host = ExpenseMapAppProperties.getExpensemapMailServer();
		if (host != null && host.trim().length() > 0) {
			//Send the mail
			try {
				FeedbackLogic.getInstance().sendEmailForFeedBack(zs, form.getFeedbackType(), form.getSourceDimension(), sourceNodes, targetNode, bookmark, form.getComment());
			} catch (FeedbackException ex) {
				logger.error("sendEmail", "Error while sending email notification for feedback request.", ex);
			} catch (EmSystemException ex) {
				logger.error("sendEmail", "Error while sending email notification for feedback request." + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Set the current dimension's color on the form
	 * 
	 * @param f
	 * @param request
	 */
	protected void setSourceDimensionColor(FeedbackCreateForm f, HttpServletRequest request) {
		ZSession zs = UserSessionUtil.getZSession(request);
		TableView tv = zs.getContextView().getTableView(f.getSourceDimension());
		// The search colour is the colour code from the source dimension's table-view preferences.
		f.setSearchColor(tv.getDimensionPreferences().getColor().getColorCode());
	}

	/**
	 * With several kept members, each is resolved to a cube node and null results are dropped.
	 * Otherwise the table view's single current member is used. The resulting nodes are built with
	 * measure values but without attributes.
	 */
	protected FeedbackNodeVO[] getFeedbackSource(ZSession zs, String sourceDimension) throws FeedbackException {
		try {
			Cube cube = cubeService.getCube(zs.getCubeMeta().getId());
			Dimension dimDataCons = cube.getDimension(sourceDimension);
			TableView tv = zs.getContextView().getTableView(sourceDimension);
			DimensionNode source[] = null;
			if (tv.getMultipleKeeps().size() > 0) {
				ArrayList<DimensionNode> sourceNodes = new ArrayList<DimensionNode>();

				for (DimensionState ds : tv.getMultipleKeeps()) {
					DimensionNode rd = cubeService.getNode(cube, dimDataCons, ds.getMember());
					if (rd != null)
						sourceNodes.add(rd);
				}
				source = sourceNodes.toArray(new DimensionNode[sourceNodes.size()]);
			} else {
				DimensionState ds = tv.getDimensionState();
				// A member id of zero or less means nothing is selected. The source then stays
				// null, and createSourceFeedbackVO returns null.
				if (ds.getMember() > 0) {
					source = new DimensionNode[1];
					source[0] = cubeService.getNode(cube, dimDataCons, ds.getMember());
				}
			}
			return createSourceFeedbackVO(zs, source, sourceDimension, false, true);
		} catch (Exception ex) {
			// Business exceptions become a FeedbackException carrying their i18n key. Anything
			// else is wrapped in an EmSystemException with the generic unknown key, and both are
			// logged before rethrowing.
			if (ex instanceof EmBusinessException) {
				FeedbackException err = new FeedbackException(((EmBusinessException) ex).getIl8nKey(), ex);
				logger.error("getFeedbackSource", "Error retrieving feedback source for dim " + sourceDimension, err);
				throw err;
			} else {
				EmSystemException err = new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
				logger.error("getFeedbackSource", "Error retrieving feedback source for dim " + sourceDimension, err);
				throw err;
			}
		}
	}

	public FeedbackNodeVO[] getRenameSource(ZSession zs, DimensionMeta dimMeta) throws FeedbackException {
		// Initialised before the try so the catch block's log line has a value even if reading the
		// cube fails first.
		String sourceDimension = "";
		try {
			Cube cube = cubeService.getCube(zs.getCubeMeta().getId());

			sourceDimension = dimMeta.getName();

			Dimension dim = cube.getDimension(sourceDimension);

			boolean allowLeafNodeRenaming = dimMeta.isAllowLeafNodeRenaming();

			List<DimensionNode> sourceNodes = new ArrayList<DimensionNode>();

			TableView tv = zs.getContextView().getTableView(dimMeta.getName());
			// A leaf node is offered for renaming only when the dimension allows leaf renaming;
			// non-leaf nodes are always offered. The same rule applies to kept members and to the
			// single current member.
			if (tv.getMultipleKeeps().size() > 0) {
				for (DimensionState ds : tv.getMultipleKeeps()) {
					DimensionNode node = cubeService.getNode(cube, dim, ds.getMember());
					if (cubeService.isLeafNode(cube, dim, ds.getMember())) {
						if (allowLeafNodeRenaming) {
							sourceNodes.add(node);
						}
					} else {
						sourceNodes.add(node);
					}
				}
			} else {
				DimensionState ds = tv.getDimensionState();
				DimensionNode node = cubeService.getNode(cube, dim, ds.getMember());
				if (cubeService.isLeafNode(cube, dim, ds.getMember())) {
					if (allowLeafNodeRenaming) {
						sourceNodes.add(node);
					}
				} else {
					sourceNodes.add(node);
				}
			}
			// Returns null rather than an empty array when no selected node may be renamed, for
			// example when only leaves are selected and leaf renaming is off.
			if (sourceNodes.size() == 0) {
				return null;
			} else {
				DimensionNode[] source = sourceNodes.toArray(new DimensionNode[sourceNodes.size()]);
				return createSourceFeedbackVO(zs, source, sourceDimension, true/*get Attributes*/, false/*does not have values*/);
			}
		} catch (Exception ex) {
			if (ex instanceof EmBusinessException) {
				FeedbackException err = new FeedbackException(((EmBusinessException) ex).getIl8nKey(), ex);
				logger.error("getRenameSource", "Error retrieving feedback source for dim " + sourceDimension, err);
				throw err;
			} else {
				EmSystemException err = new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
				logger.error("getRenameSource", "Error retrieving feedback source for dim " + sourceDimension, err);
				throw err;
			}
		}
	}

	/**
	 * Returns null for a null source. Otherwise it fetches the viewer's TreeNodes for the source
	 * ids and keeps only the nodes that have measure values. Output order follows the nodes
	 * returned by the viewer. For example, if source ids are 5 and 9 and node 9 has null measure
	 * values, only one VO, for node 5, is returned.
	 */
	private FeedbackNodeVO[] createSourceFeedbackVO(ZSession zs, DimensionNode[] source, String sourceDimension, boolean getAttributes, boolean showMeasureValues) throws Exception {
		if (null == source) {
			return null;
		}

		DimensionMeta dimMeta = zs.getDataSet().getCubeMeta().getDimensionByName(sourceDimension);

		List<FeedbackNodeVO> vos = new ArrayList<FeedbackNodeVO>();

		Cube cube = cubeService.getCube(zs.getCubeMeta().getId());
		Dimension dim = cube.getDimension(sourceDimension);

		EMDimensionPreferences dimPrefs = PreferenceUtil.getDimensionPreferences(zs.getUser(), dimMeta);
		List<EMDimensionAttributePreferences> dimensionAttributes = dimPrefs.getViewableAttributeColumnMetas();
		ViewerCube viewerCube = new ViewerCube(zs);
		//get list of node ids
		int[] sourceNodeIds = new int[source.length];
		for (int i = 0; i < source.length; i++) {
			sourceNodeIds[i] = source[i].getId();
		}
		TreeNode[] sourceNodes = viewerCube.getNodes(sourceDimension, sourceNodeIds);
		MeasureInfo[] measurePrefs = null;
		try {
			// Measure preferences are loaded even when showMeasureValues is false. Non-system
			// failures are wrapped in an EmSystemException with the generic unknown key.
			measurePrefs = PreferenceUtil.getAllMeasureInfoPreferences(zs.getUser(), zs.getCubeMeta().getDimensionByName(sourceDimension), true, false, false, zs.getVirtualCurrencySymbol());
		} catch (Exception ex) {
			if (ex instanceof EmSystemException) {
				throw (EmSystemException) ex;
			} else {
				EmSystemException emx = new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
				logger.error("getMeasureValues()", ex.getMessage(), emx);
				throw emx;
			}
		}

		// Each TreeNode is paired with the source node of the same id. A match counts only if the
		// TreeNode carries measure values, so unmatched or value-less nodes yield no VO.
		for (int i = 0; i < sourceNodes.length; i++) {
			DimensionNode src = null;
			for (int j = 0; j < source.length; j++) {
				//Compare to check if there are column values for the node, remove node otherwise
				if (source[j].getId() == sourceNodes[i].getId() && sourceNodes[i].getMeasureValues() != null) {
					src = source[j];
					break;
				}
			}

			if (src != null) {
				FeedbackNodeVO vo = new FeedbackNodeVO(src.getId(), src.getLevel(), src.getName());
				if (showMeasureValues) {
					for (MeasureInfo mi : measurePrefs) {
						// Only non-hybrid, non-calc-in-calc measures that are cube measures or of
						// the default percentage-of type are shown. Each is formatted with the
						// user's number format.
						if (!mi.getMeasure().isHybridMeasure() && !mi.getMeasure().isCalInCalMeasure() && (mi.isCubeMeasure() || mi.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DEFAULT))//cube measures and measures of basic type only.
							vo.addMeasureValue(FormatUtil.formatMeasure(mi, mi.getMeasureValue(sourceNodes[i].getMeasures()), zs.getUser().getNumberFormat()));
					}
				}
				// Every VO gets its hierarchy string, whether or not values or attributes are
				// requested.
				String hierStr = viewerCube.getHierarchyStr(dim, src.getId());
				vo.setHierStr(hierStr);
				if (getAttributes) {
					// When the user has viewable attributes, only a column named full_nm (in any
					// case) produces an attribute, valued from the node's name read again from the
					// cube. Other columns are skipped, so a list without full_nm adds no attribute
					// at all.
					if (dimensionAttributes.size() > 0) {
						String attrName = "";
						String attrValue = "";
						for (EMDimensionAttributePreferences dimensionAttribute : dimensionAttributes) {
							ColumnMeta columnMeta = dimensionAttribute.getColumnMeta();
							attrName = columnMeta.getName();
							if (attrName.equalsIgnoreCase("full_nm")) {
								DimensionNode nodeDtl = cubeService.getNode(cube, dim, src.getId());
								attrValue = nodeDtl.getName();
							} else {
								continue;
							}
							FeedbackNodeAttributeVO attributeVO = new FeedbackNodeAttributeVO(String.valueOf(src.getId()), attrName, attrValue);
							vo.addAttributeVO(attributeVO);
						}
					} else //If there are no attributes set by user, add fullnm by default
					{
						// With no viewable attributes in the preferences, a FULL_NM attribute
						// holding the source node's name is added.
						FeedbackNodeAttributeVO attributeVO = new FeedbackNodeAttributeVO(String.valueOf(src.getId()), "FULL_NM", src.getName());
						vo.addAttributeVO(attributeVO);
					}
				}
				vos.add(vo);
			}
		}
		// When source is non-null but no node matched, the result is an empty array rather than
		// null.
		return vos.toArray(new FeedbackNodeVO[0]);

	}

	/**
	 * Returns normally only when feedback is enabled on the session's data set and the permission
	 * cache grants CreateFeedback. Both failures throw the same EmSystemException, which validate
	 * turns into a user message.
	 */
	protected final void validateAuthorization(HttpServletRequest request) {
		ZSession zs = this.getZSession(request);
		ACUser user = zs.getUser();
		DataSet ds = zs.getDataSet();
		if (ds.isFeedbackEnabled()) {
			if (PermissionCacheImpl.getInstance().hasPermission(user, ds.getACObject(), false, new String[] { "CreateFeedback" })) {
				
			} else {
				throw new EmSystemException("errkey.remoteexception.feedbackupdate.10001", new IllegalAccessError("Either feedback is disabled OR the user does not have feedback create permission!"));
			}
		} else {// Feedback is not enabled for the DS
			throw new EmSystemException("errkey.remoteexception.feedbackupdate.10001", new IllegalAccessError("Either feedback is disabled OR the user does not have feedback create permission!"));
		}

	}

	/**
	 * The form step of a suggestion: the request's source dimension and, when the user may suggest on it, the nodes
	 * selected in it.
	 */
	protected ActionForward showFeedbackSource(ActionMapping mapping, FeedbackCreateForm f, HttpServletRequest request, boolean isMappingFeedback) throws FeedbackException {
		// The request's dimension parameter overwrites the form's source dimension before
		// validation.
		f.setSourceDimension(request.getParameter("dimension"));
		ActionMessages errors = new ActionMessages();
		validate(request, errors, f.getSourceDimension(), isMappingFeedback);
		// Sources are loaded only when validation recorded nothing. The "success" forward is taken
		// either way, with any errors already saved on the request by validate.
		if (errors.isEmpty()) {
			setFeedbackSource(request, f, getZSession(request).getCubeMeta().getDimensionByName(f.getSourceDimension()));
		}
		return mapping.findForward("success");
	}

	/** The submit step's checks: the user may suggest on the request's source dimension, with a comment. */
	protected ActionMessages validateSubmit(HttpServletRequest request, FeedbackCreateForm f, boolean isMappingFeedback) {
		// Both the permission checks and the comment checks run, so one call can return messages
		// from each. The caller decides what to do with the returned messages.
		f.setSourceDimension(request.getParameter("dimension"));
		ActionMessages errors = new ActionMessages();
		validate(request, errors, f.getSourceDimension(), isMappingFeedback);
		validateProcessingComments(request, errors, f);
		return errors;
	}
}
