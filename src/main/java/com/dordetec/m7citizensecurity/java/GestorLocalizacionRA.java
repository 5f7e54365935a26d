package com.dordetec.m7citizensecurity.java;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Localización para el bucle de la baliza (RepeatingAlarm) y para Funciones.getQuickLocation.
 * forceGetLocation da el último fix recibido o, si no hay, la última posición conocida; se puede
 * llamar desde cualquier hilo.
 */
public class GestorLocalizacionRA implements LocationListener {

    RepeatingAlarm repeatingAlarm;
    Context ctx;
    LocationManager locationManager;
    private volatile Location ultimaLocalizacion;

    public GestorLocalizacionRA(RepeatingAlarm pRepeatingAlarm, Context pContext) {
        repeatingAlarm = pRepeatingAlarm;
        ctx = pContext;
    }

    public void enableManager() {
        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Pide posiciones al mejor proveedor (máximo consumo) cada 5 s; debe llamarse desde un hilo
     * con Looper (onReceive corre en el principal).
     */
    public void startUpdateLocation() {
        if (Constantes.LOG) Log.i("DORDETEC_LOG_LOCATION", "GestorLocalizacionRA->startUpdateLocation");
        enableManager();
        try {
            Funciones.requestLocUpdatesBestProvider(ctx, this, 5000, 0, 4, "BALIZA REPEATING ALARM");
        } catch (SecurityException e) {
            Log.e("DORDETEC_LOG_LOCATION", "GestorLocalizacionRA: sin permiso de localizacion e:" + e.getMessage());
        }
    }

    public void stopUpdateLocation() {
        if (Constantes.LOG) Log.i("DORDETEC_LOG_LOCATION", "GestorLocalizacionRA->stopUpdateLocation");
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    public Location forceGetLocation() {
        Location location = ultimaLocalizacion;
        if (location == null) {
            location = GestorLocalizacion.getUltimaLocalizacionConocida(locationManager);
        }
        return location;
    }

    @Override
    public void onLocationChanged(Location location) {
        ultimaLocalizacion = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
