/*
 * Runs five end-to-end scenarios, each with its own BackendStub and its own app start: the
 * gender-violence protocol, the tracking protocol and risk, agent mode, an agent incident with a
 * photo, and losing GPS. Pushes are built by datos and delivered with AppLauncher.push. The
 * helpers act as the user: tocar replays the tap on the push notification, and aceptar presses the
 * dialog's positive button. Results are checked in SharedPreferences, in the notifications posted,
 * in the WebView's last URL and in the lines the server prints. The static tracking listener is
 * reset before each test so that tests don't affect one another.
 */
package com.dordetec.m7citizensecurity.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordetec.m7citizensecurity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Protocols and modes: the gender-violence protocol (pushes 17 and 19, the 3-2-1 notification, the
 * harassment incident, re-armed on boot), the tracking protocol and risk (pushes 8-11, positions),
 * the agent mode and the GPS-off incident, each from its own start against the stand-in back end.
 */
@RunWith(AppRunner.class)
public class ProtocolsAndModesTest {

    /**
     * The security host's base URL for city 59; registrado calls it directly, outside the app.
     */
    private static final String SEGURIDAD = "https://sec1.app.example/59";

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The user taps the push's notification: its intent reaches the running ActividadPpal. */
    private void tocar(ActivityController<ActividadPpal> pantalla) {
        // Push notifications are posted under id 123456; the PendingIntent's saved intent is
        // handed to the running activity with newIntent, as Android would on a tap.
        Notification n = shadowOf(nm).getNotification(123456);
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        pantalla.newIntent(intent);
        AppLauncher.idle(pantalla.get());
    }

    /** The user answers "Sí" in the open dialog. */
    private static void aceptar(ActivityController<ActividadPpal> pantalla) {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must be open, so a test fails here if the app did not ask.
        assertTrue(dialogo.isShowing());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted on the main looper.
        AppLauncher.idle(pantalla.get());
    }

