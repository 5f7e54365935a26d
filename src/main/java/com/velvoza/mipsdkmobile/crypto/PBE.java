/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, returning Base64 text.
 * The constructor splits a derived byte array into IV and key, and each call builds a fresh Cipher
 * from them; failures return null instead of throwing.
 */
package com.velvoza.mipsdkmobile.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PBE {

    private static final String PBE_LOG_KEY = "com.velvoza.mipsdkmobile.crypto.PBE";
    private byte[] IV = new byte[IV_SIZE];
    private byte[] Key = new byte[KEY_SIZE];

    private static final int IV_SIZE = 16;
    private static final int KEY_SIZE = 32;
    public static final int KEYBYTES_SIZE = IV_SIZE+KEY_SIZE;

    /**
     * Needs at least 48 bytes: the first 16 become the IV and the next 32 the AES key, and any
     * extra bytes are ignored.
     */
    public PBE(byte[] keysbytes){
        if(keysbytes.length < PBE.KEYBYTES_SIZE) {
            throw new RuntimeException("Invalid keyBytes size!");
        }

        System.arraycopy(keysbytes,0,this.IV,0,IV_SIZE);
        System.arraycopy(keysbytes,IV_SIZE,this.Key,0,KEY_SIZE);
    }

    public String GetEncryptedValue(String plain){
        Cipher cipher = GetCipher(Cipher.ENCRYPT_MODE);
        if (cipher == null) {
            return null;
        }
        // Uses the platform default charset, matching the decoding in GetDecryptedValue; e.g. a
        // 5-byte input pads to one 16-byte block.
        byte[] input = plain.getBytes();
        byte[] ciphertext = new byte[cipher.getOutputSize(input.length)];

        try {
            int ctLength = cipher.update(input, 0, input.length, ciphertext,
                    0);
            cipher.doFinal(ciphertext, ctLength);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Base64.encodeToString(ciphertext, Base64.DEFAULT);
    }

    public String GetDecryptedValue(String encrypted){
        Cipher cipher = GetCipher(Cipher.DECRYPT_MODE);
        if (cipher == null) {
            return null;
        }
        // getOutputSize can overestimate the plaintext length, so only the first ptLength bytes
        // (the count actually written after padding is removed) become the string.
        byte[] cipherTextBytes = Base64.decode(encrypted, Base64.DEFAULT);
        byte[] plainText = new byte[cipher.getOutputSize(cipherTextBytes.length)];
        int ptLength =0;

        try {
            ptLength = cipher.update(cipherTextBytes, 0,
                    cipherTextBytes.length, plainText, 0);
            ptLength += cipher.doFinal(plainText, ptLength);
        } catch (Exception ex) {
            return null;
        }

        return new String(plainText, 0, ptLength);
    }

    private Cipher GetCipher(int cipherMode){
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(cipherMode, new SecretKeySpec(Key, "AES"), new IvParameterSpec(
                    IV));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cipher;
    }
}
