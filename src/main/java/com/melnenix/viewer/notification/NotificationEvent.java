/*
 * Holds the two task collections that the manager and its poller thread share. A table keyed by
 * job id holds tasks still waiting for an outcome. A list holds finished tasks for display. This
 * class adds no locking beyond Hashtable's own methods; callers synchronize on the instance, which
 * is also the wait/notify monitor for the poller.
 */
package com.melnenix.viewer.notification;

import com.melnenix.viewer.notification.model.NotificationTask;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

public class NotificationEvent {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(NotificationEvent.class);

    private List<NotificationTask> notificationTask = new ArrayList<NotificationTask>();
    /**
     * Keyed by job id, so adding a task whose id is already present replaces the earlier task.
     */
    private Hashtable<String, NotificationTask> pendingTask = new Hashtable<String, NotificationTask>();

    public void addAsyncTask(final NotificationTask task){
        pendingTask.put(task.getJobId(), task);
    }

    public NotificationTask getTask(final String jobId){
        return pendingTask.get(jobId);
    }

    /**
     * A task matches only when both user and cube meta id are equal. Each stored task needs a
     * non-null user and cube meta id, since equals is called on them.
     */
    public List<NotificationTask> getAllTask(final NotificationTask searchTask) {
        List<NotificationTask> notificationTaskTemp = new ArrayList<NotificationTask>();
        StringBuilder builder = new StringBuilder();
        for(NotificationTask task : notificationTask){
            if(task.getUser().equals(searchTask.getUser()) && task.getCubeMetaId().equals(searchTask.getCubeMetaId())){
                notificationTaskTemp.add(task);
                builder.append(task.getSaObjectName()+", ");
            }
        }
        LOGGER.debug("Status available for ["+ builder.toString() + "]", "");
        return notificationTaskTemp;
    }

    public void removePendingTask(final NotificationTask task){
        pendingTask.remove(task.getJobId());
    }

    public void addUITask(final NotificationTask task){
        notificationTask.add(task);
    }

    public void removeUITask(final NotificationTask task){
        // List.remove(Object) removes only the first element equal to the task.
        notificationTask.remove(task);
    }

    public Collection<NotificationTask> getAllPendingTask(){
        // Returns the table's live values view, so later removals show through it; the poller
        // copies the view before removing entries during a loop.
        return pendingTask.values();
    }

    public boolean arePendingtask(){
        return !pendingTask.isEmpty();
    }

}
