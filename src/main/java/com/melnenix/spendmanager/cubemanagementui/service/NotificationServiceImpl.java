/*
 * Sends e-mail notices about online feedback jobs at three points: when the composite job is
 * submitted, when its child import job starts, and when the composite job completes. Each public
 * entry point loads the job through the job service and filters by job type. It then calls a
 * private notifier that takes the job owner's address as TO and the addresses of enabled root and
 * admin users as CC, fills a localized template through MessageFormat and hands it to EmailUtil.
 * Notifiers report every problem by throwing an Exception whose message is a localized text. The
 * entry points catch it and record it as a job event, and only a submit failure also cancels the
 * job.
 */
package com.melnenix.spendmanager.cubemanagementui.service;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.PrepareOnlineFeedbackRulesRequest;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEvent;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventServiceProvider;
import com.melnenix.spendmanager.framework.notification.NotificationService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.controllers.ApplicationController;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.util.PropertiesHelper;
import com.dorsavik.util.EmailUtil;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.DefaultTransactionAttribute;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 *  
 *  Notify user on the status of SDMOnlineFeedBackJob
 *  
 */
public class NotificationServiceImpl implements NotificationService
{

    private static final ClassLogger logger = ClassLogger.getInstance(NotificationServiceImpl.class);
    /**
     * Name of the resource bundle that holds all subjects, mail bodies and failure texts used
     * here; it is always loaded for the JVM default locale.
     */
    private static final String      DATAMANAGERMESSAGEBUNDLE    = "ExpensemapMessagesBundle";
    /**
     * Pattern for every date in the mails, not only the completion date: abbreviated month,
     * two-digit day, year, 12-hour clock with AM/PM marker and time zone.
     */
    private static final String        JOB_COMPLETION_DATE_FORMAT  = "MMM dd, yyyy h:mm a z";
    /**
     * Separator written after each CC address by getCCMailIds; getEmailIdsStringArray and
     * isAllMailIdInvalid split on a literal comma, so the two must stay the same.
     */
    private static final String        MAIL_ID_SEPERATOR           = ",";
    /**
     * Read once when the class is initialized, so a later change to the property is not seen until
     * the class is loaded again; it fills the last placeholder of every mail body.
     */
    private static final String        CUSTOMER_SUPPORT            = PropertiesHelper.getOLFMailContactSupport();
    // ApplicationController instance 
    private ApplicationController        controller                                   = ApplicationController.getInstance();

    /**
     * Notify user on submit job
     */
    public void jobSubmit(Integer jobId)
    {
        logger.info("Inside NotificationServiceImpl jobId " + jobId);
        JobService saJobService = JobServiceProvider.getJobService();
        // Only composite online feedback jobs get a submit notice; any other job type returns
        // without a mail or an event.
        JobData jobData = saJobService.findJob(jobId);
        // Take only care for SDM composite job
        if (AppJobType.JT_CompositeOnlineFeedBackJob.equals(jobData.getJobType()))
        {

            // Every failure while building or sending the mail lands in the catch below, including
            // a missing server, recipients, owner or data set.
            try
            {
                // Build mail message
                userNotificationForJobSubmit(jobData);
            }
            catch (Exception exception)
            {
                // The caught message is the localized reason thrown by the notifier, and it
                // becomes the argument of the submit failure template. Unlike start and complete,
                // a failed submit notice cancels the job with status CANCEL_IN_PROGRESS and
                // records an ERROR event.
                String messageToNotify = exception.getMessage();
                EmResourceBundle emResourceBundle = EmLocalizationManager.getBundle(DATAMANAGERMESSAGEBUNDLE, Locale.getDefault());
                // Wrap the exception message in the notification failure message
                messageToNotify = MessageFormat.format(emResourceBundle.getValue("sdm.job.submit.mail.notification.fail.status.message"), messageToNotify);
                // Cancel job 
                JobServiceProvider.getJobService().cancelJob(jobId, "CANCEL_IN_PROGRESS");
                // Write error message in the job event
                writeJobEvent(jobId, "ERROR", messageToNotify);
            }
        }
    }

