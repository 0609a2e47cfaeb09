/*
 * Sends one email per task: it fills the task's message and subject templates with the elapsed run
 * time and the status name, picks a sender address, and hands everything to the mail utility. The
 * filled message and subject are written back onto the task before sending, so the task keeps the
 * substituted text. A missing address only logs a warning and returns. Any exception raised while
 * building or sending is logged rather than thrown to the caller.
 */
package com.melnenix.viewer.notification;

import com.melnenix.viewer.notification.model.NotificationTask;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.util.EmailUtil;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

public class EmailNotification implements NotificationHandler {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(EmailNotification.class);

    public void handleNotification(NotificationTask task) {

        String message = task.getEmailMessage();

        try {

            // The elapsed time is substituted only when both dates are present; otherwise the
            // <time> placeholder stays in the text. Example: submit at 1000 ms and completion at
            // 6500 ms give 5500 ms, which integer division turns into 5 seconds.
            if(task.getCompletionDate() != null && task.getSubmitDate() != null){
                long time = task.getCompletionDate().getTime() - task.getSubmitDate().getTime();
                time = time / 1000; //converting the time from ms to s
                message = message.replace("<time>", String.valueOf(time));
            }
            // The message starts from the local copy that already has <time> replaced. The status
            // name is title-cased, so COMPLETED becomes "Completed".
            task.setEmailMessage(message.replace("<status>", toCamelCase(task.getStatusId().toString())));
            task.setEmailSubject(task.getEmailSubject().replace("<status>", toCamelCase(task.getStatusId().toString())));
            String mailFrom = ExpenseMapAppProperties.getSendMailAsProperty();

            // The configured send-as property wins, and the task's own from-address is used only
            // when that property is blank.
            if(mailFrom.trim().equals("")) {
                if(task.getFromEmail() == null) {
                    LOGGER.warn("Email FROM address us null or not set");
                    return;
                }
                mailFrom = task.getFromEmail();
            }

            if(task.getToEmail() == null) {
                LOGGER.warn("Email TO address us null or not set");
                return;
            }
            EmailUtil.sendEmail(ExpenseMapAppProperties.getExpensemapMailServer(),
                            mailFrom,
                            task.getToEmail(),
                            null,
                            task.getEmailMessage(),
                            task.getEmailSubject(),
                            ExpenseMapAppProperties.getOnBehalfOfAddressProperty());

			LOGGER.info("Email to " + task.getToEmail() + "has been sent!!!");

        } catch (AddressException ex) {
            LOGGER.error("EmailNotification:handleNotification()", "Incorrect Email Address", ex);
        } catch (MessagingException e) {
            LOGGER.error("EmailNotification:handleNotification()", "Cannot send Email to " + task.getToEmail() + ", ", e);
        } catch (Exception e) {
            LOGGER.error("EmailNotification:handleNotification()", "Generic exception occured while sending Email to " + task.getToEmail() + ", ", e);
        }
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "FAILED" becomes "Failed". An
     * empty string throws, because substring(0,1) needs at least one character.
     */
    private String toCamelCase(String str){
        str = str.substring(0,1).toUpperCase() + str.substring(1).toLowerCase();
        return str;
    }

    /**
     * The tag "EMAIL" tells this channel apart from the in-app handler, which returns "UI".
     */
    public String getType() {
        return "EMAIL";
    }
}
