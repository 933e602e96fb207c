/*
 * Runs RunnableTask objects on a fixed pool of daemon threads. The default is one thread, so tasks
 * run one after another in submission order. put wraps each task in a Callable and submits it.
 * free stops the pool and waits up to three seconds; removeAllTasks does the same, then creates a
 * fresh pool so that later put calls still run.
 */
package com.brilera.isp.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class WorkerThread {
    
    private final static ThreadFactory mWorkerThreadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable runnable) {
            final Thread thread = new Thread(runnable);
            // Daemon threads do not keep the JVM alive while tasks are still running.
            thread.setDaemon(true);
            return thread;
        }
    };
    
    private final static String TAG = WorkerThread.class.getSimpleName();
    
    private final static int MAX_PARALLEL_THREADS_COUNT = 1;
    
    private final static long MAX_TERMINATION_TIMEOUT = 3;
    
    private static ExecutorService newExecutor(final int threads_count) {
        // A count of zero or less makes newFixedThreadPool throw. The stack trace is printed and
        // null is returned.
        ExecutorService executor = null;
        try {
            executor = Executors.newFixedThreadPool(threads_count,
                    mWorkerThreadFactory);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return executor;
    }
    
    // Fields
    
    private int threads_count = MAX_PARALLEL_THREADS_COUNT;
    
    private ExecutorService mPoolExecutor = null;
    
    // Constructors
    public WorkerThread() {
        mPoolExecutor = newExecutor(threads_count);
    }
    
    public WorkerThread(int count) {
        threads_count = count;
        mPoolExecutor = newExecutor(threads_count);
    }
    
    // Public methods
    public void free() {
        synchronized (mPoolExecutor) {
            try {
                // shutdownNow drops queued tasks and interrupts running ones. A task notices only
                // if it checks its thread's interrupt status, since its own interrupt flag is not
                // set here.
                mPoolExecutor.shutdownNow();
                mPoolExecutor.awaitTermination(MAX_TERMINATION_TIMEOUT,
                        TimeUnit.SECONDS);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void put(final RunnableTask runnableTask) {
        final RunnableTaskExecutor runnableTaskExecutor = new RunnableTaskExecutor(
                runnableTask);
        mPoolExecutor.submit(runnableTaskExecutor);
    }
    
    public void removeAllTasks() {
        free();
        synchronized (mPoolExecutor) {
            mPoolExecutor = newExecutor(threads_count);
        }
    }
    
    // Inner Classes
    
    class RunnableTaskExecutor implements Callable<RunnableTask> {
        
        private final RunnableTask mTask;
        
        // Constructors
        public RunnableTaskExecutor(final RunnableTask r) {
            mTask = r;
        }
        
        // Public methods
        @Override
        public RunnableTask call() throws Exception {
            RunnableTask result = null;
            // A null task, or one whose execute throws InterruptedException, gives a null result.
            // Other exceptions go into the Future from submit, which put discards.
            if (mTask != null) {
                try {
                    mTask.execute();
                    result = mTask;
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        
    }
}