    /*
     * Write a job event for the given job
     */
    private void writeJobEvent(Integer jobId, String eventLevel, String message)
    {
        // Builds an event stamped with the current time and the source JobController; callers pass
        // ERROR or INFO as the level and a message that is already localized.
        JobEvent e = new JobEvent();
        e.setJobId(jobId);
        e.setEventSource("JobController");
        e.setDate(new Date());
        e.setLevel(eventLevel);
        e.setMessage(message);
        // The event is stored through the job event service, so the message is kept with the job
        // and not only in the log.
        JobEventServiceProvider.getJobEventService().addJobEvent(e);
    }

    /**
     * Notify user on start job
     */
    public void jobStart(Integer jobId)
    {
        // Start notices are triggered by the child import job, not by the composite job itself,
        // while the controller update and the mail content use the parent's data.
        logger.info("Inside NotificationServiceImpl jobId " + jobId);
        JobService saJobService = JobServiceProvider.getJobService();
        JobData jobData = saJobService.findJob(jobId);
        if (AppJobType.JT_ImportPublishedCubeJob.equals(jobData.getJobType()))
        {

            // The parent is loaded by the child's parent id; a null result or a parent of another
            // type means no notice and no event.
            JobData parentJobData = saJobService.findJob(jobData.getParentJobId());
            if (parentJobData != null && AppJobType.JT_CompositeOnlineFeedBackJob.equals(parentJobData.getJobType()))
            {

                // The controller call comes first inside the try, so if it throws, the mail is
                // skipped and the failure is recorded the same way as a mail failure.
                try
                {
                    // Update datamanager that job is started
                    controller.sdmJobStarted(parentJobData.getUserId(), parentJobData.getScheduledStartDate());
                    // Notify user about job start
                    userNotificationForJobStart(parentJobData);
                }
                catch (Exception ignoreNotificationException)
                {
                    // Failures here stop and cancel nothing. They are written as INFO events on
                    // the child import job, whose id is jobId, not on the parent.
                    EmResourceBundle emResourceBundle = EmLocalizationManager.getBundle(DATAMANAGERMESSAGEBUNDLE, Locale.getDefault());
                    String messageToNotify = ignoreNotificationException.getMessage();
                    // Wrap the exception message in the notification failure message
                    messageToNotify = MessageFormat.format(emResourceBundle.getValue("sdm.job.start.mail.notification.fail.status.message"), messageToNotify);
                    // Writes error message in job event of SDMImportPublishedCubeJob                 
                    writeJobEvent(jobId, "INFO", messageToNotify);
                }

            }
        }

    }

    /**
     * Notify user on complete job
     */
    public void jobComplete(Integer jobId)
    {
        logger.info("Inside NotificationServiceImpl jobId " + jobId);
        JobService saJobService = JobServiceProvider.getJobService();
        JobData jobData = saJobService.findJob(jobId);
        if (AppJobType.JT_CompositeOnlineFeedBackJob.equals(jobData.getJobType()))
        {
            // The source data set id is stored in the job's properties map and is read back
            // through the request value object.
            PrepareOnlineFeedbackRulesRequest prepareOnlineFeedbackRulesRequest = PrepareOnlineFeedbackRulesRequest.toVo(jobData.getPropertiesMap());
            // sdmJobCompleted runs before the try, so the data manager is updated whatever happens
            // to the mail, and an exception it throws leaves jobComplete without any event being
            // written.
            String olfDatasetId = prepareOnlineFeedbackRulesRequest.getSourceDatasetId();
            // Update datamanager that job is complete           
            controller.sdmJobCompleted(olfDatasetId);

            try
            {
                // Notify user about job complete     
                userNotificationForJobCompletion(jobData);
            }
            catch (Exception ignoreNotificationException)
            {
                // A completion mail failure is only recorded as an INFO event on the composite
                // job; the job status is left as it is.
                EmResourceBundle emResourceBundle = EmLocalizationManager.getBundle(DATAMANAGERMESSAGEBUNDLE, Locale.getDefault());
                String messageToNotify = ignoreNotificationException.getMessage();
                // Wrap the exception message in the notification failure message
                messageToNotify = MessageFormat.format(emResourceBundle.getValue("sdm.job.complete.mail.notification.fail.status.message"), messageToNotify);
                // Writes error message in job event of SDMOnlineFeedBackJob                 
                writeJobEvent(jobId, "INFO", messageToNotify);
            }

        }

    }

