/*
 * Robolectric tests that drive the main activity through the calls its pages make on the
 * JavaScript bridge. Each test runs against a BackendStub started before it and stopped after it,
 * and then checks the pages loaded, the activities started, the preferences written and the
 * requests the stub logged. Helpers build a WebNavigationActivity and call its bridge methods by
 * reflection, register users with HTTPS requests of their own, start the video server as a
 * separate JVM, and count Volley's network threads. Much of the app's output is read from the
 * static fields ActividadPpal.wv and preUrlactual after the main looper idles, so assertions wait
 * on them through AppLauncher.esperar.
 */
package com.dordetec.m7citizensecurity.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.dordetec.m7citizensecurity.R;
import com.dordetec.m7citizensecurity.java.barcode.BarecodeActivity;
import com.dordetec.m7citizensecurity.java.videopush.VideoPushActivity;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * The other screens and tools: backoffice login, M7Pass QR and bollards, plate
 * check, permissions report, sharing an alert, the assistant and video push, each from the bridge
 * call its page makes, against the stand-ins.
 */
@RunWith(AppRunner.class)
public class ScreensAndToolsTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards; it holds the image that
     * the share test writes.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * The backoffice test replaces this field partway through, so despues stops whichever instance
     * is current.
     */
    private BackendStub servidor;

    @Before
    public void antes() throws Exception {
        // A new stub for each test, so each test starts with no sessions left over from earlier
        // tests.
        servidor = new BackendStub();
    }

    @After
    public void despues() throws Exception {
        // Stops the current instance, which may be the one recreated inside a test.
        servidor.stop();
    }

    /* ---------------------------------------------------------------- 19 Backoffice */

    @Test
    public void theBackofficeTokenIsKeptUnderTheUsersAuthenticationAndLogsInAgain() throws Exception {
        SharedPreferences prefs = AppLauncher.configurada(59);
        ActividadPpal app = AppLauncher.start().get();

        // No token yet: the SSO login form opens in the web navigation screen
        AppLauncher.call(app, "launchWebNavigationBackoffice()");
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call
        // returns the next launch.
        Intent intent = shadowOf(app).getNextStartedActivity();
        String login = intent.getStringExtra("url");
        assertTrue(login, login.startsWith("https://backoffice.app.example/sso/login/form?lang=es"));
        // Building the screen from the same intent makes it load the URL carried in the intent,
        // which the next line checks.
        WebView wv = webNavegacion(intent);
        assertEquals(login, shadowOf(wv).getLastLoadedUrl());

        // A page of another site gets nothing kept
        puente(wv, "https://otro.example/login", "storeAuthToken", "robado", "sso");
        // No prompt opens for a call from a page on another host, so no token can reach the
        // preferences this way.
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());

        // The operator logs in on the form; the page that comes back hands its token to the app,
        // which keeps it once the user confirms with a fingerprint or the device PIN
        String pagina = http("POST", login, "usuario=operador&clave=clave-boa");
        // Pulls the token and the login source out of the script call in the page the stub returns
        // after the form POST; \w+ limits both values to word characters.
        Matcher m = Pattern.compile("Android\\.storeAuthToken\\('(\\w+)', '(\\w+)'\\)").matcher(pagina);
        assertTrue(pagina, m.find());
        // Same call, but now from a page at the login URL.
        puente(wv, login, "storeAuthToken", m.group(1), m.group(2));
        // The token is written only after the prompt succeeds; idle runs the callbacks this posts
        // to the main thread.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppLauncher.idle(app);
        assertEquals("sso", prefs.getString("BOA_LOGIN_SOURCE", ""));
        String guardado = prefs.getString("BOA_TOKEN", "");
        // The stored value is not empty, yet it does not contain the raw token, so the token is
        // kept in some transformed form.
        assertTrue(!guardado.isEmpty() && !guardado.contains(m.group(1)));

        // Next time: authenticate, and the stored token logs in by itself
        AppLauncher.call(app, "launchWebNavigationBackoffice()");
        // With a token stored, the launch opens a prompt first and starts the web screen only
        // after it succeeds.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppLauncher.idle(app);
        intent = shadowOf(app).getNextStartedActivity();
        String autologin = intent.getStringExtra("url");
        assertTrue(autologin, autologin.contains("token=" + m.group(1) + "&loginSource=sso"));
        HttpURLConnection c = (HttpURLConnection) new URL(autologin).openConnection();
        // Redirects are not followed, so the stub's own answer can be checked: a 302 to the user
        // home means it accepted the token.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        assertEquals("/backendv4/user/home", c.getHeaderField("Location"));

        // The back end restarts and forgets the session: its page clears the token, and the
        // next time the login form opens again
        servidor.stop();
        servidor = new BackendStub();
        // The new stub has no session for the token, and its page asks the app to forget it.
        assertTrue(http("GET", autologin, null).contains("Android.clearAuthToken()"));
        puente(webNavegacion(intent), autologin, "clearAuthToken");
        // The default "x" would come back if the key had been removed, so clearAuthToken writes an
        // empty string rather than deleting the key.
        assertEquals("", prefs.getString("BOA_TOKEN", "x"));
        AppLauncher.call(app, "launchWebNavigationBackoffice()");
        // With the token cleared, the launch goes straight to the login form with no prompt.
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").startsWith("https://backoffice.app.example/sso/login/form"));
    }

    @Test
    public void aNewTokenCancelledAtThePromptKeepsTheOneStoredBefore() throws Exception {
        AppLauncher.configurada(59);
        ActividadPpal app = AppLauncher.start().get();
        AppLauncher.call(app, "launchWebNavigationBackoffice()");
        Intent intent = shadowOf(app).getNextStartedActivity();
        String login = intent.getStringExtra("url");
        WebView wv = webNavegacion(intent);
        puente(wv, login, "storeAuthToken", "primero", "sso");
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppLauncher.idle(app);

        // The operator logs in again, but cancels the prompt that would keep the new token
        puente(wv, login, "storeAuthToken", "segundo", "sso");
        // A cancelled prompt must leave the earlier token in place; the next auto-login still
        // carries "primero", not "segundo".
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelado");
        AppLauncher.idle(app);

        AppLauncher.call(app, "launchWebNavigationBackoffice()");
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppLauncher.idle(app);
        String autologin = shadowOf(app).getNextStartedActivity().getStringExtra("url");
        assertTrue(autologin, autologin.contains("token=primero&loginSource=sso"));
    }

    /** The web navigation screen opened with the intent; its web view. */
    static WebView webNavegacion(Intent intent) {
        // setup() runs create, start and resume, so the page load and web view client are in
        // place. Each call builds a new activity instance.
        return Robolectric.buildActivity(WebNavigationActivity.class, intent).setup().get().findViewById(R.id.webViewBck);
    }

    /** A bridge call that the page at url makes once loaded, on the web navigation screen. */
    static void puente(WebView wv, String url, String metodo, String... args) throws Exception {
        // onPageFinished runs first because the bridge acts on the page it last saw loaded, as the
        // other-host case in the backoffice test shows.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        Object bridge = shadowOf(wv).getJavascriptInterface("Android");
        // Every argument is a String, so the lookup finds only a method with exactly args.length
        // String parameters; any other signature throws NoSuchMethodException.
        Class<?>[] tipos = new Class<?>[args.length];
        java.util.Arrays.fill(tipos, String.class);
        bridge.getClass().getMethod(metodo, tipos).invoke(bridge, (Object[]) args);
        // Runs the work the bridge posts to the main thread before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* ---------------------------------------------------------------- 20 M7Pass */

    @Test
    public void aQrCodeReadByTheCameraIsValidatedAndTheScreenReturnsHome() throws Exception {
        SharedPreferences prefs = AppLauncher.configurada(59);
        // A registered email is needed both for the code request and for the app's own validation
        // call.
        String email = registrado(prefs, "ana.pass@example.com");
        ActividadPpal app = AppLauncher.start().get();
        app.loadURL(Constantes.PREFIJO_FILE + "M7Pass_new.html");
        AppLauncher.idle(app);
        // The M7Pass hands the user a single-use code, shown as a QR code
        String codigo = new JSONObject(http("GET", "https://sec1.app.example/59/singleusecode/2.json?email=" + email
                + "&hash=" + huella(email), null)).getString("code");

        AppLauncher.call(app, "launchBarcodeActivity()");
        // The result-launch intent is kept so receiveResult can hand the result back under the
        // same request.
        Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
        BarecodeActivity lector = Robolectric.buildActivity(BarecodeActivity.class, intent).setup().get();
        // The camera frame carries the code, and the test then waits until the reader finishes
        // itself.
        AppLauncher.fotograma(lector, codigo);
        AppLauncher.esperar(lector::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(lector).getResultCode());
        assertEquals(codigo, shadowOf(lector).getResultIntent().getStringExtra(BarecodeActivity.BarcodeObject));
        // The reader sent the code to the back end for validation before finishing.
        assertTrue(servidor.salida().contains("/59/m7p/getqrvalidation03/2.json?m7pt=" + codigo));
        // Gives the reader's result intent to the main activity, which then loads the home page.
        shadowOf(app).receiveResult(intent, Activity.RESULT_OK, shadowOf(lector).getResultIntent());
        AppLauncher.idle(app);
        assertEquals(Constantes.PREFIJO_FILE + "index.html", ActividadPpal.preUrlactual);
    }

    @Test
    public void aPlateIsRequestedForTheBollardsThenItsAssociationDeleted() throws Exception {
        SharedPreferences prefs = AppLauncher.configurada(59);
        ActividadPpal app = AppLauncher.start().get();
        app.loadURL(Constantes.PREFIJO_FILE + "M7Pass_new.html");
        // The device's UID, which the app asks for at start
        AppLauncher.esperar(() -> !prefs.getString("usuario_uid", "").isEmpty());

        AppLauncher.call(app, "accessRequestBollards('1234 bcd', 'carga y descarga', true)");
        // The plate '1234 bcd' comes back as 1234BCD: the space is removed and the letters are
        // upper-cased. esperarPagina matches only the exact latest script call.
        esperarPagina("resultadoAccesoBolardos(true,\"Solicitud de acceso registrada para 1234BCD\");");
        assertTrue(servidor.salida(), servidor.salida().contains("POST /59/accessrequest/2/"));

        AppLauncher.call(app, "deletedVinculationPlate('1234BCD')");
        esperarPagina("resultadoBorrarMatricula(true,\"Matrícula 1234BCD desvinculada\");");
    }

    /* ---------------------------------------------------------------- 21 Plate check */

    @Test
    public void aCheckedPlateShowsItsRequirementInThePage() throws Exception {
        SharedPreferences prefs = AppLauncher.configurada(59);
        registrado(prefs, "agente.lpr@example.com");
        ActividadPpal app = AppLauncher.start().get();
        app.loadURL(Constantes.PREFIJO_FILE + "new_agent_home.html");
        AppLauncher.esperar(() -> !prefs.getString("usuario_uid", "").isEmpty());

        AppLauncher.call(app, "checkPlate('1234-bcd')");
        // '1234-bcd' is normalised the same way, with the hyphen dropped, before the check.
        AppLauncher.esperar(() -> shadowOf(ActividadPpal.wv).getLastLoadedUrl().contains("setOutput"));
        assertEquals("javascript:(function(){setOutput(\"1234BCD: vehículo sustraído\",true);;})()",
                shadowOf(ActividadPpal.wv).getLastLoadedUrl());
        // Another check goes on the same request queue, starting no more threads
        long hilos = hilosVolley(), avisos = ShadowToast.shownToastCount();
        AppLauncher.call(app, "checkPlate('1234-bcd')");
        assertEquals(hilos, hilosVolley());
        // The repeated check is detected by a new toast rather than by the page.
        AppLauncher.esperar(() -> ShadowToast.shownToastCount() > avisos);
    }

    /* ---------------------------------------------------------------- 22 Permissions report */

    @Test
    public void thePermissionsReportIsSentToTheSupportService() throws Exception {
        AppLauncher.configurada(59);
        ActividadPpal app = AppLauncher.start().get();
        // The device's permission groups: the camera (granted) and the microphone (not)
        PermissionGroupInfo grupo = new PermissionGroupInfo();
        // One group holds both permissions, so the report lists them together.
        grupo.name = "android.permission-group.CAMERA_Y_AUDIO";
        shadowOf(app.getPackageManager()).addPermissionGroupInfo(grupo);
        for (String permiso : new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}) {
            PermissionInfo info = new PermissionInfo();
            info.name = permiso;
            info.group = grupo.name;
            shadowOf(app.getPackageManager()).addPermissionInfo(info);
        }

        // The bridge method returns the report as an HTML string.
        String informe = (String) AppLauncher.call(app, "checkAllPermissions()");
        // Granted ones first, without their package prefix
        assertTrue(informe, informe.contains("<span style=\"color:green;\">GRANT</span>:CAMERA<br>")
                && informe.contains("<span style=\"color:red;\">DENY</span>:RECORD_AUDIO<br>")
                && informe.lastIndexOf("GRANT") < informe.indexOf("DENY"));
        assertTrue(informe, informe.contains("OS version:35"));
        // The report is passed back inside single quotes, so the call succeeds only while the
        // report contains no single quote.
        AppLauncher.call(app, "sendDataToSAT('" + informe + "')");
        AppLauncher.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Data sent to SAT", ShadowToast.getTextOfLatestToast());
        assertTrue(servidor.salida().contains("POST /debug/mdiagnosticdata.json -> 200"));
    }

    /* ---------------------------------------------------------------- 23 Share an alert */

    @Test
    public void anAlertIsSharedWithItsTextAndImage() throws Exception {
        AppLauncher.configurada(59);
        ActividadPpal app = AppLauncher.start().get();
        File imagen = carpeta.newFile("alerta.png");
        // An 8 by 8 image whose width can be checked on the copy that the share makes.
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(imagen)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The first argument does not show up in the text. 'Farola rota SALTODELINEA {ARCHIVO}'
        // becomes "Farola rota\n(archivo adjunto)": the marker and the space before it turn into a
        // newline, and {ARCHIVO} becomes the attachment note. The text starts with "place | date"
        // and a blank line.
        AppLauncher.call(app, "shareAlert('12', 'Plaza Mayor', '16/12/2026', 'Farola rota SALTODELINEA {ARCHIVO}', '"
                + imagen.toURI() + "')");
        Intent selector = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        // The chooser wraps the real send intent, so the type, text and stream are read from
        // EXTRA_INTENT.
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", envio.getType());
        assertEquals("Plaza Mayor | 16/12/2026\n\nFarola rota\n(archivo adjunto)\n\nEnviado desde M7 Citizen Security\n"
                + "https://play.google.com/store/apps/details?id=com.dordetec.m7citizensecurity", envio.getStringExtra(Intent.EXTRA_TEXT));
        Uri adjunto = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dordetec.m7citizensecurity.fileprovider", adjunto.getAuthority());
        // The image is copied to share.png in the external cache and exposed through the
        // FileProvider; decoding the copy at width 8 shows it is the same image.
        assertEquals("/external_cache/share.png", adjunto.getPath());
        assertEquals(8, BitmapFactory.decodeFile(new File(app.getExternalCacheDir(), "share.png").getPath()).getWidth());
    }

    /* ---------------------------------------------------------------- 24 Assistant */

    @Test
    public void theAssistantsAnswerIsInsertedInThePage() throws Exception {
        SharedPreferences prefs = AppLauncher.configurada(59);
        ActividadPpal app = AppLauncher.start().get();
        AppLauncher.esperar(() -> !prefs.getString("usuario_uid", "").isEmpty());

        // (its Base64 has a '/')
        AppLauncher.call(app, "getChatbotMessage('¿Qué pasa? ¿Hay incidencias?')");
        // The answer is inserted as a script call with false as its second argument.
        esperarPagina("insertChatbotResponse(\"No consta ninguna incidencia enviada por usted.\", false);");
        // Another question goes on the same request queue, starting no more threads
        long hilos = hilosVolley();
        AppLauncher.call(app, "getChatbotMessage('¿Y el teléfono de información?')");
        assertEquals(hilos, hilosVolley());
        // Done once the page's latest call no longer carries the first answer.
        AppLauncher.esperar(() -> !shadowOf(ActividadPpal.wv).getLastLoadedUrl().contains("No consta"));
    }

    /* ---------------------------------------------------------------- 25 Video push */

    @Test
    public void anAgentPushesVideoOnAReservedChannelThatIsReleasedOnStop() throws Exception {
        SharedPreferences prefs = AppLauncher.configurada(59);
        registrado(prefs, "agente.video@example.com");
        // Marks the agent as validated, as video push requires.
        prefs.edit().putBoolean("APP_AGENTE_VALIDADA", true).commit();
        StringBuffer video = new StringBuffer();
        // The video server must be listening before the app reserves a channel that points at its
        // port; finally destroys the process and waits for it even when an assertion fails.
        Process servidorVideo = servidorVideo(video);
        try {
            ActividadPpal app = AppLauncher.start().get();
            app.loadURL(Constantes.PREFIJO_FILE + "new_agent_home.html");
            AppLauncher.esperar(() -> !prefs.getString("usuario_uid", "").isEmpty());

            // Allowed, a channel is reserved and bound; the user allows the microphone on the way
            AppLauncher.call(app, "startVideoStream()");
            Intent[] lanzada = new Intent[1];
            AppLauncher.esperar(() -> {
                AppLauncher.idle(app);
                // Drains every activity started so far and skips the others, such as the
                // microphone request, until the video push screen appears.
                for (Intent i; lanzada[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(VideoPushActivity.class.getName())) lanzada[0] = i;
                }
                return lanzada[0] != null;
            });
            Intent intent = lanzada[0];
            // The port comes from the channel the back end reserved, and the stream id must be a
            // positive value.
            assertEquals(8081, intent.getIntExtra("port", 0));
            assertTrue(intent.getLongExtra("videoPushStreamId", 0) > 0);

            ActivityController<VideoPushActivity> pantalla = Robolectric.buildActivity(VideoPushActivity.class, intent).setup();
            // The camera's frames go up once the server has opened the upload stream
            AppLauncher.esperar(() -> {
                // A null frame is fed on every poll until the server reports two frames received.
                AppLauncher.fotograma(pantalla.get(), null);
                return video.toString().contains(": 2 frames");
            });

            // Stopping the screen releases the channel with the back end and closes the upload,
            // which the video server logs as "closed ".
            pantalla.pause().stop();
            AppLauncher.esperar(() -> servidor.salida().contains("releaseVideoPushChannel.json -> 200")
                    && video.toString().contains("closed "));
            String salida = servidor.salida();
            for (String paso : new String[]{"POST /59/videopushallowed.json -> 200", "POST /videoPush/getAvaiableVideoPushChannel.json -> 200",
                    "POST /videoPush/setVideoPushChannelInUse.json -> 200", "POST /videoPush/updateTimestamp.json -> 200"}) {
                assertTrue(paso, salida.contains(paso));
            }
        } finally {
            servidorVideo.destroy();
            servidorVideo.waitFor();
        }
    }

    @Test
    public void aFailedVideoPushCheckIsRetriedWithoutFreezingTheScreen() throws Exception {
        SharedPreferences prefs = AppLauncher.configurada(59);
        registrado(prefs, "agente.reintento@example.com");
        ActividadPpal app = AppLauncher.start().get();
        AppLauncher.esperar(() -> !prefs.getString("usuario_uid", "").isEmpty());
        // With the stub stopped, every check fails on the network.
        servidor.stop();

        // Each of the three checks fails on the network, 5 s apart; the screen keeps answering
        String error = app.getString(R.string.msg_errorconexionlentaoerror);
        java.util.function.BooleanSupplier avisado = () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // parada holds the longest single stretch the main thread was busy: the startVideoStream
        // call itself, then each idle step.
        long t = System.currentTimeMillis(), fin = t + 60_000;
        AppLauncher.call(app, "startVideoStream()");
        long parada = System.currentTimeMillis() - t;
        while (!avisado.getAsBoolean() && System.currentTimeMillis() < fin) {
            t = System.currentTimeMillis();
            // idleFor advances the looper clock by 500 ms and runs the tasks now due, so retries
            // posted 5 s apart come due after about ten rounds each.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            parada = Math.max(parada, System.currentTimeMillis() - t);
            Thread.sleep(50);
        }
        // If the retry waits were slept on the main thread, three checks 5 s apart would block it
        // for at least 10 s in one step, far over the 2000 ms limit.
        assertTrue("the main thread stopped " + parada + " ms", parada < 2000);
        assertTrue(avisado.getAsBoolean());
    }

    /* ---------------------------------------------------------------- helpers */

    /**
     * The video stand-in (stubs/video) on the port the back end's channels name (8081), over HTTPS
     * with the stand-ins' certificate; what it prints goes to salida.
     */
    static Process servidorVideo(StringBuffer salida) throws Exception {
        // The keystore is looked up next to the file named by javax.net.ssl.trustStore, so that
        // property must be set.
        File almacen = new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "stub.p12");
        // Runs the server's source file in a new JVM, in single-file source mode, on port 8081
        // with --https; stderr is merged into stdout so one reader sees everything.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dkeystore=" + almacen, "stubs/video/VideoServer.java", "8081", "--https").redirectErrorStream(true).start();
        // A daemon thread copies each line into the StringBuffer, which is synchronised because
        // the test thread reads it while this thread writes, and echoes it with a prefix.
        Thread lector = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String linea; (linea = in.readLine()) != null; ) {
                    salida.append(linea).append('\n');
                    System.out.println("[video] " + linea);
                }
            } catch (Exception ignored) {
            }
        });
        lector.setDaemon(true);
        lector.start();
        // Waits until the first output starts with "listening on", or until the process exits; the
        // assertion then fails with the output as its message if it died.
        AppLauncher.esperar(() -> salida.toString().startsWith("listening on") || !p.isAlive());
        assertTrue(salida.toString(), p.isAlive());
        return p;
    }

    /** Volley's network threads now running. */
    static long hilosVolley() {
        // Counts every live thread in the JVM that is a NetworkDispatcher, whichever queue started
        // it.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    /** Waits for the page's script call that the app makes last. */
    static void esperarPagina(String llamada) throws Exception {
        // The whole URL must match, so only the app's latest script call counts; an earlier match
        // that was overwritten does not.
        AppLauncher.esperar(() -> ("javascript:" + llamada).equals(shadowOf(ActividadPpal.wv).getLastLoadedUrl()));
    }

    /**
     * A user registered with the back end (its form and the link in its mail), whose email the app
     * keeps as after registering; the app asks for its UID at start.
     */
    static String registrado(SharedPreferences prefs, String email) throws Exception {
        // nanoTime makes the request id unique on each call, so repeated registrations do not
        // collide.
        String idpeticion = "P" + System.nanoTime();
        // The form must answer exactly OK; the activation GET then follows the link the mail would
        // carry.
        assertEquals("OK", http("POST", "https://sec1.app.example/59/reg_new/void", "email=" + email
                + "&hash=" + huella(email) + "&idpeticion=" + idpeticion + "&nombre=Ana").trim());
        http("GET", "https://sec1.app.example/59/activate/" + idpeticion + ".htm", null);
        prefs.edit().putString("usuario_email", email).commit();
        return email;
    }

    static String huella(String email) {
        return Gestor.md5(Constantes.CLAVE_CIFRADO + email.toLowerCase().replaceAll("[^A-Za-z0-9]", ""));
    }

    /** An HTTPS request as the web view would make it; the page it answers. */
    static String http(String metodo, String url, String formulario) throws Exception {
        // With formulario null no body is sent; otherwise it goes out as a UTF-8 form body.
        // getInputStream throws for an error status, so a failed request fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(metodo);
        if (formulario != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(formulario.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
