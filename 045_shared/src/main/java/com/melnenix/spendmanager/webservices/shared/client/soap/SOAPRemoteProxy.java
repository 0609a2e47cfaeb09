/*
 * Calls the remote job service over SOAP by holding a generated client for the shared interface
 * and forwarding each of the four operations to it. The client is built once in the constructor
 * with Apache CXF using Aegis data binding, so constructing the object fails at once with
 * SOAPRemoteProxyException if the proxy cannot be made. Every call wraps whatever is thrown,
 * Errors included, in a SOAPRemoteProxyException whose message names the service address.
 */
package com.melnenix.spendmanager.webservices.shared.client.soap;

import com.melnenix.spendmanager.webservices.shared.RemoteProxyException;
import com.melnenix.spendmanager.webservices.shared.SdmWebService;
import com.melnenix.spendmanager.webservices.shared.request.GetChildJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetChildJobsResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobEventsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobEventsResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeResponseMsg;

import org.apache.cxf.aegis.databinding.AegisDatabinding;
import org.apache.cxf.frontend.ClientProxyFactoryBean;
import org.apache.log4j.Logger;

public class SOAPRemoteProxy implements SdmWebService {
	private static final Logger logger = Logger.getLogger(SOAPRemoteProxy.class);
	/**
	 * Client produced by CXF; all four operations delegate to it.
	 */
	private SdmWebService soapServiceProxy;
	private String serviceAddress;
	private String defaultErrorMessage;

	public SOAPRemoteProxy(String serviceAddress) {
		logger.debug("creating SOAP-based remote proxy for service: " + serviceAddress);

		// Must be set before buildServiceProxy runs, because that method's error message reads
		// this field.
		this.serviceAddress = serviceAddress;
		this.defaultErrorMessage = "Error during call to remote service: " + serviceAddress;

		this.soapServiceProxy = buildServiceProxy(serviceAddress);
	}

	public String getServiceAddress() {
		return serviceAddress;
	}

	@Override
	public GetChildJobsResponseMsg getChildJobs(GetChildJobsRequestMsg request)
			throws RemoteProxyException {
		try {
			return soapServiceProxy.getChildJobs(request);
		} catch (Throwable t) {
			throw new SOAPRemoteProxyException(this.defaultErrorMessage, t);
		}
	}

	@Override
	public GetJobEventsResponseMsg getJobEvents(GetJobEventsRequestMsg request)
			throws RemoteProxyException {
		try {
			return soapServiceProxy.getJobEvents(request);
		} catch (Throwable t) {
			throw new SOAPRemoteProxyException(this.defaultErrorMessage, t);
		}
	}

	@Override
	public GetJobsResponseMsg getJobs(GetJobsRequestMsg request)
			throws RemoteProxyException {
		try {
			return soapServiceProxy.getJobs(request);
		} catch (Throwable t) {
			throw new SOAPRemoteProxyException(this.defaultErrorMessage, t);
		}
	}

	@Override
	public ProcessCubeResponseMsg processCube(ProcessCubeRequestMsg request)
			throws RemoteProxyException {
		try {
			return soapServiceProxy.processCube(request);
		} catch (Throwable t) {
			throw new SOAPRemoteProxyException(this.defaultErrorMessage, t);
		}

	}


	/**
	 * Configures a CXF client factory for the SdmWebService interface at the given address and
	 * returns the proxy it creates; the Aegis binding maps the request and response message
	 * objects to and from the SOAP body.
	 */
	private SdmWebService buildServiceProxy(String address) {
		try {
			ClientProxyFactoryBean factory = new ClientProxyFactoryBean();
			AegisDatabinding aegisDataBinding = new AegisDatabinding();
			factory.setDataBinding(aegisDataBinding);
			factory.setServiceClass(SdmWebService.class);

			factory.setAddress(address);
			// create() returns Object, so this cast relies on setServiceClass above.
			SdmWebService client = (SdmWebService) factory.create();
			return client;
		} catch (Throwable t) {
			// Any failure during setup, from configuration or creation, is wrapped with the
			// address attached.
			throw new SOAPRemoteProxyException("Failed to create service proxy for remote service: " + this.serviceAddress, t);
		}
	}
}
