// Stand-in for org.plinthos.shared.plugin.PlinthosTask of the PlinthOS report and grid server,
// which no registry serves: the base of a task that the server hosts. Only the members the parts
// and the stand-in host (org.plinthos.host) call: the context field that the host hands in
// (setContext), and execute.
package org.plinthos.shared.plugin;

public abstract class PlinthosTask {

    /**
     * The context of the running request, set by the host before it calls execute.
     */
    protected PlinthosTaskContext ctx;

    /**
     * Runs the request and returns its status text.
     */
    public abstract String execute(String requestId, String xmlData);

    /**
     * Hands the task the context of the request it is about to run (called by the host).
     */
    public void setContext(PlinthosTaskContext ctx) {
        this.ctx = ctx;
    }
}
