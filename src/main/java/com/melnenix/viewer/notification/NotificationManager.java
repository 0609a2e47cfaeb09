/*
 * Entry points for queuing tasks to watch, keeping finished tasks for display, and registering the
 * handler list that runs for a given cube, user and report kind.
 */
package com.melnenix.viewer.notification;

import com.melnenix.viewer.notification.model.NotificationTask;

import java.util.List;

public interface NotificationManager {

    public void addTask( final NotificationTask task);
    public void deleteProcessedTask( final NotificationTask task);
    public void addProcessedTask( final NotificationTask task);
    public void registerNotificationHandler(final NotificationTask task, final List<NotificationHandler> handler);
    public void removeNotificationHandler(final NotificationTask task);
    public boolean hasNotificationHandler(final NotificationTask task);
    public List<NotificationTask> getAllTask(final NotificationTask task);

}
