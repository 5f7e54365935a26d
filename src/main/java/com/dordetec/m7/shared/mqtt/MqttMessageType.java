/*
 * The five kinds of MQTT message, stored in the message's type field.
 */
package com.dordetec.m7.shared.mqtt;

import java.io.Serializable;

/**
 * The message types.
 */
public enum MqttMessageType implements Serializable {
    ACTION,
    MESSAGE,
    FILE,
    CALL,
    ALERT;
}
