package com.ibm.mqtt;

/**
 * Stands in for IBM wmqtt's com.ibm.mqtt.MqttException (not served on Maven Central);
 * MqttClient wraps Paho's exceptions in it.
 */
public class MqttException extends Exception {

	public MqttException(String message) {
		super(message);
	}

	public MqttException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
