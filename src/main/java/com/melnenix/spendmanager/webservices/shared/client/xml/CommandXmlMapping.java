/*
 * Converts request and response messages to and from XML text with XStream. XmlRemoteProxy builds
 * one per call, serializes the outgoing request with toXML and turns the reply back into an object
 * with fromXML.
 */
package com.melnenix.spendmanager.webservices.shared.client.xml;

import com.melnenix.spendmanager.webservices.shared.request.GetChildJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetChildJobsResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobEventsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobEventsResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.Request;
import com.melnenix.spendmanager.webservices.shared.request.Response;
import com.thoughtworks.xstream.XStream;

/**
 * This class exposes methods for mapping commands to/from XML.
 *
 *
 */
public class CommandXmlMapping {
	private XStream xStream = null;

	public CommandXmlMapping() {

		xStream = new XStream();
		// With default security on, fromXML builds only types the allow-list names: the
		// request-message and job packages, plus their subpackages through the double star; other
		// types are rejected.
		XStream.setupDefaultSecurity( xStream );
		xStream.allowTypesByWildcard( new String[] {
				"com.melnenix.spendmanager.webservices.shared.request.**",
				"com.melnenix.spendmanager.coreservices.jobs.**"
		} );
        // Each alias works both ways, so a GetJobsRequestMsg is written under that short element
        // name, and that element reads back as the same class.
        xStream.alias( "GetChildJobsRequestMsg", GetChildJobsRequestMsg.class );
        xStream.alias( "GetChildJobsResponseMsg", GetChildJobsResponseMsg.class );
        xStream.alias( "GetJobEventsRequestMsg", GetJobEventsRequestMsg.class );
        xStream.alias( "GetJobEventsResponseMsg", GetJobEventsResponseMsg.class );
        xStream.alias( "GetJobsRequestMsg", GetJobsRequestMsg.class );
        xStream.alias( "GetJobsResponseMsg", GetJobsResponseMsg.class );
        xStream.alias( "ProcessCubeRequestMsg", ProcessCubeRequestMsg.class );
        xStream.alias( "ProcessCubeResponseMsg", ProcessCubeResponseMsg.class );
        xStream.alias( "Request", Request.class );
        xStream.alias( "Response", Response.class );
	}

	public String toXML(Object o) {
		return xStream.toXML(o);
	}

	public Object fromXML(String xml) {
		return xStream.fromXML(xml);
	}

}
