/*
 * Carries one MQTT message as ten plain fields and turns it into JSON and back with Jackson. Every
 * constructor ends up in the no-argument one, so an instance starts with a random UUID identifier
 * that later arguments or setters may replace. Jackson reads and writes the fields through the
 * public getters and setters. equals and hashCode use all ten fields, so two messages match only
 * when every field matches. Both JSON methods report failure by printing the stack trace to
 * standard error and returning null instead of throwing.
 */
package com.dordetec.m7.shared.mqtt;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * This class represents the message sent by mqtt.
 * It's going to be serialized in json format by using Jackson library.
 */
public class MqttMessage implements Serializable {

    /** Serial version unique identifier */
    private static final long serialVersionUID = 1L;
    
    /**
     * Holds a random UUID string from construction on, and becomes null only if null is passed in
     * explicitly.
     */
    private String messageId;

    private String version;

    private MqttMessageType type;

    /**
     * Primitive, so an unset priority is 0 both in JSON and in equals, never absent.
     */
    private long priority;

    private long partId;

    private String srcId;

    private String destId;

    private String data;

    private String extra;

    private String signature;

    public MqttMessage() {
        this.messageId = UUID.randomUUID().toString();
    }

    public MqttMessage(String messageId) {
        // Runs the no-argument constructor first, so a random UUID is generated and then
        // overwritten; passing null leaves the identifier null.
        this();
        this.messageId = messageId;
    }

    public MqttMessage(String messageId, String version, MqttMessageType type, long priority, 
            long partId, String srcId, String destId, String data, String extra, String signature) {
        // Chains through the identifier constructor, so the ten arguments end up stored as given,
        // null values included.
        this(messageId);
        this.version = version;
        this.type = type;
        this.priority = priority;
        this.partId = partId;
        this.srcId = srcId;
        this.destId = destId;
        this.data = data;
        this.extra = extra;
        this.signature = signature;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public MqttMessageType getType() {
        return type;
    }

    public void setType(MqttMessageType type) {
        this.type = type;
    }

    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public long getPartId() {
        return partId;
    }

    public void setPartId(long partId) {
        this.partId = partId;
    }

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public String getDestId() {
        return destId;
    }

    public void setDestId(String destId) {
        this.destId = destId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + Objects.hashCode(this.messageId);
        hash = 83 * hash + Objects.hashCode(this.version);
        hash = 83 * hash + Objects.hashCode(this.type);
        // Folds the high 32 bits into the low ones before the int cast, as Long.hashCode does:
        // priority 1L<<32 gives (1<<32)^1, which casts to 1.
        hash = 83 * hash + (int) (this.priority ^ (this.priority >>> 32));
        hash = 83 * hash + (int) (this.partId ^ (this.partId >>> 32));
        hash = 83 * hash + Objects.hashCode(this.srcId);
        hash = 83 * hash + Objects.hashCode(this.destId);
        hash = 83 * hash + Objects.hashCode(this.data);
        hash = 83 * hash + Objects.hashCode(this.extra);
        hash = 83 * hash + Objects.hashCode(this.signature);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // MqttMessage, even with identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MqttMessage other = (MqttMessage) obj;
        // The two long fields are compared with !=, the strings with Objects.equals, where two
        // nulls count as equal.
        if (this.priority != other.priority) {
            return false;
        }
        if (this.partId != other.partId) {
            return false;
        }
        if (!Objects.equals(this.messageId, other.messageId)) {
            return false;
        }
        if (!Objects.equals(this.version, other.version)) {
            return false;
        }
        if (!Objects.equals(this.srcId, other.srcId)) {
            return false;
        }
        if (!Objects.equals(this.destId, other.destId)) {
            return false;
        }
        if (!Objects.equals(this.data, other.data)) {
            return false;
        }
        if (!Objects.equals(this.extra, other.extra)) {
            return false;
        }
        if (!Objects.equals(this.signature, other.signature)) {
            return false;
        }
        // The type is an enum, so an identity comparison is enough, and two null types match.
        return this.type == other.type;
    }

    @Override
    public String toString() {
        // Appends every field in declaration order, data and signature included; null fields print
        // as "null".
        StringBuilder builder = new StringBuilder("MqttMessage{");
        builder.append("messageId: ").append(this.messageId);
        builder.append(", version: ").append(this.version);
        builder.append(", type: ").append(this.type);
        builder.append(", priority: ").append(this.priority);
        builder.append(", partId: ").append(this.partId);
        builder.append(", srcId: ").append(this.srcId);
        builder.append(", destId: ").append(this.destId);
        builder.append(", data: ").append(this.data);
        builder.append(", extra: ").append(this.extra);
        builder.append(", signature: ").append(this.signature);
        builder.append('}');
        return builder.toString();
    }

    /**
     * Serializes in Json format this mqttMessage object instance.
     */
    public String serializeJson() {
        try {
            // A new ObjectMapper is made on each call, so no mapper state is shared between calls.
            ObjectMapper mapper = new ObjectMapper();
            return mapper.writeValueAsString(this);
        } catch (JsonProcessingException | NullPointerException ex) {
            System.err.println(ExceptionUtils.getStackTrace(ex));
            // Null signals failure to the caller; the exception is only printed, not rethrown.
            return null;
        }
    }

    /**
     * Deserializes the given Json string into a mqttMessage object instance.
     */
    public static MqttMessage deserializeJson(String jsonMessage) {
        // Null, empty and whitespace-only input return null without calling Jackson.
        if (StringUtils.isBlank(jsonMessage)) {
            return null;
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Jackson calls the no-argument constructor and then the setters, so JSON without a
            // messageId yields a fresh random UUID rather than null.
            return mapper.readValue(jsonMessage, MqttMessage.class);
        } catch (JsonProcessingException | NullPointerException ex) {
            System.err.println(ExceptionUtils.getStackTrace(ex));
            // Malformed JSON, or JSON that Jackson cannot map onto these fields, also returns null
            // after the stack trace is printed.
            return null;
        }
    }
}
