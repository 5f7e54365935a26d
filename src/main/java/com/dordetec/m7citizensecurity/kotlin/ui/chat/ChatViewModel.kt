/*
 * Holds the chat screen's message list and connects it to an MQTT broker.
 * initMqttAndSubscribeToTopic builds an MqttManager from string resources and connects. After a
 * successful acknowledgement, it collects the topic's incoming messages into messageList.
 * publishMessage appends the outgoing message locally, then publishes it on the same topic from an
 * IO coroutine. Initialization must run before publishMessage, because mqtt is lateinit.
 */
package com.dordetec.m7citizensecurity.kotlin.ui.chat

import android.content.Context
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordetec.m7citizensecurity.R
import com.dordetec.m7citizensecurity.kotlin.mqtt.MqttManager
import com.hivemq.client.mqtt.mqtt5.message.connect.connack.Mqtt5ConnAckReasonCode
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ChatViewModel() : ViewModel() {
    private val logTag = "ChatViewModel"

    private val _uiState = MutableStateFlow<ChatUiState>(ChatUiState.Loading)

    val uiState = _uiState.asStateFlow()

    private val clientId = "42b628c1-ff68-43cb-ac36-d9acff761381"
    private val topic = "topic/$clientId"

    val messageList = mutableStateListOf<ChatMessage>()
    /**
     * Blank or whitespace-only text is dropped, so empty payloads from the broker never reach the
     * list.
     */
    fun addMessageToList(message: ChatMessage) {
        if(message.text.isNotBlank()) {
            Log.d(logTag, "adding message \"${message.text}\" to list...")
            messageList.add(message)
        }
    }
    fun publishMessage(message: ChatMessage) {
        if (message.text.isNotBlank()) {
            addMessageToList(message)

            // The local entry is already in the list before this runs, and it stays there whether
            // or not the publish succeeds.
            viewModelScope.launch(Dispatchers.IO) {
                mqtt.publish(topic = topic, msg = message.text)
            }
        }
    }

    /**
     * Assigned only in initMqttAndSubscribeToTopic; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mqtt : MqttManager

    fun initMqttAndSubscribeToTopic(context: Context) {
        // The broker's settings are string resources; the manager is built on the first start only.
        if (!::mqtt.isInitialized) {
            // The port resource must parse as an integer, or toInt throws NumberFormatException
            // here.
            mqtt = MqttManager(
                host = context.getString(R.string.mqtt_host),
                port = context.getString(R.string.mqtt_port).toInt(),
                user = context.getString(R.string.mqtt_user),
                pass = context.getString(R.string.mqtt_password),
                clientId = clientId
            )
        }
        // Each call starts a new connect attempt, even when the manager already exists.
        viewModelScope.launch(Dispatchers.IO) {
            mqtt.connect {
                // On connection acknowledgement, subscribe to the topic and add received messages to the list
                viewModelScope.launch(Dispatchers.IO) {
                    // collect below suspends for as long as the subscription lasts, so it runs in
                    // its own viewModelScope coroutine, which is cancelled when the view model is
                    // cleared.
                    Log.d(logTag, "connect -> mqtt connection response reasonCode: ${it.reasonCode} message: ${it.reasonString}")
                    // Any other reason code is only logged, and no subscription is made.
                    if (it.reasonCode == Mqtt5ConnAckReasonCode.SUCCESS) {
                        // catch covers errors from the subscription flow only. Payloads are
                        // decoded as UTF-8 with malformed bytes replaced, and each message is
                        // stamped with its receive time and marked as not sent.
                        mqtt.subscribe(topic = topic)
                            .catch { Log.e("", "sub flow error $it") }
                            .map { it.payloadAsBytes.decodeToString() }
                            .flowOn(Dispatchers.IO)
                            .collect { messageStringReceived ->
                                addMessageToList(ChatMessage(
                                    text = messageStringReceived,
                                    timestamp = Clock.System.now().toEpochMilliseconds(),
                                    isSent = false
                                ))
                            }
                    }
                }
            }
        }
    }

}
