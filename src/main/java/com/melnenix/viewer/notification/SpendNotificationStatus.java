/*
 * Task states, each paired with a localization key for its display text; the email handler also
 * inserts the constant's name in title case.
 */
package com.melnenix.viewer.notification;

public enum SpendNotificationStatus {

    SUBMITED("job.status.type.submited"),
    COMPLETED("job.status.type.completed"),
    FAILED("job.status.type.failed"),
    ACCEPTED("feedback.status.accepted"),
    REJECTED("feedback.status.rejected");

    private final String i18nKey;

    private SpendNotificationStatus(String key){
        this.i18nKey = key;
    }

    public String geti18nKey(){
        return i18nKey;
    }

}
