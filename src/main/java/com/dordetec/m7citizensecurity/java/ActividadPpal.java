/*
 * Hosts the app's single WebView and drives it from native code. onCreate loads preferences,
 * configures the WebView and its JavaScript bridge, picks the first screen and then handles the
 * launch intent; onNewIntent repeats the intent handling for later launches. Most state lives in
 * static fields (this activity, the WebView, the Gestor helper, preferences, position strings, the
 * selected file), so static methods and other classes can reach it only after onCreate has run.
 * Screens go through loadURL, whose LoadURLTask may swap the page for downloaded content or a
 * frontal- or agent-specific home. Network work runs on background threads or Volley callbacks and
 * reports back by injecting javascript.
 */
package com.dordetec.m7citizensecurity.java;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowCompat;

import com.dordetec.m7citizensecurity.R;
import com.dordetec.m7citizensecurity.java.auth.AuthenticationManager;
import com.dordetec.m7citizensecurity.java.barcode.BarecodeActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecation warnings are silenced for the whole class. It uses AsyncTask,
 * GooglePlayServicesUtil, Configuration.locale, Resources.updateConfiguration and
 * MediaStore.Images.Media.insertImage.
 */
@SuppressWarnings("deprecation")
public class ActividadPpal extends AppCompatActivity {

