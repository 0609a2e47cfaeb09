/*
 * Handles user feedback on cube dimension members. It submits feedback records to a dataset's
 * remote feedback server, marks records as submitted, checks whether the session holds a usable
 * source selection, and emails a localized summary of a feedback. It also builds per-node search
 * projections of open and accepted feedbacks, and reprocesses feedback measures with a processor
 * chosen by whether the cube has calculated measures. In searchProjectedFeedbacks,
 * addSourceNodeProjections fills a shared result map and a map linking new nodes to their parents,
 * and the caller then turns pending new-node labels into resolved parent keys.
 */
package com.melnenix.viewer.feedback.logic;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.viewer.feedback.FeedbackComboMember;
import com.melnenix.viewer.feedback.FeedbackNodeAttributeVO;
import com.melnenix.viewer.feedback.FeedbackNodeVO;
import com.melnenix.viewer.feedback.remote.SAEMProxy;
import com.melnenix.viewer.feedback.remote.SAEMResponse;
import com.melnenix.viewer.feedback.util.FeedbackExportUtil;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMFeedbackMember;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.FeedbackException;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.Il8nErrorUtil;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EmailUtil;
import com.dorsavik.util.WebUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Used through the single eagerly built instance; the only fields are loggers and that instance,
 * so calls share no per-request state.
 */
public class FeedbackLogic
{
	private static final ClassLogger logger = ClassLogger.getInstance(FeedbackLogic.class);
	// singleton instance
	private static FeedbackLogic _instance = new FeedbackLogic();
	/**
	 * Named log that records each feedback whose measures updateFeedbackMeasures reprocesses.
	 */
	private static final Logger dataRefreshLogger = Logger.getLogger("DataRefreshLogger");
	
	/**
	 * The constructor is private, so this shared instance is the only one.
	 */
	public static FeedbackLogic getInstance()
	{
		return _instance;
	}
	// end of singleton

	private FeedbackLogic()
	{
	}

	/**
	 * Builds the request XML for the given ids, passes the text through FeedbackExportUtil.parse,
	 * URL-encodes it and posts it with SAEMProxy. Each listed record's disposition is set to
	 * Submitted before the remote call, so a failure in execute still leaves them marked
	 * Submitted. EmSystemException is thrown without being declared, so it is unchecked.
	 */
	public SAEMResponse submitFeedbacks(String[] feedbackIds, String[] types, String hostURL, ZSession zs) throws ZPortConnectionException, FeedbackException
	{
		SAEMResponse saResponse = null;
		String destinationServerUrl = null;
		final String feedbacks = "feedbacks";
		try
		{
			DataSet dataset = zs.getDataSet();
			ACUser user = zs.getUser();
			destinationServerUrl = dataset.getFeedbackServer();
			// A dataset with no feedback server fails at once, before any XML is built or any
			// record is changed.
			if (null == destinationServerUrl)
			{
				// The dataset name is concatenated straight onto the message key, with no
				// separator.
				throw new ZPortConnectionException("errkey.saserverconfiguration.10001" + dataset.getName(), null);
			}
			byte[] data = FeedbackExportUtil.getXML(feedbackIds, user, dataset, hostURL);
			// An unknown encoding raises UnsupportedEncodingException, an IOException, so it lands
			// in the feedbackupload catch below.
			String feedbackRequestXml = new String(data, WebUtil.getEncoding());
			
			FeedbackExportUtil.parse(feedbackRequestXml);

			String encodedXml = URLEncoder.encode(feedbackRequestXml, WebUtil.getEncoding());
			// update disposition in the database before sending the request to the server
			for (int indx = 0; indx < feedbackIds.length; indx++)
			{
				EMFeedback feedback = ModelUtil.getEMFeedbackHome().findByPrimaryKey(feedbackIds[indx]);
				feedback.setDisposition("Submitted");
			}
			SAEMProxy saServerProxy= new SAEMProxy();
			saResponse = saServerProxy.execute(destinationServerUrl, encodedXml);
		}
		catch (IOException err)
		{
			EmSystemException ex = new EmSystemException("errkey.remoteexception.feedbackupload.10001", err);
			logger.error("submitFeedbacks", "Failed to send " + feedbacks + " to destination - " + destinationServerUrl, ex);
			throw ex;
		}
		catch (FeedbackException err)
		{
			// Rethrown unchanged so the generic Exception catch below does not wrap it.
			throw err;
		}
		catch (ZPortConnectionException err)
		{
			throw err;
		}
		catch (Exception err)
		{
			// Any other failure, including a lookup failure in the disposition loop, is wrapped
			// with the feedbackupdate key instead of the upload key.
			EmSystemException ex = new EmSystemException("errkey.remoteexception.feedbackupdate.10001", err);
			logger.error("submitFeedbacks", "Failed to send " + feedbacks + " to destination - " + destinationServerUrl, ex);
			throw ex;
		}
		return saResponse;
	}
	
