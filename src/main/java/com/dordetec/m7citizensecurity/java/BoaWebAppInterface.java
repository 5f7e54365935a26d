package com.dordetec.m7citizensecurity.java;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dordetec.m7citizensecurity.java.auth.AuthenticationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides an entry point for JavaScript to call the Java code in the Android app.
 */
public class BoaWebAppInterface {

    private final WebNavigationActivity act;
    private static final List<String> TRUSTED_DOMAINS = new ArrayList<>(Collections.singletonList(UrlProvider.BACKOFFICE_DOMAIN));

    BoaWebAppInterface(WebNavigationActivity webNavigationActivity) {
        act = webNavigationActivity;
    }

    /**
     * @return true when the AppInterface must respond to the current URL (It's whitelisted).
     */
    private boolean isTrustedDomain() {

        // Retrieve the URL host for the current URL.
        String url = act.getCurrentUrl();
        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        return TRUSTED_DOMAINS.contains(host);
    }

    /**
     * It receives the BOA token and stores it encrypted.
     *
     * @param token The token received.
     * @param source The information source.
     */
    @JavascriptInterface
    public void storeAuthToken(String token, String source) {
        if (isTrustedDomain() && !TextUtils.isEmpty(token)) {
            AuthenticationManager cipher = new AuthenticationManager(act);
            cipher.authenticateAndEncryptBoaToken(token, source);
        }
    }

    /**
     * It clears the stored BOA token and its login source.
     */
    @JavascriptInterface
    public void clearAuthToken() {
        if (isTrustedDomain()) {
            Preferencias preferencias = new Preferencias((ActividadPpal) null);
            preferencias.setPref(act.getApplicationContext(), "BOA_TOKEN", "");
            preferencias.setPref(act.getApplicationContext(), "BOA_LOGIN_SOURCE", "");
        }
    }
}
