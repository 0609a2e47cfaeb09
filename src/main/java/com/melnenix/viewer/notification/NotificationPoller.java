/*
 * Runs a background loop that waits on the shared event, then settles pending tasks and runs their
 * registered handlers. Tasks without a request server URL are treated as feedback and handled at
 * once. The rest are grouped by server URL, and their job ids go out in one status query per
 * server. Each task reported completed or failed is then handled as a report. A handled task
 * leaves the pending table only when a handler list exists for its key. Each pass runs while
 * holding the event's monitor, so the manager's add and read methods block until the pass ends.
 */
package com.melnenix.viewer.notification;

import com.melnenix.service.zport.RemoteTaskState;
import com.melnenix.service.zport.ZPortException;
import com.melnenix.service.zport.impl.ZPortServiceImpl;
import com.melnenix.viewer.notification.model.NotificationTask;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

class NotificationPoller implements Callable<Boolean> {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(NotificationPoller.class);
    private NotificationEvent event = new NotificationEvent();
    private Map<String, List<NotificationHandler>> notificationHandler = new HashMap<String, List<NotificationHandler>>();

    public NotificationPoller(final NotificationEvent event,
                              final Map<String, List<NotificationHandler>> notificationHandler){
        this.event = event;
        this.notificationHandler = notificationHandler;
    }

    public Boolean call() {

        Thread.currentThread().setName("[RequestTaskState]");
        LOGGER.debug("RequestTaskState","Intializing Notification Polling ...");

        while (true) {

            synchronized(event){
                try {
                    // With tasks pending, the loop rechecks at least once a minute even without a
                    // notify; with none pending, it sleeps until addTask notifies. An interrupt is
                    // only logged, and the loop goes on to process.
                    if(event.arePendingtask()){
                        LOGGER.debug("RequestTaskState","Waiting for 1 min before next polling ...");
                        // 1*60*1000 = 60000 ms.
                        event.wait(1*60*1000); // 1 minute
                    } else {
                        LOGGER.debug("RequestTaskState","Waiting till the task is added in queue...");
                        event.wait();
                    }
                } catch (InterruptedException e) {
                    LOGGER.error("RequestTaskState:call()", "Someone Interrupted thread which is in wait state", e);
                }
                // Feedback tasks run before the remote status query, and both steps run on every
                // wake-up, including timeouts.
                processSyncRequest();
                try{
                    processAsyncRequest();
                } catch (ZPortException zex){
                    LOGGER.error("RequestTaskState:call()", "Cannot communicate with Plinthos", zex);
                }
            }
        }
    }

    private void eventProcess(final NotificationTask task){
        eventProcess(task, "REPORT");
    }

    /**
     * The key has the shape cubeMetaId#user#keyElement, the same as
     * NotificationManagerImpl.getHandlerKey, e.g. "7#3#FEEDBACK". Each handler in the list runs in
     * order before the task is removed from pending. Without a registered list the task stays
     * pending and is seen again on the next pass. The debug line is logged in both cases.
     */
    private void eventProcess(final NotificationTask task, final String keyElement){
        String key = task.getCubeMetaId()+"#"+task.getUser()+"#"+keyElement;
        if(notificationHandler.containsKey(key)){
            for(NotificationHandler handler : notificationHandler.get(key)){
                handler.handleNotification(task);
            }
            event.removePendingTask(task);
        }
        LOGGER.debug("RequestTaskState", "Task (" + task.getSaObjectName() + ") is '" +
                                                    task.getStatusId() + "', removed from pending list " +
                                                    "and added to the fetch list");
    }

    private void processSyncRequest(){
        // iterate over a copy, since processed tasks are removed from the pending list
        for(final NotificationTask task : new ArrayList<NotificationTask>(event.getAllPendingTask())){
            // A null request server URL marks a task that is handled locally as feedback rather
            // than queried remotely.
            if(task.getRequestServerURL() == null){
                eventProcess(task, "FEEDBACK");
            }
        }
    }

    private void processAsyncRequest(){
        Map<String,List<String>> mapRequestedId = new HashMap<String,List<String>>();
        List<RemoteTaskState> result = new ArrayList<RemoteTaskState>();
        final StringBuilder builder = new StringBuilder();
        try{
            // Groups job ids by server URL so each server is asked once per pass. Example: tasks A
            // and B on url1 and C on url2 give {url1:[A,B], url2:[C]}, which means two getStatus
            // calls.
            for(final NotificationTask task : event.getAllPendingTask()){
                if(task.getRequestServerURL() != null){
                    if(mapRequestedId.containsKey(task.getRequestServerURL())){
                        mapRequestedId.get(task.getRequestServerURL()).add(task.getJobId());
                        builder.append(task.getSaObjectName()+", ");
                    } else {
                        List<String> listRequestId = new ArrayList<String>();
                        listRequestId.add(task.getJobId());
                        builder.append(task.getSaObjectName()+", ");
                        mapRequestedId.put(task.getRequestServerURL(), listRequestId);
                    }
                }
            }
            ZPortServiceImpl zPort;
            // Results from all servers are merged into one list. A ZPortException from any server
            // ends this part of the pass before any task is updated, and the catch below logs it.
            for(Map.Entry<String, List<String>> requestServer :  mapRequestedId.entrySet()){
                zPort = new ZPortServiceImpl();
                result.addAll(zPort.getStatus(requestServer.getKey(),requestServer.getValue()));
            }

            NotificationTask task;
            for(final RemoteTaskState remoteTaskStatus : result){
                // Remote results are matched back to tasks by job id, and ids no longer pending
                // are skipped.
                task = event.getTask(remoteTaskStatus.getRemoteNodeRequestId());
                if(task == null){
                    continue;
                }
                // The status is first set to SUBMITED and the remote dates are copied over. The
                // status is then overwritten when the remote status, compared case-insensitively,
                // is completed or failed. Any other remote status leaves the task pending as
                // SUBMITED.
                task.setStatusId(SpendNotificationStatus.SUBMITED);
                task.setCompletionDate(remoteTaskStatus.getCompletionDate());
                task.setSubmitDate(remoteTaskStatus.getSubmitDate());
                if(remoteTaskStatus.getRemoteTaskStatus().equalsIgnoreCase("completed")){
                    task.setStatusId(SpendNotificationStatus.COMPLETED);
                    // The one-argument eventProcess looks up the handler list under the REPORT
                    // key.
                    eventProcess(task);
                }else if(remoteTaskStatus.getRemoteTaskStatus().equalsIgnoreCase("failed")){
                    task.setStatusId(SpendNotificationStatus.FAILED);
                    eventProcess(task);
                }
                
            }
        } catch (ZPortException zex){
            LOGGER.error("RequestTaskState:call()", "Cannot communicate with Plinthos", zex);
        }
        LOGGER.debug("NotificationEvent:getAllRequestId", "Requesting status for [" + builder.toString() + "]");
    }
}
