/*
 * Integration test for JobEventDao against the test control database. It clears events for a fixed
 * jobId, then inserts two events and checks the count and loaded contents after each insert.
 * Finally it deletes them and checks that the count is zero again.
 */
package com.melnenix.spendmanager.coreservices.jobs.events;

import com.melnenix.spendmanager.framework.DbTestUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.sql.DataSource;

import junit.framework.TestCase;

public class JobEventDaoTest extends TestCase {

	public void test_testDao() {
		
		DbTestUtils.initEnvironmentForUnitTests();
		DataSource ds = DbTestUtils.getTestControlDbDataSource();
		
		JobEventDao dao = new JobEventDao(ds);
		
		int jobId = 9999;
		// Deleting first makes the zero-count check hold even if an earlier run left rows for job
		// 9999.
		dao.deleteJobEvents(jobId);
		assertEquals(0, dao.findJobEventCount(jobId));
		
		// test insert and retrieval
		JobEvent e1 = new JobEvent();
		Calendar c = GregorianCalendar.getInstance();
		// The private assertEquals compares dates with equals, so milliseconds are zeroed to keep
		// the expected value to whole seconds.
		c.set(Calendar.MILLISECOND, 0);
		e1.setDate(c.getTime());
		e1.setEventSource("TEST");
		e1.setLevel("INFO");
		e1.setJobId(jobId);
		e1.setResourceLink("file:/....");
		e1.setResourceLinkType("URL");
		e1.setMessage("event message");
		dao.insertJobEvent(e1);
		
		assertEquals(1, dao.findJobEventCount(jobId));
		
		List<JobEvent> events = null;			
		events = dao.findJobEvents(jobId);		
		assertEquals(1, events.size());

		// verify row was found
		JobEvent loadedEvent = events.get(0);
		assertNotNull(loadedEvent);
		assertNotNull(loadedEvent.getId());
		// Resolves to the private overload, which compares every field set above except the id,
		// since e1 has no id while the loaded event does.
		assertEquals(e1, loadedEvent);
		
		// test insertion of a second event
		JobEvent e2 = new JobEvent();
		Calendar c2 = GregorianCalendar.getInstance();
		c2.set(Calendar.MILLISECOND, 0);
		e2.setDate(c2.getTime());
		e2.setEventSource("TEST");
		e2.setLevel("INFO");
		e2.setJobId(jobId);
		e2.setResourceLink("file:/....");
		e2.setResourceLinkType("URL");
		e2.setMessage("event message 2");
		dao.insertJobEvent(e2);
		
		assertEquals(2, dao.findJobEventCount(jobId));
		
		events = dao.findJobEvents(jobId);
		
		assertEquals(2, events.size());
		
		// Expects findJobEvents to return e1 before e2, the order in which they were inserted.
		assertEquals(e1, events.get(0));
		assertEquals(e2, events.get(1));

		dao.deleteJobEvents(jobId);
		assertEquals(0, dao.findJobEventCount(jobId));
	}
	
	private void assertEquals(JobEvent expected, JobEvent actual) {
		assertEquals(expected.getJobId(), actual.getJobId());
		assertEquals(expected.getEventSource(), actual.getEventSource());
		assertEquals(expected.getLevel(), actual.getLevel());
		assertEquals(expected.getMessage(), actual.getMessage());
		assertEquals(expected.getResourceLink(), actual.getResourceLink());
		assertEquals(expected.getResourceLinkType(), actual.getResourceLinkType());
		assertEquals(expected.getDate(), actual.getDate());
	}
}
