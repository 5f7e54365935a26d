/*
 * Checks the app's first contact with a BackendStub server process: choosing a reachable host,
 * storing the city's parameters, and showing and caching a screen the server publishes. Each test
 * starts its own server, drives the app through AppLauncher and stops the server in a finally
 * block so the next test can bind the same addresses. Results that arrive on background threads
 * are polled with AppLauncher.esperar rather than asserted at once. The last two tests read the
 * screen the WebView was given, and one of them also reads it back from the app's SQLite cache.
 */
package com.dordetec.m7citizensecurity.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * The start against the stand-in back end (stubs/backend): host probing, the city's parameters and
 * a screen the back end publishes.
 */
@RunWith(AppRunner.class)
public class BackendStartTest {

    /**
     * JUnit gives each test an empty folder and deletes it afterwards; it is handed to BackendStub
     * as the folder of screens to publish.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void withTheFirstHostDownTheSecondIsChosen() throws Exception {
        // Only these four hosts are passed to the server, so the probe is expected to settle on
        // the sec2 and conn2 hosts.
        BackendStub servidor = new BackendStub("sec2.app.example", "sec3.app.example", "conn2.app.example", "conn3.app.example");
        try {
            UrlProvider.updateAppDomains(RuntimeEnvironment.getApplication());
            // The diagnostic URL is matched with startsWith because it carries a path after the
            // host.
            AppLauncher.esperar(() -> UrlProvider.getSecurityAppUrl().equals("https://sec2.app.example")
                    && UrlProvider.getDiagnosticUrl().startsWith("https://conn2.app.example/"));
            // The server prints each request it gets, so the probe's request must appear in its
            // output.
            assertTrue(servidor.salida().contains("GET /testing/1.htm"));
        } finally {
            servidor.stop();
        }
    }

    @Test
    public void theCityParametersAreStored() throws Exception {
        SharedPreferences prefs = AppLauncher.configurada(59);
        BackendStub servidor = new BackendStub();
        try {
            AppLauncher.start();
            // The parameters arrive asynchronously from the server, so both values are polled,
            // each with an empty-string default.
            AppLauncher.esperar(() -> "900100059".equals(prefs.getString("telefono02", "")));
            AppLauncher.esperar(() -> "Mataró".equals(prefs.getString("frontal_predefinido_name", "")));
            assertEquals("Mataró", ActividadPpal.preferencias.getNotificationsChannelName(RuntimeEnvironment.getApplication()));
        } finally {
            servidor.stop();
        }
    }

    @Test
    public void aDownloadedScreenIsShownThenReadFromTheCache() throws Exception {
        AppLauncher.configurada(59);
        String portada = "<html><body><h1>Portada publicada por el servidor</h1></body></html>";
        File index = new File(carpeta.getRoot(), "index.html");
        // The page is written before the server starts, so it is there to be published.
        Files.write(index.toPath(), portada.getBytes(StandardCharsets.UTF_8));
        BackendStub servidor = new BackendStub(carpeta.getRoot());
        ActividadPpal app;
        try {
            app = AppLauncher.start().get();
            // The null check comes first because the shadow returns null until the WebView's first
            // loadDataWithBaseURL.
            AppLauncher.esperar(() -> shadowOf(ActividadPpal.wv).getLastLoadDataWithBaseURL() != null
                    && portada.equals(shadowOf(ActividadPpal.wv).getLastLoadDataWithBaseURL().data));
        } finally {
            servidor.stop();
        }
        GestorActualizacionesSQL cache = new GestorActualizacionesSQL(app, "ActualizacionesPantallas.db", null, 1);
        SQLiteDatabase db = cache.getReadableDatabase();
        // The cache key is the city id "59" with the page name plus the "_es" suffix.
        Map<String, Object> guardada = cache.obtenerPantallaEnBBDD(db, "59", "index.html_es");
        db.close();
        assertEquals(portada, guardada.get("contenido"));
        // The stored timestamp is the published file's lastModified, compared as a string.
        assertEquals(String.valueOf(index.lastModified()), guardada.get("timestamp"));
        // With the back end gone, the screen comes from the cache
        app.loadURL(Constantes.PREFIJO_FILE + "privacidadYnormasUso.html");
        app.loadURL(Constantes.PREFIJO_FILE + "index.html");
        AppLauncher.idle(app);
        assertEquals(portada, shadowOf(ActividadPpal.wv).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aDownloadedScreenKeepsCharactersThatCrossAReadBoundary() throws Exception {
        AppLauncher.configurada(59);
        // Three bytes each, so some of them fall across the app's 1024-byte reads
        String portada = "<html><body><p>" + "€".repeat(1500) + "</p></body></html>";
        Files.write(new File(carpeta.getRoot(), "index.html").toPath(), portada.getBytes(StandardCharsets.UTF_8));
        BackendStub servidor = new BackendStub(carpeta.getRoot());
        try {
            AppLauncher.start();
            AppLauncher.esperar(() -> shadowOf(ActividadPpal.wv).getLastLoadDataWithBaseURL() != null);
            assertEquals(portada, shadowOf(ActividadPpal.wv).getLastLoadDataWithBaseURL().data);
        } finally {
            servidor.stop();
        }
    }
}
