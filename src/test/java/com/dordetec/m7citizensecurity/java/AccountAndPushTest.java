/*
 * Runs the app's registration, user linking, push-token and push-receiving paths end to end
 * against a BackendStub that logs the requests, mails, SMS and pushes it handles. The helpers wait
 * on that log and read codes and texts back out of it. The page is driven through
 * AppLauncher.call, and its answers are read from the last javascript: URL loaded in the WebView.
 * Pushes go straight to AppLauncher.push, and notifications are tapped by replaying their saved
 * intent. Each test configures the app before starting it and stops its back end in finally, so a
 * failed assertion does not leave the back end running.
 */
package com.dordetec.m7citizensecurity.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.GoogleSide;

/**
 * The account (registration by mailed code or SMS, linking users) and push messaging (token
 * registration with the server, receiving pushes), each from its own start against the stand-ins.
 */
@RunWith(AppRunner.class)
public class AccountAndPushTest {

    /** The last "javascript:..." call the app made on the page. */
    private static String ultimaLlamada() {
        // Each call the app makes into the page is a URL load, so the last loaded URL is its
        // latest call.
        return shadowOf(ActividadPpal.wv).getLastLoadedUrl();
    }

    /** The last match of the pattern in the back end's log, waiting for it. */
    private static String enLaSalida(BackendStub servidor, String patron) throws Exception {
        Pattern p = Pattern.compile(patron);
        // Waits until the pattern matches somewhere in the log, then scans the log to the end, so
        // that when a code was mailed more than once the newest one is returned.
        AppLauncher.esperar(() -> p.matcher(servidor.salida()).find());
        Matcher m = p.matcher(servidor.salida());
        String ultimo = null;
        while (m.find()) ultimo = m.group(1);
        return ultimo;
    }

    /** The registration form sent from the page, then the code the back end mailed typed in. */
    private static void registrar(ActividadPpal app, BackendStub servidor, String nombre, String email) throws Exception {
        // Split with limit -1 keeps trailing empty pieces, so the count is the number of mails to
        // this address plus one even when the log ends with one: "mail to a x mail to a" splits
        // into 3.
        int correos = servidor.salida().split("mail to " + email, -1).length;
        AppLauncher.call(app, "enviaRegistro('" + nombre + "', 'García', 'López', '" + email + "', '612345678', '08301', 'Mataró')");
        // Waiting for one more mail makes the code read next belong to this registration and not
        // to an earlier one for the same address.
        AppLauncher.esperar(() -> servidor.salida().split("mail to " + email, -1).length > correos);
        String codigo = enLaSalida(servidor, "mail to " + Pattern.quote(email) + ": code (\\d{6})");
        AppLauncher.call(app, "validarCodigoYMostrarMensaje('" + codigo + "', false)");
    }

    /** A push as FCM delivers it to the app's messaging service. */
    private static void push(String... datos) throws Exception {
        Map<String, String> valores = new LinkedHashMap<>();
        // Arguments are taken in order as key then value, so they must come in an even count, or
        // datos[i + 1] throws; the LinkedHashMap keeps that order.
        for (int i = 0; i < datos.length; i += 2) valores.put(datos[i], datos[i + 1]);
        AppLauncher.push(valores);
    }

    private static Notification notificacion() {
        // Gives null when no other notification is active, which the geofence test uses to show
        // that a push was not displayed.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The push's own notification: a gender-violence one (12345) that an earlier test's protocol left is not it
        return java.util.Arrays.stream(nm.getActiveNotifications()).filter(s -> s.getId() != 12345)
                .map(android.service.notification.StatusBarNotification::getNotification).findFirst().orElse(null);
    }

    /** The user taps the notification while the app runs. */
    private static void tocar(ActivityController<ActividadPpal> app, Notification n) {
        // The PendingIntent keeps the intent it was made with, and newIntent delivers it to the
        // running activity as a tap would. Idling then runs what that intent posts before the test
        // checks the result.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        app.newIntent(intent);
        AppLauncher.idle(app.get());
    }

