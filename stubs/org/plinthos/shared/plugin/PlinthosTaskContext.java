// Stand-in for org.plinthos.shared.plugin.PlinthosTaskContext of the PlinthOS report and grid
// server, which no registry serves: what the host hands a running task to report back through.
// Only the members the parts and the stand-in host (org.plinthos.host) call.
package org.plinthos.shared.plugin;

public interface PlinthosTaskContext {

    /**
     * True once a cancel was asked for the running request.
     */
    boolean isTaskCancelled();

    /**
     * Sets the estimated time to completion.
     */
    void setEtc(double etc);

    /**
     * Sets the response data of the request (XML).
     */
    void setResults(String results);

    void setProgressMessage(String message);

    void setStatusMessage(String message);
}
