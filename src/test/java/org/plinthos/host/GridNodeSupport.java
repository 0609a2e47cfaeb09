package org.plinthos.host;

import java.io.File;
import java.net.Socket;

/**
 * The grid node of the grid_node_info row of sql/05-report.sql: the stand-in PlinthOS host on 127.0.0.1:9083, started
 * in a JVM of its own (SDMTask, which it runs, switches the JVM it is loaded in to grid mode) on this JVM's class path,
 * until stop() or the end of this JVM. A host already answering on the port is used as it is.
 */
public final class GridNodeSupport {

    public static final int PORT = 9083;

    private static Process node;

    private GridNodeSupport() {
    }

    public static synchronized void start() throws Exception {
        // A host found already answering is used but never stopped, because stop() only ends a
        // node started here.
        if (node != null || answers()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // These --add-opens options exist on Java 9 and later launchers. The child gets this JVM's
        // class path.
        node = new ProcessBuilder(java, "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens",
                "java.base/java.util=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
                PlinthosHost.class.getName(), String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/grid-node.log")).start();
        final Process started = node;
        // The hook ends the node if this JVM exits before stop() runs.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                started.destroy();
            }
        });
        // This waits up to 60 × 500 ms = 30 s. start() returns even if the node never answers.
        for (int i = 0; i < 60 && !answers(); i++) {
            Thread.sleep(500);
        }
    }

    public static synchronized void stop() throws InterruptedException {
        if (node != null) {
            node.destroy();
            // waitFor() lets the old process end, freeing the port, before a later start().
            node.waitFor();
            node = null;
        }
    }

    private static boolean answers() {
        try {
            // Any failure to connect, refusal included, counts as not answering.
            new Socket("127.0.0.1", PORT).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
