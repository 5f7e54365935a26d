package stubs;

import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.mqtt5.Mqtt5AsyncClient;
import com.hivemq.client.mqtt.mqtt5.Mqtt5Client;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the chat's peer (the person at the other end of the app's chat topic), who cannot
 * be had here. It connects to the chat's broker (stubs/chat/broker.sh) with the app's settings
 * over MQTT 5 and TLS, subscribes to the chats' topics (topic/+, the app's being topic/clientId)
 * with noLocal, so its own replies don't come back to it, and answers each message on the topic
 * it came from with the message's text reversed.
 * Usage: ChatResponder host port user password [topic filter]
 */
public class ChatResponder {

    private final Mqtt5AsyncClient client;

    public ChatResponder(String host, int port, String user, String password) {
        client = Mqtt5Client.builder()
                .identifier("chat-responder-" + UUID.randomUUID())
                .serverHost(host)
                .serverPort(port)
                .simpleAuth()
                .username(user)
                .password(password.getBytes(StandardCharsets.UTF_8))
                .applySimpleAuth()
                .sslWithDefaultConfig()
                .buildAsync();
    }

    /** Connects and subscribes; returns once the broker has acknowledged the subscription. */
    public ChatResponder start(String topicFilter) throws Exception {
        client.connect().get();
        client.subscribeWith()
                .topicFilter(topicFilter)
                .qos(MqttQos.EXACTLY_ONCE)
                .noLocal(true)
                .callback(publish -> {
                    String text = new String(publish.getPayloadAsBytes(), StandardCharsets.UTF_8);
                    client.publishWith()
                            .topic(publish.getTopic())
                            .qos(MqttQos.EXACTLY_ONCE)
                            .payload(reply(text).getBytes(StandardCharsets.UTF_8))
                            .send();
                })
                .send()
                .get();
        return this;
    }

    /** The peer's answer: the text read backwards. */
    public static String reply(String text) {
        return new StringBuilder(text).reverse().toString();
    }

    public void stop() throws Exception {
        client.disconnect().get();
    }

    public static void main(String[] args) throws Exception {
        new ChatResponder(args[0], Integer.parseInt(args[1]), args[2], args[3])
                .start(args.length > 4 ? args[4] : "topic/+");
        System.out.println("answering on " + (args.length > 4 ? args[4] : "topic/+"));
        // Replies come on the client's own threads; this one only keeps the program alive.
        Thread.currentThread().join();
    }
}
