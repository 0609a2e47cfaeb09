/*
 * Runs a provider-supplied JobEventService end to end. It checks that job 1 starts empty, then
 * adds two events for job 1 and one for job 2, checks each job's counts and lists, and confirms
 * that removal clears job 1.
 */
package com.melnenix.spendmanager.coreservices.jobs.events;

import junit.framework.TestCase;

public class JobEventServiceTest extends TestCase {

    public void test_service() {
        JobEventService eventService = JobEventServiceProvider.getJobEventService();
        assertNotNull(eventService);

        JobEvent event1ForJob1 = new JobEvent();
        event1ForJob1.setJobId(1);
        JobEvent event1ForJob2 = new JobEvent();
        event1ForJob2.setJobId(2);
        JobEvent event2ForJob1 = new JobEvent();
        event2ForJob1.setJobId(1);

        // Assumes the store holds no events for job 1 before the test. Rows left from an earlier
        // run would fail this check.
        assertEquals(new Integer(0), eventService.getEventCount(Integer.valueOf(1)));
        assertEquals(0, eventService.getEvents(Integer.valueOf(1)).size());

        eventService.addJobEvent(event1ForJob1);
        eventService.addJobEvent(event1ForJob2);
        eventService.addJobEvent(event2ForJob1);

        assertEquals(2, eventService.getEvents(Integer.valueOf(1)).size());

        assertEquals(new Integer(2), eventService.getEventCount(Integer.valueOf(1)));

        assertEquals(1, eventService.getEvents(Integer.valueOf(2)).size());
        assertEquals(new Integer(1), eventService.getEventCount(Integer.valueOf(2)));

        assertEquals(0, eventService.getEvents(Integer.valueOf(5)).size());

        eventService.removeJobEvents(1);
        assertEquals(new Integer(0), eventService.getEventCount(Integer.valueOf(1)));

        // Removing events for a job that has none, either the already cleared job 1 or the
        // never-used job 5, must not throw.
        eventService.removeJobEvents(1);
        eventService.removeJobEvents(5);
    }

}
