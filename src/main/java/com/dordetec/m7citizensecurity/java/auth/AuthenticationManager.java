/*
 * Protects a login token with a keystore key that can be used only after the user passes a
 * biometric or device-credential prompt. authenticateAndEncryptBoaToken shows the prompt through
 * launchAuthPrompt, which first checks userCanAuthenticate. On success, the callback generates a
 * fresh key, encrypts the token with AES-GCM and writes the ciphertext and its IV to preferences
 * as Base64. decryptStored reads those two entries back and decrypts them with the same key, which
 * works only within 60 seconds of a successful prompt. The prompt and its info are kept in fields,
 * so a key whose window has lapsed can raise the same prompt again.
 */
package com.dordetec.m7citizensecurity.java.auth;

import static android.security.keystore.KeyProperties.BLOCK_MODE_GCM;
import static android.security.keystore.KeyProperties.ENCRYPTION_PADDING_NONE;
import static android.security.keystore.KeyProperties.PURPOSE_DECRYPT;
import static android.security.keystore.KeyProperties.PURPOSE_ENCRYPT;
import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;
import static androidx.biometric.BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
import static androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
import static androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
import static androidx.biometric.BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED;
import static androidx.biometric.BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED;
import static androidx.biometric.BiometricManager.BIOMETRIC_STATUS_UNKNOWN;
import static androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.dordetec.m7citizensecurity.R;
import com.dordetec.m7citizensecurity.java.ActividadPpal;
import com.dordetec.m7citizensecurity.java.Gestor;
import com.dordetec.m7citizensecurity.java.Preferencias;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.Executor;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AuthenticationManager {

    // Biometric attributes
    private final int ALLOWED_AUTHENTICATORS = BIOMETRIC_STRONG | DEVICE_CREDENTIAL;
    /**
     * This is the single keystore alias for every key this class creates or reads, so only one
     * token key exists at a time.
     */
    private final String KEY_NAME = "boaAuth";
    private final AppCompatActivity act;
    private final Executor executor;
    private final Preferencias prefs;
    /**
     * Set by the latest launchAuthPrompt call and reused by encryptAndStore to prompt again. It
     * stays null until a prompt has been launched.
     */
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    private static final String LOG_TAG = "AuthenticationManager";

    public AuthenticationManager(AppCompatActivity act) {
        this.act = act;
        // The main-thread executor makes the prompt deliver its callbacks on the UI thread.
        executor = ContextCompat.getMainExecutor(act.getApplicationContext());
        // Preferencias gets no activity here; each of its calls below is passed the application
        // context instead.
        this.prefs = new Preferencias((ActividadPpal) null);
    }

    /*
     *  Check if the user can execute authentication verification.
     *  This means that the user has security key protection activated (biometric fingerprint key or key pattern, also PIN and password)
     *  return true if user can invoke authentication verification, otherwise shows the reason to the user and returns false.
     *
     * */
    public boolean userCanAuthenticate() {
        // BIOMETRIC_STRONG = strong biometrics, DEVICE_CREDENTIAL = fallback to PIN/pattern/password
        int canAuthenticate = BiometricManager.from(act).canAuthenticate(ALLOWED_AUTHENTICATORS);
        // Only BIOMETRIC_SUCCESS returns true. Each listed failure shows a modal message, while a
        // code not listed falls through with no message and also returns false.
        switch (canAuthenticate) {
            case BIOMETRIC_SUCCESS:
                Log.d(LOG_TAG, "App can authenticate using biometrics or PIN.");
                return true;
            case BIOMETRIC_STATUS_UNKNOWN:
                Log.e(LOG_TAG, "Biometric features are unknown.");
                Gestor.MensajeModal(act, act.getString(R.string.authUnknown));
                break;
            case BIOMETRIC_ERROR_UNSUPPORTED:
                Log.e(LOG_TAG, "Biometric features are unsupported.");
                Gestor.MensajeModal(act, act.getString(R.string.authNotSupported));
                break;
            case BIOMETRIC_ERROR_NO_HARDWARE:
                Log.e(LOG_TAG, "No biometric features are available on this device.");
                Gestor.MensajeModal(act, act.getString(R.string.authHwUnavaiable));
                break;
            case BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.e(LOG_TAG, "Biometric features are currently unavailable.");
                Gestor.MensajeModal(act, act.getString(R.string.authNotAvaiable));
                break;
            case BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.e(LOG_TAG, "Biometric features require an enrolled fingerprint or a PIN/password.");
                Gestor.MensajeModal(act, act.getString(R.string.authNotEnrolled));
                break;
            case BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                Log.e(LOG_TAG, "Biometric features require a security update.");
                Gestor.MensajeModal(act, act.getString(R.string.authRequiresUpdate));
                break;
        }
        return false;
    }

    /**
     * Encrypt and save the login data of a BOA user (Login token).
     * It will ask for user input as confirmation
     */
    public void authenticateAndEncryptBoaToken(String token, String boaLoginSource) {
        // The token is encrypted only inside the success callback. If userCanAuthenticate fails or
        // the user cancels, nothing is stored, and the caller gets no result either way.
        launchAuthPrompt(
                act.getString(R.string.app_name),
                act.getString(R.string.authSubTitleStore),
                new BiometricPrompt.AuthenticationCallback() {

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // errString comes from the prompt and is shown as it stands; this path
                        // also covers the user cancelling the prompt.
                        toast(String.valueOf(errString));
                        Log.e(LOG_TAG, "storeBoaUserAndPassword -> onAuthenticationError: " + errString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        // Runs after the user authenticates, which opens the 60-second window in
                        // which the key can be used. Only now does a new key replace the previous
                        // one under KEY_NAME, so a cancelled or failed prompt keeps the value
                        // stored earlier decryptable.
                        if (!AesHelper.generateSecretKey(generateKeyGenSpecs())) {
                            toast(act.getString(R.string.authInitError));
                            return;
                        }
                        // "BOA_TOKEN" is the key decryptStored must be given later; the IV lands
                        // beside it under "BOA_TOKEN_IV".
                        boolean ok = encryptAndStore("BOA_TOKEN", token);
                        if(ok) {
                            // Saving clean source to infer the existence of a boa user
                            prefs.setPref(act.getApplicationContext(), "BOA_LOGIN_SOURCE", boaLoginSource);
                            toast(act.getString(R.string.authStoreSuccess));
                        } else {
                            toast(act.getString(R.string.authStoreError));
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        // Error managed from onAuthenticationError()
                    }
                }
        );
    }


    /**
     * Launch user authentication prompt.
     * <br>
     *
     * @param title    Title of auth
     * @param subtitle Subtitle of auth
     */
    public void launchAuthPrompt(
            String title,
            String subtitle,
            BiometricPrompt.AuthenticationCallback authenticationCallback) {

        // A false result has already shown its own message, so returning here leaves the callback
        // uncalled.
        boolean canAuthenticate = userCanAuthenticate();
        if (!canAuthenticate) {
            return;
        }
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setAllowedAuthenticators(ALLOWED_AUTHENTICATORS)
                .build();

        // A new prompt is built on every call with the given callback and replaces the field. A
        // later re-prompt from encryptAndStore therefore reruns this same callback.
        biometricPrompt = new BiometricPrompt(act, executor, authenticationCallback);

        // Activity.runOnUiThread runs the lambda at once when already on the UI thread and
        // otherwise posts it. This catch therefore sees errors from authenticate only in the first
        // case.
        try {
            // this must be run on UI thread or will raise an error
            act.runOnUiThread(() -> biometricPrompt.authenticate(promptInfo));
        } catch (Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Generate parameters for the Android Keystore KeyGenerator
     * <br>
     */
    private KeyGenParameterSpec generateKeyGenSpecs() {
        // The two purposes let one key both encrypt and decrypt. GCM with no padding must match
        // the "AES/GCM/NoPadding" transformation in AesHelper, or the keystore rejects the key at
        // cipher init.
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                KEY_NAME,
                PURPOSE_ENCRYPT | PURPOSE_DECRYPT);

        builder.setBlockModes(BLOCK_MODE_GCM)
                .setEncryptionPaddings(ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationRequired(true);
        // On API 30 or later, either a strong biometric or the PIN, pattern or password unlocks
        // the key for 60 seconds after the prompt; older versions accept only the duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setUserAuthenticationParameters(60, KeyProperties.AUTH_BIOMETRIC_STRONG | KeyProperties.AUTH_DEVICE_CREDENTIAL);
        } else {
            // Below API 30, a 60-second window too: the prompt has no crypto object to authorize
            // each use of the key.
            builder.setUserAuthenticationValidityDurationSeconds(60);
        }
        return builder.build();
    }

    /**
     * Handle data encryption and storage on preferences
     * <br>
     */
    private boolean encryptAndStore(@NonNull String prefsKey, @NonNull String valueToEncrypt) {
        // These start as empty arrays rather than null, so the final length check treats any
        // failed step as nothing to store without needing null checks.
        byte[] encryption = new byte[0], iv = new byte[0];
        @Nullable Cipher cipher = null;
        try {
            cipher = AesHelper.getGcmCipher(
                    Cipher.ENCRYPT_MODE,
                    AesHelper.getSecretKey(KEY_NAME),
                    null);
            // Passing a null iv skipped the spec, so the keystore chose this IV during init. It
            // must be saved, because decryption needs the same bytes.
            iv = cipher.getIV();
        } catch (UserNotAuthenticatedException e) {
            // UserNotAuthenticatedException extends InvalidKeyException, so this catch has to stay
            // above the InvalidKeyException one.
            Log.e(LOG_TAG, "encryptAndStore -> The key's validity timed out.");
            // This shows the last prompt again with its callback, so a successful retry
            // regenerates the key and stores the value again. The current call still returns
            // false, because cipher stayed null.
            biometricPrompt.authenticate(promptInfo);
        } catch (InvalidKeyException e) {
            Log.e(LOG_TAG, "encryptAndStore -> Key is invalid.");
        } catch (CertificateException | NoSuchAlgorithmException |
                 InvalidAlgorithmParameterException | NoSuchPaddingException |
                 KeyStoreException | UnrecoverableKeyException | IOException e) {
            Log.e(LOG_TAG, "encryptAndStore -> Cannot recover key" + Log.getStackTraceString(e));
        }

        if (cipher != null) {
            try {
                // UTF-8 here must match the charset decryptStored uses to rebuild the String.
                encryption = cipher.doFinal(valueToEncrypt.getBytes(StandardCharsets.UTF_8));
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                Log.e(LOG_TAG, "encryptAndStore -> encrypt Error: " + Log.getStackTraceString(e));
            }
        } else {
            Log.e(LOG_TAG, "encryptAndStore -> encrypt Error: cipher is null");
        }

        // Both arrays must be non-empty, so a failure at any earlier step returns false and writes
        // nothing over a previously stored value.
        if (encryption.length > 0 && iv.length > 0) {
            saveToPrefs(prefsKey, encryption, iv);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decrypt encrypted stored data and output as String
     * <br>
     *
     * @param preferenceKey Preference key of wanted value to decrypt
     */
    public String decryptStored(@NonNull String preferenceKey) {
        @Nullable Cipher cipher = null;
        byte[] encryptedValue = null;
        byte[] iv = null;

        try {
            // Both reads share one try. If the value decodes but the IV does not, encryptedValue
            // is set while iv stays null, and a null iv reaches getGcmCipher without a spec.
            encryptedValue = getFromPrefs(preferenceKey);
            iv = getFromPrefs(preferenceKey + "_IV");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "decryptStored -> Cannot recover encrypted data. " + Log.getStackTraceString(e));
        }

        try {
            // As in encryptAndStore, this needs the key's 60-second window to still be open.
            // Unlike there, nothing re-prompts here, and the caller sees only an empty result.
            cipher = AesHelper.getGcmCipher(
                    Cipher.DECRYPT_MODE,
                    AesHelper.getSecretKey(KEY_NAME),
                    iv);
        } catch (UserNotAuthenticatedException e) {
            Log.e(LOG_TAG, "decryptStored -> Key is invalid.");
        } catch (InvalidKeyException e) {
            Log.e(LOG_TAG, "decryptStored -> The key's validity timed out.");
            toast(act.getString(R.string.authKeyExpired));
        } catch (CertificateException | NoSuchAlgorithmException |
                 InvalidAlgorithmParameterException | NoSuchPaddingException |
                 KeyStoreException | UnrecoverableKeyException | IOException e) {
            Log.e(LOG_TAG, "decryptStored -> Cannot recover key. " + Log.getStackTraceString(e));
        }

        if (cipher != null && encryptedValue != null) {
            try {
                // Decrypting with the stored IV also checks the GCM tag. An altered ciphertext or
                // IV throws AEADBadTagException, a BadPaddingException, and yields "".
                return new String(cipher.doFinal(encryptedValue), StandardCharsets.UTF_8);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                Log.e(LOG_TAG, "decryptStored -> decryption Error: " + Log.getStackTraceString(e));
                return "";
            }
        }
        Log.e(LOG_TAG, "decryptStored -> decryption Error: cipher or the encryptedValue are null");
        // Every failure path ends in "", which is also the result for an empty stored plaintext.
        return "";
    }


    /**
     * Save data on preferences
     * <br>
     *
     * @param key   Preference key where to save
     * @param value Data to be saved
     */
    private void saveToPrefs(@NonNull String key, @NonNull byte[] value, @NonNull byte[] iv) {
        // This writes two entries, for example "BOA_TOKEN" and "BOA_TOKEN_IV". DEFAULT encoding
        // may insert line breaks, which the matching DEFAULT decode in getFromPrefs accepts.
        prefs.setPref(act.getApplicationContext(), key, Base64.encodeToString(value, Base64.DEFAULT));
        prefs.setPref(act.getApplicationContext(), key + "_IV", Base64.encodeToString(iv, Base64.DEFAULT));
    }

    /**
     * Get data from preferences
     * <br>
     *
     * @param key Preference key
     */
    private byte[] getFromPrefs(@NonNull String key) throws IllegalArgumentException {
        String valueStr = prefs.getPrefStr(act.getApplicationContext(), key);
        // Base64.decode throws IllegalArgumentException on malformed input, which decryptStored
        // catches.
        return Base64.decode(valueStr, Base64.DEFAULT);
    }

    /**
     * Output the given message after launching it on the UI thread
     *
     */
    private void toast(String msg) {
        // Toast.makeText needs a Looper thread; running on the UI thread lets this be called from
        // any thread.
        act.runOnUiThread(() -> {
            Context context = act.getApplicationContext();

            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.show();
        });
    }
}
