package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Stands in for IBM wmqtt's com.ibm.mqtt.MqttClient (not served on Maven Central), handing on to
 * Paho mqttv3 1.2.5. The wmqtt connection spec "tcp://host@port" becomes Paho's "tcp://host:port";
 * the Paho client is made at connect, where wmqtt takes the client id; it speaks MQTT 3.1 as wmqtt did.
 */
public class MqttClient implements IMqttClient {

	private final String serverURI;
	private org.eclipse.paho.client.mqttv3.MqttClient client;
	private MqttSimpleCallback handler;

	private MqttClient(String serverURI) {
		this.serverURI = serverURI;
	}

	/**
	 * The persistence argument is ignored, and connect always uses Paho's in-memory persistence.
	 * wmqtt, by contrast, keeps in-flight messages in the persistence it is given.
	 */
	public static IMqttClient createMqttClient(String connSpec, MqttPersistence persistence) throws MqttException {
		int at = connSpec.lastIndexOf('@');
		return new MqttClient(at < 0 ? connSpec : connSpec.substring(0, at) + ":" + connSpec.substring(at + 1));
	}

	@Override
	public void registerSimpleHandler(MqttSimpleCallback callback) {
		handler = callback;
	}

	@Override
	public void connect(String clientId, boolean cleanStart, short keepAlive, String willTopic, int willQoS,
			String willMessage, boolean willRetain) throws MqttException {
		try {
			client = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId, new MemoryPersistence());
			client.setCallback(new MqttCallback() {
				@Override
				public void connectionLost(Throwable cause) {
					try {
						handler.connectionLost();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					handler.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
			MqttConnectOptions options = new MqttConnectOptions();
			options.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);
			options.setCleanSession(cleanStart);
			options.setKeepAliveInterval(keepAlive);
			if (willTopic != null) {
				options.setWill(willTopic, willMessage.getBytes(), willQoS, willRetain);
			}
			client.connect(options);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	/** wmqtt declares only its persistence exception here, so Paho's failures come wrapped in it. */
	@Override
	public void disconnect() throws MqttPersistenceException {
		try {
			client.disconnect();
			client.close();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttPersistenceException(e);
		}
	}

	@Override
	public boolean isConnected() {
		return client != null && client.isConnected();
	}

	@Override
	public int subscribe(String[] topics, int[] qos) throws MqttException {
		try {
			client.subscribe(topics, qos);
			// Always 0 here and in publish, whereas wmqtt returns the message id of the request.
			return 0;
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	@Override
	public int publish(String topic, byte[] message, int qos, boolean retained) throws MqttException {
		try {
			client.publish(topic, message, qos, retained);
			return 0;
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}
}
