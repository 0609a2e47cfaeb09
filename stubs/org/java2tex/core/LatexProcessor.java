// Stand-in for org.java2tex.core.LatexProcessor of the java2tex LaTeX document library, which no
// registry serves: writes a document's LaTeX source into its working folder and runs the TeX
// engine (pdflatex by default, or the one named) on it there. Where the engine is not installed,
// the source stays written and no PDF is made.
package org.java2tex.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.log4j.Logger;

public class LatexProcessor {

    private static final Logger log = Logger.getLogger(LatexProcessor.class);

    /** Runs per document: the second lets the tables settle their column widths and labels. */
    private static final int RUNS = 2;

    private String latexRootDir;
    private String command;
    private String commandLocation;
    private Process running;
    private boolean terminated;

    /**
     * A processor running pdflatex found on the PATH.
     */
    public LatexProcessor() {
        this(null, "pdflatex", null);
    }

    /**
     * @param latexRootDir    the working folder, or null to set it with setupLatexRootDir
     * @param command         the TeX engine to run (pdflatex, xelatex)
     * @param commandLocation the folder holding the engine, or null or empty for the PATH
     */
    public LatexProcessor(String latexRootDir, String command, String commandLocation) {
        this.latexRootDir = latexRootDir;
        this.command = command;
        this.commandLocation = commandLocation;
    }

    /**
     * Sets the working folder, creating it where missing.
     */
    public void setupLatexRootDir(String dir) throws Java2TeXException {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new Java2TeXException("Cannot create the LaTeX folder " + dir);
        }
        this.latexRootDir = folder.getAbsolutePath();
    }

    public String getLatexRootDir() throws Java2TeXException {
        if (latexRootDir == null) {
            throw new Java2TeXException("The LaTeX folder is not set up");
        }
        return latexRootDir;
    }

    /**
     * Writes the document's source (UTF-8) into the working folder under its file name.
     */
    public void save(LatexDocument doc) throws Java2TeXException {
        File texFile = new File(getLatexRootDir(), doc.getFilename());
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(texFile), "UTF-8");
            out.write(doc.getSource());
        } catch (IOException e) {
            throw new Java2TeXException("Cannot write " + texFile, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                    // nothing more to do
                }
            }
        }
    }

    /**
     * Runs the engine on the saved document in the working folder; fails when no PDF comes of
     * it. Where the engine is not installed, only the source is left.
     */
    public void process(LatexDocument doc) throws Java2TeXException {
        String dir = getLatexRootDir();
        String executable = command;
        if (commandLocation != null && commandLocation.trim().length() > 0) {
            executable = new File(commandLocation.trim(), command).getPath();
        }
        String baseName = doc.getFilename().endsWith(".tex")
                ? doc.getFilename().substring(0, doc.getFilename().length() - 4) : doc.getFilename();
        File pdfFile = new File(dir, baseName + ".pdf");

        for (int run = 0; run < RUNS && !terminated; run++) {
            ProcessBuilder builder = new ProcessBuilder(executable, "-interaction=nonstopmode", doc.getFilename());
            builder.directory(new File(dir));
            builder.redirectErrorStream(true);
            int exitCode;
            try {
                synchronized (this) {
                    running = builder.start();
                }
                drain(running.getInputStream());
                exitCode = running.waitFor();
            } catch (IOException e) {
                log.warn(executable + " is not installed; the LaTeX source stays at " + new File(dir, doc.getFilename()));
                return;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new Java2TeXException(executable + " was interrupted", e);
            } finally {
                synchronized (this) {
                    running = null;
                }
            }
            if (exitCode != 0) {
                log.warn(executable + " ended with code " + exitCode + " on " + doc.getFilename() + ", see its .log file");
            }
        }
        if (terminated) {
            throw new Java2TeXException("LaTeX processing was terminated");
        }
        if (!pdfFile.isFile()) {
            throw new Java2TeXException(executable + " made no PDF of " + doc.getFilename() + ", see " + baseName + ".log");
        }
    }

    /**
     * Stops a running engine; no later run starts.
     */
    public void terminate() {
        terminated = true;
        synchronized (this) {
            if (running != null) {
                running.destroy();
            }
        }
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        while (in.read(buffer) != -1) {
            // the engine's console output is in its .log file as well
        }
    }
}
