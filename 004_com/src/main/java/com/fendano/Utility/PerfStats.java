package com.fendano.Utility;

import org.apache.log4j.Logger;

/**
 * Timing of named steps: an EventDuration starts when it is made and endEvent logs how long the
 * step took, on this class's logger at debug level. An event that is never ended logs nothing.
 */
public class PerfStats {

	private static final Logger logger = Logger.getLogger(PerfStats.class);

	private PerfStats() {
	}

	/**
	 * One timed step.
	 */
	public static class EventDuration {

		private final String name;
		private final long startMillis;

		/**
		 * Starts timing the step of the given name.
		 */
		public EventDuration(String name) {
			this.name = name;
			this.startMillis = System.currentTimeMillis();
		}

		/**
		 * Ends the step and logs its duration.
		 */
		public void endEvent() {
			if (logger.isDebugEnabled()) {
				logger.debug(name + " took " + (System.currentTimeMillis() - startMillis) + " ms");
			}
		}
	}
}
