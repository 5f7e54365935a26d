package com.dordetec.m7.shared.mqtt;

import com.dordetec.m7.shared.CryptoUtils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to build the 'MqttMessage' object instance.
 */
public class MqttMessageBuilder {

    private final MqttMessage message;
    private String key;
    private String data;

    public MqttMessageBuilder() {
        message = new MqttMessage();
        key = null;
    }

    /**
     * Sets the message identifier.
     *
     * @param messageId The message identifier.
     *
     * @return The 'MqttMessageBuilder' to chain calls.
     */
    public MqttMessageBuilder messageId(String messageId) {
        message.setMessageId(messageId);
        return this;
    }

    /**
     * Sets the message identifier.
     *
     * @param uuid The message identifier.
     *
     * @return The 'MqttMessageBuilder' to chain calls.
     */
    public MqttMessageBuilder messageId(UUID uuid) {
        if (uuid != null) {
            message.setMessageId(uuid.toString());
        }
        return this;
    }

    /**
     * Sets the Version.
     *
     * @param version The Version.
     *
     * @return The 'MqttMessageBuilder' to chain calls.
     */
    public MqttMessageBuilder version(String version) {
        message.setVersion(version);
        return this;
    }

    /**
     * Sets the Type.
     *
     * @param type The Type.
     *
     * @return The 'MqttMessageBuilder' to chain calls.
     */
    public MqttMessageBuilder type(MqttMessageType type) {
        message.setType(type);
        return this;
    }

    /**
     * Sets the Priority
     *
     * @param priority The Priority.
     *
     * @return The 'MqttMessageBuilder' to chain calls.
     */
    public MqttMessageBuilder priority(long priority) {
        message.setPriority(priority);
        return this;
    }

    /**
     * Sets the partId.
     *
     * @param partId The partId.
     *
     * @return The 'MqttMessageBuilder' to chain calls.
     */
    public MqttMessageBuilder partId(long partId) {
        message.setPartId(partId);
        return this;
    }

    /**
     * Sets the source identifier
     *
     * @param srcId The source identifier.
     *
     * @return The 'MqttMessageBuilder' to chain calls.
     */
    public MqttMessageBuilder srcId(String srcId) {
        message.setSrcId(srcId);
        return this;
    }

    /**
     * Sets the destionation identifier
     *
     * @param destId The destionation identifier.
     *
     * @return The 'MqttMessageBuilder' to chain calls.
     */
    public MqttMessageBuilder destId(String destId) {
        message.setDestId(destId);
        return this;
    }

    /**
     * Sets the String data content.
     *
     * @param data The String message data content.
     *
     * @return The 'MqttMessageBuilder' to chain calls.
     */
    public MqttMessageBuilder data(String data) {
        this.data = data;
        return this;
    }

    /**
     * Sets the byte[] data content by decoding it to UTF-8.
     *
     * @param data The byte[] message data content.
     *
     * @return The 'MqttMessageBuilder' to chain calls.
     */
    public MqttMessageBuilder data(byte[] data) {
        this.data = new String(data, StandardCharsets.UTF_8);
        return this;
    }

    /**
     * Sets the byte[] data content by decoding it with given charset.
     *
     * @param data The byte[] message data content.
     * @param charset The Charset to decode the given byte[].
     *
     * @return The 'MqttMessageBuilder' to chain calls.
     */
    public MqttMessageBuilder data(byte[] data, Charset charset) {
        this.data = new String(data, charset);
        return this;
    }

    /**
     * Sets the extra data.
     *
     * @param extra The extra data.
     *
     * @return The 'MqttMessageBuilder' to chain calls.
     */
    public MqttMessageBuilder extra(String extra) {
        message.setExtra(extra);
        return this;
    }

    /**
     * Sets the encryption key.
     *
     * @param key The encryption key.
     *
     * @return The 'MqttMessageBuilder' to chain calls.
     */
    public MqttMessageBuilder key(String key) {
        // Check if given key is suitable and keep its last 64 characters as key.
        if (StringUtils.isNotBlank(key) && key.length() >= 64) {
            this.key = StringUtils.substring(key, -64);
        }        
        return this;
    }

    /**
     * Builds the 'MqttMessage' object instance.
     *
     * @return The built 'MqttMessage' object instance.
     */
    public MqttMessage build() {

        // Ensure minimum mandatory parameters.
        if (!StringUtils.isNotBlank(key)) {
            throw new IllegalStateException("ERROR: Cannot encrypt the message body due key is missing. Key field is mandatory.");
        }

        // Encrypt body data content (the plain text stays in the builder, so a second build does not
        // encrypt the ciphertext again).
        message.setData(data);
        if (StringUtils.isNotBlank(data)) {
            message.setData(CryptoUtils.AES.encryptAes256Gcm(data, key));
        }

        // Sign the message: HMAC-SHA512 with the key over the message serialized without its
        // signature, so only holders of the key can make or check it (128 hex characters).
        message.setSignature(null);
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
            byte[] hmac = mac.doFinal(message.serializeJson().getBytes(StandardCharsets.UTF_8));
            message.setSignature(String.format("%0128x", new BigInteger(1, hmac)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("ERROR: Cannot sign the message.", e);
        }

        return message;
    }

    /**
     * Builds and serializes the 'MqttMessage' object instance.
     *
     * @return The built and serialized 'MqttMessage' object instance.
     */
    public String buildSerialized() {
        return this.build().serializeJson();
    }

    /**
     * Deserializes the given Json string into a mqttMessage object instance.
     */
    public MqttMessage buildFromString(String serializedString) {
        return MqttMessage.deserializeJson(serializedString);
    }
}
