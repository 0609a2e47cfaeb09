/*
 * Accepts requests as XML text. The string is parsed into a request object, dispatched by its
 * runtime type to the matching web-service operation, and the response is serialized back to XML.
 * One service instance is created with the gateway and shared by all of its calls.
 */
package com.melnenix.spendmanager.webservices.server.xml;

import com.melnenix.spendmanager.webservices.server.SdmWebServiceImpl;
import com.melnenix.spendmanager.webservices.shared.client.xml.CommandXmlMapping;
import com.melnenix.spendmanager.webservices.shared.request.GetChildJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobEventsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.Request;
import com.melnenix.spendmanager.webservices.shared.request.Response;

public class DataManagerXmlGateway {

    private SdmWebServiceImpl serviceImpl = new SdmWebServiceImpl();

    public String executeXml(String xmlRequest) {

        CommandXmlMapping xmlMapper = new CommandXmlMapping();

        // The cast assumes the XML maps to a Request; any other parsed type fails here with
        // ClassCastException.
        Request request = (Request) xmlMapper.fromXML(xmlRequest);

        Response response = execute(request);

        return xmlMapper.toXML(response);
    }

    /**
     * Dispatches the request to the matching service method; unknown request
     * types yield an ERROR response.
     */
    public Response execute(Request request) {

        Response response = null;

        // The first matching instanceof check wins, so the order matters if one message type
        // extends another. Token failures and action exceptions propagate out of this method
        // rather than becoming ERROR responses.
        if (request instanceof GetChildJobsRequestMsg) {
            response = serviceImpl.getChildJobs((GetChildJobsRequestMsg) request);

        } else if (request instanceof GetJobEventsRequestMsg) {
            response = serviceImpl.getJobEvents((GetJobEventsRequestMsg) request);

        } else if (request instanceof GetJobsRequestMsg) {
            response = serviceImpl.getJobs((GetJobsRequestMsg) request);

        } else if (request instanceof ProcessCubeRequestMsg) {
            response = serviceImpl.processCube((ProcessCubeRequestMsg) request);

        } else {

            // Unrecognized request types get a plain Response marked ERROR naming the class,
            // instead of an exception.
            response = new Response();
            response.setResponseStatus("ERROR");
            response.setResponseStatusMessage("Unknown request: " + request.getClass().getCanonicalName());

        }

        return response;
    }
}
