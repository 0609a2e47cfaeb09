/*
 * Exposes the web-service operations. Each public operation first checks the request's app id and
 * domain against configured token values, then passes the request to a newly created action object
 * and returns its response. Failing the check throws before any action runs, so no job lookup or
 * cube processing happens for a rejected request.
 */
package com.melnenix.spendmanager.webservices.server;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.webservices.action.GetChildJobStatesAction;
import com.melnenix.spendmanager.webservices.action.GetJobEventsAction;
import com.melnenix.spendmanager.webservices.action.GetJobStateAction;
import com.melnenix.spendmanager.webservices.action.ProcessCubeAction;
import com.melnenix.spendmanager.webservices.shared.SdmWebService;
import com.melnenix.spendmanager.webservices.shared.request.GetChildJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetChildJobsResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobEventsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobEventsResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeResponseMsg;

import org.apache.log4j.Logger;

public class SdmWebServiceImpl implements SdmWebService {

    private static final Logger logger = Logger.getLogger(SdmWebServiceImpl.class);

    /**
     * Initiate cube processing operations
     */
    public ProcessCubeResponseMsg processCube(ProcessCubeRequestMsg request) {

        isValidToken(request.getAppId(), request.getDomain());

        // A new action is built on every call, so actions share no per-request state between
        // calls.
        ProcessCubeAction action = new ProcessCubeAction();
        return action.run(request);
    }

    /**
     * Returns nothing and acts purely as a guard: it passes silently when both values match the
     * configured id and domain, and throws IllegalArgumentException otherwise.
     */
    private void isValidToken(String strId, String strDomain) {

        // Both expected values are fetched from the configuration singleton on each call.
        String strTokenId = EPASSConfig.getInstance().getProperty("webservice.security.token.id");
        String strTokenDomain = EPASSConfig.getInstance().getProperty("webservice.security.token.domain");
        // Matching ignores case, so an id "ABC" passes against a configured "abc". A null id or
        // domain fails at once. If a property is absent, equalsIgnoreCase against null returns
        // false and the request is refused.
        if (strId == null || strDomain == null
                || !strId.equalsIgnoreCase(strTokenId)
                || !strDomain.equalsIgnoreCase(strTokenDomain))
                throw new IllegalArgumentException("Please check tokens id and domain");

    }

    /**
     * Get job info & status .
     */
    public GetJobsResponseMsg getJobs(GetJobsRequestMsg request) {

        isValidToken(request.getAppId(), request.getDomain());

        GetJobStateAction action = new GetJobStateAction();
        return action.run(request);
    }

    /**
     * Same order as the other operations: validate the token, then delegate to the child-job
     * action.
     */
    public GetChildJobsResponseMsg getChildJobs(GetChildJobsRequestMsg request) {
        isValidToken(request.getAppId(), request.getDomain());

        GetChildJobStatesAction action = new GetChildJobStatesAction();
        return action.run(request);
    }

    public GetJobEventsResponseMsg getJobEvents(GetJobEventsRequestMsg request) {
        // Token validation precedes the event lookup, exactly as in the other operations.
        isValidToken(request.getAppId(), request.getDomain());

        GetJobEventsAction action = new GetJobEventsAction();
        return action.run(request);
    }

}
