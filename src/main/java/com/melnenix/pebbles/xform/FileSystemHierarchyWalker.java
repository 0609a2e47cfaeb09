package com.melnenix.pebbles.xform;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Walks a file system tree from a start file with a pool of worker threads. Every file and
 * directory for which {@link #willApply(File)} holds gets the transform of
 * {@link #getXform(File)} applied and its result handed to {@link #handle(File, BaseXform)};
 * where the result is a directory (a directory, or an archive expanded in place), its children
 * are walked in turn. {@link #apply()} returns when the whole tree has been walked.
 */
public abstract class FileSystemHierarchyWalker extends BaseXform implements XformResultListener {

    /**
     * The start file of the walk.
     */
    protected final File parent;

    private final int maxThreads;

    public FileSystemHierarchyWalker(final File f, final int maxThreads) {
        super(f);
        this.parent = f;
        // Zero or negative counts still give one worker thread.
        this.maxThreads = Math.max(1, maxThreads);
    }

    /**
     * @return true if f gets a transform; the children of a directory are walked either way.
     */
    public abstract boolean willApply(File f);

    public abstract BaseXform getXform(File f);

    /**
     * Walks the tree under the start file and returns the start file. The first failure of a
     * worker stops the walk and is rethrown here.
     */
    @Override
    public File apply() {
        final Walk walk = new Walk();
        walk.submit(this.parent);
        walk.await();
        return this.parent;
    }

    private class Walk {
        private final AtomicInteger pending = new AtomicInteger(0);
        private final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        private final ExecutorService pool = Executors.newFixedThreadPool(maxThreads, new ThreadFactory() {
            private final AtomicInteger tid = new AtomicInteger(0);

            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "Walker" + tid.getAndIncrement() + " of " + parent.getName());
                // Daemon threads cannot keep the JVM alive if workers outlive the walk.
                t.setDaemon(true);
                return t;
            }
        });

        void submit(final File f) {
            // Counted before queuing, and children are submitted before their parent's task counts
            // down, so pending reaches zero only when the whole tree is done.
            pending.incrementAndGet();
            pool.execute(new Runnable() {
                public void run() {
                    try {
                        // After a failure, queued tasks skip their work but still count down so
                        // await returns.
                        if (failure.get() == null) {
                            visit(f);
                        }
                    } catch (Throwable t) {
                        // Only the first failure is kept.
                        failure.compareAndSet(null, t);
                    } finally {
                        if (pending.decrementAndGet() == 0) {
                            synchronized (Walk.this) {
                                Walk.this.notifyAll();
                            }
                        }
                    }
                }
            });
        }

        private void visit(final File f) {
            File result = f;
            if (willApply(f)) {
                final BaseXform xform = getXform(f);
                result = xform.apply();
                // Runs on worker threads, so handle may be called concurrently.
                handle(f, xform);
            }
            // Children come from the result, so an archive expanded in place is walked as a
            // directory.
            if (result != null && result.isDirectory()) {
                final File[] children = result.listFiles();
                if (children != null) {
                    for (File child : children) {
                        submit(child);
                    }
                }
            }
        }

        void await() {
            try {
                synchronized (this) {
                    while (pending.get() > 0) {
                        // The timeout only bounds each wait; the loop rechecks the count.
                        this.wait(1000);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException("Interrupted while walking [" + parent.getAbsolutePath() + "]", e);
            } finally {
                // Stops the pool on interrupt too; after a normal end no task is left.
                pool.shutdownNow();
            }
            final Throwable t = failure.get();
            // Unchecked failures are rethrown as they are; checked ones are wrapped.
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            } else if (t instanceof Error) {
                throw (Error) t;
            } else if (t != null) {
                throw new RuntimeException("Error while walking [" + parent.getAbsolutePath() + "]", t);
            }
        }
    }
}
