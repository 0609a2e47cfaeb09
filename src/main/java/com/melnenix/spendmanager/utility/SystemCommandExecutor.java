package com.melnenix.spendmanager.utility;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Runs an operating system command and writes what it prints into a file.
 * 
 */
public class SystemCommandExecutor {

    private static final Logger logger = Logger.getLogger(SystemCommandExecutor.class);

    private SystemCommandExecutor() {
        //completely static
    }

    /**
     * Runs the command, waits for it to end and writes its output and error output into the output
     * file (replacing what the file held). The directory of the output file is created if missing.
     * 
     * @param command the program and its arguments
     * @param outputFile the file that receives the command's output
     * @return the exit value of the command
     * @throws IOException if the command can't be started or the file can't be written
     * @throws InterruptedException if the waiting thread is interrupted
     */
    public static int executeSystemCommand(String[] command, String outputFile) throws IOException,
            InterruptedException {
        File out = new File(outputFile);
        // getAbsoluteFile() lets a bare file name still yield its directory; for a bare name,
        // getParentFile() alone returns null.
        File outDir = out.getAbsoluteFile().getParentFile();
        if (outDir != null && !outDir.exists()) {
            // The result of mkdirs is not checked. If the directory still does not exist, start()
            // throws an IOException when it opens the output file.
            outDir.mkdirs();
        }

        ProcessBuilder pb = new ProcessBuilder(command);
        // Both streams go into the one file, so the command can't block on a full error stream.
        pb.redirectErrorStream(true);
        // Redirecting to a File truncates it, so the output of an earlier run is replaced.
        pb.redirectOutput(out);

        // Only the program name is logged, not its arguments.
        logger.info("Running system command: " + command[0]);
        Process process = pb.start();
        // Blocks with no time limit until the command ends.
        int exitValue = process.waitFor();
        logger.info("System command ended with exit value " + exitValue + "; output in " + outputFile);

        return exitValue;
    }
}
