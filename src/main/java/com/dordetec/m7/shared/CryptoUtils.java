/*
 * Computes hex-encoded SHA-2 digests of text, and encrypts or decrypts text with AES-256-GCM under
 * a string key, all through static methods in two nested classes whose constructors are private.
 * The AES pair shares one format. The key string is hashed with SHA-256 into a 32-byte AES key, a
 * random 12-byte IV comes from the shared SecureRandom, and the output is Base64 of the IV
 * followed by the ciphertext and its 128-bit tag. Decrypt reverses that exact layout, so both
 * methods must keep the same constants. On failure each method prints the stack trace to standard
 * error and returns empty text, which callers cannot tell apart from the result for blank input.
 */
package com.dordetec.m7.shared;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class CryptoUtils {

    private CryptoUtils() {}

    /**
     * One generator is shared by every encryption call, so IVs are drawn without creating a new
     * SecureRandom each time.
     */
    private static final SecureRandom randomInstance = new SecureRandom();

    public static class SHA {
        
        private SHA() {}

        /**
         * Null input returns empty text rather than a digest. The UTF-8 bytes are hashed, and each
         * of the 32 digest bytes is written as two lowercase hex digits, giving 64 characters.
         * %02x prints a negative byte as unsigned, so byte -1 becomes ff.
         */
        public static String sha256(String text) {
            if(text == null) return "";
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(text.getBytes(StandardCharsets.UTF_8));
                final byte[] hash = digest.digest();

                StringBuilder sb = new StringBuilder();
                for(int i = 0; i < hash.length; i += 1) sb.append(String.format("%02x", hash[i]));
                return sb.toString();
            } catch(NoSuchAlgorithmException | NullPointerException e) {
                System.err.println("sha256 | " + ExceptionUtils.getStackTrace(e));
                return "";
            }
        }

        /**
         * Same steps as sha256, but the 48-byte digest gives 96 hex characters. Null still gives
         * empty text.
         */
        public static String sha384(String text) {
            if(text == null) return "";
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-384");
                digest.update(text.getBytes(StandardCharsets.UTF_8));
                final byte[] hash = digest.digest();

                StringBuilder sb = new StringBuilder();
                for(int i = 0; i < hash.length; i += 1) sb.append(String.format("%02x", hash[i]));
                return sb.toString();
            } catch(NoSuchAlgorithmException | NullPointerException e) {
                System.err.println("sha384 | " + ExceptionUtils.getStackTrace(e));
                return "";
            }
        }

        /**
         * Same steps again; the 64-byte digest gives 128 hex characters.
         */
        public static String sha512(String text) {
            if(text == null) return "";
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-512");
                digest.update(text.getBytes(StandardCharsets.UTF_8));
                final byte[] hash = digest.digest();

                StringBuilder sb = new StringBuilder();
                for(int i = 0; i < hash.length; i += 1) sb.append(String.format("%02x", hash[i]));
                return sb.toString();
            } catch(NoSuchAlgorithmException | NullPointerException e) {
                System.err.println("sha512 | " + ExceptionUtils.getStackTrace(e));
                return "";
            }
        }

    }

    public static class AES {

        private AES() {}

        /**
         * GCM uses a 12-byte IV directly. decryptAes256Gcm reads exactly this many bytes back, so
         * changing this value makes earlier output unreadable.
         */
        private static final int IV_LENGTH = 12;
        private static final int TAG_LENGTH_BITS = 128;

        /**
         * Returns empty text when text or key is null, empty or whitespace only. Example: 5 UTF-8
         * bytes of text give 5 + 16 tag bytes of ciphertext; adding the 12-byte IV makes 33 bytes,
         * which Base64 encodes as 44 characters. Each call draws a new IV, so the same text and
         * key give a different result every time.
         */
        public static String encryptAes256Gcm(String text, String key) {
            if(StringUtils.isBlank(text) || StringUtils.isBlank(key)) return "";
            try {
                // Hasheamos la clave
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // SHA-256 of the key always yields 32 bytes, which makes this an AES-256 key
                // whatever the length of the key string.
                byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
                SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
                // Generar vector de inicialización
                byte[] iv = new byte[IV_LENGTH];
                randomInstance.nextBytes(iv);
                // Cifrar
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                GCMParameterSpec gcmSpec = new GCMParameterSpec(TAG_LENGTH_BITS, iv);
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmSpec);
                byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                // Combinar IV y datos cifrados
                byte[] combined = new byte[iv.length + encrypted.length];
                System.arraycopy(iv, 0, combined, 0, iv.length);
                System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
                // Codificar en Base64
                return Base64.getEncoder().encodeToString(combined);
            } catch(NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | NegativeArraySizeException e) {
                System.err.println("encryptAes256Gcm | " + ExceptionUtils.getStackTrace(e));
                return "";
            }
        }

        /**
         * Expects the exact layout produced by encryptAes256Gcm and the same key string. Fewer
         * than 12 decoded bytes make the array size negative, and invalid Base64 raises
         * IllegalArgumentException. A wrong key or altered data fails GCM tag verification as a
         * BadPaddingException. Each of these ends in empty text.
         */
        public static String decryptAes256Gcm(String text, String key) {
            if(StringUtils.isBlank(text) || StringUtils.isBlank(key)) return "";
            try {
                // Hashear
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
                SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
                // Decodificar Base64
                byte[] combined = Base64.getDecoder().decode(text);
                // Extraer IV y datos cifrados
                byte[] iv = new byte[IV_LENGTH];
                byte[] encrypted = new byte[combined.length - IV_LENGTH];
                System.arraycopy(combined, 0, iv, 0, IV_LENGTH);
                System.arraycopy(combined, IV_LENGTH, encrypted, 0, encrypted.length);
                // Descifrar
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                GCMParameterSpec gcmSpec = new GCMParameterSpec(TAG_LENGTH_BITS, iv);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmSpec);
                // In decrypt mode doFinal verifies the tag before it returns any plaintext, so a
                // failure yields no partial result.
                byte[] decrypted = cipher.doFinal(encrypted);
                return new String(decrypted, StandardCharsets.UTF_8);
            } catch(NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | NegativeArraySizeException | IllegalArgumentException e) {
                System.err.println("decryptAes256Gcm | " + ExceptionUtils.getStackTrace(e));
                return "";
            }
        }

    }

}
