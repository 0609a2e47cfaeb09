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

/**
 * Implementation of SdmWebService, communicating with remote server over SOAP-protocol.
 *
 * Based on the service declaration: {@link SdmWebService}
 *
 *
 */
public class SOAPRemoteProxy implements SdmWebService {

    private static final Logger logger = Logger.getLogger(SOAPRemoteProxy.class);

    /**
     * Built once in the constructor and reused for every call.
     */
    private SdmWebService soapServiceProxy = null;
    private String serviceAddress = null;

    /**
     * Holds the address, so every call failure names the endpoint.
     */
    private String defaultErrorMessage = null;

    /**
     * Creates a new instance.
     *
     * @param serviceAddress url of the remote web service, must point to Spend Director
     * @throws SOAPRemoteProxyException - if the service proxy cannot be created.
     */
    public SOAPRemoteProxy( String serviceAddress ) {
        logger.debug("creating SOAP-based remote proxy for service: " + serviceAddress);
        // Assigned before the proxy is built so the failure message in buildServiceProxy can
        // include the address.
        this.serviceAddress = serviceAddress;
        this.defaultErrorMessage = "Error during call to remote service: " + serviceAddress;
        // Create SOAP proxy for the remote service
        this.soapServiceProxy = buildServiceProxy( serviceAddress );
    }

    /**
     * @return the service address.
     */
    public String getServiceAddress() {
        return this.serviceAddress;
    }

    /**
     * @return the child jobs response message
     **/
    public GetChildJobsResponseMsg getChildJobs( GetChildJobsRequestMsg request ) throws RemoteProxyException {
        try {
            // Every failure, including errors, is wrapped so callers only ever see
            // SOAPRemoteProxyException.
            GetChildJobsResponseMsg response = this.soapServiceProxy.getChildJobs( request );
            return response;
        } catch (Throwable t) {
            throw new SOAPRemoteProxyException(this.defaultErrorMessage, t);
        }
    }

    /**
     * @return the job events response message
     **/
    public GetJobEventsResponseMsg getJobEvents( GetJobEventsRequestMsg request ) throws RemoteProxyException {
        try {
            GetJobEventsResponseMsg response = this.soapServiceProxy.getJobEvents( request );
            return response;
        } catch (Throwable t) {
            throw new SOAPRemoteProxyException(this.defaultErrorMessage, t);
        }
    }

    /**
     * @return the get jobs response message
     **/
    public GetJobsResponseMsg getJobs( GetJobsRequestMsg request ) throws RemoteProxyException {
        try {
            GetJobsResponseMsg response = this.soapServiceProxy.getJobs( request );
            return response;
        } catch (Throwable t) {
            throw new SOAPRemoteProxyException(this.defaultErrorMessage, t);
        }
    }

    /**
     * @return the process cube response message
     **/
    public ProcessCubeResponseMsg processCube( ProcessCubeRequestMsg request) throws RemoteProxyException {
        try {
            ProcessCubeResponseMsg response = this.soapServiceProxy.processCube( request );
            return response;
        } catch ( Throwable t ) {
            throw new SOAPRemoteProxyException( this.defaultErrorMessage, t );
        }
    }

    /**
     * Uses CXF API to create a proxy for the provided service.
     * @param address - fully qualified url of the service endpoint.
     * @return - SdmWebService proxy for the specified remote service.
     * @exception SOAPRemoteProxyException
     */
    private SdmWebService buildServiceProxy( String address ) {
        try {
            ClientProxyFactoryBean factory = new ClientProxyFactoryBean();
            // Set databinding
            AegisDatabinding aegisDataBinding = new AegisDatabinding();
            // Aegis binding maps the message classes without generated schema code; the server
            // must use the same binding.
            factory.setDataBinding(aegisDataBinding);
            factory.setServiceClass(SdmWebService.class);
            factory.setAddress( address );
            // No connection is opened here; an unreachable endpoint shows up on the first call.
            SdmWebService client = ( SdmWebService ) factory.create();
            return client;
        } catch (Throwable t) {
            throw new SOAPRemoteProxyException("Failed to create service proxy for remote service: " + this.serviceAddress, t);
        }
    }

}