    /** A user registered and activated in the back end, and known to the app. */
    private static void registrado(SharedPreferences prefs, String email, String uid) throws Exception {
        // The request id comes from the uid, so "uid-vg-1" gives "pet-uid-vg-1"; it is used again
        // in the activation URL.
        String idpeticion = "pet-" + uid;
        String cuerpo = "email=" + URLEncoder.encode(email, "UTF-8") + "&hash=" + Gestor.md5(Constantes.CLAVE_CIFRADO
                + email.toLowerCase().replaceAll("[^A-Za-z0-9]", "")) + "&idpeticion=" + idpeticion + "&uid=" + uid
                + "&telefono=600111222&nombre=Ana";
        HttpURLConnection alta = (HttpURLConnection) new URL(SEGURIDAD + "/reg_new.json").openConnection();
        alta.setDoOutput(true);
        alta.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = alta.getOutputStream()) {
            os.write(cuerpo.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response sends the form; the registration endpoint must answer with the body
        // "OK".
        assertEquals("OK", new String(alta.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        HttpURLConnection activar = (HttpURLConnection) new URL(SEGURIDAD + "/activate/" + idpeticion + ".htm").openConnection();
        assertEquals(200, activar.getResponseCode());
        // commit writes synchronously, so the app finds the user when it starts right after.
        prefs.edit().putString("usuario_email", email).putString("usuario_uid", uid)
                .putString("usuario_telefonopropio", "600111222").commit();
    }

    /** The title the VG notification shows now ("M7CS", or 3, 2, 1 during the countdown). */
    private String tituloVG() {
        // The VG notification uses id 12345, which is separate from the push's 123456.
        Notification n = shadowOf(nm).getNotification(12345);
        if (n == null || n.contentView == null) return null;
        // The RemoteViews are inflated into real views so that the title's text can be read.
        View vista = n.contentView.apply(app, new FrameLayout(app));
        TextView titulo = vista.findViewById(R.id.lbltitle_vg);
        // A missing notification gives null, which the polling loop ignores; a layout without the
        // title view counts as the "enviada" state.
        return titulo == null ? "enviada" : titulo.getText().toString();
    }

    /**
     * backgroundGeoLocListener is static, so a listener set by an earlier test would otherwise
     * still be there.
     */
    @Before
    public void procesoNuevo() {
        // Each test is a fresh process: no tracking listener registered yet
        ComprobadorBroadcastReceiver.backgroundGeoLocListener = null;
    }

    /** A configured app with a user and notifications allowed, whose FCM token is still to register. */
    private SharedPreferences preparada(String email) {
        SharedPreferences prefs = AppLauncher.configurada(59);
        // Notifications are granted so the app can post the protocol and push notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The flag marks the FCM token as not yet sent; the tests that need registration wait for
        // registration_id.
        prefs.edit().putBoolean("pushid_no_enviado", true).putString("usuario_email", email).commit();
        return prefs;
    }

    private static Map<String, String> datos(int tipo, int id) {
        // For example, datos(17, 701) gives tipo_asociado "17", ALERTA "Aviso 17", IDENTIFICADOR
        // "701" and TIPO "2".
        return Map.of("tipo_asociado", String.valueOf(tipo), "ALERTA", "Aviso " + tipo, "IDENTIFICADOR", String.valueOf(id), "TIPO", "2");
    }

    /** The tracking service that ComprobadorBroadcastReceiver asked Android to start, now running. */
    private GeoLocListener geolocArrancado() {
        // Each getNextStartedService call removes one queued start, so any other service started
        // before is skipped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(GeoLocListener.class.getName())) {
                // Robolectric only records the start request, so the service is built here and
                // taken through onCreate and onStartCommand with flags 0 and startId 1.
                return Robolectric.buildService(GeoLocListener.class, i).create().startCommand(0, 1).get();
            }
        }
        // The queue emptied without a start of GeoLocListener.
        throw new AssertionError("GeoLocListener not started");
    }

    private static LocationManager ubicacion() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    /** The device gets a fix there. */
    private static void posicion(double lat, double lon) {
        // Every fix in this class uses the same third argument, 30.
        AppLauncher.posicion(lat, lon, 30);
    }

    @Test
    public void genderViolenceFromPushToHarassmentIncidentThenOffAndOnAgainAtBoot() throws Exception {
        SharedPreferences prefs = preparada("ana.vg@example.com");
        BackendStub servidor = new BackendStub();
        try {
            // The user is registered and activated before the start, so the app knows the user
            // when it comes up.
            registrado(prefs, "ana.vg@example.com", "uid-vg-1");
            ActivityController<ActividadPpal> pantalla = AppLauncher.start();

            // Push 17 needs a tap and then a "Sí" to turn the protocol on.
            AppLauncher.push(datos(17, 701));
            tocar(pantalla);
            aceptar(pantalla);
            AppLauncher.esperar(() -> prefs.getBoolean("vg_protocol_activated", false) && "M7CS".equals(tituloVG()));
            // The server logs the activation call together with the status it returned.
            assertTrue(servidor.salida().contains("POST /59/activate_vg/1.json -> 200"));

            // A tap on the VG notification starts the 3-2-1 countdown, then the harassment incident
            PendingIntent toque = PendingIntent.getBroadcast(app, 9911, new Intent(app, GenreViolenceNotification.class),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            // FLAG_NO_CREATE returns the PendingIntent the app already registered with request
            // code 9911 instead of making a new one, and gives null if there is none.
            toque.send();
            // A LinkedHashSet keeps the order in which titles are first seen and drops repeats, so
            // many polls of the same title add it once.
            Set<String> vistos = new LinkedHashSet<>();
            AppLauncher.esperar(() -> {
                String t = tituloVG();
                if (t != null) vistos.add(t);
                return "enviada".equals(t);
            });
            assertEquals("[M7CS, 3, 2, 1, enviada]", vistos.toString());
            // The incident reaches the server as type 10004 from the registered email.
            assertTrue(servidor.salida().contains("type 10004 from ana.vg@example.com"));

            // The device restarts: the protocol's notification comes back
            nm.cancelAll();
            // The notifications were cancelled just before, so a VG title here shows that the boot
            // receiver posted it again.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, ComprobadorBroadcastReceiver.class));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("M7CS", tituloVG());

            AppLauncher.push(datos(19, 702));
            // Push 19 turns the protocol off on delivery, with no tap needed.
            assertFalse(prefs.getBoolean("vg_protocol_activated", true));
            assertNull(shadowOf(nm).getNotification(12345));
            // The countdown's thread ends 30 s after the incident; the notification stays off
            Thread.sleep(31_000);
            // Thirty-one seconds is one more than the 30 the countdown thread runs, so any late
            // repost would be visible here.
            assertNull(shadowOf(nm).getNotification(12345));
        } finally {
            servidor.stop();
        }
    }

    @Test
    public void trackingProtocolFromPushesToPositionsUntilDeactivated() throws Exception {
        SharedPreferences prefs = preparada("luis.plpv@example.com");
        BackendStub servidor = new BackendStub();
        try {
            ActivityController<ActividadPpal> pantalla = AppLauncher.start();
            // The pushes are sent only after the app has stored its registration_id.
            AppLauncher.esperar(() -> !prefs.getString("registration_id", "").isEmpty());
            AppLauncher.push(datos(8, 801));
            tocar(pantalla);
            aceptar(pantalla);
            assertTrue(prefs.getBoolean("protocolo_rastreo", false));
            // Push 10 sets high risk with a tap alone, with no dialog.
            AppLauncher.push(datos(10, 802));
            tocar(pantalla);
            assertTrue(prefs.getBoolean("alto_riesgo", false));

            // The charger is plugged in: the receiver starts the tracking service
            app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED).setClass(app, ComprobadorBroadcastReceiver.class));
            // Idling runs the receiver, which queues the service start that geolocArrancado picks
            // up.
            shadowOf(Looper.getMainLooper()).idle();
            GeoLocListener servicio = geolocArrancado();
            // Before any fix, the first risk position reaches the server as 0.0,0.0.
            AppLauncher.esperar(() -> servidor.salida().contains("position posicion_riesgo from luis.plpv@example.com at 0.0,0.0"));
            posicion(41.5381, 2.4445);
            // Once the fix arrives, it is sent as newplpvposition with its coordinates.
            AppLauncher.esperar(() -> servidor.salida().contains("position newplpvposition from luis.plpv@example.com at 41.5381,2.4445"));

            // Push 9 clears both flags and stops the service that is already running.
            AppLauncher.push(datos(9, 803));
            tocar(pantalla);
            assertFalse(prefs.getBoolean("protocolo_rastreo", true));
            assertFalse(prefs.getBoolean("alto_riesgo", true));
            // The running tracking service stops with it: its notice goes and nothing listens for positions
            assertTrue(shadowOf(servicio).isStoppedBySelf());
            // Id 2 is the tracking service's notification.
            assertNull(shadowOf(nm).getNotification(2));
            for (String proveedor : ubicacion().getAllProviders()) {
                assertTrue(shadowOf(ubicacion()).getLocationUpdateListeners(proveedor).stream().noneMatch(l -> l instanceof GeoLocListener));
            }
            AppLauncher.push(datos(11, 804));
            tocar(pantalla);
            // Push 11 sets perfil_predefinido to 0; the default of -1 shows whether the key was
            // written at all.
            assertEquals(0, prefs.getInt("perfil_predefinido", -1));
        } finally {
            servidor.stop();
        }
    }