	/**
	 * Applies the same disposition change as submitFeedbacks without sending anything. The first
	 * id that fails stops the loop, and records updated before it keep the Submitted value.
	 */
	public void markFeedbacksForSubmition(String[] feedbackIds)
	{		
		for (int indx = 0; indx < feedbackIds.length; indx++)
		{
			EMFeedback feedback = null;
			try
			{
			feedback = ModelUtil.getEMFeedbackHome().findByPrimaryKey(feedbackIds[indx]);
			feedback.setDisposition("Submitted");
			}catch(Exception err)
			{
				EmSystemException ex = new EmSystemException("errkey.remoteexception.feedbackupdate.10001", err);
				logger.error("markFeedbacksForSubmition", "Failed feedbacks to mark for submition - ", ex);
				throw ex;
			}
		}
	}
	

	/**
	 * This is a valid source member if any keeps or drills are set.
	 * 
	 * @param zs
	 *            ZSession Object.
	 * @param sourceDimension
	 *            Dimension Name whatever selected in the UI.
	 * @param isMappingFeedback
	 *            If a mapping feedback is selected; then all table views are checked.
	 */
	public boolean isValidSource(ZSession zs, String sourceDimension, boolean isMappingFeedback)
	{
		// The first matching rule sets valid and the rest are skipped. A dimension state whose
		// member is 0 counts as no drill.
		boolean valid = false;
		if (isMappingFeedback)
		{
			// In mapping mode any single view with keeps or a drilled member is enough. With no
			// table views the result stays false.
			for (TableView tv : zs.getContextView().getTableViews())
			{
				if (tv.getMultipleKeeps().size() > 0)
				{
					valid = true;
				}
				if (!valid && tv.getDimensionState() != null && tv.getDimensionState().getMember() != 0)
				{
					valid = true;
				}
				if (valid)
				{
					break;
				}
			}
		}
		else
		{
			// Only the view for the chosen dimension is checked here.
			TableView tv = zs.getContextView().getTableView(sourceDimension);
			if (tv.getMultipleKeeps().size() > 0)
			{
				valid = true;
			}
			if (!valid && tv.getDimensionState() != null && tv.getDimensionState().getMember() != 0)
			{
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Builds a localized subject from the feedback type, cube display name and user name, then a
	 * body with the type, source dimension, drill points, source members, destination (non-Rename
	 * only) and comments, and mails it.
	 */
	public void sendEmailForFeedBack(ZSession zs, String feedbackType, String sourceDimension, FeedbackNodeVO[] sourceMembers, String destMember, EMBookmark bookmark, String comments)
			throws FeedbackException
	{
		try
		{
			DataSet ds = zs.getDataSet();
			String cubeName = ds.getDisplayName();
			String userName = zs.getUser().getDisplayName();

			Object[] args =
			{ feedbackType, cubeName, userName };

			String messageSubject = Il8nErrorUtil.getLocalizedMessage("ExpensemapMessagesBundle", "feedback.email.subject", zs.getUser().getLocale(), args);

			args = new Object[]
			{ userName };

			StringBuffer messageText = new StringBuffer();
			messageText.append(Il8nErrorUtil.getLocalizedMessage("ExpensemapMessagesBundle", "feedback.email.body", zs.getUser().getLocale(), args)).append("\n\n");

			messageText.append(Il8nErrorUtil.getLocalizedMessage("ExpensemapMessagesBundle", "feedback.email.feedbacktype", zs.getUser().getLocale(), null)).append("\n");
			messageText.append(feedbackType).append("\n\n");
			messageText.append(Il8nErrorUtil.getLocalizedMessage("ExpensemapMessagesBundle", "feedback.email.sourcedimension", zs.getUser().getLocale(), null)).append("\n");
			messageText.append(sourceDimension).append("\n\n");
			messageText.append(Il8nErrorUtil.getLocalizedMessage("ExpensemapMessagesBundle", "feedback.email.drillpoints", zs.getUser().getLocale(), null)).append("\n");
			StringBuffer drillpoints = new StringBuffer();
			// A null bookmark gives no drill points, so the localized no-drill-points text is
			// used.
			if (bookmark != null)
			{
				for (FilterMember mem : bookmark.getFilter().getFilterMembers())
				{
					drillpoints.append(mem.getDimensionMeta().getName()).append(":").append(mem.getMemberName()).append("\n");
				}
			}

			if (drillpoints.length() == 0)
				drillpoints.append(Il8nErrorUtil.getLocalizedMessage("ExpensemapMessagesBundle", "feedback.email.no.drillpoints", zs.getUser().getLocale(), null));

			messageText.append(drillpoints).append("\n\n");
			messageText.append(Il8nErrorUtil.getLocalizedMessage("ExpensemapMessagesBundle", "feedback.email.sourcemembers", zs.getUser().getLocale(), null)).append("\n");

			// Rename feedbacks list each non-null node with a header and, for every attribute, its
			// name, old value and new value separated by tabs.
			if (feedbackType.equalsIgnoreCase("Rename"))
			{
				StringBuffer source = new StringBuffer();
				for (int ii = 0; ii < sourceMembers.length; ii++)
				{
					FeedbackNodeVO sourceNode = sourceMembers[ii];
					if (sourceNode != null)
					{
						source.append(Il8nErrorUtil.getLocalizedMessage("ExpensemapMessagesBundle", "feedback.email.nodename", zs.getUser().getLocale(), null)).append(":").append(
								sourceNode.getNodeName()).append("\n");
						source.append("--------------------------------------------------------------------------\n");
						source.append(Il8nErrorUtil.getLocalizedMessage("ExpensemapMessagesBundle", "feedback.email.rename.header", zs.getUser().getLocale(), null)).append("\n");
						source.append("--------------------------------------------------------------------------\n");

						List<FeedbackNodeAttributeVO> attributeValues = sourceNode.getAttributesVO();
						for (int index = 0; index < attributeValues.size(); index++)
						{
							FeedbackNodeAttributeVO nodeAttr = attributeValues.get(index);
							if (nodeAttr != null)
							{
								source.append("\t").append(nodeAttr.getAttributeName()).append("\t").append(nodeAttr.getAttributeValue()).append("\t").append(nodeAttr.getNewAttributeValue());
							}
						}
						source.append("\n\n");
					}
				}
				messageText.append(source.toString());
			}
			else
			{
				// Other types list one node name per line, followed by the destination member.
				messageText.append(Il8nErrorUtil.getLocalizedMessage("ExpensemapMessagesBundle", "feedback.email.nodename", zs.getUser().getLocale(), null));
				messageText.append("\n");
				if (sourceMembers != null)
				{
					StringBuffer source = new StringBuffer();
					for (int ii = 0; ii < sourceMembers.length; ii++)
					{
						FeedbackNodeVO sourceNode = sourceMembers[ii];
						source.append(sourceNode.getNodeName());
						source.append("\n");
					}
					messageText.append(source.toString()).append("\n\n");
				}
				messageText.append(Il8nErrorUtil.getLocalizedMessage("ExpensemapMessagesBundle", "feedback.email.destination", zs.getUser().getLocale(), null)).append("\n").append(destMember);
			}
			
			messageText.append("\n\n");
			messageText.append(Il8nErrorUtil.getLocalizedMessage("ExpensemapMessagesBundle", "feedback.email.comments", zs.getUser().getLocale(), null)).append("\n").append(
					comments + "\n\n");

			String host = ExpenseMapAppProperties.getExpensemapMailServer();

			String cubeFeedBackCustomerEmail = ds.getFeedBackCustomerEmail();
			String cubeFeedBackDorsavikEmail = ds.getFeedBackDorsavikEmail();
			
			String from = ExpenseMapAppProperties.getExpensemapMailDefaultFrom();

			// The recipient is the customer feedback address, falling back to the dataset's second
			// feedback address. The sender is the application default, falling back to the
			// customer address.
			String to = cubeFeedBackCustomerEmail;
			if (cubeFeedBackCustomerEmail==null){
				to = cubeFeedBackDorsavikEmail;
			}
			if(null == from){
				from = cubeFeedBackCustomerEmail;
			}
			
			// With neither dataset address set, no mail is sent and the method returns normally.
			if (to != null)
			{
				EmailUtil.sendMail(host, from, to, cubeFeedBackDorsavikEmail, messageText.toString(), messageSubject, null);
			}

		}
		catch (Exception ex)
		{
			// Business errors keep their own i18n key inside a FeedbackException; everything else
			// becomes an EmSystemException with the unknown-error key.
			if (ex instanceof EmBusinessException)
			{
				FeedbackException err = new FeedbackException(((EmBusinessException) ex).getIl8nKey(), ex);
				logger.error("sendEmailForFeedBack", "Error while sending email for feedbacks :"+ex.getMessage(), err);
				throw err;
			}
			else
			{
				EmSystemException err = new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);
				logger.error("sendEmailForFeedBack", "Error while sending email for feedbacks :"+ex.getMessage(), err);
				throw err;
			}
		}

	}

	// search for the projections by the key as the node ID.
	public Map<String, FeedbackComboMember> searchProjectedFeedbacks(CubeMeta cube, DimensionMeta dimension, Date startDate, Date endDate, String searchStr, String searchFilter)
	{
		// The map is keyed by node id, by name plus level for a node that does not exist yet, or
		// by dimroot. The dimNewNodesKey entry collects labels for the new-node search results.
		Map<String, FeedbackComboMember> allTypes = new HashMap<String, FeedbackComboMember>();
		Map<String, String> newNodeParentMap = new HashMap<String, String>();
		Collection<EMFeedback> cubeFeedbacks = null;
		try
		{
			// Open and Accepted are passed as the disposition arguments of the finder.
			cubeFeedbacks = ModelUtil.getEMFeedbackHome().findByCubeMetaIDandDateRangeDimensionAndDispositionRange(cube.getId(), startDate, endDate, dimension.getId(),
					"Open", "Accepted");
		}
		catch (ObjectNotFoundException ignore)
		{
			// A not-found lookup is logged and treated as no feedbacks, so an empty map without
			// the dimNewNodesKey entry is returned.
			logger.error("getOpenFeedbacks", "Error while getting open feedbacks :" + ignore.getMessage(), ignore);
		}
		if (cubeFeedbacks == null || cubeFeedbacks.isEmpty())
			return allTypes;
		// Created before the loop because addSourceNodeProjections fetches this entry and adds
		// labels to it.
		allTypes.put("dimNewNodesKey", new FeedbackComboMember());
		List<EMFeedbackMember> sourceMembers = null;
		for (EMFeedback feedback : cubeFeedbacks)
		{
			EMFeedbackMember dest = null;
			// A fresh list per feedback keeps source members from leaking between feedbacks.
			sourceMembers = new ArrayList<EMFeedbackMember>();
			for (EMFeedbackMember fbm : feedback.getEMFeedbackMembers())
			{
				// For Add feedbacks the roles swap: the destination member goes into the list and
				// the source member becomes dest. If several members share a role, the last one
				// seen is used as dest.
				if (fbm.getCollectionMemberType().equalsIgnoreCase("destination"))
				{
					dest = fbm;
					if (feedback.getFeedbackType().equalsIgnoreCase("Add"))
						sourceMembers.add(fbm);
				}
				else if (fbm.getCollectionMemberType().equalsIgnoreCase("source"))
				{
					if (feedback.getFeedbackType().equalsIgnoreCase("Add"))
						dest = fbm;
					else
						sourceMembers.add(fbm);
				}
			}

			// A feedback with no listed members adds no projection.
			if (sourceMembers.size() > 0)
				addSourceNodeProjections(feedback, sourceMembers, dest, allTypes, newNodeParentMap, searchStr, searchFilter);
		}

		FeedbackComboMember newNodes = allTypes.get("dimNewNodesKey");
		Iterator<String> iter = newNodes.getLabels().iterator();
		List<String> resolvedParents = new ArrayList<String>();

		// Replace labels of new nodes by the key of their resolved parent node
		String labelKey;
		// Pending labels have the form "new:" plus name plus level. Each one is removed and
		// replaced by the parent key recorded under the name without the prefix. Labels with no
		// recorded parent are dropped.
		while (iter.hasNext())
		{
			labelKey = iter.next();
			if (labelKey.startsWith("new:"))
			{
				iter.remove();
				String parentKey = newNodeParentMap.get(labelKey.substring(4));
				if (parentKey != null)
					resolvedParents.add(parentKey);
			}
		}
		// Parent keys are added only after iteration ends, so the label collection is not changed
		// while the iterator walks it.
		for (String parentKey : resolvedParents)
			newNodes.addLabelUnq(parentKey);
		newNodeParentMap.clear();
		return allTypes;

	}

	/**
	 * Adds one rule label per non-root source to that node's entry. For Add feedbacks it also
	 * records the new node and links it to a parent in newNodeParentMap. Keys with the "new:"
	 * prefix are pending links; unprefixed name-plus-level keys are resolved links whose value is
	 * the parent key.
	 */
	private void addSourceNodeProjections(EMFeedback feedback, List<EMFeedbackMember> sourceList, EMFeedbackMember dest, Map<String, FeedbackComboMember> allTypes,
			Map<String, String> newNodeParentMap, String searchStr, String searchFilter)
	{
		for (int i = 0; i < sourceList.size(); i++)
		{
			EMFeedbackMember source = sourceList.get(i);
			boolean sourceNodeIsRootNode = false;
			boolean sourceNodeIsNew = false;
			String key = source.getMemberNodeId();
			// A node id of 0 with a non-zero level marks a node that does not exist yet, keyed by
			// name plus level; for example member Travel at level 2 gives Travel2. Id 0 with level
			// 0 is the dimension root.
			if (key.equals("0") && !source.getMemberLevel().equals("0"))
			{
				key = source.getMember() + source.getMemberLevel();
				sourceNodeIsNew = true;
			}
			if (key.equals("0") && source.getMemberLevel().equals("0"))
			{
				sourceNodeIsRootNode = true;
				key = "dimroot";
			}
			// One combo entry per key, created on first use and shared by later feedbacks with the
			// same key.
			FeedbackComboMember value = allTypes.get(key);
			if (null == value)
			{
				value = new FeedbackComboMember();
				allTypes.put(key, value);
			}

			if (feedback.getFeedbackType().equalsIgnoreCase("Add"))
			{
				// The id and level must be numeric text; otherwise parseInt throws
				// NumberFormatException, which propagates to the caller.
				FeedbackNodeVO newNode = new FeedbackNodeVO(Integer.parseInt(dest.getMemberNodeId()), Integer.parseInt(dest.getMemberLevel()), dest.getMember());
				newNode.setFeedbackId(dest.getEmFeedback().getId());
				value.addFeedbackVO(newNode);
				String label = "new:" + newNode.getNodeName() + newNode.getLevel();
				// Special handling for existing and for non-existing source
				// nodes
				if (!sourceNodeIsRootNode)
				{
					if (sourceNodeIsNew)
					{
						// If the new source already has a resolved parent, the new node inherits
						// it. Pending entries pointing at this node or at the source are then
						// rewritten as resolved to that parent.
						if (newNodeParentMap.containsKey(key))
						{
							String parentKey = newNodeParentMap.get(key);
							newNodeParentMap.put(newNode.getNodeName() + newNode.getLevel(), parentKey);

							// After operation once more check if anyone else is looking after me
							String[] keys = newNodeParentMap.keySet().toArray(new String[newNodeParentMap.keySet().size()]);
							for (int j = 0; j < keys.length; j++)
							{
								String lab = newNodeParentMap.get(keys[j]);
								if (keys[j].startsWith("new:") && (lab.equalsIgnoreCase(newNode.getNodeName() + newNode.getLevel()) || lab.equalsIgnoreCase(key)))
								{
									newNodeParentMap.remove(keys[j]);
									newNodeParentMap.put(keys[j].substring(4), parentKey);
								}
							}
						}
						else
						{
							// The parent is not known yet, so the link stays pending under the
							// prefixed label.
							newNodeParentMap.put(label, key);
						}
					}
					else
					{
						// The source exists, so the new node is resolved to it directly, and any
						// pending entry waiting on this node is resolved too. Example: "new:C3"
						// pointing at B2, then B2 resolved to 17, becomes C3 pointing at 17; the
						// reverse order reaches the same result through the branch above.
						newNodeParentMap.put(newNode.getNodeName() + newNode.getLevel(), key);

						// After operation once more check if anyone else is looking after me
						String[] keys = newNodeParentMap.keySet().toArray(new String[newNodeParentMap.keySet().size()]);
						for (int j = 0; j < keys.length; j++)
						{
							String lab = newNodeParentMap.get(keys[j]);
							if (keys[j].startsWith("new:") && lab.equalsIgnoreCase(newNode.getNodeName() + newNode.getLevel()))
							{
								newNodeParentMap.remove(keys[j]);
								newNodeParentMap.put(keys[j].substring(4), key);
							}
						}
					}
				}

				// Only nodes whose name matches the search reach the new-node results; a new
				// source adds its resolved parent when known, else the pending label for the
				// caller to resolve.
				if (!sourceNodeIsRootNode && match(searchFilter, searchStr, dest.getMember()))
				{
					FeedbackComboMember newNodes = allTypes.get("dimNewNodesKey");
					if (sourceNodeIsNew)
					{
						if (newNodeParentMap.containsKey(key))
							newNodes.addLabelUnq(newNodeParentMap.get(key));
						else
							newNodes.addLabelUnq(label);
					}
					else
					{
						newNodes.addLabelUnq(key);
					}
				}

			}
			// The label reads, for example, "Rule: SRC mapped to DEST, Status: Open, Creation
			// time: ... Requested By: name". Add feedbacks read "Rule: Added new node DEST, ...".
			if (!sourceNodeIsRootNode)
			{
				StringBuffer buf = new StringBuffer("Rule: ");
				if (feedback.getFeedbackType().equalsIgnoreCase("Add"))
				{
					buf.append(getTypeStr(feedback.getFeedbackType().toLowerCase())).append(" ");
				}
				else
				{
					buf.append(source.getMember().toUpperCase()).append(" ").append(getTypeStr(feedback.getFeedbackType().toLowerCase())).append(" to ");
				}
				buf.append(dest.getMember().toUpperCase()).append(", Status: ").append(feedback.getDisposition()).append(", Creation time: ").append(feedback.getDateCreated().toString()).append(
						" Requested By: " + dest.getEmFeedback().getAcUser().getName());

				value.addLabel(TableViewUtil.decode(buf.toString()));
			}
		}
	}

	/**
	 * Maps the four known types to their verb text case-insensitively; any other type is returned
	 * unchanged.
	 */
	private String getTypeStr(String feedBackType)
	{
		if (feedBackType.equalsIgnoreCase("Add"))
		{
			return "Added new node";
		}
		if (feedBackType.equalsIgnoreCase("Map"))
		{
			return "mapped";
		}
		if (feedBackType.equalsIgnoreCase("Rename"))
		{
			return "renamed";
		}
		if (feedBackType.equalsIgnoreCase("Move"))
		{
			return "moved";
		}
		return feedBackType;
	}

	/**
	 * Matching ignores case, and an unknown filter name never matches. For example, Begins With
	 * with tra matches Travel at index 0. An empty search string gives index 0, so Begins With and
	 * Contains then match every target.
	 */
	private boolean match(String searchFilter, String searchStr, String target)
	{
		boolean match = false;
		if (searchFilter.equals("Begins With"))
		{
			int indx = target.toLowerCase().indexOf(searchStr.toLowerCase());
			if (indx == 0)
				match = true;
		}
		else if (searchFilter.equals("Contains"))
		{
			int indx = target.toLowerCase().indexOf(searchStr.toLowerCase());
			if (indx >= 0)
				match = true;
		}
		else if (searchFilter.equals("Equals To"))
		{
			return target.equalsIgnoreCase(searchStr);
		}
		return match;
	}
	
	/**
	 * Common method to create measure based on on feedback type.
	 * 
	 * @param zs
	 * @param feedback
	 */
	public void createFeedBackMeasures(ZSession zs, EMFeedback feedback)
	{
		// The cube is looked up by the meta id. Unlike updateFeedbackMeasures, the feedback is
		// processed even if it has no measures.
		CubeMeta cubeMeta = zs.getCubeMeta();
		String cubeName = cubeMeta.getId();
		Cube cube = CubeServiceProvider.getCubeService().getCube(cubeName);
		
		FeedbackMeasureProcessor feedbackProcessor = null;

		if (cubeMeta.hasCalculatedMeasures())
		{
			feedbackProcessor = new FeedbackCalcMeasureProcessor(cube, cubeMeta);
		}
		else
		{
			feedbackProcessor = new FeedbackSimpleMeasureProcessor(cube, cubeMeta);
		}
		
		feedbackProcessor.processFeedback(feedback);
	}

	/**
	 * Reprocesses the measures of those feedbacks that have any.
	 * 
	 * @param cube
	 * @param dataset
	 * @param feedbacks
	 */
	public void updateFeedbackMeasures(Cube cube, DataSet dataset,
			List<EMFeedback> feedbacks)
	{
		// One processor, chosen by whether the cube has calculated measures, is reused for every
		// feedback in the list.
		FeedbackMeasureProcessor feedbackProcessor = null;
			
		try
		{
			if (dataset.getCubeMeta().hasCalculatedMeasures())
			{
				feedbackProcessor = new FeedbackCalcMeasureProcessor(cube, dataset.getCubeMeta());
			}
			else
			{
				feedbackProcessor = new FeedbackSimpleMeasureProcessor(cube, dataset.getCubeMeta());
			}	
			for(EMFeedback feedback: feedbacks) {
				if(!CollectionOperations.isEmpty(feedback.getEMFeedbackMeasures())){
					feedbackProcessor.processFeedback(feedback);
					dataRefreshLogger.info("Feedback '"+feedback.getName()+"' having feedback id '"+feedback.getId()+"' is processed.");
				}
			}
		}catch(Exception ex){
			logger.debug("updateFeedbackMeasures", "Error while rebuilding feedback measures "); 
			throw new EmSystemException("errkey.unknown.10001", ex.getMessage(), ex);					
			
		}
		
	}
	
}
