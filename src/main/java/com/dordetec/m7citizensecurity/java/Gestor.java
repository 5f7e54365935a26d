package com.dordetec.m7citizensecurity.java;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.android.volley.Request;
import com.android.volley.Response;
import com.dordetec.m7.shared.CryptoUtils;
import com.dordetec.m7citizensecurity.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gestor de la app: pantallas del WebView principal, modales y avisos, hashes y las peticiones al
 * servidor que no tienen gestor propio (registro, incidencias, emergencias, vinculaciones, UID,
 * pantallas descargadas...). Los resultados para las páginas vuelven ejecutando JavaScript en el
 * WebView, como hace ActividadPpal.
 */
public class Gestor {

    /**
     * Tag for the informational and warning traces gated by Constantes.LOG; stack traces of errors
     * are logged under a separate error tag.
     */
    private static final String LOG_TAG = "DORDETEC_LOG_GENERAL";
    /**
     * Title of the dialogs for JavaScript alerts, linking results and the timed-alert error, all
     * shown through the two-argument MensajeModal or MensajeModalUrl.
     */
    private static final String TITULO = "M7 Citizen Security";
    /**
     * SQLite file holding screens downloaded from the server; getContenidoPantalla opens it at
     * schema version 1 on each call.
     */
    private static final String BBDD_ACTUALIZACIONES = "ActualizacionesPantallas.db";

    /**
     * Taken from the static ActividadPpal.actividad when this object is built; it can still be
     * null then, so getContexto and actividadVisible read the static again before use.
     */
    public ActividadPpal actividadppal;
    // Modal de un botón (mensajes, modo agente, geolocalización en segundo plano)
    public AlertDialog modal1Boton;
    // Modal de geolocalización "siempre": Sí / Ajustes / No
    public AlertDialog modal3Botones;
    /**
     * At most one of these is kept: MensajeModalSinBotones dismisses the previous one first. It is
     * built not cancelable, so only cierramensajeModalSinBotones closes it.
     */
    AlertDialog modalSinBotones;
    // Cierra el modal de una alerta recibida si nadie lo cierra antes; ActividadPpal lo cancela en onPause
    public CountDownTimer contador_alertamensaje;

    /**
     * Builds no state of its own; every method works on the activity picked up here or later
     * through getContexto.
     */
    public Gestor() {
        actividadppal = ActividadPpal.actividad;
    }

    /**
     * Returns the application context, not the activity, so it cannot host dialogs; it returns
     * null while no activity exists, and only some callers (Toast, isAgenteModeEnabled, getEmail)
     * check for that.
     */
    private Context getContexto() {
        if (actividadppal == null) actividadppal = ActividadPpal.actividad;
        return actividadppal == null ? null : actividadppal.getApplicationContext();
    }

    /* ---------------------------------------------------------------------------------------
     * Configuración
     * ------------------------------------------------------------------------------------- */

    public void configurarAplicacion() {
        // Runs before any screen loads, so that the chosen language and the current corporateId
        // are already in place when pages and URLs are built.
        Context context = getContexto();
        // Idioma elegido y corporateId del frontal antes de cargar pantallas y pedir URLs
        int idIdioma = ActividadPpal.preferencias.getIdIdioma(context);
        // A stored id of 0 means no language has been chosen yet, and the activity keeps its
        // current locale.
        if (idIdioma != 0) actividadppal.setAppLanguage(idIdioma);
        UrlProvider.updateCorporateId(context);
    }

