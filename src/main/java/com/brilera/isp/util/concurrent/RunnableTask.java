package com.brilera.isp.util.concurrent;

/**
 * Interface for tasks that are executed by the {@link WorkerThread}.
 * 
 */
public interface RunnableTask {

	/**
	 * Entry point for the task logic. Once called the implemented object will
	 * start working on the task. The {@link WorkerThread} takes care of calling
	 * this method.
	 * 
	 * @throws Exception In case of an error.
	 */
	public void execute() throws Exception;
	
	
	/**
	 * Sets the interrupted flag to true.
	 */
	public void interrupt();
	
	
	/**
	 * Checks if interrupted flag is set.
	 * 
	 * @return True if interrupted flag set to true, false otherwise.
	 */
	public boolean isInterrupted();

}
