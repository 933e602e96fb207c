package com.ibm.mqtt;

/**
 * Stands in for IBM wmqtt's com.ibm.mqtt.MqttPersistenceException (not served on Maven Central).
 */
public class MqttPersistenceException extends MqttException {

	public MqttPersistenceException(Throwable cause) {
		super(cause);
	}
}