    /*
     * Build the message which is send when CompositeOnlineFeedBackJob is submitted.
     */
    private void userNotificationForJobSubmit(JobData jobData) throws Exception
    {
        // Only the submit path checks that a mail server is configured and that at least one
        // address is well formed before sending. Each failed check throws its own localized
        // message.
        String host = ExpenseMapAppProperties.getExpensemapMailServer();
        EmResourceBundle emResourceBundle = EmLocalizationManager.getBundle(DATAMANAGERMESSAGEBUNDLE, Locale.getDefault());
        // A null or empty server name ends here with the mail-server-not-found message.
        if (null != host && !"".equals(host))
        {
            // Get recipient addresses.
            String toNotifyMailId = getJobOwnerMailId(jobData);
            // The CC string comes back as the addresses joined with a trailing comma, or as an
            // empty string when no admin has a usable address.
            String ccNotifyMailId = getCCMailIds(false);
            // Both strings are normalised to empty so the checks below and the tokenizer never see
            // null; an owner without an e-mail therefore counts as no TO recipient.
            if (toNotifyMailId == null)
            {
                toNotifyMailId = "";
            }
            if (ccNotifyMailId == null)
            {
                ccNotifyMailId = "";
            }

            // If any of the mail addresses is valid, send mail
            if (!"".equals(toNotifyMailId) || !"".equals(ccNotifyMailId))
            {
                // The mail is sent when the TO string is one valid address or any CC token is
                // valid. For example, an empty TO with a CC of one malformed and one well-formed
                // address passes, because the second token validates.
                if (!(isAllMailIdInvalid(toNotifyMailId, ccNotifyMailId)))
                {
                    // StringTokenizer skips empty pieces, so the trailing comma from getCCMailIds
                    // adds no blank recipient.
                    String[] toEmailIds = getEmailIdsStringArray(toNotifyMailId);
                    String[] ccEmailIds = getEmailIdsStringArray(ccNotifyMailId);
                    String fromMailId = ExpenseMapAppProperties.getExpensemapMailDefaultFrom();
                    String messageSubject = emResourceBundle.getValue("sdm.job.submit.notification.mail.subject");
                    // The body is built before the try, so a data set lookup failure inside
                    // buildMessageContentForJobSubmit reaches jobSubmit with its own localized
                    // message.
                    String messageContent = buildMessageContentForJobSubmit(emResourceBundle.getValue("sdm.job.onlinefeedback.submit.notifiction.mail.content"), jobData);

                    try
                    {
                        EmailUtil.sendEmail(host, fromMailId, toEmailIds, ccEmailIds, messageContent, messageSubject, null);
                    }
                    catch (AddressException addressException)
                    {
                        // A malformed recipient becomes the localized invalid-format message,
                        // which jobSubmit puts into the failure event.
                        logger.error("userNotification", "Not able to find address", addressException);
                        throw new Exception(emResourceBundle.getValue("sdm.job.invalid.recipient.address.format"));
                    }
                    catch (MessagingException messagingException)
                    {
                        // Other mail errors are logged with full detail but rethrown with an empty
                        // message, so the event text holds the failure template with an empty
                        // argument.
                        logger.error("userNotification", messagingException.getMessage(), messagingException);
                        throw new Exception("");
                    }
                    catch (Exception e)
                    {
                        // Any other exception from the send is handled the same way; only the
                        // submit path has this catch.
                        logger.error("userNotification", "MessagingException", e);
                        throw new Exception("");
                    }
                }
                else
                {
                    // Reached when neither the TO string nor any CC token passes validation.
                    logger.info("All recipient address are not valid");
                    throw new Exception(emResourceBundle.getValue("sdm.job.all.recipient.address.invalid"));
                }
            }
            else
            {
                // Reached when both TO and CC are empty after normalisation.
                logger.info("No recipient addresses.");
                throw new Exception(emResourceBundle.getValue("sdm.job.recipient.address.not.found"));
            }
        }
        else
        {
            logger.info("Please provide SMTP server name.");
            throw new Exception(emResourceBundle.getValue("sdm.job.viewer.mail.server.not.found"));
        }

    }

