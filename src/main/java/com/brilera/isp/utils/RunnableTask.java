package com.brilera.isp.utils;

/**
 * Lets a task see a cooperative interrupt request. Interrupting only sets a flag, so execute has
 * to check isInterrupted itself.
 */
public interface RunnableTask {
    
    /**
     * Executes task.
     */
    void execute() throws Exception;
    
    /**
     * Interrupt task
     */
    void interrupt();
    
    /**
     * @return true - interrupted, false - otherwise.
     */
    boolean isInterrupted();
}
