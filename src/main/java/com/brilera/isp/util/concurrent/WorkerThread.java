/*
 * Runs RunnableTask objects by wrapping each in a Callable and submitting it to a fixed pool of
 * daemon threads, one thread by default, so tasks run one at a time in submission order. free
 * stops the pool, and removeAllTasks frees it and builds a new one, so call removeAllTasks rather
 * than free alone before putting more tasks.
 */
package com.brilera.isp.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Executes {@link RunnableTask} objects on a fixed pool of daemon threads.
 * 
 */
public class WorkerThread {
    
    private static final String TAG = WorkerThread.class.getSimpleName();
    
    private static final int MAX_PARALLEL_THREADS_COUNT = 1;
    private static final long MAX_TERMINATION_TIMEOUT = 3;
    private int threads_count = MAX_PARALLEL_THREADS_COUNT;
    private ExecutorService mPoolExecutor = null;

    /**
     * Daemon threads do not keep the JVM alive once other threads finish.
     */
    private static final ThreadFactory mWorkerThreadFactory = 
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setDaemon(true);
                    return t;
                }
            };

    /**
     * Creates the worker thread. Needs to be called before any task can be put 
     * in the queue.
     */
    public WorkerThread() {
        mPoolExecutor = newExecutor(threads_count);
    }

    public WorkerThread(int threadcount) {
    	threads_count = threadcount;
        mPoolExecutor = newExecutor(threads_count);
    }

    
    /**
     * Returns null when pool creation throws, for example for a thread count below 1.
     */
    private static ExecutorService newExecutor(int threads_count) {
        ExecutorService executor = null;
        try {
        	executor = Executors.newFixedThreadPool(threads_count, mWorkerThreadFactory);
        } catch (Exception e) {
            e.printStackTrace();
            executor = null;
        }
        return executor;
    }

    
    public void free() {
        synchronized (mPoolExecutor) {
            try {
                // shutdownNow interrupts running tasks and drops queued ones; the wait then lasts
                // at most three seconds.
                mPoolExecutor.shutdownNow();
                mPoolExecutor.awaitTermination(MAX_TERMINATION_TIMEOUT, TimeUnit.SECONDS);	
                
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void put(RunnableTask task) {
    	RunnableTaskExecutor executor = 
                new RunnableTaskExecutor(task);
        // The returned Future is not kept, so nothing observes a task's result or any exception it
        // throws.
        mPoolExecutor.submit(executor);
    }
    
    public void removeAllTasks() {
        free();
        synchronized (mPoolExecutor) {
        	// The new pool lets later put calls run again after the old one was stopped.
        	mPoolExecutor = newExecutor(threads_count);
        }
    }

	class RunnableTaskExecutor implements Callable<RunnableTask> {
    
        private final RunnableTask mTask;
    
        public RunnableTaskExecutor(RunnableTask task) {
            mTask = task;
        }
    
        @Override
        public RunnableTask call() throws Exception {
        	RunnableTask result = null;
            if (mTask != null) {            	
                try {                	
                    mTask.execute();
                    result = mTask;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }               
            }
            return result;
        }
    }
    
}
