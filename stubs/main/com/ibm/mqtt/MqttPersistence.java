package com.ibm.mqtt;

/**
 * Stands in for IBM wmqtt's com.ibm.mqtt.MqttPersistence (not served on Maven Central); the app passes
 * only null, and MqttClient keeps its state in memory.
 */
public interface MqttPersistence {
}
