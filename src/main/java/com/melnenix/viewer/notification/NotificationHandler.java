/*
 * Contract for one delivery channel acting on a finished task, tagged by type.
 */
package com.melnenix.viewer.notification;

import com.melnenix.viewer.notification.model.NotificationTask;

public interface NotificationHandler {

    public void handleNotification(final NotificationTask task);
    public String getType();

}
