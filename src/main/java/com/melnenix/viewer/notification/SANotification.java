/*
 * In-app channel: for each notification it prints a console line and passes the task to the shared
 * manager's finished-task list, where getAllTask can later find it for display.
 */
package com.melnenix.viewer.notification;

import com.melnenix.viewer.notification.model.NotificationTask;

import java.util.ArrayList;
import java.util.List;

public class SANotification implements NotificationHandler {

    List<NotificationTask> notificationTask = new ArrayList<NotificationTask>();

    public SANotification() {
    }

    public void handleNotification(NotificationTask task) {
        System.out.println("[SANotification] DB updation is on the way!!! ");
        addUITask(task);
    }

    private void addUITask(final NotificationTask task){
        NotificationManagerImpl.getInstance().addProcessedTask(task);
    }

    public String getType() {
        return "UI";
    }

           
}
