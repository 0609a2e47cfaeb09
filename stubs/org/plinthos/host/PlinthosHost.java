// Stand-in for the PlinthOS report and grid server, which no registry serves: a plain host program
// that runs the project's PlinthOS tasks (the report tasks of 049 to 054, 037's SDMTask) for the
// project's gateway clients (026, 037, 052). One HTTP endpoint on 127.0.0.1 takes the gateway
// commands that CommandXmlMapping writes (ping, submit, find, cancel) posted to any path, and
// answers each with its response as XML. Requests are kept in memory under numeric ids and run on
// worker threads, each task with its request as PlinthosTaskContext; a cancel sets the flag the
// task reads. The request type names the task class in a settings file (request-types.properties
// beside this class).
//
// Run: mvn -B -q compile exec:java -Dexec.mainClass=org.plinthos.host.PlinthosHost
//      -Dexec.args="<port> [request types file]"
package org.plinthos.host;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.plinthos.shared.gateway.commands.admin.PingRequest;
import org.plinthos.shared.gateway.commands.common.Response;
import org.plinthos.shared.gateway.commands.request.CancelRequest;
import org.plinthos.shared.gateway.commands.request.FindRequest;
import org.plinthos.shared.gateway.commands.request.FindResponse;
import org.plinthos.shared.gateway.commands.request.RequestDetails;
import org.plinthos.shared.gateway.commands.request.SubmitRequest;
import org.plinthos.shared.gateway.commands.request.SubmitResponse;
import org.plinthos.shared.gateway.mapping.CommandXmlMapping;
import org.plinthos.shared.plugin.PlinthosTask;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PlinthosHost implements HttpHandler {

    private static final Logger log = Logger.getLogger(PlinthosHost.class);

    public static final int DEFAULT_PORT = 9082;
    public static final String DEFAULT_REQUEST_TYPES = "stubs/org/plinthos/host/request-types.properties";

    /** Worker threads: a dashboard waits for its crosstab and analytics requests while it runs. */
    private static final int WORKERS = 4;

    /**
     * Request ids: numbers, unique across restarts (the tasks key tables, rows and files by
     * them), counted on from the clock's seconds at the first start.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    private final Properties taskClasses;
    private final Map<String, HostedRequest> requests = new ConcurrentHashMap<String, HostedRequest>();
    private final ExecutorService workers = Executors.newFixedThreadPool(WORKERS);
    private HttpServer server;

    private PlinthosHost(Properties taskClasses) {
        this.taskClasses = taskClasses;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        PlinthosHost host = start(port, args.length > 1 ? args[1] : DEFAULT_REQUEST_TYPES);
        log.info("PlinthOS stand-in host answers on http://127.0.0.1:" + host.getPort() + "/");
    }

    /**
     * Starts a host on 127.0.0.1 (port 0: a free one) with the request types of the given file.
     */
    public static PlinthosHost start(int port, String requestTypesFile) throws IOException {
        Properties taskClasses = new Properties();
        InputStream in = new FileInputStream(requestTypesFile);
        try {
            taskClasses.load(in);
        } finally {
            in.close();
        }
        PlinthosHost host = new PlinthosHost(taskClasses);
        host.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        host.server.createContext("/", host);
        host.server.setExecutor(Executors.newCachedThreadPool());
        host.server.start();
        return host;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        workers.shutdownNow();
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "POST a gateway command");
                return;
            }
            CommandXmlMapping mapping = new CommandXmlMapping();
            Object command;
            try {
                command = mapping.fromXML(readBody(exchange.getRequestBody()));
            } catch (RuntimeException e) {
                reply(exchange, 400, "Not a gateway command: " + e.getMessage());
                return;
            }
            Response response = answer(command);
            if (response == null) {
                reply(exchange, 400, "Not a gateway command: " + command.getClass().getName());
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            reply(exchange, 200, mapping.toXML(response));
        } finally {
            exchange.close();
        }
    }

    private Response answer(Object command) {
        if (command instanceof PingRequest) {
            return response(new Response(), "SUCCESS", null);
        } else if (command instanceof SubmitRequest) {
            return submit((SubmitRequest) command);
        } else if (command instanceof FindRequest) {
            return find((FindRequest) command);
        } else if (command instanceof CancelRequest) {
            HostedRequest request = requests.get(String.valueOf(((CancelRequest) command).getRequestId()));
            if (request == null) {
                return response(new Response(), "FAILURE", "No request " + ((CancelRequest) command).getRequestId());
            }
            return request.cancel() ? response(new Response(), "SUCCESS", null)
                    : response(new Response(), "FAILURE", "Request " + request.requestId + " has ended " + request.getStatus());
        }
        return null;
    }

    /**
     * Queues a request of a known type; a request of an unknown type is refused.
     */
    private Response submit(SubmitRequest cmd) {
        SubmitResponse response = new SubmitResponse();
        String className = cmd.getType() == null ? null : taskClasses.getProperty(cmd.getType());
        if (className == null) {
            return response(response, "FAILURE", "Unknown request type " + cmd.getType());
        }
        final Class<? extends PlinthosTask> taskClass;
        try {
            // not initialized here: SDMTask's static start switches the JVM to grid mode when it runs
            taskClass = Class.forName(className.trim(), false, getClass().getClassLoader()).asSubclass(PlinthosTask.class);
        } catch (Exception e) {
            return response(response, "FAILURE", "Request type " + cmd.getType() + " has no task class: " + e);
        }
        final HostedRequest request = new HostedRequest(String.valueOf(NEXT_ID.incrementAndGet()),
                cmd.getCorrelationId(), cmd.getType(), cmd.getRequestData());
        requests.put(request.requestId, request);
        log.info("Request " + request.requestId + " of type " + cmd.getType() + " from " + cmd.getUserId()
                + ", priority " + cmd.getPriority());
        workers.execute(new Runnable() {
            public void run() {
                runTask(request, taskClass);
            }
        });
        response.setRequestId(request.requestId);
        return response(response, "SUCCESS", null);
    }

    private void runTask(HostedRequest request, Class<? extends PlinthosTask> taskClass) {
        if (!request.start()) {
            return;
        }
        String result;
        try {
            PlinthosTask task = taskClass.newInstance();
            task.setContext(request);
            result = task.execute(request.requestId, request.requestData);
        } catch (Throwable t) {
            log.error("Request " + request.requestId + " failed", t);
            request.finish("FAILED", "TASK FAILED: " + t);
            return;
        }
        String status = "FAILED";
        if ("TASK COMPLETED SUCCESSFULLY".equals(result)) {
            status = "COMPLETED";
        } else if ("TASK WAS CANCELLED".equals(result)) {
            status = "CANCELED";
        }
        log.info("Request " + request.requestId + " ended " + status + ": " + result);
        request.finish(status, result);
    }

    /**
     * The requests matching the request id and the correlation id that the find names.
     */
    private Response find(FindRequest cmd) {
        List<RequestDetails> found = new ArrayList<RequestDetails>();
        for (HostedRequest request : requests.values()) {
            if ((cmd.getRequestId() == null || cmd.getRequestId().equals(request.requestId))
                    && (cmd.getCorrelationId() == null || cmd.getCorrelationId().equals(request.correlationId))) {
                found.add(request.toDetails(cmd.isIncludeResponseData()));
            }
        }
        FindResponse response = new FindResponse();
        response.setRequests(found);
        return response(response, "SUCCESS", null);
    }

    private static Response response(Response response, String status, String message) {
        response.setResponseStatus(status);
        response.setResponseStatusMessage(message);
        return response;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
