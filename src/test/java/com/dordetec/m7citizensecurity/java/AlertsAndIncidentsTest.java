package com.dordetec.m7citizensecurity.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dordetec.m7citizensecurity.java.AppLauncher.call;
import static com.dordetec.m7citizensecurity.java.AppLauncher.esperar;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.dordetec.m7citizensecurity.R;
import com.dordetec.m7citizensecurity.java.widgets.appWidgetVG.AppWidgetSmall_VG;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;


/**
 * Alerts and incidents against the stand-in back end (stubs/backend): emergencies with
 * their beacon, police phones, photo incidents, person-search incidents and the timed preventive
 * alert. The start's device plays the GPS, the camera and the photo picker; stubs.GoogleSide plays
 * Google's geocoding.
 */
@RunWith(AppRunner.class)
public class AlertsAndIncidentsTest {

    static final String EMAIL = "ana.garcia@correo.example";

    /** The stand-in back end, for the tests that use it. */
    private BackendStub servidor;

    /** A configured app (city 59) whose user is registered, with the GPS at the given place. */
    private static void registrada(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO);
        AppLauncher.configurada(59).edit().putString("usuario_email", EMAIL).putString("usuario_telefonopropio", "600111222")
                .putString("perfil_idpeticion", "pet-0001").putString("usuario_uid", "UID-DISPOSITIVO").commit();
        gps(lat, lng);
    }

    /** The GPS gets a fix at the given place. */
    private static void gps(double lat, double lng) {
        AppLauncher.posicion(lat, lng, 186);
    }

    /** Waits until the back end has logged the line (a request, an incident it stores). */
    private void recibido(String linea) throws Exception {
        esperar(() -> servidor.salida().contains(linea));
    }

    /** The last JavaScript the app ran in the page. */
    private static String js(ActividadPpal app) {
        String url = shadowOf(app.wv).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    /** The incident's id in the page's result call: resultadoEnvio...(true,1001); */
    private static String id(ActividadPpal app) {
        return js(app).replaceAll(".*,(\\d+)\\);$", "$1");
    }

    @Test
    public void sosFromThePageSendsTheEmergencyStartsTheBeaconAndReportsTheCall() throws Exception {
        registrada(38.8794, -6.9707);
        servidor = new BackendStub();
        ActividadPpal app = AppLauncher.start().get();
        // Once the device has its UID from the back end (the start asks for it), video push is allowed
        esperar(() -> "06004".equals(ActividadPpal.postalcode) && !"UID-DISPOSITIVO".equals(ActividadPpal.preferencias.getStoredUID(app)));
        call(app, "setIncidencia('10003', 'Emergencia')");
        call(app, "enviarMensajeIncidencia(true)");
        esperar(() -> js(app).startsWith("javascript:resultadoEnvioEmergencia(true,"));
        recibido("incident " + id(app) + " type 10003 from " + EMAIL + " at 38.8794,-6.9707: Emergencia");
        assertEquals(id(app), "" + iniciada(i -> String.valueOf(i.getComponent()).endsWith("VideoPushActivity}"))
                .getLongExtra(Constantes.VIDEOPUSH_INTENT_PARAM_IDINCIDENCIA, 0));

        // The beacon: ServicioGeneral (started again by the page's startModoBaliza) schedules
        // RepeatingAlarm, which sends the GPS position
        String idBaliza = servicioIniciado(ServicioGeneral.class).getStringExtra("idBaliza");
        call(app, "startModoBaliza()");
        Intent baliza = servicioIniciado(ServicioGeneral.class);
        assertEquals(idBaliza, baliza.getStringExtra("idBaliza"));
        Robolectric.buildService(ServicioGeneral.class, baliza).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        esperar(() -> shadowOf(am).peekNextScheduledAlarm() != null);
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        recibido("GET /59/usergeoloc/1.json?lat=38.8794&lng=-6.9707&idbaliza=" + idBaliza);

        // The police phone of the postcode (cp_06004_ES), offered after the emergency; the call is reported
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Llamar a la policía? 092", shadowOf(dialogo).getMessage().toString());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppLauncher.idle(app);
        assertEquals("tel:092", iniciada(i -> Intent.ACTION_CALL.equals(i.getAction())).getDataString());
        recibido("GET /59/call/092__38.8794_-6.9707_pet-0001.htm?email=ana.garcia%40correo.example&alt=186.0 -> 200");
    }

    @Test
    public void theVgWidgetAndTheSosKeysSendTheEmergencyWithTheQuickLocation() throws Exception {
        registrada(38.8794, -6.9707);
        servidor = new BackendStub();
        Application application = RuntimeEnvironment.getApplication();
        String texto = application.getString(R.string.alertaMsg4);
        // A tap on the gender-violence widget opens the app for an emergency of type 10004
        AppWidgetManager awm = AppWidgetManager.getInstance(application);
        int widget = shadowOf(awm).createWidget(AppWidgetSmall_VG.class, R.layout.appwidget_vg);
        shadowOf(awm).getViewFor(widget).findViewById(R.id.buttonwidget).performClick();
        ActividadPpal app = abrir(shadowOf(application).getNextStartedActivity());
        esperar(() -> js(app).startsWith("javascript:resultadoEnvioEmergencia(true,"));
        assertTrue(ShadowToast.showedToast(application.getString(R.string.geoposicionando)));
        recibido("incident " + id(app) + " type 10004 from " + EMAIL + " at 38.8794,-6.9707: " + texto);

        // The SOS key (305) on the accessibility service does the same, from elsewhere
        gps(38.8801, -6.9712);
        MyAccessibilityService teclas = Robolectric.setupService(MyAccessibilityService.class);
        assertTrue(teclas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 305)));
        abrir(shadowOf(teclas).getNextStartedActivity());
        recibido(" type 10004 from " + EMAIL + " at 38.8801,-6.9712: " + texto);

        // In Barcelona (100) the widget only opens the app
        AppLauncher.configurada(100);
        int otro = shadowOf(awm).createWidget(AppWidgetSmall_VG.class, R.layout.appwidget_vg);
        shadowOf(awm).getViewFor(otro).findViewById(R.id.buttonwidget).performClick();
        Intent abre = shadowOf(application).getNextStartedActivity();
        assertEquals(ActividadPpal.class.getName(), abre.getComponent().getClassName());
        assertFalse(abre.hasExtra("widgetAPP_tipo_incidencia"));
    }

    @Test
    public void searchPushesSendTheEmergencyAndOfferToCallThePolice() throws Exception {
        registrada(38.8794, -6.9707);
        servidor = new BackendStub();
        Application application = RuntimeEnvironment.getApplication();
        AppLauncher.start();
        // Type 13: the emergency goes out silently, with the quick location
        push("13", "41", "");
        recibido(" type 10005 from " + EMAIL + " at 38.8794,-6.9707: ");
        NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());

        // Type 7: the emergency again, and a notification that asks about the beacon
        gps(38.8810, -6.9690);
        push("7", "42", "091");
        recibido(" type 10005 from " + EMAIL + " at 38.881,-6.969: ");
        Notification aviso = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(application.getString(R.string.pregunta_push_baliza), aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapped, the app offers to call the police phone the push brought
        abrir(shadowOf(aviso.contentIntent).getSavedIntent());
        AlertDialog pregunta = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).endsWith("\n\n091")).findFirst().get();
        pregunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("tel:091", iniciada(i -> Intent.ACTION_CALL.equals(i.getAction())).getDataString());
        recibido("GET /59/call/091__38.881_-6.969_pet-0001.htm");
    }

    @Test
    public void thePolicePhoneFollowsThePostcodeAndTheCountryWhereTheUserIs() throws Exception {
        registrada(38.8794, -6.9707);
        ActividadPpal app = AppLauncher.start().get();
        // Badajoz, 06004 (ES): its own phone (cp_06004_ES), and the Guardia Civil for the area
        esperar(() -> "06004".equals(ActividadPpal.postalcode));
        assertEquals("092", call(app, "getTelefonoSegunCodigoPostalActual(0)"));
        assertEquals("Policía Local", call(app, "getTelefonoSegunCodigoPostalActual(1)"));
        assertEquals("es", call(app, "getCountryCode()"));
        assertEquals("062;guardia_civil", call(app, "getPoliciaAdminArea()"));
        // Nice, 06300 (FR): that postcode has a phone in Spain only; France's police instead
        gps(43.7034, 7.2663);
        esperar(() -> "FR".equals(ActividadPpal.countrycode));
        assertEquals("17", call(app, "getTelefonoSegunCodigoPostalActual(0)"));
        assertEquals("Police<br/>nationale", call(app, "getTelefonoSegunCodigoPostalActual(1)"));
        assertEquals("fr", call(app, "getCountryCode()"));
        assertEquals("17;gendarmerie", call(app, "getPoliciaAdminArea()"));
        // Mataró, 08301 (ES), ten seconds on (the app asks for a fix every 10 s): no phone of its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        gps(41.5381, 2.4445);
        esperar(() -> "08301".equals(ActividadPpal.postalcode));
        assertEquals("0", call(app, "getTelefonoSegunCodigoPostalActual(0)"));
    }

    @Test
    public void textSharedFromAnotherAppAndACameraPhotoGoOutAsAnIncident() throws Exception {
        registrada(38.8794, -6.9707);
        servidor = new BackendStub();
        // Text shared from another app opens the incident screen, which takes it once
        Intent compartir = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Farola caída en la calle \"Mayor\", 'junto al 12'");
        ActividadPpal app = abrir(compartir);
        assertEquals(Constantes.PREFIJO_FILE + Constantes.SCREEN_ENVIOINCIDENCIAS, ActividadPpal.preUrlactual);
        String texto = (String) call(app, "getSharedTextToIncident()");
        assertEquals("Farola caída en la calle Mayor, junto al 12", texto);
        assertEquals("", call(app, "getSharedTextToIncident()"));

        // The camera takes its photo where the app asked (FileProvider); the gallery gets it (MediaStore), then the picker returns it
        call(app, "openWebPhotoCamera()");
        ShadowActivity.IntentForResult camara = shadowOf(app).getNextStartedActivityForResult();
        Uri salida = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertTrue(salida.toString(), salida.toString().startsWith("content://com.dordetec.m7citizensecurity.fileprovider/external_files/Pictures/"));
        ByteArrayOutputStream enGaleria = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), enGaleria);
        AppLauncher.camara(app, camara.intent);
        File foto = new File(Environment.getExternalStorageDirectory(), salida.getPath().substring("/external_files/".length()));
        assertEquals(foto.length(), enGaleria.size());
        AppLauncher.galeria(app, shadowOf(app).getNextStartedActivityForResult().intent);
        // The page shows a 300 px wide thumbnail
        assertTrue(js(app), js(app).contains("$('#thumb_imagen').html('<img src=\"data:image/jpeg;base64,"));
        byte[] miniatura = Base64.getMimeDecoder().decode(js(app).replaceAll(".*base64,([^\"]*)\".*", "$1"));
        Bitmap mini = BitmapFactory.decodeByteArray(miniatura, 0, miniatura.length);
        assertEquals(300, mini.getWidth());
        assertEquals(225, mini.getHeight());

        // Sent: the photo goes up with the text, the upload's progress on the progress bar
        call(app, "setIncidencia('17', '" + texto + "')");
        call(app, "enviarIncidencia()");
        esperar(() -> js(app).startsWith("javascript:resultadoEnvioIncidencia(true,"));
        recibido("incident " + id(app) + " type 17 from " + EMAIL + " at 38.8794,-6.9707 with photo ("
                + foto.length() + " bytes): " + texto);
        ProgressBar progreso = app.findViewById(R.id.progreso);
        assertEquals(100, progreso.getProgress());
        assertEquals(View.GONE, progreso.getVisibility());

        // A picked document whose provider gives no file path (the app's FileProvider here) is read through a copy;
        // each stream opened on it counts until closed
        byte[] bytes = Files.readAllBytes(foto.toPath());
        int[] abiertos = {0};
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(salida, () -> {
            abiertos[0]++;
            return new ByteArrayInputStream(bytes) {
                private boolean cerrado;
                @Override public void close() { if (!cerrado) abiertos[0]--; cerrado = true; }
            };
        });
        call(app, "openImagePicker()");
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(salida));
        AppLauncher.idle(app);
        assertTrue(js(app), js(app).contains("$('#thumb_imagen').html('<img src=\"data:image/jpeg;base64,"));
        assertEquals(0, abiertos[0]);

        // A share without the text extra opens the incident screen too, with no text
        ActividadPpal otra = abrir(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        assertEquals(Constantes.PREFIJO_FILE + Constantes.SCREEN_ENVIOINCIDENCIAS, ActividadPpal.preUrlactual);
        assertEquals("", call(otra, "getSharedTextToIncident()"));
    }

    @Test
    public void theAnswerToAnAuthorisedPersonSearchGoesOutAsAnIncident() throws Exception {
        registrada(38.8794, -6.9707);
        servidor = new BackendStub();
        ActividadPpal app = AppLauncher.start().get();
        call(app, "setIncidencia('18', 'La he visto en la estación de autobuses')");
        call(app, "enviarIncidenciaAutorizada('BUSQ-2027-14')");
        esperar(() -> js(app).startsWith("javascript:resultadoEnvioIncidencia(true,"));
        recibido("incident " + id(app) + " type 18 from " + EMAIL
                + " at 38.8794,-6.9707 for search BUSQ-2027-14: La he visto en la estación de autobuses");
    }

    @Test
    public void aTimedAlertCountsDownSendsThePositionAndStopsFromItsNotificationOrItsPage() throws Exception {
        registrada(38.8794, -6.9707);
        servidor = new BackendStub();
        Application application = RuntimeEnvironment.getApplication();
        ActividadPpal app = AppLauncher.start().get();
        call(app, "sendTimedAlertOperation('luis@correo.example, marta@correo.example', '15', 0, true)");
        recibido("POST /alert/timed/set.json -> 200");
        assertEquals(15, call(app, "getTiempoGuardadosALertaPreventiva()"));
        assertEquals("luis@correo.example, marta@correo.example", call(app, "getEmailsGuardadosAlertaPreventiva()"));
        assertEquals("true", call(app, "getPoliciaGuardadaAlertaPreventiva()"));

        // ComprobadorBroadcastReceiver starts GeoLocListener with a 15-minute countdown
        Robolectric.buildService(GeoLocListener.class, servicioIniciado(GeoLocListener.class)).create();
        NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        View[] cuenta = new View[1];
        esperar(() -> shadowOf(nm).getNotification(3) != null && ((TextView) (cuenta[0] = shadowOf(nm).getNotification(3)
                .contentView.apply(application, new FrameLayout(application))).findViewById(R.id.remainingTime)).length() > 0);
        View cuentaAtras = cuenta[0];
        String restante = ((TextView) cuentaAtras.findViewById(R.id.remainingTime)).getText().toString();
        assertTrue(restante, restante.matches("00:1[45]:\\d\\d"));
        // Its channel lets it show (Android blocks a channel of importance none)
        assertTrue(nm.getNotificationChannel(shadowOf(nm).getNotification(3).getChannelId()).getImportance() > NotificationManager.IMPORTANCE_NONE);

        // Each new position goes to the alert's beacon
        String idAlerta = application.getSharedPreferences("ActividadPpal", 0).getInt("idAlert", 0) + "";
        gps(38.8830, -6.9650);
        recibido("GET /59/usergeoloc/1.json?lat=38.883&lng=-6.965&alt=186.0&idbaliza=" + idAlerta);

        // Stop, on the notification: the countdown goes and the alert is cancelled on the server
        cuentaAtras.findViewById(R.id.btnStop).performClick();
        recibido("POST /alert/timed/cancel.json -> 200");
        assertNull(shadowOf(nm).getNotification(3));
        assertFalse(GeoLocListener.isPreventiva);
        String firma = application.getSharedPreferences("ActividadPpal", 0).getString("signature", "");
        assertTrue(Constantes.callHttpGet(UrlProvider.getSecurityAppWithCorporateIdUrl() + "/usergeoloc/1.json?lat=0&lng=0&idbaliza="
                + idAlerta + "&hash=" + firma).contains("\"continue\":\"false\""));

        // Another, cancelled from its page while countdown ticks wait on the main thread: no countdown comes back
        call(app, "sendTimedAlertOperation('luis@correo.example', '15', 0, false)");
        Robolectric.buildService(GeoLocListener.class, servicioIniciado(GeoLocListener.class)).create();
        esperar(() -> shadowOf(nm).getNotification(3) != null);
        Thread.sleep(2500);
        call(app, "cancelAlertaPreventiva()");
        esperar(() -> servidor.salida().split("POST /alert/timed/cancel.json").length > 2);
        assertNull(shadowOf(nm).getNotification(3));

        // A third, ended on the server (cancelled there): the reply to the next position stops the service and its countdown
        call(app, "sendTimedAlertOperation('luis@correo.example', '15', 0, false)");
        GeoLocListener servicio = Robolectric.buildService(GeoLocListener.class, servicioIniciado(GeoLocListener.class)).create().get();
        esperar(() -> shadowOf(nm).getNotification(3) != null);
        Thread fin = new Thread(() -> ActividadPpal.sendTimedAlertOperation(null, "", 1, false));
        fin.start();
        fin.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        gps(38.8794, -6.9707);
        esperar(() -> shadowOf(servicio).isStoppedBySelf());
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(3));
    }

    /** A push as FCM delivers it to the app's messaging service. */
    private static void push(String tipo, String identificador, String telefono) throws Exception {
        AppLauncher.push(Map.of("tipo_asociado", tipo, "IDENTIFICADOR", identificador, "TIPO", tipo,
                "ALERTA", "Búsqueda de una persona desaparecida", "codigo", telefono));
    }

    @Test
    public void theBeaconLoopStopsWhenTheServerSaysNotToContinue() throws Exception {
        registrada(38.8794, -6.9707);
        servidor = new BackendStub();
        Application application = RuntimeEnvironment.getApplication();
        AppLauncher.start();
        // A beacon the back end has already ended (or never knew)
        Intent baliza = new Intent(application, ServicioGeneral.class).putExtra("idBaliza", "999")
                .putExtra("hash", "caducada").putExtra("email", EMAIL);
        Robolectric.buildService(ServicioGeneral.class, baliza).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        esperar(() -> shadowOf(am).peekNextScheduledAlarm() != null);
        Intent alarma = shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent();
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Android makes a new receiver for each firing: the run keeps one location listener
        new RepeatingAlarm().onReceive(application, alarma);
        LocationManager lm = application.getSystemService(LocationManager.class);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().stream().filter(l -> l instanceof GestorLocalizacionRA).distinct().count());
        recibido("GET /59/usergeoloc/1.json?lat=38.8794&lng=-6.9707&idbaliza=999");
        esperar(() -> shadowOf(am).getScheduledAlarms().isEmpty());
        assertEquals(0, application.getSharedPreferences("RepeatingAlarm", 0).getInt("alarma_num", -1));
    }

    /** Opens the app with an intent (a widget's, a notification's, a share), as Android does. */
    private static ActividadPpal abrir(Intent intent) {
        assertNotNull("nothing opened the app", intent);
        AppLauncher.dispositivo();
        ActividadPpal app = Robolectric.buildActivity(ActividadPpal.class, intent).setup().get();
        AppLauncher.idle(app);
        return app;
    }

    /** Waits for an activity start that the app makes (among all it makes) and returns its intent. */
    private static Intent iniciada(Predicate<Intent> cual) throws Exception {
        List<Intent> vistas = new ArrayList<>();
        esperar(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) vistas.add(i);
            return vistas.stream().anyMatch(cual);
        });
        return vistas.stream().filter(cual).findFirst().get();
    }

    /** The intent of the last start of the given service. */
    private static Intent servicioIniciado(Class<?> servicio) {
        Intent ultimo = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(servicio.getName())) ultimo = i;
        }
        assertNotNull(servicio.getSimpleName() + " not started", ultimo);
        return ultimo;
    }

    /**
     * What a test (of this class or another) leaves running in the process is gone on the next
     * start: the beacon loop's sampling thread and listener (RepeatingAlarm), the countdown and
     * GeoLocListener's location listener.
     */
    @Before
    @After
    public void procesoNuevo() throws Exception {
        if (servidor != null) servidor.stop();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().startsWith(RepeatingAlarm.class.getName())) t.interrupt();
            }
        }
        if (GeoLocListener.mTimer != null) GeoLocListener.mTimer.cancel();
        GeoLocListener.isPreventiva = GeoLocListener.isBaliza = false;
        ComprobadorBroadcastReceiver.backgroundGeoLocListener = null;
        RepeatingAlarm.glra = null;
    }
}
