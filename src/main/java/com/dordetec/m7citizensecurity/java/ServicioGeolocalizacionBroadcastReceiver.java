/*
 * Keeps GPS tracking alive as a foreground service. onCreate copies the user's name and
 * registration id from the ActividadPpal preferences into GeoLocListener's statics. It registers
 * one GeoLocListener for GPS updates at GestorLocalizacion's time and distance limits, then shows
 * notification 101 on the geolocation channel through startForeground. onDestroy removes that same
 * listener, and START_STICKY asks the system to recreate the service if it is killed.
 */
package com.dordetec.m7citizensecurity.java;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dordetec.m7citizensecurity.R;

public class ServicioGeolocalizacionBroadcastReceiver extends Service {

    public boolean isAgente;

    LocationManager lm;
    String provider;
    GeoLocListener geoLocListener = null;
    Handler handler = new Handler();
    static Gestor gestor;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String nombre,push_id;
        SharedPreferences sp = getSharedPreferences("ActividadPpal", Context.MODE_PRIVATE);

        // When a key is missing, its default text is passed on to GeoLocListener as if it were a
        // real value.
        nombre = sp.getString("usuario_nombre", "No existe preferencia");
        push_id = sp.getString("registration_id", "No existe preferencia");

        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if(null == geoLocListener) {
            geoLocListener = new GeoLocListener();
            addListenerLocation();
        }

        GeoLocListener.push_id = push_id;
        GeoLocListener.nombre = nombre;

        // Tapping the notification opens ActividadPpal in a new task, clearing any task it already
        // had.
        Intent notificationIntent = new Intent(this, ActividadPpal.class);
        notificationIntent.setAction("com.dordetec.m7citizensecurity.java.ActividadPpal");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent resultIntent = PendingIntent.getActivity(this, 0, notificationIntent,  PendingIntent.FLAG_IMMUTABLE);

        // Taken from the APP_AGENTE_VALIDADA flag, and false when the flag was never set.
        isAgente = sp.getBoolean("APP_AGENTE_VALIDADA", false);

        RemoteViews  contentView = new RemoteViews(getPackageName(), R.layout.custome_notification);

        // Decoded at full size, then scaled to 128×128 without filtering for the large icon.
        Bitmap picture = BitmapFactory.decodeResource(this.getResources(),R.drawable.notificacion_icon);

        // From Android 8 startForeground rejects a notification without an existing channel: the
        // geolocation service's one is used
        GeoLocListener.manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        GeoLocListener.createChannel();
        Notification notification = new NotificationCompat.Builder(this, GeoLocListener.NOTIFICATION_CHANNEL_GEOLOC)
                .setContentTitle("M7CS")
                .setTicker("M7CS")
                .setContentText(getText(R.string.geoposicionando))
                .setSmallIcon(R.drawable.notificacion_icon)
                .setLargeIcon(Bitmap.createScaledBitmap(picture, 128, 128, false)).setContent(contentView)
                .setOngoing(true).build();

        // 101 is this notification's id; the service stays in the foreground until it stops.
        startForeground(101, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A SecurityException, thrown when location permission is missing, is logged and swallowed, so
     * onCreate still reaches startForeground.
     */
    private void addListenerLocation() {
        try {
            changeProviderCriteria(false, "low");
        }catch (SecurityException se){
            Log.e("DORDETEC_LOG_ERROR",Log.getStackTraceString(se));

            Log.d("ERROR DE SEGURIDAD","e:"+se.getMessage());
        }catch (Exception e) {
            Log.e("DORDETEC_LOG_ERROR",Log.getStackTraceString(e));

            Log.d("ERROR ","e:"+e.getMessage());
         }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lm.removeUpdates(geoLocListener);
    }

    /**
     * Registers with the GPS provider every time, removing any earlier registration of
     * geoLocListener first so that updates are never delivered twice.
     */
    public void changeProviderCriteria(boolean enabledOnly,
                                       String powerRequirement){
        provider = "gps";//Define el proveedor de localización
        try {
            // An IllegalArgumentException from the reset is ignored so that registration still
            // happens.
            lm.removeUpdates(geoLocListener); //Hacemos un reset en el listener
        }catch (IllegalArgumentException iae) {

        }
        // With no Looper passed, callbacks arrive on the calling thread's looper, which is the
        // main thread when this runs from onCreate.
        lm.requestLocationUpdates(
                provider,
                GestorLocalizacion.MIN_TIME_BW_UPDATES,  //Tiempo mínimo entre actualizaciones de cada barrido del gps
                GestorLocalizacion.MIN_DISTANCE_CHANGE_METERS,     //Distancia mínima entre actualizaciones de cada barrido (no se considera cambio de posición menor a los 10 mts en comparación a la última posición del barrido anterior)
                geoLocListener         //Publicamos la lectura del GPS hacia nuestro listener
        );
    }
}
