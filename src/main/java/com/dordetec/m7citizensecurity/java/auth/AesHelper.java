/*
 * Creates, loads and uses AES keys held in the Android Keystore. generateSecretKey stores a new
 * key under the alias named in the caller's spec, getSecretKey fetches it back by that alias, and
 * getGcmCipher turns it into an AES/GCM/NoPadding cipher, so a key must be generated before the
 * other two can use it. All members are static and share only the provider name and the GCM sizes.
 */
package com.dordetec.m7citizensecurity.java.auth;

import android.security.keystore.KeyGenParameterSpec;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class AesHelper {
    /**
     * Throwing here keeps the class from being instantiated even through reflection.
     */
    private AesHelper() {
        throw new IllegalStateException("Utility class");
    }

    private static final String KEY_PROVIDER = "AndroidKeyStore";
    private static final int GCM_IV_LENGTH = 12;
    /**
     * The tag length is in bits, unlike the IV length, which is in bytes.
     */
    private static final int GCM_TAG_LENGTH = 128;

    /**
     * Checked setup failures are logged and turned into false. The key itself is not returned; the
     * keystore keeps it under the spec's alias.
     */
    public static boolean generateSecretKey(KeyGenParameterSpec keyGenParameterSpec) {
        try {
          KeyGenerator keyGenerator = KeyGenerator
                    .getInstance("AES", KEY_PROVIDER);
            // The Keystore generates a random IV itself when encrypting,
            // so there is no need to generate one manually.
            keyGenerator.init(keyGenParameterSpec);
            keyGenerator.generateKey();
            return true;
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchProviderException e) {
            Log.e("AesHelper", Log.getStackTraceString(e));
            return false;
        }
    }

    public static SecretKey getSecretKey(String keyAlias) throws KeyStoreException,
            CertificateException, IOException, NoSuchAlgorithmException,
            UnrecoverableKeyException {
        KeyStore keyStore = KeyStore.getInstance(KEY_PROVIDER);
        keyStore.load(null); // Keystore must be loaded before it can be accessed
        // Android Keystore entries have no password, hence null; the cast assumes the alias holds
        // a symmetric key.
        return (SecretKey) keyStore.getKey(keyAlias, null);
    }

    public static Cipher getGcmCipher(int encryptionOrDecryption, SecretKey key, byte[] iv) throws
            NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException {
        GCMParameterSpec spec = null;
        // A null IV, or one shorter than 12 bytes, means no spec, so the key alone initialises the
        // cipher. For example, an 8-byte array takes the same branch as null, while a 12-byte
        // array gives a spec with a 128-bit tag.
        if (iv != null && iv.length >= GCM_IV_LENGTH) {
            spec = new GCMParameterSpec(GCM_TAG_LENGTH, iv);
        }

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (spec == null) {
            cipher.init(encryptionOrDecryption, key);
        } else {
            cipher.init(encryptionOrDecryption, key, spec);
        }
        return cipher;
    }
}