    /*
     * Build the message which is send when SDMImportedPublishedCubeJob is started.
     */
    private void userNotificationForJobStart(JobData jobData) throws Exception
    {
        // Same recipient flow as submit, but with no server check and no address validation: the
        // host goes straight to EmailUtil, and malformed addresses only show up as exceptions from
        // the send.
        String host = ExpenseMapAppProperties.getExpensemapMailServer();
        EmResourceBundle emResourceBundle = EmLocalizationManager.getBundle(DATAMANAGERMESSAGEBUNDLE, Locale.getDefault());
        String toNotifyMailId = getJobOwnerMailId(jobData);
        String ccNotifyMailId = getCCMailIds(true);

        if (toNotifyMailId == null)
        {
            toNotifyMailId = "";
        }
        if (ccNotifyMailId == null)
        {
            ccNotifyMailId = "";
        }
        // The mail goes out when either list is non-empty, so a notice can go to admins only when
        // the owner has no e-mail.
        if (!"".equals(toNotifyMailId) || !"".equals(ccNotifyMailId))
        {
            String[] toEmailIds = getEmailIdsStringArray(toNotifyMailId);
            String[] ccEmailIds = getEmailIdsStringArray(ccNotifyMailId);
            String fromMailId = ExpenseMapAppProperties.getExpensemapMailDefaultFrom();
            String messageSubject = emResourceBundle.getValue("sdm.job.start.notification.mail.subject");
            // Exceptions from building the body, such as a missing data set, are thrown before the
            // try and reach jobStart unchanged.
            String messageContent = buildMessageContentForJobStart(emResourceBundle.getValue("sdm.job.onlinefeedback.start.notifiction.mail.content"), jobData);
            try
            {
                EmailUtil.sendEmail(host, fromMailId, toEmailIds, ccEmailIds, messageContent, messageSubject, null);
            }
            catch (AddressException addressException)
            {
                logger.error("userNotification", "Not able to find address", addressException);
                throw new Exception(emResourceBundle.getValue("sdm.job.invalid.recipient.address.format"));
            }
            catch (MessagingException messagingException)
            {
                // Exceptions other than these two are not caught here and reach jobStart with
                // their own message.
                logger.error("userNotification", "MessagingException", messagingException);
                throw new Exception("");
            }
        }
        else
        {
            logger.info("No recipient addresses.");
            throw new Exception(emResourceBundle.getValue("sdm.job.recipient.address.not.found"));
        }

    }

