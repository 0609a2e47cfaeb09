package com.melnenix.zport.common.util;

import java.util.Timer;

/**
 * TaskMonitorTimerFactory creates the Timer instances used by the task monitors
 */
public class TaskMonitorTimerFactory {

  /**
   * Every call returns a new Timer, each with its own thread.
   */
  public static synchronized Timer getTimer(){
    return new Timer();
  }
  
}
