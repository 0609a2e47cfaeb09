/*
 * Implements NotificationService by writing one info line per job event to the
 * NOTIFICATION-SERVICE logger, with the job ID appended; nothing else is sent.
 */
package com.melnenix.spendmanager.framework.notification;

import org.apache.log4j.Logger;

public class NotificationServiceStub implements NotificationService {

  private static Logger logger = Logger.getLogger("NOTIFICATION-SERVICE");

  public void jobStart(Integer inInterID) {
    logger.info("job start: " + inInterID );
  }

  public void jobSubmit(Integer inInterID) {
    logger.info("job submite: " + inInterID);
  }

  public void jobComplete(Integer inInterID) {
    logger.info("job complete: " + inInterID);
  }
  
}