    /*
     * Build the message which is send when CompositeOnlineFeedBackJob is completed
     */
    private void userNotificationForJobCompletion(JobData jobData) throws Exception
    {
        // Recipients are gathered before the job status is read, so a missing owner or CC failure
        // stops the notice whatever the outcome.
        String host = ExpenseMapAppProperties.getExpensemapMailServer();
        EmResourceBundle emResourceBundle = EmLocalizationManager.getBundle(DATAMANAGERMESSAGEBUNDLE, Locale.getDefault());
        String toNotifyMailId = getJobOwnerMailId(jobData);
        String ccNotifyMailId = getCCMailIds(true);
        if (toNotifyMailId == null)
        {
            toNotifyMailId = "";
        }
        if (ccNotifyMailId == null)
        {
            ccNotifyMailId = "";
        }
        if (!"".equals(toNotifyMailId) || !"".equals(ccNotifyMailId))
        {
            String[] toEmailIds = getEmailIdsStringArray(toNotifyMailId);
            String[] ccEmailIds = getEmailIdsStringArray(ccNotifyMailId);
            String fromMailId = ExpenseMapAppProperties.getExpensemapMailDefaultFrom();
            // Subject and body start empty, and exactly one branch below sets both.
            String messageSubject = "";
            String messageContent = "";
            try
            {
                // Branch order decides the mail. Job status SUCCESS wins first, then app-level
                // status EXPIRED, then job status CANCELED, and anything else counts as failed.
                // For example, a job with status CANCELED and app-level status EXPIRED gets the
                // expired mail. All three are matched ignoring case.
                if ("SUCCESS".equalsIgnoreCase(jobData.getJobStatus()))
                {
                    // Job is completed successfully
                    messageSubject = emResourceBundle.getValue("OLF.request.successfully.completed.mail.subject");
                    messageContent = buildMessageContentForJobComplete(emResourceBundle.getValue("sdm.job.successful.completion.notification.mail.content"), jobData);
                }
                else if ("EXPIRED".equalsIgnoreCase(jobData.getAppLevelStatus()))
                {
                    // CompositeOnlineFeedbackJob is expired
                    messageSubject = emResourceBundle.getValue("OLF.request.expired.mail.subject");
                    messageContent = buildMessageContentForJobComplete(emResourceBundle.getValue("sdm.job.expired.notification.mail.content"), jobData);
                }
                else if ("CANCELED".equalsIgnoreCase(jobData.getJobStatus()))
                {
                    // Job is canceled
                    messageSubject = emResourceBundle.getValue("OLF.request.canceled.mail.subject");
                    messageContent = buildMessageContentForJobComplete(emResourceBundle.getValue("sdm.job.cancelled.notification.mail.content"), jobData);
                }
                else
                {
                    // Job is failed
                    messageSubject = emResourceBundle.getValue("OLF.request.failed.mail.subject");
                    messageContent = buildMessageContentForJobComplete(emResourceBundle.getValue("sdm.job.failed.notification.mail.content"), jobData);
                }
            }
            catch (Exception notificationException)
            {
                // Build errors are logged and rethrown unchanged, so jobComplete records their
                // localized message.
                logger.error("userNotification", "Unable to build message for mail notification", notificationException);
                throw notificationException;
            }
            try
            {
                EmailUtil.sendEmail(host, fromMailId, toEmailIds, ccEmailIds, messageContent, messageSubject, null);
            }
            catch (AddressException addressException)
            {
                logger.error("userNotification", "Not able to find address", addressException);
                throw new Exception(emResourceBundle.getValue("sdm.job.invalid.recipient.address.format"));
            }
            catch (MessagingException messagingException)
            {
                // A mail error is logged with detail and rethrown with an empty message;
                // jobComplete then writes the failure template with an empty argument.
                logger.error("userNotification", messagingException.getMessage(), messagingException);
                throw new Exception("");
            }

        }
        else
        {
            // Reached when both TO and CC are empty after normalisation.
            logger.info("No recipient addresses.");
            throw new Exception(emResourceBundle.getValue("sdm.job.recipient.address.not.found"));
        }

    }

    /*
     * Fetch job owner mail id and return the same.
     */
    private String getJobOwnerMailId(JobData jobData) throws Exception
    {
        // The owner is looked up by the job's user id in the access-control session. The returned
        // e-mail may be null or empty, and callers treat that as no TO recipient.
        String jobOwnerMail;
        EmResourceBundle emResourceBundle = EmLocalizationManager.getBundle(DATAMANAGERMESSAGEBUNDLE, Locale.getDefault());
        ACUser user = ModelUtil.getACManagerSession().getUserById(jobData.getUserId());
        if (null != user)
        {
            // User found, return mailid from user
            jobOwnerMail = user.getEmail();
            return jobOwnerMail;
        }
        else
        {
            // User is not found, throw exception. It fail CompositeOnlineFeedBackJob
            logger.info("getJobOwnerMailId : Not able to find job owner mail id. Job owner id was " + jobData.getUserId());
            // A missing user fails the whole notice; on submit, that means the job is cancelled.
            throw new Exception(emResourceBundle.getValue("sdm.job.owner.mail.id.not.found"));
        }

    }

