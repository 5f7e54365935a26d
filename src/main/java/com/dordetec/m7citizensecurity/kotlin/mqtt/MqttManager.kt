/*
 * Wraps one HiveMQ MQTT 5 async client, built with username and password auth and the default TLS
 * setup. It exposes a suspending connect and publish, a Flow-based subscribe, and blocking
 * unsubscribe and disconnect. connect is expected to run before subscribe or publish. All of these
 * share the one client, so when a subscribe Flow ends it disconnects every user of this manager.
 */
package com.dordetec.m7citizensecurity.kotlin.mqtt

import android.util.Log
import com.hivemq.client.mqtt.MqttClientState
import com.hivemq.client.mqtt.datatypes.MqttQos
import com.hivemq.client.mqtt.mqtt5.Mqtt5AsyncClient
import com.hivemq.client.mqtt.mqtt5.Mqtt5Client
import com.hivemq.client.mqtt.mqtt5.message.connect.connack.Mqtt5ConnAck
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.future.await

class MqttManager(
    host: String,
    port: Int,
    val user: String,
    val pass: String,
    clientId: String
) {
    private val logTag = "MqttManager"
    // --- MQTT CLIENT ---

    private var client: Mqtt5AsyncClient =
        Mqtt5Client.builder()
            .serverHost(host)
            .serverPort(port)
            .identifier(clientId)
            .simpleAuth()
            .username(user)
            .password(pass.toByteArray())
            .applySimpleAuth()
            .sslWithDefaultConfig()
            .buildAsync()

    suspend fun connect(callback: (Mqtt5ConnAck) -> Unit) {
        // The callback runs only when a connect is actually sent. cleanStart(false) asks the
        // broker to keep the session, including its subscriptions, across reconnects.
        if (client.state != MqttClientState.CONNECTED && client.state != MqttClientState.CONNECTING) {
            val connAck = client.connectWith()
                .cleanStart(false)
                .send()
                .await()
            callback(connAck)
        }
    }

    fun disconnect() {
        if (client.state.isConnected) {
            // get() blocks the calling thread until the disconnect completes.
            client.disconnect()
                .get()
            Log.d(logTag, "Disconnected")
        }
    }

    /**
     * The subscription is sent only when the Flow is collected, and each collector makes its own.
     * When the channel buffer is full or closed, trySend fails, so the message is dropped and
     * logged instead of blocking the client thread.
     */
    fun subscribe(topic: String): Flow<Mqtt5Publish> = callbackFlow {
        // Subscribing to the topic-filter and requesting QoS 2
        val subAck = client.subscribeWith()
            .topicFilter(topic)
            .qos(MqttQos.EXACTLY_ONCE)
            .noLocal(true) // prevent server from sending this client's own publishes back to itself
            .callback { publish ->
                // the callback sends the message to the returned Flow
                if (trySend(publish).isFailure)
                    Log.e(logTag, "Message received but failed sending to flow")
            }
            .send()
            .await()
        Log.d(logTag, "subscribed to topic: $topic -> subAck -> reasonCode: ${subAck.reasonCodes} reasonString: ${subAck.reasonString}")

        // awaiting close, then unsubscribing and disconnecting
        awaitClose {
            // This runs when the collector is cancelled or the flow closes. It disconnects the
            // whole shared client, not just this topic.
            unsubscribe(topic)
            disconnect()
        }
    }

    fun unsubscribe(topic: String) {
        // get() blocks until the unsubscribe acknowledgement arrives. A failure is thrown to the
        // caller as an ExecutionException.
        val ack = client.unsubscribeWith()
            .topicFilter(topic)
            .send()
            .get()
        Log.d(logTag, "unsubscribed: ${ack.reasonCodes} ${ack.reasonString}")
    }

    // idempotent sending, with QoS 2 guarantee
    suspend fun publish(topic: String, msg: String) {
        val result =
            client.publishWith()
                .topic(topic)
                .qos(MqttQos.EXACTLY_ONCE)
                .payload(msg.toByteArray())
                .send()
                .await()

        // error is an Optional. When it holds a Throwable, the publish failed even though await
        // returned normally.
        if (result.error.isEmpty) {
            Log.d(logTag, "message published in topic: ${result.publish.topic}")
        } else {
            Log.e(logTag, "publish error", result.error.get())
        }
    }
}
