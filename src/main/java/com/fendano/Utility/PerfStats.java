package com.fendano.Utility;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Timing of named events: an {@link EventDuration} is started when it is made and ended by
 * {@link EventDuration#endEvent()}; each end is logged at debug level with the running count and
 * total time of all the events of the same name.
 */
public class PerfStats {

	private static final Logger log = Logger.getLogger(PerfStats.class);

	/** Event name to {count, total milliseconds}. */
	private static final Map<String, long[]> totals = new HashMap<String, long[]>();

	/**
	 * Adds one ended event to the totals of its name.
	 * 
	 * @return the count and total milliseconds of the name, this event included
	 */
	private static long[] record(String name, long millis) {
		// HashMap is not thread-safe and events may end on several threads, so every read and
		// update of the totals holds this lock.
		synchronized (totals) {
			long[] total = totals.get(name);
			if (total == null) {
				total = new long[2];
				totals.put(name, total);
			}
			total[0]++;
			total[1] += millis;
			// A copy is returned so that the logged count and total belong to this event and are
			// not changed by events that end after the lock is released.
			return new long[] { total[0], total[1] };
		}
	}

	/**
	 * One timed run of a named event, from its construction to endEvent.
	 */
	public static class EventDuration {
		private final String name;
		private final long start;

		public EventDuration(String name) {
			this.name = name;
			this.start = System.currentTimeMillis();
		}

		/**
		 * Ends the event: adds its duration to the totals of its name and logs them.
		 */
		public void endEvent() {
			// This is a wall-clock difference, so a clock adjustment during the event skews it and
			// can even make it negative.
			long millis = System.currentTimeMillis() - start;
			long[] total = record(name, millis);
			if (log.isDebugEnabled()) {
				log.debug(name + ": " + millis + " ms (" + total[0] + " runs, " + total[1] + " ms in all)");
			}
		}
	}
}
