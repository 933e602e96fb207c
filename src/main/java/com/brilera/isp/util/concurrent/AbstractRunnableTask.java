/*
 * Gives tasks a volatile interrupt flag that interrupt sets and the final isInterrupted reads.
 */
package com.brilera.isp.util.concurrent;

/**
 * Abstract implementation of {@link RunnableTask}.
 * 
 */
public abstract class AbstractRunnableTask implements RunnableTask {
		
	private volatile boolean isInterrupted = false;

	@Override
	public void interrupt() {
		 this.isInterrupted = true;
	}

	@Override
	public final boolean isInterrupted() {
		return this.isInterrupted;
	}

}
