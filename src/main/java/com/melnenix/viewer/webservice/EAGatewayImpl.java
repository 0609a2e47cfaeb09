package com.melnenix.viewer.webservice;

import com.melnenix.viewer.webservice.utils.CommandXmlMapping;

/**
 * The viewer's gateway (EAGateway) over XML, as DataManagerXmlGateway serves the server side's: a
 * WSRequestObject or EnsureUserRequest in CommandXmlMapping's XML is answered with the WSResponseObject or
 * EnsureUserResponse in the same mapping (EAGatewayServlet, /xml/EAGateway). getViewer is IXMLWebService's; ensureUser
 * checks the web service switch and the token (domain, appid) as XMLWebServiceImpl does.
 */
public class EAGatewayImpl implements EAGateway {

    private final XMLWebServiceImpl service = new XMLWebServiceImpl();

    public WSResponseObject getViewer(WSRequestObject requestObject) {
        return service.getViewer(requestObject);
    }

    public EnsureUserResponse ensureUser(EnsureUserRequest request) {
        // Passing true also checks the appid, which the SOAP ensureUser skips. A refusal carries
        // only its code, never a missing-user result.
        ResponseCode refusal = XMLWebServiceImpl.refusal(true, request.getAppid(), request.getDomain());
        if (refusal != null) {
            return new EnsureUserResponse(refusal);
        }
        XMLWebServiceImpl.ensureUser(request.getUserName(), request.getUserDisplayName(), request.getRoles());
        return new EnsureUserResponse(ResponseCode.WS_OK);
    }

    /** The command's answer; XML that names no command of the gateway is answered as invalid XML. */
    public String executeXml(String xmlRequest) {
        CommandXmlMapping mapping = CommandXmlMapping.getInstance();
        Object request;
        try {
            request = mapping.fromXML(xmlRequest);
        } catch (RuntimeException e) {
            request = null;
        }
        if (request instanceof WSRequestObject) {
            return mapping.toXML(getViewer((WSRequestObject) request));
        }
        if (request instanceof EnsureUserRequest) {
            return mapping.toXML(ensureUser((EnsureUserRequest) request));
        }
        // An unrecognised request is always answered in WSResponseObject form, whatever command
        // was meant.
        WSResponseObject response = new WSResponseObject();
        response.setResponseCode(ResponseCode.WS_INVALID_XML);
        response.setInvalidXML(true);
        return mapping.toXML(response);
    }
}
