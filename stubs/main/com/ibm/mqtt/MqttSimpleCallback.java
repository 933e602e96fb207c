package com.ibm.mqtt;

/**
 * Stands in for IBM wmqtt's com.ibm.mqtt.MqttSimpleCallback (not served on Maven Central).
 */
public interface MqttSimpleCallback {

	void connectionLost() throws Exception;

	void publishArrived(String topicName, byte[] payload, int qos, boolean retained) throws Exception;
}
