/*
 * Builds a feedback export as XML bytes and parses XML strings back into DOM documents. getXML
 * writes an XML declaration and an internal DOCTYPE, then appends the body from getFeedBackXml.
 * getFeedBackXml loads each feedback by id and sorts it into an Add, Rename, Move or Map list.
 * createFeedBack fills each feedback's element in the order the DOCTYPE declares. Map feedback
 * gets a DrillPoint section from its bookmark filter members. These may be replaced by a projected
 * workflow node, and for restricted users they are narrowed by the user's security filters,
 * resolved through the cube's node hierarchy.
 */
package com.melnenix.viewer.feedback.util;

import com.melnenix.cubem.service.DimensionMetaService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.DimensionNodeLeafDetail;
import com.melnenix.service.cube.logic.FilterService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.feedback.FeedbackMemberVO;
import com.melnenix.viewer.feedback.FeedbackNodeVO;
import com.melnenix.viewer.feedback.service.FeedbackService;
import com.melnenix.viewer.feedback.service.FeedbackServiceFactory;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.DrillPointType;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMFeedbackMember;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.impl.FilterMemberImpl;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.util.WebUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FeedbackExportUtil {
	/**
	 * Used by every error path below, always with the method label "parse".
	 */
	private static final ClassLogger logger = ClassLogger
			.getInstance(FeedbackExportUtil.class);
	/**
	 * Attribute name read from cube dimension nodes to fill the LegacyId of drill-point nodes.
	 */
	private static final String ATR_LEGACY_ID = "LEGACY_ID";

	/**
	 * Validates against whatever DTD the input declares; getXML output carries its own internal
	 * subset for this. Any IOException, SAXException or ParserConfigurationException is logged and
	 * rethrown as EmSystemException with key errkey.xmlparseexception.10001, so callers see one
	 * unchecked type.
	 */
	public static Document parse(String xmlString) {
		Document doc = null;
		String encoding = WebUtil.getEncoding();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(true);
		try {
			// the internal DTD subset is still validated; external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// The bytes are encoded and decoded with the same configured web encoding.
			InputStream in = new ByteArrayInputStream(xmlString.getBytes(encoding));
			Reader reader = new InputStreamReader(in, encoding);
			InputSource is = new InputSource(reader);

			DocumentBuilder builder = factory.newDocumentBuilder();
			// Validation problems go to the shared EmErrorHandler, so whether they stop the parse
			// depends on that handler.
			builder.setErrorHandler(EmErrorHandler.getInstance());
			doc = builder.parse(is);

		} catch (IOException iox) {
			EmSystemException sysEx = new EmSystemException(
					"errkey.xmlparseexception.10001", iox.getMessage(), iox);
			logger.error("parse", iox.getMessage(), sysEx);
			throw sysEx;
		} catch (SAXException sae) {
			EmSystemException sysEx = new EmSystemException(
					"errkey.xmlparseexception.10001", sae.getMessage(), sae);
			logger.error("parse", sae.getMessage(), sysEx);
			throw sysEx;
		} catch (ParserConfigurationException pcx) {
			EmSystemException sysEx = new EmSystemException(
					"errkey.xmlparseexception.10001", pcx.getMessage(), pcx);
			logger.error("parse", pcx.getMessage(), sysEx);
			throw sysEx;
		}
		return doc;
	}

	/**
	 * A null date yields an empty string rather than an exception, so optional dates can be
	 * written as empty elements.
	 */
	public static String formatDate(DateFormat formatter, Date date) {
		if (date == null)
			return "";
		return formatter.format(date);
	}

	/**
	 * Returns the SAEMRequest body without an XML declaration, meant to be prefixed by getXML.
	 * Meta first, then one element per id in array order; an empty array gives four empty lists.
	 * Parser or transformer setup failures become EmSystemException with key
	 * errkey.xmlcreationexception.10001.
	 */
	public static byte[] getFeedBackXml(String[] feedBackIds, ACUser user,
			DataSet dataset, String hostUrl) {

		byte[] xml = null;
		// Only used for disposition dates. A new SimpleDateFormat per call avoids sharing one
		// across threads, since that class is not thread-safe.
		DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		// Only reassigned for Map feedback when the alter-filter property is on. With the property
		// off it stays false, so Map feedback then uses its bookmark filter members unchanged.
		boolean inWorkFlow = false;

		try {
			// Level is 1 for a user the FilterService treats as restricted and 0 otherwise; it is
			// written under every ACUser except the disposition user.
			int level = (FilterService.getInstance().isRestrictedUser(dataset,
					user) ? 1 : 0);
			String appVersion_id = "7.1.0";
			CubeMeta cmeta = dataset.getCubeMeta();

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setValidating(false);
			DocumentBuilder builder;

			builder = factory.newDocumentBuilder();
			builder.setErrorHandler(EmErrorHandler.getInstance());

			Document document = builder.newDocument();
			Element request = XMLHelper.createRoot(document, "SAEMRequest");

			Element meta = XMLHelper.addElement(document, "SAEMMeta", request);

			XMLHelper.addElementAndText(document, "HostId", hostUrl, meta);
			XMLHelper.addElementAndText(document, "AppVersionId", appVersion_id,
					meta);

			Element acUser = XMLHelper.addElement(document, "ACUser", meta);
			XMLHelper.addElementAndText(document, "UserName",
					TableViewUtil.decode(user.getName()), acUser);
			XMLHelper.addElementAndText(document, "UserID", user.getId(),
					acUser);
			XMLHelper.addElementAndText(document, "Level", String.valueOf(level),
					acUser);

			Element cubeMeta = XMLHelper.addElement(document, "CubeMeta", meta);
			XMLHelper.addElementAndText(document, "CubeName",
					TableViewUtil.decode(dataset.getName()), cubeMeta);
			XMLHelper.addElementAndText(document, "CubeID", cmeta.getSdmId(),
					cubeMeta);
			// Epoch milliseconds of export time, attached to SAEMMeta after CubeMeta as the DTD
			// orders it.
			XMLHelper.addElementAndText(document, "CreateDate",
					String.valueOf(System.currentTimeMillis()), meta);

			Element feedBackChanges = XMLHelper.addElement(document,
					"FeedBackChanges", request);

			Element addList = document.createElement("AddList");
			Element renameList = document.createElement("RenameList");
			Element moveList = document.createElement("MoveList");
			Element mapList = document.createElement("MapList");

			// All four lists are appended even when empty, and in the order AddList, RenameList,
			// MoveList, MapList required by the FeedBackChanges content model.
			feedBackChanges.appendChild(addList);
			feedBackChanges.appendChild(renameList);
			feedBackChanges.appendChild(moveList);
			feedBackChanges.appendChild(mapList);

			FeedbackService fbService = FeedbackServiceFactory
					.getFeedbackService();
			// Workflow ids of extended feedback for this cube, fetched once and checked per Map
			// feedback below.
			List<String> workflowIdlst = fbService
					.getWorkFlowIdsForExtendedFeedbacks(cmeta.getId());
			for (int i = 0; i < feedBackIds.length; i++) {
				ArrayList<String> params = new ArrayList<String>();
				params.add(feedBackIds[i]);
				EMFeedback fbVO = fbService.getFeedbackById(feedBackIds[i]);
				String fbType = fbVO.getFeedbackType();

				// The element name is the stored type itself. A type other than the four exact,
				// case-sensitive names matched below is still filled by createFeedBack but never
				// attached, so it does not appear in the output.
				Element eleFbType = document.createElement(fbType);

				if (fbType != null && fbType.equals("Add")) {
					addList.appendChild(eleFbType);
				} else if (fbType != null && fbType.equals("Rename")) {
					renameList.appendChild(eleFbType);
				} else if (fbType != null && fbType.equals("Move")) {
					moveList.appendChild(eleFbType);
				} else if (fbType != null && fbType.equals("Map")) {
					String workflowId = fbVO.getWorkFlowId();
					// The wId attribute is written only for a non-empty workflow id; the DTD
					// declares it #IMPLIED.
					workflowId = (workflowId == null) ? "" : workflowId;
					if (workflowId.length() > 0) {
						eleFbType.setAttribute("wId",
								TableViewUtil.decode(workflowId));
					}

					mapList.appendChild(eleFbType);
				}
				// Unlike the branch above, this comparison ignores case. Being in a known workflow
				// makes createFeedBack project the drill points through getEffectiveDrillPoints.
				if ("MAP".equalsIgnoreCase(fbVO.getFeedbackType())
						&& ExpenseMapAppProperties
								.isEmAppAlterFilterOnAdditionalFeedback()) {
					if (workflowIdlst.contains(fbVO.getWorkFlowId()))
						inWorkFlow = true;
					else
						inWorkFlow = false;
				}
				createFeedBack(fbService, dataset, document, level, fbVO,
						eleFbType, inWorkFlow, formatter);

			}
			// The same encoding is named in the declaration getXML writes, so body and header
			// agree.
			String encoding = WebUtil.getEncoding();
			// serialize the built document
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer xformer = tf.newTransformer();

			xformer.setOutputProperty(OutputKeys.METHOD, "xml");
			// The declaration is left out because getXML writes its own, followed by the DOCTYPE,
			// ahead of these bytes.
			xformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			xformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			xformer.setOutputProperty(OutputKeys.INDENT, "yes");

			Source source = new DOMSource(document);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Result result = new StreamResult(baos);
			xformer.transform(source, result);
			xml = baos.toByteArray();
		} catch (ParserConfigurationException pcx) {
			EmSystemException sysEx = new EmSystemException(
					"errkey.xmlcreationexception.10001", pcx.getMessage(), pcx);
			logger.error("parse", pcx.getMessage(), sysEx);
			throw sysEx;
		} catch (TransformerException pcx) {
			EmSystemException sysEx = new EmSystemException(
					"errkey.xmlcreationexception.10001", pcx.getMessage(), pcx);
			logger.error("parse", pcx.getMessage(), sysEx);
			throw sysEx;
		}
		return xml;
	}

	/**
	 * Children are added in the order the Add, Rename, Move and Map content models declare. Source
	 * and Destination are created before any DrillPoint, so DrillPoint lands after them even
	 * though their nodes are filled later. Filter members handled here have their drill-point type
	 * changed in place.
	 */
	private static void createFeedBack(FeedbackService fbService,
			DataSet dataset, Document doc, int level, EMFeedback feedback,
			Element fbType, boolean inworkFlow, DateFormat formatter) {
		XMLHelper.addElementAndText(doc, "feedbackid",
				feedback.getSdmFeedbackId(), fbType);
		XMLHelper.addElementAndText(doc, "parentfeedbackid",
				(feedback.getParentFeedbackId() == null) ? "" : feedback
						.getParentFeedbackId(), fbType);
		XMLHelper.addElementAndText(doc, "Name",
				TableViewUtil.decode(feedback.getName()), fbType);
		// The feedback creation date is written as epoch milliseconds and must not be null; the
		// disposition date further down uses MM/dd/yyyy instead.
		XMLHelper.addElementAndText(doc, "CreateDate",
				Long.toString(feedback.getDateCreated().getTime()), fbType);

		// Carries the restriction level of the exporting user, not of the feedback's own user.
		addACUserNode(doc, fbType, feedback.getAcUser(), level);

		CubeMeta cbMeta = feedback.getCubeMeta();
		Element cubeMeta = XMLHelper.addElement(doc, "CubeMeta", fbType);
		XMLHelper.addElementAndText(doc, "CubeName",
				TableViewUtil.decode(dataset.getName()), cubeMeta);
		XMLHelper.addElementAndText(doc, "CubeID", cbMeta.getSdmId(), cubeMeta);

		double weight = feedback.getWeight();
		XMLHelper.addElementAndText(doc, "Weight", String.valueOf(weight),
				fbType);
		Element source = XMLHelper.addElement(doc, "Source", fbType);
		Element dest = XMLHelper.addElement(doc, "Destination", fbType);
		EMBookmark bk = feedback.getEmBookmark();

		// Only Map feedback gets a DrillPoint, matching the Map content model where DrillPoint is
		// required.
		if ("Map".equalsIgnoreCase(feedback.getFeedbackType())) {
			List<FilterMember> drillPointFilterMembers = null;
			if (inworkFlow)
				drillPointFilterMembers = getEffectiveDrillPoints(fbService,
						feedback);
			else
				drillPointFilterMembers = feedback.getEmBookmark().getFilter()
						.getFilterMembers();

			// Every member starts as CONTEXT_FILTER. Security members added by the merge below
			// carry SECURITY_FILTER instead, and writeDrillPointFromFilterMember writes that name
			// as the Node type attribute.
			for (FilterMember dpFilter : drillPointFilterMembers) {
				dpFilter.setDrillPointType(DrillPointType.CONTEXT_FILTER);
			}

			Map<String, List<FilterMember>> securityFilterMap = null;
			// The restriction check uses the bookmark's user, while the filters are loaded for the
			// feedback's user.
			if (ExpenseMapAppProperties
					.isIncludeSecurityFiltersInFeedbackXml()
					&& FilterService.getInstance().isRestrictedUser(dataset,
							bk.getAcUser())) {
				/* merge security filters into the drill points */
				securityFilterMap = getSecurityFiltersForUser(
						dataset.getCubeMeta(), dataset, feedback.getAcUser());
				drillPointFilterMembers = mergeDrillPointsAndSecurityFilters(
						dataset.getCubeMeta(), drillPointFilterMembers,
						securityFilterMap);

			}

			Element drillpoint = XMLHelper.addElement(doc, "DrillPoint",
					fbType);
			addDrillPoint(doc, drillpoint, fbService, dataset.getCubeMeta(),
					feedback, drillPointFilterMembers);

		}

		// Map feedback writes no Source nodes, leaving an empty Source element; the DTD allows
		// Node* there.
		if (!"Map".equalsIgnoreCase(feedback.getFeedbackType())) {
			List<FeedbackMemberVO> sourceMembers = fbService
					.getSourceMembersForFeedback(feedback.getId());
			int sourceNodes = (sourceMembers == null) ? 0 : sourceMembers
					.size();

			for (int i = 0; i < sourceNodes; i++) {
				FeedbackMemberVO member = sourceMembers
						.get(i);
				addNode(doc, source, member);
			}
		}
		List<FeedbackMemberVO> destinationMembers = fbService
				.getDestinationMembersForFeedback(feedback.getId());
		// A null member list from the service is treated as empty. The DTD allows at most one Node
		// under Destination.
		int destinationNodes = (destinationMembers == null) ? 0
				: destinationMembers.size();
		for (int i = 0; i < destinationNodes; i++) {
			FeedbackMemberVO member = destinationMembers.get(i);
			addNode(doc, dest, member);
		}

		// BookMarkID and BookMark both hold the same "bkid=" plus the bookmark id, for example
		// bkid=42.
		XMLHelper.addElementAndText(doc, "BookMarkID",
				"bkid=" + bk.getId(), fbType);

		XMLHelper.addElementAndText(doc, "BookMark", "bkid=" + bk.getId(),
				fbType);
		
		String comments = feedback.getComments();
		comments = (comments == null) ? "" : comments;
		XMLHelper.addElementAndText(doc, "Comments", TableViewUtil.decode(comments),
				fbType);

		Element dispo = XMLHelper.addElement(doc, "Disposition", fbType);
		String disposition = feedback.getDisposition();
		disposition = (disposition == null) ? "" : disposition;
		XMLHelper.addElementAndText(doc, "DispositionAction", disposition, dispo);

		// A level of -1 leaves Level out of the disposition user, which the DTD allows since Level
		// is optional.
		addACUserNode(doc, dispo, feedback.getDispositionAcUser(), -1);

		String dispoDate = formatDate(formatter, feedback.getDispositionDate());
		dispoDate = (dispoDate == null) ? "" : dispoDate;
		XMLHelper.addElementAndText(doc, "DispositionDate", dispoDate, dispo);

		String dispoComment = feedback.getDispositionComments();
		dispoComment = (dispoComment == null) ? "" : dispoComment;
		XMLHelper.addElementAndText(doc, "DispositionComment", TableViewUtil.decode(dispoComment),
				dispo);

		String feedbackType = feedback.getFeedbackType();
		// Case-sensitive here, so AffectedByRefresh is written only for feedback typed exactly
		// "Map" whose bookmark reports dropped members.
		if (feedbackType != null && feedbackType.equals("Map")
				&& bk.isHasDropped()) {
			XMLHelper.addElementAndText(doc, "AffectedByRefresh", "Yes", fbType);

		}
	}

	/**
	 * A null user still produces an ACUser element with empty UserName and UserID, because the DTD
	 * requires both children.
	 */
	private static void addACUserNode(Document doc, Element parent,
			ACUser acUser, int level) {
		Element eleDispoUser = XMLHelper.addElement(doc, "ACUser", parent);

		if (acUser != null) {
			XMLHelper.addElementAndText(doc, "UserName",
					TableViewUtil.decode(acUser.getDisplayName()), eleDispoUser);
			XMLHelper.addElementAndText(doc, "UserID", acUser.getId(), eleDispoUser);
		} else {
			XMLHelper.addElementAndText(doc, "UserName", "", eleDispoUser);
			XMLHelper.addElementAndText(doc, "UserID", "", eleDispoUser);
		}
		//-1 indicates level need not to be displayed.
		if (level >= 0) {
			XMLHelper.addElementAndText(doc, "Level",
					Integer.toString(level), eleDispoUser);
		}
	}
	
	/**
	 * Writes one Node in the exact child order of the DTD's Node model, with TreeAnchor optional
	 * and before Spend. Every null string becomes an empty element so no required child is
	 * missing. The DimensionMeta is looked up through the application context on each call.
	 */
	private static void addNode(Document doc, Element element,
			FeedbackMemberVO member) {
		Element node = XMLHelper.addElement(doc, "Node", element);
		DimensionMetaService dimensionMetaService = ApplicationContextLocator
				.getBean("dimensionMetaService", DimensionMetaService.class);
		DimensionMeta dimMeta = dimensionMetaService.getDimensionMetaById(member.getDimensionMetaID());

		String val = dimMeta.getDisplayName();
		val = (val == null) ? "" : val;
		XMLHelper.addElementAndText(doc, "Dimension", TableViewUtil.decode(val), node);

		val = dimMeta.getTableToken();
		val = (val == null) ? "" : val;
		XMLHelper.addElementAndText(doc, "TableToken", val, node);

		val = member.getMember();
		val = (val == null) ? "" : val;
		XMLHelper.addElementAndText(doc, "Name", TableViewUtil.decode(val), node);

		val = member.getMemberNodeId();
		val = (val == null) ? "" : val;
		XMLHelper.addElementAndText(doc, "Id", val, node);

		String legacyId = member.getMemberLegacyIdd();
		legacyId = (legacyId == null) ? "" : legacyId;
		XMLHelper.addElementAndText(doc, "LegacyId", legacyId, node);

		String level = member.getMemberLevel();
		level = (level == null) ? "" : level;
		XMLHelper.addElementAndText(doc, "Level", level, node);

		// The anchor id is required by the DTD; each virtual node contributes a required name and
		// level attribute and no content, matching VirtualNode EMPTY.
		if (member.getAnchor() != null) {
			Element anchor = XMLHelper.addElement(doc, "TreeAnchor", node);

			anchor.setAttribute("id", String.valueOf(member.getAnchor()
					.getAnchorId()));
			FeedbackNodeVO[] virtualNodes = member.getAnchor().getNodes();
			for (int i = 0; i < virtualNodes.length; i++) {
				FeedbackNodeVO virtual = virtualNodes[i];
				Element virtualElement = XMLHelper.addElement(doc,
						"VirtualNode", anchor);

				virtualElement.setAttribute("name",
						TableViewUtil.decode(virtual.getNodeName()));
				virtualElement.setAttribute("level",
						String.valueOf(virtual.getLevel()));
			}
		}

		String spend = member.getMemberSpend();
		spend = (spend == null) ? "" : spend;
		XMLHelper.addElementAndText(doc, "Spend", spend, node);
	}

	/**
	 * Output is the declaration, a line separator, the internal DOCTYPE, a line separator, then
	 * the body from getFeedBackXml. The separator is skipped if the system property is missing.
	 * Write failures become EmSystemException with key errkey.xmlcreationexception.10001.
	 */
	public static byte[] getXML(String[] feedbackIds, ACUser user,
			DataSet dataset, String hostUrl) {
		ByteArrayOutputStream baop = new ByteArrayOutputStream();
		try {
			String encoding = WebUtil.getEncoding();
			String lineSep = System.getProperty("line.separator");
			// The declaration names the configured web encoding, which is also the encoding
			// getFeedBackXml uses when serializing the body.
			baop.write("<?xml version=\"1.0\" encoding=\"".getBytes());
			baop.write(encoding.getBytes());
			baop.write("\" ?>".getBytes());
			if (lineSep != null)
				baop.write(lineSep.getBytes());
			String dtd = getFeedbackDocType();
			baop.write(dtd.getBytes());
			if (lineSep != null)
				baop.write(lineSep.getBytes());
			byte[] xml = FeedbackExportUtil.getFeedBackXml(feedbackIds, user,
					dataset, hostUrl);
			baop.write(xml);
		} catch (IOException ex) {
			EmSystemException sysEx = new EmSystemException(
					"errkey.xmlcreationexception.10001", ex.getMessage(), ex);
			logger.error("parse", ex.getMessage(), sysEx);
			throw sysEx;
		}
		return baop.toByteArray();
	}

	/**
	 * Cache for the DOCTYPE text; written once under the class lock in getFeedbackDocType and
	 * reused afterwards.
	 */
	private static String FEEDBACK_DOCTYPE = null;

	/**
	 * Builds the DOCTYPE once and serves the cached copy after that. The lock makes concurrent
	 * first calls build it once. The content models here fix the child order that createFeedBack,
	 * addNode and writeDrillPointFromFilterMember must keep; reordering either side makes a
	 * validating parse report errors.
	 */
	private static String getFeedbackDocType() {
		synchronized (FeedbackExportUtil.class) {
			if (null == FEEDBACK_DOCTYPE) {
				StringBuffer buf = new StringBuffer();
				String lineSep = System.getProperty("line.separator");
				buf.append("<!DOCTYPE SAEMRequest [").append(lineSep);
				buf.append("<!ELEMENT SAEMRequest ").append("(SAEMMeta")
						.append(",FeedBackChanges)>").append(lineSep);
				buf.append(
						"<!ELEMENT FeedBackChanges (AddList?, RenameList?, MoveList?, MapList?)>")
						.append(lineSep);
				buf.append(
						"<!ELEMENT SAEMMeta (HostId,AppVersionId?,ACUser,CubeMeta,CreateDate)>")
						.append(lineSep);
				buf.append("<!ELEMENT HostId (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT AppVersionId (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT AddList (Add*)>").append(lineSep);
				buf.append("<!ELEMENT RenameList (Rename*)>").append(lineSep);
				buf.append("<!ELEMENT MoveList (Move*)>").append(lineSep);
				buf.append("<!ELEMENT MapList (Map*)>").append(lineSep);
				buf.append("<!ELEMENT Add ").append(
						"(feedbackid, parentfeedbackid*, Name, CreateDate, ")
						.append("ACUser, CubeMeta, Weight, Source, Destination,")
						.append("BookMarkID, BookMark, ").append(
								"Comments,Disposition)>")
						.append(lineSep);
				buf.append("<!ELEMENT Rename ").append(
						"(feedbackid, parentfeedbackid*, Name, CreateDate, ")
						.append("ACUser, CubeMeta, Weight, Source, Destination,")
						.append("BookMarkID, BookMark, ").append(
								"Comments,Disposition)>").append(lineSep);
				buf.append("<!ELEMENT Move ").append(
						"(feedbackid, parentfeedbackid*, Name, CreateDate, ")
						.append("ACUser, CubeMeta, Weight, Source, Destination,")
						.append("BookMarkID, BookMark, ").append(
								"Comments,Disposition)>").append(lineSep);
				// Only Map allows SecurityFilters, DrillPoint and AffectedByRefresh, matching what
				// createFeedBack writes for Map alone.
				buf.append("<!ELEMENT Map ")
						.append("(feedbackid, parentfeedbackid*, Name, CreateDate, ")
						.append("ACUser, CubeMeta, Weight, Source, Destination,")
						.append("SecurityFilters?,DrillPoint,BookMarkID, BookMark, ")
						.append("Comments,Disposition,AffectedByRefresh?)>").append(lineSep);
				buf.append("<!ATTLIST Map wId CDATA #IMPLIED>").append(lineSep);
				buf.append("<!ELEMENT feedbackid (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT parentfeedbackid (#PCDATA)>").append(
						lineSep);
				buf.append("<!ELEMENT CreateDate (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT BookMarkID (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT BookMark (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT Comments (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT ACUser (UserName, UserID, Level?)>")
						.append(lineSep);
				buf.append("<!ELEMENT UserName (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT UserID (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT CubeMeta (CubeName, CubeID)>").append(
						lineSep);
				buf.append("<!ELEMENT CubeName (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT CubeID (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT Weight (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT Source (Node*)>").append(lineSep);
				buf.append("<!ELEMENT Destination (Node?)>").append(lineSep);
				buf.append("<!ELEMENT SecurityFilters (SecurityFilter*)>").append(lineSep);
				buf.append("<!ELEMENT SecurityFilter (Node*)>").append(lineSep);
				buf.append("<!ELEMENT DrillPoint (Node*)>").append(lineSep);
				buf.append("<!ELEMENT Disposition (DispositionAction,ACUser,DispositionDate,DispositionComment)>").append(lineSep);
				buf.append("<!ELEMENT Node (Dimension, TableToken, Name, Id, LegacyId, Level,TreeAnchor?,Spend)>").append(lineSep);
				buf.append("<!ATTLIST Node type CDATA #IMPLIED>").append(lineSep);
				buf.append("<!ELEMENT TreeAnchor (VirtualNode*)>").append(lineSep);
				buf.append("<!ATTLIST TreeAnchor id CDATA #REQUIRED>").append(lineSep);
				buf.append("<!ELEMENT VirtualNode EMPTY>").append(lineSep);
				buf.append("<!ATTLIST VirtualNode level CDATA #REQUIRED>").append(lineSep);
				buf.append("<!ATTLIST VirtualNode name CDATA #REQUIRED>").append(lineSep);
				buf.append("<!ELEMENT Dimension (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT TableToken (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT Name (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT Id (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT LegacyId (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT Level (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT Spend (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT DispositionAction (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT DispositionDate (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT DispositionComment (#PCDATA)>").append(lineSep);
				buf.append("<!ELEMENT AffectedByRefresh (#PCDATA)>").append(lineSep);
				buf.append("]>");
				FEEDBACK_DOCTYPE = buf.toString();
			}
		}
		return FEEDBACK_DOCTYPE;

	}

	/**
	 * Writes one Node per distinct pair of dimension id and node id, keeping the first member of
	 * each pair and the list order. For example, two members for dimension 7 node 15 produce a
	 * single Node.
	 */
	private static void addDrillPoint(Document doc, Element drillpointElem,
			FeedbackService fbService, CubeMeta cubeMeta,
			EMFeedback feedback, List<FilterMember> drillPointFilterMembers) {

		ArrayList<String> uniqueFilterMember = new ArrayList<String>();

		for (FilterMember filterMember : drillPointFilterMembers) {
			// The key is the dimension id and node id joined as text.
			String memberId = filterMember.getDimensionMeta().getId() + filterMember.getNode();
			if (!uniqueFilterMember.contains(memberId)) {
				uniqueFilterMember.add(memberId);
				writeDrillPointFromFilterMember(doc, drillpointElem,filterMember,cubeMeta);
			}
		}
		
		uniqueFilterMember.clear();	
	}
	
	/**
	 * Name, LegacyId and Level come from the cube's dimension node, not from the filter member, so
	 * a member projected from workflow also gets names from the cube. Spend is always empty for
	 * drill points.
	 */
	private static void writeDrillPointFromFilterMember(Document doc,
			Element parent,
			FilterMember filterMember,
			CubeMeta cubeMeta) {
		  
		    Element node = XMLHelper.addElement(doc, "Node", parent);
		    node.setAttribute("type",filterMember.getDrillPointType().name());
			XMLHelper.addElementAndText(doc, "Dimension",
					TableViewUtil.decode(filterMember.getDimensionMeta().getDisplayName()),node);
			XMLHelper.addElementAndText(doc, "TableToken", filterMember.getDimensionMeta().getTableToken(), node);
			   
			// The cube is fetched for every member written; the dimension is found by the
			// DimensionMeta name, not its id.
			Cube cube=CubeServiceProvider.getCubeService().getCube(cubeMeta.getId());
		    Dimension dimension=cube.getDimension(filterMember.getDimensionMeta().getName());
		    DimensionNode dimNode = CubeServiceProvider.getCubeService().getNode(cube, dimension, filterMember.getNode());

			XMLHelper.addElementAndText(doc, "Name", TableViewUtil.decode(dimNode.getName()), node);
			
			XMLHelper.addElementAndText(doc, "Id", String.valueOf(filterMember.getNode()), node);
			
			String legacyId=dimNode.getAtributeValue(ATR_LEGACY_ID);
			// A node without the legacy-id attribute gets an empty LegacyId element, since the DTD
			// requires one.
			legacyId=(legacyId==null)?"":legacyId;
			
			XMLHelper.addElementAndText(doc, "LegacyId", legacyId, node);
			
			String level=String.valueOf(String.valueOf(dimNode.getLevel()));
			
			XMLHelper.addElementAndText(doc, "Level", level, node);
			
			XMLHelper.addElementAndText(doc, "Spend", "", node);		
	}
	
	/**
	 * When the service returns a projected source node with id other than "0", every bookmark
	 * member in that node's dimension is dropped and one member for the projected node is appended
	 * last. Otherwise the bookmark members are returned as they are. Example: bookmark members
	 * dimA node 5 and dimB node 7, projected dimB node 42, result dimA 5 then dimB 42.
	 */
	private static List<FilterMember> getEffectiveDrillPoints(
			FeedbackService fbService, EMFeedback feedback) {

		EMFeedbackMember sourceMemberForExtendedFeedback = fbService.getProjectedSourceNodeForExtendedFeedback(feedback);
	
		if (sourceMemberForExtendedFeedback != null
				&& !sourceMemberForExtendedFeedback.getMemberNodeId().equals("0")) {
			List<FilterMember> filterMembers = new ArrayList<FilterMember>();
			for (FilterMember filterMember : feedback.getEmBookmark()
					.getFilter().getFilterMembers()) {
				// Dimensions are compared with DimensionMeta.equals, so the drop depends on how
				// that type defines equality.
				if (!filterMember.getDimensionMeta().equals(
						sourceMemberForExtendedFeedback.getDimensionMeta())) {
					filterMembers.add(filterMember);
				}
			}
			filterMembers
					.add(addFilterMemberFromProjectedNode(sourceMemberForExtendedFeedback));
			return filterMembers;

		} else {
			return feedback.getEmBookmark().getFilter().getFilterMembers();
		}

	}

	/**
	 * Node id and level are parsed as integers; a non-numeric value throws NumberFormatException
	 * and ends the export.
	 */
	private static FilterMember addFilterMemberFromProjectedNode(
			EMFeedbackMember sourceMemberForExtendedFeedback) {
		FilterMember filterMember = new FilterMemberImpl();
		filterMember.setDimensionMeta(sourceMemberForExtendedFeedback
				.getDimensionMeta());
		filterMember.setNode(Integer.parseInt(sourceMemberForExtendedFeedback
				.getMemberNodeId()));
		filterMember.setMemberName(sourceMemberForExtendedFeedback.getMember());
		filterMember.setLegacyID(sourceMemberForExtendedFeedback
				.getMemberLegacyId());
		filterMember
				.setNodeLevel(Integer
						.parseInt(sourceMemberForExtendedFeedback
								.getMemberLevel()));
		return filterMember;
	}
	
	/**
	 * Groups the members of all the user's security filters by dimension meta id, with no
	 * de-duplication. It marks each member SECURITY_FILTER in place.
	 */
	private static Map<String, List<FilterMember>> getSecurityFiltersForUser(
			CubeMeta cubeMeta, DataSet dataSet, ACUser acUser) {
		Map<String, List<FilterMember>> filterMap = new HashMap<String, List<FilterMember>>();
		for (Filter filter : FilterService.getInstance()
				.getSecurityFiltersForUser(dataSet, acUser)) {
			for (FilterMember filterMember : filter.getFilterMembers()) {
				List<FilterMember> dimFilterMembers = filterMap.get(filterMember
						.getDimensionMeta().getId());
				if (dimFilterMembers == null) {
					dimFilterMembers = new ArrayList<FilterMember>();
					filterMap.put(filterMember.getDimensionMeta().getId(),
							dimFilterMembers);
				}
				filterMember.setDrillPointType(DrillPointType.SECURITY_FILTER);
				dimFilterMembers.add(filterMember);
			}
		}
		return filterMap;
	}

	/**
	 * Groups drill points by dimension id. Dimensions with only security filters add those filters
	 * and are removed from the passed map. Dimensions with only drill points add them unchanged.
	 * Dimensions with both go through the per-dimension merge. Output puts security-only
	 * dimensions first, then the rest, each in HashMap iteration order.
	 */
	private static List<FilterMember> mergeDrillPointsAndSecurityFilters(
			CubeMeta cubeMeta, List<FilterMember> drillPointFilterMembers,
			Map<String, List<FilterMember>> securityFilterMap) {
		Map<String, List<FilterMember>> drillPointFilterMap = new HashMap<String, List<FilterMember>>();
		for (FilterMember dpFilterMember : drillPointFilterMembers) {
			List<FilterMember> drillPointsForDim = drillPointFilterMap
					.get(dpFilterMember.getDimensionMeta().getId());
			if (drillPointsForDim == null) {
				// Each dimension's drill points keep their original relative order in the list.
				drillPointsForDim = new ArrayList<FilterMember>(10);
				drillPointFilterMap.put(dpFilterMember.getDimensionMeta()
						.getId(), drillPointsForDim);
			}
			drillPointsForDim.add(dpFilterMember);
		}

		List<FilterMember> mergedFilterMembers = new ArrayList<FilterMember>();
		Iterator<Map.Entry<String, List<FilterMember>>> securityFilterMapIter = securityFilterMap
				.entrySet().iterator();
		while (securityFilterMapIter.hasNext()) {
			Map.Entry<String, List<FilterMember>> securityFilterEntry = securityFilterMapIter
					.next();
			if (!drillPointFilterMap.containsKey(securityFilterEntry.getKey())) {
				mergedFilterMembers.addAll(securityFilterEntry.getValue());
				// Removes the entry from the caller's map; afterwards securityFilterMap holds only
				// dimensions that also have drill points.
				securityFilterMapIter.remove();
			}
		}

		Iterator<Map.Entry<String, List<FilterMember>>> drillPointFilterMapIter = drillPointFilterMap
				.entrySet().iterator();
		while (drillPointFilterMapIter.hasNext()) {
			Map.Entry<String, List<FilterMember>> drillPointFilterEntry = drillPointFilterMapIter
					.next();
			if (!securityFilterMap.containsKey(drillPointFilterEntry.getKey())) {
				mergedFilterMembers.addAll(drillPointFilterEntry.getValue());
			} else {
				mergedFilterMembers.addAll(mergeDrillPointsAndSecurityFilters(
						cubeMeta, drillPointFilterEntry.getValue(),
						securityFilterMap.get(drillPointFilterEntry.getKey())));
			}
		}

		return mergedFilterMembers;
	}

	/**
	 * Merges each drill point of one dimension against all security members of that dimension and
	 * concatenates the results in drill-point order.
	 */
	private static List<FilterMember> mergeDrillPointsAndSecurityFilters(
			CubeMeta cubeMeta, List<FilterMember> drillPointFilterMembers,
			List<FilterMember> securityFilterMembers) {
		List<FilterMember> filterMembers = new ArrayList<FilterMember>();
		for (FilterMember drillPointFilterMember : drillPointFilterMembers) {
			filterMembers.addAll(mergeDrillPointAndSecurityFilters(cubeMeta,
					drillPointFilterMember, securityFilterMembers));
		}
		return filterMembers;
	}

	/**
	 * Keeps the drill point if a security member is on the same node or on a node in the drill
	 * point's hierarchy. Otherwise it returns the security members whose nodes lie below the drill
	 * point. Example: security on region 10, drill point on city 25 under 10 gives city 25; drill
	 * point on region 10 with security on cities 25 and 26 gives 25 and 26. If nothing matches,
	 * the list is empty and the drill point is dropped.
	 */
	private static List<FilterMember> mergeDrillPointAndSecurityFilters(
			CubeMeta cubeMeta, FilterMember drillPointFilterMember,
			List<FilterMember> securityFilterMembers) {
		List<FilterMember> filterMembers = new ArrayList<FilterMember>();
		for (FilterMember fm : securityFilterMembers) {
			// Cheap equality check first, so the cube and hierarchy are only loaded when no
			// security member sits on the drill point's own node.
			if (drillPointFilterMember.getNode() == fm.getNode()) {
				filterMembers.add(drillPointFilterMember);
				return filterMembers;
			}
		}

		Cube cube = CubeServiceProvider.getCubeService().getCube(cubeMeta.getId());
		Dimension dimension = cube.getDimension(drillPointFilterMember
				.getDimensionMeta().getName());
		DimensionNode[] drillPointHierarchy = CubeServiceProvider
				.getCubeService().getHierarchy(cube, dimension,
						drillPointFilterMember.getNode());

		for (FilterMember fm : securityFilterMembers) {
			for (DimensionNode node : drillPointHierarchy) {
				if (node.getId() == fm.getNode()) {
					filterMembers.add(drillPointFilterMember);
					return filterMembers;
				}
			}
		}

		// no security filter matches the drill point or its ancestors, so
		// include the security filters that lie below the drill point node
		DimensionNode dpNode = drillPointHierarchy[drillPointHierarchy.length - 1];
		for (FilterMember fm : securityFilterMembers) {
			DimensionNode secFilterNode = CubeServiceProvider.getCubeService()
					.getNode(cube, dimension, fm.getNode());
			if (isParentNode(cube, dimension, dpNode, secFilterNode)) {
				filterMembers.add(fm);
			}
		}

		return filterMembers;
	}

	/**
	 * True when other lies below aNode: a larger level is required, so an equal or shallower level
	 * returns false without loading leaves. Then other's first leaf id must be among aNode's
	 * leaves. Example: aNode at level 2 and other at level 4 whose first leaf is under aNode gives
	 * true.
	 */
	private static boolean isParentNode(Cube cube, Dimension dimension,
			DimensionNode aNode, DimensionNode other) {
		if (aNode.getLevel() >= other.getLevel())
			return false;

		DimensionNodeLeafDetail parentLeafDetails = CubeServiceProvider
				.getCubeService().getLeafNodes(cube, dimension, aNode);
		DimensionNodeLeafDetail otherLeafDetails = CubeServiceProvider
				.getCubeService().getLeafNodes(cube, dimension, other);
		// Only the first leaf of other is checked; an empty leaf-id array would throw
		// ArrayIndexOutOfBoundsException.
		return parentLeafDetails.getLeafNodes().contains(
				otherLeafDetails.getLeafNodeIds()[0]);
	}

}