    @Test
    public void agentModeFromTheCodePageToPatrolPositions() throws Exception {
        SharedPreferences prefs = preparada("agente.norte@example.com");
        BackendStub servidor = new BackendStub();
        try {
            // Because push 10 arrives before the start, the start opens the agent code page
            // instead of the home page.
            AppLauncher.push(datos(10, 901));
            ActivityController<ActividadPpal> pantalla = AppLauncher.start();
            assertEquals(Constantes.PREFIJO_FILE + "agente_codigo.html", ActividadPpal.preUrlactual);
            AppLauncher.esperar(() -> !prefs.getString("registration_id", "").isEmpty());

            // Activar: first the background location is explained and asked for...
            AppLauncher.call(pantalla.get(), "validaAppAgente(2)");
            // The first validaAppAgente(2) only explains and requests background location;
            // accepting grants it, but the agent is not yet validated.
            aceptar(pantalla);
            assertTrue(Permissions.checkForBackgroundPermission(app));
            assertFalse(prefs.getBoolean("APP_AGENTE_VALIDADA", false));
            // ...then, as the modal asks, the agent starts the process again
            AppLauncher.call(pantalla.get(), "validaAppAgente(2)");
            // The second call completes the validation and stores the patrol name the server
            // returns.
            assertEquals("Patrulla Norte", prefs.getString("KEY_NAME_AGENTMODE", ""));
            AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Modo agente activado: Patrulla Norte", shadowOf(aviso).getMessage().toString());
            // Confirming the notice moves the WebView to the agent home page.
            aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLauncher.idle(pantalla.get());
            assertEquals(Constantes.PREFIJO_FILE + "new_agent_home.html", ActividadPpal.preUrlactual);

            geolocArrancado();
            posicion(41.5400, 2.4400);
            // The fix 41.5400,2.4400 must appear in the log as 41.54,2.44, followed by patrol 2.
            AppLauncher.esperar(() -> servidor.salida().contains("position newagentposition from agente.norte@example.com at 41.54,2.44 patrol 2"));
        } finally {
            servidor.stop();
        }
    }

