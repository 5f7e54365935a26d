/*
 * Keeps location tracking alive in response to broadcasts. It filters the intent action and may
 * turn on a protocol through Gestor.activarProtocoloViolenciaGenero for boot or status broadcasts.
 * On boot it also schedules a service check and calls Gestor.manageUID. When the device is paired,
 * is a validated agent, or gets a beacon or preventive alert, it copies the beacon data into
 * GeoLocListener's static fields. It then either refreshes the running service or saves a quick
 * last-known location, registers one static background listener and starts the service. The
 * context sits in a static field that the other methods read, so onReceive must run before them.
 */
package com.dordetec.m7citizensecurity.java;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ComprobadorBroadcastReceiver extends BroadcastReceiver {
    ActividadPpal actividadppal;
    /**
     * Static, so isMyServiceRunning, the delayed service check and the location helpers all use
     * the context from the latest onReceive. It is null until the first broadcast arrives.
     */
    static Context ctx = null;
    /**
     * Holds the last position the quick listener reported; it is only passed on to
     * FirstQuickGeolocCallback.
     */
    Location aqui = null;
    LocationManager locationManager;
    LocationListener locationListener;
    static Gestor gestor;
    /**
     * Shared by all receiver instances, so background updates go through a single listener per
     * process.
     */
    static GeoLocListener backgroundGeoLocListener = null;
    /**
     * The lock is per instance, so it only serializes callbacks that reach the same receiver
     * object.
     */
    private final Object lock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        
        try {
            ctx = context;
            gestor = new Gestor();
            actividadppal = ActividadPpal.actividad;
            final SharedPreferences pref = ctx.getSharedPreferences("ActividadPpal", 0);
            boolean isEmparejado = pref.getBoolean("protocolo_rastreo", false);
            boolean isAgente = pref.getBoolean("APP_AGENTE_VALIDADA", false);

            // A null or empty action stays "", so none of the equalsIgnoreCase checks below ever
            // sees null.
            String accion = "";
            if (!TextUtils.isEmpty(intent.getAction())) {
                accion = intent.getAction();
            }
            String idBaliza = "";
            String hash = "";

            Log.i("DORDETEC_LOG_GENERAL", "ComprobadorBroadcastReceiver: onReceive: accion:" + accion);

            boolean esBootCompleted = false;
            // commit writes synchronously, so the flag is stored before the rest of the boot
            // handling runs.
            if (accion.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                esBootCompleted = true;
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("ACTUALIZAR_PUSHID", true);
                editor.commit();
            }

            boolean isBaliza = false;
            // getStringExtra gives null when the sender left an extra out, so idBaliza and hash
            // may be null from here on.
            if (accion.equalsIgnoreCase(Constantes.ACTION_BEACON)) {
                idBaliza = intent.getStringExtra("idBaliza");
                hash = intent.getStringExtra("hash");
                isBaliza = true;
            }
            boolean isPreventiva = false;
            if (accion.equalsIgnoreCase(Constantes.ACTION_PREVENTIVA)) {
                idBaliza = intent.getStringExtra("idBaliza");
                hash = intent.getStringExtra("hash");
                isPreventiva = true;
            }
            // STOP_TIMEDALERT is not in the accepted list below, so after cancelling the alert the
            // receiver returns without doing anything else.
            if (accion.equalsIgnoreCase("STOP_TIMEDALERT")) {
                ActividadPpal.cancelAlertaPreventiva();
            }
            // Only boot, power connected or disconnected, status, beacon and preventive actions go
            // on; any other action, including the empty one, ends here.
            if (!esBootCompleted &&
                    !accion.equalsIgnoreCase(Intent.ACTION_POWER_CONNECTED) &&
                    !accion.equalsIgnoreCase(Intent.ACTION_POWER_DISCONNECTED) &&
                    !accion.equalsIgnoreCase(Constantes.ACTION_STATUS) &&
                    !accion.equalsIgnoreCase(Constantes.ACTION_BEACON) &&
                    !accion.equalsIgnoreCase(Constantes.ACTION_PREVENTIVA)) {
                return;
            }

            // Runs before any Gestor or GeoLocListener call below.
            UrlProvider.updateAppDomains(ctx);

            if (esBootCompleted || accion.equalsIgnoreCase(Constantes.ACTION_STATUS)) {
                boolean prefActivado = pref.getBoolean("vg_protocol_activated", false);
                String usuarioEmail = pref.getString("usuario_email", "");
                if (Constantes.LOG)
                    Log.d("DORDETEC_LOG_GENERAL", "vg_activated? " + prefActivado);
                // Usuario de pruebas en el frontal 21
                if (Constantes.LOG)
                    Log.i("DORDETEC_LOG_GENERAL", "activar notiwidget? " + (prefActivado || (!TextUtils.isEmpty(usuarioEmail) && usuarioEmail.equalsIgnoreCase("tester@demo.example") && ActividadPpal.getIDFrontal(context) == 21)));
                // The protocol turns on when the saved flag is set, or for one fixed account email
                // when the front end ID is 21. The log line above prints the same condition.
                if (prefActivado || (!TextUtils.isEmpty(usuarioEmail) && usuarioEmail.equalsIgnoreCase("tester@demo.example") && ActividadPpal.getIDFrontal(context) == 21)) {
                    Gestor.activarProtocoloViolenciaGenero(context);
                }
            }

            if (esBootCompleted) {
                //Comprobar pasado un tiempo que el servicio Geoloc sigue activo
                ScheduledExecutorService llamada_geoloc_servicio = Executors.newScheduledThreadPool(1);
                llamada_geoloc_servicio.schedule(new Runnable() {
                    public void run() {
                        Log.i("DORDETEC_LOG_BROADCAST", "ComprobadorBroadcastReceiver->onReceive->ScheduledExecutorService Comprobando pasado un tiempo si el servicio esta activo");
                        Gestor.checkServices(ctx);
                    }
                }, 2, TimeUnit.MINUTES);
                // The delayed check still runs; the pool's thread ends after it
                llamada_geoloc_servicio.shutdown();
            }

            if (esBootCompleted) {
                Gestor.manageUID(context);
            }

            // Tracking starts or refreshes only for a paired device, a validated agent, or a
            // beacon or preventive broadcast; otherwise only the earlier steps take effect.
            if (isEmparejado || isAgente || isBaliza || isPreventiva) {
                if (isBaliza) {
                    GeoLocListener.isBaliza = true;
                    GeoLocListener.idBaliza = idBaliza;
                    GeoLocListener.hash = hash;
                    GeoLocListener.stopBaliza = false;
                }
                if (isPreventiva) {
                    GeoLocListener.idBaliza = idBaliza;
                    GeoLocListener.hash = hash;
                    GeoLocListener.isPreventiva = true;
                    int minutos = pref.getInt("minutos", 0);
                    // Saved minutes become seconds: 15 minutes gives contador 900, and a missing
                    // "minutos" value gives 0.
                    GeoLocListener.contador = minutos * 60;
                    GeoLocListener.stopBaliza = false;
                }
                // Depends on the static ctx set at the top of onReceive.
                if (isMyServiceRunning(GeoLocListener.class)) {
                    GeoLocListener.createForegroundNotification();
                    if (isPreventiva) {
                        try {
                            LatLon first_item = new LatLon();
                            // Reads the coordinates FirstQuickGeolocCallback saved on an earlier
                            // start; each missing one defaults to "0", giving 0.0. A value that
                            // fails to parse is caught below, and the first point is then not
                            // sent.
                            first_item.setLatitud(Double.parseDouble(pref.getString("LATITUD_PARA_SETEAR_LOCALIZACION", "0")));
                            first_item.setLongitud(Double.parseDouble(pref.getString("LONGITUD_PARA_SETEAR_LOCALIZACION", "0")));
                            first_item.setAltitud(Double.parseDouble(pref.getString("ALTURA_PARA_SETEAR_LOCALIZACION", "0")));
                            GeoLocListener.enviar_first_itemBailza(idBaliza, hash, first_item);
                        } catch (Exception ex) {
                            Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(ex));
                        }
                    }
                } else {
                    Log.i("DORDETEC_LOG_GENERAL", "isEmparejado: " + isEmparejado +
                            " isAgente" +
                            " isGeolocAgenteActive: " + isAgente +
                            " true" +
                            " isBaliza: " + isBaliza +
                            " isPreventiva: " + isPreventiva);
                    Log.i("DORDETEC_LOG_BROADCAST", "ComprobadorBroadcastReceiver->onReceive: el servicio GeoLocListener esta apagado, vamos a activarlo");
                    String usuarioNombre = pref.getString("usuario_nombre", "No existe preferencia");
                    String pushId = pref.getString("registration_id", "No existe preferencia");
                    // Saves the last known location before the service starts, so a later
                    // preventive broadcast can send it in the running-service branch.
                    setFirstQuickGeoloc();
                    // The listener is static, so background updates are requested only once per
                    // process and later broadcasts reuse it; without the location permission none
                    // is kept, so a later broadcast asks again.
                    if(backgroundGeoLocListener==null) {
                        backgroundGeoLocListener = new GeoLocListener();
                        Log.i("DORDETEC_LOG_BROADCAST", "ComprobadorBroadcastReceiver: Creando nuevo servicio geoloc");
                        // Agents use the saved battery mode setting, default 4; everyone else
                        // always gets 4.
                        int accuracy = Funciones.isAgenteEnabled(ComprobadorBroadcastReceiver.ctx)
                                ? pref.getInt("KEY_BATTERYAGENTMODE", 4) : 4;
                        try {
                            Funciones.requestLocUpdatesBestProvider(ComprobadorBroadcastReceiver.ctx,backgroundGeoLocListener,10000,10.0f,accuracy,"SERVICIO GEOLOC BACKGROUND");

                        } catch (SecurityException ex) {
                            Log.e("DORDETEC_LOG_LOCATION", "ComprobadorBroadcastReceiver: ERROR DE SEGURIDAD e:" + ex.getMessage());
                            backgroundGeoLocListener = null;
                        } catch (Exception ex) {
                            Log.e("DORDETEC_LOG_LOCATION", "ComprobadorBroadcastReceiver: ERROR e:" + ex.getMessage());
                        }
                    }

                    // These statics are set before the service intent is sent, so they are already
                    // in place when GeoLocListener starts.
                    GeoLocListener.push_id = pushId;
                    GeoLocListener.nombre = usuarioNombre;

                    Intent serviceIntent = new Intent(ctx, GeoLocListener.class);
                    GeoLocListener.intent = serviceIntent;

                    Log.d("DORDETEC_LOG_BROADCAST", "ComprobadorBroadcastReceiver: Lanzamos servicio - agente: " + isAgente +
                            " plpv: " + isEmparejado +
                            " baliza:" + isBaliza +
                            " preventiva:" + isPreventiva);


                    // From Android 8 a service started from the background must go through
                    // startForegroundService. The second condition is always true, so exactly one
                    // of the two calls runs.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        ctx.startService(serviceIntent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8
                        ctx.startForegroundService(serviceIntent);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("DORDETEC_LOG_BROADCAST", "ERROR ComprobadorBroadcastReceiver->onReceive: :" + e.getMessage());
            Log.e("DORDETEC_LOG_ERROR", Log.getStackTraceString(e));
        }
    }

    /**
     * Nos dice si un servicio esta en ejecucion
     *
     * @param serviceClass
     * @return boolean
     */
    static boolean isMyServiceRunning(Class<?> serviceClass) {
        // Uses the static ctx, so a call made before any broadcast has set it throws a
        // NullPointerException. Services are matched by fully qualified class name.
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }





    /**
     * Calls enableFirstQuickLocManager first because that method creates the locationManager and
     * locationListener used below and in the callback.
     */
    public void setFirstQuickGeoloc() {
        enableFirstQuickLocManager();
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        String bestLocationProvider;
        // With true, only enabled providers are considered; a null result means none was found,
        // and only a warning is logged.
        if (locationManager.getBestProvider(criteria, true) != null) {
            bestLocationProvider = locationManager.getBestProvider(criteria, true);
            if (Constantes.LOG)
                Log.i("DORDETEC_LOG_LOCATION", "Best FirstQuickGeoloc provider inicial: " + bestLocationProvider);
            //Localizacion
            Location location = locationManager.getLastKnownLocation(bestLocationProvider);
            // A provider with no cached fix returns null, and then nothing is saved.
            if (location != null) {
                FirstQuickGeolocCallback(location);
            }
        } else {
            if (Constantes.LOG)
                Log.w("DORDETEC_LOG_LOCATION", "BestProvider FirstQuickGeoloc inicial es null");
        }
    }

    public void FirstQuickGeolocCallback(Location location) {
        if (Constantes.LOG)
            Log.i("DORDETEC_LOG_GENERAL", "FirstQuickGeolocCallback " + "Obteniendo la localizacion rapida");
        if (location != null) {
            synchronized (lock) {
                try {
                    if (Constantes.LOG)
                        Log.i("DORDETEC_LOG_LOCATION", "FirstQuickGeolocCallback " +
                                "(" + location.getLatitude() + "," + location.getLongitude() + ")");
                    final SharedPreferences pref = ctx.getSharedPreferences("ActividadPpal", 0);
                    SharedPreferences.Editor editor = pref.edit();
                    // Coordinates are stored as Double strings so onReceive can read them back
                    // with Double.parseDouble. apply writes them asynchronously.
                    editor.putString("LATITUD_PARA_SETEAR_LOCALIZACION", location.getLatitude() + "");
                    editor.putString("LONGITUD_PARA_SETEAR_LOCALIZACION", location.getLongitude() + "");
                    editor.putString("ALTURA_PARA_SETEAR_LOCALIZACION", location.getAltitude() + "");
                    editor.apply();
                } catch (Exception ex) {
                }
                stopUpdateLocationFirstQuickGeoloc();
            }
        }
    }

    /**
     * Se quitan los updates de localizacion
     */
    public void stopUpdateLocationFirstQuickGeoloc() {
        if (Constantes.LOG)
            Log.i("DORDETEC_LOG_GENERAL", "ComprobadorBroadcastReceiver->stopUpdateLocation");
        // Needs both fields set by enableFirstQuickLocManager, otherwise it throws a
        // NullPointerException.
        locationManager.removeUpdates(locationListener);
    }

    public void enableFirstQuickLocManager() {
        if (Constantes.LOG)
            Log.i("DORDETEC_LOG_LOCATION", getClass().getCanonicalName() + " startGeolocListener");
        // Replaces any earlier manager and listener on this instance, so only the newest listener
        // is removed later.
        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        //Listener classes for location control
        locationListener = new LocationListener() {
            // Each fix is saved and this listener is then removed through
            // FirstQuickGeolocCallback.
            public void onLocationChanged(Location location) {
                aqui = location;
                FirstQuickGeolocCallback(aqui);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
                if (Constantes.LOG)
                    Log.w("DORDETEC_LOG_LOCATION", "Status de gestor de localización cambiado " + provider);
            }

            // When a provider is enabled or disabled, updates are requested again through
            // Funciones.requestLocUpdatesBestProvider with the arguments 0, 0 and 4.
            public void onProviderEnabled(String provider) {
                Funciones.requestLocUpdatesBestProvider(ctx,locationListener,0,0,4,"FIRSTQUICK GEOLOC");
            }

            public void onProviderDisabled(String provider) {
                Funciones.requestLocUpdatesBestProvider(ctx,locationListener,0,0,4,"FIRSTQUICK GEOLOC");
            }
        };
    }
}