    public ValueCallback<Uri> mUploadMessage;
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int IMAGECAPTURE_RESULTCODE = 2;
    public static final int FILECHOOSER_RESULTCODECOMPATKITKAT = 3;
    public static final int VIDEOCAPTURE_RESULTCODE = 4;
    public static final int FILECHOOSER_VIDEO = 5;
    static String ModalityVersion = "";
    static String Tipo = "";
    public static AlarmManager aAgenteManager;
    public static AlarmManager aManager;
    /**
     * Set to the newest instance at the start of onCreate. Static methods such as getIDFrontal,
     * sendTimedAlertOperation and sendRegistrationIdToBackend reach the activity, its context and
     * its push id through this field, so they need an activity to have been created first.
     */
    public static ActividadPpal actividad;
    static String adminarea = "";
    public static String alt = "";
    /**
     * Path of the photo the camera writes while the agent incident screen is open.
     * dispatchImageCaptureIntent fills it before launching the camera, and the camera callback
     * adds that same file to the gallery.
     */
    public static String archivoAgente = "";
    static String centro = "";
    public static String commandJSToExecute = "";
    static String countrycode = "";
    static String email = "";
    /**
     * Path of the image attached to a citizen incident, either picked or photographed.
     * enviarIncidencia hands it to Gestor and then sets it back to null. The emergency senders set
     * it to null before sending, so they never carry a leftover photo.
     */
    static String ficheroSeleccionado;
    static Gestor gestor;
    /**
     * Latitude as a string; lng and alt below work the same way. setAppLatLng,
     * emergenciaDesdeWidget, enviarMensajeIncidenciaPush and the agent branch of
     * checkGeolocationMode write these. The geocoder and the chatbot URL read them. The initial
     * empty value makes Double.parseDouble throw in the geocoder.
     */
    public static String lat = "";
    static String latTelf = "";
    public static String lng = "";
    static String localidad = "";
    static String lonTelf = "";
    static String perfilIncidente = "";
    public static PendingIntent piAlarma;
    /**
     * Postal code from the first geocoded address that has one. It is used to build the resource
     * name in getTelefonoSegunCodigoPostalActual and is added to the chatbot URL.
     */
    static String postalcode = "";
    public static Intent serviceIntent;
    static String spec01 = "";
    static String subadminarea = "";
    static String telefono = "";
    static String texto = "";
    public static String videoAgente = "";
    public static long videoPushIncidentID;
    public static long videoPushUserID;
    static Usuario usuario;
    static TimedAlert timedalert;
    static TimedAlertPage timedalertpage;
    static SharedPreferences prefs;
    Context context;
    static Preferencias preferencias;
    static int idfrontal;
    static String timedAlert_id;
    public static String localizacionId;
    String old_regid;
    static WebView wv;
    /**
     * Evaluated while idfrontal still holds its default 0, so this starts as "0". getIDFrontal and
     * enviarIncidencia overwrite it later.
     */
    static String fFrontal = ""+idfrontal;
    static int agentePicker = 0;
    static String urlactual = "";
    static boolean isLocalUrl = false;
    /**
     * URL of the last screen requested through loadURL. LoadURLTask may rewrite it, replacing the
     * frontal placeholder or switching to the agent home. onPause and onResume check how it ends
     * to run screen-specific javascript and to decide noExit.
     */
    public static String preUrlactual = "";
    public static String contenido_html = "";
    public static String isoidioma = "ca";
    static FavoritesList favorites = new FavoritesList();
    /**
     * Text for the start-up message modal. enviaRegistro and validarCodigoYMostrarMensaje set it
     * before showing a modal, and checkIntentParameters blanks it when the same requestCode
     * arrives twice.
     */
    public static String mensaje_al_arrancar = "";
    public static int numero_check_registro = 0;
    public static String uid = "";
    public static Handler UIHandler =  new Handler(Looper.getMainLooper());
    public static String TelefonoPolicia="";
    public static int enlaceIncidencias=0;
    /**
     * When false, onPause sends the WebView back to the home screen. onResume and
     * LoadURLTask.onPreExecute recompute it from the current URL. galleryAddPic sets it to true,
     * so coming back from the camera keeps the current screen.
     */
    public static boolean noExit=false;
    /**
     * Set to true in onPause and cleared in startPageScripts when the activity resumes.
     */
    public static boolean stopJS = false;
    /**
     * File name of the last citizen camera photo. dispatchImageCaptureIntent replaces it with m7_
     * plus a fourteen-digit yyyyMMddHHmmss stamp. The camera callback rebuilds the photo path from
     * this name, so it must not change while the camera is open.
     */
    public static String MEDIAFILENAME = "picture.jpg";
    public static String MEDIADIR = "M7appseg";
    static String NOTIWID_CHANNEL_ID ="EL_CHANNEL_ID";
    static boolean channelCreated = false;
    /**
     * cancelAlertaPreventiva acts only while this is true. sendTimedAlertOperation sets it to true
     * again after a cancel request gets an answer.
     */
    static boolean operationFinished = true;
    public static String SHARED_TEXT_TO_INCIDENT = "";
    /**
     * True means Back offers to close the app. False means Back runs history.back() in the page
     * and then resets this to true. onPause also resets it.
     */
    public static boolean backbutton_appexit = true;
    /**
     * requestCode extra of the previous intent, kept across calls so a repeated intent can be
     * detected.
     */
    static int requestCodeAnterior = 0;
    public SimInfo siminfo;
    /**
     * Photos (imagenesAgente) and videos (videosAgente) attached to the agent incident, kept in
     * order of selection. The preview always shows the last photo, and enviarIncidenciaAgente
     * sends both lists. Nothing shown here empties them.
     */
    ArrayList< String> imagenesAgente = new ArrayList< String>();
    ArrayList< String> videosAgente = new ArrayList<String>();
    /**
     * Registered as a field initializer, so registration happens before the activity is started,
     * as the Activity Result API requires. On RESULT_OK the photo is copied into the gallery and
     * the image picker opens again. Any other result code does nothing.
     */
    ActivityResultLauncher<Intent> resultadoDeEjecutarCamara = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Log.d("DORDETEC_LOG_GENERAL", "resultadoDeEjecutarCamara -> resultCode: " + result.getResultCode());
                if(result.getResultCode() == RESULT_OK){
                    String pictureName;
                    // A null WebView URL counts as the citizen flow. The path is rebuilt from
                    // MEDIADIR and MEDIAFILENAME with the same Q split that
                    // dispatchImageCaptureIntent used to create the file.
                    if(wv.getUrl() == null || !wv.getUrl().endsWith("agente_incidencia.html")) {
                        pictureName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MEDIADIR + File.separator + MEDIAFILENAME;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        {
                            pictureName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + MEDIADIR + File.separator + MEDIAFILENAME;
                        }
                        galleryAddPic(pictureName);
                    }else{
                        galleryAddPic(ActividadPpal.archivoAgente);
                    }

                    gestor.openImagePicker();
                }
            }
    );
    private ActivityResultLauncher<Intent> barcodeActivityResultLauncher;
    private ActivityResultLauncher<Intent> webNavigationActivityResultLauncher;
    /**
     * Photo picker result; a null uri means the picker was closed without a choice. On Q and later
     * the citizen flow builds the thumbnail bitmap here. Below Q, seleccionararchivo leaves
     * decoding to the thumbnail method. On the agent incident screen every version goes through
     * seleccionararchivoAgente.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                if (uri != null) {
                    Log.d("PhotoPicker", "Selected URI: " + uri);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if(wv.getUrl()!= null && wv.getUrl().endsWith("agente_incidencia.html")){
                            seleccionararchivoAgente(uri);
                        }else{
                            String filePath = getPath(uri);
                            // BitmapFactory.decodeFile returns null for a null path or an
                            // undecodable file. That null triggers the ImageDecoder fallback,
                            // which reads straight from the content uri.
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            try {
                                if(bitmap==null) bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getContentResolver(), uri));
                                int orientation = ImageUtils.getExifOrientation(context, uri);
                                // Rotates the bitmap by the EXIF orientation read from the uri, so
                                // a photo taken sideways gets a thumbnail in the orientation it
                                // was taken.
                                bitmap = ImageUtils.getBitmapExifRotated(bitmap, orientation);
                            } catch (IOException e) {
                                // After a decode error, bitmap keeps whatever was decoded before
                                // the failure, and the thumbnail step still runs inside its own
                                // try block.
                                Log.e("PhotoPicker", "ImageDecoder error: " + Log.getStackTraceString(e));
                            }
                            // May be a cache copy made by getPath when the provider exposes no
                            // file path. enviarIncidencia later sends whatever path is stored
                            // here.
                            ficheroSeleccionado = filePath;
                            generarThumbnailFotografiaSeleccionada(bitmap);
                        }
                    } else {
                        if(wv.getUrl()!= null && wv.getUrl().endsWith("agente_incidencia.html")){
                            seleccionararchivoAgente(uri);
                        }else{
                            seleccionararchivo(uri);
                        }
                    }
                } else {
                    Log.d("PhotoPicker", "No media selected");
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DORDETEC_LOG_GENERAL", "onCreate");
        actividad = this;
        context=getApplicationContext();
        gestor=new Gestor();
        preferencias= new Preferencias(actividad);
        // getIDFrontal also refreshes fFrontal and the corporate id, which is why the log line
        // below already shows the resolved frontal.
        idfrontal = getIDFrontal(this);
        if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "FRONTAL DE APP:"+fFrontal);
        usuario = preferencias.getUsuario(actividad);
        timedalert = preferencias.getTimedAlert(actividad);
        timedalertpage = preferencias.getTimedALertPage(actividad);
        // alarm
        serviceIntent = new Intent(this, ServicioGeneral.class);
        aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The agent alarm manager exists only when agent mode was validated before this start.
        if(preferencias.getGCMPreferences(this).contains("APP_AGENTE_VALIDADA"))
            aAgenteManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        gestor.configurarAplicacion();

        siminfo = new SimInfo(this);

        // Creamos el gestor localizacion si no es modo agente.
        prefs = preferencias.getGCMPreferences(this);
        // gl stays null in agent mode. checkGeolocationMode uses the same key to avoid it, and
        // stuffToDoBeforeExit checks for null.
        if(!prefs.contains("APP_AGENTE_VALIDADA")) gl = new GestorLocalizacion(this);

        Gestor.checkServices(this);

        if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "INICIO APP IDIOMA:"+preferencias.getIdIdioma(context));
        setContentView(R.layout.actividadppal_layout);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        Funciones.setinsetsMargin(findViewById(R.id.layout)); // fix para el nuevo modo edge to edge
        //Creamos y configuramos el webView
        wv = findViewById(R.id.webView01);
        gestor.configurarWebView(wv);
        //Creamos y configuramos el puente de javascript
        setJavaScriptHandlerWV();
        //Comprobamos si está configurada la app y cargamos la pantalla correcta
        checkIfAppConfigured();
        //Comprobamos si hay acciones pendientes del agente
        checkAccionesAgente();
        //Recibimos parámetros si nos los pasan
        checkIntent(getIntent());
        //Register launchers
        registerActivityResultLaunchers();
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        Log.d("DORDETEC_LOG_GENERAL", "onNewIntent");
        setIntent(intent);
        checkIntent(intent);
    }

    /**
     * Does nothing until basic configuration is done. hayNotificacionesAMostrar runs first because
     * it may add the stored alert's extras to this same intent before gestor.checkAlerta reads it.
     * Widget launches skip the message, share, parameter and alert steps and reach only
     * checkActionWidget.
     */
    public void checkIntent(Intent intent){

        if(preferencias.isBasicConfigDone(context)) {
            hayNotificacionesAMostrar(intent);

            // getStringExtra returns null when the extra is absent, and Boolean.parseBoolean(null)
            // is false, so only the string "true" in any letter case marks a widget launch.
            boolean esWidgetAPP = Boolean.parseBoolean(intent.getStringExtra("widgetAPP"));

            if (!esWidgetAPP) {
                Log.i("DORDETEC_LOG_GENERAL","entras aquiiio 001");

                mostrarMensajePersonaPerdida(intent);

                checkShareFromAnotherApp(intent);

                checkIntentParameters(intent);

                gestor.checkAlerta(intent);

                MostrarMensajesAlUsuarioSiLosHay();
            }

            checkActionWidget(intent);

        }
    }

    /**
     * Writes every intent field to the verbose log: package, action, type, categories, component,
     * data and each extra. Null and empty sets are reported separately.
     */
    private void printIntentData(Intent intent) {
        Log.v("IntentLogger", "Package: " + intent.getPackage());
        Log.v("IntentLogger", "Action: " + intent.getAction());

        Log.v("IntentLogger", "Type: " + intent.getType());

        final Set<String> categories = intent.getCategories();
        if (categories == null) {
            Log.v("IntentLogger", "Categories: null");
        } else if (categories.isEmpty()) {
            Log.v("IntentLogger", "Categories: not null, but empty");
        } else {
            final Iterator<String> categoryIter = categories.iterator();
            while (categoryIter.hasNext()) {
                Log.v("IntentLogger", "Category: " + categoryIter.next());
            }
        }

        Log.v("IntentLogger", "Component: " + intent.getComponent());

        Log.v("IntentLogger", "Data String: " + intent.getDataString());

        final Bundle bundleExtras = intent.getExtras();
        if (bundleExtras == null) {
            Log.v("IntentLogger", "Extras: null");
        } else if (bundleExtras.isEmpty()) {
            Log.v("IntentLogger", "Extras: not null, but empty");
        } else {
            final Set<String> keys = bundleExtras.keySet();
            for (String key : keys) {
                final StringBuilder sb = new StringBuilder();
                sb.append("Extra: ").append(key).append(": ").append(bundleExtras.get(key));
                Log.v("IntentLogger", sb.toString());
            }
        }
    }

    /**
     * Called from onCreate, so both launchers are registered before the activity starts. After a
     * successful scan the home page is chosen by priority: the mobility app gets
     * home_mobility.html; frontal 100 gets home_barcelona.html; frontals 101, 103, 105, 107 and
     * 109 get home_madrid.html; any other gets index.html. A cancelled scan keeps the current
     * screen.
     */
    private void registerActivityResultLaunchers(){
        barcodeActivityResultLauncher =registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        if (ActividadPpal.preferencias.isMbolilityApp(context)) {
                            loadURL(Constantes.PREFIJO_FILE + "home_mobility.html");
                        }
                        else if (ActividadPpal.idfrontal != 101 && ActividadPpal.idfrontal != 103 && ActividadPpal.idfrontal != 105 && ActividadPpal.idfrontal != 107 && ActividadPpal.idfrontal != 109) {
                            if (ActividadPpal.idfrontal == 100) {
                                loadURL(Constantes.PREFIJO_FILE + "home_barcelona.html");
                            } else {
                                loadURL(Constantes.PREFIJO_FILE + "index.html");
                            }
                        } else {
                            loadURL(Constantes.PREFIJO_FILE + "home_madrid.html");
                        }
                    }
                }
            });

        // The navigation activity's result is only logged; nothing depends on it.
        webNavigationActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Log.d("DORDETEC_LOG_GENERAL", "webNavigationActivityResult -> " + result.getResultCode());
                });
    }

    /**
     * The embedded navigation screen is told whether agent mode is on, so it can behave
     * differently for agents.
     */
    public void launchWebNavigationActivity(String url){

        Intent intent = new Intent(this, WebNavigationActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("agentMode", gestor.isAgenteModeEnabled());
        webNavigationActivityResultLauncher.launch(intent);

    }

    /**
     * With no stored BOA_TOKEN, the SSO login page opens straight away. Otherwise the user must
     * pass the device authentication prompt, and only in the success callback is the stored token
     * decrypted and put into an auto-login URL. Errors show their text in a toast. A rejected
     * attempt only calls the superclass, so nothing opens.
     */
    public void launchWebNavigationBackoffice(){
        String token = preferencias.getPrefStr(getApplicationContext(), "BOA_TOKEN");
        String loginSource = preferencias.getPrefStr(getApplicationContext(), "BOA_LOGIN_SOURCE");

        if(TextUtils.isEmpty(token)){
            launchWebNavigationActivity(UrlProvider.getSSOLoginUrl(
                    LangUtils.getIsoIdiomaFromId(LangUtils.getIdIdioma(actividad)), getAppVersion(
                            actividad)));
        }else{

            AuthenticationManager am = new AuthenticationManager(this);

            am.launchAuthPrompt(getString(R.string.app_name),
                    getString(R.string.authLoadSubtitle),
                    new BiometricPrompt.AuthenticationCallback(){
                        @Override
                        public void onAuthenticationError(int errorCode,
                                                          @NonNull CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                            Log.e("DORDETEC_LOG_ERROR", "Authentication error:" + errString);
                            //Show systembar toast
                            gestor.Toast(String.valueOf(errString));
                        }

                        @Override
                        public void onAuthenticationSucceeded(
                                @NonNull BiometricPrompt.AuthenticationResult result) {
                            //Show systembar toast
                            gestor.Toast(getString(R.string.authSuccess), 0);
                            // Decryption happens only after authentication succeeds, so the plain
                            // token never exists unless the user passed the prompt.
                            String storedToken = am.decryptStored("BOA_TOKEN");

                            //launch activity
                            launchWebNavigationActivity(UrlProvider.getSSOAutologinUrl(storedToken,
                                    loginSource,
                                    LangUtils.getIsoIdiomaFromId(LangUtils.getIdIdioma(
                                            actividad)), getAppVersion(
                                            actividad)));
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                        }

                    });

            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == 2222){
            Log.i("MANU", "PERMISSION_IMAGE_PICKER");
            if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                gestor.openImagePicker();
            }
        }else if (requestCode == 3333){
            Log.i("MANU", "PERMISSION_WEB_PHOTO_CAMERA");
            if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                gestor.openWebPhotoCamera();
            }
        }else if(requestCode == 1111){
            Log.i("MANU", "PERMISSION_POST_NOTIFICATION");
            if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                MyFirebaseMessageHandler.createChannel(context);
            }
        }
        else if (requestCode == 1234) {
            // Counts permissions that count as granted. Background location also counts when its
            // own result is denied, as long as Permissions.checkGeolocationPermissions returns
            // true. Example: three requested, background location denied and that check true gives
            // 3 of 3, so onboarding continues.
            int PermissionsGranted = 0;
            int i = 0;

            for (String permission : permissions) {
                Log.e("DORDETEC_LOG_GENERAL", "a permission requested: " + permission + " granted: " + grantResults[i]);
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED
                        || (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        && Permissions.checkGeolocationPermissions(context))) {
                    // Permission Granted
                    PermissionsGranted++;
                }
                i++;
            }
            if (Constantes.LOG)
                Log.i("DORDETEC_LOG_GENERAL", "permissions requested: " + permissions.length + " granted: " + PermissionsGranted);
            // All granted leads to one of three screens: home for a registered user,
            // registrate.html in the cities modality, beforeRegister.html otherwise. Any denial
            // shows the modal asking to accept all permissions.
            if (permissions.length == PermissionsGranted) {
                // Permission Granted

                if (isRegistered()) {
                    gestor.showHome(wv);
                } else if (preferencias.getstoreAppVersion(context).equals("cities")) {
                    gestor.goToScreen(wv, "registrate.html");
                }
                else {
                    gestor.goToScreen(wv, "beforeRegister.html");
                }
            } else {
                // Permission Denied
                gestor.MensajeModal("M7 Citizen Security",  getResources().getString(R.string.acceptAllPermissions));
            }
        }else if (requestCode == 4321){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("DORDETEC_LOG_GENERAL", "MICROPHONE ACCESS GRANTED videopush for incident "+ videoPushIncidentID);
                GestorVideoPush.videoPushActivity(3, videoPushIncidentID, gestor.isAgenteModeEnabled());
            } else {
                Log.i("DORDETEC_LOG_GENERAL", "MICROPHONE ACCESS DENIED");
            }
        }
    }


    /**
     * The bridge object appears to page scripts as window.Android. A WebView exposes added
     * interfaces only from the next page load on, so this must run before checkIfAppConfigured
     * loads the first screen.
     */
    public void setJavaScriptHandlerWV(){
        //Creamos el objeto puente de javascript y lo agregamos al webView
        WebAppInterface wai = new WebAppInterface(actividad);
        wv.addJavascriptInterface(wai, "Android");
    }

	/**
	 * Static entry point that opens the privacy and rules screen through the static gestor and
	 * WebView.
	 */
	public static void loadBackgroundView(){
		gestor.goToScreen(wv, "privacidadYnormasUso.html");
	 }

    /**
     * Location manager for citizen mode. It is created in onCreate only when agent mode is not
     * validated and stays null otherwise.
     */
    GestorLocalizacion gl;

    /**
     * Stored pushes live under ALERTAS as JSON with a LISTA array. This is skipped only for an
     * agent-validated app opened from the widget. For a tapped push, its entries are removed and
     * the intent keeps its own extras. Otherwise the last TIPO 10 entry is copied into the intent,
     * or, when there is none, the first entry is taken out of the list and copied instead. The
     * remaining list is saved, or the key is removed when the list is empty.
     */
    public void hayNotificacionesAMostrar(Intent intent){
        if(!prefs.contains("APP_AGENTE_VALIDADA") || !Boolean.parseBoolean(intent.getStringExtra("widgetAPP"))) {

            if (prefs.contains("ALERTAS")) {
                JSONObject obj;
                JSONArray notifListParaVisualizar;


                try {
                    obj = new JSONObject(preferencias.getPrefStr("ALERTAS", prefs));

                    JSONArray notifList = obj.getJSONArray("LISTA");
                    // A tapped push brings its own message: only its stored copy leaves the list
                    int pulsada = intent.getIntExtra("IDENTIFICADOR", -1);
                    // Walks backwards so a removal never shifts entries not yet visited. Every
                    // duplicate of the id goes. Example: ids [5, 7, 5] with pulsada 5 leaves [7].
                    for (int i = notifList.length() - 1; pulsada != -1 && i >= 0; i--) {
                        if (notifList.getJSONObject(i).getInt("IDENTIFICADOR") == pulsada) notifList.remove(i);
                    }

                    Bundle bnotificaciones = new Bundle();

                    boolean hayAlerta = false;
                    // Each TIPO 10 match overwrites the same bundle keys, so with several alerts
                    // the last one in the list wins.
                    for (int i = 0; i < notifList.length(); i++) {

                        if (notifList.getJSONObject(i).getInt("TIPO") == 10) {
                            bnotificaciones.putBoolean("ALERTA", true);
                            bnotificaciones.putInt("IDENTIFICADOR", notifList.getJSONObject(i).getInt("IDENTIFICADOR"));
                            bnotificaciones.putInt("TIPO", notifList.getJSONObject(i).getInt("TIPO"));
                            bnotificaciones.putString("codigo", notifList.getJSONObject(i).getString("codigo"));
                            bnotificaciones.putString("mensaje", notifList.getJSONObject(i).getString("mensaje"));
                            hayAlerta = true;
                        }
                    }

                    // Example without a tap: [A TIPO 3, B TIPO 10] puts B in the intent and keeps
                    // [A]. [A TIPO 3, C TIPO 4] puts A, including its pantalla, in the intent and
                    // keeps [C]. An empty list here makes getJSONObject(0) throw, and the catch
                    // leaves the stored value untouched.
                    if (pulsada != -1) {
                        notifListParaVisualizar = notifList;
                    } else if (!hayAlerta) {
                        bnotificaciones.putBoolean("ALERTA", true);
                        bnotificaciones.putInt("IDENTIFICADOR", notifList.getJSONObject(0).getInt("IDENTIFICADOR"));
                        bnotificaciones.putInt("TIPO", notifList.getJSONObject(0).getInt("TIPO"));
                        bnotificaciones.putString("mensaje", notifList.getJSONObject(0).getString("mensaje"));
                        bnotificaciones.putString("pantalla", notifList.getJSONObject(0).optString("pantalla"));
                        notifList.remove(0);
                        notifListParaVisualizar = notifList;
                    }
                    else {
                        JSONArray auxNotifListParaVisualizar = new JSONArray();
                        for (int i = 0; i < notifList.length(); i++) {
                            if (notifList.getJSONObject(i).getInt("TIPO") != 10) {
                                auxNotifListParaVisualizar.put(notifList.get(i));
                            }
                        }
                        notifListParaVisualizar = auxNotifListParaVisualizar;
                    }

                    if (notifListParaVisualizar.length() > 0) {
                        obj.put("LISTA", notifListParaVisualizar);
                        preferencias.setPref(this, "ALERTAS", obj.toString());
                    } else {
                        prefs.edit().remove("ALERTAS").apply();
                    }

                    // Extras are added only when the launch did not come from a tapped push, whose
                    // intent already carries its own message.
                    if (pulsada == -1) intent.putExtras(bnotificaciones);

                } catch (JSONException | NullPointerException e) {
                    if (Constantes.LOG)
                        Log.e("DORDETEC_LOG_ERROR", "onCreate comprobando ALERTAS:" + e.getLocalizedMessage());
                }

            }
        }


    }

	/**
	 * The language selection screen appears when the language id is 0, when the profile is -1, or
	 * when no frontal is known from preferences or Frontal.ID. Otherwise the language is applied.
	 * With all required permissions the home screen loads and push registration is retried.
	 * Without them the first permission screen loads: swipe_start.html for the mobility app,
	 * privacidadYnormasUso.html otherwise.
	 */
	public void checkIfAppConfigured(){
		int idIdioma = preferencias.getIdIdioma(context);
		int idPerfil = preferencias.getIdPerfil(actividad);
		// Also refreshes the static idfrontal, fFrontal and the corporate id as a side effect.
		int idFrontal = getIDFrontal(this);

        if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "INIT: frontal("+idFrontal+") lang("+idIdioma + ") profile(" + idPerfil+"):");
        if ((idFrontal == 0 && Frontal.ID == 0) || idIdioma == 0 || idPerfil == -1 ) {
			gestor.showSeleccionarIdioma(wv);
		} else {
			//Configuramos el idioma
			setAppLanguage(idIdioma);
			//Comprobamos si tiene permisos activos, si tiene entrará, si no, se los pediremos
			if (Permissions.checkRequiredPermissions(context)) {
				//Cargamos la pantalla principal de la app
				gestor.showHome(wv);
				// otraVuelta is false, so this only acts when an earlier push id was not delivered
				// to the server.
				activarMensajeriaPush(getApplicationContext(), false);
			} else {
				if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "Faltan permisos por aceptar");
				if(preferencias.isMbolilityApp(actividad.getApplicationContext())){
					gestor.goToScreen(wv, "swipe_start.html");
				}else{
					gestor.goToScreen(wv, "privacidadYnormasUso.html");
				}
			}
		}
	}

	/**
	 * The InicioPorBaliza extra is removed first, so showing the same intent again does not repeat
	 * the lost-person message. The police phone is saved in the static field before
	 * gestor.MensajePerdido runs. Any exception is swallowed.
	 */
	public void mostrarMensajePersonaPerdida(Intent intent){
        try{
            if(intent.getBooleanExtra("InicioPorBaliza", false )==true)
            {
                intent.removeExtra("InicioPorBaliza");
                TelefonoPolicia= intent.getStringExtra("TelefonoPolicia");
                gestor.MensajePerdido();
            }
        }catch(Exception e){

        }
	}

	/**
	 * A non-empty VERIF_AGT value means agent data is waiting, and agente_codigo.html is loaded.
	 * Agent mode or waiting data also blocks screen capture for this window.
	 */
	public void checkAccionesAgente(){
		SharedPreferences prefs = preferencias.getGCMPreferences(context);
		if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "PERFILES AGENTE:" + gestor.isAgenteModeEnabled());
		boolean hayDatos = !prefs.getString("VERIF_AGT", "").equals("");

		if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "DATOS PREFERENCIAS AGENTE: " + hayDatos);
		if(gestor.isAgenteModeEnabled() || hayDatos){
			if(hayDatos) {
				if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "Hay algo que hacer en agente");
				loadURL(Constantes.PREFIJO_FILE + "agente_codigo.html");
			}
			Funciones.blockScreenCapture(getWindow());
		}
	}

	/**
	 * Acts only on ACTION_SEND with a MIME type. Plain text opens the incident screen with the
	 * text prefilled. Any other type shows a "not available yet" modal.
	 */
	public void checkShareFromAnotherApp(Intent intent){
        //Comprueba si viene una llamada desde otra app externa y compartieron algún archivo a m7
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "checkShareFromAnotherApp type:" + type);
            switch (type) {
                case "text/plain":
                    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    // A share may come without the text extra: the incident starts with no text
                    SHARED_TEXT_TO_INCIDENT = sharedText == null ? "" : sharedText.replaceAll("'","").replaceAll("\\\"","");
                    gotoScreen(Constantes.SCREEN_ENVIOINCIDENCIAS, "");
                    if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "Compartir texto plano en la incidencia: " + sharedText);
                    break;
                default:
                    gestor.MensajeModal("M7 Citizen Security", "Esta opción todavía no esta disponible. Disculpe las moléstias.");
                    break;
            }
        }
	 }

	/**
	 * Unless noExit is set, page scripts are flagged to stop, Back is reset to "exit" and the
	 * WebView returns home, so the next resume starts there. In every case location updates and
	 * the home intervals stop, the alert-message countdown is cancelled and the preventive alert
	 * map page is told to pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
        Log.d("DORDETEC_LOG_GENERAL", "onPause -> noExit? " + noExit);

		if(!noExit) {
            stopJS = true; // Evitamos la ejecución del cursor en movimiento
            if (!backbutton_appexit) {
                backbutton_appexit = true;
            }
            gestor.showHome(wv);
        }

        // Toda la liturgia de cuando salgamos de la aplicación
        stuffToDoBeforeExit();

        if(gestor.contador_alertamensaje!=null)gestor.contador_alertamensaje.cancel();
        stuffToDoBeforeExitByScreen();
	}

    /**
     * Case-insensitive match, so any spelling of the map page name triggers the page's onPause
     * hook.
     */
    private void stuffToDoBeforeExitByScreen(){
        if(preUrlactual.toLowerCase().endsWith("ALERTAPREVENTIVA_Mapa.html".toLowerCase())){
            wv.loadUrl("javascript:m7cs.onPause();");
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		Log.d("DORDETEC_LOG_GENERAL", "onResume");
		UrlProvider.updateAppDomains(getApplicationContext());
		// When the device cannot use Play services, this calls finish(), but the rest of this
		// onResume still runs.
		checkPlayServices();
        checkGeolocationMode();

		startPageScripts(wv);

		clearPUSHNotificationStuff();

		if(preferencias.getGCMPreferences(this).contains("ACTUALIZAR_PUSHID")) {
			SharedPreferences.Editor editor = preferencias.getGCMPreferences(this).edit();
			editor.remove("ACTUALIZAR_PUSHID");
			editor.apply();
		}

		checkRegistationOnline();

        addMoreParameters();
		timedalert = preferencias.getTimedAlert(actividad);

		// comprobar optimización de la batería
		checkBatterySettings();

        noExit = gestor.mustNotReturnToHomeOnResume(preUrlactual);
	}

    private void stuffToDoOnResumeByScreen(){
        if(preUrlactual.toLowerCase().endsWith("ALERTAPREVENTIVA_Mapa.html".toLowerCase())){
            wv.loadUrl("javascript:m7cs.onResume();");
        }
    }

    /**
     * Runs only once a frontal is known. The response_data array is read by position: entry 0 must
     * hold telefono_info and entry 1 city_name. Both are read before the OK check, so a shorter
     * array throws a JSONException, which is logged. On OK the info phone is saved. From Android O
     * on, after basic setup, the frontal name is saved and the notification channel refreshed.
     */
    public void addMoreParameters(){

        if(idfrontal!=0){
            Funciones.volleyRequest(UrlProvider.getMoreParamsUrl(), 1, new JSONObject(), response -> {

                try{
                    JSONArray jsonarray = response.getJSONArray("response_data");
                    String telf = jsonarray.getJSONObject(0).getString("telefono_info");
                    String frontalName = jsonarray.getJSONObject(1).getString("city_name");

                    if(response.getString("response").equals("OK")) {
                        setTelefonoInfo(telf);
                        if(preferencias.isBasicConfigDone(context)) {

                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                preferencias.setPref(context, "frontal_predefinido_name", frontalName);
                                MyFirebaseMessageHandler.updateNotificationsChannel(context);
                            }

                        }
                    }
                }catch (JSONException e){
                    Log.e("DORDETEC_LOG_ERROR", "addMoreParameters: "+e.getMessage());
                }
            }, error -> {
                Log.e("DORDETEC_LOG_ERROR", "addMoreParameters: "+error.getMessage());
            });
        }


    }

    /**
     * Saves the info phone only when it is not null and differs from the stored telefono02 value;
     * the same or a null value leaves preferences unchanged.
     */
    public void setTelefonoInfo(String telf){

        String telf_info = preferencias.getPrefStr(context, "telefono02");

        try {
            if (telf != null && !telf.equals(telf_info)) {
                String mensajeAgenteOK = "UPDATE: Telefono info:" + telf;
                preferencias.setTel_info(context, telf);
            } else {
                String mensajeAgenteNOK = "UPDATE ERROR: Telefono info:" + telf;
            }
        }catch (Exception e){
            Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));

        }

    }

    /**
     * Removes the incoming-incident push marker from the shared prefs when present.
     */
    private void clearPUSHNotificationStuff(){
        //Eliminamos de las prefs la marca de incidencia entrante por PUSH
        if (prefs.contains("NOTIFICATION_PUSH_INCIDENCIA_ENTRANTE")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("NOTIFICATION_PUSH_INCIDENCIA_ENTRANTE");
            editor.apply();
        }
    }

    /**
     * Needs geolocation permission. Citizen mode starts gl's updates. In agent mode the position
     * comes from three stored keys, used only when all three are non-empty; otherwise lat and lng
     * keep their current values. Up to three addresses are requested, and the first with a postal
     * code fills postalcode, localidad, countrycode, adminarea and subadminarea.
     */
    public void checkGeolocationMode(){
        //Actualizamos la posición y geolocalización
        if (Permissions.checkGeolocationPermissions(context)) {
            //Actualizamos la posición y geolocalización si no estamos en modo agente
            if (!prefs.contains("APP_AGENTE_VALIDADA"))
                gl.startUpdateLocation();
            else {
                // El Geocoder puede ir a la red: fuera del hilo principal
                new Thread(() -> {
                    try {
                        if (!preferencias.getPrefStr("LATITUD_PARA_SETEAR_LOCALIZACION", prefs).equalsIgnoreCase("") &&
                                !preferencias.getPrefStr("LONGITUD_PARA_SETEAR_LOCALIZACION", prefs).equalsIgnoreCase("") &&
                                !preferencias.getPrefStr("ALTURA_PARA_SETEAR_LOCALIZACION", prefs).equalsIgnoreCase("")) {
                            lat = preferencias.getPrefStr("LATITUD_PARA_SETEAR_LOCALIZACION", prefs);
                            lng = preferencias.getPrefStr("LONGITUD_PARA_SETEAR_LOCALIZACION", prefs);
                            alt = preferencias.getPrefStr("ALTURA_PARA_SETEAR_LOCALIZACION", prefs);
                        }
                        if(Constantes.LOG) Log.i("DORDETEC_LOG_LOCATION", "Geo: (" + lat + "," + lng + ")");
                        Locale locale = new Locale("es_ES");
                        Geocoder geoCoder = new Geocoder(ActividadPpal.this, locale);
                        // With lat or lng still empty, parseDouble throws a NumberFormatException,
                        // and the catch shows the slow-connection toast.
                        final List<Address> addresses = geoCoder.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 3);

                        for (Address address: addresses) {
                            // This TextUtils.isEmpty treats null like an empty string, so
                            // addresses without a postal code are skipped and null areas become
                            // "".
                            if(!TextUtils.isEmpty(address.getPostalCode())){
                                Log.i("DORDETEC_LOG_LOCATION", "PAIS CODE: "+ address.getCountryCode()+" NOMBRE: " +address.getCountryName()+ " getExtraGeolocDataFromGoogle: 1: "+ adminarea +
                                        " str:"+address.toString()+
                                        " Geo: CP:"+address.getPostalCode());
                                    postalcode =address.getPostalCode();
                                    localidad =address.getLocality();
                                    countrycode=TextUtils.isEmpty(address.getCountryCode()) ? "" : address.getCountryCode();
                                    adminarea=TextUtils.isEmpty(address.getAdminArea()) ? "" : address.getAdminArea();
                                    subadminarea=TextUtils.isEmpty(address.getSubAdminArea()) ? "" : address.getSubAdminArea();
                                break;
                            }
                            else
                            {
                                if (Constantes.LOG) Log.i("DORDETEC_LOG_LOCATION", "Geo NOK:" + lat + " " + lng + " " + address.getPostalCode() + "  " + address.getLocality() + " " + address.getCountryCode() + " " + address.getSubAdminArea());
                            }
                        }
                    } catch (Exception e) {
                        if (Constantes.LOG) Log.e("DORDETEC_LOG_LOCATION", "Geocoder NOK:" + e.getMessage());
                        gestor.Toast(getResources().getString(R.string.msg_errorconexionlentaoerror));
                    }
                }).start();
            }
        }

    }

    /**
     * Runs only for a registered user who has not opted out through skipBatteryOptimizations, and
     * only while the system still optimizes this package. The modal offers three choices. "Make
     * changes" opens the system request for this package. "Remind later" does nothing, so the
     * modal returns on the next resume. "Do not change" asks for confirmation: yes stores the
     * opt-out, and no calls this method again, which shows the first modal again.
     */
    private void checkBatterySettings() {
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);

        String packageName = getPackageName();

        if (!preferencias.getPrefBoolean(context, "skipBatteryOptimizations") && isRegistered())
        {
            // Checks if the device is ignoring battery optimization
            boolean isIgnoringOptimizations = pm.isIgnoringBatteryOptimizations(packageName);
            // If DOESN'T have Permission to skip battery optimizations, ask the user for permission
            if (!isIgnoringOptimizations)
            {
                Callable<Void> callbackIfYes = () -> {
                    //"Yes" -> Ask the user for direct permission to skip battery optimizations
                    Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                    return null;
                };

                Callable<Void> callbackIfNo = () -> {
                    //Nothing more
                    return null;
                };

                Callable<Void> callbackIfCheckBox = () -> {
                    //They have pressed "Do not change": ask for confirmation before never showing this prompt again.


                    Callable<Void> callbackIfYes2 = () -> {
                        preferencias.setPref(context, "skipBatteryOptimizations", true);
                        return null;
                    };

                    Callable<Void> callbackIfNo2 = () -> {
                        checkBatterySettings();
                        return null;
                    };
                    gestor.showConfirmModal(R.string.msg_limitedFunctionality,R.string.msg_areYouSure, 0,R.string.action_si, R.string.action_no, callbackIfYes2, callbackIfNo2, true);
                    return null;
                };
                gestor.show3optionsModal(R.string.msg_batteryoptimization_warn1, 0,0,
                        R.string.btn_makeChanges, R.string.btn_remindMeLater,R.string.btn_doNotChangeAndRemind,
                        0, 0,0, callbackIfYes, callbackIfNo, callbackIfCheckBox);
            }
        }
    }

    /**
     * Clears stopJS and runs the map page's resume hook. On index.html, except for frontals 100,
     * 101 and 103, it starts three page intervals: every 1000 ms, every 10000 ms and every 400 ms,
     * plus one immediate getcpidxtel call. Each interval starts only when its variable is null, so
     * repeated resumes do not stack timers. stopHomeJavascriptIntervals clears them and sets them
     * back to null.
     */
    private void startPageScripts(WebView wv) {
        stopJS = false;
        stuffToDoOnResumeByScreen();

        if( ActividadPpal.preUrlactual != null &&  ActividadPpal.preUrlactual.endsWith("index.html")) {

            if(ActividadPpal.idfrontal != 100 && ActividadPpal.idfrontal != 101 && ActividadPpal.idfrontal != 103) {

                //Lanzamos los intervalos de la home
                Log.d("DORDETEC_LOG_GENERAL", "startPageScripts -> lanzamos scripts");
                wv.loadUrl("javascript:(function(){" +
                        "if(intervalo_img01==null){intervalo_img01 = setInterval(function(){\n" +
                        "cambio_icono_tel_gps();\n" +
                        "},1000);}" +
                        "if(interval_index_01==null){interval_index_01 = setInterval(function(){\n" +
                        "getcpidxtel();\n" +
                        "},10000);}" +
                        "if(interval_index_02==null){interval_index_02 = setInterval(function(){\n" +
                        "sendAnimation();\n" +
                        "},400);}" +
                        "getcpidxtel();" +
                        "})()");
            }
        }
    }

    /**
     * String flags go through Boolean.parseBoolean, so only "true" acts. Any exception is logged
     * and the remaining flags are skipped. That includes an intent with no extras, where
     * getExtras() returns null.
     */
    public void checkIntentParameters(Intent intent){
        try {
            // A missing requestCode reads as 0, which equals the initial requestCodeAnterior. So
            // the first plain intent also blanks mensaje_al_arrancar.
            int requestCode = intent.getExtras().getInt("requestCode");
            // Si el requestCode se repite, no volvemos a mostrar el mensaje de arranque.
            if (requestCodeAnterior == requestCode) {
                mensaje_al_arrancar = "";
            }
            requestCodeAnterior = requestCode;
            if (Boolean.parseBoolean(intent.getStringExtra("ActivarProtocoloRastreo"))) {

                // Confirm action for the tracking protocol. It sets protocolo_rastreo, creates an
                // empty serialized LocationList under localizaciones when that key is missing, and
                // closes the three-button modal.
                final View.OnClickListener clickConfig = new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!preferencias.getGCMPreferences(actividad).contains("protocolo_rastreo"))
                            preferencias.setPref(actividad, "protocolo_rastreo", true);
                        if (!preferencias.getGCMPreferences(actividad).contains("localizaciones"))
                            preferencias.setPref(actividad, "localizaciones", new Gson().toJson(new LocationList()));

                        preferencias.setPref(actividad, "protocolo_rastreo", true);
                        gestor.modal3Botones.dismiss();
                    }
                };


                // clickConfig is handed to gestor.requestAlwaysGeolocation along with the protocol
                // texts.
                gestor.requestAlwaysGeolocation(getString(R.string.msg_activate_plpv), getString(R.string.msg_posvisible), getString(R.string.msg_enviarpos_confirm), clickConfig);

            }
            // Marks the user as high risk; the flag stays until a DesactivarProtocoloRastreo
            // intent clears it.
            if (Boolean.parseBoolean(intent.getStringExtra("MarcarComoAltoRiesgo"))) {
                if (!preferencias.getGCMPreferences(actividad).contains("alto_riesgo")) {
                    SharedPreferences.Editor editor = preferencias.getGCMPreferences(actividad).edit();
                    editor.putBoolean("alto_riesgo", true);
                    editor.apply();
                }
                preferencias.setPref(actividad, "alto_riesgo", true);
            }
            // Turns tracking off and clears the high-risk flag too, so one intent undoes both
            // earlier activations.
            if (Boolean.parseBoolean(intent.getStringExtra("DesactivarProtocoloRastreo"))) {
                if (!preferencias.getGCMPreferences(actividad).contains("protocolo_rastreo")) {
                    SharedPreferences.Editor editor = preferencias.getGCMPreferences(actividad).edit();
                    editor.putBoolean("protocolo_rastreo", false);
                    editor.apply();
                }
                preferencias.setPref(actividad, "protocolo_rastreo", false);
                // The running tracking service stops too, unless agent mode, a beacon or a timed alert still needs it
                GeoLocListener.isPLPV = false;
                if (GeoLocListener.self != null && !GeoLocListener.isBaliza && !GeoLocListener.isPreventiva) GeoLocListener.stopBaliza();
                if (!preferencias.getGCMPreferences(actividad).contains("alto_riesgo")) {
                    SharedPreferences.Editor editor = preferencias.getGCMPreferences(actividad).edit();
                    editor.putBoolean("alto_riesgo", false);
                    editor.apply();
                }
                preferencias.setPref(actividad, "alto_riesgo", false);
            }
            // Sets the stored profile id back to 0 when the legal-entity profile is rejected.
            if (Boolean.parseBoolean(intent.getStringExtra("RechazarJuridica"))) {
                preferencias.guardarIdPerfil(context,0);
            }

            // These two flags are real booleans, not strings. Association shows a yes/no dialog
            // that answers the request with 1 or 0.
            if(intent.getBooleanExtra("Notificacion_Asociacion", false )==true){
                String mailGenera = intent.getStringExtra("mailGenera");
                confirmAsociation(intent.getStringExtra("Mensaje"),mailGenera);
            }

            if (intent.getBooleanExtra("ActivarProtocoloViolenciaGenero", false) == true) {
                confirmProtocoloViolenciaGenero();
            }

        }catch(Exception e){
            Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
        }
    }

    /**
     * Acts only on widget launches whose pulsera flag is not true. widgetAPP_idaccion 0, the
     * default, sends an emergency of type widgetAPP_tipo_incidencia, which defaults to 10003.
     * Action 5 opens M7SecurityPass.html for a non-mobility, non-agent app and M7Pass_new.html
     * otherwise. Other positive actions do nothing.
     */
    public void checkActionWidget(Intent intent){

        if (Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "checkActionWidget 001");
        Log.i("DORDETEC_LOG_GENERAL", "checkActionWidget 001 --------------------------" + Boolean.parseBoolean(intent.getStringExtra("widgetAPP")));

        if (Boolean.parseBoolean(intent.getStringExtra("widgetAPP"))) {

            if (Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "checkActionWidget 002");

            if (!Boolean.parseBoolean(intent.getStringExtra("pulsera"))) {
                if (Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "checkActionWidget 009");
                int myidAction = intent.getIntExtra("widgetAPP_idaccion", 0);

                // idAccion = 0 para emergencia
                if (myidAction > 0) {
                    if(myidAction == 5){
                        if(!preferencias.isMbolilityApp(actividad.getApplicationContext()) && !preferencias.getPrefBoolean(actividad.getApplicationContext(), "APP_AGENTE_VALIDADA") ){
                            loadURL(Constantes.PREFIJO_FILE + "M7SecurityPass.html");
                        }else loadURL(Constantes.PREFIJO_FILE + "M7Pass_new.html");
                    }
                } else {
                    emergenciaDesdeWidget(intent.getIntExtra("widgetAPP_tipo_incidencia", Integer.parseInt("10003")));
                }
            }
        }
    }

	/**
	 * Resets modalAlreadyShown so the modal can appear again on the next start, and closes the
	 * one-button modal if one was created.
	 */
	@Override
	public void onStop() {
		super.onStop();
        Log.d("DORDETEC_LOG_GENERAL", "onStop");
		//Restauramos el estado en Preferencias
		preferencias.setPref(this, "modalAlreadyShown", false);
		if(gestor.modal1Boton!=null) gestor.modal1Boton.dismiss();
	}

    /**
     * Creates the album folder under the public Pictures directory and reports the outcome in a
     * toast. mkdirs also returns false when the folder already exists, so that case shows the
     * second toast too.
     */
    public File getPublicAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        if (file.mkdirs()) {
            // Make sure the Pictures directory exists.
            Toast.makeText(this.getApplicationContext(), file.getAbsolutePath() + " created", Toast.LENGTH_LONG).show();
        } else {
            // Directory is not created
            Toast.makeText(this.getApplicationContext(), "Directory not created", Toast.LENGTH_LONG).show();
        }
        return file;
    }

	/**
	 * The folder is MEDIADIR under the external storage root below Q, and under public Pictures
	 * from Q on. The camera writes through a FileProvider content uri. On the agent incident
	 * screen the photo is named picture plus a random int, and its path goes to archivoAgente.
	 * Otherwise it is m7_ plus a timestamp, and the name goes to MEDIAFILENAME. When no file can
	 * be prepared, the camera is not launched.
	 */
	public void dispatchImageCaptureIntent(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String dirpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MEDIADIR;
        File photoDir = new File(dirpath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            dirpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + MEDIADIR;
            photoDir = new File(dirpath);

        }

        if(!photoDir.exists()){
            Log.d("DORDETEC_LOG_GENERAL", "dispatchTakePictureIntent -> dir "+photoDir+" not exists");
            // mkdir creates only the last level, so the parent directory has to exist already; a
            // failure is only logged.
            if(photoDir.mkdir()){
                //directory is created;
                Log.d("DORDETEC_LOG_GENERAL", "dispatchTakePictureIntent -> dir "+photoDir+" created");
            }else{
                Log.d("DORDETEC_LOG_GENERAL", "dispatchTakePictureIntent -> dir "+photoDir+" cannot be created");
            }
        }
        File photoFile = null;

        if(wv.getUrl() != null && wv.getUrl().endsWith("agente_incidencia.html")){
            ActividadPpal.archivoAgente = dirpath;
            long seed = 0;
            SecureRandom rand = new SecureRandom(); // Init with entropy.
            String pictureName;

            seed = System.currentTimeMillis();
            rand.setSeed(seed);
            // nextInt can be negative, which gives names such as picture-123.
            pictureName =  "picture" + rand.nextInt();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                try {
                    // createTempFile adds its own random part between the prefix and .jpg, so the
                    // real path is read back from the created file.
                    photoFile = File.createTempFile(pictureName + "_", ".jpg", photoDir);
                    ActividadPpal.archivoAgente = photoFile.getAbsolutePath();
                } catch (IOException e) {
                    Log.e("DORDETEC_LOG_GENERAL", "dispatchTakePictureIntent() -> catapum: " + Log.getStackTraceString(e));
                }
            }
            else {
                // archivoAgente held the directory at this point, so this builds
                // folder/pictureN.jpg by hand.
                ActividadPpal.archivoAgente = ActividadPpal.archivoAgente + File.separator + pictureName + ".jpg";
                photoFile = new File(ActividadPpal.archivoAgente);
            }

            if (photoFile != null) {
                // The authority is the package name plus .fileprovider. FileProvider.getUriForFile
                // throws unless a provider with that authority is declared and covers this folder.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(context,
                                getPackageName() + ".fileprovider",
                                photoFile));
                resultadoDeEjecutarCamara.launch(takePictureIntent);
            }
        }else{
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.forLanguageTag("es"));
            String today = formatter.format(date);
            MEDIAFILENAME = "m7_" + today;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                try {
                    photoFile = File.createTempFile(MEDIAFILENAME + "_", ".jpg", photoDir);
                    // The name with the random part is stored, because the camera callback
                    // rebuilds the path from MEDIAFILENAME.
                    MEDIAFILENAME = photoFile.getName();
                } catch (IOException e) {
                    Log.e("DORDETEC_LOG_GENERAL", "dispatchTakePictureIntent() -> catapum: " + Log.getStackTraceString(e));
                }
            }
            else {
                MEDIAFILENAME = MEDIAFILENAME + ".jpg";
                photoFile = new File(photoDir, MEDIAFILENAME);
            }

            if(photoFile!=null){
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(context,
                                getPackageName() + ".fileprovider",
                                photoFile));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    Log.d("DORDETEC_LOG_GENERAL", "dispatchTakePictureIntent -> Camara de fotos usuario normal sdk > 29");
                    resultadoDeEjecutarCamara.launch(takePictureIntent);
                }
                else {
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    resultadoDeEjecutarCamara.launch(takePictureIntent);
                }
            }
        }
    }

	/**
	 * Shows the pending message modal on the UI thread. A background thread then reports the
	 * message as seen. The URL carries IDENTIFICADOR from the current intent, the push id, a
	 * sha256 over key plus id plus push id, and the language. A missing IDENTIFICADOR reads as 0.
	 * An intent without extras throws, and the exception is logged.
	 */
	public void MostrarMensajesAlUsuarioSiLosHay(){
		if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "MostrarMensajesAlUsuarioSiLosHay gestor.MostrarMensaje():"+gestor.MostrarMensaje());
		if( gestor.MostrarMensaje()){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				   gestor.MensajeModal("M7 Citizen Security", gestor.getMensaje());
					new Thread(() -> {
						try{
							int IDENTIFICADOR=getIntent().getExtras().getInt("IDENTIFICADOR");
							String SECRETMESSAGE = Gestor.sha256_listado(Constantes.CLAVE_CIFRADO_LECTURANOTIFICACIONES+ IDENTIFICADOR + actividad.getPUSHID());
							String URLMENSAJEVISTO = UrlProvider.getSecurityAppWithCorporateIdUrl()+"/msgvisto/" + IDENTIFICADOR + "/" + actividad.getPUSHID() + "/" + SECRETMESSAGE + "/" + LangUtils.getIdIdioma(actividad)+".json";
							Constantes.callHttpGet(URLMENSAJEVISTO);
						}catch(Exception e){
							Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
						}
					}).start();
				}
			});

		}
	}

    /**
     * Registered users only. 10003, 10004 and 10100 select Tipo and the alert text. Any other
     * value leaves Tipo and texto as a previous call set them. The quick location fills lat, lng
     * and alt, and the email is taken from the in-memory user before
     * gestor.requestGeolocEmergencia continues. Unregistered users get the no-registration options
     * modal.
     */
    public void emergenciaDesdeWidget(int idaccion){

        if (actividad.isRegistered()) {
            if (Integer.valueOf(idaccion) == Integer.parseInt("10003")) {
                Tipo = "10003";
                texto = actividad.getString(R.string.alertaMsg3);
            } else if (Integer.valueOf(idaccion) == Integer.parseInt("10004")) {
                Tipo = "10004";
                texto = actividad.getString(R.string.alertaMsg4);
            } else if (Integer.valueOf(idaccion) == Integer.parseInt("10100")) {
                Tipo = "10100";
                texto = actividad .getString(R.string.msg_videopush_professional);
            }

            LatLon latlon = Funciones.getQuickLocation(context);
            lat = String.valueOf(latlon.getLatitud());
            lng = String.valueOf(latlon.getLongitud());
            alt = String.valueOf(latlon.getAltitud());
            Log.d("DORDETEC_LOG_ERROR", "ActividadPpal -> emergenciaDesdeWidget -> " +
                "posicion emergencia -> lat: " +lat+" lng: "+lng+ " alt: "+alt);
            email = usuario.getEmail();

            gestor.requestGeolocEmergencia();
        } else {
            gestor.ModalConOpciones(actividad.getString(R.string.txt_aviso), actividad.getString(R.string.msg_nohayregistro), new Bundle(), 2);
        }
    }

	/**
	 * A missing key yields the default "0", which Gson cannot turn into a FavoritesList. That
	 * failure, like any other, is swallowed and leaves favorites unchanged.
	 */
	public void parseFavorites(){
		SharedPreferences gcmprefs = preferencias.getFavPreferences(actividad);
		String stringFav = gcmprefs.getString("favorites", "0");
		Gson gson = new Gson();
		try {
			favorites = gson.fromJson(stringFav,FavoritesList.class);
			for(int i = 0; i < favorites.getList().size();i++){
				Log.i("DORDETEC_LOG_GENERAL", "Favs: " + favorites.getList().get(i).getNombre_ca());
			}
			Log.i("DORDETEC_LOG_GENERAL", "Favs: " + favorites.getList().size() + " " + favorites);
		}catch (Exception e){

		}

	}

	/**
	 * Same check as MostrarMensajesAlUsuarioSiLosHay, but the modal has no buttons. enviaRegistro
	 * opens it before a blocking send and closes it afterwards with
	 * cerrarMensajesAlUsuarioSiLosHaySinBotones.
	 */
	public void MostrarMensajesAlUsuarioSiLosHaySinBotones(){
		if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "MostrarMensajesAlUsuarioSiLosHaySinBotones gestor.MostrarMensaje():"+gestor.MostrarMensaje());
		if( gestor.MostrarMensaje()){
			runOnUiThread(new Runnable() {
				public void run() {
					gestor.MensajeModalSinBotones("M7 Citizen Security", gestor.getMensaje());
				}
			});

		}
	}

	/**
	 * Closing is posted to the UI thread, so callers on worker threads may use it as well.
	 */
	public void cerrarMensajesAlUsuarioSiLosHaySinBotones(){
		Log.i("DORDETEC_LOG_GENERAL", "LLLLLLLLLLLLLLLAMAMAMOS AAAAAAAAAAAAAAAAAAAAAAAA ESOOOOOOOOOOOOOOOOOOOOOO");
		if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "cerrarMensajesAlUsuarioSiLosHaySinBotones");
		runOnUiThread(new Runnable() {
			public void run() {
				gestor.cierramensajeModalSinBotones();
			}
		});
	}

	/**
	 * Acts only when an earlier push id was not delivered (pushid_no_enviado) or otraVuelta is
	 * true. The Firebase token arrives asynchronously and is compared with the stored regid. No
	 * stored id registers the token in the background. A changed token is sent as an update and
	 * stored only when the server answers OK; otherwise the old id stays. An unchanged token needs
	 * nothing.
	 */
	public static void activarMensajeriaPush(Context context, boolean otraVuelta) {
		Log.i("DORDETEC_LOG_GENERAL", "activarMensajeriaPush");
		try {
			Log.i("DORDETEC_LOG_GENERAL", "dentro de activarMensajeriaPush");
			Boolean push_noenviado = preferencias.getPrefBoolean(context, "pushid_no_enviado");
			Log.i("DORDETEC_LOG_GENERAL", "push_noenviado "+push_noenviado);
			Log.i("DORDETEC_LOG_GENERAL", "push_noenviado "+otraVuelta);
			if(push_noenviado || otraVuelta) {
				if (Constantes.LOG) Log.i("DORDETEC_LOG_PUSH", "activarMensajeriaPush");
				// regid is static because registerInBackground reads it later on its own thread.
				regid = preferencias.getRegistrationId(context);
				FirebaseMessaging.getInstance().getToken()
						.addOnCompleteListener(task -> {
							if (task.isSuccessful() && task.getResult() != null) {
								String firebaseRegId = task.getResult();
								if (Constantes.LOG) Log.i("DORDETEC_LOG_PUSH", "PUSHID Firebase Obtenido: " + firebaseRegId);
								if (Constantes.LOG) Log.i("DORDETEC_LOG_PUSH", "PUSHID Almacenado:         " + regid);
									// Control si ya nos ha dado alguna vez un registro válido (el dispositivo tiene PUSHIDs válidos)
									if (regid.isEmpty()) {
										// Registro nuevo para PUSH
										regid = firebaseRegId;
										registerInBackground(context);
									} else {
										if (!regid.equals(firebaseRegId)) {
											 if(sendUpdatedPushIdToBackend(regid, firebaseRegId)) {
												// CASO 2: Registro válido en dispositiv y Firebase ha cambiado y conseguimos registrarla en servidor.
												if (Constantes.LOG) Log.i("DORDETEC_LOG_PUSH", "Registro de FCM/GCM ha cambiado y registro ok: " + firebaseRegId);
												// Almacenamos el firebaseRegId como registrationId válido y continuamos.
												regid = firebaseRegId;
												preferencias.storeRegistrationId(context, firebaseRegId);
												preferencias.setPref(context, "pushid_no_enviado", false);
											}
											else{
												// CASO 3: Registro válido en dispositivo y Firebase ha cambiado pero no podemos registrarlo en servidor; dejamos el registro anterior.
												if (Constantes.LOG)Log.i("DORDETEC_LOG_PUSH", "Registro de FCM/GCM ha cambiado pero no se ha podido registrar: " + regid);
											}
										}
										else {
											// CASO 1: Registro válido en dispositivo y Firebase no ha cambiado. Continuamos.
											if (Constantes.LOG) Log.i("DORDETEC_LOG_PUSH", "Registro de FCM/GCM: " + regid);
										}
								}
							} else {
								Log.e("DORDETEC_LOG_PUSH", "Unable to get Firebase token");
							}
						});
			}
		} catch (Exception e) {
			if(Constantes.LOG) Log.d("DORDETEC_LOG_PUSH", "ERROR activarMensajeriaPush "+e.getMessage());

		}
	}



	/**
	 * Applies the language, stores it and moves on to the next onboarding screen.
	 */
	public void storeLangAndLoadNextScreen(int idIdioma){

		setearIdioma(idIdioma);
		preferencias.guardarIdIdioma(context, idIdioma);

		checkAppEnvironmentAndLoadNextScreen();

	}

	/**
	 * Asks for notification permission first. Without a built-in frontal the welcome screen
	 * follows. With one, the cities modality is chosen automatically.
	 */
	public void checkAppEnvironmentAndLoadNextScreen(){
		Permissions.requestNotificationsPermission(this);
		if(Frontal.ID==0) {
			gestor.showWelcomeApp(wv);
		} else {
			saveAppModalityVersionLoadNextScreen("cities");
		}
	}

	/**
	 * A non-zero Frontal.ID always wins over the passed id. Example: Frontal.ID 0 and 59 passed
	 * stores 59. The first selection, before changes are allowed, fetches the UID and continues
	 * onboarding, and frontals 34 and 24 also unlock later changes. Once changes are allowed, only
	 * the corporate id is refreshed and home is shown.
	 */
	public void storeCityAndLoadNextScreen(int idFrontalHardcoded, String frontalName){

		boolean changeFrontalAllowed = preferencias.isChangeFrontalAllowed(context);

		// Frontal según la marca de veracidad y configuración
		int trustMark = Frontal.ID!=0 ? Frontal.ID : idFrontalHardcoded;

		preferencias.storeIdFrontal(context, trustMark);
		preferencias.setPref(context, "frontal_predefinido_name", frontalName);
		idfrontal = trustMark;
		if(!changeFrontalAllowed) Gestor.manageUID(getApplicationContext()); // recibimos el UID con el corporateID del frontal correspondiente

		if((trustMark==34 || trustMark==24) && !changeFrontalAllowed) preferencias.allowchangeFrontal(context);
		
		if(!changeFrontalAllowed) {
			//Mostramos el siguiente paso
			if(preferencias.isMbolilityApp(context)) gestor.showSwipeStart(wv);
			else gestor.showSeleccionarPerfilUsuario(wv);
		} else {
			UrlProvider.updateCorporateId(context);
			gestor.showHome(wv, true);
		}

	}

	/**
	 * Stores the profile, forces push registration with otraVuelta true and then shows the next
	 * onboarding step.
	 */
	public void guardarPerfilUsuarioCargarSiguientePantalla(int idPerfil){

		preferencias.guardarIdPerfil(context, idPerfil);
		activarMensajeriaPush(context, true);

		gestor.showEnvio2Plano(wv);

	}

	/**
	 * Returns 0 when reading the stored profile throws.
	 */
	public int getIdPerfil(){
		try {
			return preferencias.getIdPerfil(context);
		}catch (Exception e){
			return 0;
		}
	}

	public void setearIdioma(int idIdioma){
		setAppLanguage(idIdioma);
	}

	/**
	 * From API 30 on, when background location is missing, a modal explains the need. Its button
	 * requests background location only once, tracked by bgLocationAlreadyReq. This path does not
	 * activate agent mode, so the flow must run again after the grant. With the permission already
	 * granted, or below API 30 after confirming the always-geolocation modal, activaModoAgente
	 * runs.
	 */
	public void validaAppAgente(int idPatrulla){

		//Si el dispositivo está Android 11 o superior, debemos mostrarle el flujo de solicitud en 2 fases
		//tal y como nos obliga Google.
		if(android.os.Build.VERSION.SDK_INT >= 30) {
			final View.OnClickListener clickConfig = new View.OnClickListener() {
				public void onClick(View v) {
					//Cerramos el modal
					gestor.modal1Boton.dismiss();
					//Solicitamos el paso 2 de los permisos
					if(!preferencias.getPrefBoolean(context, "bgLocationAlreadyReq")){
						Permissions.backgroundLocationPermissions(actividad.context, actividad);
						preferencias.setPref(context, "bgLocationAlreadyReq", true);
					}


				}
			};

			if(!Permissions.checkForBackgroundPermission(actividad.context)){

				Log.i("DORDETEC_LOG_GENERAL", "se esta mostrando el modal..");

				gestor.requestBackgroundLocation(null,getString(R.string.msg_enviarpos_agente), getString(R.string.msg_reinicia_proceso_agente), getString(R.string.checkbox_dontshowagain), clickConfig);
			}else {
				activaModoAgente(idPatrulla);
			}
		}
		else {
			final View.OnClickListener clickConfig = new View.OnClickListener() {
				public void onClick(View v) {

					gestor.modal3Botones.dismiss();
					activaModoAgente(idPatrulla);
				}
			};

			gestor.requestAlwaysGeolocation(getString(R.string.msg_activate_agent_mode), null, null, clickConfig);
		}
	}

	/**
	 * commit writes synchronously, so the agent flag and patrol id are saved before the patrol
	 * name is fetched. The name is stored unless the lookup returned "NOK".
	 */
	public void activaModoAgente(int idPatrulla){
		//Autorizamos la app agente y almacenamos el idPatrulla
		SharedPreferences.Editor editor = preferencias.getGCMPreferences(actividad).edit();
		editor.putBoolean("APP_AGENTE_VALIDADA", true);
		editor.putInt("identificador_patrulla", idPatrulla);
		editor.commit();
		// Cogemos el nombre de la patrulla y lo guardamos.
		String namePatrulla = gestor.getNameAgentePatrulla(idPatrulla);
		if(!"NOK".equals(namePatrulla)) preferencias.setPref(actividad, "KEY_NAME_AGENTMODE", namePatrulla);
		gestor.MensajeAgenteActivado();
	}

	/**
	 * Also replaces the static prefs with the same GCM preferences before writing the control flag
	 * synchronously.
	 */
	public void validaAppControl(){
		//Autorizamos la app de control
		prefs = preferencias.getGCMPreferences(actividad);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("APP_CONTROL_VALIDADA", true);
		editor.commit();
	}

    /**
     * Returns a copy, so callers cannot change a shared array.
     */
    public String[] getRequiredPermissions() {

        String[] permissions = { Manifest.permission.RECORD_AUDIO};
        return permissions.clone();
    }

	/**
	 * Sets noExit so the return from the camera keeps the current screen. From Q on, a MediaStore
	 * entry is created in Pictures/MEDIADIR marked IS_PENDING 1, which keeps it hidden while the
	 * bytes are copied, and then updated to 0 to publish it. Below Q, insertImage copies the file.
	 * A media scan of the file uri is broadcast in every case.
	 */
	private void galleryAddPic(String filename){
		noExit=true;
		File f = new File(filename);
		System.out.println("6.5.20 "+f.getAbsolutePath()+ " "+f.getName());
		Uri contentUri = Uri.fromFile( f );
        Log.i("DORDETEC_LOG_GENERAL", "---- antes del error");
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                Log.i("DORDETEC_LOG_GENERAL", "build version >= 29");
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + MEDIADIR);
                values.put(MediaStore.Images.Media.IS_PENDING, 1);

                ContentResolver contentResolver =  this.getApplicationContext().getContentResolver();
                Uri contentUriTo = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);

                if(contentUriTo!=null) {
                    // The new entry gets the photo's bytes, then is shown
                    try (OutputStream out = contentResolver.openOutputStream(contentUriTo)) {
                        Files.copy(f.toPath(), out);
                    }
                    contentResolver.update(contentUriTo, values, null, null);
                }else{
                    Log.d("DORDETEC_LOG_GENERAL", "galleryAddPic -> image not added to MediaStore");
                }
            }else{
                MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), f.getName(), null);
            }
        } catch (IOException e) {
            Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
        }

        Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri );
        System.out.println("galleryAddPic :"+contentUri.toString());
        mediaScanIntent.setData(contentUri);
        sendBroadcast( mediaScanIntent );
	}

	/**
	 * Passing null works because this is reached only below Q, where the thumbnail method decodes
	 * ficheroSeleccionado itself.
	 */
	public void seleccionararchivo(Uri uri) {
		//Guardamos en una variable el path de la imagen recibida al fragment de Enviar
		ficheroSeleccionado = getPath(uri);
        generarThumbnailFotografiaSeleccionada(null);
    }

	/**
	 * Adds the photo path to the agent list and previews the newest entry.
	 */
	public void seleccionararchivoAgente(Uri uri) {
		String ruta = getPath(uri);
		System.out.println("IMAGEN GUARDADA: "+ruta);
		imagenesAgente.add(ruta);
		System.out.println("ARRAY IMAGENES: "+imagenesAgente.get(imagenesAgente.size()-1));

		generarThumbnailFotografiaSeleccionadaAgente();
	}

	/**
	 * A null intent or an intent without data is ignored. Otherwise the video path is added to the
	 * agent list.
	 */
	public void seleccionarVideoAgente(Intent data){
		if(null == data || null == data.getData())
			return;

		Uri targetUri = data.getData();
		String ruta = getPath(targetUri);
        if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "seleccionvideoAgente: "+targetUri);
        if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "seleccionvideoAgente: "+ruta);
		videosAgente.add(ruta);
	}

	/**
	 * Scales to 300 px wide and keeps the aspect ratio: relWH = 300*100/width and height =
	 * floor(height*relWH/100). Example: 1200x900 gives relWH 25 and height 225, so 300x225. The
	 * JPEG at quality 95 becomes Base64 inside an img tag. The line breaks Base64.DEFAULT inserts
	 * are replaced by spaces, so the tag fits in one single-quoted javascript string.
	 */
	public void generarThumbnailFotografiaSeleccionada(Bitmap bitmap) {
		try {
			// Below Q the bitmap argument is ignored and the file is decoded again from its path.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
			bitmap = BitmapFactory.decodeFile(ficheroSeleccionado);

			//Calculamos la relación W/H para crear la miniatura
			int originalWidth = bitmap.getWidth();
			int originalHeight = bitmap.getHeight();

			int finalWidth = 300;

			double relWH = originalWidth;
			relWH = finalWidth * 100 / relWH;

			double finalHeight = originalHeight * relWH;
			finalHeight = finalHeight / 100;

			finalHeight = Math.floor(finalHeight);

			if (Constantes.LOG)
				Log.w("DORDETEC_LOG_GENERAL", "La ruta de la imagen es:" + ficheroSeleccionado + " " + finalWidth + "x" + (int) finalHeight + " original:" + originalWidth + "x" + originalHeight + " relwh:" + relWH);

			//Redimensionamos la imagen basandonos en los parámetros configurados.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap miniatura = Bitmap.createScaledBitmap(bitmap, finalWidth, (int) finalHeight, false);
			miniatura.compress(Bitmap.CompressFormat.JPEG, 95, baos);
			byte[] foto = baos.toByteArray();
			String encodedImage = Base64.encodeToString(foto, Base64.DEFAULT);
			String imagenBase64completa = ("<img src=\"data:image/jpeg;base64," + encodedImage + "\" alt=\"\" />").replaceAll("[\\t\\n\\r]+", " ");
			String js = "javascript:(function(){  $('#txtimgselec').show();  $('#thumb_imagen').show();  $('#thumb_imagen').html('" + imagenBase64completa + "');})()";
			wv.loadUrl(js);
		}catch (Exception e){

			Log.w("DORDETEC_LOG_GENERAL", "Error generando thumbail de imagen: ");
            Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
		}
	}

	/**
	 * Same 300 px scaling as the citizen thumbnail, at JPEG quality 100, and always for the newest
	 * agent photo. The tag goes to the page's showAgentePrevia function.
	 */
	public void generarThumbnailFotografiaSeleccionadaAgente() {
		try {
			//Calculamos la relación W/H para crear la miniatura
			String ruta = imagenesAgente.get(imagenesAgente.size()-1);
			Bitmap bitmap = BitmapFactory.decodeFile(ruta);

			int originalWidth = bitmap.getWidth();
			int originalHeight = bitmap.getHeight();

			int finalWidth = 300;

			double relWH = originalWidth;
			relWH = finalWidth * 100 / relWH;

			double finalHeight = originalHeight * relWH;
			finalHeight = finalHeight / 100;

			finalHeight = Math.floor(finalHeight);

			if (Constantes.LOG)
				Log.w("DORDETEC_LOG_GENERAL", "La ruta de la imagen es:" + ruta + " " + finalWidth + "x" + (int) finalHeight + " original:" + originalWidth + "x" + originalHeight + " relwh:" + relWH);

			//Redimensionamos la imagen basandonos en los parámetros configurados.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap miniatura = Bitmap.createScaledBitmap(bitmap, finalWidth, (int) finalHeight, false);
			miniatura.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] foto = baos.toByteArray();
			String encodedImage = Base64.encodeToString(foto, Base64.DEFAULT);
			String imagenBase64completa = ("<img src=\"data:image/jpeg;base64," + encodedImage + "\" alt=\"\" />").replaceAll("[\\t\\n\\r]+", " ");
			String js = "javascript:showAgentePrevia('" + imagenBase64completa + "')";
			wv.loadUrl(js);
			Log.i("DORDETEC_LOG_GENERAL", "Imagen array: "+imagenesAgente.get(imagenesAgente.size()-1));
		}catch (Exception e){

			Log.w("DORDETEC_LOG_GENERAL", "Error generando thumbail de imagen: ");
			Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
		}
	}

	/**
	 * For frontals 100, 101, 103, 105, 107 and 109, Tipo is forced to 17 and fFrontal set to that
	 * frontal. Every frontal except 100 does this only outside agent mode. The send runs on a new
	 * thread, and finally clears ficheroSeleccionado so the next incident starts without an
	 * attachment, even after a failure.
	 */
	public void enviarIncidencia(){
		if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "En envia incidencia actividadppal");

		int frontalpreview = new Preferencias(actividad).getIdFrontal(context);
		if(frontalpreview == 100) {
			Tipo = "17";
			fFrontal = String.valueOf(100);
		}
		if(frontalpreview == 101 && !preferencias.getPrefBoolean(actividad.getApplicationContext(), "APP_AGENTE_VALIDADA")) {
			Tipo = "17";
			fFrontal = String.valueOf(101);
		}
		if(idfrontal == 103 && !preferencias.getPrefBoolean(actividad.getApplicationContext(), "APP_AGENTE_VALIDADA")) {
			Tipo = "17";
			fFrontal = String.valueOf(103);
		}
		if(frontalpreview == 107 && !preferencias.getPrefBoolean(actividad.getApplicationContext(), "APP_AGENTE_VALIDADA")) {
			Tipo = "17";
			fFrontal = String.valueOf(107);
		}
		if(frontalpreview == 105 && !preferencias.getPrefBoolean(actividad.getApplicationContext(), "APP_AGENTE_VALIDADA")) {
			Tipo = "17";
			fFrontal = String.valueOf(105);
		}
		if(frontalpreview == 109 && !preferencias.getPrefBoolean(actividad.getApplicationContext(), "APP_AGENTE_VALIDADA")) {
			Tipo = "17";
			fFrontal = String.valueOf(109);
		}

		new Thread(() -> {
			try {
				gestor.enviarIncidencia(ficheroSeleccionado, wv, UrlProvider.getFormIncidentKitKatUrl());
			}catch (Exception e){
				Log.e("DORDETEC_LOG_ERROR", "ActividadPpal -> enviarIncidencia -> error: "+e.getMessage());
			}finally {
				ficheroSeleccionado = null;
			}
		}).start();
    }

    /**
     * Sends both agent media lists on a new thread. The lists are not emptied here.
     */
    public void enviarIncidenciaAgente(){
        if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "En envia incidencia actividadppal");

        new Thread(() -> {
            try{
                gestor.enviarIncidenciaAgente(imagenesAgente, videosAgente,wv, UrlProvider.getFormIncidentKitKatUrl());
            }catch (Exception e){
                Log.e("DORDETEC_LOG_GENERAL", e.getMessage());
			}
		}).start();
    }

	/**
	 * Like enviarIncidencia, but carries the missing-person id and keeps the selected file
	 * afterwards.
	 */
	public void enviarIncidenciaAutorizada(String id){
		if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "En envia incidencia de busqueda de persona actividadppal");

		new Thread(() -> {
			try {
				gestor.enviarIncidenciaAutorizada(ficheroSeleccionado, wv, UrlProvider.getFormIncidentKitKatUrl(), id);
			}catch (Exception e){
				Log.e("DORDETEC_LOG_GENERAL", e.getMessage());
			}
		}).start();
	}

	/**
	 * Multimedia is allowed by default in this overload.
	 */
	public void enviarMensajeIncidencia(boolean recibirLlamada){
        enviarMensajeIncidencia(recibirLlamada, true);
	}

    /**
     * Clears the selected file, then sends an emergency with type code 0.
     */
    public void enviarMensajeIncidencia(boolean recibirLlamada, boolean fotoVideo){
        if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "En envia incidencia actividadppal");

        ficheroSeleccionado = null;
		ActividadPpal.sendEmergencyMessage(getApplicationContext(), recibirLlamada, fotoVideo, 0);
	}

	/**
	 * Started from a button on a push notification, so it works from static state. It sets
	 * position, type 10005, the stored email and an empty text, then sends with call-to-police on,
	 * multimedia off and its own type code.
	 */
	public static void enviarMensajeIncidenciaPush(Context ctx) {
		// Se envía desde un botón en el push
		//Actualizamos la localizacion anterior
		LatLon latlon;
		latlon = Funciones.getQuickLocation(ctx);
		lat = String.valueOf(latlon.getLatitud());
		lng = String.valueOf(latlon.getLongitud());

		Tipo = "10005";
		email = new Preferencias(actividad).getStoredEmail(ctx);
		texto = "";

		ficheroSeleccionado = null;

		if (Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "En envia incidencia actividadppal");
		ActividadPpal.sendEmergencyMessage(ctx, true, false, 7614678);
	}

	/**
	 * A running preventive alert is cancelled first. The send runs on a new thread. If no activity
	 * has created gestor, a fresh Gestor is used.
	 */
	public static void sendEmergencyMessage(Context context, boolean showCallToPolice, boolean multimediaAllowed, int typeCode ){

		if(GeoLocListener.isPreventiva) ActividadPpal.cancelAlertaPreventiva();

		new Thread(() ->{
            Gestor gestorEnvio = (gestor == null) ? new Gestor() : gestor;
            try{
                gestorEnvio.enviarIncidenciaBaliza(context, ActividadPpal.ficheroSeleccionado, wv, null, showCallToPolice, multimediaAllowed, typeCode);
            }catch (Exception e){
                Log.e("DORDETEC_LOG_GENERAL", "sendEmergencyMessage error: "+Log.getStackTraceString(e));
            }
        }).start();
	}

	public void vincularEmail(String email){
		preferencias.getUsuario(getApplicationContext());
		String myemail = ActividadPpal.usuario.getEmail();
		if(email.equals(myemail)) return;

		final SecureRandom RANDOM = new SecureRandom();
		final String SYMBOLS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		int LENGTH = 64;
		StringBuilder salt = new StringBuilder(LENGTH);
		for (int i = 0; i < LENGTH; i++) {
			salt.append(SYMBOLS.charAt(RANDOM.nextInt(SYMBOLS.length())));
		}
		String saltstr = salt.toString();

		String hash = gestor.md5(Constantes.CLAVE_CIFRADO+ ActividadPpal.usuario.getEmail().toLowerCase().replaceAll("[^A-Za-z0-9]",""));
		String pushid = actividad.getPUSHID();

		serviceIntent.putExtra("hash", hash);
		String validactionurl = UrlProvider.getUserVinculationUrl(LangUtils.getIdIdioma(actividad), hash, pushid, saltstr, email, myemail);

		gestor.enviarVincluacionEmail(email, wv, validactionurl);
	}

    /**
     * The hash comes from the in-memory user's email, while the guest email comes from the stored
     * user; both are normalised the same way as in vincularEmail.
     */
    public void deleteVinculation(String emailTitular, int deleteType){
        Log.e("DORDETEC_LOG_GENERAL", "LLEGAMOS AL deleteVinculation ACTIVIDAD PRINCIPAL");
        String emailinvitado = preferencias.getUsuario(getApplicationContext()).getEmail();
		String hash = gestor.md5(Constantes.CLAVE_CIFRADO + usuario.getEmail().toLowerCase().replaceAll("[^A-Za-z0-9]",""));
		String pushid = ActividadPpal.actividad.getPUSHID();
		String validactionurl = UrlProvider.getDeleteUserVinculationUrl(LangUtils.getIdIdioma(actividad), hash, pushid, emailTitular, emailinvitado, deleteType);

		gestor.deletearVinculacionEmail(emailinvitado, wv, validactionurl);
	}

	/**
	 * The accepting email, normalised and hashed, proves which user answers the association
	 * request.
	 */
	public void acceptVinculation(int confirm, String mailGenera){ // 0: rechazar vinculación, 1 aceptar vinculación.
		String mailacepta = preferencias.getUsuario(getApplicationContext()).getEmail();
		String hash = gestor.md5(Constantes.CLAVE_CIFRADO + mailacepta.toLowerCase().replaceAll("[^A-Za-z0-9]",""));
		String pushid = ActividadPpal.actividad.getPUSHID();
		String validactionurl = UrlProvider.getAcceptUserVinculationUrl(LangUtils.getIdIdioma(actividad), hash, pushid, mailacepta, confirm);

		gestor.aceptarVinculacion(mailacepta, wv, validactionurl);
	}

	/**
	 * An empty email only shows a toast. Otherwise a waiting modal stays open while
	 * gestor.enviarRegistro runs synchronously. Result 1 stores the user. A new registration then
	 * shows the sent page (cities or new variant); an existing user sees a success message and the
	 * account page. Result 2 means the registration already exists; anything else means it failed.
	 */
	public void enviaRegistro(Usuario usuario){
		if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "En envia registro actividadppal");
		if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "comporbando email AAA: " + usuario.getEmail());
		if(!usuario.getEmail().isEmpty()){
			// Si ya esta registrado es porque se quiere actualizar los datos
			if(!isRegistered())mensaje_al_arrancar = getResources().getString(R.string.info_msg_013);
			else 				mensaje_al_arrancar = getResources().getString(R.string.info_msg_016);

			MostrarMensajesAlUsuarioSiLosHaySinBotones();
			String URLFormRegister= UrlProvider.getRegisterFormUrl(LangUtils.getIdIdioma(actividad));
			int result = gestor.enviarRegistro(usuario, wv, URLFormRegister);

			cerrarMensajesAlUsuarioSiLosHaySinBotones();

			if(result == 1){
				//Almacenamos el objecto en memoria
				ActividadPpal.usuario = usuario;
				//Almacenamos el objeto en las Preferencias
				Boolean yaregistrado = isRegistered();
				// yaregistrado is read before storing, so the preferences call knows whether this
				// is an update or a new request.
				preferencias.setUsuarioParaSolicitudRegistro(getApplicationContext(), usuario, yaregistrado);

                //Redirigimos al usuario a la pantalla de registro enviado
                if(!isRegistered())
                {
                    String url = Constantes.PREFIJO_FILE;
                    if (preferencias.getstoreAppVersion(context).equals("cities")) {
                        url += Constantes.URL_REGISTROENVIADO;
                    }
                    else
                    {
                        url += Constantes.URL_REGISTROENVIADO_NEW;
                    }
                    if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "Idioma del registro: "+ LangUtils.getIdIdioma(actividad)+" url final: "+url);

                    Log.i("DORDETEC_LOG_GENERAL", "Datos modificados correctamente");
                    loadURL(url);
                }
                else {
                    Log.i("DORDETEC_LOG_GENERAL", "Datos modificados correctamente");
                    mensaje_al_arrancar = "Modificacion realizada correctamente.";
                    MostrarMensajesAlUsuarioSiLosHaySinBotones();
                    if (preferencias.isMbolilityApp(actividad.getApplicationContext())) {
                        loadURL(Constantes.PREFIJO_FILE + "MiCuenta_new.html");
                    } else {
                        loadURL(Constantes.PREFIJO_FILE + "MiCuenta.html");
                    }
                    cerrarMensajesAlUsuarioSiLosHaySinBotones();
                }

			} else if(result == 2){
				gestor.Toast(getResources().getString(R.string.msg_registrorepetido));
			} else{
				gestor.Toast(getResources().getString(R.string.msg_noregistrado));
			}
		} else{
			gestor.Toast(getResources().getString(R.string.msg_emailobligatorio));
		}
	}

	/**
	 * The code passes only with exactly 6 characters and gestor confirming it, or when forzar is
	 * true. Success copies the temporary email into usuario_email and loads index.html. Failure
	 * blanks usuario_email, so isRegistered becomes false. The resulting text is always shown at
	 * the end.
	 */
	public void validarCodigoYMostrarMensaje(String codigo, boolean forzar){
		if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "validarCodigoYMostrarMensaje INI");
		SharedPreferences.Editor editor = preferencias.getGCMPreferences(this).edit();

		boolean result = gestor.coincideCodigoValidacion(codigo);
		String msg = getResources().getString(R.string.msg_registroerror);
		if ((codigo != null && codigo.length() == 6 && result) || forzar) {
			if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "validarCodigoYMostrarMensaje forzada:"+forzar+" o correcto");
			msg = getResources().getString(R.string.msg_registrocompletado);
			confirmarRegistroEnApp(editor);

			if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "validarCodigoYMostrarMensaje msg:"+msg);

			MostrarMensajesAlUsuarioSiLosHay();

			loadURL(Constantes.PREFIJO_FILE + "index.html");

		} else {
			editor.putString("usuario_email", "");
			editor.commit();
		}
		if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "validarCodigoYMostrarMensaje FIN "+msg);

		//Guardamos el mensaje y lo mostramos al usuario
		mensaje_al_arrancar = msg;
		MostrarMensajesAlUsuarioSiLosHay();
	}

    /**
     * The temporary email becomes the confirmed one in both preferences and the in-memory user.
     */
    public void confirmarRegistroEnApp(SharedPreferences.Editor editor){
        String emailTemporal = preferencias.getPrefStr("usuario_email_temporal", prefs);
        editor.putString("usuario_email", emailTemporal);
        editor.apply();
        usuario.setEmail(emailTemporal);
    }

    /**
     * A user counts as registered exactly when usuario_email is non-empty.
     */
    public boolean isRegistered() {
        SharedPreferences gcmprefs = preferencias.getGCMPreferences(this);
        boolean isEmpty = preferencias.getPrefStr("usuario_email", gcmprefs).isEmpty();
        if(isEmpty) return false;
        else return true;
    }

	/**
	 * A registration is waiting while usuario_email_temporal is non-empty.
	 */
	public boolean isRequestingRegister() {
		SharedPreferences gcmprefs = preferencias.getGCMPreferences(this);
		return (!preferencias.getPrefStr("usuario_email_temporal", gcmprefs).isEmpty());
    }

    /**
     * Blanks the confirmed email, temporary email and profile request id, so both isRegistered and
     * isRequestingRegister become false.
     */
    public void clearRegister(){
		preferencias.setPref(actividad, "usuario_email", "");
        preferencias.setPref(actividad, "usuario_email_temporal", "");
        preferencias.setPref(actividad, "perfil_idpeticion", "");
	}

    /**
     * The UID is fetched first, then gestor checks whether the registration has finished.
     */
    public void checkRegistationOnline(){
        // recibimos el UID con el corporateID del frontal correspondiente
        Gestor.manageUID(getApplicationContext());
        gestor.checkRegisterIsFinished();
    }

	/**
	 * Sets the JVM default locale and updates the base context resources, so later getString calls
	 * return the new language. isoidioma keeps the ISO code used when requesting screen content.
	 */
	public void setAppLanguage(int idIdioma){
		//Cambiamos el idioma de la app
		Locale locale = new Locale(LangUtils.getIsoIdiomaFromId(idIdioma));
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		//Almacenamos el idioma en el código ISO en todos los puntos donde necesitemos el isoIdioma
		isoidioma = LangUtils.getIsoIdiomaFromId(idIdioma);
		preferencias.guardarIdIdioma(context, idIdioma);
		if (Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "setAppLanguage cambiando idioma a id:"+idIdioma+" iso:"+isoidioma);
	}

	/**
	 * sha256 over a constant prefix, the push id and the lower-cased stored email, in that order.
	 */
	public String calcularHashListadoPersonas() {
		String email = preferencias.getPrefStr("usuario_email", prefs).toLowerCase();

		return Gestor.sha256_listado("HASH_KEY_PLACEHOLDER" + actividad.getPUSHID() + email);
	}

	/**
	 * Keeps the coordinates as strings, e.g. 41.5 becomes "41.5", and also keeps the full
	 * Location.
	 */
	public void setAppLatLng(Location loc){
		//Proporcinamos la última lat/lng conocida
		lat = "" + loc.getLatitude();
		lng = "" + loc.getLongitude();
		alt = "" + loc.getAltitude();
        ultimaLocalizacion = loc;
	}

	/**
	 * Asks the provider for the DATA column. When the cursor is null or empty, the column is
	 * missing, or its value is null, the content is copied to the cache instead. The copy's path
	 * is returned, or null if copying fails.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		String filePath = null;

		if (cursor != null) {
			// A provider without the data column leaves filePath null: the copy below is used
			if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
				filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}

		if (filePath == null) {
			// Si no se puede obtener la ruta, intenta copiar el archivo a una ubicación temporal
			return copyFileToCache(uri);
		}

		return filePath;
	}

	/**
	 * The name uses the current milliseconds and always ends in .jpg. A null input stream still
	 * returns the path of the empty file created for output.
	 */
	private String copyFileToCache(Uri uri) {
		File tempFile = new File(context.getCacheDir(), "temp_image_" + System.currentTimeMillis() + ".jpg");
		try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
			 OutputStream outputStream = new FileOutputStream(tempFile)) {
			if (inputStream != null) {
				byte[] buffer = new byte[1024];
				int read;
				while ((read = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, read);
				}
			}
			return tempFile.getAbsolutePath();
		} catch (IOException e) {
			Log.e("DORDETEC_LOG_ERROR", "copyFileToCache -> error: "+Log.getStackTraceString(e));
			return null;
		}
	}

	static Location ultimaLocalizacion;
	/**
	 * Reads the beacon id, hash and preventive flag from extras stored earlier on serviceIntent.
	 */
	public void startModoBaliza() {
        startModoBaliza(this, serviceIntent.getStringExtra("idBaliza"), serviceIntent.getStringExtra("hash"), serviceIntent.getBooleanExtra("isPreventiva", false));
				
    }
    /**
     * Only logs and delegates to Gestor.checkBeaconService.
     */
    public static void startModoBaliza(Context context, String idBaliza, String hash, boolean isPreventiva) {

        if (Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "ActividadPpal: startModoBaliza: isPreventiva:" + isPreventiva);
        if (Constantes.LOG) Log.d("DORDETEC_LOG_GENERAL", "ActividadPpal: startModoBaliza: Iniciando  (idBaliza) AP: " + idBaliza);
        if (Constantes.LOG) Log.d("DORDETEC_LOG_GENERAL", "ActividadPpal: startModoBaliza: Iniciando  (hash) AP: " + hash);
		if (Constantes.LOG) Log.d("DORDETEC_LOG_GENERAL", "ActividadPpal: startModoBaliza: Iniciando baliza");
		Gestor.checkBeaconService(context, idBaliza, hash, isPreventiva);
    }

	public void stuffToDoBeforeExit() {
        // Paramos el GestorLocalizacion
        if(gl!=null) gl.stopUpdateLocation();

        stopHomeJavascriptIntervals();
	}

    /**
     * Each interval is cleared and its variable set to null, so startPageScripts can start it
     * again on the next resume.
     */
    public void stopHomeJavascriptIntervals(){
        Log.d("DORDETEC_LOG_GENERAL", "stuffToDoBeforeExit -> detenemos scripts");
        wv.loadUrl( "javascript:(function(){" +
                "clearInterval(intervalo_img01);intervalo_img01=null;" +
                "clearInterval(interval_index_01);interval_index_01=null;" +
                "clearInterval(interval_index_02);interval_index_02=null;" +
                "})()");

    }

	/**
	 * Returns "" when the package cannot be found.
	 */
	public String getVersionAPPSC() {
		String versionName="";
		try {
			versionName=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Log.i("DORDETEC_LOG_GENERAL","getVersionAPPSC versionName: "+ versionName);
			return versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
			return versionName;
		}
	}

	/**
	 * Looks up the string resource cp_<postalcode>_<countrycode>, which holds phones separated by
	 * ;, and picks the entry at posicion. Example: postal 12345 in FR gives cp_12345_FR. A missing
	 * resource yields "0", and an index outside the entries keeps "0". For FR and IT, "0" is
	 * replaced by fixed fallback numbers; every other country returns it as is.
	 */
	public String getTelefonoSegunCodigoPostalActual(int posicion){
		//Buscamos el teléfono de la policía para el código postal actual en los recursos
		Log.i("DORDETEC_LOG_GENERAL", "ESTAMOS SUBSTITUYENDO EL TELEFONO PARA LLAMAR A LA POLICIA POR EL CODIGO POSTAL");
		String countrycode =ActividadPpal.countrycode;
		Log.i("DORDETEC_LOG_GENERAL", "ESTO ES EL CODIGO DE PAIS: "+countrycode);

		String str = getStringResourceByName("cp_"+postalcode+"_"+countrycode);
		Log.i("DORDETEC_LOG_GENERAL", "getStringResourceByName: "+str);
		String telf = "0";
		try {
			String[] telefonos = str.split(";");
			telf = telefonos[posicion];
			Log.i("DORDETEC_LOG_GENERAL", "telefono: "+telf);
		}catch (Exception e){
		}

		if(ActividadPpal.countrycode.equals("FR")) {
			if ("0".equals(telf)) {
				if (posicion == 0) {
					telf = "17";
				} else {
					telf = "Police<br/>nationale";
				}
			}
		}
		else if(ActividadPpal.countrycode.equals("IT")){
			if ("0".equals(telf)) {
				if (posicion == 0) {
					telf = "112";
				} else {
					telf = "112<br>Carabinieri";
				}
			}
		}



		return telf;
	}

	public String getCountryCode(){
		return countrycode.toLowerCase();
	}

	/**
	 * Returns "number;key". The 112;policia_mossos default applies to unknown countries, to ES
	 * with an empty area and to the listed ES provinces. Other ES provinces get ertzaintza,
	 * navarra or guardia_civil entries by lower-cased name, matching both spellings for some. FR
	 * and IT have their own values. An exception keeps whatever value was set before it.
	 */
	public String getPoliciaAdminArea(){
		String telefono = "112;policia_mossos";

		try{
			String subadminarea= ActividadPpal.subadminarea.toLowerCase();

			if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "TELEFONO AREA: "+subadminarea);

			if(countrycode.equals("ES")) {
				//DENTRO DE ESPAÑA

				if(!subadminarea.isEmpty()){
					if(subadminarea.equals("barcelona") || subadminarea.equals("barcelone") || subadminarea.equals("girona") || subadminarea.equals("gerona")||  subadminarea.equals("tarragona")|| subadminarea.equals("lleida") || subadminarea.equals("lérida")){
						if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "TELEFONO POBLACION CATALUÑA: 112;policia_mossos");
					}else if(subadminarea.equals("álava") || subadminarea.equals("guipúzcoa")|| subadminarea.equals("vizcaya") ){
						telefono = "112;ertzaintza";
						if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "TELEFONO POBLACION BASCA: 112;ertzaintza");
					}else if(subadminarea.equals("navarra")){
						telefono = "948202920;policia_foral";
						if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "TELEFONO POBLACION NAVARRA: 948202920;policia_foral");
					}else{
						telefono = "062;guardia_civil";
						if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "TELEFONO POBLACION ESPAÑA: 062;guardia_civil");
					}
				}
			}else if(countrycode.equals("FR")){
				telefono = "17;gendarmerie";
				if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "TELEFONO POBLACION FRANCIA: 17;gendarmerie");
			}else if(countrycode.equals("IT")){
				telefono = "112;carabinieri";
			}else{
				if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "TELEFONO POBLACION POR DEFECTO: 112;policia_mossos");
			}
		}catch(Exception e){
			if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "TELEFONO POBLACION 3: "+telefono);
		}


		if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "TELEFONO POBLACION DEFINITIVA: "+telefono);

		return telefono;
	}

	/**
	 * getIdentifier returns 0 for an unknown name, which becomes the string "0" that the caller
	 * treats as "no phone".
	 */
	private String getStringResourceByName(String aString) {
		String packageName = getPackageName();
		int resId = getResources().getIdentifier(aString, "string", packageName);
		if (resId == 0) {
			return "0";
		} else {
			return getString(resId);
		}
	}

    /**
     * Logs the text passed in.
     */
    public static void test(String texto) {
        if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "test llamada: " + texto);
    }

	/**
	 * A user-recoverable error shows Google's dialog with request code 9000. Any other failure
	 * closes the activity.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
			} else {
				if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns versionCode. Failing to find its own package is turned into a RuntimeException.
	 */
	public int getAppVersion(Context context) {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Push id shared between activarMensajeriaPush and registerInBackground.
	 */
	static String regid;

	/**
	 * The HTTP call runs in doInBackground. On success the id is stored and pushid_no_enviado
	 * cleared. On failure that flag is left unchanged, so activarMensajeriaPush(context, false)
	 * does not clear the pending state.
	 */
	public static void registerInBackground(final Context context) {
		AsyncTask<Void, Void, Void> tarea = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String msg;
				if (sendRegistrationIdToBackend(regid)) {
					preferencias.storeRegistrationId(context, regid);
					preferencias.setPref(context, "pushid_no_enviado", false);
					msg = "Sí se ha registrado el id";
				} else {
					msg = "No se ha podido registrar el id";
				}
				if(Constantes.LOG) Log.i("DORDETEC_LOG_PUSH", msg);
				return null;
			}
		};

		tarea.execute(null, null, null);
	}

	/**
	 * The hash is md5 over the key plus the push id. Only a response body of exactly "OK" counts
	 * as success; null, any other text or an exception give false.
	 */
	public static boolean sendRegistrationIdToBackend(String regid) {
		boolean resultado = false;

		String hash = Constantes.CLAVE_CIFRADO + regid;
		hash = gestor.md5(hash);

		int sdk = Build.VERSION.SDK_INT;
		String URLWEBSERVICEWebRegistroPush= UrlProvider.getPushIdRegistrarionUrl(regid, hash, getIDFrontal(actividad.getApplicationContext()), LangUtils.getIdIdioma(actividad), sdk);

		String result = "";
		try {
			result = Constantes.callHttpGet(URLWEBSERVICEWebRegistroPush);
			if (result != null && result.equals("OK")) {
				result = "REGISTRADO: Registro:" + result;

				resultado = true;
			} else {
				result = "ERROR: Registro:" + result;
			}
		} catch (Exception e) {
			Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
		}
		if(Constantes.LOG) Log.i("DORDETEC_LOG_PUSH", "Registrando en servidor: " + URLWEBSERVICEWebRegistroPush + " resultado:" +  result);
		return resultado;
	}

	/**
	 * The hash is built over the new id, and the old id goes in the URL so the server can replace
	 * it. Success again needs a body of exactly "OK".
	 */
	public static boolean sendUpdatedPushIdToBackend(String oldPushid, String pushid) {


		String hash = Constantes.CLAVE_CIFRADO + pushid;
		hash = gestor.md5(hash);
		String URLWEBSERVICEWebRegistroPush= UrlProvider.getPushIdUpdateUrl(LangUtils.getIdIdioma(actividad), oldPushid, pushid, hash);
		boolean resultado = false;
		String result = "";
		try {
			result = Constantes.callHttpGet(URLWEBSERVICEWebRegistroPush);
			if (result != null && result.equals("OK")) {
				result = "UPDATE: Registro:" + result;
				resultado = true;

			} else {
				result = "UPDATE ERROR: Registro:" + result;
			}
		} catch (Exception e) {
			Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
		}
		if(Constantes.LOG) Log.i("DORDETEC_LOG_PUSH", "sendUpdatedPushIdToBackend: Registrando en servidor: " + result);
		return resultado;
	}

	public String getPUSHID(){ return preferencias.getPUSHID(context); }

	/**
	 * Empty content means no online version exists, and the caller falls back to the packaged
	 * page.
	 */
	private boolean comprobarActualizacionesDeContenido(String url, boolean forzarActualizacion){

		String data = gestor.getContenidoPantalla(url, isoidioma, forzarActualizacion);

		if(!data.isEmpty()){
			loadContent(data);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * The HTML is kept in a static field and loaded on the UI thread. PREFIJO_FILE is the base
	 * URL, so relative links in the content resolve against the local files.
	 */
	public void loadContent(String data){
		contenido_html = data;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		wv.loadDataWithBaseURL(Constantes.PREFIJO_FILE, contenido_html, "text/html", "UTF-8", null);
			}
		});
	}

	/**
	 * preUrlactual is set before the task starts because onPreExecute and doInBackground read it,
	 * not the argument, for the online check.
	 */
	public void loadURL(String url){
        preUrlactual = url;

        if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL","loadURL:"+url);
        //Instanciamos y ejecutamos la tarea asíncrona para proceder a cargar la URL.
        new LoadURLTask(this).execute(url);
    }

    /**
     * Same as loadURL but can force a fresh download of the online version.
     */
    public void loadURL(String url,boolean forzarActualizacion){
        preUrlactual = url;

        LoadURLTask tarea = new LoadURLTask(this);
        tarea.forceUpdate = forzarActualizacion;
        tarea.execute(url);
    }

	/**
	 * Normalises like the other hashes: lower-case, keep only letters and digits, prefix the key,
	 * then md5.
	 */
	public String generateHuella(String data){

		return gestor.md5(Constantes.CLAVE_CIFRADO + data.toLowerCase().replaceAll("[^A-Za-z0-9]",""));

	}

	public void mostrarMensajeActualizaciones(){
		gestor.Toast(getResources().getString(R.string.info_msg_010));
	}

	public void cancelarMensajeActualizaciones(){
		// Called from LoadURLTask.onPostExecute after an online check; does nothing while
		// mensaje_toast is null.
		if(mensaje_toast!=null)mensaje_toast.cancel();
	}

    /**
     * Only personasDesaparecidas.html is checked. The result is 1 unless building the URL or
     * opening the connection throws; a network error also shows a toast. Other ids return 0.
     */
    public int checkMenu(String id_menu){

        int resultado =0;

        if(id_menu.equals("personasDesaparecidas.html")){

            try {
                URL url2 = new URL(UrlProvider.getSecurityAppWithCorporateIdUrl() + "/check_autorizadas/" + actividad.getPUSHID() + "/" + LangUtils.getIdIdioma(actividad) + ".json");

                HttpURLConnection conexion = (HttpURLConnection) url2.openConnection();

                conexion.disconnect();
                resultado = 1;
            }catch (MalformedURLException e) {
                Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
            } catch (IOException e) {
				Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
				gestor.Toast(getResources().getString(R.string.msg_errorconexionlentaoerror));
			}


        }
        return resultado;
    }
    public static Toast mensaje_toast;

	/**
	 * Returns true for every key, so none reaches the default handling. With backbutton_appexit,
	 * Back shows a non-cancelable exit dialog. Otherwise it hides zoom controls, goes back in the
	 * page history and sets the flag, so the next Back asks to exit.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(backbutton_appexit) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.msg_info_exit))
                        .setMessage(getString(R.string.msg_salirdelaapp))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.action_exit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.action_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                alert.show();
            }else{
                if(wv.getSettings().getBuiltInZoomControls()) wv.getSettings().setBuiltInZoomControls(false);
                wv.loadUrl("javascript:history.back();");
                backbutton_appexit=true;
            }
        }
		return true;
	}

	/**
	 * Non-cancelable, so the user must answer: yes sends 1 and no sends 0 to acceptVinculation.
	 */
	public void confirmAsociation(String mensaje, String mailGenera) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.app_name))
				.setMessage(mensaje)
				.setCancelable(false)
				.setPositiveButton(R.string.action_si, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						acceptVinculation(1, mailGenera);
					}
				})
				.setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						acceptVinculation(0, mailGenera);
					}
				});
		alert.show();
	}

	/**
	 * Muestra el modal de confirmación para activar el protocolo de violencia de género.
	 */
	public void confirmProtocoloViolenciaGenero() {
		//An alertDialog screen with options.
		final View.OnClickListener clickConfig = new View.OnClickListener() {
			// Activation is started first, then the three-button modal is closed.
			public void onClick(View v) {

				activarProtocoloViolenciaGenero();
				gestor.modal3Botones.dismiss();
			}
		};

		gestor.requestAlwaysGeolocation(getString(R.string.msg_activate_vg), getString(R.string.msg_posvisible), getString(R.string.msg_enviarpos_confirm), clickConfig);
	}

	/**
	 * Runs on a new thread and needs a stored usuario_email. It posts the email and a sha256 over
	 * uid plus email plus frontal id. Only status OK activates the protocol locally. Any other
	 * status, and IO or JSON errors, show the connection error modal on the UI thread. No email
	 * shows the not-registered modal.
	 */
	public void activarProtocoloViolenciaGenero() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postDataParam= new JSONObject();
				String emailUsuario = preferencias.getPrefStr(context, "usuario_email");
				if (!TextUtils.isEmpty(emailUsuario)) {
					String uid = preferencias.getStoredUID(context);
					String hash = Gestor.sha256(uid+emailUsuario+getIDFrontal(actividad.getApplicationContext()));
					try {
						postDataParam.put("email", emailUsuario);
						postDataParam.put("hash", hash);
						if (Constantes.LOG)
							Log.i("DORDETEC_LOG_ERROR", "activarProtocoloViolenciaGenero -> haciendo peticion: email: " + emailUsuario + " uid: " + uid + " hash: " + hash);
						//Mandamos el JSON Object la URL y nos retorna un nuevo objeto JSONObject con la respuesta
						JSONObject response = Gestor.sendJSONPost(postDataParam, UrlProvider.getActivateGenderViolenceProtocolUrl());
						//Comprobamos la existencia de la key status y su valor, distinto de error
						if (response.getString("status").equals("OK")) {
							Gestor.activarProtocoloViolenciaGenero(context);
						} else {
							if (Constantes.LOG)
								Log.e("DORDETEC_LOG_ERROR", "activarProtocoloViolenciaGenero -> ESTADO_NOK");
							actividad.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									gestor.MensajeModal("M7 Citizen Security", context.getString(R.string.msg_errorconexion));
								}
							});
						}

					} catch (IOException | JSONException e) {
						actividad.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								gestor.MensajeModal("M7 Citizen Security", context.getString(R.string.msg_errorconexion));
							}
						});
						Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
					}

				} else {
					actividad.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gestor.MensajeModal("M7 Citizen Security", context.getString(R.string.msg_nohayregistro));
						}
					});

				}
			}
		}).start();

	}

    /**
     * Zeroes the given counter, removes the badge and then sets it to the single plus global
     * unread counts. Example: single 2 and global 3 give a badge of 5. Any error is swallowed.
     */
    public void resetSpecificNotificationNumber(String notificationkey){
        try {
            preferencias.setPref(getApplicationContext(), notificationkey, 0); // Forzamos a que ponga el contador a 0
            ShortcutBadger.removeCount(getApplicationContext());
            int count = preferencias.getPrefInt(getApplicationContext(), "notification_unread_count_single");
            int countGlobal = preferencias.getPrefInt(getApplicationContext(), "notification_unread_count_global");
            ShortcutBadger.applyCount(getApplicationContext(), count + countGlobal);
        }catch (Exception e){}
    }

    /**
     * An empty command leaves any earlier pending commandJSToExecute in place.
     */
    private void gotoScreen(String urlOrHtmlFilename, String commandJSToExecute){

        if(!commandJSToExecute.isEmpty()){
            ActividadPpal.commandJSToExecute = commandJSToExecute;
        }

        gestor.goToScreen(wv, urlOrHtmlFilename);

    }

    /**
     * Stored agent battery mode; getAgentBatteryMode reads the same key.
     */
    public void setAgentBatteryMode(int valor){
        preferencias.setPref(this, "KEY_BATTERYAGENTMODE", valor);
    }

    public int getAgentBatteryMode(){
        return preferencias.getPrefInt(context, "KEY_BATTERYAGENTMODE");
    }

    public boolean semaphore_incidencia = true;
    /**
     * Opens the incident semaphore again by setting it to true.
     */
    public void resetSemaphore_incidencia(){
        semaphore_incidencia = true;
    }

    /**
     * Acts only while operationFinished is true. The notification stops at once, then a cancel
     * (operation 1) without destinations or minutes is sent on a new thread.
     */
    public static void cancelAlertaPreventiva(){
		if(operationFinished){
            GeoLocListener.stopTIMEDALERTNotification();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //Cancel alarm if we cancel the entire preventive alert
                        sendTimedAlertOperation(null, "", 1, false);
                    }catch(Exception e){
                        Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
                    }
                }
            }).start();

        }

	}

	//operation: 0 set alarm, 1 cancel alarm
	public static void sendTimedAlertOperation(String[] destinations, String minutesStr, int operation, boolean alertPolice) {
		// Non-numeric minutes leave minutes at 0 and the deadline at now. Example: "135" gives
		// hours 2, minutesLessHours 15 and a deadline now plus 8,100,000 ms.
		Date futureDate = new Date();
		int minutes =0, hours = 0, minutesLessHours = 0;
		String finaldestinations = "";

		if(minutesStr!=null && !"".equals(minutesStr)) {
			try{
				minutes = Integer.parseInt(minutesStr);
				hours = minutes/60;
				minutesLessHours = minutes%60;

				//Agregamos los minutos a la hora actual para enviar la hora límite exacta
				long curTimeInMs = Calendar.getInstance().getTimeInMillis();
				futureDate = new Date(curTimeInMs + (minutes * 60000L));


            }catch(Exception e){
                Log.e("DORDETEC_LOG_GENERAL","sendTimedAlertOperation: 001:"+e.getMessage());
            }
        }

		String uid = preferencias.getStoredUID(actividad);
		String email = usuario.getEmail();
		String secretkey="";

		// The hash joins uid, operation and deadline milliseconds. Without a uid the hash is sent
		// empty.
		if(uid != null && !uid.trim().isEmpty()) {
			secretkey = Gestor.sha256(uid+operation+futureDate.getTime());
		}

		JSONObject postData = new JSONObject();
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.forLanguageTag("es"));
			String finaldate = formatter.format(futureDate);

			formatter.format(new Date());

			postData.put("operation", operation);

			timedalert = preferencias.getTimedAlert(actividad);
			// A cancel sends the stored alarm id so the server can find the old alarm; a new alarm
			// sends "".
			if(operation == 1){ // la antigua baliza
				Log.i("DORDETEC_LOG_GENERAL", "accion desactivar antigua baliza");
				postData.put("previousSetAlarmID", timedalert.getAlarmID());
			}else{ // la nueva baliza
				Log.i("DORDETEC_LOG_GENERAL", "accion nueva baliza");
				postData.put("previousSetAlarmID", "");
			}

			// Strips the brackets from Arrays.toString. Example: ["a", "b"] becomes "a, b".
			if(destinations!=null) finaldestinations=Arrays.toString(destinations).substring(1, Arrays.toString(destinations).length() - 1);

			postData.put("alertTimestampDeadline", finaldate);
			postData.put("hash", secretkey);
			postData.put("email", email);
			postData.put("to", finaldestinations);
			postData.put("alertPolice", String.valueOf(alertPolice));
			postData.put("frontal", String.valueOf(getIDFrontal(actividad.getApplicationContext())));
			postData.put("deviceUID",uid);
			postData.put("timedHoras", hours);
			postData.put("timedMinutos", minutesLessHours);
		} catch (Exception e) {
            Log.e("DORDETEC_LOG_GENERAL","sendTimedAlertOperation: 002: "+e.getMessage());
		}

		// The cancel URL is the default; operation 0 switches to the set URL with cancel 0.
		String operationUrl = UrlProvider.getPreventiveAlertCancelUrl();
		int cancel = 1;

		if(operation == 0){
            Log.i("DORDETEC_LOG_GENERAL", "dentro de if setear operationUrl");
			operationUrl = UrlProvider.getPreventiveAlertSetUrl();
			cancel=0;
		}

        try {

            JSONObject response = Gestor.sendJSONPost(postData, operationUrl);

            Log.i("DORDETEC_LOG_GENERAL", response.toString());
            // After a set request, the page parameters are stored and the response goes to
            // gestor.processTimedAlert. After a cancel, operationFinished becomes true again.
            if (response != null && operation == 0) {
                Log.i("DORDETEC_LOG_GENERAL", "sendTimedAlertOperation: 002.01: Crear notificacion, Timer y lanzar baliza preventiva");

                preferencias.storeTimedALertPageParams(minutes, finaldestinations, String.valueOf(alertPolice), actividad);

                gestor.processTimedAlert(response, cancel, email);
            } else if (operation == 1) {
                operationFinished = true;
                Log.i("DORDETEC_LOG_GENERAL", "sendTimedAlertOperation: 002.02: Eliminar notificacion y Timer");

            }

        }

        catch (JSONException | IOException e) {
            // On errors, a modal with a link back to AlertasTemporizadas.html is posted through
            // the activity's UI thread.
            actividad.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gestor.MensajeModalUrl("M7 Citizen Security", actividad.getString(R.string.msg_errorconexion), "AlertasTemporizadas.html");
                }
            });

            Log.e("DORDETEC_LOG_GENERAL","sendTimedAlertOperation: 003: "+e.getMessage());
		}
	}

    /**
     * Each of these three getters reloads timedalertpage from preferences before reading, so it
     * always reflects the latest saved values.
     */
    public int getTiempoGuardadosALertaPreventiva(){ return (timedalertpage = preferencias.getTimedALertPage(actividad)).getMinutos(); }
    public String getEmailsGuardadosAlertaPreventiva(){ return (timedalertpage = preferencias.getTimedALertPage(actividad)).getMails(); }
    public String getPoliciaGuardadaAlertaPreventiva(){ return (timedalertpage = preferencias.getTimedALertPage(actividad)).getPolicia(); }

	/**
	 * A non-zero Frontal.ID wins. Otherwise the stored frontal_predefinido is used, or 0 if there
	 * is none. Every call also updates idfrontal, fFrontal and the corporate id, so LoadURLTask's
	 * repeated calls keep them current.
	 */
	public static int getIDFrontal(Context context){
		int myidfrontal= 0;

		if(Frontal.ID ==0){  //usar el idfrontal de las preferencias mientras que no se obtenga el frontal

			myidfrontal= new Preferencias(actividad).getGCMPreferences(context).getInt( "frontal_predefinido", 0);

			if(myidfrontal==0){
                if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "NO (getIDFrontal) se ha encontrado el frontal guardado: "+myidfrontal);
            }else{
				if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "SI (getIDFrontal) se ha encontrado el frontal guardado: "+myidfrontal);
			}
        } else{  //usar el Frontal.ID
            myidfrontal = Frontal.ID;

        }
		idfrontal = myidfrontal;
		fFrontal = String.valueOf(myidfrontal);
        UrlProvider.updateCorporateId(context);

		return myidfrontal;
	}

	/**
	 * The email is lower-cased with non-alphanumerics removed before hashing with the activation
	 * key.
	 */
	public String calcularHashRecuperarRegistro(String email){
		email = email.toLowerCase().replaceAll("[^A-Za-z0-9]","");
		return Gestor.sha256(Constantes.CLAVE_CIFRADO_ACTIVACIONES + email );
	}

	/**
	 * The UID is returned only once the user is linked to it; otherwise "".
	 */
	public String getUIDifExist(){
		Boolean registrado = false;

		if(preferencias.getPrefBoolean(context, "isUserLinkedToUID")) {
			return preferencias.getStoredUID(context);
		}
		return "";

	}

	/**
	 * Uses the launcher registered in registerActivityResultLaunchers, whose callback picks the
	 * home page after a successful scan.
	 */
	public void launchBarcodeActivity(){
        Intent intent = new Intent(this, BarecodeActivity.class);

        barcodeActivityResultLauncher.launch(intent);

	}

	/**
	 * sha512 over key, uid, push token and "1". The hash is also stored on serviceIntent before
	 * the request URL is built.
	 */
	public void accessRequestBollards(String plate, String motivo, boolean personalized) {
		Usuario user = preferencias.getUsuario(getApplicationContext());
		String uid = user.getUid();
		String token = ActividadPpal.actividad.getPUSHID();

		String hash = Gestor.sha512(Constantes.CLAVE_CIFRADO + uid + token + "1");
		String URLaccessRequestBollards = "";
		serviceIntent.putExtra("hash", hash);
		URLaccessRequestBollards = UrlProvider.getRequestBollardsAccessUrl(uid, token, hash, LangUtils.getIdIdioma(actividad));

		gestor.SendAccessRequestBollards(plate, motivo, personalized, wv, URLaccessRequestBollards);
	}

	/**
	 * Uses the same hash as accessRequestBollards, with the plate in the delete URL.
	 */
	public void deletedVinculationPlate(String plate) {
		Usuario user = preferencias.getUsuario(getApplicationContext());
		String uid = user.getUid();
		String token = ActividadPpal.actividad.getPUSHID();

		String hash = Gestor.sha512(Constantes.CLAVE_CIFRADO + uid + token + "1");
		String URLdeletedVinculationPlate = "";
		serviceIntent.putExtra("hash", hash);
		URLdeletedVinculationPlate = UrlProvider.getDeleteAssociatedPlateUrl(plate, uid, token, hash);



		gestor.deletedVinculationPlate(wv, URLdeletedVinculationPlate);
	}


	/**
	 * Non-mobility apps without a built-in frontal go to city selection. With one, they fetch the
	 * UID and go to profile selection. The mobility app sets profile 0, forces push registration
	 * and stores frontal 59 with its fixed name, which storeCityAndLoadNextScreen replaces by
	 * Frontal.ID when that is non-zero.
	 */
	public void saveAppModalityVersionLoadNextScreen(String modalityVersion){

		//Guardamos la modalidad de la app
		preferencias.storeAppVersion(context, modalityVersion);

		if(!preferencias.isMbolilityApp(context)) {
			if (Frontal.ID == 0) {
				gestor.showSelectCities(wv);
			} else {
				Gestor.manageUID(getApplicationContext());
				gestor.showSeleccionarPerfilUsuario(wv);
			}
		} else{
			preferencias.guardarIdPerfil(context, 0);
			activarMensajeriaPush(context, true);
			storeCityAndLoadNextScreen(59, "Mataró");
		}

	}

	public void getChatbotMessage(String prompt){
		String storedUID = preferencias.getStoredUID(actividad.context);
		String email = usuario.getEmail();
		// The prompt is UTF-8 Base64 without wrap or padding, then URL-encoded. Example: "hi"
		// gives aGk.
		String promptBase64 = Uri.encode(Base64.encodeToString(prompt.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.NO_PADDING));
		String hash = Gestor.sha512(idfrontal + storedUID + email + Constantes.CLAVE_CIFRADO);
		String chatbotUrl = UrlProvider.getSecurityAppWithCorporateIdUrl() + "/" + isoidioma + "/" + hash
				+ "/assistant/ai.json?me=" + email + "&prompt=" + promptBase64 + "&uid=" + storedUID + "&lat=" + lat + "&lng="
				+ lng + "&cp=" + postalcode;

		// An empty prompt sends nothing.
		if(prompt != null && !prompt.isEmpty()){
			Funciones.volleyRequest(chatbotUrl, 0, new JSONObject(), response -> {
				try {
					//Traducimos el estado de la respuesta a un mensaje para el usuario
					String respuesta;
					// Status 1 carries the answer. 3, 5, 7, 9, 11 and 13 map to their own resource
					// texts, and any other status maps to the generic error text.
					switch (response.getInt("status")) {
						case 1:
							respuesta = response.getString("chatbotResponse");
							break;
						case 3:
							respuesta = getResources().getString(R.string.chatbot_status_invalid_prompt);
							break;
						case 5:
							respuesta = getResources().getString(R.string.chatbot_status_missing_parameter);
							break;
						case 7:
							respuesta = getResources().getString(R.string.chatbot_status_unknown_user);
							break;
						case 9:
							respuesta = getResources().getString(R.string.chatbot_status_token_limit);
							break;
						case 11:
							respuesta = getResources().getString(R.string.chatbot_status_user_cooldown);
							break;
						case 13:
							respuesta = getResources().getString(R.string.chatbot_incomplete_response);
							break;
						default:
							respuesta = getResources().getString(R.string.chatbot_status_generic_error);
							break;
					}
					// A missing chatbotResponsePharmacy object throws a JSONException, which is
					// logged, and no answer is inserted.
					Boolean showMapFarmacies = response.getJSONObject("chatbotResponsePharmacy").getBoolean("showMapFarmacies");
					// JSONObject.quote produces a double-quoted, escaped string, so any answer
					// text is safe as a javascript literal.
					wv.loadUrl("javascript:insertChatbotResponse(" + JSONObject.quote(respuesta) + ", " + showMapFarmacies + ");");
				} catch (JSONException | NullPointerException e) {
					Log.e("DORDETEC_LOG_ERROR", "getChatbotMessage1: " + e.getMessage());
				}
			}, error -> wv.loadUrl("javascript:insertChatbotResponse(`"
					+ getResources().getString(R.string.msg_errorconexionlentaoerror)
					+ "`)"));
		}
	}

	/**
	 * onPreExecute decides on the UI thread whether to look for online content. doInBackground
	 * tries that first; otherwise it rewrites the URL for agent mode and certain frontals, then
	 * loads it on the UI thread. onPostExecute cancels the update toast.
	 */
	public class LoadURLTask extends AsyncTask<String, Void, String> {

		String url;
		/**
		 * Set only in onPreExecute, before doInBackground reads it.
		 */
		boolean checkForUpdate=false;
		boolean forceUpdate = false;
		ActividadPpal actividadppal;

		public LoadURLTask(ActividadPpal actividadppal) {
			this.actividadppal = actividadppal;
		}

		@Override
		protected String doInBackground(String... preurls) {

			boolean loadcustomscreen;

			//Antes de cargar la URL, comprobamos si existe versión custom online.
			if (checkForUpdate) {
				// The {IDFRONTAL} placeholder is filled only in preUrlactual. Example:
				// x_{IDFRONTAL}.html with frontal 42 becomes x_42.html.
				ActividadPpal.preUrlactual = ActividadPpal.preUrlactual.replace("{IDFRONTAL}", String.valueOf(ActividadPpal.idfrontal));
				if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "Comprobar actualizacion: " + ActividadPpal.preUrlactual);
				loadcustomscreen = comprobarActualizacionesDeContenido(ActividadPpal.preUrlactual, forceUpdate);
			} else {
				if(Constantes.LOG) Log.i("DORDETEC_LOG_GENERAL", "NO comprobar actualizacion: " + ActividadPpal.preUrlactual);
				loadcustomscreen = false;
			}
			if (!loadcustomscreen) {

				// Packaged page path, used only when no online content was loaded.
				url = preurls[0]; //Obtenemos la URL requerida.
				//Si esta activa la AgenteMode, forzamos al agente home a cargarse antes que el index
				if((url.endsWith("index.html") || url.endsWith("home_mobility.html")) && gestor.isAgenteModeEnabled()) {
					ActividadPpal.preUrlactual = Constantes.PREFIJO_FILE + "new_agent_home.html";
					url = ActividadPpal.preUrlactual;
				}
				// Frontal 100 sends index.html and registrate.html to the agent home or
				// home_barcelona.html. Registro.html becomes M7Welcome.html.
				if (getIDFrontal(context) == 100) {
					if (url.endsWith("index.html") || url.endsWith("registrate.html")) {
						if(gestor.isAgenteModeEnabled()) {
							ActividadPpal.preUrlactual = Constantes.PREFIJO_FILE + "new_agent_home.html";
							url = ActividadPpal.preUrlactual;
						}
						else{
							url = Constantes.PREFIJO_FILE + "home_barcelona.html";
						}
					}
					if (url.endsWith("Registro.html")) {
						url = Constantes.PREFIJO_FILE + "M7Welcome.html";
					}
				}

				// These frontals send index.html and registrate.html to the agent home or
				// home_madrid.html.
				if ((getIDFrontal(context) == 101
						|| getIDFrontal(context) == 103
						|| getIDFrontal(context) == 105
						|| getIDFrontal(context) == 107
						|| getIDFrontal(context) == 109
						)
						&& (url.endsWith("index.html") || url.endsWith("registrate.html"))) {
					if (gestor.isAgenteModeEnabled()) {
						ActividadPpal.preUrlactual = Constantes.PREFIJO_FILE + "new_agent_home.html";
						url = Constantes.PREFIJO_FILE + "new_agent_home.html";
					} else {
						url = Constantes.PREFIJO_FILE + "home_madrid.html";
					}
				}

				// WebView.loadUrl must run on the UI thread, while doInBackground runs on a worker
				// thread.
				runOnUiThread(() -> {
					WebView mWebView = actividadppal.findViewById(R.id.webView01);
					mWebView.loadUrl(url);
				});
			}
			return "";
		}

		@Override
		protected void onPreExecute() {
			if (ActividadPpal.preUrlactual != null) {
				String lowerUrl = ActividadPpal.preUrlactual.toLowerCase();

				// An online check is skipped only for index.html in agent mode. Frontals 100, 101,
				// 103, 105, 107 and 109 never check online.
				if (!lowerUrl.endsWith("index.html") || !gestor.isAgenteModeEnabled()) {
					checkForUpdate = gestor.mustCheckUpdatesOnline(lowerUrl);
				}
				if (getIDFrontal(context) == 100) {
					checkForUpdate = false;
					forceUpdate =false;
				}

				if (getIDFrontal(context) == 101
						|| getIDFrontal(context) == 103
						|| getIDFrontal(context) == 105
						|| getIDFrontal(context) == 107
						|| getIDFrontal(context) == 109
					) {
					checkForUpdate = false;
					forceUpdate = false;
				}

				// noExit is decided from the lower-cased URL before loading starts.
				noExit = gestor.mustNotReturnToHomeOnResume(lowerUrl);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The update toast is cancelled only when an online check was made.
			if (checkForUpdate) actividadppal.cancelarMensajeActualizaciones();
		}
	}

}