    private static String dialogo() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog exists and also when the latest one was dismissed, so a dismissed
        // dialog does not count as shown.
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
    }

    /** An app configured for Mataró with the permissions and notifications allowed, this device's push id registered. */
    private static SharedPreferences configurada(String pushId) {
        // 59 is the first segment of the paths the back end logs, as in GET /59/ADD_ID/. commit
        // writes synchronously, so the values are in place before the app starts and reads them.
        SharedPreferences prefs = AppLauncher.configurada(59);
        prefs.edit().putString("app_modality_version", "cities").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Without a push id the key stays unset, which lets the token test see the app store the
        // token FCM hands it.
        if (pushId != null) prefs.edit().putString("registration_id", pushId).commit();
        return prefs;
    }

    /* ------------------------------------------------------------------ 6. Registration */

    @Test
    public void registrationIsSentThenConfirmedWithTheMailedCode() throws Exception {
        SharedPreferences prefs = configurada(null);
        BackendStub servidor = new BackendStub();
        try {
            ActividadPpal app = AppLauncher.start().get();
            AppLauncher.call(app, "enviaRegistro('Ana', 'García', 'López', 'ana@example.com', '612345678', '08301', 'Mataró')");
            // Sending the form moves the page to the sent-registration screen, and the app reports
            // that it is waiting for a code.
            assertEquals(Constantes.PREFIJO_FILE + "Registro_enviado.html", ActividadPpal.preUrlactual);
            assertEquals(true, AppLauncher.call(app, "isRequestingRegister()"));
            String codigo = enLaSalida(servidor, "mail to ana@example\\.com: code (\\d{6})");
            // A wrong code leaves the app unregistered
            String otro = String.format("%06d", (Integer.parseInt(codigo) + 1) % 1_000_000);
            AppLauncher.call(app, "validarCodigoYMostrarMensaje('" + otro + "', false)");
            assertFalse(app.isRegistered());
            AppLauncher.call(app, "validarCodigoYMostrarMensaje('" + codigo + "', false)");
            // Only the right code stores the email, returns the page to index.html and activates
            // the registration on the back end.
            assertEquals("ana@example.com", prefs.getString("usuario_email", ""));
            assertEquals(Constantes.PREFIJO_FILE + "index.html", ActividadPpal.preUrlactual);
            assertTrue(servidor.salida().contains("registration active: ana@example.com"));
        } finally {
            servidor.stop();
        }
    }

    @Test
    public void theSmsCodeIsReadByTheRetrieverAndConfirmsTheRegistration() throws Exception {
        SharedPreferences prefs = configurada(null);
        BackendStub servidor = new BackendStub();
        try {
            ActividadPpal app = AppLauncher.start().get();
            // The form is sent only after the app has stored the uid that the start gets from the
            // back end.
            AppLauncher.esperar(() -> !prefs.getString("usuario_uid", "").isEmpty());
            AppLauncher.call(app, "enviaRegistro('Bea', 'Puig', 'Soler', 'bea@example.com', '612345678', '08301', 'Mataró')");
            AppLauncher.call(app, "requestSMSCode('612345678')");
            // Asking for the code moves the page to the SMS screen asynchronously, so the test
            // waits for that screen.
            AppLauncher.esperar(() -> (Constantes.PREFIJO_FILE + "Registro_receiveSMS.html").equals(ActividadPpal.preUrlactual));
            String sms = enLaSalida(servidor, "SMS to 612345678: (.*)");
            // The reluctant .*? makes the first run of six digits the code, so "código 123456"
            // gives 123456. This assumes a one-line SMS, because . does not match a newline.
            String codigo = sms.replaceAll(".*?(\\d{6}).*", "$1");
            // The SMS reaches the phone: Play services hands it to the app, which fills the code in
            assertTrue(GoogleSide.SmsRetrieverSide.recibirSms(app, sms));
            AppLauncher.idle(app);
            assertEquals("javascript:fillSMSCode(\"" + codigo + "\");", ultimaLlamada());
            AppLauncher.call(app, "validateSMSCode('" + codigo + "', '612345678')");
            AppLauncher.esperar(() -> "bea@example.com".equals(prefs.getString("usuario_email", "")));
            assertTrue(servidor.salida().contains("registration active: bea@example.com"));
            // Another SMS within half an hour is not asked for: the page is told how long to wait
            AppLauncher.call(app, "requestSMSCode('612345678')");
            assertEquals("javascript:alert_SMS('30')", ultimaLlamada());
            // Two pieces mean exactly one "SMS to " in the log, so the second request never
            // reached the back end.
            assertEquals(2, servidor.salida().split("SMS to ", -1).length);
        } finally {
            servidor.stop();
        }
    }

    @Test
    public void aFullProfileKeepsItsDisabilityAndAnIncompleteUserStoresNothing() throws Exception {
        SharedPreferences prefs = configurada(null);
        // No activity is given, so each call below is passed the application as its context.
        Preferencias preferencias = new Preferencias((ActividadPpal) null);
        // A full profile keeps its disability apart from its blood group
        JSONObject perfil = new JSONObject().put("name", "Ana").put("surname1", "García").put("email", "ana@example.com")
                .put("phone", "612345678").put("address", "Rambla 1").put("province", "Barcelona").put("city", "Mataró")
                .put("year", "1990").put("idCountry", "34").put("pc", "08301").put("nif", "12345678Z")
                .put("igrupoSanguineo", "3").put("minusvalia", "1");
        for (String clave : new String[]{"surname2", "uid", "alergias", "ss", "contactoTelefono", "tipo_estancia", "latitud", "longitud",
                "telefono_c1", "telefono_c2", "telefono_c3", "telefono_c4", "telefono_c5", "idPerfil", "comercio_nombre",
                "comercio_direccion", "comercio_telefono"}) perfil.put(clave, "null");
        preferencias.setUsuarioFullFromJson(RuntimeEnvironment.getApplication(), perfil);
        // The disability "1" is stored as the int 1, separately from igrupoSanguineo.
        assertEquals(1, prefs.getInt("perfil_minusvalia", -1));
        // The back end's user without its NIF leaves the stored user as it was
        JSONObject usuario = new JSONObject().put("userData", new JSONObject().put("name", "Bea").put("surname1", "Puig")
                .put("surname2", "Soler").put("email", "bea@example.com").put("phone", "612345678").put("address", "")
                .put("pc", "08301").put("city", "Mataró").put("province", "Barcelona").put("country", "34").put("year", "1990")
                .put("uid", "u1"));
        // This userData has no nif, and the name and NIF stored above remain. The check therefore
        // depends on the first half of the test having run.
        preferencias.getUsuarioFromJson(RuntimeEnvironment.getApplication(), usuario, "P1");
        assertEquals("Ana", prefs.getString("usuario_nombre", ""));
        assertEquals("12345678Z", prefs.getString("usuario_nif", ""));
    }

    /* ------------------------------------------------------------------ 7. Linking users */

    @Test
    public void aLinkRequestIsSentAcceptedFromItsPushAndDeleted() throws Exception {
        // Both users register on this phone, so this push id is where the back end sends the link
        // request meant for Bea.
        configurada("fcm:este-movil");
        BackendStub servidor = new BackendStub();
        try {
            ActivityController<ActividadPpal> app = AppLauncher.start();
            // Bea is registered first so that the back end knows her address when Ana asks to link
            // her. clearRegister drops the local user before the next registration.
            registrar(app.get(), servidor, "Bea", "bea@example.com");
            AppLauncher.call(app.get(), "clearRegister()");
            registrar(app.get(), servidor, "Ana", "ana@example.com");
            // Ana asks to link Bea; the back end pushes the request to Bea's phone
            AppLauncher.call(app.get(), "vincularEmail('bea@example.com')");
            // The result arrives asynchronously: the wait stops on its prefix, and the next line
            // checks the whole text.
            AppLauncher.esperar(() -> ultimaLlamada().startsWith("javascript:resultadoVinculacion("));
            assertEquals("javascript:resultadoVinculacion(true,\"Solicitud de vinculación enviada a bea@example.com\");", ultimaLlamada());
            // The last type-16 push text in the log is read so that it can be replayed as FCM
            // would deliver it.
            String aviso = enLaSalida(servidor, "push to fcm:este-movil: tipo 16, (.*)");
            // Bea, on this phone now, gets the type-16 push and accepts from its notification
            AppLauncher.call(app.get(), "clearRegister()");
            registrar(app.get(), servidor, "Bea", "bea@example.com");
            // pantalla carries the requester's email. Tapping the notification shows the text in a
            // dialog whose positive button accepts the link.
            push("tipo_asociado", "16", "IDENTIFICADOR", "31", "ALERTA", aviso, "pantalla", "ana@example.com");
            tocar(app, notificacion());
            assertEquals(aviso, dialogo());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppLauncher.esperar(() -> "Vinculación aceptada con ana@example.com".equals(dialogo()));
            AppLauncher.call(app.get(), "deleteVinculation('ana@example.com', 1)");
            AppLauncher.esperar(() -> ultimaLlamada().startsWith("javascript:resultadoDesvinculacion("));
            assertEquals("javascript:resultadoDesvinculacion(true,\"Vinculación con ana@example.com eliminada\");", ultimaLlamada());
        } finally {
            servidor.stop();
        }
    }

    /* ------------------------------------------------------------------ 17. Push token */

    @Test
    public void thePushTokenIsRegisteredThenUpdatedWhenFcmRenewsIt() throws Exception {
        SharedPreferences prefs = configurada(null);
        BackendStub servidor = new BackendStub();
        try {
            AppLauncher.start();
            // The messaging service is created directly so that onNewToken can be called as FCM
            // would call it.
            MyFirebaseMessagingService servicio = Robolectric.setupService(MyFirebaseMessagingService.class);
            String token = FirebaseMessaging.getInstance().getToken().getResult();
            servicio.onNewToken(token);
            AppLauncher.esperar(() -> token.equals(prefs.getString("registration_id", "")));
            // The comma after the token keeps a longer id that merely starts with it from
            // matching.
            assertTrue(servidor.salida().contains("GET /59/ADD_ID/" + token + ","));
            // The default is true, so a missing key fails as well.
            assertFalse(prefs.getBoolean("pushid_no_enviado", true));
            // FCM renews the token: the server moves this device from the old id to the new one
            FirebaseMessaging.getInstance().deleteToken();
            String nuevo = FirebaseMessaging.getInstance().getToken().getResult();
            servicio.onNewToken(nuevo);
            AppLauncher.esperar(() -> nuevo.equals(prefs.getString("registration_id", "")));
            assertTrue(servidor.salida().contains("GET /59/UPDATE_ID/2.htm?old_id=" + token + "&new_id=" + nuevo + "&hash="));
        } finally {
            servidor.stop();
        }
    }

    /* ------------------------------------------------------------------ 18. Receiving pushes */

    @Test
    public void aPushIsShownReceiptedCountedStoredAndSeenOnTap() throws Exception {
        SharedPreferences prefs = configurada("fcm:este-movil");
        BackendStub servidor = new BackendStub();
        try {
            ActivityController<ActividadPpal> app = AppLauncher.start();
            push("tipo_asociado", "1", "TIPO", "1", "IDENTIFICADOR", "4711", "ALERTA", "Corte de tráfico en la Ronda",
                    "pantalla", "AlertasTemporizadas.html");
            Notification n = notificacion();
            assertEquals("Corte de tráfico en la Ronda", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The receipt must carry this push's id and have been answered with 200; lat and lon
            // may hold any value.
            enLaSalida(servidor, "GET /59/push/alive\\.json\\?pid=fcm:este-movil&lat=[^&]*&lon=[^&]*&identificador=(4711) -> 200");
            assertEquals(1, prefs.getInt("notification_unread_count_global", 0));
            // The stored alert keeps IDENTIFICADOR as a number, not as a quoted string.
            assertTrue(prefs.getString("ALERTAS", "").contains("\"IDENTIFICADOR\":4711"));
            // The tap opens the push's screen with its message, and the server hears it was seen
            tocar(app, n);
            assertEquals("Corte de tráfico en la Ronda", dialogo());
            assertEquals(Constantes.PREFIJO_FILE + "AlertasTemporizadas.html", ActividadPpal.preUrlactual);
            // The signature is Gestor.sha256_listado of the constant, the id and the push id
            // concatenated as text, for example the constant followed by "4711" and then
            // "fcm:este-movil".
            String firma = Gestor.sha256_listado(Constantes.CLAVE_CIFRADO_LECTURANOTIFICACIONES + 4711 + "fcm:este-movil");
            enLaSalida(servidor, "GET (/59/msgvisto/4711/fcm:este-movil/" + firma + "/2\\.json) -> 200");

            // A later push's tap shows its own message and page, while another alert waits stored
            push("tipo_asociado", "1", "TIPO", "1", "IDENTIFICADOR", "5101", "ALERTA", "Corte de agua en el centro");
            // The type-30 push has no pantalla, yet its tap opens ALERTAPREVENTIVA_Mapa.html and
            // marks it seen.
            push("tipo_asociado", "30", "TIPO", "30", "IDENTIFICADOR", "5102", "ALERTA", "Luis no ha cancelado su alerta");
            tocar(app, notificacion());
            assertEquals("Luis no ha cancelado su alerta", dialogo());
            assertEquals(Constantes.PREFIJO_FILE + "ALERTAPREVENTIVA_Mapa.html", ActividadPpal.preUrlactual);
            enLaSalida(servidor, "GET (/59/msgvisto/5102/fcm:este-movil/[0-9a-f]+/2\\.json) -> 200");
            // Opened from the launcher, the stored alert shows once
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            // A launcher intent with no push extras shows the stored 5101 alert. The second launch
            // shows nothing and ALERTAS is gone, so a stored alert appears once.
            app.newIntent(new Intent(app.get(), ActividadPpal.class));
            AppLauncher.idle(app.get());
            assertEquals("Corte de agua en el centro", dialogo());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            app.newIntent(new Intent(app.get(), ActividadPpal.class));
            AppLauncher.idle(app.get());
            assertNull(dialogo());
            assertFalse(prefs.contains("ALERTAS"));
        } finally {
            servidor.stop();
        }
    }

    @Test
    public void aGeofencedPushIsShownOnlyInsideItsAreaAndAPingOnlyReports() throws Exception {
        configurada("fcm:este-movil");
        // This places the phone inside the second push's area and outside the first's.
        AppLauncher.posicion(41.5381, 2.4445, 0);
        BackendStub servidor = new BackendStub();
        try {
            AppLauncher.start();
            // A geofence is a ring of lat,lng corners separated by semicolons. This box spans
            // 40.38 to 40.46 by -3.75 to -3.65, far from the phone.
            push("tipo_asociado", "2", "IDENTIFICADOR", "21", "ALERTA", "Aviso en Madrid",
                    "geofence", "40.38,-3.75;40.38,-3.65;40.46,-3.65;40.46,-3.75");
            assertNull(notificacion());
            push("tipo_asociado", "2", "IDENTIFICADOR", "22", "ALERTA", "Aviso en Mataró",
                    "geofence", "41.50,2.40;41.50,2.48;41.58,2.48;41.58,2.40");
            assertEquals("Aviso en Mataró", notificacion().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // A ping shows nothing: it has the location service checked and reports where the phone is
            push("tipo_asociado", "1000", "IDENTIFICADOR", "23");
            // The active notification still has the Mataró text, so the type-1000 push added no
            // notification of its own.
            assertEquals("Aviso en Mataró", notificacion().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .anyMatch(i -> Constantes.ACTION_STATUS.equals(i.getAction())));
            // Each of the three pushes, shown or not, is receipted with the phone's position.
            for (String id : new String[]{"21", "22", "23"}) {
                enLaSalida(servidor, "push/alive\\.json\\?pid=fcm:este-movil&lat=41\\.5381&lon=2\\.4445&identificador=(" + id + ") -> 200");
            }
        } finally {
            servidor.stop();
        }
    }
}
