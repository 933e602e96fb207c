package com.ibm.mqtt;

/**
 * Stands in for IBM wmqtt's com.ibm.mqtt.IMqttClient (not served on Maven Central): the members
 * demo/ISPPushService calls.
 */
public interface IMqttClient {

	void registerSimpleHandler(MqttSimpleCallback callback);

	void connect(String clientId, boolean cleanStart, short keepAlive, String willTopic, int willQoS,
			String willMessage, boolean willRetain) throws MqttException;

	void disconnect() throws MqttPersistenceException;

	boolean isConnected();

	int subscribe(String[] topics, int[] qos) throws MqttException;

	int publish(String topic, byte[] message, int qos, boolean retained) throws MqttException;
}
