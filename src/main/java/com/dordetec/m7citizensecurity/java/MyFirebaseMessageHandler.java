/*
 * Turns one received push message into app behaviour: notificar() dispatches on the notification's
 * associated type, which may update SharedPreferences flags, start beacon handling, check the
 * location service or build a system notification, and finally confirms receipt to the server.
 * Most visible alerts go through sendNotification(), which builds an extras Bundle, records the
 * alert in the stored "ALERTAS" JSON list, adds tracking-protocol flags, updates the launcher
 * badge and posts the notification. Geofenced pushes first parse a polygon and only notify through
 * a callback from GestorLocalizacion. All preference reads and writes use the "ActividadPpal"
 * preferences file of the context given at construction.
 */
package com.dordetec.m7citizensecurity.java;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dordetec.m7citizensecurity.R;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessageHandler {

    /**
     * Every notification is posted with this single id, so a new push replaces the one already
     * shown instead of adding another entry.
     */
    final int ID_NOTIFICATION  = 123456;


    Context mContext;
    final Notificacion notificacion;

    /**
     * Static, so shared by all handler instances; these coordinates are sent with each read
     * confirmation in notifyReadPUSHToServer().
     */
    static double tmpLocLat, tmpLocLon;

    /**
     * Checked by createChannel() before it builds the channel.
     */
    static boolean channelCreated = false;

    /**
     * The context is used for every preference, resource and system-service access; the
     * notification supplies all push fields read by the other methods.
     */
    public MyFirebaseMessageHandler(Context mContext, Notificacion notificacion) {
        this.mContext = mContext;
        this.notificacion = notificacion;
    }

    public void notificar(){
        // The editor is opened for every push, but only the branches for types 10, 40 and 12 write
        // through it, each calling apply() before its notification is built.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("ActividadPpal", Context.MODE_PRIVATE).edit();
        ActividadPpal.getIDFrontal(mContext);
        if (Constantes.LOG) {
            Log.i("DORDETEC_LOG_PUSH", "MyFirebaseMessageHandler->notificar() tipo_asociado:  " + notificacion.getTipo_asociado());
        }
        // Types 13 and 1000 post no notification; type 7 both runs the beacon logic and notifies.
        // Any type not listed falls to default, where a non-empty geofence string makes the
        // notification depend on the device position.
        switch (notificacion.getTipo_asociado()) {

            case 10:
                editor.putString("VERIF_AGT", "true");
                editor.apply();

                sendNotification(10);
                break;

            case 16:
                if (Constantes.LOG) {
                    Log.i("DORDETEC_LOG_PUSH", "MyFirebaseMessageHandler->PUSH_VINCULATION() 1:  " + notificacion.getTipo_asociado());
                }

                sendNotification(16);

                break;

            case 19:
                sendNotification(19);
                break;

            case 40:
                editor.putBoolean("APPCONTROL", true);
                editor.putBoolean("APP_CONTROL_VALIDADA", true);
                editor.apply();
                sendNotification(40);
                break;
            case 30:
                // The seed and the page to open are committed synchronously before the
                // notification is built, so they are stored by the time the user taps it.
                saveTimedAlertIDToOpen(notificacion.getSeed());
                savePageToOpen("ALERTAPREVENTIVA_Mapa.html");
                sendNotification(30);
                break;

            case 17:
                sendNotification(17);
                break;

            case 13:
                activarBalizaBusquedaPLPV();
                break;

            case 12:

                editor.putString("NOTIFICATION_PUSH_INCIDENCIA_ENTRANTE", "true");
                editor.apply();

                sendNotification(12);

                break;

            case 7:
                activarBalizaBusquedaPLPV();
                sendNotification(7);
                break;

            case 1000:
                if (Constantes.LOG) {
                    Log.i("DORDETEC_LOG_PUSH", "MyFirebaseMessageHandler->PUSH_PING():  " + notificacion.getTipo_asociado());
                }
                // A ping push only checks the geolocation service and shows nothing to the user.
                GestorLocalizacion.checkGeolocServiceStatus(mContext);
                break;

            default:
                if(TextUtils.isEmpty(notificacion.getGeofence())) {
                    sendNotification(notificacion.getTipo_asociado());
                }else{
                    sendGeofenceNotification();
                }
        }
        // Runs for every type, including the ping and beacon cases, after the type-specific work
        // has been started.
        notifyReadPUSHToServer(notificacion);
    }

    public void notifyReadPUSHToServer(final Notificacion notificacion) {
        // The HTTP GET runs on a new thread because Android forbids network calls on the main
        // thread; a failure is only logged and never retried.
        new Thread(() -> {
            try {
                String url = UrlProvider.getPushAliveUrl(getPrefString(mContext, "registration_id"), tmpLocLat, tmpLocLon, notificacion.getIdentificador());
                Constantes.callHttpGet(url);
            } catch (Exception e) {
                Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
            }
        }).start();
        // This log line is written as soon as the thread starts, not when the request finishes.
        if (Constantes.LOG) {
            Log.i("DORDETEC_LOG_PUSH", "Lanzada confirmacion de lectura a servidor");
        }
    }

    /**
     * Keeps two unread counters in preferences and shows their sum on the launcher icon. Types 1
     * and 3 increase the global counter; type 10 sets the single counter to at most 1, so repeated
     * type 10 alerts count once (stored 0 or 1 becomes 1). Other types change nothing but still
     * refresh the badge from the stored values.
     */
    public void updateIconNumber(int tipoAlerta, Context context){
        int unreadCountSingle = 0, unreadCountGlobal = 0;

        unreadCountSingle = getPrefInt(mContext, "notification_unread_count_single");
        unreadCountGlobal = getPrefInt(mContext, "notification_unread_count_global");

        switch (tipoAlerta){
            case 1:
            case 3:
                unreadCountGlobal += 1;
                setPrefInt(context, "notification_unread_count_global", unreadCountGlobal);
                break;
            case 10:
                unreadCountSingle += 1;
                unreadCountSingle = unreadCountSingle >= 1 ? 1 : unreadCountSingle;
                setPrefInt(context, "notification_unread_count_single", unreadCountSingle);
                break;
        }

        int totalCount = unreadCountSingle + unreadCountGlobal;

        // Exceptions from the badge library are ignored, so a launcher without badge support does
        // not break notification display.
        try {
            if (totalCount > 0) {
                ShortcutBadger.applyCount(context, totalCount);
            } else {
                ShortcutBadger.removeCount(context);
            }
        }catch (Exception e){
        }
    }

    public SharedPreferences getPreferencias(Context context) {
        // The file is always opened through the instance's context; the context argument is not
        // read.
        return mContext.getSharedPreferences(
                "ActividadPpal", Context.MODE_PRIVATE);
    }

    public int getPrefInt(Context context, String key) {
        SharedPreferences preferencias = getPreferencias(context);
        try {
            // A missing key gives 0, and a value stored under another type throws, which is also
            // turned into 0.
            return preferencias.getInt(key, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getPrefString(Context context, String key) {
        SharedPreferences preferencias = getPreferencias(context);
        try {
            // Missing keys and read errors both come back as an empty string, never null.
            if (preferencias.getString(key, "") != null) {
                return preferencias.getString(key, "");
            } else {
                return "";
            }
        } catch (Exception e) {
            System.out.println("Error " + e.getMessage());
            return "";
        }
    }

    public void setPrefInt(Context context, String key, int valor) {
        SharedPreferences preferencias = getPreferencias(context);
        SharedPreferences.Editor editor = preferencias.edit();
        editor.putInt(key, valor);
        // commit() writes synchronously, so the value is on disk before the caller continues.
        editor.commit();
    }

    public void setPrefString(Context context, String key, String valor) {
        SharedPreferences preferencias = getPreferencias(context);
        SharedPreferences.Editor editor = preferencias.edit();
        editor.putString(key, valor);
        editor.commit();
    }

    /**
     * Create and show a pushNotification containing the received FCM message.
     *
     * @param tipoNotificacion es el tipo de notificacion
     */
    public void sendNotification(int tipoNotificacion) {
        // The push title is the default text, which the cases for types 7 and 12 replace.
        String alertTitle = notificacion.getTitulo();
        Bundle alertBundle = null;
        try {
            // Every exception in this block, including one from a later step, is caught below, so
            // a failing push shows nothing and is logged only when Constantes.LOG is on.
            alertBundle = getInfoBasicaNotificacion();

            switch (tipoNotificacion) {

                case 17:
                    // Removing "ALERTA" keeps the main activity from handling this as a normal
                    // alert; it only sees the gender-violence protocol flag.
                    alertBundle.remove("ALERTA");
                    alertBundle.putBoolean("ActivarProtocoloViolenciaGenero", true);
                    break;

                case 19:
                    Gestor.desactivarProtocoloViolenciaGenero(mContext);
                    break;

                case 7:
                    alertTitle = mContext.getString(R.string.pregunta_push_baliza);
                    alertBundle.putBoolean("InicioPorBaliza", true);
                    alertBundle.putString("TelefonoPolicia", notificacion.getCodigo());
                    break;

                case 12:
                    // Type 12 replaces the basic bundle, and the title becomes the built
                    // "mensaje", which is the incoming-incident resource text plus any back-office
                    // suffix.
                    alertBundle = getInfoBasicaNotificacionPushIncidenciaEntrante();
                    alertTitle = alertBundle.getString("mensaje");
                    break;

                case 16:
                    String mailGenera = notificacion.getPantalla();
                    // Type 16 starts from an empty bundle, so it carries only the association keys
                    // and none of "ALERTA", "IDENTIFICADOR" or "TIPO".
                    alertBundle = new Bundle();
                    alertBundle.putBoolean("Notificacion_Asociacion", true);
                    alertBundle.putString("Mensaje", alertTitle);
                    alertBundle.putString("mailGenera", mailGenera);
                    break;

                default:
                    // Only default-branch pushes are added to the stored alert list; cases 17, 19,
                    // 7, 12 and 16 are not. For example, sendNotification(10) lands here, and
                    // setDatosProtocoloRastreo() then sets "MarcarComoAltoRiesgo" to "true".
                    addInfoToSharedPrefs(notificacion.getIdentificador(), notificacion.getTipo(),
                            alertBundle.getString("codigo"), alertTitle, notificacion.getPantalla());
                    break;
            }
            setDatosProtocoloRastreo(alertBundle);
            // The badge is keyed on getTipo(), not on the associated type this method switched on.
            updateIconNumber(notificacion.getTipo(), mContext);
            createNotification(alertBundle, alertTitle);
        }catch(Exception e){
            if (Constantes.LOG) {
                Log.d("DORDETEC_LOG_PUSH", "sendNotification() Error mostrando notificacion FCM:" + e.getMessage());
            }
        }
    }

    private void sendGeofenceNotification() {
        Log.i("DORDETEC_LOG_GENERAL", "sendGeofenceNotification -> " + notificacion.getGeofence());
        // Expected format is "lat,lon;lat,lon;...". If a number fails to parse or a point lacks
        // its second coordinate, the loop stops, and only the points read before it are passed on.
        String[] geoArray = notificacion.getGeofence().split(";");
        ArrayList<Double> latArray = new ArrayList<>();
        ArrayList<Double> lonArray = new ArrayList<>();
        try {
            for (String punto : geoArray) {
                String[] coords = punto.split(",");
                Double lat = Double.parseDouble(coords[0]);
                Double lon = Double.parseDouble(coords[1]);
                latArray.add(lat);
                lonArray.add(lon);
            }
        } catch (NumberFormatException | NullPointerException | ArrayIndexOutOfBoundsException e) {
            if (Constantes.LOG) {
                Log.e("DORDETEC_LOG_PUSH", "MyFirebaseMessageHandler -> PUSH_GEOLOCALIZADO Error en el poligono(" + notificacion.getGeofence() + "):" + e.getMessage());
            }
        }
        // The parsed lists are passed on even when parsing stopped early, possibly empty. The
        // callback sends the notification with the associated type and returns null to satisfy the
        // interface's return type.
        GestorLocalizacion.doIfInsidePolygon(
                mContext,
                latArray,
                lonArray,
                () -> {
                    sendNotification(notificacion.getTipo_asociado());
                    return null;
                });
    }

    private void createNotification(Bundle bundle, String msg) {
        // createNotificationChannel() leaves an existing channel with this id in place, so calling
        // it on every notification is harmless.
        createChannel(mContext); // just in case it hasn't been created yet
        boolean notifyUser = true;
        // From API 33, posting needs the POST_NOTIFICATIONS runtime permission; without it neither
        // the notification nor the sound and vibration are produced.
        if ( (Build.VERSION.SDK_INT >= 33) &&
                !Permissions.checkPermission(mContext, Manifest.permission.POST_NOTIFICATIONS)
        ){
            notifyUser = false;
        }
        Log.i("DORDETEC_LOG_PUSH", "createNotification() -> notifyUser: " + notifyUser );
        if (notifyUser) {
            Preferencias preferencias = new Preferencias((ActividadPpal) null);

            int pendingFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT;
            // The millisecond clock truncated to int serves as the PendingIntent request code, so
            // each notification gets its own PendingIntent with its own extras instead of reusing
            // an earlier one.
            int notificationId = (int) System.currentTimeMillis();

            Intent intent = new Intent(mContext, ActividadPpal.class);
            intent.putExtras(bundle);
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, notificationId, intent, pendingFlags);
            String title = preferencias.getPrefStr(mContext, "frontal_predefinido_name");
            // The title is "M7 " plus the stored predefined front name, or plus the app name when
            // that preference is empty.
            title = title.isEmpty() ? "M7 " + mContext.getString(R.string.app_name) : "M7 " + title;
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(mContext, "EL_CHANNEL_ID2")
                            .setSmallIcon(R.drawable.notificacion_icon)
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                            .setContentText(msg)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent);

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(
                    Context.NOTIFICATION_SERVICE);

            try {
                // A NullPointerException while posting is swallowed, and sound and vibration below
                // still run.
                notificationManager.notify(ID_NOTIFICATION, notificationBuilder.build());
            }catch(NullPointerException npe){
            }
            // Sound and vibration only when no interruption filter (Do Not Disturb) is active
            if (NotificationManager.INTERRUPTION_FILTER_ALL == notificationManager.getCurrentInterruptionFilter()) {
                // The channel is low importance with a silent sound, so this call is what gives
                // the alert its audible and haptic cue.
                playSoundAndVibration();
            }

            if (Constantes.LOG) {
                Log.i("DORDETEC_LOG_PUSH", "createNotification() Mostrando notificacion");
            }
        }
    }

    public void playSoundAndVibration() {
        try {
            Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Vibrates once for 500 ms; the VibrationEffect API exists from API 26, and the
                // plain duration call is kept for older releases.
                v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                v.vibrate(500);
            }

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(mContext.getApplicationContext(), notification);
            // A null Vibrator or Ringtone throws here and is caught below, so one failure also
            // skips whatever step follows it.
            r.play();
        } catch (Exception e) {
            if (Constantes.LOG) {
                Log.e("DORDETEC_LOG_PUSH", "playSoundAndVibration() ERROR:" + e.getMessage());
            }
        }
    }

    public static void createChannel(Context context) {
        if (!channelCreated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel sound points at a bundled "silence" raw resource, which together with
            // IMPORTANCE_LOW keeps the system from playing its own sound.
            Uri customSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.silence);
            String name = new Preferencias((ActividadPpal) null).getNotificationsChannelName(context);
            NotificationChannel channel = new NotificationChannel("EL_CHANNEL_ID2", name, NotificationManager.IMPORTANCE_LOW);
            channel.setSound(customSoundUri, null);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void updateNotificationsChannel(Context context){
        Preferencias preferencias = new Preferencias((ActividadPpal) null);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null channel, for example before createChannel() has run or below API 26, means
        // nothing is changed.
        NotificationChannel channel = manager.getNotificationChannel("EL_CHANNEL_ID2");
        if (channel != null){
            channel.setName(preferencias.getNotificationsChannelName(context));
            // Re-creating an existing channel updates its user-visible name, which is how a rename
            // reaches the system settings.
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Metodo para obtener informacion basica insertada en el bundle para la actividad principal
     */
    private Bundle getInfoBasicaNotificacion() {
        String mensaje = notificacion.getTitulo();
        // Concatenating with "" makes codigo a String even when getCodigo() returns null, in which
        // case it becomes "null".
        String codigo = "" + notificacion.getCodigo();
        String mailGenera = notificacion.getPantalla();
        int identificador = notificacion.getIdentificador();
        int tipo = notificacion.getTipo();

        Bundle bundle = new Bundle();
        // "ALERTA" as true marks the bundle as an alert for the activity; cases 17 and 8 remove it
        // again.
        bundle.putBoolean("ALERTA", true);
        bundle.putInt("IDENTIFICADOR", identificador);
        bundle.putInt("TIPO", tipo);
        bundle.putString("codigo", codigo);
        bundle.putString("mensaje", mensaje);
        bundle.putString("pantalla", mailGenera);

        return bundle;
    }

    /*
    * Añade la alerta a la lista guardada en preferencias. Si tipo es 10 ó 6 se quitan antes las alertas previas de esos tipos.
    * */
    private void addInfoToSharedPrefs(int identificador, int tipo, String codigo, String mensaje, String mailGenera) {

        SharedPreferences preferences = getPreferencias(mContext);

        // The stored value is an object whose "LISTA" array holds one object per alert.
        if (preferences.contains("ALERTAS")) {
            try {
                // Malformed stored JSON, a missing "LISTA" or an entry without an int "TIPO"
                // throws JSONException, which is logged and leaves the stored list unchanged.
                JSONObject jsonPref = new JSONObject(getPrefString(mContext, "ALERTAS"));
                JSONArray alertasArray = jsonPref.getJSONArray("LISTA");

                JSONObject jObj = new JSONObject();
                jObj.put("ALERTA", 1);
                jObj.put("IDENTIFICADOR", identificador);
                jObj.put("TIPO", tipo);
                jObj.put("codigo", codigo);
                jObj.put("mensaje", mensaje);
                jObj.put("pantalla", mailGenera);

                // Types 10 and 6 replace one another: with a stored list of types [3, 10, 6],
                // adding a type 6 alert first filters it to [3] and then appends, giving [3, 6].
                if (tipo == 10 || tipo == 6) {
                    JSONArray arrayFiltrado = new JSONArray();
                    for (int i = 0; i < alertasArray.length(); i++) {
                        if (alertasArray.getJSONObject(i).getInt("TIPO") != 10 && alertasArray.getJSONObject(i).getInt("TIPO") != 6) {
                            arrayFiltrado.put(alertasArray.get(i));
                        }
                    }
                    alertasArray = arrayFiltrado;
                }
                alertasArray.put(jObj);
                jsonPref.put("LISTA", alertasArray);
                setPrefString(mContext, "ALERTAS", jsonPref.toString());

            } catch (JSONException e) {
                Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
            }
        } else {
            //CASO 2. No existen todavía alertas
            JSONObject jsonPref = new JSONObject();
            JSONArray array = new JSONArray();
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("ALERTA", 1);
                jObj.put("IDENTIFICADOR", identificador);
                jObj.put("TIPO", tipo);
                jObj.put("codigo", codigo);
                jObj.put("mensaje", mensaje);
                jObj.put("pantalla", mailGenera);

                array.put(jObj);
                jsonPref.put("LISTA", array);
                setPrefString(mContext, "ALERTAS", jsonPref.toString());
            } catch (JSONException e) {
                Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
            }
        }

    }

    /**
     * Metodo para obtener informacion basica insertada en el bundle para la actividad principal
     */
    private Bundle getInfoBasicaNotificacionPushIncidenciaEntrante() {

        Bundle bundle = new Bundle();
        String mensaje = mContext.getString(R.string.txt_push_incidencia_entrante);
        String seedUrlAutenticada = notificacion.getSeed_url_autenticada();
        String token = notificacion.getToken();

        // Verificamos el texto para backoffice
        String textBackoffice = "";
        // A non-blank token takes precedence; the seed URL and back-office user are stored only
        // when there is no token.
        if (token != null && !token.trim().isEmpty()) {
            try {
                textBackoffice = mContext.getString(R.string.txt_push_incidencia_entrante_backoffice);
            } catch (Exception ex) {
                Log.e("DORDETEC_LOG_PUSH", "Error cargando string de los recursos -> getInfoBasicaNotification: " + ex.getMessage());
            }
            // If the back-office string cannot be loaded, textBackoffice stays empty and the
            // message keeps only an added trailing space.
            mensaje = mensaje + " " + textBackoffice;
            bundle.putString("token", token);
        } else if (seedUrlAutenticada != null && !seedUrlAutenticada.trim().isEmpty()) {
            try {
                textBackoffice = mContext.getString(R.string.txt_push_incidencia_entrante_backoffice);
            } catch (Exception ex) {
                Log.e("DORDETEC_LOG_PUSH", "Error cargando string de los recursos -> getInfoBasicaNotification: " + ex.getMessage());
            }
            mensaje = mensaje + " " + textBackoffice;
            bundle.putString("seedUrlAutenticada", seedUrlAutenticada);
            bundle.putString("usuarioBack", notificacion.getUsuario_back());
        }

        // Unlike the basic bundle, codigo is stored as is, so it can be null here.
        String codigo = notificacion.getCodigo();
        String mailGenera = notificacion.getPantalla();
        int identificador = notificacion.getIdentificador();
        int tipo = notificacion.getTipo();
        bundle.putBoolean("ALERTA", true);
        bundle.putInt("IDENTIFICADOR", identificador);
        bundle.putInt("TIPO", tipo);
        bundle.putString("codigo", codigo);
        bundle.putString("mensaje", mensaje);
        bundle.putString("pantalla", mailGenera);

        Log.i("LOG INFORMACION", bundle.keySet().toString());

        return bundle;
    }

    /**
     * Metodo para insertar informacion en el bundle que sera usado en la actividad principal
     *
     * @param bundle es el bundle a analizar para lanzar el flag correspondiente
     */
    private void setDatosProtocoloRastreo(Bundle bundle) {
        // The flags are the strings "true" or "false", not booleans, and at most one is "true"
        // since each matches a different associated type: 8, 9, 10 or 11.
        String activarProtocoloRastreo, desactivarProtocoloRastreo, marcarComoAltoRiesgo, rechazarJuridica;
        if (notificacion.getTipo_asociado() == 8) {
            activarProtocoloRastreo = "true";
            // Type 8 drops "ALERTA" so the activity acts only on the tracking-protocol flag.
            bundle.remove("ALERTA");
        } else {
            activarProtocoloRastreo = "false";
        }

        if (notificacion.getTipo_asociado() == 9) {
            desactivarProtocoloRastreo = "true";
        } else {
            desactivarProtocoloRastreo = "false";
        }

        if (notificacion.getTipo_asociado() == 10) {
            marcarComoAltoRiesgo = "true";
        } else {
            marcarComoAltoRiesgo = "false";
        }

        if (notificacion.getTipo_asociado() == 11) {
            rechazarJuridica = "true";
        } else {
            rechazarJuridica = "false";
        }
        bundle.putString("ActivarProtocoloRastreo", activarProtocoloRastreo);
        bundle.putString("DesactivarProtocoloRastreo", desactivarProtocoloRastreo);
        bundle.putString("MarcarComoAltoRiesgo", marcarComoAltoRiesgo);
        bundle.putString("RechazarJuridica", rechazarJuridica);
    }


    /**
     * Si la push es más reciente que la última procesada, guarda su id y avisa a la actividad principal
     */
    public void activarBalizaBusquedaPLPV() {
        if (Constantes.LOG) {
            Log.d("DORDETEC_LOG_PUSH", "activarBalizaBusquedaPLPV() Entrando InicioPorBaliza");
        }

        try{
            // The stored id defaults to 0, so only pushes with a larger identificador pass: with 5
            // stored, id 5 again is ignored and id 6 is saved and handled.
            int lastPushId = getPrefInt(mContext, "last_push_id");
            if (lastPushId < notificacion.getIdentificador()){
                // The id is saved before the activity is notified, so a failure in that call still
                // marks this push as processed and it will not be retried.
                setPrefInt(mContext, "last_push_id", notificacion.getIdentificador());
                ActividadPpal.enviarMensajeIncidenciaPush(mContext);
            }
        }catch (Exception e){
            Log.e("DORDETEC_LOG_ERROR", "activarBalizaBusquedaPLPV error: " + Log.getStackTraceString(e));
        }

        if (Constantes.LOG) {
            Log.d("DORDETEC_LOG_PUSH", "activarBalizaBusquedaPLPV() Finalizando InicioPorBaliza");
        }
    }

    public void saveToPreferences(String key, String value) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("ActividadPpal", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // Values are committed synchronously, so they are readable as soon as this returns.
        editor.commit();
    }

    public void savePageToOpen(String page) {
        saveToPreferences("PAGE_TO_OPEN", page);
    }

    public void saveTimedAlertIDToOpen(String url) {
        saveToPreferences("TIMEDALERTID", url);
    }

    /**
     * Analiza los extras de un intent y obtiene el string
     *
     * @param cadenaParam corresponde al nombre del campo a buscar
     * @param intent      es el intent con los valores a buscar
     * @return el string resultante del match
     */
    public static String getParamString(String cadenaParam, Intent intent) {
        // A null intent or missing extras throws NullPointerException, caught below, so the result
        // is an empty string rather than null.
        try {
            if (intent.getExtras().getString(cadenaParam) != null) {
                return intent.getExtras().getString(cadenaParam);
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static int getParamInt(String cadenaParam, Intent intent) {
        try {
            // An absent or non-numeric value arrives as an empty string or bad text, and its
            // NumberFormatException is turned into 0.
            return Integer.parseInt(getParamString(cadenaParam, intent));
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }
}
