/*
 * Tests CryptoUtils' SHA digests and AES-GCM encryption, and MqttMessageBuilder, which encrypts a
 * message's data and signs it with a key. Each test builds its own inputs, so the tests can run in
 * any order.
 */
package com.dordetec.m7.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.dordetec.m7.shared.mqtt.MqttMessage;
import com.dordetec.m7.shared.mqtt.MqttMessageBuilder;
import com.dordetec.m7.shared.mqtt.MqttMessageType;

import org.junit.Test;

public class SharedLibraryTest {

    /**
     * The assertions below show that the builder encrypts with only the last 64 characters, so
     * this prefix is what gets cut away.
     */
    private static final String KEY = "prefix-that-is-cut-" + "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    @Test
    public void shaHashesAreTheStandardDigestsInHex() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CryptoUtils.SHA.sha256("abc"));
        assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7",
                CryptoUtils.SHA.sha384("abc"));
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd"
                + "454d4423643ce80e2a9ac94fa54ca49f", CryptoUtils.SHA.sha512("abc"));
        // A null input gives an empty string rather than an exception.
        assertEquals("", CryptoUtils.SHA.sha256(null));
    }

    @Test
    public void aesGcmRoundTripsAndRejectsAWrongKeyOrShortOrNonBase64Input() {
        String cipher = CryptoUtils.AES.encryptAes256Gcm("hello", "secret");
        // 44 Base64 characters carry 31 to 33 bytes, so the 5-byte text goes out with 26 to 28
        // bytes more, and the same call gives a different result each time.
        assertEquals(44, cipher.length());
        assertNotEquals(cipher, CryptoUtils.AES.encryptAes256Gcm("hello", "secret"));
        assertEquals("hello", CryptoUtils.AES.decryptAes256Gcm(cipher, "secret"));
        // A wrong password, too few bytes ("AAAA" decodes to 3) and text that is not Base64 each
        // give an empty string instead of throwing.
        assertEquals("", CryptoUtils.AES.decryptAes256Gcm(cipher, "other"));
        assertEquals("", CryptoUtils.AES.decryptAes256Gcm("AAAA", "secret"));
        assertEquals("", CryptoUtils.AES.decryptAes256Gcm("not base64!", "secret"));
    }

    @Test
    public void builtMessageSerializesAndDecryptsWithTheKeysLast64Characters() {
        String json = new MqttMessageBuilder().messageId("m1").type(MqttMessageType.MESSAGE).srcId("a").destId("b")
                .data("where are you?").key(KEY).buildSerialized();
        MqttMessage back = new MqttMessageBuilder().buildFromString(json);
        assertEquals("m1", back.getMessageId());
        assertEquals(MqttMessageType.MESSAGE, back.getType());
        assertNotEquals("where are you?", back.getData());
        assertEquals("where are you?", CryptoUtils.AES.decryptAes256Gcm(back.getData(), KEY.substring(KEY.length() - 64)));
        // Decrypting with the whole key, prefix included, fails.
        assertEquals("", CryptoUtils.AES.decryptAes256Gcm(back.getData(), KEY));
    }

    @Test
    public void signatureIsKeyedSoOnlyKeyHoldersCanMakeIt() {
        MqttMessage one = new MqttMessageBuilder().messageId("m1").type(MqttMessageType.MESSAGE).key(KEY).build();
        MqttMessage other = new MqttMessageBuilder().messageId("m1").type(MqttMessageType.MESSAGE)
                .key(KEY.replace('0', '9')).build();
        assertEquals(128, one.getSignature().length());
        assertNotEquals(one.getSignature(), other.getSignature());
    }

    @Test
    public void buildWithoutASuitableKeyFails() {
        // A five-character key is refused when the message is built.
        assertThrows(IllegalStateException.class, () -> new MqttMessageBuilder().data("x").key("short").build());
    }
}