    /*
     * Fetch mail ids of enabled users having the root or admin role and return them comma separated.
     */
    private String getCCMailIds(boolean useNewTransaction) throws Exception
    {
        // The bundle is final so the catch below can use it; the lookup itself runs inside a
        // Spring TransactionTemplate.
        final EmResourceBundle emResourceBundle = EmLocalizationManager.getBundle(DATAMANAGERMESSAGEBUNDLE, Locale.getDefault());
        try
        {
            // Uses the transactionManager bean with PROPAGATION_REQUIRED, so the lookup joins a
            // transaction already open on this thread or starts and commits its own, and the role
            // user collections are read inside it.
            PlatformTransactionManager transactionManager = ApplicationContextLocator.getBean("transactionManager", PlatformTransactionManager.class);
            // get default transaction attribute
            TransactionDefinition transactionDefinition = new DefaultTransactionAttribute(TransactionDefinition.PROPAGATION_REQUIRED);
            TransactionTemplate template = new TransactionTemplate(transactionManager, transactionDefinition);
            String result = template.execute(new TransactionCallback<String>() {
                @Override
                public String doInTransaction(TransactionStatus status) 
                {
                    // finds mail ids of users having root or admin role
                    final StringBuilder ccMailIds = new StringBuilder();
                    // The admin role name comes from application properties. If either role lookup
                    // throws or returns null, the resulting exception is caught below and replaced
                    // by the root-role-not-found message.
                    ACRole rootRole = ModelUtil.getACManagerSession().getRoleByName("root");
                    ACRole dmRole = ModelUtil.getACManagerSession().getRoleByName(ExpenseMapAppProperties.getAdminRole());
                    // Both roles' users go into one set, so a user who holds both roles is listed
                    // once, as far as ACUser equality identifies them.
                    Set<ACUser> users = new HashSet<ACUser>();
                    users.addAll(rootRole.getUsers());
                    users.addAll(dmRole.getUsers());
                    for(ACUser user : users)
                    {
                        // Users without an e-mail and disabled users are left out.
                        if ((null != user.getEmail()) && (!"".equals(user.getEmail())) && (!user.isDisabled()))
                        {
                            // Each address is followed by the separator, so two users give "a,b,"
                            // with a trailing comma and no users give an empty string.
                            ccMailIds.append(user.getEmail()).append(MAIL_ID_SEPERATOR);
                        }
                    }
                    // Return mail ids
                    return ccMailIds.toString();
                }
            });
            return result;
        }
        catch (Exception e)
        {
            // Any failure, including one from the transaction itself, is logged and rethrown as
            // the localized root-role message.
            logger.error("getCCMailIds", "Not able to find user mail id having root role.", e);
            throw new Exception(emResourceBundle.getValue("sdm.job.root.role.mail.id.not.found"));
        }
    }

