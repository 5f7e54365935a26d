/*
 * Registers a JCA provider whose AES key generator and key store share one static map from alias
 * to key, so a key generated under a spec's alias is then read by that alias.
 */
package stubs;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the device's Android Keystore ("AndroidKeyStore"), which the Robolectric host
 * lacks: a JCA provider whose AES keys are generated under an alias (a new key replaces the old
 * one) and read back by alias, kept in memory for the life of the process. The start and the
 * tests install it with {@link #install()}.
 */
public class AndroidKeystore extends Provider {
    static final Map<String, SecretKey> claves = new ConcurrentHashMap<>();

    public AndroidKeystore() {
        super("AndroidKeyStore", "1.0", "Keystore of the stand-in device");
        put("KeyGenerator.AES", Generador.class.getName());
        put("KeyStore.AndroidKeyStore", Almacen.class.getName());
    }

    /** Puts this Keystore in place of any other named AndroidKeyStore. */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeystore());
    }

    public static class Generador extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] clave = new byte[spec.getKeySize() > 0 ? spec.getKeySize() / 8 : 32];
            new SecureRandom().nextBytes(clave);
            // The key's raw bytes can be read through getEncoded in this stub, unlike Android
            // Keystore, whose keys return null there.
            SecretKey key = new SecretKeySpec(clave, "AES");
            claves.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }

    public static class Almacen extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return claves.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * This stub gives null for every creation date, unlike Android Keystore, which gives the
         * date each key was made.
         */
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { claves.put(alias, (SecretKey) key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { claves.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(claves.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return claves.containsKey(alias); }
        @Override public int engineSize() { return claves.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return claves.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
