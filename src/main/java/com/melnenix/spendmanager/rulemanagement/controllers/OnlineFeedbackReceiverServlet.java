/*
 * Reads the feedback document from the raw form body, parses it with FeedbackExportUtil and
 * matches its items against the dataset's stored feedback by name and creation time. The matched
 * ids are saved under a new random rule set id. Five requests are then handed together to the job
 * service as one online feedback job: import, prepare rules, apply rules, publish and register.
 * Any exception between parsing and submission becomes an error answer rather than leaving doPost.
 */
package com.melnenix.spendmanager.rulemanagement.controllers;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ImportPublishedCubeRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.PrepareOnlineFeedbackRulesRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ProcessOnlineFeedbackRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.RuleInfoStruct;
import com.melnenix.spendmanager.components.publishing.spi.CubePublishingRequestData;
import com.melnenix.spendmanager.components.publishing.spi.DestinationCubeDbNameGenerator;
import com.melnenix.spendmanager.components.publishing.spi.registration.RegisterPublishedCubeRequest;
import com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceProvider;
import com.melnenix.spendmanager.publishingui.dao.OnlineFeedbackDao;
import com.melnenix.viewer.feedback.util.FeedbackExportUtil;
import com.melnenix.viewer.publish.impl.DBSpecUtil;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.model3.OnlineFeedbackConfiguration;
import com.dorsavik.util.WebUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The feedback server of a dataset (/rulemanagement/SubmitOnlineFeedBack, outside the log-in: the *.do filters let
 * no request without a logged-in user through): FeedbackLogic.submitFeedbacks posts the accepted feedback through
 * SAEMProxy, as FeedbackExportUtil's XML, URL-encoded, as the whole form body. The feedback items
 * become an online feedback rule set (ONLINE_FEEDBACK: their ids) and the online feedback job is submitted on the
 * dataset's published cube: imported, its rules prepared from the feedback, applied, published and registered.
 * The answer is an SAEMResponse, status 0 when the job was submitted.
 */
public class OnlineFeedbackReceiverServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(OnlineFeedbackReceiverServlet.class);

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
        String answer;
        try {
            Integer jobId = submitOnlineFeedbackJob(FeedbackExportUtil.parse(feedbackXml(request)));
            answer = "<SAEMResponse><Status Code=\"0\"/><JobId>" + jobId + "</JobId></SAEMResponse>";
        } catch (Exception e) {
            logger.error("The online feedback could not be submitted.", e);
            // String.valueOf turns a null message into the text null, for example the message of a
            // NullPointerException when SAEMMeta is missing. escapeXml keeps characters such as <
            // and & in the message from breaking the answer's XML.
            answer = "<SAEMResponse><Status Code=\"1\"/><Error><Code>1</Code><Message>"
                    + StringEscapeUtils.escapeXml(String.valueOf(e.getMessage())) + "</Message></Error></SAEMResponse>";
        }
        // Set after the try so both answers share it. An IOException from getWriter or write is
        // not caught and leaves doPost.
        response.setContentType("text/xml; charset=" + WebUtil.getEncoding());
        response.getWriter().write(answer);
    }

    /** The form body is the encoded document alone: the container reads it as a parameter name. */
    private String feedbackXml(HttpServletRequest request) {
        // The first name that starts with < after trimming is taken, in the container's order, and
        // whitespace around the document is dropped.
        for (Enumeration<?> names = request.getParameterNames(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            if (name.trim().startsWith("<")) {
                return name.trim();
            }
        }
        // Reached when no name looks like XML, for example with an empty body; doPost reports this
        // message with status 1.
        throw new IllegalArgumentException("The request carries no feedback document.");
    }

    private Integer submitOnlineFeedbackJob(Document doc) throws Exception {
        // item(0) is null when there is no SAEMMeta, and the cast lets that null through, so the
        // lookups below fail with a NullPointerException.
        Element meta = (Element) doc.getElementsByTagName("SAEMMeta").item(0);
        String hostUrl = childText(meta, "HostId");
        String userId = childText(child(meta, "ACUser"), "UserID");
        DataSet dataset = Model3Util.getDataSetHome().findByName(childText(child(meta, "CubeMeta"), "CubeName"));

        // the feedback items of the document (by name and creation time) among the dataset's feedback
        List<String> feedbackIds = new ArrayList<String>();
        List<EMFeedback> feedbacks = ModelUtil.getEMFeedbackHome().findByCubeMetaID(dataset.getCubeMeta().getId());
        // Each child of FeedBackChanges is a list, and each element child of a list is an item.
        // Whitespace text nodes have no children or fail the instanceof test, so they are skipped.
        NodeList lists = ((Element) doc.getElementsByTagName("FeedBackChanges").item(0)).getChildNodes();
        for (int i = 0; i < lists.getLength(); i++) {
            for (Node item = lists.item(i).getFirstChild(); item != null; item = item.getNextSibling()) {
                if (item instanceof Element) {
                    String name = childText((Element) item, "Name");
                    String created = childText((Element) item, "CreateDate");
                    for (EMFeedback feedback : feedbacks) {
                        // The creation time is compared as milliseconds in decimal text:
                        // CreateDate 1234 matches a feedback whose getDateCreated().getTime() is
                        // 1234. Every matching stored feedback is added, and a repeated item adds
                        // its id twice.
                        if (name.equals(feedback.getName()) && created.equals(String.valueOf(feedback.getDateCreated().getTime()))) {
                            feedbackIds.add(feedback.getId());
                        }
                    }
                }
            }
        }
        // Checked before anything is saved or submitted, so a document with no match changes
        // nothing.
        if (feedbackIds.isEmpty()) {
            throw new IllegalArgumentException("No feedback of dataset " + dataset.getName() + " in the document.");
        }
        String ruleSetId = UUID.randomUUID().toString();
        // Saved as one comma-joined text, so ids f1 and f2 become f1,f2; the prepare request below
        // names this rule set by ruleSetId.
        new OnlineFeedbackDao().saveOnlineFeedbackIds(ruleSetId, StringUtils.join(feedbackIds, ","));

        ImportPublishedCubeRequest importRequest = new ImportPublishedCubeRequest();
        importRequest.setSourceDbName(DBSpecUtil.getDatabaseName(dataset.getJdbcURL()));
        importRequest.setUserId(userId);
        PrepareOnlineFeedbackRulesRequest prepareRequest = new PrepareOnlineFeedbackRulesRequest();
        // The prepare step takes the cube lock and keeps it. Publishing neither takes nor releases
        // it, and registration releases it, so the lock is held from preparing through
        // registering.
        prepareRequest.setAcquireCubeLock(true);
        prepareRequest.setReleaseCubeLock(false);
        prepareRequest.setSourceDatasetId(dataset.getId());
        prepareRequest.setSourceFeedbackRuleSetId(ruleSetId);
        prepareRequest.setUserId(userId);
        prepareRequest.setHostURL(hostUrl);
        // the rule types the dataset's online feedback settings allow (all without settings)
        OnlineFeedbackConfiguration settings = dataset.getOnlineFeedbackConfiguration();
        RuleInfoStruct applyRequest = new RuleInfoStruct();
        // String.valueOf gives the text true or false. With no settings all four rule types are
        // true; settings with add feedback turned off give false for the add rule type only.
        applyRequest.setAddRuleType(String.valueOf(settings == null || settings.isAddFeedbackEnabled()));
        applyRequest.setRenameRuleType(String.valueOf(settings == null || settings.isRenameFeedbackEnabled()));
        applyRequest.setMoveRuleType(String.valueOf(settings == null || settings.isMoveFeedbackEnabled()));
        applyRequest.setMapRuleType(String.valueOf(settings == null || settings.isMapFeedbackEnabled()));
        // Generated once and used both as the publish destination and as the registered database
        // name, so registration finds the database that publishing writes.
        String published = new DestinationCubeDbNameGenerator().generateUniqueDatabaseName(dataset.getName());
        CubePublishingRequestData publishRequest = new CubePublishingRequestData();
        publishRequest.setAcquireCubeLock(false);
        publishRequest.setReleaseCubeLock(false);
        publishRequest.setCubeFormatVersion("");
        publishRequest.setDestinationCubeDbName(published);
        publishRequest.setUserId(userId);
        RegisterPublishedCubeRequest registerRequest = new RegisterPublishedCubeRequest();
        registerRequest.setUserId(userId);
        registerRequest.setDbName(published);
        // the new version as a dataset of its own: the version-specific registration onto the source dataset clones its
        // metadata with SQL that the schema does not serve yet (obj_em_chart_state.time_granularity ...)
        registerRequest.setCopyMetadataIfAvailable(false);
        registerRequest.setReleaseCubeLock(true);

        ProcessOnlineFeedbackRequest request = new ProcessOnlineFeedbackRequest();
        request.setJobName("Online feedback of " + dataset.getName());
        request.setJobDescription(feedbackIds.size() + " feedback item(s) of " + dataset.getName());
        request.setUserId(userId);
        // to start now (the owner's mail on submit names the scheduled start)
        request.setScheduledStartDate(new java.util.Date());
        request.setImportCubeRequest(importRequest);
        request.setPrepareRulesRequest(prepareRequest);
        request.setApplyRulesRequest(applyRequest);
        request.setPublishCubeRequest(publishRequest);
        request.setRegisterCubeRequest(registerRequest);
        return DEJobServiceProvider.getDEJobServiceImpl().submitOnlineFeedbackJob(request);
    }

    /**
     * Scans only direct children and returns the first element whose node name equals name
     * exactly. A missing child throws IllegalArgumentException naming both, for example SAEMMeta
     * has no HostId.
     */
    private static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException(parent.getNodeName() + " has no " + name);
    }

    private static String childText(Element parent, String name) {
        // getTextContent joins the text of all descendants, and trim drops the whitespace around
        // it, so indented values still match.
        return child(parent, name).getTextContent().trim();
    }
}