    /*
     * Build message for job completion. Return the message which will be sent to users.
     */
    private String buildMessageContentForJobComplete(String msg, JobData jobData) throws Exception
    {
        // Create Date Formatter
        DateFormat fmt = new SimpleDateFormat(JOB_COMPLETION_DATE_FORMAT);
        // Dates are formatted with JOB_COMPLETION_DATE_FORMAT in the default locale and time zone;
        // the end and submit dates are formatted without a null check, so both must be set.
        EmResourceBundle emResourceBundle = EmLocalizationManager.getBundle(DATAMANAGERMESSAGEBUNDLE, Locale.getDefault());
        // Format end date
        String jobCompletionDate = fmt.format(jobData.getEndDate());
        // Fetch data for building message 
        String jobName = jobData.getJobName();
        String jobSubmissoinDate = fmt.format(jobData.getSubmitDate());
        String jobStartDate;
        // A job cancelled before it ever started has no start date, so the cancel request date
        // fills the start slot; this status comparison is case-sensitive.
        if ("CANCELED".equals(jobData.getJobStatus()) && jobData.getStartDate() == null)
        {
            jobStartDate = fmt.format(jobData.getCancelRequestDate());
        }
        else
        {
            jobStartDate = fmt.format(jobData.getStartDate());
        }
        PrepareOnlineFeedbackRulesRequest prepareOnlineFeedbackRulesRequest = PrepareOnlineFeedbackRulesRequest.toVo(jobData.getPropertiesMap());
        //Get data set name
        String dataSetName;
        try
        {
            // A data set id that no longer resolves becomes the localized not-found message.
            dataSetName = Model3Util.getDataSetHome().findByPrimaryKey(prepareOnlineFeedbackRulesRequest.getSourceDatasetId()).getDisplayName();
        }
        catch (ObjectNotFoundException objectNotFoundException)
        {
            logger.error("buildMessageContentForJobComplete", "Not able to find data set name ", objectNotFoundException);
            throw new Exception(emResourceBundle.getValue("sdm.job.invalid.dataset.name.not.found"));
        }
        //Get user name
        String userName = ModelUtil.getACManagerSession().getUserById(jobData.getUserId()).getDisplayName();
        // Template arguments by index: 0 user display name, 1 job name, 2 data set name, 3
        // submitted, 4 started, 5 completed, 6 support contact.
        return MessageFormat.format(msg, userName, jobName, dataSetName, jobSubmissoinDate, jobStartDate, jobCompletionDate, CUSTOMER_SUPPORT);

    }

    /*
     * Build message for job start. Return the message which will be sent to users.
     */
    private String buildMessageContentForJobStart(String msg, JobData jobData) throws Exception
    {
        // Create Date Formatter
        DateFormat fmt = new SimpleDateFormat(JOB_COMPLETION_DATE_FORMAT);
        // jobStart passes the parent composite job here, so these are the composite job's dates,
        // and its start date must be set because it is formatted directly.
        EmResourceBundle emResourceBundle = EmLocalizationManager.getBundle(DATAMANAGERMESSAGEBUNDLE, Locale.getDefault());
        // Format job start date 
        String jobStartDate = fmt.format(jobData.getStartDate());
        // Fetch data for building message 
        String jobSubmitDate = fmt.format(jobData.getSubmitDate());
        String jobName = jobData.getJobName();
        PrepareOnlineFeedbackRulesRequest prepareOnlineFeedbackRulesRequest = PrepareOnlineFeedbackRulesRequest.toVo(jobData.getPropertiesMap());
        //Get data set name
        String dataSetName;
        try
        {
            dataSetName = Model3Util.getDataSetHome().findByPrimaryKey(prepareOnlineFeedbackRulesRequest.getSourceDatasetId()).getDisplayName();
        }
        catch (ObjectNotFoundException objectNotFoundException)
        {
            logger.error("buildMessageContentForJobStart", "Not able to find data set name ", objectNotFoundException);
            throw new Exception(emResourceBundle.getValue("sdm.job.invalid.dataset.name.not.found"));
        }
        //Get user name
        String userName = ModelUtil.getACManagerSession().getUserById(jobData.getUserId()).getDisplayName();
        // Template arguments by index: 0 user display name, 1 job name, 2 data set name, 3
        // submitted, 4 started, 5 support contact.
        return MessageFormat.format(msg, userName, jobName, dataSetName, jobSubmitDate, jobStartDate, CUSTOMER_SUPPORT);

    }

