package com.dorsavik.expensemap.framework.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches files for changes and tells their listeners. A file is named as a classpath resource
 * (as the property readers load it) or as a path; it is checked every period milliseconds, and a
 * listener hears {@link FileChangeListener#fileChanged(String)} when its last-modified time moves.
 */
public class FileMonitor {

    private static final FileMonitor instance = new FileMonitor();

    /**
     * Daemon thread, so it does not keep the JVM alive; all checks share this one thread, so a
     * slow listener delays the others.
     */
    private final Timer timer = new Timer("FileMonitor", true);

    /** the running checks, by listener and file name */
    private final Map<String, FileMonitorTask> tasks = new HashMap<String, FileMonitorTask>();

    private FileMonitor() {
    }

    public static FileMonitor getInstance() {
        return instance;
    }

    /**
     * Starts watching a file for a listener; a listener already watching that file is watched once.
     *
     * @throws FileNotFoundException when the name is neither a classpath file nor a path.
     */
    public synchronized void addFileChangeListener(FileChangeListener listener, String fileName, long period)
            throws FileNotFoundException {
        // Keyed by the listener's identity and the name as given, so one file named two different
        // ways is watched twice.
        String key = key(listener, fileName);
        if (tasks.containsKey(key)) {
            return;
        }
        // locate runs before the task is stored, so a file that cannot be found leaves nothing
        // registered.
        FileMonitorTask task = new FileMonitorTask(listener, fileName, locate(fileName));
        tasks.put(key, task);
        // The first check comes one period after registration, measured against the time read when
        // the task was built.
        timer.schedule(task, period, period);
    }

    public synchronized boolean isCurrentlyMonitored(FileChangeListener listener, String fileName) {
        return tasks.containsKey(key(listener, fileName));
    }

    private static String key(FileChangeListener listener, String fileName) {
        return System.identityHashCode(listener) + "|" + fileName;
    }

    private static File locate(String fileName) throws FileNotFoundException {
        URL url = FileMonitor.class.getResource(fileName);
        // A resource inside a jar has no file to check, so it is tried as a plain path instead.
        if (url != null && "file".equals(url.getProtocol())) {
            try {
                return new File(url.toURI());
            } catch (URISyntaxException e) {
                // Falls back to the raw URL path when the URL is not a valid URI.
                return new File(url.getPath());
            }
        }
        File file = new File(fileName);
        if (!file.exists()) {
            throw new FileNotFoundException("File not found: " + fileName);
        }
        return file;
    }

    private static class FileMonitorTask extends TimerTask {
        private final FileChangeListener listener;
        private final String fileName;
        private final File file;
        private long lastModified;

        FileMonitorTask(FileChangeListener listener, String fileName, File file) {
            this.listener = listener;
            this.fileName = fileName;
            this.file = file;
            // File.lastModified gives 0 for a missing file, so deleting the file counts as a
            // change, and so does restoring it.
            this.lastModified = file.lastModified();
        }

        @Override
        public void run() {
            long modified = file.lastModified();
            // Any difference, earlier or later, calls the listener once for that check.
            if (modified != lastModified) {
                lastModified = modified;
                listener.fileChanged(fileName);
            }
        }
    }
}
