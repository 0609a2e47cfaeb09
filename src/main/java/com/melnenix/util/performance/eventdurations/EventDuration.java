package com.melnenix.util.performance.eventdurations;

import com.fendano.Utility.PerfStats;

/**
 * One timed run of a named event, from its construction to endEvent(): the same timing as
 * PerfStats.EventDuration (under this name for the data-sync servlets), whose totals it shares.
 */
public class EventDuration extends PerfStats.EventDuration {

    public EventDuration(String name) {
        // Timing starts in the superclass constructor, so create this right before the timed work.
        super(name);
    }
}
