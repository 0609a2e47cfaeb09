/*
 * Builds a TestBeanVo with an int, an Integer, a null, a string, a double and a parsed Date. It
 * checks that BeanConverter turns these into a map of property names to string values.
 */
package com.melnenix.spendmanager.beans;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class BeanConverterTest extends TestCase {

	private BeanConverter beanConverter = new BeanConverter();
	
	public void test_TestBeanVo() throws Exception {
		TestBeanVo vo = new TestBeanVo();
		vo.setCubeId(123);
		vo.setId(new Integer(1));
		vo.setJobId(null);
		vo.setName("Test");
		vo.setScore(2.33);
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS z");
		Date startDate = df.parse("2008-12-03 14:45:03.324 EST");
		vo.setStartDate(startDate);
		
		System.out.println("Date: " + df.format(startDate));
		
		Map<String,String> props = beanConverter.getProperiesAsMap(vo);
		
		System.out.println(props);
		Map<String,String> expectedProps= new HashMap<String,String>();
		expectedProps.put("cubeId", "123");
		expectedProps.put("id", "1");
		// A null property is expected to appear as the text "null", not be left out of the map.
		expectedProps.put("jobId", "null");
		expectedProps.put("name", "Test");
		expectedProps.put("score", "2.33");
		expectedProps.put("startDate", "2008-12-03 14:45:03.324 EST");
		
		// Map equality compares the entries, not their order.
		assertEquals(props,expectedProps);
	}
}