    /*
     * Build message for job submit. Return the message which will be sent to users.
     */
    private String buildMessageContentForJobSubmit(String msg, JobData jobData) throws Exception
    {
        // Create Date Formatter
        DateFormat fmt = new SimpleDateFormat(JOB_COMPLETION_DATE_FORMAT);
        // The scheduled start date stands in for the start, because the job has not run yet; both
        // it and the submit date are formatted directly.
        EmResourceBundle emResourceBundle = EmLocalizationManager.getBundle(DATAMANAGERMESSAGEBUNDLE, Locale.getDefault());
        // Format job submit date 
        String jobSubmitDate = fmt.format(jobData.getSubmitDate());
        String jobScheduledStartDate = fmt.format(jobData.getScheduledStartDate());
        // Fetch data for building message 
        String jobName = jobData.getJobName();
        PrepareOnlineFeedbackRulesRequest prepareOnlineFeedbackRulesRequest = PrepareOnlineFeedbackRulesRequest.toVo(jobData.getPropertiesMap());
        //Get data set name
        String dataSetName;
        try
        {
            dataSetName = (Model3Util.getDataSetHome().findByPrimaryKey(prepareOnlineFeedbackRulesRequest.getSourceDatasetId())).getDisplayName();
        }
        catch (ObjectNotFoundException objectNotFoundException)
        {
            logger.error("buildMessageContentForJobSubmit", "Not able to find data set name ", objectNotFoundException);
            throw new Exception(emResourceBundle.getValue("sdm.job.invalid.dataset.name.not.found"));
        }
        //Get user name
        String userName = ModelUtil.getACManagerSession().getUserById(jobData.getUserId()).getDisplayName();
        // Template arguments by index: 0 user display name, 1 job name, 2 data set name, 3
        // submitted, 4 scheduled start, 5 support contact.
        return MessageFormat.format(msg, userName, jobName, dataSetName, jobSubmitDate, jobScheduledStartDate, CUSTOMER_SUPPORT);

    }

    /*
     * Get email ids from single comma separated string 
     */
    private String[] getEmailIdsStringArray(String commaSeperatedEmailId)
    {
        // Tokens are kept without trimming, so spaces around a comma stay part of an address. For
        // example "a,b," gives two entries, and an empty string gives an empty array.
        List<String> emailIdList = new ArrayList<String>(0);
        StringTokenizer stringTokenizer = new StringTokenizer(commaSeperatedEmailId, ",");
        while (stringTokenizer.hasMoreTokens())
        {
            String currentEmailId = stringTokenizer.nextToken();
            if (!"".equals(currentEmailId))
            {
                emailIdList.add(currentEmailId);
            }
        }
        return emailIdList.toArray(new String[emailIdList.size()]);

    }

    /*
     * Validate email ids  
     */
    private boolean isAllMailIdInvalid(String toMailId, String ccMailId)
    {
        // Returns true only when the whole TO string fails validation and every CC token fails
        // too; a valid TO returns false without looking at CC.
        boolean returnValue = false;
        InternetAddress address = new InternetAddress();
        try
        {
            // Validate TO maild id
            address.setAddress(toMailId);
            // The TO string is validated as one address, so it must hold a single address, not a
            // list.
            address.validate();
            // If to mail id is valid then return false no need to check for cc mail ids.
            returnValue = false;
        }
        catch (Exception ignoreAddressException)
        {
            // An empty TO string also ends up here, so the CC list decides the result.
            logger.error("isAllMailIdInvalid", toMailId + " is not a valid mail id", ignoreAddressException);
            // TO mail id is not a valid mail Id     
            returnValue = true;

            // Check for all CC mail id
            StringTokenizer st = new StringTokenizer(ccMailId, ",");
            // The first valid CC token sets false and stops the loop; an empty CC string leaves
            // the result true.
            while (st.hasMoreTokens())
            {
                try
                {
                    address.setAddress(st.nextToken());
                    address.validate();
                    returnValue = false;
                    break;
                }
                catch (AddressException invalidAddressException)
                {
                    // address still holds the failed token, because setAddress ran before validate
                    // threw.
                    logger.error("isAllMailIdInvalid", address.getAddress() + "is not a valid mail id", invalidAddressException);
                    // CC mail id is not a valid mail Id       
                    returnValue = true;
                }
            }

        }
        return returnValue;
    }
}
