/*
 * Runs a manual check of the notification manager: it queues two tasks with the same gateway URL,
 * job 355 and then job 365, pausing ten seconds after the first. It then waits thirty seconds and
 * deletes the second task before exiting.
 */
package com.melnenix.viewer.notification;

import com.melnenix.viewer.notification.model.NotificationTask;
import com.melnenix.viewer.notification.model.NotificationTaskImpl;

public class TestNotification
{
    public static void main(String ... args)
    {
        NotificationTask task = new NotificationTaskImpl();
        NotificationManager manager = NotificationManagerImpl.getInstance();
        
        // With no loop condition, the return on the second pass is the only exit: i=1 is odd and
        // queues job 355, and i=2 is even and queues job 365.
        for (int i = 1;; i++) {
            if ((i % 2) == 0) {
                task = new NotificationTaskImpl();
                task.setJobId("365");
                task.setRequestServerURL("http://localhost:9082/plinthos/gateway");
            }
            else {
                task = new NotificationTaskImpl();
                task.setJobId("355");
                task.setRequestServerURL("http://localhost:9082/plinthos/gateway");
            }
            manager.addTask(task);
            if (i == 2) {
                try {
                    Thread.sleep(30000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                System.out.println();
                System.out.println("Deleting a Task with job id : "+task.getJobId());
                manager.deleteProcessedTask(task);
                return;
            }
            else {
            	try {
            		//wait for 10 sec
            		Thread.sleep(10000);
            	}
            	catch (InterruptedException e) {
            		e.printStackTrace();
            	}
            }
        }
        

    }

}
