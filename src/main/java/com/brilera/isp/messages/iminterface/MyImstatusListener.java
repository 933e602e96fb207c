package com.brilera.isp.messages.iminterface;

/**
 * Receives changes in online state and a notice when this session is forced offline.
 */
public interface MyImstatusListener {
	
	/**
	 * 在线状态的变化
	 * @param isOnline
	 * @param status
	 */
	public void onlineStatus(boolean isOnline,int status);
	
	/**
	 * 被下线
	 */
	public void onForcereferral();
}
