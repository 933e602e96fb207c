/*
 * Keeps the RunnableTask interrupt flag volatile, so an interrupt from one thread is visible to
 * isInterrupted on another. Subclasses supply execute.
 */
package com.brilera.isp.utils;

public abstract class AbstractRunnableTask implements RunnableTask {
    
    private volatile boolean isInterrupted = false;
    
    @Override
    public void interrupt() {
        isInterrupted = true;
    }
    
    @Override
    public final boolean isInterrupted() {
        return isInterrupted;
    }
    
    @Override
    public abstract void execute() throws Exception;
}