    @Test
    public void anAgentIncidentCarriesItsPhotosAndPatrol() throws Exception {
        SharedPreferences prefs = preparada("agente.sur@example.com");
        // The preferences describe an agent already validated as patrol 3, so the test skips the
        // code page.
        prefs.edit().putBoolean("APP_AGENTE_VALIDADA", true).putInt("identificador_patrulla", 3)
                .putString("KEY_NAME_AGENTMODE", "Patrulla Sur").commit();
        File foto = new File(app.getCacheDir(), "foto_agente.jpg");
        try (OutputStream os = new FileOutputStream(foto)) {
            // The 640x480 JPEG at quality 90 is the file whose byte length is checked later
            // against what the server received.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        BackendStub servidor = new BackendStub();
        try {
            ActivityController<ActividadPpal> pantalla = AppLauncher.start();
            // The agent home's link opens the agent incident page in the WebView
            ActividadPpal.wv.loadUrl(Constantes.PREFIJO_FILE + "agente_incidencia.html");
            AppLauncher.call(pantalla.get(), "openImagePicker()");
            // The picker request is captured and answered with RESULT_OK and the file's URI.
            Intent selector = shadowOf(pantalla.get()).getNextStartedActivityForResult().intent;
            shadowOf(pantalla.get()).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
            AppLauncher.idle(pantalla.get());
            // The preview is sent to the page as a base64 JPEG data URI inside a javascript: URL.
            assertTrue(shadowOf(ActividadPpal.wv).getLastLoadedUrl().startsWith("javascript:showAgentePrevia('<img src=\"data:image/jpeg;base64,"));

            AppLauncher.call(pantalla.get(), "setIncidencia('17', 'Vehículo mal estacionado')");
            AppLauncher.call(pantalla.get(), "enviarIncidenciaAgente()");
            AppLauncher.esperar(() -> shadowOf(ActividadPpal.wv).getLastLoadedUrl().startsWith("javascript:resultadoEnvioIncidencia("));
            // Group 1 captures the incident id the server assigns, and group 2 the size of the
            // photo it received.
            Matcher m = Pattern.compile("incident (\\d+) type 17 from agente.sur@example.com at [-0-9.]*,[-0-9.]* with photo \\((\\d+) bytes\\): Vehículo mal estacionado")
                    .matcher(servidor.salida());
            assertTrue(servidor.salida(), m.find());
            // The photo must reach the server with exactly the file's length.
            assertEquals(foto.length(), Long.parseLong(m.group(2)));
            assertTrue(servidor.salida().contains("incident " + m.group(1) + " by patrol 3 (Patrulla Sur)"));
            // The page is told the send succeeded, with the same incident id.
            assertEquals("javascript:resultadoEnvioIncidencia(true," + m.group(1) + ");", shadowOf(ActividadPpal.wv).getLastLoadedUrl());
        } finally {
            servidor.stop();
        }
    }

    @Test
    public void gpsOffIsReportedAndTheDialogShown() throws Exception {
        SharedPreferences prefs = preparada("eva.gps@example.com");
        // With tracking on, the start launches the tracking service that geolocArrancado picks up.
        prefs.edit().putBoolean("protocolo_rastreo", true).commit();
        BackendStub servidor = new BackendStub();
        try {
            AppLauncher.start();
            geolocArrancado();
            posicion(41.5, 2.4);
            // The user switches location off: Android tells the tracking listener
            AppLauncher.ubicacion(false);
            // The report is incident type 5000 and carries the last fix, 41.5,2.4.
            AppLauncher.esperar(() -> servidor.salida().contains("type 5000 from eva.gps@example.com at 41.5,2.4: GPS Desconectado"));
            // The main looper's clock is moved forward 30 seconds so that delayed work, such as
            // starting the dialog, runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Intent aviso = shadowOf(app).getNextStartedActivity();
            assertEquals(GPSOffDialog.class.getName(), aviso.getComponent().getClassName());
            // Its location button opens the location settings
            GPSOffDialog dialogo = Robolectric.buildActivity(GPSOffDialog.class, aviso).setup().get();
            dialogo.findViewById(R.id.gpsbutton).performClick();
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(dialogo).getNextStartedActivity().getAction());
        } finally {
            servidor.stop();
        }
    }
}