    /**
     * Configures the single WebView the app draws its pages in; the two clients set below read and
     * write ActividadPpal statics on each page load.
     */
    public void configurarWebView(final WebView wv) {
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Las pantallas locales (file://) consultan al servidor y a otros ficheros locales
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // Required for the page's geolocation requests to reach onGeolocationPermissionsShowPrompt
        // below.
        settings.setGeolocationEnabled(true);
        // Lets media in the pages start playing without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);

        // Las alertas de JavaScript se muestran como modales de la app
        final JavascriptCallback alertas = mensaje -> MensajeModal(TITULO, mensaje);

        // Decides which links stay inside the WebView and records each finished page for the back
        // button and for resuming.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // Returning false lets the WebView load local pages itself; anything else (https,
                // tel:, mailto:...) is handed to another app.
                if ("file".equals(uri.getScheme())) return false;
                // Enlaces externos (web, tel:, mailto:...) fuera del WebView
                try {
                    // The same flag is set before every hand-off to another activity in this class
                    // (dialer, settings, photo picker, camera).
                    ActividadPpal.noExit = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    Log.e("DORDETEC_LOG_ERROR", "configurarWebView -> " + uri + ": " + e.getMessage());
                }
                // True is returned even when no app could open the link, so the WebView never
                // tries to load a non-file URL itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Updated on every finished load; the static is shared with ActividadPpal.
                ActividadPpal.urlactual = url;
                ActividadPpal.isLocalUrl = url != null && url.startsWith(Constantes.PREFIJO_FILE);
                // En las pantallas de inicio el botón atrás pregunta si salir; en el resto vuelve atrás.
                // El contenido descargado (loadDataWithBaseURL) no trae su nombre: es preUrlactual.
                boolean descargada = url == null || "about:blank".equals(url) || Constantes.PREFIJO_FILE.equals(url);
                // When the reported URL is null, about:blank or the bare asset prefix, the page
                // was injected as data, and its real name is the one stored in preUrlactual before
                // loading.
                ActividadPpal.backbutton_appexit = esPantallaInicio(descargada ? ActividadPpal.preUrlactual : url);
                // A JavaScript command queued before the page existed runs once here; it is
                // cleared before loading so that the javascript: load cannot run it a second time.
                if (!ActividadPpal.commandJSToExecute.isEmpty()) {
                    String comando = ActividadPpal.commandJSToExecute;
                    ActividadPpal.commandJSToExecute = "";
                    view.loadUrl("javascript:" + comando);
                }
            }
        });

        // Maps JavaScript alerts to native dialogs and answers the page's location prompts from
        // the app permissions.
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                alertas.alerta(message);
                // Confirming at once releases the page's script, which waits on alert() until the
                // JsResult is answered; the native dialog is shown afterwards and does not block
                // it.
                result.confirm();
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to the origin only while the app holds the location permission;
                // retain false means the WebView asks again on the next request.
                callback.invoke(origin, Permissions.checkGeolocationPermissions(wv.getContext()), false);
            }
        });
    }

    private static boolean esPantallaInicio(String url) {
        // A page without a URL counts as a start screen, so back then asks to leave the app.
        if (url == null) return true;
        String u = url.toLowerCase();
        return u.endsWith("index.html") || u.endsWith("home_mobility.html") || u.endsWith("home_barcelona.html")
                || u.endsWith("home_madrid.html") || u.endsWith("new_agent_home.html")
                || u.endsWith("seleccionar_idioma.html");
    }

    /* ---------------------------------------------------------------------------------------
     * Pantallas
     * ------------------------------------------------------------------------------------- */

    /**
     * Carga una pantalla: un nombre de html de los assets o una URL completa.
     */
    public void goToScreen(WebView wv, String urlOrHtmlFilename) {
        String url = urlOrHtmlFilename;
        if (!url.contains("://")) url = Constantes.PREFIJO_FILE + url;
        actividadppal.loadURL(url);
    }

    /**
     * The WebView argument is not read; the load always goes through ActividadPpal.loadURL on the
     * activity's own WebView.
     */
    public void showHome(WebView wv) {
        actividadppal.loadURL(getUrlHome());
    }

    /**
     * Same as showHome(wv) but passes forzarActualizacion on, which getContenidoPantalla uses to
     * skip the update check and download the screen directly.
     */
    public void showHome(WebView wv, boolean forzarActualizacion) {
        actividadppal.loadURL(getUrlHome(), forzarActualizacion);
    }

    /**
     * Mobility builds always start at home_mobility.html; every other build starts at index.html.
     */
    private String getUrlHome() {
        // LoadURLTask cambia index.html por la home del frontal o del agente
        if (ActividadPpal.preferencias.isMbolilityApp(getContexto())) {
            return Constantes.PREFIJO_FILE + "home_mobility.html";
        }
        return Constantes.PREFIJO_FILE + "index.html";
    }

    /**
     * Language picker; mustNotReturnToHomeOnResume lists it, so returning from outside the app
     * stays on it.
     */
    public void showSeleccionarIdioma(WebView wv) {
        goToScreen(wv, "seleccionar_idioma.html");
    }

    public void showWelcomeApp(WebView wv) {
        goToScreen(wv, "welcome_app.html");
    }

    public void showSelectCities(WebView wv) {
        goToScreen(wv, "seleccionar_ciudad.html");
    }

    public void showSeleccionarPerfilUsuario(WebView wv) {
        goToScreen(wv, "seleccionar_perfil.html");
    }

    public void showSwipeStart(WebView wv) {
        goToScreen(wv, "swipe_start.html");
    }

    /**
     * Tras elegir perfil: con los permisos ya concedidos a la home; si no, a la pantalla que los
     * explica y los pide (envío en segundo plano).
     */
    public void showEnvio2Plano(WebView wv) {
        // With the required permissions already granted, the explanatory screens are skipped;
        // mobility builds explain them on swipe_start.html, all others on
        // privacidadYnormasUso.html.
        if (Permissions.checkRequiredPermissions(getContexto())) {
            showHome(wv);
        } else if (ActividadPpal.preferencias.isMbolilityApp(getContexto())) {
            goToScreen(wv, "swipe_start.html");
        } else {
            goToScreen(wv, "privacidadYnormasUso.html");
        }
    }

    /**
     * Alerta con la que se abre la app (extras de la notificación): deja su mensaje para
     * MostrarMensajesAlUsuarioSiLosHay y abre la pantalla pendiente si la hay.
     */
    public void checkAlerta(Intent intent) {
        // Handles two independent sources in order: extras of a notification intent, then a page
        // stored under PAGE_TO_OPEN in the push preferences, which wins if both are present.
        Context context = getContexto();
        // Only intents flagged ALERTA carry a message or screen; other intents go straight to the
        // PAGE_TO_OPEN check.
        if (intent.getBooleanExtra("ALERTA", false)) {
            String mensaje = intent.getStringExtra("mensaje");
            if (mensaje != null && !mensaje.isEmpty()) {
                // Stored for MostrarMensajesAlUsuarioSiLosHay, which reads it through
                // MostrarMensaje and getMensaje.
                ActividadPpal.mensaje_al_arrancar = mensaje;
                // Cancelling any earlier timer leaves a single countdown, so an older alert cannot
                // close a newer dialog early.
                if (contador_alertamensaje != null) contador_alertamensaje.cancel();
                // Only onFinish acts: 60 000 ms after the alert it dismisses modal1Boton if still
                // showing, whichever message that dialog holds by then.
                contador_alertamensaje = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (modal1Boton != null && modal1Boton.isShowing()) modal1Boton.dismiss();
                    }
                };
                contador_alertamensaje.start();
            }
            // Removing the flag means a later call with the same intent neither stores the message
            // nor restarts the timer.
            intent.removeExtra("ALERTA");
            String pantalla = intent.getStringExtra("pantalla");
            // Only names ending in ".html" are loaded, e.g. "AlertasTemporizadas.html"; any other
            // value is ignored.
            if (pantalla != null && pantalla.endsWith(".html")) {
                goToScreen(ActividadPpal.wv, pantalla);
            }
        }
        SharedPreferences prefs = ActividadPpal.preferencias.getGCMPreferences(context);
        String pageToOpen = prefs.getString("PAGE_TO_OPEN", "");
        if (!pageToOpen.isEmpty()) {
            // Removed before navigating, so the stored page opens only once even if loading it
            // fails.
            prefs.edit().remove("PAGE_TO_OPEN").apply();
            goToScreen(ActividadPpal.wv, pageToOpen);
        }
    }

    /**
     * True only for a non-null, non-empty pending message; getMensaje then consumes it.
     */
    public boolean MostrarMensaje() {
        return ActividadPpal.mensaje_al_arrancar != null && !ActividadPpal.mensaje_al_arrancar.isEmpty();
    }

    /**
     * Devuelve el mensaje pendiente y lo da por mostrado.
     */
    public String getMensaje() {
        // Reads and clears in one step, so the message is shown once; a null pending value comes
        // back as "".
        String mensaje = ActividadPpal.mensaje_al_arrancar;
        ActividadPpal.mensaje_al_arrancar = "";
        return mensaje == null ? "" : mensaje;
    }

    /**
     * Pantallas cuyo contenido puede venir actualizado del servidor: las locales, una vez elegido
     * el frontal (la URL de actualización lleva su corporateId).
     */
    public boolean mustCheckUpdatesOnline(String url) {
        if (url == null) return false;
        String u = url.toLowerCase();
        return u.startsWith(Constantes.PREFIJO_FILE.toLowerCase()) && u.endsWith(".html")
                && ActividadPpal.getIDFrontal(getContexto()) != 0;
    }

    /**
     * Pantallas desde las que se sale un momento de la app (cámara, galería, permisos, SMS,
     * correo, lector QR...) y a las que hay que volver en lugar de a la home.
     */
    public boolean mustNotReturnToHomeOnResume(String url) {
        if (url == null) return false;
        String u = url.toLowerCase();
        String[] pantallas = {
                Constantes.SCREEN_ENVIOINCIDENCIAS, "agente_incidencia.html", "agente_codigo.html",
                "personasDesaparecidas.html", "Registro_receiveSMS.html", Constantes.URL_REGISTROENVIADO,
                Constantes.URL_REGISTROENVIADO_NEW, "registrate.html", "Registro.html", "beforeRegister.html",
                "MiCuenta.html", "MiCuenta_new.html", "M7SecurityPass.html", "M7Pass_new.html",
                "AlertasTemporizadas.html", "ALERTAPREVENTIVA_Mapa.html", "seleccionar_idioma.html",
                "welcome_app.html", "seleccionar_ciudad.html", "seleccionar_perfil.html", "swipe_start.html",
                "privacidadYnormasUso.html"
        };
        for (String pantalla : pantallas) {
            if (u.endsWith(pantalla.toLowerCase())) return true;
        }
        return false;
    }

    /**
     * Contenido de una pantalla actualizado por el servidor, guardado en SQLite por pantalla e
     * idioma. Devuelve "" si no hay versión propia (se carga la de los assets).
     */
    public String getContenidoPantalla(String url, String isoidioma, boolean forzarActualizacion) {
        // Network calls run inline here and the method returns only after them, so the caller
        // chooses the thread; the cached row is read first and used whenever the server gives
        // nothing newer.
        Context context = getContexto();
        String pantalla = url;
        if (pantalla.contains("?")) pantalla = pantalla.substring(0, pantalla.indexOf('?'));
        pantalla = pantalla.substring(pantalla.lastIndexOf('/') + 1);
        // Key per screen and language, e.g. "Registro.html_es"; the same screen in "ca" is cached
        // as a separate row.
        String clave = pantalla + "_" + isoidioma;
        // Rows are also scoped by frontal, so two frontals never share cached screens.
        String idEmpresa = String.valueOf(ActividadPpal.idfrontal);
        // The server URLs take the numeric language id, while the cache key above uses the ISO
        // code.
        int idioma = LangUtils.getIdIdioma(actividadppal);

        GestorActualizacionesSQL gestorSQL = new GestorActualizacionesSQL(context, BBDD_ACTUALIZACIONES, null, 1);
        // Opened per call and closed in the finally block, so every return and every exception
        // path releases it.
        SQLiteDatabase db = gestorSQL.getWritableDatabase();
        try {
            Map<String, Object> local = gestorSQL.obtenerPantallaEnBBDD(db, idEmpresa, clave);
            // With no cached row the version sent to the server is "0" and the content is "",
            // which makes the caller fall back to the asset file.
            String version = local == null || local.get("timestamp") == null ? "0" : (String) local.get("timestamp");
            String contenido = local == null || local.get("contenido") == null ? "" : (String) local.get("contenido");

            boolean actualizar = forzarActualizacion;
            if (!actualizar) {
                // Math.random() adds a fresh random value to each check URL; a failed GET returns
                // "", which fails JSON parsing and leaves actualizar false.
                String check = Constantes.callHttpGet(UrlProvider.getScreenCheckUpdateUrl(pantalla, Math.random(), idioma, version));
                try {
                    actualizar = new JSONObject(check).optBoolean("update", false);
                } catch (JSONException e) {
                    if (Constantes.LOG) Log.w(LOG_TAG, "getContenidoPantalla check_update " + pantalla + ": " + e.getMessage());
                }
            }
            if (actualizar) {
                // The activity is told an update is about to download before the synchronous fetch
                // below.
                actividadppal.mostrarMensajeActualizaciones();
                String respuesta = Funciones.HttpGet(actividadppal, UrlProvider.getScreenUpdateUrl(pantalla, idioma, version));
                try {
                    JSONObject json = new JSONObject(respuesta);
                    String nuevo = json.optString("contenido", "");
                    // Only non-empty content replaces the cache; its timestamp (0 if missing) is
                    // stored as text and becomes the version sent in the next check.
                    if (!nuevo.isEmpty()) {
                        gestorSQL.insertarActualizacion(db, idEmpresa, clave, String.valueOf(json.optLong("timestamp", 0)), nuevo);
                        contenido = nuevo;
                    }
                } catch (JSONException e) {
                    if (Constantes.LOG) Log.w(LOG_TAG, "getContenidoPantalla update " + pantalla + ": " + e.getMessage());
                }
            }
            // Returns the new content, the cached one, or "" when neither exists.
            return contenido == null ? "" : contenido;
        } finally {
            db.close();
        }
    }

    /* ---------------------------------------------------------------------------------------
     * Modales y avisos
     * ------------------------------------------------------------------------------------- */

    private static void enHiloPpal(Runnable r) {
        // On the main looper the work runs immediately, so a dialog is already showing when the
        // call returns; from other threads it is posted to ActividadPpal.UIHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else ActividadPpal.UIHandler.post(r);
    }

    /**
     * Dialogs need a live activity window; a missing or finishing activity makes callers drop the
     * dialog silently.
     */
    private boolean actividadVisible() {
        if (actividadppal == null) actividadppal = ActividadPpal.actividad;
        return actividadppal != null && !actividadppal.isFinishing();
    }

    /**
     * Shows on the given activity without checking whether it is finishing and keeps no reference
     * to the dialog.
     */
    public static void MensajeModal(Activity act, String mensaje) {
        enHiloPpal(() -> new AlertDialog.Builder(act)
                .setTitle(R.string.app_name)
                .setMessage(mensaje)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    /**
     * Reassigns modal1Boton, so the 60-second alert countdown and the activity close this dialog
     * and not an earlier one.
     */
    public void MensajeModal(String titulo, String mensaje) {
        enHiloPpal(() -> {
            if (!actividadVisible()) return;
            modal1Boton = new AlertDialog.Builder(actividadppal)
                    .setTitle(titulo)
                    .setMessage(mensaje)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        });
    }

    /**
     * Any previous no-button dialog is dismissed first, so a new progress-style message replaces
     * the old one.
     */
    public void MensajeModalSinBotones(String titulo, String mensaje) {
        enHiloPpal(() -> {
            if (!actividadVisible()) return;
            if (modalSinBotones != null && modalSinBotones.isShowing()) modalSinBotones.dismiss();
            modalSinBotones = new AlertDialog.Builder(actividadppal)
                    .setTitle(titulo)
                    .setMessage(mensaje)
                    .setCancelable(false)
                    .show();
        });
    }

    /**
     * Safe to call with nothing showing; the field is cleared either way.
     */
    public void cierramensajeModalSinBotones() {
        enHiloPpal(() -> {
            if (modalSinBotones != null && modalSinBotones.isShowing()) modalSinBotones.dismiss();
            modalSinBotones = null;
        });
    }

    /**
     * Mensaje que al aceptarlo lleva a la pantalla indicada.
     */
    public void MensajeModalUrl(String titulo, String mensaje, final String pantalla) {
        // Not cancelable, so the only way out is OK, which always navigates to the given screen.
        enHiloPpal(() -> {
            if (!actividadVisible()) return;
            modal1Boton = new AlertDialog.Builder(actividadppal)
                    .setTitle(titulo)
                    .setMessage(mensaje)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> goToScreen(ActividadPpal.wv, pantalla))
                    .show();
        });
    }

    /**
     * Modal con opciones. tipo 1: solo aceptar. tipo 2: "Sí" lleva al registro (o a la pantalla
     * "pantalla" del bundle), "No" cierra.
     */
    public void ModalConOpciones(String titulo, String mensaje, final Bundle bundle, final int tipo) {
        // Any tipo other than 2 gets a single OK button with no action.
        enHiloPpal(() -> {
            if (!actividadVisible()) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(actividadppal)
                    .setTitle(titulo)
                    .setMessage(mensaje);
            if (tipo == 2) {
                builder.setPositiveButton(R.string.action_si, (dialog, which) -> {
                    // A non-empty "pantalla" in the bundle wins; otherwise the store version
                    // decides, "cities" giving registrate.html and any other value
                    // beforeRegister.html.
                    String pantalla = bundle != null ? bundle.getString("pantalla", "") : "";
                    if (pantalla.isEmpty()) {
                        pantalla = ActividadPpal.preferencias.getstoreAppVersion(getContexto()).equals("cities")
                                ? "registrate.html" : "beforeRegister.html";
                    }
                    goToScreen(ActividadPpal.wv, pantalla);
                });
                builder.setNegativeButton(R.string.action_no, null);
            } else {
                builder.setPositiveButton(android.R.string.ok, null);
            }
            modal1Boton = builder.show();
        });
    }

    /**
     * La app se abrió desde el push de búsqueda (baliza): ofrece llamar a la policía del aviso.
     */
    public void MensajePerdido() {
        // The phone number is read when the dialog is built; without a number only "No" is offered
        // and no number is appended to the text.
        enHiloPpal(() -> {
            if (!actividadVisible()) return;
            final String telefono = ActividadPpal.TelefonoPolicia;
            AlertDialog.Builder builder = new AlertDialog.Builder(actividadppal)
                    .setTitle(R.string.app_name)
                    .setMessage(actividadppal.getString(R.string.pregunta_push_baliza)
                            + (telefono == null || telefono.isEmpty() ? "" : "\n\n" + telefono))
                    .setNegativeButton(R.string.action_no, null);
            if (telefono != null && !telefono.isEmpty()) {
                builder.setPositiveButton(R.string.action_si, (dialog, which) -> llamarTelefono(telefono));
            }
            modal1Boton = builder.show();
        });
    }

    /**
     * The call is reported to the server through NotifyCall before dialing; with CALL_PHONE
     * granted the call starts directly, otherwise the dialer opens with the number filled in.
     */
    private void llamarTelefono(String telefono) {
        ActividadPpal.noExit = true;
        new NotifyCall(actividadppal, telefono).execute();
        String accion = Permissions.checkPermission(getContexto(), Manifest.permission.CALL_PHONE)
                ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
        actividadppal.startActivity(new Intent(accion, Uri.parse("tel:" + telefono)));
    }

    /**
     * Modo agente activado: aviso y, al aceptar, la home del agente y el servicio de posición.
     */
    public void MensajeAgenteActivado() {
        // The patrol name comes from the stored agent-mode preference; when it is empty the
        // message ends without it.
        enHiloPpal(() -> {
            if (!actividadVisible()) return;
            String patrulla = ActividadPpal.preferencias.getPrefStr(getContexto(), "KEY_NAME_AGENTMODE");
            modal1Boton = new AlertDialog.Builder(actividadppal)
                    .setTitle(R.string.app_name)
                    .setMessage("Modo agente activado" + (patrulla.isEmpty() ? "" : ": " + patrulla))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        Funciones.blockScreenCapture(actividadppal.getWindow());
                        checkServices(getContexto());
                        showHome(ActividadPpal.wv);
                    })
                    .show();
        });
    }

    /**
     * Resource id 0 is skipped and the rest are joined with a blank line, e.g. (A, 0, B) gives
     * "A\n\nB".
     */
    private static String unirTextos(Context context, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            if (id == 0) continue;
            if (sb.length() > 0) sb.append("\n\n");
            sb.append(context.getString(id));
        }
        return sb.toString();
    }

    /**
     * Null or empty texts are skipped, so (T1, null, T3) gives "T1\n\nT3".
     */
    private static String unirTextos(String... textos) {
        StringBuilder sb = new StringBuilder();
        for (String t : textos) {
            if (t == null || t.isEmpty()) continue;
            if (sb.length() > 0) sb.append("\n\n");
            sb.append(t);
        }
        return sb.toString();
    }

    /**
     * A null callback does nothing, and an exception thrown by the callback is only logged, so a
     * button handler never crashes the dialog.
     */
    private static void llamar(Callable<Void> callback) {
        if (callback == null) return;
        try {
            callback.call();
        } catch (Exception e) {
            Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
        }
    }

    /**
     * Confirmación Sí/No. Los textos (0 = ninguno) van en el mensaje uno tras otro.
     */
    public void showConfirmModal(int texto1, int texto2, int texto3, int botonSi, int botonNo,
                                 final Callable<Void> callbackSi, final Callable<Void> callbackNo, boolean cancelable) {
        // This dialog is not stored in any field, so the alert countdown and
        // cierramensajeModalSinBotones never close it.
        enHiloPpal(() -> {
            if (!actividadVisible()) return;
            new AlertDialog.Builder(actividadppal)
                    .setTitle(R.string.app_name)
                    .setMessage(unirTextos(actividadppal, texto1, texto2, texto3))
                    .setCancelable(cancelable)
                    .setPositiveButton(botonSi, (dialog, which) -> llamar(callbackSi))
                    .setNegativeButton(botonNo, (dialog, which) -> llamar(callbackNo))
                    .show();
        });
    }

    /**
     * Modal de tres opciones: textos del mensaje, textos de los tres botones, iconos de los
     * botones (0 = sin icono) y la acción de cada botón.
     */
    public void show3optionsModal(int texto1, int texto2, int texto3, int boton1, int boton2, int boton3,
                                  int icono1, int icono2, int icono3,
                                  final Callable<Void> callback1, final Callable<Void> callback2, final Callable<Void> callback3) {
        // Not cancelable: one of the three callbacks runs on each way out of the dialog.
        enHiloPpal(() -> {
            if (!actividadVisible()) return;
            AlertDialog dialog = new AlertDialog.Builder(actividadppal)
                    .setTitle(R.string.app_name)
                    .setMessage(unirTextos(actividadppal, texto1, texto2, texto3))
                    .setCancelable(false)
                    .setPositiveButton(boton1, (d, which) -> llamar(callback1))
                    .setNegativeButton(boton2, (d, which) -> llamar(callback2))
                    .setNeutralButton(boton3, (d, which) -> llamar(callback3))
                    .show();
            // Icons are set after show(), since AlertDialog creates its buttons only then and
            // getButton would return null before.
            ponerIcono(dialog.getButton(DialogInterface.BUTTON_POSITIVE), icono1);
            ponerIcono(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), icono2);
            ponerIcono(dialog.getButton(DialogInterface.BUTTON_NEUTRAL), icono3);
        });
    }

    /**
     * Icon 0 or a missing button leaves the button unchanged; the icon goes on the left of the
     * text.
     */
    private static void ponerIcono(Button boton, int icono) {
        if (boton != null && icono != 0) boton.setCompoundDrawablesWithIntrinsicBounds(icono, 0, 0, 0);
    }

    /**
     * Pide confirmación para activar algo que envía la posición siempre (protocolos, modo agente).
     * "Sí" ejecuta clickConfig (que cierra modal3Botones); "Ajustes" abre los permisos de la app
     * para conceder la ubicación "todo el tiempo"; "No" cierra.
     */
    public void requestAlwaysGeolocation(String texto1, String texto2, String texto3, final View.OnClickListener clickConfig) {
        // Created without a "Sí" action on purpose, then given clickConfig after show; a listener
        // set directly on the button replaces the automatic dismiss, so clickConfig must close
        // modal3Botones itself.
        enHiloPpal(() -> {
            if (!actividadVisible()) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(actividadppal)
                    .setTitle(R.string.app_name)
                    .setMessage(unirTextos(texto1, texto2, texto3))
                    .setCancelable(false)
                    .setPositiveButton(R.string.action_si, null)
                    .setNegativeButton(R.string.action_no, null);
            // "Ajustes" appears only while background location is not granted; it leaves the app
            // for its system settings page.
            if (!Permissions.checkForBackgroundPermission(getContexto())) {
                builder.setNeutralButton("Ajustes", (d, which) -> abrirAjustesApp());
            }
            modal3Botones = builder.show();
            modal3Botones.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(clickConfig);
        });
    }

    /**
     * Opens this package's system details page, where location can be set to be allowed all the
     * time.
     */
    private void abrirAjustesApp() {
        ActividadPpal.noExit = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + actividadppal.getPackageName()));
        actividadppal.startActivity(intent);
    }

    /**
     * Explica el permiso de ubicación en segundo plano antes de pedirlo (Android 11+). El botón
     * ejecuta clickConfig (que cierra modal1Boton y lo pide); marcando la casilla no se vuelve a
     * mostrar.
     */
    public void requestBackgroundLocation(String titulo, String texto1, String texto2, String textoCheckbox,
                                          final View.OnClickListener clickConfig) {
        // Returns before building anything once the user has ticked "don't show again" in an
        // earlier dialog.
        enHiloPpal(() -> {
            if (!actividadVisible()) return;
            final Context context = getContexto();
            if (ActividadPpal.preferencias.getPrefBoolean(context, "bgLocationDontShowAgain")) return;
            final CheckBox checkBox = new CheckBox(actividadppal);
            checkBox.setText(textoCheckbox);
            modal1Boton = new AlertDialog.Builder(actividadppal)
                    .setTitle(titulo == null ? actividadppal.getString(R.string.app_name) : titulo)
                    .setMessage(unirTextos(texto1, texto2))
                    .setView(checkBox)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            // The preference is saved only when the box is ticked and OK is pressed; clickConfig
            // runs in both cases and must dismiss modal1Boton.
            modal1Boton.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                if (checkBox.isChecked()) ActividadPpal.preferencias.setPref(context, "bgLocationDontShowAgain", true);
                clickConfig.onClick(v);
            });
        });
    }

    /**
     * Emergencia desde un widget: ActividadPpal ya ha puesto Tipo, texto, posición y email; se
     * envía con la posición rápida, ofreciendo llamar a la policía y videopush si procede.
     */
    public void requestGeolocEmergencia() {
        // The attached file is cleared, so a widget emergency never carries a file picked earlier
        // on the incidents page.
        Toast(actividadppal.getString(R.string.geoposicionando));
        ActividadPpal.ficheroSeleccionado = null;
        // Both flags true ask for the police call offer and multimedia, with type code 0; the send
        // itself happens in ActividadPpal.
        ActividadPpal.sendEmergencyMessage(getContexto(), true, true, 0);
    }

    public void Toast(String mensaje) {
        Toast(mensaje, android.widget.Toast.LENGTH_LONG);
    }

    /**
     * The context is read before the hop to the main thread, so a toast is dropped only when no
     * activity existed at call time.
     */
    public void Toast(final String mensaje, final int duracion) {
        final Context context = getContexto();
        if (context == null) return;
        enHiloPpal(() -> {
            // The toast is kept in a static so the activity can reach the last one shown.
            ActividadPpal.mensaje_toast = android.widget.Toast.makeText(context, mensaje, duracion);
            ActividadPpal.mensaje_toast.show();
        });
    }

    /* ---------------------------------------------------------------------------------------
     * Hashes
     * ------------------------------------------------------------------------------------- */

    public static String sha256(String texto) {
        return CryptoUtils.SHA.sha256(texto);
    }

    public static String sha512(String texto) {
        return CryptoUtils.SHA.sha512(texto);
    }

    /**
     * Hash de los listados (lectura de notificaciones, personas): SHA-256 en hexadecimal.
     */
    public static String sha256_listado(String texto) {
        // Gives the same result as sha256; the separate name is what the listing callers use.
        return CryptoUtils.SHA.sha256(texto);
    }

    public static String md5(String texto) {
        // MD5 of the text, computed by Funciones; used below for the request hash of registrations
        // and incidents.
        return Funciones.md5(texto);
    }

    /* ---------------------------------------------------------------------------------------
     * Peticiones al servidor
     * ------------------------------------------------------------------------------------- */

    /**
     * POST del JSON a la url; devuelve el JSON de la respuesta.
     */
    public static JSONObject sendJSONPost(JSONObject datos, String url) throws IOException, JSONException {
        // Synchronous: call it off the main thread; a 10 s connect and 15 s read timeout bound
        // each step.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            OutputStream os = conn.getOutputStream();
            os.write(datos.toString().getBytes(StandardCharsets.UTF_8));
            os.close();
            int codigo = conn.getResponseCode();
            // Status 400 and above read the error stream, so a JSON error body still comes back as
            // a JSONObject.
            InputStream is = codigo >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // No stream at all becomes an IOException carrying the status code; a non-JSON body
            // surfaces as JSONException from the parse below.
            if (is == null) throw new IOException("sendJSONPost " + url + ": HTTP " + codigo);
            String respuesta = Constantes.convertInputStreamToString(is);
            if (Constantes.LOG) Log.i(LOG_TAG, "sendJSONPost " + url + " -> " + codigo + " " + respuesta);
            return new JSONObject(respuesta);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * POST multipart síncrono; devuelve el cuerpo de la respuesta. La entidad de httpmime se
     * escribe en una HttpURLConnection: el DefaultHttpClient de httpclient 4.5 no funciona junto a
     * las clases org.apache.http que trae Android (SSLSocketFactory).
     */
    private static String postMultipart(String url, MultipartEntityBuilder builder) throws IOException {
        HttpEntity entidad = builder.build();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The content type comes from the built entity because it carries the multipart
            // boundary the body was written with.
            conn.setRequestProperty("Content-Type", entidad.getContentType().getValue());
            OutputStream os = conn.getOutputStream();
            entidad.writeTo(os);
            os.close();
            InputStream is = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // A missing stream yields "", which callers treat as a failed send (registration
            // returns 0, JSON parsing throws).
            String respuesta = is == null ? "" : Constantes.convertInputStreamToString(is);
            if (Constantes.LOG) Log.i(LOG_TAG, "postMultipart " + url + " -> " + respuesta);
            return respuesta;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * GET síncrono. Si se llama desde el hilo de la UI, la petición va en otro hilo y se espera.
     */
    private static String httpGet(final String url) {
        // On the UI thread the GET runs in a new thread that is joined at once, so the caller
        // still waits for the response; if the wait is interrupted, the flag is restored and
        // whatever the array holds, "" at first, is returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            final String[] resultado = {""};
            Thread hilo = new Thread(() -> resultado[0] = Constantes.callHttpGet(url));
            hilo.start();
            try {
                hilo.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return resultado[0];
        }
        return Constantes.callHttpGet(url);
    }

    /**
     * Null becomes "", and UTF-8 form encoding turns "a b@c" into "a+b%40c".
     */
    private static String codificar(String valor) {
        try {
            return URLEncoder.encode(valor == null ? "" : valor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Null becomes "", so form fields and string checks never see null.
     */
    private static String nn(String valor) {
        return valor == null ? "" : valor;
    }

    private static String huella(String email) {
        return md5(Constantes.CLAVE_CIFRADO + nn(email).toLowerCase().replaceAll("[^A-Za-z0-9]", ""));
    }

    /**
     * A null WebView skips the call, so background senders can pass null; the script runs on the
     * main thread.
     */
    private static void ejecutarJS(final WebView wv, final String funcionJS) {
        if (wv == null) return;
        enHiloPpal(() -> wv.loadUrl("javascript:" + funcionJS));
    }

    /**
     * Registro del usuario (formulario multipart a reg_new). 1 = enviado, 2 = email ya registrado,
     * 0 = error.
     */
    public int enviarRegistro(Usuario usuario, WebView wv, String url) {
        // A missing request id is generated and stored on the Usuario, so a retry with the same
        // object sends the same id.
        Context context = getContexto();
        if (nn(usuario.getIdPeticion()).isEmpty()) usuario.setIdPeticion(Funciones.getIdPeticion(usuario));
        Map<String, String> datos = new HashMap<>();
        datos.put("email", nn(usuario.getEmail()));
        datos.put("nombre", nn(usuario.getNombre()));
        datos.put("apellido1", nn(usuario.getApellido1()));
        datos.put("apellido2", nn(usuario.getApellido2()));
        datos.put("telefono", nn(usuario.getTelefono_propio()));
        datos.put("prefijo", nn(usuario.getPrefijo()));
        datos.put("direccion", nn(usuario.getDireccion()));
        datos.put("cp", nn(usuario.getCp()));
        datos.put("poblacion", nn(usuario.getPoblacion()));
        datos.put("provincia", nn(usuario.getProvincia()));
        // Numeric fields are sent as their decimal text, e.g. year 1990 as "1990".
        datos.put("pais", String.valueOf(usuario.getPais()));
        datos.put("year", String.valueOf(usuario.getYear()));
        datos.put("nif", nn(usuario.getNif()));
        datos.put("numero_ss", nn(usuario.getNumero_ss()));
        datos.put("alergias", nn(usuario.getAlergias()));
        datos.put("grupo_sanguineo", String.valueOf(usuario.getGrupo_sanguineo()));
        datos.put("minusvalia", String.valueOf(usuario.getMinusvalia()));
        datos.put("contacto1", nn(usuario.getTelefono_contacto1()));
        datos.put("contacto2", nn(usuario.getTelefono_contacto2()));
        datos.put("contacto3", nn(usuario.getTelefono_contacto3()));
        datos.put("contacto4", nn(usuario.getTelefono_contacto4()));
        datos.put("contacto5", nn(usuario.getTelefono_contacto5()));
        datos.put("idpeticion", usuario.getIdPeticion());
        datos.put("idperfil", String.valueOf(ActividadPpal.preferencias.getIdPerfil(context)));
        datos.put("Frontal", String.valueOf(ActividadPpal.getIDFrontal(context)));
        datos.put("idioma", String.valueOf(LangUtils.getIdIdioma(actividadppal)));
        datos.put("pushid", ActividadPpal.preferencias.getPUSHID(context));
        datos.put("uid", ActividadPpal.preferencias.getStoredUID(context));
        // The hash covers only the normalised email, see huella.
        datos.put("hash", huella(usuario.getEmail()));
        try {
            // The body is trimmed before matching, so "OK\n" counts as sent; any other text,
            // including "" on failure, gives 0.
            String respuesta = postMultipart(url, Funciones.getBuilder(datos)).trim();
            if (respuesta.equals("OK")) return 1;
            if (respuesta.equals("REPETIDO")) return 2;
        } catch (IOException e) {
            Log.e("DORDETEC_LOG_ERROR", "enviarRegistro: " + Log.getStackTraceString(e));
        }
        return 0;
    }

    /**
     * Estado de activación de la solicitud de registro; con un código de 6 cifras lo valida.
     */
    private JSONObject consultarActivacion(Context context, String codigo) {
        // Uses the temporary email from the registration form and the stored request id, both
        // URL-encoded.
        String email = ActividadPpal.preferencias.getPrefStr(context, "usuario_email_temporal");
        String idPeticion = ActividadPpal.preferencias.getPrefStr(context, "perfil_idpeticion");
        String url = UrlProvider.getCheckUserActivationUrl(codificar(email), codificar(idPeticion), codificar(codigo),
                LangUtils.getIdIdioma(actividadppal));
        try {
            // A failed GET returns "", which fails parsing and gives null.
            return new JSONObject(httpGet(url));
        } catch (JSONException e) {
            if (Constantes.LOG) Log.w(LOG_TAG, "consultarActivacion: " + e.getMessage());
            return null;
        }
    }

    public boolean coincideCodigoValidacion(String codigo) {
        // Only exactly six characters reach the server; e.g. "12345" returns false without a
        // request.
        if (codigo == null || codigo.length() != 6) return false;
        JSONObject respuesta = consultarActivacion(getContexto(), codigo);
        return respuesta != null && "OK".equals(respuesta.optString("status"));
    }

    /**
     * Con una solicitud de registro pendiente, pregunta si ya se ha activado (por ejemplo desde el
     * enlace del correo) y, si es así, guarda los datos del usuario y completa el registro.
     */
    public void checkRegisterIsFinished() {
        final Context context = getContexto();
        // Runs only while a registration request is pending and the user is not yet registered.
        if (!actividadppal.isRequestingRegister() || actividadppal.isRegistered()) return;
        new Thread(() -> {
            // Code "0" asks only for the activation status, e.g. after the user activated the
            // account from the email link.
            JSONObject respuesta = consultarActivacion(context, "0");
            if (respuesta == null || !"OK".equals(respuesta.optString("status"))) return;
            try {
                // User data, when present, is saved under the stored request id; a parse error is
                // logged and the registration is still completed.
                if (respuesta.has("userData")) {
                    ActividadPpal.preferencias.getUsuarioFromJson(context, respuesta,
                            ActividadPpal.preferencias.getPrefStr(context, "perfil_idpeticion"));
                }
            } catch (JSONException e) {
                Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
            }
            // Marks the app as registered, then fetches a UID now tied to the email, and queues
            // the completion message for the UI.
            actividadppal.confirmarRegistroEnApp(ActividadPpal.preferencias.getGCMPreferences(context).edit());
            Gestor.manageUID(context);
            ActividadPpal.mensaje_al_arrancar = context.getString(R.string.msg_registrocompletado);
            // The message and the home page must be shown from the main thread, since this runs in
            // a worker thread.
            actividadppal.runOnUiThread(() -> {
                actividadppal.MostrarMensajesAlUsuarioSiLosHay();
                showHome(ActividadPpal.wv);
            });
        }).start();
    }

    /**
     * Pide al servidor el UID del dispositivo (y si está ligado al email) para el corporateId del
     * frontal actual, y lo guarda.
     */
    public static void manageUID(final Context context) {
        new Thread(() -> {
            // Preferences built without an activity; only the context passed in is used, so this
            // also works when no activity is running.
            Preferencias preferencias = new Preferencias((ActividadPpal) null);
            String pushid = preferencias.getPUSHID(context);
            String email = preferencias.getStoredEmail(context);
            int idioma = preferencias.getIdIdioma(context);
            // The corporateId is refreshed first, so the UID is requested for the current frontal.
            UrlProvider.updateCorporateId(context);
            // Language 0 becomes 1, and an empty push id or email is sent as "0", e.g. no email
            // gives email "0".
            String url = UrlProvider.getAppUniqueIdUrl(idioma == 0 ? 1 : idioma,
                    pushid.isEmpty() ? "0" : codificar(pushid), email.isEmpty() ? "0" : codificar(email));
            try {
                JSONObject respuesta = new JSONObject(Constantes.callHttpGet(url));
                // Stored only when the status is OK and the uid is non-empty; otherwise the
                // previous UID stays.
                if ("OK".equals(respuesta.optString("status")) && !respuesta.optString("uid").isEmpty()) {
                    preferencias.storeUID(context, respuesta.getString("uid"));
                    preferencias.setPref(context, "isUserLinkedToUID", respuesta.optBoolean("linked", false));
                    ActividadPpal.uid = respuesta.getString("uid");
                }
            } catch (JSONException e) {
                if (Constantes.LOG) Log.w(LOG_TAG, "manageUID: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Nombre de la patrulla del agente; "NOK" si no se obtiene.
     */
    public String getNameAgentePatrulla(int idPatrulla) {
        // Blocks until the GET finishes; any missing name, failed request or bad JSON gives "NOK".
        try {
            JSONObject respuesta = new JSONObject(httpGet(UrlProvider.getAgentNameUrl(idPatrulla)));
            if ("OK".equals(respuesta.optString("status")) && !respuesta.optString("name").isEmpty()) {
                return respuesta.getString("name");
            }
        } catch (JSONException e) {
            if (Constantes.LOG) Log.w(LOG_TAG, "getNameAgentePatrulla: " + e.getMessage());
        }
        return "NOK";
    }

    /* ---------- Incidencias ---------- */

    /**
     * Campos comunes de incidencias y emergencias (los mismos nombres que la incidencia de GPS
     * apagado de GeoLocListener).
     */
    private static Map<String, String> datosIncidencia(Context context, String email, String telefono, String tipo,
                                                       String texto, String lat, String lon, String alt) {
        // Builds the fields every incident and emergency shares from stored preferences; language
        // 0 is sent as "1".
        Preferencias preferencias = new Preferencias((ActividadPpal) null);
        Map<String, String> datos = new HashMap<>();
        datos.put("email", nn(email));
        datos.put("telefono", nn(telefono));
        datos.put("Tipo", nn(tipo));
        datos.put("Frontal", String.valueOf(ActividadPpal.getIDFrontal(context)));
        datos.put("texto", nn(texto));
        datos.put("lat", nn(lat));
        datos.put("lon", nn(lon));
        datos.put("alt", nn(alt));
        datos.put("pushid", preferencias.getPUSHID(context));
        datos.put("idpeticion", preferencias.getPrefStr(context, "perfil_idpeticion"));
        datos.put("uid", preferencias.getStoredUID(context));
        int idioma = preferencias.getIdIdioma(context);
        datos.put("idioma", String.valueOf(idioma == 0 ? 1 : idioma));
        // Same email hash as registration, so the server can check incidents against the account.
        datos.put("hash", huella(email));
        return datos;
    }

    /**
     * Los datos de la pantalla de incidencias que ActividadPpal guarda en sus campos.
     */
    private Map<String, String> datosIncidenciaPantalla() {
        // Adds the incident screen's extra fields, all read from ActividadPpal statics, with null
        // sent as "".
        Context context = getContexto();
        Usuario usuario = ActividadPpal.preferencias.getUsuario(context);
        Map<String, String> datos = datosIncidencia(context, getEmail(), usuario.getTelefono_propio(),
                ActividadPpal.Tipo, ActividadPpal.texto, ActividadPpal.lat, ActividadPpal.lng, ActividadPpal.alt);
        datos.put("perfil", nn(ActividadPpal.perfilIncidente));
        datos.put("spec01", nn(ActividadPpal.spec01));
        datos.put("centro", nn(ActividadPpal.centro));
        datos.put("cp", nn(ActividadPpal.postalcode));
        datos.put("localidad", nn(ActividadPpal.localidad));
        datos.put("pais", nn(ActividadPpal.countrycode));
        datos.put("adminarea", nn(ActividadPpal.adminarea));
        datos.put("version", nn(actividadppal.getVersionAPPSC()));
        return datos;
    }

    /**
     * Envía la incidencia con sus ficheros mostrando el progreso de subida; devuelve el
     * idIncidencia (0 si falla). El resultado va a la página con resultadoEnvioIncidencia.
     */
    private long subirIncidencia(Map<String, String> datos, ArrayList<String> imagenes, ArrayList<String> videos,
                                 WebView wv, String url) {
        // Files that no longer exist are skipped without using up an index, so parts are named
        // "fichero", "fichero1", ... and "video0", "video1", ... with no gaps.
        MultipartEntityBuilder builder = Funciones.getBuilder(datos);
        FicheroProgreso progreso = new FicheroProgreso(actividadppal);
        long total = 0;
        int i = 0;
        for (String ruta : imagenes) {
            File fichero = new File(ruta);
            if (!fichero.exists()) continue;
            total += fichero.length();
            builder.addPart(i == 0 ? "fichero" : "fichero" + i, new FileBodyProgress(fichero, progreso));
            i++;
        }
        i = 0;
        for (String ruta : videos) {
            File fichero = new File(ruta);
            if (!fichero.exists()) continue;
            total += fichero.length();
            builder.addPart("video" + i, new FileBodyProgress(fichero, progreso));
            i++;
        }
        // Total bytes of all attached files; two files of 300 000 and 700 000 bytes give 1 000
        // 000, the basis for the progress shown.
        progreso.setTotal(total);

        long idIncidencia = 0;
        boolean ok = false;
        // The progress view appears only when at least one file is attached, and the finally block
        // hides it on success and on failure alike.
        if (total > 0) Funciones.verProgreso(actividadppal);
        try {
            JSONObject respuesta = new JSONObject(postMultipart(url, builder));
            ok = "OK".equals(respuesta.optString("status"));
            // Success needs status "OK"; the id defaults to 0 when absent.
            idIncidencia = respuesta.optLong("idIncidencia", 0);
        } catch (IOException | JSONException e) {
            Log.e("DORDETEC_LOG_ERROR", "subirIncidencia: " + Log.getStackTraceString(e));
        } finally {
            if (total > 0) Funciones.ocultaProgreso(actividadppal);
        }
        // The semaphore is reset and the page is told the result on every path, so the page can
        // send again after a failure.
        if (!ok) Toast(actividadppal.getString(R.string.msg_errorconexionlentaoerror));
        actividadppal.resetSemaphore_incidencia();
        // The page receives e.g. resultadoEnvioIncidencia(true,123); on failure (false,0) or
        // (false,id).
        ejecutarJS(wv, "resultadoEnvioIncidencia(" + ok + "," + idIncidencia + ");");
        return ok ? idIncidencia : 0;
    }

    /**
     * A null or empty path gives an empty list, so the incident is sent without a file.
     */
    private static ArrayList<String> lista(String fichero) {
        ArrayList<String> lista = new ArrayList<>();
        if (fichero != null && !fichero.isEmpty()) lista.add(fichero);
        return lista;
    }

    public void enviarIncidencia(String fichero, WebView wv, String url) {
        subirIncidencia(datosIncidenciaPantalla(), lista(fichero), new ArrayList<>(), wv, url);
    }

    public void enviarIncidenciaAgente(ArrayList<String> imagenes, ArrayList<String> videos, WebView wv, String url) {
        Context context = getContexto();
        Map<String, String> datos = datosIncidenciaPantalla();
        datos.put("agente", "1");
        datos.put("idPatrulla", String.valueOf(ActividadPpal.preferencias.getPrefInt(context, "identificador_patrulla")));
        datos.put("nombrePatrulla", ActividadPpal.preferencias.getPrefStr(context, "KEY_NAME_AGENTMODE"));
        // The caller's lists are cleared only after a successful send, so on failure the same
        // files stay ready for a retry.
        if (subirIncidencia(datos, imagenes, videos, wv, url) > 0) {
            imagenes.clear();
            videos.clear();
        }
    }

    /**
     * Incidencia de búsqueda de persona autorizada: id es la búsqueda a la que responde.
     */
    public void enviarIncidenciaAutorizada(String fichero, WebView wv, String url, String id) {
        Map<String, String> datos = datosIncidenciaPantalla();
        // Sent as "idAutorizada"; null becomes "".
        datos.put("idAutorizada", nn(id));
        subirIncidencia(datos, lista(fichero), new ArrayList<>(), wv, url);
    }

    /* ---------- Emergencias (baliza) ---------- */

    /**
     * Envía el mensaje de emergencia; devuelve la respuesta del servidor si es OK (con idBaliza,
     * hash e idIncidencia), o null.
     */
    private static JSONObject postEmergencia(Context context, Map<String, String> datos, String fichero) {
        MultipartEntityBuilder builder = Funciones.getBuilder(datos);
        // A path whose file no longer exists is dropped and the emergency goes without it.
        if (fichero != null && new File(fichero).exists()) {
            builder.addBinaryBody("fichero", new File(fichero));
        }
        // Language 0 is sent as 1 in the endpoint URL.
        int idioma = new Preferencias((ActividadPpal) null).getIdIdioma(context);
        try {
            JSONObject respuesta = new JSONObject(postMultipart(
                    UrlProvider.getFormMensajeIncidenciaBalizaUrl(idioma == 0 ? 1 : idioma), builder));
            // Anything other than status "OK", including a network or parse failure, returns null.
            if ("OK".equals(respuesta.optString("status"))) return respuesta;
        } catch (IOException | JSONException e) {
            Log.e("DORDETEC_LOG_ERROR", "postEmergencia: " + Log.getStackTraceString(e));
        }
        return null;
    }

    private static Map<String, String> datosEmergencia(Context context, String targetEntities, String emergencyNumber,
                                                       String targetMarkers, String email, String phone, String message,
                                                       String lat, String lon, String alt, boolean esLlamada,
                                                       boolean esSoloLlamada, int userToNotify) {
        // The emergency number travels in the "Tipo" field and the message in "texto", the same
        // fields an ordinary incident uses.
        Map<String, String> datos = datosIncidencia(context, email, phone, emergencyNumber, message, lat, lon, alt);
        datos.put("entidades", nn(targetEntities));
        datos.put("marcadores", nn(targetMarkers));
        datos.put("llamada", esLlamada ? "1" : "0");
        datos.put("soloLlamada", esSoloLlamada ? "1" : "0");
        datos.put("userToNotify", String.valueOf(userToNotify));
        // Timestamp taken when the fields are built, in milliseconds since the epoch.
        datos.put("milisegundosBaliza", String.valueOf(System.currentTimeMillis()));
        return datos;
    }

    /**
     * Emergencia de la app (página, widget, push): con los datos de ActividadPpal. Si el servidor
     * la acepta arranca la baliza, lo dice a la página (resultadoEnvioEmergencia), ofrece llamar a
     * la policía y, si se permite multimedia, comprueba el videopush de la incidencia.
     */
    public void enviarIncidenciaBaliza(Context context, String fichero, WebView wv, String targetEntities,
                                       boolean showCallToPolice, boolean multimediaAllowed, int typeCode) {
        Preferencias preferencias = new Preferencias((ActividadPpal) null);
        Usuario usuario = preferencias.getUsuario(context);
        // The email set by the calling page wins; otherwise the stored user's email is used.
        String email = nn(ActividadPpal.email).isEmpty() ? usuario.getEmail() : ActividadPpal.email;
        String lat = ActividadPpal.lat, lon = ActividadPpal.lng, alt = ActividadPpal.alt;
        // If either coordinate is missing, all three come from Funciones.getQuickLocation,
        // replacing any altitude set on the page.
        if (nn(lat).isEmpty() || nn(lon).isEmpty()) {
            LatLon latlon = Funciones.getQuickLocation(context);
            lat = String.valueOf(latlon.getLatitud());
            lon = String.valueOf(latlon.getLongitud());
            alt = String.valueOf(latlon.getAltitud());
        }
        Map<String, String> datos = datosEmergencia(context, targetEntities, ActividadPpal.Tipo, null, email,
                usuario.getTelefono_propio(), ActividadPpal.texto, lat, lon, alt, showCallToPolice, false, typeCode);
        // The file is attached only when multimedia is allowed.
        JSONObject respuesta = postEmergencia(context, datos, multimediaAllowed ? fichero : null);

        boolean ok = respuesta != null;
        long idIncidencia = ok ? respuesta.optLong("idIncidencia", 0) : 0;
        if (ok) {
            String idBaliza = respuesta.optString("idBaliza");
            String hash = respuesta.optString("hash");
            // The service intent, when one exists, receives the beacon id and hash before the
            // beacon starts, marked as an emergency (not preventive).
            if (ActividadPpal.serviceIntent != null) {
                ActividadPpal.serviceIntent.putExtra("idBaliza", idBaliza);
                ActividadPpal.serviceIntent.putExtra("hash", hash);
                ActividadPpal.serviceIntent.putExtra("isPreventiva", false);
            }
            ActividadPpal.startModoBaliza(context, idBaliza, hash, false);
        }
        // The page learns the result before the visibility check, so it is told even if the
        // activity is closing.
        ejecutarJS(wv, "resultadoEnvioEmergencia(" + ok + "," + idIncidencia + ");");
        // The toast and the later offers need a live activity, so they are skipped when it is gone
        // or finishing.
        if (!actividadVisible()) return;
        if (!ok) {
            Toast(actividadppal.getString(R.string.msg_errorconexion));
            return;
        }
        if (showCallToPolice) ofrecerLlamadaPolicia();
        // Video push is checked only for an accepted emergency with a real incident id (above 0)
        // and multimedia allowed.
        if (multimediaAllowed && idIncidencia > 0) GestorVideoPush.checkIfVideoPushAllowed(idIncidencia, 3);
    }

    private void ofrecerLlamadaPolicia() {
        String telefono = actividadppal.getTelefonoSegunCodigoPostalActual(0);
        // A "0" from the postal-code lookup means no local number; the first ';'-separated entry
        // of the admin-area list is used instead, e.g. "A;B" gives "A".
        if ("0".equals(telefono)) telefono = actividadppal.getPoliciaAdminArea().split(";")[0];
        final String numero = telefono;
        enHiloPpal(() -> {
            if (!actividadVisible()) return;
            modal1Boton = new AlertDialog.Builder(actividadppal)
                    .setTitle(R.string.app_name)
                    .setMessage("¿Llamar a la policía? " + numero)
                    .setPositiveButton(R.string.action_si, (d, which) -> llamarTelefono(numero))
                    .setNegativeButton(R.string.action_no, null)
                    .show();
        });
    }

    /**
     * Emergencia sin pantalla (protocolo de violencia de género): síncrona; si el servidor la
     * acepta arranca la baliza y marca la notificación del protocolo como enviada.
     */
    public static void enviarIncidenciaBaliza(Context context, String targetEntities, String emergencyNumber,
                                              String targetMarkers, String email, String phone, String message,
                                              String lat, String lon, String alt, boolean esLlamada,
                                              boolean esSoloLlamada, int userToNotify) {
        // Same fields as the screen version but from arguments; it blocks on the POST, so it must
        // run off the main thread.
        Map<String, String> datos = datosEmergencia(context, targetEntities, emergencyNumber, targetMarkers, email,
                phone, message, lat, lon, alt, esLlamada, esSoloLlamada, userToNotify);
        JSONObject respuesta = postEmergencia(context, datos, null);
        if (respuesta != null) {
            // Only an accepted emergency starts the beacon (always as an emergency, not
            // preventive) and updates the protocol notification.
            checkBeaconService(context, respuesta.optString("idBaliza"), respuesta.optString("hash"), false);
            GenreViolenceNotification.incidentSendedNotification(context);
        }
    }

    /**
     * Arranca el envío de posiciones de una baliza: la preventiva la lleva GeoLocListener (vía
     * ComprobadorBroadcastReceiver, con la cuenta atrás); la de emergencia, ServicioGeneral y
     * RepeatingAlarm. Si Android no deja arrancar el servicio (app en segundo plano), la baliza
     * también pasa por ComprobadorBroadcastReceiver, que arranca GeoLocListener en primer plano.
     */
    public static void checkBeaconService(Context context, String idBaliza, String hash, boolean isPreventiva) {
        // Emergency beacons first try ServicioGeneral directly, copying the shared service intent
        // when there is one so its other extras come along.
        if (!isPreventiva) {
            Intent servicio = ActividadPpal.serviceIntent != null
                    ? new Intent(ActividadPpal.serviceIntent) : new Intent(context, ServicioGeneral.class);
            servicio.putExtra("idBaliza", idBaliza);
            servicio.putExtra("hash", hash);
            servicio.putExtra("email", new Preferencias((ActividadPpal) null).getStoredEmail(context));
            try {
                // startService throws IllegalStateException when Android refuses background
                // starts; then the code falls through to the broadcast below.
                context.startService(servicio);
                return;
            } catch (IllegalStateException e) {
                Log.w(LOG_TAG, "checkBeaconService: ServicioGeneral no arrancado: " + e.getMessage());
            }
        }
        Intent intent = new Intent(context, ComprobadorBroadcastReceiver.class);
        // Preventive beacons always take this path; emergency ones reach it only when starting the
        // service failed.
        intent.setAction(isPreventiva ? Constantes.ACTION_PREVENTIVA : Constantes.ACTION_BEACON);
        intent.putExtra("idBaliza", idBaliza);
        intent.putExtra("hash", hash);
        context.sendBroadcast(intent);
    }

    /**
     * Respuesta de alert/timed/set (cancel = 0): guarda la alerta y arranca la baliza preventiva
     * (cuenta atrás y posiciones). Con cancel = 1 quita la cuenta atrás.
     */
    public void processTimedAlert(JSONObject response, int cancel, String email) throws JSONException {
        Context context = getContexto();
        // The alert parameters are stored before the cancel and valid checks, so a cancel response
        // is saved too.
        ActividadPpal.preferencias.storeAlarmParameters(context, response);
        if (cancel == 1) {
            GeoLocListener.stopTIMEDALERTNotification();
            return;
        }
        // Compared as text, case-insensitively, so a JSON boolean true and the string "TRUE" both
        // pass.
        if (!"true".equalsIgnoreCase(response.optString("valid"))) {
            // The error dialog must be built on the main thread; its OK button leads back to the
            // timed-alerts screen.
            actividadppal.runOnUiThread(() -> MensajeModalUrl(TITULO,
                    actividadppal.getString(R.string.msg_errorconexion), "AlertasTemporizadas.html"));
            return;
        }
        String idBaliza = response.getString("idAlert");
        String hash = response.getString("signature");
        ActividadPpal.serviceIntent.putExtra("idBaliza", idBaliza);
        ActividadPpal.serviceIntent.putExtra("hash", hash);
        ActividadPpal.serviceIntent.putExtra("email", email);
        ActividadPpal.serviceIntent.putExtra("isPreventiva", true);
        // Unlike enviarIncidenciaBaliza, the shared service intent is written without a null
        // check, and the beacon starts as preventive.
        ActividadPpal.startModoBaliza(context, idBaliza, hash, true);
    }

    /* ---------- Vinculaciones y M7Pass ---------- */

    private void peticionConResultado(String url, int metodo, JSONObject cuerpo, final WebView wv, final String funcionJS) {
        // Success means status "OK"; the page receives e.g. resultadoVinculacion(true,"Hecho"),
        // with the message escaped as a JavaScript string by JSONObject.quote.
        Response.Listener<JSONObject> ok = response -> {
            boolean correcto = "OK".equals(response.optString("status"));
            ejecutarJS(wv, funcionJS + "(" + correcto + "," + JSONObject.quote(response.optString("message")) + ");");
        };
        // On a network error the user sees a toast and the page still receives (false,"") so it
        // can leave its waiting state.
        Response.ErrorListener error = e -> {
            Toast(actividadppal.getString(R.string.msg_errorconexionlentaoerror));
            ejecutarJS(wv, funcionJS + "(false," + JSONObject.quote("") + ");");
        };
        Funciones.volleyRequest(url, metodo, cuerpo, ok, error);
    }

    public void enviarVincluacionEmail(String email, WebView wv, String url) {
        if (Constantes.LOG) Log.i(LOG_TAG, "enviarVincluacionEmail " + email);
        // The email is only logged; the request itself is fully described by the URL.
        peticionConResultado(url, Request.Method.GET, null, wv, "resultadoVinculacion");
    }

    public void deletearVinculacionEmail(String email, WebView wv, String url) {
        if (Constantes.LOG) Log.i(LOG_TAG, "deletearVinculacionEmail " + email);
        peticionConResultado(url, Request.Method.GET, null, wv, "resultadoDesvinculacion");
    }

    /**
     * Respuesta a una petición de vinculación (desde el diálogo del push 16): el resultado se
     * muestra en un modal.
     */
    public void aceptarVinculacion(String email, WebView wv, String url) {
        if (Constantes.LOG) Log.i(LOG_TAG, "aceptarVinculacion " + email);
        // The server message is shown when present, otherwise its status text; network errors show
        // the generic connection message.
        Funciones.volleyRequest(url, Request.Method.GET, null,
                response -> MensajeModal(TITULO, response.optString("message", response.optString("status"))),
                error -> MensajeModal(TITULO, actividadppal.getString(R.string.msg_errorconexion)));
    }

    /**
     * A failure while building the JSON body is logged and the request is still sent with whatever
     * fields were added.
     */
    public void SendAccessRequestBollards(String plate, String motivo, boolean personalized, WebView wv, String url) {
        JSONObject cuerpo = new JSONObject();
        try {
            cuerpo.put("plate", plate);
            cuerpo.put("motivo", motivo);
            cuerpo.put("personalized", personalized);
        } catch (JSONException e) {
            Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
        }
        peticionConResultado(url, Request.Method.POST, cuerpo, wv, "resultadoAccesoBolardos");
    }

    public void deletedVinculationPlate(WebView wv, String url) {
        peticionConResultado(url, Request.Method.GET, null, wv, "resultadoBorrarMatricula");
    }

    /* ---------------------------------------------------------------------------------------
     * Protocolos, servicios y estado
     * ------------------------------------------------------------------------------------- */

    public static void activarProtocoloViolenciaGenero(Context context) {
        // The preference is set before the notification and widget are started, and desactivar
        // clears it in the same order.
        new Preferencias((ActividadPpal) null).setPref(context, "vg_protocol_activated", true);
        GenreViolenceNotification.initializeNotiWid(context);
    }

    public static void desactivarProtocoloViolenciaGenero(Context context) {
        new Preferencias((ActividadPpal) null).setPref(context, "vg_protocol_activated", false);
        GenreViolenceNotification.cancelNotiWid(context);
    }

    /**
     * Pide a ComprobadorBroadcastReceiver que revise los servicios: protocolo de violencia de
     * género y GeoLocListener (agente, PLPV).
     */
    public static void checkServices(Context context) {
        // Delivered as an explicit broadcast to ComprobadorBroadcastReceiver with the status
        // action, which it handles by rechecking the services.
        Intent intent = new Intent(context, ComprobadorBroadcastReceiver.class);
        intent.setAction(Constantes.ACTION_STATUS);
        context.sendBroadcast(intent);
    }

    public boolean isAgenteModeEnabled() {
        Context context = getContexto();
        // False when no activity context is available yet.
        return context != null && Funciones.isAgenteEnabled(context);
    }

    public String getEmail() {
        Context context = getContexto();
        // The registered email wins; without it, the one set by the current page is used, and ""
        // when neither exists.
        String email = context == null ? "" : ActividadPpal.preferencias.getPrefStr(context, "usuario_email");
        return email.isEmpty() ? nn(ActividadPpal.email) : email;
    }

    public String getIdPeticion() {
        return ActividadPpal.preferencias.getPrefStr(getContexto(), "perfil_idpeticion");
    }

    /* ---------------------------------------------------------------------------------------
     * Cámara y galería
     * ------------------------------------------------------------------------------------- */

    /**
     * Selector de fotos; el resultado lo recibe ActividadPpal.pickMedia. Antes de Android 13 pide
     * el permiso de lectura (código 2222).
     */
    public void openImagePicker() {
        Context context = getContexto();
        // Only below Android 13 (API 33) does the picker need the read permission; on request the
        // method returns and the picker is not launched until called again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && !Permissions.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Permissions.requestPermission(actividadppal, context, Manifest.permission.READ_EXTERNAL_STORAGE, 2222);
            return;
        }
        // The picker result is delivered to ActividadPpal.pickMedia; the launch is posted to the
        // main thread.
        ActividadPpal.noExit = true;
        enHiloPpal(() -> actividadppal.pickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build()));
    }

    /**
     * Cámara para la foto de la incidencia; sin permiso lo pide (código 3333).
     */
    public void openWebPhotoCamera() {
        Context context = getContexto();
        // Without the camera permission it is requested with code 3333 and the method returns; the
        // capture intent starts only on a later call.
        if (!Permissions.checkPermission(context, Manifest.permission.CAMERA)) {
            Permissions.requestPermission(actividadppal, context, Manifest.permission.CAMERA, 3333);
            return;
        }
        ActividadPpal.noExit = true;
        enHiloPpal(() -> actividadppal.dispatchImageCaptureIntent());
    }
}
