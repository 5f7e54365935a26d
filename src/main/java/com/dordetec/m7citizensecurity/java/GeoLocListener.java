/*
 * Runs as a started Android service that takes location fixes and forwards each one to server
 * endpoints chosen by static mode flags (risk, agent, PLPV, preventive alert or beacon), each send
 * on its own thread. It keeps the latest 100 fixes as JSON in SharedPreferences and drives a
 * foreground notification, which for a preventive alert shows a once-a-second countdown with a
 * Stop button. Nearly all state is static, so helpers called from outside (such as
 * ComprobadorBroadcastReceiver) rely on initializeService having set self, prefs and
 * batteryStatus, and on createForegroundNotification having set manager. For a beacon, each fix is
 * sent by GET, and the reply can set stopBaliza; the next fix then calls stopBaliza(), which may
 * stop the whole service.
 */
package com.dordetec.m7citizensecurity.java;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dordetec.m7citizensecurity.R;
import com.google.gson.Gson;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocListener extends Service implements LocationListener {
    /**
     * Bound to the main looper, so the repeating GPS-off dialog runnable runs on the UI thread
     * whichever thread posts it; being static, onProviderEnabled and stopBaliza can cancel what
     * another listener instance posted.
     */
    public static Handler gpsOffHandler = new Handler(Looper.getMainLooper());
    public static Runnable gpsOffDialogRunnable;
    public Context ctx;
    /**
     * Rolling history of recent fixes, persisted under "localizaciones"; initializeService
     * replaces it with whatever Gson parses from prefs, which can be null when nothing is stored,
     * a case onLocationChanged covers before adding.
     */
    public static LocationList locationList = new LocationList();
    public static Gson gson = new Gson();
    /**
     * Set by initializeService; every static method uses it as the Context and Service, so they
     * must not run before the service is created.
     */
    public static GeoLocListener self;
    /**
     * Becomes true when the beacon server says not to continue, or when stopBaliza() runs;
     * onLocationChanged checks it to end beacon sending.
     */
    public static boolean stopBaliza = false;
    /**
     * Mode flags read on each fix to pick which endpoints receive it, and read by
     * createForegroundNotification to pick the notification.
     */
    public static boolean isPreventiva, riesgo, isBaliza;
    /**
     * Seconds left in the preventive countdown; the timer ticks it down by one per second until it
     * reaches zero.
     */
    public static int contador;
    public static Timer mTimer;
    public static TimerTask mTimerTask;
    public static boolean isAgente = false;
    public static boolean isPLPV = false;
    public static Handler mTimerHandler;
    public static Intent batteryStatus;
    public static NotificationManager manager;
    public static String push_id = "";
    public static Intent intent;
    static String NOTIFICATION_CHANNEL_GEOLOC = "m7.service.geoloc";
    static String channelName = "M7 Security Service";
    public static NotificationCompat.Builder notifBuilder;
    public static SharedPreferences prefs;
    /**
     * Only nombre gets the initializer, so idBaliza and hash start null until something assigns
     * them.
     */
    public static String idBaliza, hash, nombre = "";

    @Override
    public void onCreate() {
        // initializeService must run before createForegroundNotification because that method reads
        // self and the mode flags loaded from prefs.
        super.onCreate();
        Log.i("DORDETEC_LOG_GENERAL","GeoLocListener -> onCreate");
        initializeService();
        setInitGPSPosition();
        createForegroundNotification();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command reloads flags and the location history from prefs (and resets
        // riesgo), but does not rebuild the notification; START_STICKY asks the system to recreate
        // the service if it is killed.
        super.onStartCommand(intent, flags, startId);
        Log.i("DORDETEC_LOG_GENERAL","GeoLocListener -> onStartCommand");
        initializeService();
        return START_STICKY;
    }

    public void initializeService(){
        Log.i("DORDETEC_LOG_GENERAL","GeoLocListener -> initializeService");
        ctx = this;
        self = this;
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast just returns the latest
        // battery Intent; it is a snapshot, so battery values sent later reflect the moment this
        // ran.
        batteryStatus = ctx.registerReceiver(null, iFilter);
        prefs = ctx.getSharedPreferences("ActividadPpal", Context.MODE_PRIVATE);
        String locations = prefs.getString("localizaciones", "");
        locationList = gson.fromJson(locations, LocationList.class);
        // riesgo is reset on every initializeService call, including every onStartCommand, so risk
        // sending must be switched on again afterwards.
        riesgo = false;
        isAgente = prefs.getBoolean("APP_AGENTE_VALIDADA",false);
        isPLPV = prefs.getBoolean("protocolo_rastreo",false);
    }

    /**
     * Uses the static manager, so createForegroundNotification (or another caller) must have set
     * it first; below Oreo nothing is done, as channels do not exist there.
     */
    public static void createChannel() {
        // Crear Canal para Notificaciones en Segundo Plano para mostrar la noficación en la barra superior
        // a partir de Android Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Constantes.LOG){Log.i("DORDETEC_LOG_GENERAL","GeoLocListener: createForegroundNotification Para OREO o superior: "+Build.VERSION.SDK_INT);}

            // El canal se mantendrá en segundo plano durante toda la ejecución: sin sonido, pero visible
            // (la cuenta atrás y su botón Parar van en él)
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_GEOLOC, channelName, NotificationManager.IMPORTANCE_LOW);

            // Creamos canal
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Builds only the icon and channel; callers add the ongoing flag and title before building.
     */
    public static void createNotificationForPermanentGeoloc(){
        notifBuilder = new NotificationCompat.Builder(self, NOTIFICATION_CHANNEL_GEOLOC)
                .setSmallIcon(R.drawable.notificacion_icon);
    }

    public static void createForegroundNotification() {
        // Notification ids used here: 2 for the permanent tracking notice, 3 for the preventive
        // countdown; the last startForeground call decides which one the service is tied to.
        manager = (NotificationManager) self.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel();
        int idAlertGPS = 2;
        // Any permanent mode starts the service in the foreground at once with id 2.
        if (isAgente || isPLPV || isBaliza || riesgo) {
            if (Constantes.LOG){Log.i("DORDETEC_LOG_GENERAL","createForegroundNotification: Lanzado servicio para PLPV, Agente, Baliza o Riesgo");}
            createNotificationForPermanentGeoloc();

            Notification notification = notifBuilder
                    .setOngoing(true)
                    .setContentTitle("M7 Geoloc")
                    .build();

            self.startForeground(idAlertGPS, notification);
        }

        // The countdown only starts when a preventive alert is active with a nonzero counter.
        if (isPreventiva && contador != 0) {
            if (Constantes.LOG){Log.i("DORDETEC_LOG_GENERAL","createForegroundNotification: Lanzado servicio para PREVENTIVA");}

            // BUTTON INTENT
            Intent stopTimedAlertIntent = new Intent(self, ComprobadorBroadcastReceiver.class);
            // The Stop button sends a STOP_TIMEDALERT broadcast with clave 0 to
            // ComprobadorBroadcastReceiver; FLAG_IMMUTABLE satisfies the mutability flag that
            // Android 12 and later require for PendingIntents.
            stopTimedAlertIntent.setAction("STOP_TIMEDALERT");
            stopTimedAlertIntent.putExtra("clave", 0);

            final PendingIntent stopTAPendingIntent = PendingIntent.getBroadcast(self, 0, stopTimedAlertIntent, PendingIntent.FLAG_IMMUTABLE);;

            // REMOTE VIEWS
            RemoteViews remoteViews = new RemoteViews(self.getPackageName(), R.layout.notification_timedalert);
            remoteViews.setOnClickPendingIntent(R.id.btnStop, stopTAPendingIntent);

            notifBuilder = new NotificationCompat
                    .Builder(self,NOTIFICATION_CHANNEL_GEOLOC)
                    .setSmallIcon(R.drawable.notificacion_icon)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                    .setCustomContentView(remoteViews)
                    .setOnlyAlertOnce(true);

            byte[] bytes = "lala".getBytes();
            for (byte b : bytes) {
                b--;
            }

            // Switches the final startForeground below to id 3 so that manager.notify(3, …) in the
            // ticks updates that same foreground notification.
            idAlertGPS = 3;

            // new Handler() binds to the calling thread's looper, so this method must run on a
            // looper thread (onCreate runs on the main one); timer ticks are posted here so the
            // counter and notification change on that thread.
            mTimerHandler = new Handler();
            //Creating new timer for the countdown
            mTimer = new Timer();
            //Creating the TimerTask that updates the countdown every second
            mTimerTask = new TimerTask() {
                public void run() {
                    mTimerHandler.post(new Runnable() {
                        public void run() {
                            // A fresh RemoteViews is built on every tick, carrying both the
                            // remaining-time text and the Stop button action.
                            RemoteViews remoteViews = new RemoteViews(self.getPackageName(), R.layout.notification_timedalert);
                            remoteViews.setTextViewText(R.id.remainingTime,Constantes.convertSecondsTohhmmss(contador));
                            remoteViews.setOnClickPendingIntent(R.id.btnStop, stopTAPendingIntent);

                            // Example with contador 3: the ticks show 3, 2 and 1, each
                            // decrementing; the fourth tick sees 0, marks the beacon active and
                            // hands over to stopTIMEDALERTNotification, which cancels the timer.
                            if (contador <= 0) {
                                isBaliza = true;
                                stopTIMEDALERTNotification();
                                return;
                            }
                            contador--;

                            Notification notification = notifBuilder
                                    .setCustomContentView(remoteViews)
                                    .build();
                            notification.flags |= Notification.FLAG_ONGOING_EVENT;

                            manager.notify(3, notification);
                        }
                    });
                }
            };

            //Set the schedule function and rate
            mTimer.schedule(mTimerTask, 1, 1000);
        }

        // notifBuilder is static, so this also posts a builder left by an earlier call even when
        // neither branch above ran.
        if (notifBuilder != null) {
            Notification notification = notifBuilder
                    .setOngoing(true)
                    .setContentTitle("M7 Geoloc")
                    .build();
            self.startForeground(idAlertGPS, notification);
        }
    }

    /**
     * Ends the countdown, drops the foreground notice, then re-enters the foreground with the
     * permanent notice (id 2) if any tracking mode is still on, including the beacon mode the
     * countdown sets when it expires.
     */
    public static void stopTIMEDALERTNotification() {

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        stopFG();

        if (isAgente || isPLPV || riesgo || isBaliza){
            if (Constantes.LOG){Log.i("DORDETEC_LOG_GENERAL","GeoLocListener: stopTIMEDALERTNotification: Lanzado servicio para PLPV o Agente");}
            createChannel();
            createNotificationForPermanentGeoloc();

            Notification notification = notifBuilder
                    .setOngoing(true)
                    .setContentTitle("M7 Geoloc")
                    .build();
            self.startForeground(2, notification);
        }

        isPreventiva = false;
    }

    // STOP SERVICE.
    public static void stopFG(){
        Log.i("DORDETEC_LOG_GENERAL","GeoLocListener: stopFG: android >= nougat");
        // The int overload with value 1 (STOP_FOREGROUND_REMOVE) also removes the notification.
        self.stopForeground(1);
    }

    /**
     * Unregisters the listener instance kept by ComprobadorBroadcastReceiver and clears that
     * reference; any exception, including one from a null self, is swallowed.
     */
    public static void stopLocationListener(){
        try {
            LocationManager mLocationManager = (LocationManager) self.ctx.getSystemService(Context.LOCATION_SERVICE);
            mLocationManager.removeUpdates(ComprobadorBroadcastReceiver.backgroundGeoLocListener);
            ComprobadorBroadcastReceiver.backgroundGeoLocListener = null;
        }catch (Exception ignored){}
    }

    /**
     * Sends a 0,0 position stamped with the current time when the service is created; it runs on a
     * new thread because network calls are refused on the main thread.
     */
    private void setInitGPSPosition() {
        new Thread (new Runnable() {
            @Override
            public void run() {
                try {
                    final LatLon currentLocation = new LatLon();
                    currentLocation.setLatitud(0.0);
                    currentLocation.setLongitud(0.0);
                    currentLocation.setTime(System.currentTimeMillis());
                    enviaPosicionRiesgo(currentLocation, self);
                } catch (Exception e) {
                    Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
                }
            }
        }).start();
    }

    @Override
    public void onLocationChanged(final Location location) {
        final LatLon lp = new LatLon();

        lp.setLatitud(location.getLatitude());
        lp.setLongitud(location.getLongitude());
        lp.setTime(location.getTime());
        lp.setAltitud(location.getAltitude());

        Log.i("DORDETEC_LOG_GENERAL","GeoLocListener -> onLocationChanged -> new position lat: "+ lp.getLatitud()+" lng: "+lp.getLongitud()+" alt: "+lp.getAltitud());

        if (riesgo) {
            new Thread (() -> {
                if (Constantes.LOG){Log.i("DORDETEC_LOG_GENERAL","GeoLocListener: Enviando posicion de RIESGO");}
                try {
                    enviaPosicionRiesgo(lp, self);
                }catch (Exception e){
                    Log.e("DORDETEC_LOG_LOCATION","GeoLocListener -> Error al enviar posicion de RIESGO: "+ Log.getStackTraceString(e));
                }
            }).start();
        }

        if (isAgente) {
            new Thread (() -> {
                if (Constantes.LOG){Log.i("DORDETEC_LOG_GENERAL","GeoLocListener: Enviando posicion de AGENTE");}
                try {
                    enviaPosicionAgente(lp, self);
                }catch (Exception e){
                    Log.e("DORDETEC_LOG_LOCATION","GeoLocListener -> Error al enviar posicion de AGENTE: "+ Log.getStackTraceString(e));
                }
            }).start();
        }

        if (isPLPV) {
            new Thread (() -> {
                if (Constantes.LOG){Log.i("DORDETEC_LOG_GENERAL","GeoLocListener: Enviando posicion de PLPV");}
                try {
                    enviaPosicionPlpv(lp, self);
                }catch (Exception e){
                    Log.e("DORDETEC_LOG_LOCATION","GeoLocListener -> Error al enviar posicion de PLPV: "+ Log.getStackTraceString(e));
                }
            }).start();
        }

        if (isPreventiva || isBaliza) {
            new Thread (() -> {

                if (Constantes.LOG){Log.i("DORDETEC_LOG_GENERAL","GeoLocListener: Enviando posicion de ALERTA PREVENTIVA O BALIZA");}
                try {
                    // stopBaliza is checked twice: the send above can set it from the server
                    // reply, so the same fix already triggers the stop instead of waiting for the
                    // next one.
                    if (!stopBaliza) {
                        enviar_itemBaliza(idBaliza, hash, lp);
                    }
                    if (stopBaliza) {
                        stopBaliza();
                        if (Constantes.LOG){Log.d("DORDETEC_LOG_GENERAL","GeoLocListener: Stop alerta preventiva/baliza stopBaliza:"+ stopBaliza);}
                        return;
                    }
                    if (Constantes.LOG){Log.d("DORDETEC_LOG_GENERAL","GeoLocListener: Continuar alerta preventiva/baliza stopBaliza:"+ stopBaliza);}
                }catch (Exception e){
                    Log.e("DORDETEC_LOG_LOCATION","GeoLocListener -> Error al enviar posicion de ALERTA PREVENTIVA O BALIZA: "+Log.getStackTraceString(e));
                }
            }).start();
        }

        if (locationList == null) {
            locationList = new LocationList();
        }

        locationList.addLocation(lp);

        // Keeps the newest 100 fixes; the 101st fix leads to one deletion, bringing the count back
        // to 100.
        while (locationList.countLocations() > 100) {
            locationList.deleteOldestLocation();
        }

        // prefs is static and set only by initializeService, so it is null if a fix arrives before
        // any service instance was initialized; the history then stays in memory only.
        if (prefs != null){
            final String localizaciones = gson.toJson(locationList);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("localizaciones", localizaciones);
            editor.apply();
        }
        else{
            Log.w("DORDETEC_LOG_GENERAL","GeoLocListener -> onLocationChanged -> prefs IS NULL");
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // The provider this listener is registered on coming back cancels the repeating GPS-off dialog.
        gpsOffHandler.removeCallbacks(gpsOffDialogRunnable);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Agents get neither the GPS-off incident nor the repeating dialog.
        if (!isAgente) {
            Log.d("DORDETEC_LOG_LOCATION","Entro en onProviderDisabled");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("JM","Entro en Runnable");

                        enviaIncidenciaGPSOff(self);

                    } catch (Exception e) {
                        Log.d("JM","Entro en catch");
                        Log.e("DORDETEC_LOG_GENERAL",e.getMessage());
                    }
                }
            }).start();
            // Shows GPSOffDialog 30 s (30,000 ms) after the provider goes off and again every
            // 30 s, as the runnable reposts itself until onProviderEnabled removes it. The
            // listener may be one ComprobadorBroadcastReceiver made (no context of its own), so
            // the running service starts the dialog.
            gpsOffDialogRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(self, GPSOffDialog.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    self.startActivity(intent);
                    gpsOffHandler.postDelayed(this, 1000 * 30);
                }
            };
            gpsOffHandler.postDelayed(gpsOffDialogRunnable, 1000 * 30);
        }
    }

    /**
     * Runs synchronously and must stay off the main thread. It reports from the last stored fix
     * (index count − 1), so an empty or missing history throws, and the caller's catch logs it.
     * "SSS" formats only the millisecond-of-second, for example 12:00:00.045 gives "045". The full
     * stored history JSON goes along as latlonjson.
     */
    public void enviaIncidenciaGPSOff(final Context ctx){
        String locations = prefs.getString("localizaciones", "");
        LocationList locationList = gson.fromJson(locations, LocationList.class);

        final GregorianCalendar gc = new GregorianCalendar();
        final long currentTime = gc.getTimeInMillis();
        final SimpleDateFormat myFormatObj = new SimpleDateFormat("SSS",Locale.forLanguageTag("es"));
        final String milisegundosBaliza = myFormatObj.format(currentTime);

        Map<String, String> params = new HashMap<>();
        params.put("email", prefs.getString("usuario_email", ""));
        params.put("telefono", prefs.getString("usuario_telefonopropio", ""));
        params.put("Tipo", "5000");
        params.put("Frontal", String.valueOf(ActividadPpal.getIDFrontal(ctx)));
        params.put("texto", "GPS Desconectado");
        params.put("lat", String.valueOf(locationList.getList().get(locationList.countLocations() - 1).getLatitud()));
        params.put("lon", String.valueOf(locationList.getList().get(locationList.countLocations() - 1).getLongitud()));
        params.put("alt", String.valueOf(locationList.getList().get(locationList.countLocations() - 1).getAltitud()));
        params.put("pushid", push_id);
        params.put("idpeticion", prefs.getString("perfil_idpeticion", ""));
        params.put("milisegundosBaliza", milisegundosBaliza);
        params.put("latlonjson", prefs.getString("localizaciones", ""));

        MultipartEntityBuilder builder = Funciones.getBuilder(params);

        // Envio de la incidencia (de forma sincrona):
        Funciones.postHTTPURL(UrlProvider.getIncidentGpsOffUrl(), builder);
    }

    /**
     * Coordinates are cut to at most 10 characters; for example -3.70379123 becomes "-3.7037912",
     * while a shorter value such as 40.41 is left as is. Altitude and time are sent untruncated.
     */
    public void enviaPosicionRiesgo(LatLon lp, Context ctx){

        int idfrontal = ActividadPpal.getIDFrontal(ctx);

        Map<String, String> params = new HashMap<>();
        String lat = String.valueOf(lp.getLatitud());
        String lng = String.valueOf(lp.getLongitud());
        String alt = String.valueOf(lp.getAltitud());

        params.put("lat", lat.substring(0, Math.min(lat.length(), 10)));
        params.put("lon", lng.substring(0, Math.min(lng.length(), 10)));
        params.put("alt", alt);
        params.put("time", String.valueOf(lp.getTime()));
        params.put("pushid", push_id);
        params.put("email", prefs.getString("usuario_email", ""));
        params.put("idpeticion", prefs.getString("perfil_idpeticion", ""));

        MultipartEntityBuilder builder = Funciones.getBuilder(params);

        // Envio de la incidencia (de forma sincrona):
        Funciones.postHTTPURL(UrlProvider.getSendRiskPositionUrl(), builder);

    }

    public void enviaPosicionAgente(LatLon lp, Context ctx) {

        // Rounds the time down to a 100,000 ms (100 s) bucket, for example 1,234,567 becomes
        // 1,200,000; the same value goes into the SHA-256 input and is sent as milis.
        long currentTime = ((System.currentTimeMillis() / 100000) * 100000);
        int idfrontal = ActividadPpal.getIDFrontal(ctx);
        String hash = Gestor.sha256(currentTime + prefs.getString("usuario_email", "") + idfrontal + push_id);

        Map<String, String> params = new HashMap<>();

        params.put("hash", hash);
        params.put("idFrontal", String.valueOf(idfrontal));
        String lat = String.valueOf(lp.getLatitud());
        String lng = String.valueOf(lp.getLongitud());
        String alt = String.valueOf(lp.getAltitud());

        params.put("lat", lat.substring(0, Math.min(lat.length(), 10)));
        params.put("lon", lng.substring(0, Math.min(lng.length(), 10)));
        params.put("alt", alt);
        params.put("email", prefs.getString("usuario_email", ""));
        // Battery is sent as a fraction from getLevelOfCharge, for example level 45 of scale 100
        // gives 0.45.
        params.put("battery", String.valueOf(getLevelOfCharge()));
        params.put("idPatrulla",String.valueOf(prefs.getInt("identificador_patrulla", 0)));
        params.put("milis", Long.toString(currentTime));

        // For frontal id 33 with no stored email and that one patrol id, a fixed email is both
        // saved to prefs and sent in place of the blank one.
        SharedPreferences.Editor editor = prefs.edit();
        if (idfrontal == 33) {
            if (TextUtils.isBlank(prefs.getString("usuario_email", ""))) {
                if (prefs.getInt("identificador_patrulla", 0) == 153391) {
                    editor.putString("usuario_email", "patrol.unit@example.com");
                    params.put("email", "patrol.unit@example.com");
                }
            }
        }
        // The last sent coordinates are saved under these keys as strings, untruncated.
        editor.putString("LATITUD_PARA_SETEAR_LOCALIZACION", lat);
        editor.putString("LONGITUD_PARA_SETEAR_LOCALIZACION", lng);
        editor.putString("ALTURA_PARA_SETEAR_LOCALIZACION", alt);
        editor.apply();

        MultipartEntityBuilder builder = Funciones.getBuilder(params);

        // Envio de la incidencia (de forma sincrona):
        Funciones.postHTTPURL(UrlProvider.getSendAgentPositionUrl(), builder);

    }

    /**
     * Same hashing, truncation and saved-position steps as enviaPosicionAgente, but without the
     * patrol id or the email substitution, and sent to the PLPV endpoint.
     */
    public void enviaPosicionPlpv(LatLon lp, Context ctx) {

        long currentTime = ((System.currentTimeMillis() / 100000) * 100000);
        int idfrontal = ActividadPpal.getIDFrontal(ctx);
        String hash = Gestor.sha256(currentTime + prefs.getString("usuario_email", "") + idfrontal + push_id);

        Map<String, String> params = new HashMap<>();

        params.put("hash", hash);
        params.put("idFrontal", String.valueOf(idfrontal));
        String lat = String.valueOf(lp.getLatitud());
        String lng = String.valueOf(lp.getLongitud());
        String alt = String.valueOf(lp.getAltitud());

        params.put("lat", lat.substring(0, Math.min(lat.length(), 10)));
        params.put("lon", lng.substring(0, Math.min(lng.length(), 10)));
        params.put("alt", alt);
        params.put("email", prefs.getString("usuario_email", ""));
        params.put("battery", String.valueOf(getLevelOfCharge()));
        params.put("milis", Long.toString(currentTime));

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LATITUD_PARA_SETEAR_LOCALIZACION", lat);
        editor.putString("LONGITUD_PARA_SETEAR_LOCALIZACION", lng);
        editor.putString("ALTURA_PARA_SETEAR_LOCALIZACION", alt);
        editor.apply();

        MultipartEntityBuilder builder = Funciones.getBuilder(params);

        // Envio de la incidencia (de forma sincrona):
        Funciones.postHTTPURL(UrlProvider.getSendPlpvPositionUrl(), builder);

    }

    /**
     * Static counterpart for the first beacon item: it builds the PLPV post inline because it has
     * no instance, reading battery straight from batteryStatus. The beacon GET reply is ignored,
     * so unlike enviar_itemBaliza it never sets stopBaliza.
     */
    public static void enviar_first_itemBailza(final String idBaliza, final String hash, final LatLon lp){

        new Thread (() -> {
            final String lat = String.valueOf(lp.getLatitud());
            final String lon = String.valueOf(lp.getLongitud());
            final String alt = String.valueOf(lp.getAltitud());

            if (isPLPV) {
                long currentTime = ((System.currentTimeMillis() / 100000) * 100000);
                int idfrontal = ActividadPpal.getIDFrontal(self);
                String positionHash = Gestor.sha256(currentTime + prefs.getString("usuario_email", "") + idfrontal + push_id);
                // batteryStatus comes from initializeService, so this needs a created service.
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                Map<String, String> params = new HashMap<>();

                params.put("hash", positionHash);
                params.put("idFrontal", String.valueOf(idfrontal));
                params.put("lat", lat.substring(0, Math.min(lat.length(), 10)));
                params.put("lon", lon.substring(0, Math.min(lon.length(), 10)));
                params.put("alt", alt);
                params.put("email", prefs.getString("usuario_email", ""));
                params.put("battery", String.valueOf(level / (float) scale));
                params.put("milis", Long.toString(currentTime));

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("LATITUD_PARA_SETEAR_LOCALIZACION", lat);
                editor.putString("LONGITUD_PARA_SETEAR_LOCALIZACION", lon);
                editor.putString("ALTURA_PARA_SETEAR_LOCALIZACION", alt);
                editor.apply();

                MultipartEntityBuilder builder = Funciones.getBuilder(params);

                // Envio de la incidencia (de forma sincrona):
                Funciones.postHTTPURL(UrlProvider.getSendPlpvPositionUrl(), builder);

            }


            String email = Uri.encode(prefs.getString("usuario_email", ""));
            // Only the email is URI-encoded; coordinates, idBaliza and hash are placed into the
            // query as they are.
            final String llamada = UrlProvider.getSecurityAppWithCorporateIdUrl() + "/usergeoloc/1.json?lat=" + lat + "&lng=" + lon + "&alt=" + alt + "&idbaliza=" + idBaliza + "&email=" + email + "&hash=" + hash;
            // GET PARA LA BALIZA

            GET(llamada);

        }).start();
    }

    /**
     * Synchronous (GET blocks), so callers run it on a worker thread. The reply controls whether
     * beacon sending goes on: stopBaliza is only ever set true here, never cleared.
     */
    public void enviar_itemBaliza(final String idBaliza, final String hash, final LatLon lp){

        // Evitamos el caso de que salte el listener sin onCreate() inicial
        if (prefs != null) {

            final String lat = String.valueOf(lp.getLatitud());
            final String lon = String.valueOf(lp.getLongitud());
            final String alt = String.valueOf(lp.getAltitud());
            String email = Uri.encode(prefs.getString("usuario_email", ""));

            final String llamada = UrlProvider.getSecurityAppWithCorporateIdUrl() + "/usergeoloc/1.json?lat=" + lat + "&lng=" + lon + "&alt=" + alt + "&idbaliza=" + idBaliza + "&email=" + email + "&hash=" + hash;
            // GET PARA LA BALIZA

            String mensaje_recibido = GET(llamada);

            String continuar = "";
            try {
                // Intentamos coger los parámetros del GET
                // (Con el try cogemos la excepción, sino podría pegarse el runnable y se petaría la app)
                // Convertimos el Feed en un JSON
                JSONArray ja = new JSONArray(mensaje_recibido);
                // When the array has several objects, only the last object's "continue" value
                // counts.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    continuar = jo.getString("continue");
                }

                // Example: [{"continue":"false"}] or an empty array [] (continuar stays "") stops
                // the beacon; only the exact string "true" keeps it going.
                if (!continuar.equals("true")) {
                    stopBaliza = true;
                }

                if (Constantes.LOG){Log.d("DORDETEC_LOG_GENERAL","GeoLocListener: Baliza: debe continuar enviando posicion: " + continuar);}
            } catch (JSONException e) {
                // Resultado del GET "incorrecto" (no devuelve json), no hacemos nada
                if (Constantes.LOG){Log.e("DORDETEC_LOG_GENERAL", "GeoLocListener: BALIZA - JSONERROR = " + e.getMessage());}
            }
            // A reply containing "forcestop" in any case stops the beacon even when it is not
            // valid JSON.
            if (mensaje_recibido != null && mensaje_recibido.toLowerCase().contains("forcestop")) {
                stopBaliza = true;
            }
        }
        else{
            Log.w("DORDETEC_LOG_LOCATION","enviar_itemBaliza -> intentando enviar item antes de onCreate()");
        }
    }

    /**
     * Blocking call that must not run on the main thread. It returns the body as a string, or ""
     * on any failure, including a response with no entity.
     */
    public static String GET(String url) {
        String result = "";
        if (Constantes.LOG){Log.d("DORDETEC_LOG_GENERAL", "GeoLocListener: GET url: " + url);}

        // make GET request to the given URL
        HttpClient httpclient = new DefaultHttpClient();
        try {
            // Enviamos el GET y recibimos la cadena en result:

            HttpResponse response = null;
            response = httpclient.execute(new HttpGet(url));

            // receive response as inputStream
            InputStream inputStream = response.getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null) {
                result = Constantes.convertInputStreamToString(inputStream);
            }

        } catch (Exception e) {
            if (Constantes.LOG){Log.e("DORDETEC_LOG_GENERAL", "GeoLocListener: " + e.getMessage());}
            Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
        } finally {
            // Each call has its own client: its connection goes with it
            httpclient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Returns level/scale as a fraction. If batteryStatus is null the exception is swallowed and
     * both stay 0, so the result is 0; if both extras are absent they default to -1 and the result
     * is 1.0.
     */
    public float getLevelOfCharge() {
        int level = 0;
        int scale = 0;
        try {
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        } catch (Exception e) {
        }
        return scale == 0 ? 0 : (float) level / scale;
    }

    public static void stopBaliza(){
        // The beacon flags are always cleared, but the service itself keeps running while PLPV or
        // agent tracking still needs location fixes.
        boolean isTimeToStopService = !isPLPV && !isAgente;
        isBaliza = false;
        stopBaliza = true;
        Log.i("DORDETEC_LOG_GENERAL","GeoLocListener -> stopBaliza -> stop service? "+isTimeToStopService);
        // Drop the foreground notice, unregister location updates, then stop the service; a running
        // countdown and the repeating GPS-off dialog end with it.
        if(isTimeToStopService){
            if (mTimer != null) mTimer.cancel();
            if (mTimerHandler != null) mTimerHandler.removeCallbacksAndMessages(null);
            gpsOffHandler.removeCallbacks(gpsOffDialogRunnable);
            stopFG();
            stopLocationListener();
            self.stopSelf();
        }
    }

}
