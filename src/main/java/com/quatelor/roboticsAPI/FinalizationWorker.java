/*
 * Runs registered cleanup callbacks after their referents become phantom reachable, with one
 * worker per context class loader. addReference finds or creates the caller's worker and hands it
 * a reference bound to that worker's queue. The worker starts a daemon thread on demand. That
 * thread blocks on the queue, runs each callback, drops the reference from the list and exits once
 * the list is empty. A later addReference then starts a new thread.
 */
package com.quatelor.roboticsAPI;

import com.quatelor.threading.ThreadUtil;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FinalizationWorker {
    private static final Logger LOG = LoggerFactory.getLogger(FinalizationWorker.class);
    /**
     * Weak keys let a class loader and its worker be dropped once the loader is otherwise
     * unreachable.
     */
    private static final Map<ClassLoader, FinalizationWorker> WORKER_MAP = new WeakHashMap<>();
    private final ReferenceQueue<Object> _queue = new ReferenceQueue<>();
    /**
     * Holds each reference strongly, because a phantom reference that is itself collected is never
     * enqueued, so its callback would not run.
     */
    private final List<FinalizationReference> _finalizableReferences = new ArrayList<>();
    private Thread _workerThread;

    private FinalizationWorker() {
    }

    public static void addReference(final Object referent, final IFinalizableObject finalizableObject) {
        FinalizationWorker worker;
        synchronized (WORKER_MAP) {
            final ClassLoader cl = Thread.currentThread().getContextClassLoader();
            worker = WORKER_MAP.get(cl);
            if (worker == null) {
                worker = new FinalizationWorker();
                WORKER_MAP.put(cl, worker);
            }
        }
        worker.addReferenceInternal(referent, finalizableObject);
    }

    private synchronized void addReferenceInternal(final Object referent, final IFinalizableObject finalizableObject) {
        this._finalizableReferences.add(new FinalizationReference(referent, finalizableObject, this._queue));
        if (this._workerThread == null) {
            this._workerThread = new Thread(ThreadUtil.getMainThreadGroup(), new FinalizationWorkerRunnable(),
                    "FinalizationWorker");
            this._workerThread.setDaemon(true);
            this._workerThread.start();
        }
    }

    private class FinalizationWorkerRunnable implements Runnable {
        @Override
        public void run() {
            FinalizationWorker.LOG.debug("FinalizationWorker started");
            while (true) {
                try {
                    while (true) {
                        final FinalizationReference ref = (FinalizationReference) FinalizationWorker.this._queue.remove();
                        try {
                            FinalizationWorker.LOG
                                    .debug(new StringBuilder("Ensuring cleanup of object: ")
                                            .append(ref.getFinalizableObject().toString()).toString());
                            ref.finalizeObject();
                        } finally {
                            synchronized (FinalizationWorker.this) {
                                // Removal and the empty check share the worker lock with
                                // addReferenceInternal, so a reference added at the same time
                                // either keeps this thread alive or starts a new one.
                                FinalizationWorker.this._finalizableReferences.remove(ref);
                                if (FinalizationWorker.this._finalizableReferences.isEmpty()) {
                                    FinalizationWorker.this._workerThread = null;
                                    break;
                                }
                            }
                        }
                    }
                } catch (final Exception ex) {
                    FinalizationWorker.LOG.error("Finalization of object failed.", ex);
                    continue;
                }
                FinalizationWorker.LOG.debug(
                        "Stopping FinalizationWorker: All references in classloader context cleaned up.");
                return;
            }
        }
    }
}
