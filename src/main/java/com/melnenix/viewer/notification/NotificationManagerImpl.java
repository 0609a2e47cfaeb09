/*
 * A single shared manager links each user's notification preferences to handlers and drives a
 * one-thread background poller. At construction it reads every cube preference record and
 * registers an email handler, an in-app handler, or both. Each list is registered under a key
 * built from cube meta id, user and report-or-feedback, and then the poller starts. Queued tasks
 * go into the shared NotificationEvent and wake the poller through notify. The poller later runs
 * the matching handlers, and the in-app handler feeds finished tasks back through
 * addProcessedTask. Every method here that touches the event synchronizes on it.
 */
package com.melnenix.viewer.notification;

import com.melnenix.viewer.notification.model.NotificationTask;
import com.melnenix.viewer.notification.model.NotificationTaskImpl;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class NotificationManagerImpl implements NotificationManager {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(NotificationManagerImpl.class);
    /**
     * Created eagerly when the class loads, so the preference lookup and the poller start happen
     * at that point.
     */
    private static NotificationManager notificationManager = new NotificationManagerImpl();
    private Map<String, List<NotificationHandler>> notificationHandler = new HashMap<String, List<NotificationHandler>>();
    private NotificationEvent event = new NotificationEvent();
    private ExecutorService pool = null;

    private NotificationManagerImpl(){

        List<EMCubePreferences> cpList = ModelUtil.getEMCubePreferencesHome().findAll();
        for(EMCubePreferences cubePref : cpList) {
            List<NotificationHandler> handler = new ArrayList<NotificationHandler>(2);
            // One task object serves both registrations below, and only its report type changes
            // between them. The key string is computed at each put, so the two entries stay
            // separate.
            NotificationTask task = new NotificationTaskImpl();
            task.setUser(cubePref.getAcUser().getId());
            task.setCubeMetaId(cubePref.getCubeMeta().getId());

            if(cubePref.isReportEmailNotification())
                handler.add(new EmailNotification());
            if(cubePref.isReportAppNotification())
                handler.add(new SANotification());
            // Nothing is registered when both flags are off, which keeps hasNotificationHandler
            // false for that key.
            if(!handler.isEmpty()) {
                task.setSaObjectType(SpendReportType.REPORT);
                registerNotificationHandler(task, handler);
            }

            handler = new ArrayList<NotificationHandler>(2);
            if(cubePref.isFeedbackEmailNotification())
                handler.add(new EmailNotification());
            if(cubePref.isFeedbackAppNotification())
                handler.add(new SANotification());
            if(!handler.isEmpty()) {
                task.setSaObjectType(SpendReportType.FEEDBACK);
                registerNotificationHandler(task, handler);
            }
            
        }
        poll();
    }


    public static NotificationManager getInstance(){
        return notificationManager;
    }

    public void addTask(final NotificationTask task) {
        synchronized(event){
            // Starts a fresh executor and poller if the old executor has stopped, so a queued task
            // again has a thread to process it.
            if(pool.isTerminated() || pool.isShutdown()){
                poll();
            }
            event.addAsyncTask(task);
            // Wakes the poller if it is waiting on the event. The monitor must be held for notify,
            // which the enclosing synchronized block provides.
            event.notify();
        }
    }

    public void deleteProcessedTask(final NotificationTask task) {
        synchronized(event){
            event.removeUITask(task);
        }
    }

    public void addProcessedTask(final NotificationTask task){
        synchronized(event){
           event.addUITask(task);
        }
    }

    public void registerNotificationHandler(final NotificationTask task, final List<NotificationHandler> handler){
        // A later registration under the same key replaces the earlier list.
        notificationHandler.put(getHandlerKey(task), handler);
    }

    public void removeNotificationHandler(final NotificationTask task){
        notificationHandler.remove(getHandlerKey(task));
    }

    public boolean hasNotificationHandler(final NotificationTask task){
        List<NotificationHandler> list = notificationHandler.get(getHandlerKey(task));
        if(list == null || list.isEmpty())
            return false;
        return true;
    }

    public List<NotificationTask> getAllTask(final NotificationTask task){
        synchronized(event){
            return event.getAllTask(task);
        }
    }


    /**
     * Each call creates a new single-thread executor and submits one NotificationPoller sharing
     * this manager's event and handler map. The poller loops forever, so it occupies the
     * executor's only thread.
     */
    private void poll() {
        pool = Executors.newFixedThreadPool(1);
        Callable<Boolean> callable = new NotificationPoller(event, notificationHandler);
        try{
            pool.submit(callable);
        } catch (RejectedExecutionException ree){
            LOGGER.error("poll()","Cannot execute a scheduler", ree);
        }
    }

    /**
     * Builds "cubeMetaId#user#FEEDBACK" for feedback and "cubeMetaId#user#REPORT" for every other
     * type, including null. Example: cube 7, user 3 and type TABULATION give "7#3#REPORT". The
     * format must match the key NotificationPoller builds in eventProcess.
     */
    private String getHandlerKey(final NotificationTask task){
        StringBuilder sb = new StringBuilder();
        sb.append(task.getCubeMetaId()).append("#").append(task.getUser()).append("#");
        if(task.getSaObjectType() == SpendReportType.FEEDBACK){
            sb.append(task.getSaObjectType().toString());
        } else {
            sb.append("REPORT");
        }
        return sb.toString();
    }
    
}
